/*
 * Exposes methods to JavaScript in a WebView. addRichClick records a rich-message link click in a
 * preference-backed list, reports the message as read, and uploads every pending click.
 * isReplaceLink always answers true.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tms.sdk.api.request.ClickLogRequest;
import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMSWebViewBridge {
    private final Context mContext;

    public TMSWebViewBridge(Context context) {
        this.mContext = context;
    }

    @JavascriptInterface
    public void addRichClick(String msgId, String linkSeq, String linkUrl, String msgPushType) {
        Logger.info("call onRichClick");
        // Each record also gets a timestamp from DateUtil.currentDateTimeKst.
        JSONObject clickInfo = new JSONObject();
        try {
            clickInfo.put("msgId", msgId);
            clickInfo.put("linkSeq", linkSeq);
            clickInfo.put("linkUrl", linkUrl);
            clickInfo.put("msgPushType", msgPushType);
            clickInfo.put("workday", DateUtil.currentDateTimeKst());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(String.format("msgId:%s,linkSeq:%s,linkUrl:%s,pushMsgId:%s"
                , msgId
                , linkSeq
                , linkUrl
                , msgPushType));
        // The click is appended before any upload, so clicks left from earlier failed uploads are
        // sent again along with this one.
        PushSettings.appendToPrefArray(mContext,"click_list",clickInfo);//push event 기록

        Logger.debug("clickList:" + PushSettings.getPrefJsonArray(mContext, "click_list"));
        //rich link click event
        {
            ReadMsgRequest readMsgRequest = new ReadMsgRequest(mContext);
            JSONArray messageIds = new JSONArray();
            // Only this message id is reported as read, and the server's answer is ignored.
            messageIds.put(PushSettings.buildMsgIdJson(msgId));
            readMsgRequest.postReadMsgs(messageIds, new ApiClient.ResponseListener() {
                @Override
                public void response(String resultCode, JSONObject response) {
                }
            });

        }

        {

            ClickLogRequest clickLogRequest = new ClickLogRequest(mContext);
            // The whole stored list is sent, and this same array is what gets passed to
            // removeFromPrefArray on success.
            JSONArray clickJsonArray = PushSettings.getPrefJsonArray(mContext, "click_list");
            clickLogRequest.sendClicks(clickJsonArray, new ApiClient.ResponseListener() {
                @Override
                public void response(String resultCode, JSONObject response) {
                        // Only result code "000" clears the uploaded entries; any other code
                        // leaves them for the next click.
                        if("000".equals(resultCode)){
                            PushSettings.removeFromPrefArray(mContext, "click_list", clickJsonArray);
                        }

                }
            });
        }

    }

    @JavascriptInterface
    public boolean isReplaceLink(){
        Logger.info("call isReplaceLink");
        return true;
    }
}
