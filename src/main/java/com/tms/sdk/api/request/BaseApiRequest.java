/*
 * Base for API request classes: the constructor gets the shared ApiClient for the context and
 * takes its preferences and message database, so subclasses reach network, prefs and storage
 * through these protected fields.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 호출 클래스 상속을 위한 기본 클래스
 *
 */
public class BaseApiRequest {
	protected Context context;
	protected ApiClient apiManager;
	protected Prefs prefs;
	protected MessageDatabase dbHelper;
	
	public BaseApiRequest(Context context) {
		this.context = context;
		this.apiManager = ApiClient.getInstance(this.context);
		this.prefs = apiManager.getPrefs();
		this.dbHelper = apiManager.getDeviceInfo();
	}
	
	/**
	 * Returns "" when "msg" is missing or unreadable; the error is only printed.
	 */
	protected String parseMessage(JSONObject json) {
		String msg = "";
		try {
			msg = json.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
