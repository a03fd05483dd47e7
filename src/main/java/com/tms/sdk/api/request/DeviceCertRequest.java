/*
 * Registers the device with the deviceCert.m endpoint and applies the server's reply.
 * requestCertWithData clears the launcher badge when configured, deletes stored messages when the
 * customer changed, ensures a UUID, builds the body and sends it. On code "000" the status is set
 * and applyCertResponse stores ids, keys and flags, may stop the MQTT service, restarts
 * read-message and click resends, and may collect earlier logs.
 */
package com.tms.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.tms.sdk.TmsManager;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.network.ApiClient;
import com.tms.sdk.push.mqtt.MQTTService;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCertRequest extends BaseApiRequest {

	public DeviceCertRequest(Context context) {
		super(context);
	}

	/**
	 * Any required key missing from the reply (appUserId, encKey, the two collect flags, notiFlag,
	 * mktFlag, and privateFlag when the MQTT flag is "Y") throws, is printed and yields false;
	 * values stored before that point remain and the later steps are skipped.
	 */
	@SuppressLint("DefaultLocale")
	private boolean applyCertResponse(JSONObject json) {
		try {
			PushSettings.setAppUserId(context, json.getString("appUserId"));
			PushSettings.setEncKey(context, json.getString("encKey"));
			
			/*
			 * license
			 */
			if (json.has("license")) {
				PushSettings.setLicenseFlag(context, json.getString("license"));
				
				if ("E".equals(PushSettings.getLicenseFlag(context)) || "P".equals(PushSettings.getLicenseFlag(context))) {
					context.stopService(new Intent(context, MQTTService.class));
				}
			}
			
			if (json.has("sdkHalt")) {
				PushSettings.setSdkLockFlag(context, json.getString("sdkHalt"));
				
				if("Y".equals(PushSettings.getSdkLockFlag(context))){
					context.stopService(new Intent(context, MQTTService.class));
				}
			}
			
			/*
			 * log setting
			 */
			PreferenceUtil.setValue(context, 
                "api_log_flag", 
                json.getString("collectApiLogFlag"));
			PreferenceUtil.setValue(context, 
                "private_log_flag",
                json.getString("collectPrivateLogFlag"));
            
            /*
             * logged-in cust id setting
             */
            if (!StringUtil.isEmpty(PushSettings.getCustId(context))) {
                // Recording the current customer id lets the next requestCertWithData see the same
                // user and keep the message database.
                PreferenceUtil.setValue(context, "logined_cust_id",
                    PushSettings.getCustId(context));
            }

			String notiFlag = json.getString("notiFlag");
			String advFlag = json.getString("mktFlag");
			PreferenceUtil.setValue(context, 
                "noti_flag", notiFlag);
			PreferenceUtil.setValue(context, 
				"mkt_flag", advFlag);
			
			/*
			 * read msg resend 메세지 전송 실패시 지연타이머사용.
			 * 값이 있을때만 작동합니다.
			 */ 
			JSONArray readMsgList = PushSettings.getReadMsgList(context);
			if (readMsgList != null && readMsgList.length() > 0) {
				// The scheduler reacts to this action by arming a retry alarm if fewer than 5
				// attempts have been made.
				Intent resendIntent = new Intent(context, ReadMsgResendScheduler.class);
				resendIntent.setAction("ACTION_RESEND_START_FROM_DEVICECERT");
				context.sendBroadcast(resendIntent);
			}

			/*
			 * click msg list resend.
			 */
			JSONArray clickArray = 
				PushSettings.getPrefJsonArray(context, "click_list");
			if (clickArray.length() > 0) {
				ClickLogRequest clickLogRequest = new ClickLogRequest(context);
				clickLogRequest.sendClicks(clickArray, 
					new ApiClient.ResponseListener() {
					@Override
					public void response(String code, JSONObject json) {
						if ("000".equals(code)) {
							// Removed only after the server accepts the clicks. On failure they
							// stay and are sent again with the next cert.
							PushSettings.removeFromPrefArray(context, "click_list", clickArray);
						}
					}
				});
			} else {
				Logger.info("clickArray is null");
			}

            /*
			 * mqtt service settings from cert
			 */ 
            if ("Y".equals(PushSettings.getMqttFlag(context))) {
                String pcFlag = json.getString("privateFlag");

			    PreferenceUtil.setValue(context, "private_flag", pcFlag);
			    if (pcFlag.equals("Y")) {
			    	String pcProtocol = json.getString("privateProtocol");
					try {
						URI url = new URI(PushSettings.getMqttServerUrl(context));
						// Maps the protocol flag to a scheme: "T" gives "t" + "cp" = "tcp", "S"
						// gives "ssl"; any other value leaves "", which matches no scheme, so the
						// service is stopped.
						String expectScheme = "";
						if ("T".equals(pcProtocol)) {
							expectScheme = pcProtocol.toLowerCase() + "cp";
						} else if ("S".equals(pcProtocol)) {
							expectScheme = pcProtocol.toLowerCase() + "sl";
						}

						// scheme differs from the server url: stop the service
						if (!expectScheme.equals(url.getScheme())) {
							PreferenceUtil.setValue(context, "private_protocol", pcProtocol);
							context.stopService(new Intent(context, MQTTService.class));
						}else{
							PreferenceUtil.setValue(context, "private_protocol", pcProtocol);
						}
					} catch (NullPointerException e) {
						// new URI(null) throws NullPointerException when no server URL is stored;
						// the protocol is still saved and the service left running. A malformed
						// URL instead throws URISyntaxException, which reaches the outer handler
						// and skips the remaining steps.
						PreferenceUtil.setValue(context, "private_protocol", pcProtocol);
					}
				} else { 
					// privateFlag other than "Y": stop the service, ignoring any error.
					try {
						context.stopService(new Intent(context, MQTTService.class));
					} catch (Exception e) {
					}  
				}
			}
			
			/*
			 * 일일로깅 수집 
			 */
			boolean apilogYn = "N".equals(PreferenceUtil.getValue(context, 
				"api_log_flag")
			);
			boolean privateLogYn = "N".equals(PreferenceUtil.getValue(context, 
				"private_log_flag")
			);
			// Collection is skipped only when both stored flags are "N"; a "Y" or unset flag on
			// either side runs it.
			if ((apilogYn && privateLogYn)) {
				// do nothing
			} else {
				collectYesterdayLog();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void collectYesterdayLog() {
		String yesterday = PreferenceUtil.getValue(context, "yesterday");  
		String today = DateUtil.currentDateKst();

		boolean afterDate = false;
		try {
			// An unparseable stored date leaves afterDate false.
			afterDate = DateUtil.isAfterDate(yesterday, today);
		} catch (Exception e) { 
		}

		// "N" makes this call skip collection. Any other value, including unset, collects; a day
		// gone by since the stored date marks its log as due.
		if (afterDate) {
			PreferenceUtil.setValue(context, "oneday_log", "Y");
		}

		if (!"N".equals(PreferenceUtil.getValue(context, "oneday_log"))) {
			// With no stored date, today is saved and used as the start date.
			if (yesterday.equals("")) {
				yesterday = DateUtil.currentDateKst();
				PreferenceUtil.setValue(context, "yesterday", yesterday);
			}

			LogCollectRequest logCollectRequest = new LogCollectRequest(context);
			logCollectRequest.collectLog(yesterday, null);
		}
	}

	/**
	 * Returns null if any put throws; userData is added only when given.
	 */
	public JSONObject buildCertBody(JSONObject userDataJson) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("appKey", PushSettings.getAppKey(context));
			json.put("uuid", PushSettings.getUuid(context));
			json.put("pushToken", PushSettings.getRegistrationId(context));
			json.put("appVer", DeviceInfo.getAppVersion(context));
			json.put("custId", PushSettings.getCustId(context));
			json.put("sdkVer", "3.9.35");
			//Android
			json.put("os", "A");
			json.put("osVer", DeviceInfo.getOsVersion());
			json.put("device", DeviceInfo.getDeviceModel());
			json.put("sessCnt", "1");
			json.put("naCode", DeviceInfo.getNaCode(context));
			json.put("langCode", DeviceInfo.getLangCode(context));
			// device tag
			if (userDataJson != null) {
				json.put("userData", userDataJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}
	
	public void requestCert(ApiClient.ResponseListener listener) {
		requestCertWithData(null, listener);
	}
	
	public void requestCertWithData(
			final JSONObject userDataJson,
			final ApiClient.ResponseListener listener) {

		if(PushSettings.isLauncherBadgeEnabled(context)
                && PushSettings.isLauncherBadgeAutoClearEnabled(context)){
            TmsManager tm = TmsManager.getInstance(context);
            tm.sendBadgeBroadcast(false);
        }
		
		String pastCustId = PushSettings.getCustId(context);
		String logineUserId  = PreferenceUtil.getValue(context, "logined_cust_id");

		// A customer id differing from the one recorded by the last successful cert counts as a
		// new user, and every stored message is deleted before the request.
		if(!pastCustId.equals(logineUserId)){
			// 신규사용자에 대한 db 삭제
			Logger.info("DeviceCert:new user");
			dbHelper.deleteAll();
		}

		// Runs before buildCertBody so the uuid read into the body already exists.
		boolean created = DeviceInfo.ensureUuid(context);
        Logger.info("Device Cert request get UUID : " + ((created) ? "Created" : "Exists"));
		try {
			JSONObject json = buildCertBody(userDataJson);
			apiManager.sendWithDefaultQueue("deviceCert.m", json,
					new ApiClient.ResponseListener() {
						
						@Override
						public void response(String code, JSONObject json) {
							if ("000".equals(code)) {
								// The status is set before the reply is parsed, so it stays
								// complete even when applyCertResponse returns false.
								PushSettings.setDeviceCertStatus(context, "devicecert_complete");
								applyCertResponse(json);
							}

							// The caller's listener gets every code, after the reply has been
							// applied.
							if (listener != null)
								listener.response(code, json);
						}
					});
		} catch(Exception e) {
			Logger.info(e.toString());
		}
	}
}
