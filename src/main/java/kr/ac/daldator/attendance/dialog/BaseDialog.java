/*
 * Base for the app's dialogs: it applies the DialogWithDim style and makes each subclass report an
 * integer type through getType.
 */
package kr.ac.daldator.attendance.dialog;

import android.app.Dialog;
import android.content.Context;

import kr.ac.daldator.attendance.R;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.DialogWithDim);
    }

    public abstract int getType();
}
