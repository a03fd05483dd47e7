/*
 * Sends JSON parameters to the push server as encrypted POST requests through a shared Volley
 * queue, and reports each outcome to a ResponseListener as a result code plus JSON. sendRequest
 * checks the license flags, network and device certification state, encrypts the parameters, may
 * drop a repeat of the last request, and queues a StringRequest whose success and error callbacks
 * both end in handleResponse. handleResponse decrypts the reply, stores an API log, checks session
 * age and the reply code, and on code 901 runs device certification before resending through
 * sendWithDefaultQueue. The single instance keeps lastParams, lastRequestTime, apiLog and
 * logEnabled across calls.
 */
package com.tms.sdk.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tms.sdk.api.request.DeviceCertRequest;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.security.crypto.AesCipher;
import com.tms.sdk.security.crypto.Encryptor;
import com.tms.sdk.log.LogEntry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * On success the code is "000" and json is the whole decrypted reply; on failure json is
	 * either the parsed reply or a built object with "code" and "msg".
	 */
	public interface ResponseListener {
		void response(String code, JSONObject json);
	}

	private static ApiClient instance = null;
	private Context context = null;
	private Prefs prefs = null;
	private LogEntry apiLog = null;
	/**
	 * False only while the current request is collectLog.m, so requests that upload logs are not
	 * logged themselves.
	 */
	private Boolean logEnabled = false;

	/**
	 * Database that handleResponse writes API logs into.
	 */
	private MessageDatabase deviceInfo = null;

	/**
	 * Encrypted payload and send time of the last request, updated only while duplicate prevention
	 * is enabled.
	 */
	private String lastParams;
	private long lastRequestTime;

	private final RequestQueueManager volleyQueue;

	private String deviceCertStatus;

	private ApiClient(Context context) {
		this.context = context;
		this.prefs = new Prefs(this.context);

		this.apiLog = new LogEntry();
		this.deviceInfo = MessageDatabase.getInstance(this.context);

		volleyQueue = RequestQueueManager.getInstance();

		lastParams = "";
		lastRequestTime = 0;
	}

	/**
	 * Decrypts with the key selectKey picks for the URL; on empty input, a null decrypt result or
	 * any exception the input comes back unchanged, so the plain JSON built in onErrorResponse
	 * passes through as is.
	 */
	private String decryptResponse(String url, String result) {
		String response = result;
		try {
			if(StringUtil.isEmpty(response)) return response;
			String t = AesCipher.decrypt(response, selectKey(url));
			if(t != null) {
				response = t;
			}
		} catch (Exception ignored) {
		}

		return response;
	}

	/**
	 * deviceCert uses the fixed cipher key; every other call wraps {"id": appUserId, "data":
	 * encrypted param} and encrypts that object again with encKey. The 901 thrown here is caught
	 * in sendRequest and handed to the listener, without the recertification that handleResponse
	 * does.
	 */
	private String encryptRequest(String url, String param) throws ApiException, JSONException{
		if(isDeviceCertRequest(url)) {
			return Encryptor.encrypt(param, PushSettings.getCipherKey());
		}

		JSONObject jsonObject = new JSONObject();
		String appUserId = PushSettings.getAppUserId(context);
		String encKey = PushSettings.getDecryptedEncKey(context);

		if(StringUtil.isAnyEmpty(new String[]{appUserId, encKey})) {
			throw new ApiException("901", "appUserId or encKey is null, have to call deviceCert before");
		}

		jsonObject.put("id", appUserId);
		jsonObject.put("data", Encryptor.encrypt(param, encKey));

		String t = jsonObject.toString();
		return Encryptor.encrypt(t, encKey);

	}

	/**
	 * Must choose the same key as encryptRequest so replies decrypt with the key their request
	 * used.
	 */
	private String selectKey(String url) {
		if(isDeviceCertRequest(url)) {
			return PushSettings.getCipherKey();
		}

		return PushSettings.getDecryptedEncKey(context);
	}

	/**
	 * Lazily creates the one instance; the context passed on later calls is ignored.
	 */
	public static ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}

		return instance;
	}

	/**
	 * Substring match, so any URL containing "deviceCert.m" counts.
	 */
	private boolean isDeviceCertRequest(String url) {
		return url.indexOf("deviceCert.m") > -1;
	}

	/**
	 * True only for the same encrypted payload within the configured interval: with an interval of
	 * 1000 ms, a repeat 400 ms later is dropped, one 1200 ms later is sent.
	 */
	private boolean isDuplicateRequest(String encryptedParams) {
		if(TextUtils.isEmpty(lastParams)) return false;
		if(lastRequestTime == 0) return false;
		if(!lastParams.equals(encryptedParams)) return false;

		long requestInterval = System.currentTimeMillis() - lastRequestTime;
		long preventDuplicatedRequestMinimumInterval = PushSettings.getNetworkPreventDuplicatedRequestMinimumInterval(context);
		if(requestInterval > preventDuplicatedRequestMinimumInterval) {
			return false;
		}else {
			Logger.error("DuplicatedRequest is prevented. interval: " + requestInterval + ". preventDuplicatedRequestMinimumInterval: " + preventDuplicatedRequestMinimumInterval);
			return true;
		}
	}

	/**
	 * @param listener callback to handle the response
	 * @return validation successful or not
	 */
	private boolean handleResponse(final String url, String result, final JSONObject params, final ResponseListener listener) {

		// Stays null until a reply code is parsed; passed to the listener on failure.
		String resultCode = null;

		JSONObject json = null;

		try {
			// 903 falls into the catch below and reaches the listener through errorReply.
			if ((result == null) || ("".equals(result))) throw new ApiException("903", "not response");
			Logger.debug(" result:" + result);

			result = decryptResponse(url, result);
			Logger.debug(" result decrypted String:" +  result);

			if (logEnabled){
				apiLog.result = result;

				// Store the API log when the api_log_flag preference is Y
				if ("Y".equals(PreferenceUtil.getValue(context, "api_log_flag"))) {
					deviceInfo.insertLog(apiLog);
				}
			}

			long currentSessionTime = System.currentTimeMillis();
			// deviceCert replies skip the session check, since certification is what renews the
			// session.
			if(url.indexOf("deviceCert.m") < 0) {

				// Expired session test
				long lastSessionTime = Long.parseLong(prefs.getString("pref_last_api_time"));
				Logger.info(" diffTime:" + (currentSessionTime - lastSessionTime));

				// Sessions last 30 minutes: a last time of 0 and a current time of 1,800,001 ms
				// counts as expired and goes to recertification.
				if (lastSessionTime+(30 * 60 * 1000) < currentSessionTime) {
					throw new ApiException("901", "expired session");
				}
			}

			// Refreshed before the code is read, so replies with error codes also extend the
			// session.
			prefs.putString("pref_last_api_time", currentSessionTime + "");

			json = new JSONObject(result);

			resultCode = json.getString("code");

			// If "msg" is missing, the JSONException leaves json set, so the listener gets the
			// parsed reply and its code instead of a built error reply.
			String msg = json.getString("msg");

			if ("000".equals(resultCode)) {
				Logger.info("API:success");

				if (listener != null) {
					listener.response(resultCode, json);
				}

				return true;
			} else {
				throw new ApiException(resultCode, msg);
			}

		} catch (Exception e) {
			Logger.error(e.getMessage());
			// On 901 the listener is not called here. Device certification is redone and the
			// original call is sent again, so the listener hears the result of that resend, or the
			// certification result if certification fails.
			if (e instanceof ApiException && "901".equals(((ApiException) e).getCode())) { // retry after refreshing deviceCert
				PushSettings.setDeviceCertStatus(context, "devicecert_pending");
				DeviceCertRequest deviceCert = new DeviceCertRequest(context);
				deviceCert.requestCert(new ResponseListener() {
					@Override
					public void response(String code, JSONObject json) {
						try {
							if ("000".equals(code)) {
								PushSettings.setDeviceCertStatus(context, "devicecert_complete");
								// The resend always uses the default server URL and shared queue,
								// not the endPoint and queue of the first call.
								sendWithDefaultQueue(url, params, listener);
							} else if (listener != null) {
								listener.response(code, json);
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}
				});
			} else if (listener != null) {
				// json is null when the failure came before parsing; errorReply then supplies the
				// code and message.
				if (json == null) {
					try {
						json = errorReply(e);
						resultCode = json.optString("code", null);
					} catch (JSONException ignored) {
					}
				}
				listener.response(resultCode, json);
			}
		}
		// False for every failure, including a 901 that triggers a resend.
		return false;
	}

	/**
	 * Synchronized so that concurrent callers do not interleave their updates of the shared log
	 * and duplicate-check fields.
	 */
	public synchronized void sendRequest(final String url, String endPoint, final JSONObject params, RequestQueue volleyQueue, final ResponseListener listener) throws JSONException {
		Logger.info("API:request=" + url);

		try {
			if ("E".equals(PushSettings.getLicenseFlag(context)) || "Y".equals(PushSettings.getSdkLockFlag(context))) {
				throw new ApiException("907", "SDK License Expired");
			}

			// With a pending license only deviceCert.m may be sent, and only when
			// DateUtil.isAfterDate(stored date, today) holds; an exception leaves that false, so
			// the call is refused with 906. A successful check stores today, which limits the call
			// by date.
			if ("P".equals(PushSettings.getLicenseFlag(context))) {
				String yesterday = PreferenceUtil.getValue(context, "license_yesterday");
				String today = DateUtil.currentDateKst();
				boolean isAfterYesterday = false;
				try {
					isAfterYesterday = DateUtil.isAfterDate(yesterday, today);
				} catch (Exception ignored) {
				}

				if (!"deviceCert.m".equals(url) || !isAfterYesterday) {
					throw new ApiException("906", "SDK License Pending");
				}
				PreferenceUtil.setValue(context, "license_yesterday", today);
			}

			logEnabled = !"collectLog.m".equals(url);
			if (logEnabled) {
				apiLog = new LogEntry();
				apiLog.date = DateUtil.currentDateKst();
				apiLog.time = DateUtil.currentTimeKst();
				apiLog.logType = "A"; // A : api log
				// Drops the last two characters, so "deviceCert.m" is logged as "deviceCert".
				apiLog.api = url.substring(0, url.length() - 2); // only uri without .m
				apiLog.param = params.toString();
			}

			// Fail early when no network is available
			if (!DeviceInfo.isWifiConnected(context) && !DeviceInfo.isMobileConnected(context)) {
				throw new ApiException("902", "network not available");
			}

			if (url == null || "".equals(url)) {
				throw new ApiException("904", "url is null");
			}

			Logger.debug(" SERVER_URL + url = " + endPoint + url);

			deviceCertStatus = PushSettings.getDeviceCertStatus(context);

			// Certification and log uploads go out directly; any other call waits until
			// certification is complete, otherwise the else branch certifies first.
			if("deviceCert.m".equals(url) || "collectLog.m".equals(url) || "devicecert_complete".equals(deviceCertStatus)) {
				if (params == null || "".equals(params.toString())) {
					throw new ApiException("905", "params are null");
				}
				Logger.debug(" params(json) = " + params.toString());
				final String encryptedParam = encryptRequest(url, params.toString());
				Logger.debug(" encryptedParam:" + encryptedParam);

				if(PushSettings.isNetworkPreventDuplicatedRequestEnabled(context)) {
					// A dropped duplicate returns silently, so the listener is never called for
					// it.
					if(isDuplicateRequest(encryptedParam)) return;
					lastParams = encryptedParam;
					lastRequestTime = System.currentTimeMillis();
				}

				// Captured because a later sendRequest replaces the shared apiLog and logEnabled
				// before this reply arrives; the callbacks restore them before calling
				// handleResponse.
				final LogEntry requestLog = apiLog;
				final boolean requestLogEnabled = logEnabled;
				StringRequest request = new StringRequest(Request.Method.POST, endPoint + url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						apiLog = requestLog;
						logEnabled = requestLogEnabled;
						handleResponse(url, response, params, listener);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// Network failures become a plain {"code":"902"} reply run through
							// handleResponse, so they also pass the session check and reach the
							// listener as code 902.
							JSONObject json = new JSONObject();
							json.put("code", "902");
							json.put("msg", describeError(error));
							apiLog = requestLog;
							logEnabled = requestLogEnabled;
							handleResponse(url, json.toString(), params, listener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<>();
						// The server receives the encrypted payload as the single form field "d".
						params.put("d", encryptedParam);
						Logger.debug(" params(map):" + params.toString());
						return params;
					}
				};
				request.setShouldCache(false);
				// Timeout, retry count and backoff come from settings.
				request.setRetryPolicy(new DefaultRetryPolicy(PushSettings.getNetworkTimeout(context), PushSettings.getNetworkRetryCount(context), PushSettings.getNetworkBackoffMultiplier(context)));

				volleyQueue.add(request);
			} else {
				Logger.debug(" DeviceCert Status -> " + deviceCertStatus);
				// Status moves to progress, then to complete and a resend on "000", or to fail
				// with the listener told the certification result.
				PushSettings.setDeviceCertStatus(context, "devicecert_progress");
				DeviceCertRequest deviceCert = new DeviceCertRequest(context);
				deviceCert.requestCert(new ResponseListener() {
					@Override
					public void response(String code, JSONObject json) {
						try {
							if ("000".equals(code)) {
								PushSettings.setDeviceCertStatus(context, "devicecert_complete");
								sendWithDefaultQueue(url, params, listener);
							} else {
								PushSettings.setDeviceCertStatus(context, "devicecert_fail");
								if (listener != null) {
									listener.response(code, json);
								}
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}
				});
			}
		}

		catch (Exception e) {
			// Any failure above, including from encryption, reaches the listener as a code and
			// message.
			JSONObject json = errorReply(e);
			Logger.error(json.optString("msg", null));

			if (listener != null) {
				listener.response(json.optString("code", null), json);
			}
		}
	}

	/**
	 * ApiException supplies its own code and detail; any other exception is reported as "902" with
	 * its message.
	 */
	private static JSONObject errorReply(Exception e) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("code", (e instanceof ApiException) ? ((ApiException) e).getCode() : "902");
		json.put("msg", (e instanceof ApiException) ? ((ApiException) e).getDetail() : e.getMessage());
		return json;
	}

	public synchronized void sendWithDefaultQueue(String url, JSONObject params, ResponseListener listener) throws org.json.JSONException {
		sendRequest(url, PushSettings.getServerUrl(context), params, volleyQueue.getQueue(), listener);
	}

	public Prefs getPrefs() {
		return prefs;
	}

	public MessageDatabase getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Prefers the HTTP status, then the cause, then the error's own text: a 500 reply gives
	 * "[http] status code(500)".
	 */
	public String describeError(VolleyError volleyError) {
		String strMsg;
		if (volleyError.networkResponse != null) {
			strMsg = "[http] status code(" + volleyError.networkResponse.statusCode + ")";
		} else {
			if (volleyError.getCause() != null) {
				strMsg = "[volley] " + volleyError.getCause().toString();
			} else {
				if (volleyError.toString() != null) {
					strMsg = "[volley] " + volleyError.toString();
				} else {
					strMsg = "[volley] undefined error";
				}
			}
		}
		return strMsg;
	}

}
