/*
 * Shows a full-screen, dimmed confirmation dialog with a message, and hands one student's id, name
 * and card number back to a CertificationListener when its button is tapped. Those three values
 * come from the constructor or setInfo and are only stored here. The message can be set before or
 * after onCreate, because setMessage updates the view once it exists and onCreate applies any
 * earlier value.
 */
package kr.ac.daldator.attendance.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;

public class CertificationDialog extends BaseDialog implements View.OnClickListener {
    private CertificationListener listener;
    private TextView messageView;
    private Spanned message;
    private String studentId;
    private String certName;
    private String certCode;

    public CertificationDialog(Context context, String stdId, String studentName, String cardNo) {
        super(context);

        studentId = stdId;
        certName = studentName;
        certCode = cardNo;
    }

    public void setMessage(Spanned message) {
        this.message = message;

        // messageView exists only after onCreate; until then the message is only kept, and
        // onCreate applies it.
        if(messageView != null)
            messageView.setText(this.message);
    }

    public void setInfo(String stdId, String studentName, String cardNo) {
        studentId = stdId;
        certName = studentName;
        certCode = cardNo;
    }

    public void setListener(CertificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.DIALOG_CERTIFICATION_BTN) {
            // The dialog is dismissed before the listener runs, and the listener gets whatever the
            // constructor or setInfo last stored.
            dismiss();

            if(listener != null) {
                listener.onConfirm(studentId, certName, certCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_certification);

        messageView = findViewById(R.id.DIALOG_CERTIFICATION_CONTENT);
        findViewById(R.id.DIALOG_CERTIFICATION_BTN).setOnClickListener(this);

        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // Outside taps don't close it; setCancelable is not changed, so a back press can still
        // cancel it without calling the listener.
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.7f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public int getType() {
        // Always reports type 0.
        return 0;
    }

    public interface CertificationListener {
        void onConfirm(String stdId, String studentName, String cardNo);
    }
}
