/*
 * A bottom menu item showing an icon and a title, both of which can be given as styled XML
 * attributes. The constructor reads the title at index 1 and the icon drawable at index 0, then
 * inflates the layout. The icon is applied as the icon view's background through CommonUtils.
 * setEnabled passes the item's enabled state to both child views.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.StyleableIds;
import kr.ac.daldator.attendance.utils.CommonUtils;

public class MainStuBottomItem extends LinearLayout {

    private ImageView iconView;
    protected TextView titleView;


    public MainStuBottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.MainStuBottomItem, 0, 0);
        String title = null;
        Drawable icon = null;
        // The finally block recycles the attribute array even if reading throws. Missing
        // attributes stay null and are skipped in initView.
        try {
            title = a.getString(1);
            icon = a.getDrawable(0);
        } finally {
            a.recycle();
        }

        initView(context, title, icon);
    }


    private void initView(Context context, String title, Drawable icon) {
        LayoutInflater.from(context).inflate(R.layout.main_stu_bottom_item, this);

        titleView = ((TextView)findViewById(R.id.MAIN_STU_BOTOM_ITEM_TEXT));
        iconView = (ImageView)findViewById(R.id.MAIN_STU_BOTOM_ITEM_ICON);

        if (icon != null) {
            CommonUtils.setBackgroundCompat(iconView, icon);
        }

        if (title != null) {
            titleView.setText(title);
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The children are assigned in initView, so a call that arrives before they are set
        // updates only the item itself.
        if (titleView != null) {
            titleView.setEnabled(enabled);
        }

        if (iconView != null) {
            iconView.setEnabled(enabled);
        }
    }


    public void setIcon(int resId) {
        // Like the XML icon, this sets the background rather than the image source, so both paths
        // draw the icon the same way.
        iconView.setBackgroundResource(resId);
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }
}
