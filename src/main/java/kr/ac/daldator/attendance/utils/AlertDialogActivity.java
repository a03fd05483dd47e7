/*
 * Shows a two-button dialog inside its own activity, so it can be raised from any Context,
 * including ones that are not activities. start packs the title and text into the launching
 * Intent, and onCreate reads them back and wires the buttons. When the title is empty, onCreate
 * falls back to the alert string resource. Closing only finishes the activity, while confirming
 * first sends an "action.messagebox" broadcast with the same title and text. onDestroy dismisses
 * the dialog so it does not outlive the activity.
 */
package kr.ac.daldator.attendance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.dialog.SimpleDialog;

public class AlertDialogActivity extends Activity {
    private static final String TAG = "AlertDialogActivity";
    private SimpleDialog dialog;
    /**
     * Reference the anonymous dialog listener uses to finish this screen.
     */
    private Activity activity = this;

    /**
     * Intent extra keys shared by start and onCreate; both must use the same constants or the
     * dialog shows no text.
     */
    private static final String EXTRA_SCAN_TITLE = "contentTitle";
    private static final String EXTRA_CONTENT_TEXT = "contentText";

    public static void start(Context context, String contentTitle, String contentText) {
        Intent intent = new Intent(context, AlertDialogActivity.class);
        // NEW_TASK lets callers pass a non-activity Context such as a service; CLEAR_TOP closes
        // activities above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SCAN_TITLE, contentTitle);
        intent.putExtra(EXTRA_CONTENT_TEXT, contentText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SLog.debug(TAG, ">>");
        // Must run before any window content is set, which is why it comes straight after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final String title = getIntent().getStringExtra(EXTRA_SCAN_TITLE);
        final String message = getIntent().getStringExtra(EXTRA_CONTENT_TEXT);

        SLog.debug(TAG, " ++ title : " + title + ", message=" + message);

        dialog = new SimpleDialog(AlertDialogActivity.this);
        // TextUtils.isEmpty counts both null and "" as missing, so a start call with a null title
        // still gets a heading.
        if(TextUtils.isEmpty(title)) {
            // Dialog Title.
            dialog.setTitleText(getString(R.string.alert));
        } else {
            dialog.setTitleText(title);
        }
        // Dialog Contents
        dialog.setContent(message);
        dialog.setCloseVisible(true);
        dialog.setConfirmText("이동");
        dialog.setCloseText("닫기");
        dialog.setListener(new SimpleDialog.SimpleDialogListener() {
            @Override
            public void onCancelled(Bundle args) {
                SLog.debug(TAG, " ++ Dialog 닫기 Close ");
                if(activity !=null) {
                    activity.finish();
                }
            }

            @Override
            public void onConfirmed(Bundle args) {
                SLog.debug(TAG, " ++ Dialog 이동 Confirm ");

                // Receivers get the title and message under the keys MESSAGE_TITLE and CONTENTS;
                // the broadcast is sent before finish, so it goes out as the screen closes.
                Intent intent = new Intent("action.messagebox");
                intent.putExtra("MESSAGE_TITLE", title);
                intent.putExtra("CONTENTS", message);
                sendBroadcast(intent);
                activity.finish();
            }
        });
        dialog.show();

        SLog.debug(TAG, "<<");
    }

    @Override
    protected void onDestroy() {
        SLog.debug(TAG, ">>");
        // dialog is null only if onCreate stopped before creating it.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        SLog.debug(TAG, "<<");
    }

}
