/*
 * Requests an FCM registration token off the main thread, for either one sender ID or a list of
 * them, and reports the outcome to a Callback. The constructor picks the mode: the single-ID
 * constructor sets fcmSenderId, while the list constructor leaves it null and sets fcmSenderIdList
 * instead. doInBackground joins a list into one comma-separated ID and asks FirebaseInstanceId for
 * a token with scope "FCM". A non-empty token is also saved under "registration_id" through
 * PreferenceUtil. The Result carries either the token or the error text, and onPostExecute passes
 * both to the callback.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tms.sdk.common.util.PreferenceUtil;

import java.util.List;

public class FCMRequestToken extends AsyncTask<String, FCMRequestToken.Result, FCMRequestToken.Result> {

    private Context context;
    private Callback callback;
    private String fcmSenderId;
    private List<String> fcmSenderIdList;

    /**
     * On success message holds the token; on failure it holds the error text, which is null when
     * getToken returned without throwing.
     */
    public static class Result {
        private boolean isSuccess;
        private String message;

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public interface Callback {
        void callback(boolean success, String message);
    }

    public FCMRequestToken(Context context, String fcmSenderId, Callback callback) {
        this.context = context;
        this.fcmSenderId = fcmSenderId;
        this.callback = callback;
    }

    /**
     * 복수 발신자 토큰 요청을 지원
     *
     * @param context      Context 제공
     * @param senderIdList 요청할 senderID
     * @param callback     토큰정보를 콜백함
     */
    public FCMRequestToken(Context context, List<String> senderIdList, Callback callback) {
        this.context = context;
        this.fcmSenderIdList = senderIdList;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(String... strings) {
        // Stays empty when neither constructor supplied a sender ID.
        String senderId = "";
        Result result = new Result();
        String token = null;
        String errMsg = null;

        if (fcmSenderId == null) {
            // * 복수의 senderID를 요청하는 경우
            // senderID 목록 추출
            if (fcmSenderIdList != null) {
                StringBuilder builder = new StringBuilder();
                // Puts commas only between entries, e.g. ["a","b","c"] becomes "a,b,c"; an empty
                // list leaves senderId empty.
                for (int i = 0; i < fcmSenderIdList.size(); i++) {
                    builder.append(fcmSenderIdList.get(i));
                    if (i != fcmSenderIdList.size() - 1) {
                        builder.append(",");
                    }
                }
                senderId = builder.toString();
            }
        } else {
            // * 단일의 senderID를 요청하는 경우
            senderId = fcmSenderId;
        }

        // Any exception from getToken is turned into errMsg rather than thrown, so the task always
        // reaches onPostExecute with a Result.
        try {
            // senderID 세팅
            String fcmSenderId = senderId;
            // * FCM을 사용하는 경우

            token = FirebaseInstanceId.getInstance().getToken(fcmSenderId, "FCM");
        } catch (Exception ex) {
            errMsg = !TextUtils.isEmpty(ex.toString()) ? ex.toString() : "FirebaseInstanceId getToken error";
        }

        // A null or empty token counts as failure even if no exception occurred.
        if (!TextUtils.isEmpty(token)) {
            result.setSuccess(true);
            result.setMessage(token);
            // Stored only on success, so a failed request leaves any previously saved value in
            // place.
            PreferenceUtil.setValue(context, "registration_id", token);
        } else {
            result.setSuccess(false);
            result.setMessage(errMsg);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // Without a callback the result is discarded.
        if (callback != null) {
            callback.callback(result.isSuccess(), result.getMessage());
        }
    }
}
