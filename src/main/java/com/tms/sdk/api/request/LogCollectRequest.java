/*
 * Builds a report of locally stored API and private logs for each day from a start date, posts it
 * to collectLog.m, and on success deletes those days' logs and moves the stored "yesterday" mark
 * to today with "oneday_log" set to "Y". Both building and deleting walk
 * DateUtil.daysBetween(start, today) days, stepping with DateUtil.nextDay.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.log.LogEntry;
import com.tms.sdk.network.ApiClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogCollectRequest extends BaseApiRequest {

	public LogCollectRequest(Context context) {
		super(context);
	}
	
	/**
	 * Returns the key with the largest value; ties go to the later key in HashMap order, which is
	 * unspecified, and an empty map or all-negative values give "". Example: {a=5, b=9} returns
	 * "b".
	 */
	private String findMaxKey(HashMap<String, Long> map) {	
		long maxValue = 0;
		String maxKey = "";
		for (String key : map.keySet()) {
			long value = map.get(key);			
			if (maxValue <= value) {
				maxValue = value;
				maxKey = key;
			}
		}		
		return maxKey;
	}
	
	/**
	 * Walks the same days as buildLogJson from the stored start date, deleting each day's logs;
	 * any exception prints and returns false, leaving the mark unchanged.
	 */
	private boolean updateYesterday(JSONObject json) {
		try {
			String startDate = PreferenceUtil.getValue(context, "yesterday");		
			String currentDate = DateUtil.currentDateKst();
			long dayCount = DateUtil.daysBetween(startDate, currentDate);
			for (int i = 0; i < dayCount; i++) {
				dbHelper.deleteLogsByDate(startDate);
				startDate = DateUtil.nextDay(startDate);
			}
			
			PreferenceUtil.setValue(context, "yesterday", DateUtil.currentDateKst());
			PreferenceUtil.setValue(context, "oneday_log", "Y");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Keeps the larger duration per key: with {x=30}, adding 12 for x keeps 30, adding 45 stores
	 * 45.
	 */
	private void putMaxValue(HashMap<String, Long> map, long seconds, String key) {    	
		if (map.containsKey(key)) {
	    	long compareSeconds = Long.valueOf(map.get(key));  		    	
			if (seconds < compareSeconds) seconds = compareSeconds; // 더 큰 값 대상
		}
		map.put(key, seconds);	
	}
	
	/**
	 * Two passes over the same days, API rows ("A") then private rows ("P"). API rows become
	 * {apiLogs: {date: [{time, api, param, result}]}}. Private rows are grouped by the hour prefix
	 * of their time; each hour maps to the last 10 characters of its joined entries, and "S" joins
	 * with "|" the per-hour entry that preceded the longest gap.
	 */
	public JSONObject buildLogJson(String startDate) {
		String logKeyApi = "apiLogs";
		String logKeyPrivate = "privateLogs";
		LogEntry logEntry = null;
		
		try {
			HashMap<String, Long> timeDifferenceMap = new HashMap<String, Long>();		
			Boolean hasLog = false;
			JSONObject body = new JSONObject();		
			String logKey = "";
			String endDate = DateUtil.currentDateKst();
			String date = startDate;			
			long dayCount = DateUtil.daysBetween(startDate, endDate);
			
			for (int i = 0; i < 2; i++) {
				JSONObject logObj = new JSONObject();
				JSONObject oneDayObj = new JSONObject();
				JSONArray logArray = new JSONArray();
				Cursor cursor = null;
				
				for (int j = 0; j < dayCount; j++) {
					StringBuilder builder = new StringBuilder(1024);
					StringBuilder builder2 = new StringBuilder(1024);
					String prevLog = "-1";
					String compareTime = "00";
					String startTime = "000000";
					int privateLogCount = 0;
					timeDifferenceMap.clear();
					if (i == 0) {
						cursor = dbHelper.selectLogs("A", date);
						logKey = logKeyApi;
					} else if (i == 1) {
						cursor = dbHelper.selectLogs("P", date);
						logKey = logKeyPrivate;
					}
					
					try {
					while (cursor.moveToNext()) {
						// Set for any row read, even one the flags exclude, so a body with empty
						// days can still be returned.
						hasLog = true;
						logEntry = new LogEntry(cursor);				
						
						// api log
						if ("A".equals(logEntry.logType) && "Y".equals(PreferenceUtil.getValue(context, "api_log_flag"))) {
							oneDayObj.put("time", logEntry.time);
							oneDayObj.put("api", logEntry.api);
							oneDayObj.put("param", logEntry.param);
							oneDayObj.put("result", logEntry.result);
							logArray.put(oneDayObj);
							oneDayObj = new JSONObject();
						} 
						
						// private log
						else if ("P".equals(logEntry.logType) && "Y".equals(PreferenceUtil.getValue(context, "private_log_flag"))) {    
							String time = logEntry.time;
							String timeLog = time.substring(0, 2);
							// Seconds since the previous private entry; they are credited to
							// prevLog, the entry that was current during that gap.
							long seconds = DateUtil.secondsBetween(startTime, time, date);														
							if (timeLog.equals(compareTime)) {
								builder.append(logEntry.privateLog);
								if (!prevLog.equals("-1")) {							
									putMaxValue(timeDifferenceMap, seconds, prevLog); 						
								}
							} else {
								String mLog = builder.toString();    						
								// Keeps only the tail: "ABCDEFGHIJKL" becomes "CDEFGHIJKL".
								if (mLog.length() >= 10) mLog = mLog.substring(mLog.length() - 10, mLog.length());
								// Closes the previous hour group under compareTime. For the very
								// first row prevLog is "-1" and compareTime "00", so a first row
								// outside hour 00 writes an empty "00" slot and a "-1" key into S.
								putMaxValue(timeDifferenceMap, seconds, prevLog);
								oneDayObj.put(compareTime, mLog);							
								builder.delete(0, builder.length());
								builder.append(logEntry.privateLog);
								builder2.append(findMaxKey(timeDifferenceMap) + "|");
								timeDifferenceMap.clear();
							}
							
							// Flushes the open hour group and writes "S", dropping its trailing
							// "|", when this private entry's count reaches the cursor's last row.
							if (cursor.getCount()-1 == privateLogCount) {
								String mLog = builder.toString();
								if (mLog.length() >= 10) mLog = mLog.substring(mLog.length() - 10, mLog.length());
								builder2.append(findMaxKey(timeDifferenceMap) + "|");
								oneDayObj.put(compareTime, mLog);
								oneDayObj.put("S", builder2.toString().substring(0, builder2.length() - 1));
							}
							
							prevLog = logEntry.privateLog;
							compareTime = timeLog;
							startTime = time;
							privateLogCount++;
						}
					}
					
					} finally {
						cursor.close();
					}
					if (i == 0) {
						logObj.put(date, logArray);
						logArray = new JSONArray();
					} else if (i == 1) {
						logObj.put(date, oneDayObj);				
						oneDayObj = new JSONObject();
					}
					date = DateUtil.nextDay(date);
				} // end of inner for
				
				body.put(logKey, logObj);
				// Resets the date so the private pass walks the same days.
				date = startDate;
			} // end of for 	
			
			if (!hasLog) return null;	
			return body;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void collectLog(final String startDate, final ApiClient.ResponseListener listener) {
		try {
			final JSONObject body = buildLogJson(startDate);
			if (body == null) return;
			
			apiManager.sendWithDefaultQueue("collectLog.m",
					body,
					new ApiClient.ResponseListener() {

						@Override
						public void response(String code, JSONObject json) {
							
							if ("000".equals(code)) {
								updateYesterday(json);
							}

							if (listener != null)
								listener.response(code, json);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
