/*
 * Screen for one lecture's information. It reads lecture_Id from its arguments, embeds a
 * SmartAttendInfoFragment for that lecture in its own layout, and forwards refresh to it.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.ui.component.ActionBar;

public class LectureInfoFragment extends ActionBarFragment {
	
	private String lectureId;
	
	private SmartAttendInfoFragment infoFragment;

	public static LectureInfoFragment newInstance(Bundle bundle, String lectureId) {
		bundle.putString("lecture_Id", lectureId);
		
		LectureInfoFragment fragment = new LectureInfoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attend_history_stu_lecture_info, container, false);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			lectureId = bundle.getString("lecture_Id");
		}
		
		// A new info fragment is created and replaced into the container on every view creation,
		// using the activity-level fm from BaseFragment.
		infoFragment = SmartAttendInfoFragment.newInstance(new Bundle(), lectureId);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.ATTEND_HISTORY_STU_LECTURE_INFO, infoFragment, infoFragment.getClass().getSimpleName());
		transaction.commit();
		
		init();
		
		return view;
	}
	
	private void init(){
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void refresh() {
		// infoFragment is null until the first getView, so a refresh before that does nothing.
		if(infoFragment != null){
			infoFragment.refresh();
		}
	}

	@Override
	public void setActionBar(ActionBar base) {
		base.setBackVisible(true);
		base.setMenuVisible(true);
	}

}
