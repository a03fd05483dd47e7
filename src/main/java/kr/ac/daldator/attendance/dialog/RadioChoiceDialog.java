/*
 * Shows a dimmed dialog with a title and a radio list built from the strings given to addOption,
 * and reports either the chosen option's index or a dismissal to a RadioChoiceListener. The
 * options, title and preselected value are stored first. onCreate inflates the layout, applies the
 * stored texts and then calls populateOptions, which needs optionGroup and so cannot run before
 * onCreate. The close button and a back-press cancel both end in onDismissed, while confirm ends
 * in onConfirmed with the index.
 */
package kr.ac.daldator.attendance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;

public class RadioChoiceDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    private RadioGroup optionGroup;
    private RadioChoiceListener listener;
    private TextView titleView;
    private Button confirmButton;
    private Button closeButton;
    private String title;
    private String confirmText;
    private String closeText;
    private boolean closeVisible = true;
    private int type = 0;
    /**
     * Compared ignoring case with each option's text to decide which button starts checked; a null
     * value matches nothing.
     */
    private String selectedOption;
    private ArrayList<String> options = new ArrayList<>();

    public RadioChoiceDialog(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return type;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void populateOptions() {
        // Earlier buttons are cleared so that a repeated call rebuilds the list instead of
        // appending duplicates.
        optionGroup.removeAllViewsInLayout();

        for (String option : options) {
            RadioButton button = new RadioButton(getContext());
            // Each button gets a generated id so getCheckedRadioButtonId can find it later.
            button.setId(View.generateViewId());
            button.setText(option);
            button.setTextColor(Color.parseColor("#000000"));
            button.setButtonDrawable(R.drawable.selector_btn_radio);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.dp13_33));
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.dp10), 0, 0, 0);

            if (option.equalsIgnoreCase(selectedOption))
                button.setChecked(true);

            optionGroup.addView(button);

            // Every button after the first gets a top margin; this runs after addView because the
            // group assigns the LinearLayout params only when the view is added.
            if(optionGroup.getChildCount() > 1) {
                ((LinearLayout.LayoutParams) button.getLayoutParams()).topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp8);
            }
        }
    }

    public void setListener(RadioChoiceListener listener) {
        this.listener = listener;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setTitleText(String title) {
        this.title = title;

        if(titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // dismiss does not go through onCancel, so the close button reports onDismissed exactly
        // once.
        if(id == R.id.DIALOG_CERTIFICATION_CLOSE) {
            dismiss();

            if(listener != null) {
                listener.onDismissed();
            }
        } else if(id == R.id.DIALOG_CERTIFICATION_CONFIRM) {
            dismiss();

            if(listener != null) {
                // Example: with three options and the second checked, index is 1. With nothing
                // checked the id is -1, no button is found and indexOfChild returns -1, so the
                // listener receives -1.
                RadioButton selectedOption = optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                int index = optionGroup.indexOfChild(selectedOption);
                listener.onConfirmed(index);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_authority);

        titleView = findViewById(R.id.DIALOG_TITLE);
        optionGroup = findViewById(R.id.DIALOG_CONTAINER);
        confirmButton = findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM);
        closeButton = findViewById(R.id.DIALOG_CERTIFICATION_CLOSE);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if(!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if(!TextUtils.isEmpty(closeText)) {
            closeButton.setText(closeText);
        }

        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);

        setCanceledOnTouchOutside(false);
        // A back-press cancel reaches onCancel, so the listener hears onDismissed just as it does
        // for the close button.
        setOnCancelListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        // Runs last, after optionGroup has been found, because populateOptions uses it.
        populateOptions();
    }

    public interface RadioChoiceListener {
        void onDismissed();
        void onConfirmed(int selectedIndex);
    }
}
