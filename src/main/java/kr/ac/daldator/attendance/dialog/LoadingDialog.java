/*
 * Shows a progress dialog that a back press cannot close, with an optional text and a frame
 * animation on the loading image.
 */
package kr.ac.daldator.attendance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;

public class LoadingDialog extends Dialog {
    private TextView messageView;
    private String message;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public void setMessage(String message) {
        this.message = message;

        // messageView exists only after onCreate; before that, onCreate picks up the stored text.
        if(messageView != null)
            messageView.setText(this.message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        // Back presses can't close it, so callers must dismiss it themselves.
        setCancelable(false);

        messageView =  findViewById(R.id.LOADING_TITLE);
        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        final View imgLoading = findViewById(R.id.LOADING_IMG);
        // The cast requires the layout to give LOADING_IMG an AnimationDrawable background.
        final AnimationDrawable animation = (AnimationDrawable) imgLoading.getBackground();

        // The start is posted to the image's queue so the animation begins after the view is
        // attached, not inside onCreate.
        imgLoading.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });

        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to Dialog.
        return super.onKeyDown(keyCode, event);
    }
}
