/*
 * Shows one term's lectures at a time in a pull-to-refresh expandable list and loads them from the
 * attendance service page by page. The arguments carry a login id, the terms and a BLE list. init
 * turns the first term into a one-entry request list and asks for page "0". statusListener folds
 * each response into lectureGroups, then applyLectureList updates the shared adapter and the
 * loading footer. The header arrows cycle termIndex and reload; pull-to-refresh and the adapter's
 * termSelectListener ask for further pages; tapping a child row pushes a SmartAttendFragment onto
 * the back stack.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.adapter.ExpandableGroupAdapter;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.request.ReqLectureList;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureList;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.SectionHeaderForAttend;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshExListView;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.utils.SemesterUtils;
import kr.ac.daldator.attendance.vo.ResultCallback;

public class SmartAttendListFragment extends ActionBarFragment {
	/**
	 * Used both as the log tag and as the key that pairs showLoading with hideLoading.
	 */
	private String									logTag			= SmartAttendListFragment.class.getSimpleName();
	private AttendanceApi							lectureService;

	private CustomPullToRefreshExListView			listView;
	private SectionHeaderForAttend					sectionHeader;
	private View									footerView;

	private LectureListAdapter						adapter;

	/**
	 * The adapter holds this same list, so it is only ever cleared and refilled in place;
	 * assigning a new list would leave the adapter showing stale data.
	 */
	private ArrayList<ArrayList<LectureList>>		lectureGroups;

	/**
	 * Page key of the latest request: "0" means the response replaces the list, any other value
	 * means it is appended.
	 */
	private String									pageNum;

	private String									loginId;
	/**
	 * termList holds every term taken from the login data, while requestTermList holds a single
	 * copy of the selected term that is sent with each request.
	 */
	private ArrayList<ReqLectureList.TermList>		termList;
	private ArrayList<ReqLectureList.TermList>		requestTermList;

	private ArrayList<BleList>							bleList;
	/**
	 * Index into termList of the term shown in the header; the arrows wrap it around at both ends.
	 */
	private int										termIndex;

	/**
	 * A single listener instance serves every request, so cancelRequest and isRunning on the
	 * service are keyed by this object.
	 */
	private HttpBaseConnectionTask.OnStatusListener<ResLectureList>		statusListener	= new HttpBaseConnectionTask.OnStatusListener<ResLectureList>() {
																		@Override
																		public void onCancel() {
																			hideLoading(logTag);
																		}

																		@Override
																		public void onError(Exception e) {
																			hideLoading(logTag);
																			showToast(R.string.error_network);
																		}

																		@Override
																		public void onSuccess(ResMsgHeader header, ResLectureList response) {
																			// Only "000000" is treated as success; any other
																			// code shows the server message and just ends
																			// loading.
																			if (TextUtils.equals(header.resCd, "000000")) {
																				// Clearing only for page "0" lets later pages append
																				// to the groups already shown.
																				if (TextUtils.equals(pageNum, "0")) {
																					lectureGroups.clear();
																				}

																				if (response != null && response.lectureList != null && response.lectureList.size() != 0) {
																					// consecutive entries of the same lecture form one group
																					for (LectureList obj : response.lectureList) {
																						int s = lectureGroups.size();
																						if (s == 0) {
																							ArrayList<LectureList> group = new ArrayList<LectureList>();
																							group.add(obj);
																							lectureGroups.add(group);
																						} else {
																							ArrayList<LectureList> lastGroup = lectureGroups.get(s - 1);
																							// Only adjacent rows with an equal lectureId
																							// (ignoring case) merge: rows A, A, B, A give groups
																							// [A, A], [B], [A]. The first row of a later page
																							// can join the last group of the previous page, and
																							// a row with a null lectureId always starts a new
																							// group.
																							if (lastGroup.size() == 0 || (obj.lectureId != null && obj.lectureId.equalsIgnoreCase(lastGroup.get(0).lectureId))) {
																								lastGroup.add(obj);
																							} else {
																								ArrayList<LectureList> group = new ArrayList<LectureList>();
																								group.add(obj);
																								lectureGroups.add(group);
																							}
																						}
																					}

																					// applyLectureList does not end loading; the
																					// hideLoading call after the branches does.
																					applyLectureList(response.nextPageNum);
																				} else {
																					// An empty page still redraws the whole list when it
																					// is the first page, so the cleared groups show as
																					// empty. On a later page only the footer is updated,
																					// which removes it once the next page key is empty
																					// or "E".
																					hideLoading(logTag);

																					if (TextUtils.equals(pageNum, "0")) {
																						applyLectureList(response != null ? response.nextPageNum : null);
																					} else {
																						updateFooter(listView.getRefreshableView(), response != null ? response.nextPageNum : null);
																					}
																					return;
																				}
																			} else {
																				showToast(header.resMsg);
																			}

																			hideLoading(logTag);
																		}
																	};

	private SectionHeaderForAttend.ArrowClickListener		headerListener = new SectionHeaderForAttend.ArrowClickListener() {
																@Override
																public void onRightArrowClick() {
																	// The guard avoids wrapping against a size of zero
																	// and calling get on an empty list.
																	if (termList.size() > 0) {
																		// With 3 terms, right arrow from index 2 gives 3,
																		// which wraps to 0; left arrow from 0 gives -1,
																		// which wraps to 2.
																		termIndex++;
																		if (termIndex >= termList.size()) {
																			termIndex = 0;
																		}
																		// Clearing before selectTerm issues the request
																		// keeps the previous term's rows from staying
																		// visible while the new term loads.
																		resetLectures();
																		hideSoftInput();
																		selectTerm(termIndex);
																	}
																}

																@Override
																public void onLeftArrowClick() {
																	if (termList.size() > 0) {
																		termIndex--;
																		if (termIndex < 0) {
																			termIndex = termList.size() - 1;
																		}
																		resetLectures();
																		hideSoftInput();
																		selectTerm(termIndex);
																	}
																}
															};

	private ExpandableListView.OnChildClickListener			childClickListener	= new ExpandableListView.OnChildClickListener() {
																					@Override
																					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
																						// Returning true when canExcute refuses consumes the
																						// click so nothing else handles it.
																						if(!canExcute())
																							return true;
																						// The group position the ListView reports counts its
																						// header views, so the header count is subtracted to
																						// index lectureGroups.
																						int headerCount = listView.getRefreshableView().getHeaderViewsCount();
																						LectureList obj = lectureGroups.get(groupPosition - headerCount).get(childPosition);
																						
																						androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
																						Bundle bundle = new Bundle();
																						bundle.putSerializable("type", getUserType());
																						SmartAttendFragment fragment = SmartAttendFragment.newInstance(bundle, obj);
																						transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName());
																						// The back-stack entry is named after this list
																						// fragment, not after the SmartAttendFragment being
																						// added.
																						String tag = SmartAttendListFragment.class.getSimpleName();
																						SLog.debug(logTag, "onItemClick tag : "+tag);
																						transaction.addToBackStack(tag);
																						transaction.commit();

																						return true;
																					}
																				};

	private PullToRefreshBase.OnRefreshListener<ExpandableListView>			refreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
																				@Override
																				public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
																					// Pull-to-refresh reloads page "0" of the current
																					// term, but passes null instead of bleList, unlike
																					// init and selectTerm.
																					pageNum = "0";
																					lectureService.cancelRequest(statusListener);
																					lectureService.getLectureList(loginId, pageNum, requestTermList, null, statusListener);
																				}
																			};

	private ResultCallback									termSelectListener = new ResultCallback() {
																					@Override
																					public void onResult(String value) {
																						// An empty value or "E" means there is no further
																						// page. The isRunning check stops a second page
																						// request while one is in flight, and pageNum only
																						// changes when a request is actually sent.
																						if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("E")) {
																							if (!lectureService.isRunning(statusListener)) {
																								pageNum = value;
																								lectureService.cancelRequest(statusListener);
																								lectureService.getLectureList(loginId, value, requestTermList, null, statusListener);
																							}
																						}
																					}
																				};

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// initAdapters runs before init because init fills termList and calls lectureService,
		// which initAdapters creates.
		View view = inflater.inflate(R.layout.fragment_smart_attend_list, viewGroup, false);

		sectionHeader = (SectionHeaderForAttend) view.findViewById(R.id.SMART_ATTEND_HEADER);

		listView = (CustomPullToRefreshExListView) view.findViewById(R.id.LECTURE_LIST_LIST);

		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setOnChildClickListener(childClickListener);
		listView.getRefreshableView().setGroupIndicator(null);
		ColorDrawable divider = new ColorDrawable(Color.parseColor("#e5e5e5"));
		listView.getRefreshableView().setChildDivider(divider);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		AnimationDrawable footerAniDrawable = (AnimationDrawable) footerView.findViewById(R.id.LIST_FOOTER_LOADING).getBackground();

		// Hands pull gestures to refreshListener, which reloads the first page.
		listView.setOnRefreshListener(refreshListener);

		sectionHeader.setEventListener(headerListener);

		initAdapters();
		init();

		return view;
	}

	@Override
	protected void hideLoading(String tag) {
		super.hideLoading(tag);
		// Ending the pull indicator here means success, error and cancel all stop the refresh
		// spinner.
		if(listView.isRefreshing())
			listView.onRefreshComplete();
	}

	@Override
	public void onDestroyView() {
		hideLoading(logTag);

		// Cancelling the pending request keeps its callbacks from touching the list after its
		// views are gone.
		lectureService.cancelRequest(statusListener);

		setFooterLoading(footerView, false);

		super.onDestroyView();
	}

	@Override
	public void refresh() {
		// Re-reads the arguments and reloads the first term from scratch.
		init();
	}

	/**
	 * Creates the term lists and the group list once; the adapter wraps lectureGroups, and the
	 * service comes from the application's getAccountStore.
	 */
	private void initAdapters() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		termList = new ArrayList<ReqLectureList.TermList>();
		requestTermList = new ArrayList<ReqLectureList.TermList>();
		lectureGroups = new ArrayList<ArrayList<LectureList>>();

		adapter = new LectureListAdapter(getActivity(), lectureGroups, listView, termSelectListener);

		SCampusApplication application = (SCampusApplication) activity.getApplication();
		lectureService = application.getAccountStore();
	}

	/**
	 * Sets the page key back to "0", empties the shared groups and notifies the adapter so the
	 * list empties at once.
	 */
	private void resetLectures() {
		pageNum = "0";

		if (lectureGroups != null) {
			lectureGroups.clear();
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first call attaches the adapter to the list and later calls only notify it.
	 * clearSelection collapses the remembered expanded group before the data changes underneath
	 * it.
	 */
	private void applyLectureList(String nextPageNum) {
		adapter.setSourceTag(nextPageNum);
		adapter.clearSelection();
		if (listView.getRefreshableView().getAdapter() != null) {
			adapter.notifyDataSetChanged();
		} else {
			listView.getRefreshableView().setAdapter(adapter);
		}
		updateFooter(listView.getRefreshableView(), nextPageNum);
	}

	private void setFooterLoading(View view, boolean loading) {
		View loading_v = view.findViewById(R.id.LIST_FOOTER_LOADING);

		final AnimationDrawable footerAniDrawable = (AnimationDrawable) loading_v.getBackground();

		if (loading) {
			// start is posted to the view's message queue rather than called directly, so it runs
			// after the current UI work, once the footer has been added; stop runs at once.
			loading_v.post(new Runnable() {
				@Override
				public void run() {
					footerAniDrawable.start();
				}
			});
		} else {
			footerAniDrawable.stop();
		}
	}

	/**
	 * The header shows the term's display dates when present, otherwise its formatted year-term.
	 */
	private void updateDateHeader(ReqLectureList.TermList term) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		if (com.tms.sdk.common.util.StringUtil.isEmpty(term.displayDates)) {
			sb.append(SemesterUtils.formatYearTerm(getActivity(), term.yearTerm));
		} else {
			sb.append(term.displayDates);
		}

		sectionHeader.setTime(sb.toString());
	}

	private void init() {
		Bundle data = getArguments();
		if (data == null) {
			return;
		}

		// The argument keys match those written by newInstance.
		loginId = data.getString("login_id");
		ArrayList<ResLogin.TermList> tempTermList = data.getParcelableArrayList("term_list");
		bleList = data.getParcelableArrayList("ble_list");
		resetLectures();
		termList.clear();
		// Each login term becomes a request term whose week is the term's current period, and
		// whose display dates are the entry matching that period.
		for (ResLogin.TermList temp : tempTermList) {
			ReqLectureList.TermList term = new ReqLectureList.TermList();
			term.yearTerm = temp.yearTerm;
			term.domain = temp.domain;
			term.domainCd = temp.domainCd;
			term.week = temp.currentPeriod;

			String dateList = findDisplayDates(temp, term.week);
			term.displayDates = dateList;

			termList.add(term);
		}

		// Only the first term is requested at start; with no terms, nothing is requested and the
		// header is not updated.
		termIndex = 0;
		requestTermList.clear();
		if (tempTermList.size() > 0) {
			// A fresh object with just the four request fields is sent, so displayDates never goes
			// out with the request.
			ReqLectureList.TermList term = new ReqLectureList.TermList();
			term.yearTerm = termList.get(termIndex).yearTerm;
			term.domain = termList.get(termIndex).domain;
			term.domainCd = termList.get(termIndex).domainCd;
			term.week = termList.get(termIndex).week;

			requestTermList.add(term);

			pageNum = "0";
			showLoading(logTag);
			lectureService.cancelRequest(statusListener);
			lectureService.getLectureList(loginId, pageNum, requestTermList, bleList, statusListener);

			updateDateHeader(termList.get(0));
		}
	}

	/**
	 * Needs a non-empty termList and an index in range; both arrow handlers check that before
	 * calling.
	 */
	private void selectTerm(int index) {
		termIndex = index;
		requestTermList.clear();
		ReqLectureList.TermList term = new ReqLectureList.TermList();
		term.yearTerm = termList.get(termIndex).yearTerm;
		term.domain = termList.get(termIndex).domain;
		term.domainCd = termList.get(termIndex).domainCd;
		term.week = termList.get(termIndex).week;

		requestTermList.add(term);

		pageNum = "0";
		showLoading(logTag);
		lectureService.cancelRequest(statusListener);
		lectureService.getLectureList(loginId, pageNum, requestTermList, bleList, statusListener);

		updateDateHeader(termList.get(termIndex));
	}

	/**
	 * A page key that is not empty and not "E" means more pages exist: the footer is added once
	 * (not selectable) and its animation starts. Otherwise the footer is removed and its animation
	 * stops. The footer count check keeps the view from being added or removed twice.
	 */
	private void updateFooter(ListView lv, String nextPageNum) {
		int lfLength = lv.getFooterViewsCount();

		if (!TextUtils.isEmpty(nextPageNum) && !nextPageNum.equalsIgnoreCase("E")) {
			if (lfLength < 1) {
				lv.addFooterView(footerView, null, false);
				setFooterLoading(footerView, true);
			}
		} else {
			if (lfLength >= 1) {
				lv.removeFooterView(footerView);
				setFooterLoading(footerView, false);
			}
		}
	}

	/**
	 * Builds the weekday of startDate, a space, the start time of the first period, the wave
	 * string, and the end time of the last period. With a null or empty period list, both times
	 * passed to formatTimeHm are null.
	 */
	private String buildPeriodText(String startDate, ArrayList<PeriodList> periodList) {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}

		String startTime = null;
		String endTime = null;

		if (periodList != null && periodList.size() > 0) {
			startTime = periodList.get(0).startTime;
			endTime = periodList.get(periodList.size() - 1).endTime;
		}

		StringBuffer time = new StringBuffer();
		time.append(DateUtils.formatWeekday(startDate)).append(getString(R.string.space));
		time.append(DateUtils.formatTimeHm(startTime));
		time.append(getString(R.string.wave));
		time.append(DateUtils.formatTimeHm(endTime));

		return time.toString();
	}
	
	/**
	 * Returns a space followed by the weekday of date; used for the first entry of a group row.
	 */
	private String buildSpaceDateText(String term, String date) {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		
		StringBuffer space = new StringBuffer();
		String weekday = DateUtils.formatWeekday(date);
		space.append(getString(R.string.space)).append(weekday);
		
		return space.toString();
	}
	
	/**
	 * Same text as buildSpaceDateText; used for each further entry after a comma.
	 */
	private String buildSpaceDateSuffix(String date) {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		
		StringBuffer suffix = new StringBuffer();
		String weekday = DateUtils.formatWeekday(date);
		suffix.append(getString(R.string.space)).append(weekday);
		
		return suffix.toString();
	}

	/**
	 * Returns the dates of the display entry whose period equals week, or "" when week is empty,
	 * the list is null or nothing matches, so the result is never null.
	 */
	private String findDisplayDates(ResLogin.TermList temp, String week) {
		if (!TextUtils.isEmpty(week) && temp.displayDates != null) {
			for (ResLogin.DisplayDate date : temp.displayDates) {
				if (week.equals(date.period)) {
					return date.dates;
				}
			}
		}
		return "";
	}

	/**
	 * Writes the three values into the caller's bundle, which becomes the fragment's arguments.
	 */
	public static SmartAttendListFragment newInstance(Bundle bundle, String loginId, ArrayList<ResLogin.TermList> termList, ArrayList<BleList> bleList) {
		bundle.putString("login_id", loginId);
		bundle.putParcelableArrayList("term_list", termList);
		bundle.putParcelableArrayList("ble_list", bleList);

		SmartAttendListFragment fragment = new SmartAttendListFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	private class LectureListAdapter extends ExpandableGroupAdapter<LectureList> {
		/**
		 * Position of the group this adapter last expanded, or -1 when none; used to keep one
		 * group open at a time.
		 */
		private int selectedGroup = -1;

		private Context									context;

		private CustomPullToRefreshExListView			listView;

		public LectureListAdapter(Context context, ArrayList<ArrayList<LectureList>> data, CustomPullToRefreshExListView lv, ResultCallback listener) {
			super(data, listener);
			this.context = context;
			this.listView = lv;
			selectedGroup = -1;
		}

		@Override
		protected View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.smart_attend_list_row, parent, false);

			// Each row keeps its holder under the R.id.holder tag, where the bind methods read it
			// back.
			viewHolder holder = new viewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.LECTURE_LIST_ROW_TITLE);
			holder.classTypeView = (TextView) view.findViewById(R.id.LECTURE_LIST_ROW_CLASS_TYPE_NM);
			holder.timeView = (TextView) view.findViewById(R.id.LECTURE_LIST_ROW_TIME);
			holder.indicatorView = (ImageView) view.findViewById(R.id.LECTURE_LIST_ROW_INDICATOR);
			view.setTag(R.id.holder, holder);

			return view;
		}

		@Override
		protected View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.smart_attend_list_ex_row, parent, false);

			viewHolder holder = new viewHolder();
			holder.classTypeView = (TextView) view.findViewById(R.id.LECTURE_LIST_EX_ROW_CLASS_TYPE_NM);
			holder.timeView = (TextView) view.findViewById(R.id.LECTURE_LIST_EX_ROW_TIME);
			view.setTag(R.id.holder, holder);

			return view;
		}

		@Override
		protected void bindGroupView(int groupPosition, boolean isExpanded, View convertView) {
			// The group row shows the first entry's lecture name and a time line built as
			// year-term, " - ", first weekday, then ", weekday" for each further entry. For
			// example, three entries give "year-term - W1, W2, W3", where each W is a formatted
			// weekday.
			ArrayList<LectureList> children = getGroup(groupPosition);
			if (children == null || children.size() == 0) {
				return;
			}

			viewHolder holder = (viewHolder) convertView.getTag(R.id.holder);
			
			boolean first = true;
			for(LectureList obj : children){
				if(first){
					holder.titleView.setText(obj.lectureNm);
					holder.timeView.setText(SemesterUtils.formatYearTerm(context, obj.term)+" - "+ buildSpaceDateText(obj.term, obj.startDate));
					first = false;
				}else{
					holder.timeView.append(", ");
					holder.timeView.append(buildSpaceDateSuffix(obj.startDate));
				}
			}

			// The arrow image follows the expanded state every time the row is bound.
			holder.indicatorView.setBackgroundResource(isExpanded ? R.drawable.setting_arrow_pre : R.drawable.setting_arrow_nor);
		}

		@Override
		protected void bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView) {
			LectureList obj = (LectureList) getChild(groupPosition, childPosition);

			viewHolder holder = (viewHolder) convertView.getTag(R.id.holder);

			// The class type view is hidden when the name is empty, so no blank line is left in
			// the child row.
			if (com.tms.sdk.common.util.StringUtil.isEmpty(obj.classTypeNm)) {
				holder.classTypeView.setVisibility(View.GONE);
			} else {
				holder.classTypeView.setVisibility(View.VISIBLE);
				holder.classTypeView.setText(obj.classTypeNm);
			}

			holder.timeView.setText(buildPeriodText(obj.startDate, obj.periodList));
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Any exception from collapsing is ignored, and the selection is reset to -1 either way.
		 */
		public void clearSelection(){
			try {
				if(selectedGroup != -1){
					if(listView.getRefreshableView().isGroupExpanded(selectedGroup))
						listView.getRefreshableView().collapseGroup(selectedGroup);
				}
			} catch (Exception e) {
			}
			selectedGroup = -1;
		}
		
		@Override
		public void onGroupExpanded(int selGroup) {
			// For example, with group 1 open, expanding group 3 collapses group 1 and then records
			// 3 as selected.
			if(selectedGroup != -1 //선택된 그룹이 있으면서
					&& selGroup != selectedGroup //선택된 그룹이 아니면
					){
				listView.getRefreshableView().collapseGroup(selectedGroup);
			}
			super.onGroupExpanded(selGroup);
			selectedGroup = selGroup;
		}

		/**
		 * Child rows fill only classTypeView and timeView; titleView and indicatorView are used by
		 * group rows.
		 */
		private class viewHolder {
			TextView		titleView;
			TextView		classTypeView;
			TextView		timeView;
			ImageView		indicatorView;
		}
	}
}
