/*
 * Logs a customer in through the server's login.m endpoint and keeps local state in step with who
 * is logged in. login records the id, clears the local message store when the id differs from the
 * last logged-in one, then sends the request. On result code "000", saveLoginResult records the
 * logged-in id and state and the flags the server returns. The caller's listener runs after that
 * handling, on success and on failure.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseApiRequest {

    private String notiFlag;

    private String mktFlag;

    public LoginRequest(Context context) {
        super(context);
    }

    public void login(final String custId, final JSONObject userData, final ApiClient.ResponseListener listener) {
        try {

            PreferenceUtil.setValue(this.context, "cust_id", custId);
            // The id is compared with the one saved by the last successful login, so switching
            // users discards the previous user's messages and resets max_user_msg_id to "-1". A
            // null custId throws here and the outer catch swallows it, so nothing is sent and the
            // listener is not called.
            if (!custId.equals(PreferenceUtil.getValue(this.context, "logined_cust_id"))) {
                Logger.info("Login:new user");
                dbHelper.deleteAll();
                PreferenceUtil.setValue(this.context, "max_user_msg_id", "-1");
            }

            this.apiManager.sendWithDefaultQueue("login.m", buildLoginBody(custId, userData), new ApiClient.ResponseListener() {
                @Override
                public void response(String code, JSONObject body) {
                    if ("000".equals(code)) {
                        saveLoginResult(body);
                    }
                    if (listener != null) {
                        listener.response(code, body);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public JSONObject buildLoginBody(String custId, JSONObject userData) {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("custId", custId);
            if (null != userData) {
                requestObject.put("userData", userData);
            }
            return requestObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean saveLoginResult(JSONObject result) {
        if (!StringUtil.isEmpty(PushSettings.getCustId(this.context))) {
            PreferenceUtil.setValue(context, "logined_cust_id", PushSettings.getCustId(this.context));
            PreferenceUtil.setValue(context, "logined_state", "Y");
        }
        try {
            // Both preferences are written only when both keys exist, because a missing key throws
            // before either setValue runs.
            notiFlag = result.getString("notiFlag");
            mktFlag = result.getString("mktFlag");
            PreferenceUtil.setValue(context, "noti_flag", notiFlag);
            PreferenceUtil.setValue(context, "mkt_flag", mktFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

}
