/*
 * Inflates a one-title header layout into this LinearLayout and fills the title from the first
 * styleable attribute when one is given. Subclasses override initView to inflate their own layout,
 * and the constructor calls it once, after the attributes are read and recycled.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.StyleableIds;

/**
 * 굉장히 단순한 섹션 header 컨포넌트
 */
public class SectionHeader extends LinearLayout {
	protected TextView title;

	public SectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		String title = null;
		TypedArray a =
			context.getTheme().obtainStyledAttributes(attrs,
				StyleableIds.SectionHeader, 0, 0);
		try {
			title = a.getString(0);
		} finally {
			a.recycle();
		}
		this.initView(context, title);
	}

	protected void initView(Context context, String t) {
		LayoutInflater.from(context).inflate(R.layout.section_header, this);
		title = (TextView) findViewById(R.id.SECTION_HEADER_TITLE);
		// A missing title attribute gives null here, which keeps the layout's own text.
		if (t != null) setTitle(t);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setTitle(int resId) {
		this.title.setText(resId);
	}
}
