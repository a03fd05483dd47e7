/*
 * Side menu entry that shows an icon next to a title. Both come from styled attributes read in the
 * constructor. The drawable is set as the icon view's background, not its image, and setIcon also
 * replaces that background, so both paths show the icon the same way.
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

/**
 * 사이드 메뉴의 항목들
 */
public class SideMenuItem extends LinearLayout {
	private TextView title;
	private ImageView icon;

	public SideMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		String t = null;
		Drawable i = null;
		TypedArray a =
			context.getTheme().obtainStyledAttributes(attrs,
				StyleableIds.SideMenuItem, 0, 0);
		try {
			t = a.getString(1);
			i = a.getDrawable(0);
		} finally {
			a.recycle();
		}
		this.initView(context, t, i);
	}

	private void initView(Context context, String t, Drawable i) {
		LayoutInflater.from(context).inflate(R.layout.sidemenu_item, this);

		title = (TextView) findViewById(R.id.SIDEMENU_ITEM_TITLE);
		icon = (ImageView) findViewById(R.id.SIDEMENU_ITEM_ICON);

		// A missing drawable or title attribute leaves the icon or text from the layout.
		if (i != null) CommonUtils.setBackgroundCompat(icon, i);
		if (t != null) title.setText(t);
	}

	public void setIcon(int resId) {
		this.icon.setBackgroundResource(resId);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}
}
