/*
 * Sends the user's notification and marketing flags to setConfig.m along with the current login
 * state. On result code "000" it stores in preferences the flags the server returns, not the ones
 * that were sent, and then passes the code and body to the caller's listener.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.network.ApiClient;

import org.json.JSONObject;

public class SetConfigRequest extends BaseApiRequest {

    private String notiFlag;
    private String mktFlag;

    public SetConfigRequest(Context context) {
        super(context);
    }


    public void setConfig(String notiFlag, String mktFlag, final ApiClient.ResponseListener listener) {
        try {
            this.apiManager.sendWithDefaultQueue("setConfig.m", buildConfigBody(notiFlag, mktFlag), new ApiClient.ResponseListener() {
                @Override
                public void response(String code, JSONObject body) {
                    if ("000".equals(code)) {
                        saveConfigResult(body);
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

    /**
     * Null or empty flags default to "Y". For example, (null, "N") builds
     * {"notiFlag":"Y","mktFlag":"N","loginState":<logined_state>}, where loginState is "" if the
     * preference cannot be read.
     */
    public JSONObject buildConfigBody(String notiFlag, String mktFlag) {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("notiFlag", TextUtils.isEmpty(notiFlag) ? "Y" : notiFlag);
            requestObject.put("mktFlag", TextUtils.isEmpty(mktFlag) ? "Y" : mktFlag);
            String loginState = PreferenceUtil.getValue(this.context, "logined_state");
            requestObject.put("loginState", loginState);
            return requestObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when either key is missing from the response, and in that case neither
     * preference changes.
     */
    boolean saveConfigResult(JSONObject result) {
        try {
            notiFlag = result.getString("notiFlag");
            mktFlag = result.getString("mktFlag");
            PreferenceUtil.setValue(context, "noti_flag", notiFlag);
            PreferenceUtil.setValue(context, "mkt_flag", mktFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
