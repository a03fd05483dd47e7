/*
 * Settings list row that pairs a title with a CheckStateView, and a tap on the check view reports
 * this row and the check view's state to a RowCheckListener. The constructor reads the title and
 * divider colour. initView then inflates the layout, finds the children and attaches the click
 * handler, and the setters need those children to exist.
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
import kr.ac.daldator.attendance.model.CheckStateView;

/**
 * settings 화면에서 선택지와 체크 표시가 출력되는 view를 관리하는 리시트 항목
 * 선택지 옆에 체크박스가 있어 bool 값일때 사용!
 */
public class SettingsSectionRow extends LinearLayout {
	public interface RowCheckListener {
		void onRowChecked(View view, boolean isChecked);
	}

	private TextView title;
	private CheckStateView checkState;
	private RowCheckListener eventListener;

	public SettingsSectionRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		String title = null;
		int background = 0;

		TypedArray a =
			context.getTheme().obtainStyledAttributes(attrs,
				StyleableIds.SettingsSectionRow, 0, 0);
		try {
			title = a.getString(1);
			background = a.getColor(0, 0);
		} finally {
			a.recycle();
		}
		this.initView(context, title, background);
	}

	private void initView(Context context, String t, int background) {
		LayoutInflater.from(context).inflate(R.layout.settings_section_row, this);
		title = (TextView) findViewById(R.id.SETTINGS_SECTION_ROW_TITLE);
		checkState = (CheckStateView) findViewById(R.id.SETTINGS_SECTION_ROW_CHECK);
		View divider = findViewById(R.id.SETTINGS_SECTION_ROW_DIVIDER);
		checkState.setOnClickListener(clickListener);

		if (t != null) title.setText(t);
		// A colour of 0, which getColor also returns when the attribute is missing, leaves the
		// divider as the layout defines it.
		if (background != 0) divider.setBackgroundColor(background);
	}

	/**
	 * This field initializer runs after super() but before the constructor body, so the listener
	 * already exists when initView attaches it.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The row itself, not the check view, is passed as the view, along with whatever
			// isChecked reports when the click is handled.
			if (eventListener != null)
				eventListener.onRowChecked(SettingsSectionRow.this,
						checkState.isChecked());
		}
	};

	public void setChecked(boolean isChecked) {
		checkState.setChecked(isChecked);
	}

	public void setEventListener(RowCheckListener listener) {
		this.eventListener = listener;
	}
}
