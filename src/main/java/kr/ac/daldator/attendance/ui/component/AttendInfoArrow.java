/*
 * A labelled info row showing a title and a content text. They are filled first from XML
 * attributes and later through setters. The constructor reads both strings from the view's styled
 * attributes, recycles the array, then inflates the layout and applies whichever strings were
 * present. The overloaded setters accept a resource id, a plain string or a Spanned for styled
 * content.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.StyleableIds;

public class AttendInfoArrow extends LinearLayout {

    private TextView titleView;
    private TextView contentView;

    public AttendInfoArrow(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AttendInfoArrow, 0, 0);
        String title = null;
        String content = null;
        // Index 1 of the attribute set is read as the title and index 0 as the content. The
        // finally block recycles the array even if reading throws. A missing attribute stays null,
        // which keeps the layout's own text.
        try {
            title = a.getString(1);
            content = a.getString(0);
        } finally {
            a.recycle();
        }

        initView(context, title, content);
    }


    private void initView(Context context, String title, String content) {
        LayoutInflater.from(context).inflate(R.layout.attend_info_row_arrow, this);

        titleView = ((TextView)findViewById(R.id.ATTEND_INFO_ROW_ARROW_TITLE));
        contentView = ((TextView)findViewById(R.id.ATTEND_INFO_ROW_ARROW_CONTENT));

        if (title != null) {
            titleView.setText(title);
        }

        if (content != null) {
            contentView.setText(content);
        }

    }


    public void setContent(int resId) {
        contentView.setText(resId);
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

}
