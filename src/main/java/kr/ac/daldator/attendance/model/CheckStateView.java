/*
 * View that adds android.R.attr.state_checked to its drawable state while checked, so selector
 * backgrounds can show it. setChecked refreshes that state only when the flag really changes.
 */
package kr.ac.daldator.attendance.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CheckStateView extends View {

	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked = false;

    public CheckStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	    // One slot is reserved beyond extraSpace so that mergeDrawableStates has room for the
	    // single checked state.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	    if (isChecked()) {
	        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	    }
	    return drawableState;
	}    
	public void setChecked(boolean check) {
		if(check!=checked)
		{
			checked = check;
			refreshDrawableState();
		}
	}
}
