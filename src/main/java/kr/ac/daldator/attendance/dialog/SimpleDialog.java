/*
 * Shows a dimmed two-button message dialog with a title and a body, and reports confirm or cancel
 * to a SimpleDialogListener along with an extras Bundle that the caller can fill before showing.
 * Each text setter stores its value and also updates the view once onCreate has created it;
 * onCreate applies any value stored earlier. The close button and a back-press cancel both end in
 * onCancelled, while confirm ends in onConfirmed.
 */
package kr.ac.daldator.attendance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;

public class SimpleDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    private SimpleDialogListener listener;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private Button closeButton;
    private String title;
    private String content;
    /**
     * -1 keeps the layout's own gravity for the content text.
     */
    private int gravity = -1;
    private String confirmText;
    private String closeText;
    private boolean closeVisible = true;
    private int type = 0;
    private Bundle extras;

    public SimpleDialog(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return type;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;

        if(closeButton != null) {
            closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Created lazily, so if getExtras was never called, the listener receives null.
     */
    public Bundle getExtras() {
        if(extras == null) {
            extras = new Bundle();
        }

        return extras;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;

        if(closeButton != null) {
            closeButton.setText(closeText);
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;

        if(confirmButton != null) {
            confirmButton.setText(confirmText);
        }
    }

    public void setContent(String content) {
        this.content = content;

        if(contentView != null) {
            contentView.setText(content);
        }
    }

    public void setListener(SimpleDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Below Android O the window becomes a system alert so it can appear over other apps; from O
     * on the window type is left unchanged.
     */
    public void applyOverlayType() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public void setTitleText(String title) {
        this.title = title;

        if(titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached by back-press cancels, since outside touches are turned off in onCreate.
        if(listener != null) {
            listener.onCancelled(extras);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // dismiss does not go through onCancel, so the close button reports onCancelled exactly
        // once.
        if(id == R.id.DIALOG_CERTIFICATION_CLOSE) {
            dismiss();

            if(listener != null) {
                listener.onCancelled(extras);
            }
        } else if(id == R.id.DIALOG_CERTIFICATION_CONFIRM) {
            dismiss();

            if(listener != null) {
                listener.onConfirmed(extras);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple);

        titleView = findViewById(R.id.DIALOG_TITLE);
        contentView = findViewById(R.id.DIALOG_CONTENT);
        confirmButton = findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM);
        closeButton = findViewById(R.id.DIALOG_CERTIFICATION_CLOSE);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if(!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        // Applied only when a gravity other than -1 was stored.
        if (gravity != -1) {
            contentView.setGravity(gravity);
        }

        if(!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if(!TextUtils.isEmpty(closeText)) {
            closeButton.setText(closeText);
        }

        // Applies any visibility chosen through setCloseVisible before the dialog was created.
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);

        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
    }

    public interface SimpleDialogListener {
        void onCancelled(Bundle extras);
        void onConfirmed(Bundle extras);
    }
}
