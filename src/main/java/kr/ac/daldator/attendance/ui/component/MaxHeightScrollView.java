package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.StyleableIds;

/**
 * The <code>MaxHeightScrollView</code> draw a scrollview to fit the maxHeight variable.
 */
public class MaxHeightScrollView extends ScrollView {

	/**
	 * Pixel cap for the measured height; stays at the field default when no attributes are given.
	 */
	private int maxHeight;

	/**
	 * Default constructor of <code>MaxHeightScrollView</code>.
	 * 
	 * @param context specific context about this view.
	 * @param attrs desired properties represented as AttributeSet.
	 */
	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		Resources res = context.getResources();
		if (attrs == null)
			return;

		TypedArray a =
			context.obtainStyledAttributes(attrs, StyleableIds.MaxHeightScrollView);
		int defaultMaxHeight =
			res.getDimensionPixelSize(R.dimen.dialog_simple_maxheight);
		// Index 0 of the styleable array; falls back to the dialog_simple_maxheight dimension when
		// the attribute is absent.
		maxHeight = a.getDimensionPixelSize(0, defaultMaxHeight);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is replaced, so the view is as tall as its content but never
		// taller than maxHeight.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight,
			MeasureSpec.AT_MOST));
	}
}
