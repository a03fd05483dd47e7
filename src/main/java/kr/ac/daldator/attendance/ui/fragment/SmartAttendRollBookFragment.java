/*
 * Shows a lecture's roll book as a pull-to-refresh list and sends attendance changes back to the
 * server. newInstance stores the lecture parameters in the fragment arguments. init copies them
 * into fields and asks AttendanceApi for the student list, and statusListener fills the shared
 * students list that RollbookAdapter draws. A statusFilter of "0" means a fresh load that clears
 * the list; any other value passed in through filterListener appends the next page. Row actions
 * and the top confirm button go through modifyAttendStatusForPro, and modifyListener then either
 * patches the matching rows or reloads everything.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.adapter.RollbookAdapter;
import kr.ac.daldator.attendance.adapter.RollbookAdapter.RowListener;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureAttendStudentListForPro.StudentAttendList;
import kr.ac.daldator.attendance.protocol.vo.response.ResModifyAttendStatusForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResModifyAttendStatusForPro.StudentList;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask.OnStatusListener;
import kr.ac.daldator.attendance.ui.activity.BaseActivity;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.utils.PeriodComparator;
import kr.ac.daldator.attendance.vo.ResultCallback;

public class SmartAttendRollBookFragment extends BaseFragment implements OnClickListener {
	/**
	 * Key passed to showLoading and hideLoading, so each show is matched by a hide under the same
	 * name.
	 */
	private String tag = SmartAttendRollBookFragment.class.getSimpleName();

	private View topView;
	private CheckBox topCheckBox;
	private Button confirmButton;

	private CustomPullToRefreshListView listView;
	private View footerView;
	private RollbookAdapter adapter;
	/**
	 * Same list object the adapter was built with. It is cleared and extended in place before the
	 * adapter is told to redraw, so replacing it would leave the adapter showing the old list.
	 */
	private ArrayList<StudentAttendList> students;
	/**
	 * Together with sysTime, it is kept so that onCreateView on a recreated view can redraw the
	 * list and footer from the last reply instead of fetching again.
	 */
	private ResLectureAttendStudentListForPro lastResponse; // 구조 변경시 복구 위해 저장
	private String sysTime;

	private AttendanceApi api;

	private String lectureId;
	/**
	 * Paging value sent with each list request. "0" makes statusListener clear the list and
	 * rebuild it; any other value appends rows to the existing ones.
	 */
	private String statusFilter;
	private String week;
	private String day;
	private String term;
	private String cancelSeq;
	private String domainCode;
	private String subjectNum;
	private String classes;
	private String pracClass;
	private String stdInfo;
	private String searchType;
	public String classSort;
	public String lectureStatus;	

	private ArrayList<PeriodList> periodList;

	/**
	 * Puts every lecture parameter into the given Bundle under fixed keys that init reads back, so
	 * the key strings here and in init must stay identical.
	 */
	public static SmartAttendRollBookFragment newInstance(Bundle args,
			String lectureId, String cancelSeq, String week, String day, String term, String domainCode, String subjectNum, String classes, String pracClass, ArrayList<PeriodList> periodList, String stdInfo, String searchType, String classSort, String lectureStatus) {
		args.putString("lecture_Id", lectureId);
		args.putString("cancel_seq", cancelSeq);
		args.putString("week", week);
		args.putString("day", day);
		args.putString("term", term);
		args.putString("domain_cd", domainCode);
		args.putString("subject_num", subjectNum);
		args.putString("classes", classes);
		args.putString("prac_class", pracClass);
		args.putParcelableArrayList("period_list", periodList);
		args.putString("stdInfo", stdInfo);
		args.putString("searchType", searchType);	
		args.putString("classSort", classSort);
		args.putString("lectureStatus", lectureStatus);
		SmartAttendRollBookFragment fragment = new SmartAttendRollBookFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run before init, because init uses api. The adapter gets the students list by
	 * reference, filterListener for paging and rowListener for row actions. Nothing is created
	 * when the fragment has no activity.
	 */
	private void initAdapter() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		if (students == null)
			students = new ArrayList<StudentAttendList>();
		api = ((SCampusApplication) activity.getApplication()).getAccountStore();
		adapter = new RollbookAdapter(getActivity(), getUserType(), students, filterListener, rowListener);
	}

	/** 실제 리스트 어댑터 생성 */
	private void updateList(String nextPageNum, String sysDate, String day) {
		SLog.debug("SmartAttendRollBookFragment", ">> setAdapter()");

		// 1. 강의 제한 시간에 대해서 처리한다.
		long d = DateUtils.dateToMillis(sysDate) - DateUtils.dateToMillis(day);
		SLog.debug("SmartAttendRollBookFragment", ">>1 sysDate=" + sysDate + ", - day=" + day + "= calc=" + d);
		adapter.setLocked(d < 0);

		// 2. 같은 날이면 시간표상의 마지막 교시 종료 시각과 비교한다.
		if (d == 0 && periodList != null && periodList.size() > 0) {
			PeriodList item = periodList.get(periodList.size() - 1);
			d = DateUtils.timeToMillis(sysDate.substring(8)) - DateUtils.timeToMillis(item.endTime);
			SLog.debug("SmartAttendRollBookFragment", ">>2 sysDate time=" + sysDate.substring(8) + ", - day=" + item.endTime + "= calc=" + d);
		}
		adapter.setNonCertifiedAsUnmarked(d <= 0);
		adapter.setSourceTag(nextPageNum);

		ListView listViewRef = listView.getRefreshableView();
		// The first draw, or a fresh load, sets the adapter, which resets the list position. A
		// paged append only notifies, so the current scroll position stays.
		if (listViewRef.getAdapter() == null || TextUtils.equals(statusFilter, "0"))
			listView.setAdapter(adapter);
		else
			adapter.notifyDataSetChanged();

		updateFooter(listViewRef, nextPageNum);
	}

	/** 리스트 하단 로딩 애니메이션 */
	private void animateFooter(View footerView, boolean animate) {
		// The start is posted so it runs once the footer is in the window, where starting an
		// AnimationDrawable takes effect. Stopping needs no delay.
		View footerTextimage = footerView.findViewById(R.id.LIST_FOOTER_LOADING);
		final AnimationDrawable drawable = (AnimationDrawable) footerTextimage.getBackground();
		if (animate) {
			footerTextimage.post(new Runnable() {
				@Override
				public void run() {
					drawable.start();
				}
			});
		} else
			drawable.stop();
	}

	/** 초기 데이터 로드 */
	private void init() {
		// Runs on first creation and again through refresh, so it resets the check box, re-sorts
		// periodList for updateList and rowListener, and cancels any pending list request before
		// asking for page "0". It does nothing when there are no arguments.
		SLog.debug("SmartAttendRollBookFragment", ">> init()");
		Bundle args = getArguments();
		if (args == null)
			return;
		lectureId = args.getString("lecture_Id");
		cancelSeq = args.getString("cancel_seq");
		week = args.getString("week");
		day = args.getString("day");
		term = args.getString("term");
		domainCode = args.getString("domain_cd");
		subjectNum = args.getString("subject_num");
		classes = args.getString("classes");
		pracClass = args.getString("prac_class");
		stdInfo = args.getString("stdInfo");
		searchType = args.getString("searchType");
		periodList = args.getParcelableArrayList("period_list");
		classSort = args.getString("classSort");
		lectureStatus = args.getString("lectureStatus");
		topCheckBox.setChecked(false);

		if (periodList != null && periodList.size() > 0)
			Collections.sort(periodList, PeriodComparator.periodComparator);

		showLoading(tag);
		statusFilter = "0";
		api.cancelRequest(statusListener);
		api.getLectureAttendStudentList(lectureId, statusFilter, week, day, term,
				cancelSeq, domainCode, subjectNum, classes, pracClass,
				searchType, stdInfo, classSort, statusListener);
	}

	/**
	 * An empty nextPageNum or "E" means there is no further page, so the loading footer is removed
	 * and its animation stopped. Otherwise the footer is added as non-selectable and animated. A
	 * footer count above one is taken to mean the loading footer is attached, which stops repeated
	 * calls from adding it twice.
	 */
	private void updateFooter(ListView listView, String nextPageNum) {
		int footerCount = listView.getFooterViewsCount();
		if (TextUtils.isEmpty(nextPageNum) || nextPageNum.equalsIgnoreCase("E")) {
			if (footerCount > 1) {
				listView.removeFooterView(footerView);
				animateFooter(footerView, false);
			}
		} else if (footerCount <= 1) {
			listView.addFooterView(footerView, null, false);
			animateFooter(footerView, true);
		}
	}

	public String getSearchType() {
		return searchType;
	}

	public String getStdInfo() {
		return stdInfo;
	}

	public String getWeek() {
		return week;
	}

	@Override
	protected void hideLoading(String tag) {
		super.hideLoading(tag);

		// Also ends the pull-to-refresh spinner, so any request that finishes through hideLoading
		// closes a pull started by refreshListener.
		if (listView.isRefreshing())
			listView.onRefreshComplete();
	}

	/* ********************************* Listeners */
	private OnStatusListener<ResLectureAttendStudentListForPro> statusListener = new OnStatusListener<ResLectureAttendStudentListForPro>() {
		@Override
		public void onSuccess(ResMsgHeader header,
				final ResLectureAttendStudentListForPro response) {
			// "000000" is the only result code treated as success. Any other code shows the
			// server's message and leaves the list unchanged.
			if (TextUtils.equals(header.resCd, "000000")) {
				if (TextUtils.equals(statusFilter, "0")) { // 처음 조회시 이전 리스트 삭제
					students.clear();
					adapter.setSelectedPosition(-1);
					// Editing is turned off when lectureStatus equals the class_cancellation_fixed
					// string or the literal 휴강, and turned back on otherwise. The flag is
					// recomputed on every fresh load.
					if(TextUtils.equals(getString(R.string.class_cancellation_fixed), lectureStatus) || TextUtils.equals("휴강", lectureStatus)){
						adapter.setReadOnly(true);
					}else{
						adapter.setReadOnly(false);
					}

					if (listView != null)
						listView.post(new Runnable() {
							@Override
							public void run() {
								ListView listViewRef = listView.getRefreshableView();
								listViewRef.setSelection(0);
							}
						});
					SLog.debug("SmartAttendRollBookFragment", "onReceived() items clear");
				}
				lastResponse = response;
				sysTime = header.sysTime;
				students.addAll(response.studentAttendList);
				SLog.debug("SmartAttendRollBookFragment", "onReceived() items added");
				// sysTime comes from the reply header, so the lock and the period-end check in
				// updateList use server time, not the device clock.
				updateList(response.nextPageNum, sysTime, day);
			} else {
				showToast(header.resMsg);
			}
			hideLoading(tag);
		}

		@Override
		public void onError(Exception ex) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onCancel() {
			hideLoading(tag);
		}
	};

	/**
	 * A bulk reply reloads through refresh, whose own request ends loading in statusListener. A
	 * per-row reply hides loading here.
	 */
	private OnStatusListener<ResModifyAttendStatusForPro> modifyListener = new OnStatusListener<ResModifyAttendStatusForPro>() {
		@Override
		public void onSuccess(ResMsgHeader header, ResModifyAttendStatusForPro response) {
			if (TextUtils.equals(header.resCd, "000000")) {
				if (TextUtils.equals(response.totalAttendYN, "Y"))
					refresh(); // 일괄 처리시
				else {
					// For each returned student, the first row with the same id takes the new
					// status and loses its selection. Returned ids with no matching row are
					// ignored.
					for (StudentList list : response.studentList)
						for (StudentAttendList item : students) // 개별 처리시 행마다 수동 처리
							if (TextUtils.equals(list.studentId, item.stdId)) {
								item.attendStatus = list.attendStatus;
								item.selected = false;
								break;
							}
					adapter.notifyDataSetChanged();
					hideLoading(tag);
				}
			} else {
				showToast(header.resMsg);
				hideLoading(tag);
			}
		}

		@Override
		public void onError(Exception ex) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onCancel() {
			hideLoading(tag);
		}
	};

	private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull always restarts from page "0" and cancels any paged request still running.
			statusFilter = "0";
			api.cancelRequest(statusListener);
			api.getLectureAttendStudentList(lectureId, statusFilter, week, day,
					term, cancelSeq, domainCode, subjectNum, classes, pracClass,
					searchType, stdInfo, classSort, statusListener);
		}
	};

	private ResultCallback filterListener = new ResultCallback() {
		@Override
		public void onResult(String value) {
			// Empty or "E" means there are no more pages and is ignored. While a list request is
			// running, further calls return early, so repeated calls during a load send a single
			// request.
			if (!TextUtils.isEmpty(value)) {
				if (!value.equalsIgnoreCase("E")) {
					if (api.isRunning(statusListener))
						return;
					else if (getArguments() == null) // Just in case..
						return;
					statusFilter = value;
					api.cancelRequest(statusListener);
					api.getLectureAttendStudentList(lectureId, statusFilter, week, day,
							term, cancelSeq, domainCode, subjectNum, classes, pracClass,
							searchType, stdInfo, classSort, statusListener);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ATTEND_ROLLBOOK_TOP_CONFIRM:
				// Bulk marking goes out only when the top check box is ticked and the adapter is
				// not locked. It sends "Y" with status "A" and no student list, and modifyListener
				// reloads when the reply has totalAttendYN "Y".
				if (topCheckBox.isChecked()) {
					if(adapter.isLocked()) {
						showToast(getString(R.string.attend_cant_change));
						return;
					}					
					showLoading(tag);
					api.cancelRequest(statusListener);
					api.modifyAttendStatusForPro(lectureId, cancelSeq, "Y", day, "A", classSort, null, modifyListener);
				}
				break;
		}
	}

	private RowListener rowListener = new RowListener() {
		@Override
		public void onStatusSelected(int status, String stdId) {
			// Builds a request for one student with one entry per period, in periodList order,
			// each status chosen by resolveStatus. With no periods, the student is sent without
			// period entries.
			if (!canExcute())
				return;

			ArrayList<kr.ac.daldator.attendance.protocol.vo.request.ReqModifyAttendStatusForPro.StudentList> studentList = new ArrayList<kr.ac.daldator.attendance.protocol.vo.request.ReqModifyAttendStatusForPro.StudentList>();

			kr.ac.daldator.attendance.protocol.vo.request.ReqModifyAttendStatusForPro.StudentList student = new kr.ac.daldator.attendance.protocol.vo.request.ReqModifyAttendStatusForPro.StudentList();
			student.studentId = stdId;
			student.yearTerm = term;

			if (periodList != null && periodList.size() > 0) {
				if (periodList.size() == 1 && status == 3) { // 교시가 하나뿐이면 조퇴 선택 불가
					showToast(R.string.attend_cant_select_early);
					return;
				}

				int listCount = periodList.size();

				for (int i = 0; i < listCount; i++) {
					PeriodList p = periodList.get(i);

					kr.ac.daldator.attendance.protocol.vo.request.ReqModifyAttendStatusForPro.StudentList.AttendList attend = new kr.ac.daldator.attendance.protocol.vo.request.ReqModifyAttendStatusForPro.StudentList.AttendList();

					attend.period = p.period;
					attend.attendStatus = resolveStatus(i, listCount,
							status);
					student.attendList.add(attend);
				}

			}

			studentList.add(student);
			showLoading(tag);
			api.cancelRequest(statusListener);
			api.modifyAttendStatusForPro(lectureId, cancelSeq, "N", day,
					status(status), classSort, studentList, modifyListener);
		}

		@Override
		public void onItemSelected(StudentAttendList item) {
			// The detail screen is added on top of this list in the base container. Its back-stack
			// entry is named after this class, so going back returns here.
			if(canExcute()){
				FragmentTransaction transaction = fm.beginTransaction();
				AttendDetailFragment fragment = AttendDetailFragment.newInstance(new Bundle(), lectureId, week, day, term, cancelSeq, domainCode, subjectNum, classes, pracClass, item.stdId, classSort);
				transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName()); // Attend detail
				transaction.addToBackStack(SmartAttendRollBookFragment.class.getSimpleName()); // Rollbook list
				transaction.commit();				
			}
		}

		@Override
		public void showMessage(String message) {
			showToast(message);
		}

		// Maps row codes to server codes: 1 to "A", 2 to "S", 3 to "O", 4 to "C", and anything
		// else to null.
		private String status(final int status) {
			if (status == 1) // 출석
				return "A";
			else if (status == 4) // 공결
				return "C";
			else if (status == 2) // 지각
				return "S";
			else if (status == 3) // 조퇴
				return "O";
			else
				return null;
		}

		// Only the first period keeps status 2, and only the last keeps status 3; every other
		// period becomes "A". With three periods, status 2 gives S, A, A, status 3 gives A, A, O,
		// and status 1 or 4 applies to all three.
		private String resolveStatus(final int index, final int count, final int select) {
			return ((index > 0 && select == 2) || (index < count - 1 && select == 3)) ? "A" : status(select);
		}
	};

	@Override
	public void refresh() {
		init();
	}

	/* ********************************* Override */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.fragment_smart_attend_rollbook, container, false);

		topView = mainView.findViewById(R.id.ATTEND_ROLLBOOK_TOP);
		topCheckBox = (CheckBox) mainView.findViewById(R.id.ATTEND_ROLLBOOK_TOP_CHECK);
		confirmButton = (Button) mainView.findViewById(R.id.ATTEND_ROLLBOOK_TOP_CONFIRM);
		confirmButton.setOnClickListener(this);
		listView = (CustomPullToRefreshListView) mainView.findViewById(R.id.ATTEND_ROLLBOOK_LIST);
		ListView listViewRef = listView.getRefreshableView();
		listViewRef.setSelector(android.R.color.transparent); // hide selection of focus

		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footer, null);

		listView.setOnRefreshListener(refreshListener);

		// A recreated view still has the adapter and lastResponse. The new list has no adapter
		// yet, so updateList sets it. On first run the adapter is created before init, because
		// init needs api.
		if (lastResponse != null) // 현재 상태 복원
			updateList(lastResponse.nextPageNum, sysTime, day);
		else { // 최초 실행
			initAdapter();
			init();
		}
		topCheckBox.setChecked(false);

		BaseActivity.UserType type = getUserType();
		// The bulk-confirm bar is shown only when searchType is "0" and the user type is not MA.
		topView.setVisibility(TextUtils.equals(searchType, "0") && type != BaseActivity.UserType.MA ? View.VISIBLE : View.GONE);

		return mainView;
	}

	@Override
	public void onDestroyView() {
		// Cancels both kinds of request and stops the footer animation before the views go away.
		hideLoading(tag);
		api.cancelRequest(statusListener);
		api.cancelRequest(modifyListener);
		animateFooter(footerView, false);
		super.onDestroyView();
	}

}
