/*
 * Settings list row with a title, an option text and an arrow. The constructor reads the title and
 * a divider colour from styled attributes and recycles them. initView then inflates the row layout
 * and applies both values, and callers change the option, title and arrow visibility later through
 * the setters.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.StyleableIds;

/**
 * settings 화면에서 선택지와 값이 출력되는 view를 관리하는 리시트 항목
 * 선택지 옆에 화살표 모양이 있어 클릭 시 세부 조정이 가능함을 암시적으로 표시함
 */
public class SettingsSectionArrowRow extends LinearLayout {
	private TextView title;
	private TextView option;
	private View arrow;

	public SettingsSectionArrowRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		String title = null;
		// Zero means no colour was given, since getColor(0, 0) also returns 0 when the attribute
		// is absent.
		int background = 0;

		TypedArray a =
			context.getTheme().obtainStyledAttributes(attrs,
				StyleableIds.SettingsSectionArrowRow, 0, 0);
		try {
			title = a.getString(1);
			background = a.getColor(0, 0);
		} finally {
			a.recycle();
		}
		this.initView(context, title, background);
	}

	private void initView(Context context, String t, int background) {
		LayoutInflater.from(context).inflate(R.layout.settings_section_arrow_row,
				this);
		title = (TextView) findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_TITLE);
		option = (TextView) findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_OPTION);
		arrow = findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_ARROW);
		View divider = findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_DIVIDER);

		if (t != null) setTitle(t);
		// A colour that equals 0 (fully transparent black) therefore leaves the divider with the
		// colour from its layout.
		if (background != 0) divider.setBackgroundColor(background);
	}

	public void setArrowVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden arrow gives its space back to the row.
		arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOption(String option) {
		this.option.setText(option);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setOption(int stringId) {
		option.setText(stringId);
	}
}
