/*
 * Main screen listing today's lectures and notices. It first draws the login data from its
 * arguments, then updates from attendance-status refreshes. Both pull-to-refresh and refresh send
 * refreshAttendStatus with loginId and the last known term. Successful replies go through
 * updateLectures, which sorts each lecture's periods, trims lectures ahead of the current one,
 * passes the data to a BaseSMActivity host, and keeps the shown list for clicks. Clicking a
 * lecture clears the back stack and opens SmartAttendFragment for it.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Collections;
import java.util.List;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.activity.BaseSMActivity;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.MainProLecture;
import kr.ac.daldator.attendance.ui.component.MainProNoti;
import kr.ac.daldator.attendance.utils.PeriodComparator;

public class MainProFragment extends ActionBarFragment {
	
	private String tag = MainProFragment.class.getSimpleName();
	private PullToRefreshScrollView refreshView;
	
	private MainProLecture lectureView;
	private MainProNoti notiView;

	private ResLogin loginData;
	private String loginId;
	/**
	 * Taken from each reply in updateLectures and sent with the next refresh; null until data
	 * arrives.
	 */
	private String term;
	private String sysTime;
	private AttendanceApi service;
	/**
	 * The same list object the lecture view was last filled with, so click indexes map straight
	 * onto it.
	 */
	private List<LectureList> lectureList;
	
	private PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> base) {
			service.cancelRequest(statusListener);
			service.refreshAttendStatus(loginId, term, null, statusListener);
		}
	};
	
	private MainProLecture.LectureClickListener lectureClickListener = new MainProLecture.LectureClickListener() {		
		@Override
		public void onItemClick(View v, int index) {
			
			// 중복 클릭 방지
			if(!canExcute()) { return; } 
			
			if(lectureList != null && lectureList.size() > 0){
				// index refers to lectureList, the trimmed list that updateLectures last
				// displayed.
				LectureList list = lectureList.get(index);
				
				// The flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name every back-stack entry
				// is popped before the attendance screen is added.
				fm.popBackStack(null, 1);
				FragmentTransaction transaction = fm.beginTransaction();
				
				Bundle bundle = new Bundle();
				// The user type read in BaseFragment.onCreate is passed on to the next screen.
				bundle.putSerializable("type", getUserType());
				SmartAttendFragment fragment = SmartAttendFragment.newInstance(bundle, list);
				transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName());
				transaction.addToBackStack(MainProFragment.class.getSimpleName());
				transaction.commit();
			}
		}
	};
	
	private HttpBaseConnectionTask.OnStatusListener<ResAttendStatusRefresh> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResAttendStatusRefresh>() {
		@Override
		public void onCancel() {
			hideLoading(tag);
		}
		
		@Override
		public void onError(Exception e){
			hideLoading(tag);
			showToast(R.string.error_network);
		}
		
		@Override
		public void onSuccess(ResMsgHeader header, ResAttendStatusRefresh response){
			if(TextUtils.equals(header.resCd, "000000")) {
				// Only the notice view's time is updated on refresh; its notices come from login
				// data alone.
				notiView.setSysTime(header.sysTime);
				updateLectures(response, header.sysTime);
			} else {
				showToast(header.resMsg);
			}
			
			// 로딩 해제 및 수행 로직 종료
			hideLoading(tag);
		}
	};

	public static MainProFragment newInstance(Bundle bundle, ResLogin loginResponse, String id, String sysTime) {
		bundle.putParcelable("login_data", loginResponse);
		bundle.putString("login_id", id);
		bundle.putString("sysTime", sysTime);

		MainProFragment fragment = new MainProFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * ResLogin is passed where a ResAttendStatusRefresh is expected. Lectures are drawn first,
	 * then notices are cleared, re-added and redrawn.
	 */
	private void updateLoginData(String sysTime, ResLogin data){
		updateLectures(data, sysTime);
		notiView.setSysTime(sysTime);
		notiView.clear();
		notiView.addNotices(data.noticeList);
		notiView.refresh();
	}
	
	private void initService(){
		Activity activity = getActivity();
		if(activity == null){ return; }
		
		service = ((SCampusApplication)activity.getApplication()).getAccountStore();
	}
	
	private void updateLectures(ResAttendStatusRefresh data, String sysTime){
		FragmentActivity activity = getActivity();
		if(activity == null) { return; }

		// Periods are sorted with PeriodComparator before trimming and before the host sees the
		// data.
		for(LectureList list : data.todayLectureList) {
			if(list != null && list.periodList != null) {
				Collections.sort(list.periodList, PeriodComparator.periodComparator);
			}
		}
		
		lectureView.clear();
		term = data.term;
		
		// position counts entries, null ones included, before the first lecture whose lectureId
		// and classSort both match the reply's.
		int position = 0;
		
		LectureList currLecture = null;
		for(LectureList list : data.todayLectureList) {
			if(list != null && TextUtils.equals(list.lectureId, data.lectureId) 
					&& TextUtils.equals(list.classSort, data.classSort)) {
				currLecture = list;
				break;
			}
			position++;
		}
		
		// Example: lectures A, B, C with B matching gives position 1, so A is removed and B, C
		// remain. With no match nothing is removed.
		if(currLecture != null) {
			for(int i = 0 ; i < position ; i++){
				// This changes the reply's own list in place, so the host and lectureList both see
				// the trimmed list.
				data.todayLectureList.remove(0);
			}
		}
		
		if(activity instanceof BaseSMActivity) {
			BaseSMActivity sma = (BaseSMActivity) activity;
			sma.updateAttendStatus(data, sysTime);
		}
		
		lectureList = data.todayLectureList;
		lectureView.addLectures(data.todayLectureList);
		lectureView.refresh();
	}

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_pro, container, false);
		
		refreshView = (PullToRefreshScrollView)view.findViewById(R.id.MAIN_PRO_MAIN);
		lectureView = (MainProLecture)view.findViewById(R.id.MAIN_PRO_LECTURE);
		notiView = (MainProNoti)view.findViewById(R.id.MAIN_PRO_NOTI);
		lectureView.setEventListener(lectureClickListener);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			loginData = bundle.getParcelable("login_data");
			loginId = bundle.getString("login_id");
			sysTime = bundle.getString("sysTime");
		}
		
		// Without login data the screen stays empty until a refresh succeeds.
		if(loginData != null) {
			updateLoginData(sysTime, loginData);
		}
		
		refreshView.setOnRefreshListener(refreshListener);
		initService();

		return view;
	}
	
	@Override
	protected void hideLoading(String msg) {
		super.hideLoading(msg);
		// Also ends the pull-to-refresh spinner, so each listener branch stops it.
		if(refreshView.isRefreshing()){
			refreshView.onRefreshComplete();
		}
	}
	
	@Override
	public void onDestroyView() {
		hideLoading(tag);
		service.cancelRequest(statusListener);
		super.onDestroyView();
	}

	/**
	 * Unlike pull-to-refresh, which has its own spinner, this shows the activity's loading
	 * indicator first.
	 */
	@Override
	public void refresh() {
		showLoading(tag);
		service.cancelRequest(statusListener);
		service.refreshAttendStatus(loginId, term, null, statusListener);
	}

	@Override
	public void setActionBar(ActionBar base) {
		// The main screen hides the back button and keeps the menu.
		base.setBackVisible(false);
		base.setMenuVisible(true);
	}
}
