/*
 * Settings section header that inflates its own layout into this LinearLayout and sets the title
 * text from the first styleable attribute. The TypedArray is recycled in a finally block before
 * the layout is inflated, and a missing title attribute keeps the layout's default text.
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
 * settings 화면에서 섹션 리스트의 헤더를 출력하는 component.
 */

public class SettingsSectionHeader extends LinearLayout {
	private TextView title;

	public SettingsSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		String title = null;
		TypedArray a =
			context.getTheme().obtainStyledAttributes(attrs,
				StyleableIds.SettingsSectionHeader, 0, 0);
		try {
			title = a.getString(0);
		} finally {
			a.recycle();
		}
		this.initView(context, title);
	}

	private void initView(Context context, String t) {
		LayoutInflater.from(context).inflate(R.layout.settings_section_header,
				this);
		title = (TextView) findViewById(R.id.SETTINGS_SECTION_HEADER_TITLE);
		if (t != null) title.setText(t);
	}
}
