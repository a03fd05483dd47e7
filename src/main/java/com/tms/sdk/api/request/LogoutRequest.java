/*
 * Logs the customer out by clearing the stored customer id, resetting max_user_msg_id to "-1" and
 * emptying the local message store before calling logout.m, so local data is gone even if the
 * server call fails. On result code "000", saveLogoutResult sets logined_state to "N" and stores
 * the notiFlag and mktFlag the server returns. The caller's listener then gets the code and body
 * in every case.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends BaseApiRequest {

    private String notiFlag;
    private String mktFlag;

    public LogoutRequest(Context context) {
        super(context);
    }

    public void logout(final ApiClient.ResponseListener listener) {
        try {

            PushSettings.setCustId(this.context, "");

            PreferenceUtil.setValue(this.context, "max_user_msg_id", "-1");

            dbHelper.deleteAll();

            this.apiManager.sendWithDefaultQueue("logout.m", new JSONObject(), new ApiClient.ResponseListener() {
                @Override
                public void response(String code, JSONObject body) {
                    if ("000".equals(code)) {
                        saveLogoutResult(body);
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

    private boolean saveLogoutResult(JSONObject result) {
        PreferenceUtil.setValue(context, "logined_state", "N");
        try {
            // A missing key throws before either flag is stored, but logined_state has already
            // been set to "N" by then.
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
