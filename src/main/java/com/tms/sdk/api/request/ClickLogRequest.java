/*
 * Posts stored click records to clickMsg.m as {"clicks": [...]} and passes each reply's code and
 * body on to an optional caller listener.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickLogRequest extends BaseApiRequest {
	
	public ClickLogRequest(Context context) {
		super(context);
	}

	private boolean handleClickResponse(JSONObject json) {
		return true;
	}
	
	/**
	 * Returns null when building the object throws, and that null is then passed on as the request
	 * body.
	 */
	public JSONObject buildClickBody(JSONArray clickJsonArray) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("clicks", clickJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	public void sendClicks(
			final JSONArray clicks,
			final ApiClient.ResponseListener listener) {
		
		try {
			JSONObject json = buildClickBody(clicks);
			apiManager.sendWithDefaultQueue("clickMsg.m",
											json,
					new ApiClient.ResponseListener() {
				
				@Override
				public void response(String code, JSONObject json) {

					if ("000".equals(code)) {
						handleClickResponse(json);
					}

					// Called for every code, not only the success code "000".
					if (listener != null)
						listener.response(code, json);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
