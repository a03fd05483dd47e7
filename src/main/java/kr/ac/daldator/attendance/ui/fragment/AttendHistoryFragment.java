/*
 * Lists a student's attendance history page by page, with pull-to-refresh. On the first getView,
 * initAdapter creates the backing list, the adapter and the AttendanceApi, and loadHistory reads
 * the arguments and requests page "0". The shared statusListener appends each reply to
 * studentList, clearing it first for page 0, keeps the latest response in history and calls
 * showPage, which hands the next-page marker to the adapter and shows or hides a loading footer.
 * The adapter passes that marker back through pageListener to fetch the next page, and a pull
 * gesture restarts from page 0.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.adapter.StudentAttendHistoryAdapter;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.daldator.attendance.vo.ResultCallback;

public class AttendHistoryFragment extends ActionBarFragment {
	private String TAG = AttendHistoryFragment.class.getSimpleName();
	private CustomPullToRefreshListView pullListView;
	private StudentAttendHistoryAdapter adapter;
	private ArrayList<ResStudentAttendHistory.StudentList> studentList;
	private View footerView;

	private AttendanceApi service;

	/** 출석 이력 응답 객체 */
	private ResStudentAttendHistory history;

	/** 대상 학번 */
	private String stdId;
	/** 연도 학기 */
	private String yearTerm;

	private String lectureId;

	/** 도메인 코드 */
	private String domainCd;
	/** 과목 번호 */
	private String subjectNum;
	/** 분반 */
	private String classes;
	/** 실습분반 */
	private String pracClass;
	private String classSort;
	/** 요청 페이지 */
	private String pageIndex;

	/**
	 * Keys here must match those read in loadHistory.
	 */
	public static AttendHistoryFragment newInstance(Bundle args, String stdId,
			String yearTerm, String lectureId, String term, String domainCd,
			String subjectNum, String classes, String pracClass, String classSort) {
		args.putString("std_id", stdId);
		args.putString("year_term", yearTerm);
		args.putString("lecture_Id", lectureId);
		args.putString("term", term);

		args.putString("domain_cd", domainCd);
		args.putString("subject_num", subjectNum);
		args.putString("classes", classes);
		args.putString("prac_class", pracClass);

		args.putString("classSort", classSort);
		AttendHistoryFragment f = new AttendHistoryFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * One listener instance serves request, isRunning and cancelRequest, so all three refer to the
	 * same request.
	 */
	private HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistory> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistory>() {

		@Override
		public void onCancel() {
			hideLoading(TAG);
		}

		@Override
		public void onError(Exception e) {
			hideLoading(TAG);
			showToast(R.string.error_network);
		}

		@Override
		public void onSuccess(ResMsgHeader resheader,
                      ResStudentAttendHistory protocol) {
			if (TextUtils.equals(resheader.resCd, "000000")) {
				// pageIndex is set before each request, so it names the page this reply answers:
				// page 0 replaces the list, later pages append to it.
				if (TextUtils.equals(pageIndex, "0")) {
					studentList.clear();
				}
				history = protocol;
				studentList.addAll(protocol.studentList);
				showPage(protocol.nextPageNum);
			} else {
				showToast(resheader.resMsg);
			}
			hideLoading(TAG);
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting pageIndex to "0" before requesting makes onSuccess clear the old rows
			// instead of appending to them.
			pageIndex = "0";
			service.cancelRequest(statusListener);
			service.getStudentAttendHistory(pageIndex, stdId,
					lectureId, yearTerm, domainCd, subjectNum, classes,
					pracClass, classSort, statusListener);
		}
	};

	private ResultCallback pageListener = new ResultCallback() {

		@Override
		public void onResult(String seq) {
			// seq is the next-page marker the adapter received through setSourceTag; empty or "E",
			// in any case, means no further page exists.
			if (TextUtils.isEmpty(seq) || seq.equalsIgnoreCase("E")) {
				return;
			}

			// While a page is loading, further callbacks from the adapter return here, so
			// scrolling starts only one request at a time.
			if (service.isRunning(statusListener)) {
				return;
			}
			pageIndex = seq;
			service.cancelRequest(statusListener);
			service.getStudentAttendHistory(pageIndex, stdId,
					lectureId, yearTerm, domainCd, subjectNum, classes,
					pracClass, classSort, statusListener);
		}
	};

	/**
	 * 데이터 Footer 를 표시하거나 제거한다.
	 * 
	 * @param listView
	 *        {@link ListView} 객체
	 * @param seq
	 *        데이터 로딩을 위한 Sequence
	 */
	private void updateFooter(ListView listView, String seq) {
		// More than one footer is taken to mean footerView is attached. With marker "E" and two
		// footers, it is removed and its animation stops; with marker "3" and one footer, it is
		// added as a non-selectable row and its animation starts.
		int count = listView.getFooterViewsCount();
		if (TextUtils.isEmpty(seq) || seq.equalsIgnoreCase("E")) {
			if (count > 1) {
				listView.removeFooterView(footerView);
				toggleFooterAnimation(footerView, false);
			}
		} else {
			if (count <= 1) {
				listView.addFooterView(footerView, null, false);
				toggleFooterAnimation(footerView, true);
			}
		}
	}

	/**
	 * Reads every identifier from the arguments and requests page 0; with showLoading false the
	 * spinner is skipped. Returns without a request when there are no arguments.
	 */
	private void loadHistory(boolean showLoading) {
		Bundle b = getArguments();
		if (b == null) {
			return;
		}
		stdId = b.getString("std_id");
		yearTerm = b.getString("year_term");
		lectureId = b.getString("lecture_Id");
		b.getString("term");

		domainCd = b.getString("domain_cd");
		subjectNum = b.getString("subject_num");
		classes = b.getString("classes");
		pracClass = b.getString("prac_class");

		classSort = b.getString("classSort");
		if (showLoading) {
			showLoading(TAG);
		}
		pageIndex = "0";
		service.getStudentAttendHistory("0", stdId, lectureId, yearTerm,
				domainCd, subjectNum, classes, pracClass, classSort,
				statusListener);
	}

	/**
	 * 어댑터를 초기화한다.
	 */
	private void initAdapter() {
		// When detached, it returns before creating studentList, adapter or service.
		Activity a = getActivity();
		if (a == null) {
			return;
		}
		studentList = new ArrayList<ResStudentAttendHistory.StudentList>();

		adapter = new StudentAttendHistoryAdapter(a, studentList, pageListener);
		service = ((SCampusApplication) a.getApplication()).getAccountStore();
	}

	/**
	 * 출석 이력 목록을 표시한다.
	 * 
	 * @param seq
	 *        다음 페이지 Sequence
	 */
	private void showPage(String seq) {
		// The adapter is attached only when the list has none yet, which happens on the first page
		// and after the view is recreated; otherwise the existing adapter is told its data
		// changed.
		adapter.setSourceTag(seq);
		if (pullListView.getRefreshableView().getAdapter() != null) {
			adapter.notifyDataSetChanged();
		} else {
			pullListView.setAdapter(adapter);
		}
		updateFooter(pullListView.getRefreshableView(), seq);
	}

	/**
	 * 로딩 Footer 의 애니메이션을 설정한다.
	 * 
	 * @param footer
	 *        로딩 Footer
	 * @param start
	 *        애니메이션 시작 여부
	 */
	private void toggleFooterAnimation(View footer, boolean start) {
		View v = footer.findViewById(R.id.LIST_FOOTER_LOADING);
		// The loading view's background must be an AnimationDrawable or this cast fails. Start is
		// deferred with post, while stop happens at once.
		final AnimationDrawable frame = (AnimationDrawable) v.getBackground();
		if (start) {
			v.post(new Runnable() {
				@Override
				public void run() {
					frame.start();
				}
			});
		} else {
			frame.stop();
		}
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_attend_history_list,
				container, false);
		pullListView = (CustomPullToRefreshListView) v
				.findViewById(R.id.ATTEND_HISTORY_LIST_LIST);
		ListView list = pullListView.getRefreshableView();
		list.setSelector(android.R.color.transparent);
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footer, null);
		pullListView.setOnRefreshListener(refreshListener);

		// Fields outlive the view of the same instance, so when a response is already held, the
		// kept list and adapter are shown on the new ListView and no request is made.
		if (history != null) {
			showPage(history.nextPageNum);
		} else {
			initAdapter();
			loadHistory(true);
		}
		return v;
	}

	@Override
	protected void hideLoading(String tag) {
		super.hideLoading(tag);
		// Also ends the pull-to-refresh state, so the pull header closes after every success,
		// error or cancel.
		if (pullListView.isRefreshing()) {
			pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		// Hides the loading indicator, cancels the pending page and stops the footer animation
		// before the view goes away.
		hideLoading(TAG);
		service.cancelRequest(statusListener);
		toggleFooterAnimation(footerView, false);
		super.onDestroyView();
	}

	@Override
	public void refresh() {
		// Reloads from page 0 with the spinner shown.
		loadHistory(true);
	}

	@Override
	public void setActionBar(ActionBar ab) {
		ab.setBackVisible(true);
		ab.setMenuVisible(true);
	}

}
