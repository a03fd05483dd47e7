/*
 * Base for fragments that set up the shared action bar. onCreate turns on options-menu callbacks.
 * When the host builds its menu, the subclass configures the host's action bar and this fragment
 * is recorded as the host's current fragment. View creation is handed to the subclass's getView.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.ui.activity.BaseABActivity;
import kr.ac.daldator.attendance.ui.activity.BaseSMActivity;
import kr.ac.daldator.attendance.ui.component.ActionBar;

public abstract class ActionBarFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu below is never called, so setActionBar would never
		// run.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SLog.error(getClass().getSimpleName(), ">> onCreateOptionsMenu");
		FragmentActivity activity = getActivity();
		// A host that is not both a BaseABActivity and a BaseSMActivity is left untouched.
		if(activity != null && activity instanceof BaseABActivity && activity instanceof BaseSMActivity){
			BaseABActivity base = (BaseABActivity) activity;
			setActionBar(base.getBaseActionBar());
			base.currentFragment = ActionBarFragment.this;
		}
	}

	protected abstract View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getView(inflater, container, savedInstanceState);
	}

	/**
	 * Called from onCreateOptionsMenu with the host's action bar; each subclass picks the back and
	 * menu visibility it needs.
	 */
	public abstract void setActionBar(ActionBar base);

}
