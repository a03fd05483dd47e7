/*
 * Reports messages as read to the server's readMsg.m endpoint and keeps failed reports for a later
 * retry. Callers pass either one message id or a JSONArray of objects that carry msgId, and the
 * body sent is {"reads": [...]}. On result code "000", each listed message is marked read in the
 * local database, the pending read list is cleared and the resend counter goes back to 0. On any
 * other code the batch is handed to ReadMsgResendScheduler through a broadcast.
 * postReadMsgsWithResend is the retry path and does not queue the batch a second time.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.log.ApiResult;
import com.tms.sdk.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsgRequest extends BaseApiRequest {

    /**
     * Gives callers the outcome as an ApiResult instead of a raw code and body.
     */
    public interface ReadMsgCallback {
        void onResult(ApiResult apiResult);
    }

    public ReadMsgRequest(Context context) {
        super(context);
    }


    /**
     * An empty or null msgId produces a null array, so postReadMsgs returns at once and the
     * listener is never called.
     */
    public void readMsgById(String msgId, final ApiClient.ResponseListener listener) {
        final JSONArray reads = buildReadMsgArray(msgId);
        postReadMsgs(reads, listener);
    }

    public void readMsgByIdWithCallback(String msgId, final ReadMsgCallback callback) {
        final JSONArray reads = buildReadMsgArray(msgId);
        postReadMsgsWithCallback(reads, callback);
    }


    public void postReadMsgs(final JSONArray reads, final ApiClient.ResponseListener listener) {
        if (reads == null) {
            Logger.warn("reads parameter is null");
            return;
        }
        try {
            this.apiManager.sendWithDefaultQueue("readMsg.m", buildReadMsgBody(reads), new ApiClient.ResponseListener() {
                @Override
                public void response(String code, JSONObject body) {
                    if ("000".equals(code)) {
                        for (int i = 0; i < reads.length(); i++) {
                            try {
                                // A bad element is logged and skipped, so the rest of the batch is
                                // still marked read.
                                String msgId = reads.getJSONObject(i).getString("msgId");
                                dbHelper.markMessageRead(msgId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        isSuccessHandled(body);
                        PushSettings.clearReadList(context);
                        prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
                    } else {
                        // Passing false means the batch is added to the stored pending list before
                        // the scheduler starts.
                        resendReadMsg(reads, false);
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
     * The wrapping listener runs only after postReadMsgs has done its own success or failure
     * handling. With a null reads array the callback never fires.
     */
    public void postReadMsgsWithCallback(final JSONArray reads, final ReadMsgCallback callback) {
        postReadMsgs(reads, new ApiClient.ResponseListener() {
            @Override
            public void response(String code, JSONObject body) {
                // A null callback is only logged, after the request has already been sent and
                // handled.
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }
                callback.onResult(new ApiResult(code, parseMessage(body), body));
            }
        });
    }

    private boolean isSuccessHandled(JSONObject body) {
        return true;
    }

    /**
     * Does nothing when PushSettings does not report ReadMsgResendScheduler as a registered
     * receiver, so in that case a failed batch is neither stored nor retried. When
     * isResendImmediate is true the batch is not added again, which keeps a retried batch from
     * appearing twice in the stored list.
     */
    private void resendReadMsg(JSONArray readMsgs, boolean isResendImmediate) {
        if (PushSettings.isReceiverClassRegistered(this.context, ReadMsgResendScheduler.class)) {
            if (!isResendImmediate) {
                PushSettings.addReadMsgBatchToPrefs(this.context, readMsgs);
            }
            Intent in = new Intent(this.context, ReadMsgResendScheduler.class);
            in.setAction("ACTION_RESEND_START_FROM_READMSG");
            this.context.sendBroadcast(in);
        }
    }

    public JSONArray buildReadMsgArray(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            Logger.warn("msgid is empty");
            return null;
        }
        JSONArray reads = new JSONArray();
        // For example, msgId "m1" gives a one-element array that holds whatever object
        // PushSettings.buildMsgIdJson builds for it.
        JSONObject msgIdObject = PushSettings.buildMsgIdJson(msgId);
        reads.put(msgIdObject);
        return reads;
    }

    public JSONObject buildReadMsgBody(JSONArray reads) {
        if (reads == null) {
            Logger.warn("reads is null");
            return null;
        }
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("reads", reads);
            return requestObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles success the same way as postReadMsgs but fetches the database instance again before
     * marking. On failure it restarts the scheduler and leaves the batch as already stored.
     */
    protected void postReadMsgsWithResend(final JSONArray reads, final ApiClient.ResponseListener listener) {
        try {
            this.apiManager.sendWithDefaultQueue("readMsg.m", buildReadMsgBody(reads), new ApiClient.ResponseListener() {
                @Override
                public void response(String code, JSONObject body) {
                    if ("000".equals(code)) {
                        dbHelper = MessageDatabase.getInstance(context);
                        for (int i = 0; i < reads.length(); i++) {
                            try {
                                String msgId = reads.getJSONObject(i).getString("msgId");
                                dbHelper.markMessageRead(msgId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        isSuccessHandled(body);
                        PushSettings.clearReadList(context);
                        prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
                    } else {
                        resendReadMsg(reads, true);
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


}
