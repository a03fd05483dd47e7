/*
 * Extends the section header with a time label and left and right arrow buttons. Both arrow clicks
 * go through this view's own onClick to a single ArrowClickListener. The parent constructor calls
 * the overridden initView, so all child views are found before construction ends.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;

/**
 * 출석부 화면의 section header 컴포넌트
 */
public class SectionHeaderForAttend extends SectionHeader implements
		View.OnClickListener {
	public interface ArrowClickListener {
		void onLeftArrowClick();

		void onRightArrowClick();
	}

	/**
	 * These fields are set in initView while the parent constructor runs. They have no
	 * initializers, because an initializer would run afterwards and reset them to null.
	 */
	private TextView timeView;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private ArrowClickListener eventListener;

	public SectionHeaderForAttend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView(Context context, String t) {
		LayoutInflater.from(context).inflate(R.layout.section_header_for_attend,
				this);
		title = (TextView) findViewById(R.id.SECTION_HEADER_TITLE);
		timeView = (TextView) findViewById(R.id.SECTION_HEADER_TIME);
		leftArrow = (ImageButton) findViewById(R.id.SECTION_HEADER_ARROW_LEFT);
		rightArrow = (ImageButton) findViewById(R.id.SECTION_HEADER_ARROW_RIGHT);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		if (t != null) setTitle(t);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks that arrive before setEventListener is called are dropped.
		if (eventListener != null) {
			if (id == R.id.SECTION_HEADER_ARROW_LEFT) eventListener
					.onLeftArrowClick();
			else if (id == R.id.SECTION_HEADER_ARROW_RIGHT) eventListener
					.onRightArrowClick();
		}
	}

	public void setEventListener(ArrowClickListener listener) {
		this.eventListener = listener;
	}

	public void setTime(String time) {
		this.timeView.setText(time);
	}
}
