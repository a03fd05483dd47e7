/*
 * Section header whose layout adds a refresh button, and a click on that button goes to the
 * RefreshListener given to setEventListener. As in the parent class, initView runs from the parent
 * constructor, so title, title2 and refreshButton are ready once construction ends.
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
 * 새로고침 기능이 있는 섹션 헤더
 */
public class SectionHeaderWithRefresh extends SectionHeader
		implements
			View.OnClickListener {
	public interface RefreshListener {
		void onRefresh();
	}

	/**
	 * These fields are assigned during the parent constructor. They have no initializers, so the
	 * values survive the later initialization of subclass fields.
	 */
	protected TextView title2;
	protected ImageButton refreshButton;
	private RefreshListener eventListener;

	public SectionHeaderWithRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The title text goes into title2, which the inherited title field also refers to.
	 */
	@Override
	protected void initView(Context context, String t) {
		LayoutInflater.from(context).inflate(R.layout.section_header_with_refresh,
				this);
		title2 = (TextView) findViewById(R.id.SECTION_HEADER_TITLE);
		title = title2;
		refreshButton = (ImageButton) findViewById(R.id.SECTION_HEADER_REFRESH);
		if (t != null) title2.setText(t);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the refresh button's id is acted on.
		if (id == R.id.SECTION_HEADER_REFRESH) eventListener.onRefresh();
	}

	public void setEventListener(RefreshListener listener) {
		this.eventListener = listener;
	}
}
