/*
 * Shows one student's attendance history for one lecture as a pull-to-refresh list, with a lecture
 * info header and a loading footer while more pages remain. On first creation getView builds the
 * adapter and service, then requests page "0". When the view is rebuilt, it redraws from the last
 * response kept in history instead. Every request reports to the single statusListener. A
 * successful reply refills the header texts, appends the students, and hands the next page key to
 * updateList, which tags the adapter and shows or hides the footer. The adapter is given
 * itemSelectListener to load the page whose key it passes back. Pull-to-refresh restarts from page
 * "0".
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.DayList;
import kr.ac.daldator.attendance.protocol.vo.ProfList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.vo.ResultCallback;
import kr.ac.daldator.attendance.adapter.StudentAttendHistoryAdapter;

public class AttendHistoryFragment2 extends ActionBarFragment implements View.OnClickListener {
	
	/**
	 * Key passed to showLoading and hideLoading so both refer to the same loading entry.
	 */
	private String tag = AttendHistoryFragment2.class.getSimpleName();

	private PullToRefreshListView listView;
	private InfoHolder infoHolder;
	
	/**
	 * Loading row attached to the bottom of the list only while a next page key exists.
	 */
	private View footerView;
	
	private String stdId, year, lectureId;
	public String classSort;
	private String domainCd, subjectNum, classes, pracClass;
	/**
	 * Last successful reply; it outlives the view, so getView can redraw the header and list
	 * without a new request.
	 */
	private ResStudentAttendHistory history;

	/**
	 * Backing list shared by reference with the adapter; cleared only when a page "0" reply
	 * arrives, otherwise appended to.
	 */
	private ArrayList<ResStudentAttendHistory.StudentList> students;
	private StudentAttendHistoryAdapter adapter;
	private AttendanceApi service;
	/**
	 * Key of the page last requested; "0" marks the first page and makes the next success replace
	 * the list instead of extending it.
	 */
	private String pageKey;
	
	/**
	 * The same listener object is used for every request, so cancelRequest and isRunning with it
	 * always find the request in flight.
	 */
	private HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistory> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistory>() {
		@Override
		public void onCancel(){
			hideLoading(tag);
		}
		
		@Override
		public void onError(Exception e){
			hideLoading(tag);
			showToast(R.string.error_network);
		}
		
		@Override
		public void onSuccess(ResMsgHeader header, ResStudentAttendHistory response){
			// Only a header resCd equal to "000000" is handled as success; any other code just
			// shows the server's resMsg.
			if(TextUtils.equals(header.resCd, "000000")) {
				// Example: page "0" brings 20 students, a later page brings 20 more, so the list
				// holds 40; a pull-to-refresh then clears it and it holds the fresh 20.
				if(TextUtils.equals(pageKey, "0")){
					students.clear();
				}
				
				// 상단 정보 갱신
				infoHolder.title.setText(response.lectureNm);
				infoHolder.day.setText(formatDays(response.dayList));
				infoHolder.professor.setText(formatProfessors(response.profList));
				infoHolder.num.setText(formatPhones(response.profList));
				
				// 리스트 추가
				AttendHistoryFragment2.this.history = response;
				students.addAll(response.studentList);
				// nextPageNum becomes the adapter's source tag and decides whether the footer
				// stays.
				updateList(response.nextPageNum);
			} else {
				showToast(header.resMsg);
			}
			
			// 로딩 해제 및 수행 로직 종료
			hideLoading(tag);
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> targetRefresh) {
			// Refresh always starts again from the first page, dropping any request still running.
			pageKey = "0";
			service.cancelRequest(statusListener);
			service.getStudentAttendHistory(pageKey, stdId, lectureId, year, domainCd, subjectNum, classes, pracClass, classSort, statusListener);
		}
	};
	
	private ResultCallback itemSelectListener = new ResultCallback() {
		@Override
		public void onResult(String param) {
			// An empty key or "E" in any letter case requests nothing; updateFooter treats the
			// same values as "no further page".
			if(!TextUtils.isEmpty(param) && !param.equalsIgnoreCase("E")) {
				// While a page is still loading, further calls are ignored, so repeated callbacks
				// from the list cannot request the same page twice.
				if(service.isRunning(statusListener)){
					return;
				}
				
				pageKey = param;
				service.cancelRequest(statusListener);
				service.getStudentAttendHistory(pageKey, stdId, lectureId, year, domainCd, subjectNum, classes, pracClass, classSort, statusListener);
			}
		}
	};

	/**
	 * The adapter was built over students, so after addAll a notify is enough. setAdapter is
	 * needed only the first time on each new list view, such as after a view rebuild.
	 */
	private void updateList(String nextPageKey) {
		adapter.setSourceTag(nextPageKey);
		if(listView.getRefreshableView().getAdapter() != null){
			adapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(adapter);
		}
		updateFooter(listView.getRefreshableView(), nextPageKey);
	}
	
	/**
	 * The LIST_FOOTER_LOADING view's background must be an AnimationDrawable, or the cast fails.
	 * Starting is posted to the view's queue so it runs once the view is attached, while stopping
	 * happens at once.
	 */
	private void setFooterAnimation(View view, boolean isStart){
		View loading = view.findViewById(R.id.LIST_FOOTER_LOADING);
		final AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
		if(isStart){
			loading.post(new Runnable() {
				@Override
				public void run() {
					anim.start();
				}
			});
		} else {
			anim.stop();
		}
	}
	
	/**
	 * Argument keys must match those written by newInstance. With no arguments, nothing is
	 * requested and no loading is shown. Needs service from initAdapter first.
	 */
	private void init(){
		Bundle bundle = getArguments();
		if(bundle == null){ return; }
		
		stdId = bundle.getString("std_id");
		year = bundle.getString("year_term");
		lectureId = bundle.getString("lecture_Id");
		domainCd = bundle.getString("domain_cd");
		subjectNum = bundle.getString("subject_num");
		classes = bundle.getString("classes");
		pracClass = bundle.getString("prac_class");	
		classSort = bundle.getString("classSort");	
		
		// Every statusListener branch calls hideLoading, so this loading indicator is always
		// cleared when the request ends or is cancelled.
		showLoading(tag);
		pageKey = "0";
		service.cancelRequest(statusListener);
		service.getStudentAttendHistory(pageKey, stdId, lectureId, year,  domainCd, subjectNum, classes, pracClass, classSort, statusListener);
	}
	
	/**
	 * The list is taken to already hold one other footer. Example: count 1 and key "2" adds
	 * footerView and starts its animation; count 2 and key "E" or empty removes it and stops the
	 * animation; other cases change nothing, so footerView is never added twice.
	 */
	private void updateFooter(ListView listView, String nextPageKey){
		
		int footerCount = listView.getFooterViewsCount();
		
		if(!TextUtils.isEmpty(nextPageKey) && !nextPageKey.equalsIgnoreCase("E")){
			if(footerCount <= 1){
				listView.addFooterView(footerView, null, false);
				setFooterAnimation(footerView, true);
			}
		} else {
			if(footerCount > 1){
				listView.removeFooterView(footerView);
				setFooterAnimation(footerView, false);
			}
		}
	}
	
	/**
	 * Fills the caller's bundle with the keys init reads back and makes it the new fragment's
	 * arguments.
	 */
	public static AttendHistoryFragment2 newInstance(Bundle bundle, String stdId, String year, String lectureId, String term,
														String domainCd, String subjectNum, String classes, String pracClass, String classSort) {
		bundle.putString("std_id", stdId);
		bundle.putString("year_term", year);
		bundle.putString("lecture_Id", lectureId);
		bundle.putString("term", term);
		bundle.putString("domain_cd", domainCd);
		bundle.putString("subject_num", subjectNum);
		bundle.putString("classes", classes);
		bundle.putString("prac_class", pracClass);
		bundle.putString("classSort", classSort);
		
		AttendHistoryFragment2 fragment = new AttendHistoryFragment2();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Builds one line per meeting, separated by the carriage_return string: the format_lecture_day
	 * text with weekday, start and end time, then building and room separated by spaces, skipping
	 * empty parts. Example: two entries give two lines. Returns null when the fragment is
	 * detached.
	 */
	private String formatDays(ArrayList<DayList> days){
		Activity activity = getActivity();
		if(activity == null){ return null; }
		
		StringBuffer sb = new StringBuffer();
		String format = getString(R.string.format_lecture_day);
		String space = getString(R.string.space);
		String cr = getString(R.string.carriage_return);
		
		for(DayList day : days){
			if(sb.length() > 0){ sb.append(cr); }
			sb.append(String.format(format, day.dayOfweek, DateUtils.formatTimeHm(day.startTime), DateUtils.formatTimeHm(day.endTime)));
			sb.append(space);
			if(!TextUtils.isEmpty(day.buildingNm)){
				sb.append(day.buildingNm);
				sb.append(space);
			}
			if(!TextUtils.isEmpty(day.roomNm)){
				sb.append(day.roomNm);
			}
		}

		return sb.toString();
	}
	
	/**
	 * Joins phone numbers with the rest string and a space between them. Example: two professors
	 * give first, rest, space, second. Returns null when detached.
	 */
	private String formatPhones(ArrayList<ProfList> profs){
		Activity activity = getActivity();
		if(activity == null){ return null; }
		
		StringBuffer sb = new StringBuffer();
		String space = getString(R.string.space);
		String plus = getString(R.string.rest);
		
		for(ProfList prof : profs){
			if(sb.length() > 0){
				sb.append(plus);
				sb.append(space);
			}
			sb.append(prof.phoneNum);
		}
		
		return sb.toString();
	}
	
	/**
	 * Joined like formatPhones. Under English each entry is just the name; otherwise the name is
	 * followed by a space and the professor string.
	 */
	private String formatProfessors(ArrayList<ProfList> profs){
		Activity activity = getActivity();
		if(activity == null){ return null; }
		
		StringBuffer sb = new StringBuffer();
		String space = getString(R.string.space);
		String plus = getString(R.string.rest);
		
		for(ProfList prof : profs){
			if(sb.length() > 0){ 
				sb.append(plus); 
				sb.append(space); 
			}
			
			final String language = CommonUtils.getLanguage();
			if (language.equals("en")) { // 영어일 때의 처리
				sb.append(prof.profNm);
			}
			else {
				sb.append(prof.profNm);
				sb.append(space);
				sb.append(getString(R.string.professor));
			}
		}

		return sb.toString();
	}

	/**
	 * Creates students, the adapter and service together; init relies on service, so this must run
	 * before it. If the fragment is detached, all three stay null.
	 */
	private void initAdapter(){
		Activity activity = getActivity();
		if(activity == null){ return; }
		
		students = new ArrayList<ResStudentAttendHistory.StudentList>();
		adapter = new StudentAttendHistoryAdapter(getActivity(), students, itemSelectListener);
		service = ((SCampusApplication) activity.getApplication()).getAccountStore();
	}
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attend_history_stu_lecture, container, false);

		listView = (PullToRefreshListView)view.findViewById(R.id.ATTEND_HISTORY_STU_LECTURE_LIST);
		((ListView)listView.getRefreshableView()).setSelector(android.R.color.transparent);
		
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.attend_info_main_for_stu, null);
		header.setId(R.id.ATTEND_INFO_MAIN);
		header.setOnClickListener(this);
		infoHolder = createInfoHolder(header);
		// The header is added as non-selectable, so only its click listener reacts to it, opening
		// the lecture info screen.
		listView.getRefreshableView().addHeaderView(header, null, false);

		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);

		listView.setOnRefreshListener(refreshListener);

		// history and students live on the fragment, so a rebuilt view is filled from them without
		// another request.
		if(history != null){
			infoHolder.title.setText(history.lectureNm);
			infoHolder.day.setText(formatDays(history.dayList));
			infoHolder.professor.setText(formatProfessors(history.profList));
			infoHolder.num.setText(formatPhones(history.profList));
			updateList(history.nextPageNum);
		} else {
			initAdapter();
			init();
		}

		return view;
	}

	/**
	 * Also ends the pull-to-refresh spinner, so every listener branch stops it along with the
	 * loading indicator.
	 */
	@Override
	protected void hideLoading(String msg) {
		super.hideLoading(msg);
		if(listView.isRefreshing()){
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		
		// 중복 클릭 방지
		if(!canExcute()) { return; } 
		
		// canExcute above blocks taps repeated within its 500 ms window.
		switch (v.getId()) {
			case R.id.ATTEND_INFO_MAIN:
		{
				// The info screen is added on top rather than replacing this one. Its back-stack
				// entry is named after this class, so back returns here with the list intact.
				FragmentTransaction transaction = fm.beginTransaction();
				LectureInfoFragment fragment = LectureInfoFragment.newInstance(new Bundle(), lectureId);
				transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName());
				transaction.addToBackStack(AttendHistoryFragment2.class.getSimpleName());
				transaction.commit();
		}
			break;
										
		}
	}

	/**
	 * The request is cancelled so no reply updates views that are being destroyed, and the footer
	 * animation is stopped.
	 */
	@Override
	public void onDestroyView() {
		hideLoading(tag);
		service.cancelRequest(statusListener);
		setFooterAnimation(footerView, false);
		super.onDestroyView();
	}

	@Override
	public void refresh() {
		// Nothing
	}

	@Override
	public void setActionBar(ActionBar base) {
		base.setBackVisible(true);
		base.setMenuVisible(true);
	}
	
	private InfoHolder createInfoHolder(View view){
		InfoHolder holder = new InfoHolder();
		holder.title = (TextView) view.findViewById(R.id.ATTEND_INFO_MAIN_TITLE);
		holder.day = (TextView) view.findViewById(R.id.ATTEND_INFO_MAIN_DAY);
		holder.professor = (TextView) view.findViewById(R.id.ATTEND_INFO_MAIN_PROFESSOR);
		holder.num = (TextView) view.findViewById(R.id.ATTEND_INFO_MAIN_NUM);
		return holder;
	}
	
	/**
	 * Holds the header's four text views so replies and view rebuilds can fill them without
	 * further lookups.
	 */
	private class InfoHolder {
		TextView title;
		TextView day;
		TextView professor;
		TextView num;
	}

}
