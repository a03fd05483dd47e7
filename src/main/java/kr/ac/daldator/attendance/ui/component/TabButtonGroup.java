/*
 * Radio group that builds one RadioButton per comma-separated label from its styled attributes,
 * with separate backgrounds for the first, middle and last buttons. Each button's id is a fixed
 * base plus its index, and every index-based method subtracts that base to get back to an index.
 * On each check change, the listener bolds the new button and restores the previous one when
 * boldChecked is set, then reports the index to a TabSelectionListener. rebuildButtons reuses the
 * style values read at construction.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.StyleableIds;

/**
 * tabButtonGroup 컴포넌트
 * 
 */
public class TabButtonGroup extends RadioGroup {
	public interface TabSelectionListener {
		public void onTabSelected(TabButtonGroup buttonGroup, int index);
	}

	private TabSelectionListener listener;
	private int firstButtonBackground;
	private int middleButtonBackground;
	private int lastButtonBackground;
	private int textColorResId;
	private boolean boldChecked = false;
	private boolean weighted = false;
	/**
	 * Holds the id of the last checked button, or 0 before any check. The listener uses it to find
	 * the button whose bold typeface must be reset.
	 */
	private int checkedId;

	public TabButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		String labelString = null;
		TypedArray typedArray =
			context.getTheme().obtainStyledAttributes(attrs,
				StyleableIds.TabButtonGroup, 0, 0);
		try {
			labelString = typedArray.getString(3);
			weighted = typedArray.getBoolean(4, false);
			firstButtonBackground =
				typedArray.getResourceId(1, 0);
			middleButtonBackground =
				typedArray.getResourceId(0, 0);
			lastButtonBackground =
				typedArray.getResourceId(2, 0);
			textColorResId =
				typedArray.getResourceId(6, 0);
			boldChecked = typedArray.getBoolean(5, false);
		} finally {
			typedArray.recycle();
		}

		if (labelString != null) {
			// Labels are split on commas and not trimmed, so "A, B" yields "A" and " B".
			String[] labels = labelString.split(",");
			createButtons(
				context,
				labels,
				weighted,
				firstButtonBackground,
				middleButtonBackground,
				lastButtonBackground,
				textColorResId);
		}
		registerCheckListener(context);
	}

	private void registerCheckListener(Context context) {
		setOnCheckedChangeListener(checkedChangeListener);
	}

	public OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// additional on click event handler
		}
	};

	public OnCheckedChangeListener checkedChangeListener =
		new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup r, int id) {
				if (boldChecked && checkedId != 0) {
					RadioButton b = (RadioButton) r.getChildAt(checkedId - 2131231252);
					if (b != null) b.setTypeface(Typeface.DEFAULT);
				}
				TabButtonGroup.this.checkedId = id;
				id = id - 2131231252; // resource id offset
				if (boldChecked) {
					RadioButton b = (RadioButton) r.getChildAt(id);
					b.setTypeface(Typeface.DEFAULT_BOLD);
				}
				// The reported index is the id minus the base. For example, the third button has
				// id base + 2 and is reported as 2.
				if (listener != null) listener.onTabSelected(TabButtonGroup.this, id);
			}
		};

	public void rebuildButtons(Context context, String[] labels) {
		createButtons(
			context,
			labels,
			weighted,
			firstButtonBackground,
			middleButtonBackground,
			lastButtonBackground,
			textColorResId);
	}

	public void createButtons(Context context, String[] labels, boolean weighted,
			int firstBackground, int middleBackground, int lastBackground, int textColor) {
		// Views are cleared first, so rebuildButtons replaces the existing tabs instead of adding
		// to them.
		this.removeAllViewsInLayout();
		int bytes = 0;
		for (String label : labels) {
			// Finds the longest label length in bytes of the platform default charset, which the
			// weights below use.
			if (bytes < label.getBytes().length) bytes = label.getBytes().length;
		}
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];
			RadioButton b = new RadioButton(context);
			int resId = 2131231252 + i;
			b.setId(resId);
			b.setText(label);
			b.setGravity(Gravity.CENTER);
			if (textColor != 0) {
				ColorStateList csl =
					context.getResources().getColorStateList(textColor);
				b.setTextColor(csl);
			}
			// With a single label, index 0 matches the first branch, so the only tab gets the
			// first background.
			b.setBackgroundResource(i == 0 ? firstBackground
					: i == labels.length - 1 ? lastBackground : middleBackground);
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimensionPixelSize(R.dimen.tab_button_text_size));
			b.setMaxLines(2);
			b.setEllipsize(TextUtils.TruncateAt.END);
			// An empty StateListDrawable hides the radio circle, so only the background and text
			// are drawn.
			b.setButtonDrawable(new StateListDrawable());
			b.setLayoutParams(new RadioGroup.LayoutParams(0,
					LayoutParams.MATCH_PARENT, weighted ? bytes + label.getBytes().length
							: 1));
			b.setOnClickListener(buttonClickListener);
			this.addView(b);
		}
	}

	public int getCheckedButtonIndex() {
		return this.getCheckedRadioButtonId() - 2131231252;
	}

	public boolean hasCheckedButton() {
		// getCheckedRadioButtonId returns -1 when nothing is checked, and every generated id is
		// positive.
		return this.getCheckedRadioButtonId() >= 0;
	}

	public void setChecked(int index) {
		// The button is looked up by id, so an index with no button does nothing.
		RadioButton b = (RadioButton) findViewById(index + 2131231252);
		if (b != null) b.setChecked(true);
	}

	public void setEventListener(TabSelectionListener eventListener) {
		this.listener = eventListener;
	}

	public void setUnChecked(int index) {
		RadioButton b = (RadioButton) findViewById(index + 2131231252);
		if (b != null) b.setChecked(false);
	}
}
