/*
 * An info row with a title, a content text and an image button whose clicks are reported to an
 * AttendInfoButtonListener. The constructor takes title and content from styled attributes,
 * inflates the row and registers the view itself as the button's click handler. Clicks that arrive
 * before a listener is set are dropped. The setters update the text from a resource id, a string
 * or a Spanned.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.StyleableIds;

public class AttendInfoButton extends LinearLayout implements View.OnClickListener{

    private TextView titleView;
    private TextView contentView;
    private ImageButton button;

    private AttendInfoButtonListener listener;


    public AttendInfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AttendInfoButton, 0, 0);
        String title = null;
        String content = null;
        // Index 1 is read as the title and index 0 as the content. A missing attribute stays null
        // and leaves the text from the inflated layout in place.
        try {
            title = a.getString(1);
            content = a.getString(0);
        } finally {
            a.recycle();
        }

        initView(context, title, content);
    }


    private void initView(Context context, String title, String content) {
        LayoutInflater.from(context).inflate(R.layout.attend_info_row_btn, this);

        titleView = ((TextView)findViewById(R.id.ATTEND_INFO_ROW_BTN_TITLE));
        contentView = ((TextView)findViewById(R.id.ATTEND_INFO_ROW_BTN_CONTENT));

        button = (ImageButton)findViewById(R.id.ATTEND_INFO_ROW_BTN);
        // Registering this view as the handler is what routes the button's clicks into onClick
        // below.
        button.setOnClickListener(this);

        if (title != null) {
            titleView.setText(title);
        }

        if (content != null) {
            contentView.setText(content);
        }

    }


    /**
     * Only a click whose view id matches the row's button reaches the listener, and only if a
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (listener != null && id == R.id.ATTEND_INFO_ROW_BTN) {
            listener.onButtonClick();
        }
    }



    public void setContent(int resId) {
        contentView.setText(resId);
    }


    /**
     * Passing null stops notifications without detaching the click handler.
     */
    public void setEventListener(AttendInfoButtonListener l) {
        listener = l;
    }


    public void setTitle(int resId) {
        titleView.setText(resId);
    }


    public void setContent(String text) {
        contentView.setText(text);
    }


    public void setTitle(String text) {
        titleView.setText(text);
    }


    public void setContent(Spanned spanned) {
        contentView.setText(spanned);
    }


    public interface AttendInfoButtonListener {
        void onButtonClick();
    }
}
