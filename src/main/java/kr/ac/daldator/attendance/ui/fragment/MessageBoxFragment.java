/*
 * Shows a tabbed, paged list of push-message history fetched through the attendance API, and opens
 * a detail screen when a row is tapped. getView creates the adapter over the shared messages list,
 * looks up the API store and calls init. init builds the tabs for the user type and checks an
 * initial tab chosen from the "msg_type" argument. Tab selection, pull-to-refresh and the
 * adapter's callback each cancel any pending request on statusListener before sending a new one.
 * statusListener replaces or appends rows and passes the server's next-page value to the adapter
 * and the footer.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.adapter.ListBaseAdapter;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResPushHistoryList;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.activity.BaseActivity;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.TabButtonGroup;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.vo.ResultCallback;

public class MessageBoxFragment extends ActionBarFragment {

	/**
	 * Key passed to both showLoading and hideLoading, so the indicator this fragment opens is the
	 * one it closes.
	 */
	private String tag = MessageBoxFragment.class.getSimpleName();

	private AttendanceApi dataManager;

	private TabButtonGroup tabGroup;
	private CustomPullToRefreshListView listView;
	private View footerView;

	/**
	 * Tab index kept from the last selection, so refresh and row taps map to the same type code as
	 * the request that filled the list.
	 */
	private int tabIndex;
	/**
	 * Paging value sent as getPushHistoryList's second argument; "0" asks for the first page and
	 * also makes onSuccess replace the rows instead of appending them.
	 */
	private String msgType;
	/**
	 * Backing list shared with the adapter; it is changed in place, so the adapter sees updates
	 * once notified.
	 */
	private ArrayList<ResPushHistoryList.MsgList> messages;
	private MessageListAdapter adapter;

	private void init() {

		BaseActivity.UserType userType = getUserType();
		// MA and PRO get the teacher tab labels; every other user type gets the student labels.
		// Each resource is a comma-separated list, one label per tab.
		int resId = userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.PRO ? R.string.messagebox_tabs_pro : R.string.messagebox_tabs_stu;
		String[] tabs = getString(resId).split(",");
		tabGroup.rebuildButtons(getActivity(), tabs);
		tabGroup.setEventListener(tabListener);

		ListView listView = this.listView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		this.listView.setOnItemClickListener(itemClickListener);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		footerView = inflater.inflate(R.layout.list_footer, null);

		this.listView.setOnRefreshListener(refreshListener);

		// The tab stays 0 unless the message title contains one of the markers below. Example: for
		// the third marker a student gets tab 3 and a teacher gets tab 2, because the teacher tab
		// set is indexed one lower (see getMsgTypeCode).
		int initialTabIndex = 0;
		Bundle bundle = getArguments();
		if (bundle != null) {
			String msgTitle = bundle.getString("msg_type");

			SLog.debug("MessageBoxFragment", ">> msgTitle " + msgTitle);

			if (!TextUtils.isEmpty(msgTitle)) {
				if (msgTitle.contains("[\ucd9c\uacb0\uc54c\ub9bc]")) {// 출결알림
					initialTabIndex = 1;
				} else if (msgTitle.contains("[\ud734/\ubcf4\uac15]")) {// 휴/보강
					initialTabIndex = userType != BaseActivity.UserType.STU ? 1 : 2;
				} else if (msgTitle.contains("[\ucd9c\uacb0\ubcc0\uacbd \uc2e0\uccad]")) {// 출결변경 신청
					initialTabIndex = userType == BaseActivity.UserType.STU ? 3 : 2;
				}
			}
		}

		// The tab listener is registered above, before this call, so a selection event raised here
		// reaches tabListener.
		tabGroup.setChecked(initialTabIndex);
	}

	/**
	 * A next-page value that is empty or "E" marks the last page, so the footer is removed and its
	 * animation stopped. Any other value adds the non-selectable footer and starts it. The count
	 * is compared with 1, which treats one other footer as always present. Example: "2" with count
	 * 1 adds the footer; a later "E" with count 2 removes it.
	 */
	private void updateFooter(ListView list, String nextPageNum) {
		int count = list.getFooterViewsCount();

		if (TextUtils.isEmpty(nextPageNum) || nextPageNum.equalsIgnoreCase("E")) {
			if (count > 1) {
				list.removeFooterView(footerView);
				setFooterLoading(footerView, false);
			}
		} else {
			if (count <= 1) {
				list.addFooterView(footerView, null, false);
				setFooterLoading(footerView, true);
			}
		}
	}

	/**
	 * Example: a teacher on tab 1 becomes index 2 and returns "1", while a student on tab 1
	 * returns "3". Tab 0 returns "0" for both, and a teacher on tab 3 becomes 4 and also falls
	 * through to "0".
	 */
	private String getMsgTypeCode(int checkedIndex) {
		BaseActivity.UserType userType = getUserType();
		boolean isTeacher = userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.PRO;
		// Tab indexes past the first are shifted by one for professors
		if (isTeacher && checkedIndex > 0) {
			checkedIndex += 1;
		}
		// Maps the tab index to the server's message type code
		switch (checkedIndex) {
		case 1:
			return "3";
		case 2:
			return "1";
		case 3:
			return "2";
		}

		return "0";
	}

	/**
	 * make list
	 */
	private void setNextPageNum(String nextPageNum) {
		// The adapter is attached on the first response only; later pages just notify it, so the
		// existing rows and scroll position stay in place.
		adapter.setSourceTag(nextPageNum);

		ListView list = listView.getRefreshableView();
		if (list.getAdapter() != null) {
			adapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(adapter);
		}

		updateFooter(list, nextPageNum);
	}

	private void setFooterLoading(View footerView, boolean loading) {
		// The footer layout's loading view must have an AnimationDrawable background, otherwise
		// the cast fails.
		View loadingView = footerView.findViewById(R.id.LIST_FOOTER_LOADING);
		final AnimationDrawable animation = (AnimationDrawable) loadingView.getBackground();

		if (loading) {
			// Starting is posted to the view's queue rather than done at once, so it runs after
			// the footer has been handled by the list.
			loadingView.post(new Runnable() {
				@Override
				public void run() {
					animation.start();
				}
			});
		} else {
			animation.stop();
		}
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messagebox, container, false);

		// A new list and adapter are created each time the view is built, so a recreated view
		// starts empty until the tab request returns.
		messages = new ArrayList<>();
		adapter = new MessageListAdapter(getActivity(), messages, selectionListener);

		Activity activity = getActivity();
		if (activity != null) {
			// dataManager is assigned only when an activity exists; later calls use it without a
			// null check.
			dataManager = ((SCampusApplication) activity.getApplication()).getAccountStore();
		}

		tabGroup = (TabButtonGroup) view.findViewById(R.id.MESSAGE_LIST_TABS);
		listView = (CustomPullToRefreshListView) view.findViewById(R.id.MESSAGE_LIST_LIST);

		// init needs tabGroup and listView, so it must run after they are found.
		init();

		return view;
	}

	@Override
	protected void hideLoading(String s) {
		super.hideLoading(s);

		// Every listener path calls hideLoading, so a pull-to-refresh spinner is closed on
		// success, error and cancel alike.
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		hideLoading(tag);
		// Cancels the pending request so statusListener does not update views that are being
		// destroyed. The footer animation is then stopped.
		dataManager.cancelRequest(statusListener);
		setFooterLoading(footerView, false);

		super.onDestroyView();
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	@Override
	public void refresh() {
	}

	private HttpBaseConnectionTask.OnStatusListener<ResPushHistoryList> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResPushHistoryList>() {

		@Override
		public void onCancel() {
			hideLoading(tag);
		}

		@Override
		public void onError(Exception e) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onSuccess(ResMsgHeader header, ResPushHistoryList body) {
			// "000000" is the only code treated as success; any other code shows the server's
			// message and leaves the list unchanged.
			if (TextUtils.equals(header.resCd, "000000")) {

				// msgType is read when the response arrives; the request that was sent with "0" is
				// the first page, so the old rows are dropped.
				if (TextUtils.equals(msgType, "0")) {
					messages.clear();
				}

				messages.addAll(body.msgList);
				// The adapter stores the server's push message type, which decides how each row's
				// section label is rendered.
				adapter.setMsgType(body.pushMsgType);
				setNextPageNum(body.nextPageNum);
			} else {
				showToast(header.resMsg);
			}

			hideLoading(tag);
		}

	};

	private TabButtonGroup.TabSelectionListener tabListener = new TabButtonGroup.TabSelectionListener() {

		@Override
		public void onTabSelected(TabButtonGroup parent, int checkedIndex) {
			// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so any detail screen pushed
			// under this class name is closed before the tab's list reloads.
			fm.popBackStack(MessageBoxFragment.class.getSimpleName(), 1);

			// Rows of the previous tab are cleared before the new request, so they never appear
			// under the newly checked tab.
			messages.clear();
			adapter.notifyDataSetChanged();

			showLoading(tag);

			tabIndex = checkedIndex;
			msgType = "0";

			dataManager.cancelRequest(statusListener);
			dataManager.getPushHistoryList(getMsgTypeCode(tabIndex), msgType, statusListener);
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!canExcute()) {
				return;
			}

			Activity activity = getActivity();
			if (activity == null) {
				return;
			}

			ListView list = listView.getRefreshableView();
			int headerViewsCount = list.getHeaderViewsCount();
			// The position counts the list's header views, so the headers are subtracted to index
			// messages. The footer was added as non-selectable.
			int adapterIndex = position - headerViewsCount;

			ResPushHistoryList.MsgList messageRow = messages.get(adapterIndex);

			FragmentTransaction transaction = fm.beginTransaction();
			MessageDetailFragment fragment;

			String addStr = getMsgTypeCode(tabIndex);
			// Type code "0" uses the generic notification title; other types use the row's lecture
			// name.
			String pageTitle = TextUtils.equals(addStr, "0") ? getString(R.string.notification) : messageRow.lectureNm;

			fragment = MessageDetailFragment.newInstance(new Bundle(), messageRow.msgId, pageTitle, messageRow.msgDate);
			transaction.add(R.id.MESSAGE_CONTAINER, fragment, fragment.getClass().getSimpleName());
			// The entry is named after this class, which is the name tabListener and
			// MessageDetailFragment pop.
			transaction.addToBackStack(MessageBoxFragment.class.getSimpleName());
			transaction.commit();
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Refresh always restarts at the first page, so onSuccess replaces the list rather
			// than appending to it.
			msgType = "0";
			dataManager.cancelRequest(statusListener);
			dataManager.getPushHistoryList(getMsgTypeCode(tabIndex), msgType, statusListener);
		}
	};

	private ResultCallback selectionListener = new ResultCallback() {

		@Override
		public void onResult(String result) {
			// Empty or "E" is the same last-page rule that updateFooter uses, so no request is
			// made once paging has ended.
			if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("E")) {
				return;
			}

			// A request already in flight is left alone, so repeated callbacks do not queue
			// duplicate page loads.
			if (dataManager.isRunning(statusListener)) {
				return;
			}

			int checkedIndex = tabGroup.getCheckedButtonIndex();

			// The received value becomes the paging value; it is not "0", so the response is
			// appended to the current rows.
			msgType = result;

			dataManager.cancelRequest(statusListener);
			dataManager.getPushHistoryList(getMsgTypeCode(checkedIndex), msgType, statusListener);
		}
	};

	/**
	 * Rows are built in createView and filled in bindView. The text views are found once and kept
	 * in a holder stored under the R.id.holder tag.
	 */
	private static class MessageListAdapter extends ListBaseAdapter<ResPushHistoryList.MsgList> {

		private String msgType;
		private Context context;

		public MessageListAdapter(Context context, ArrayList<ResPushHistoryList.MsgList> source, ResultCallback selectionListener) {
			super(source, selectionListener);

			this.context = context;
		}

		@Override
		protected View createView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.messagebox_list_row, parent, false);

			MessageRowHolder holder = new MessageRowHolder();
			holder.titleView = (TextView) view.findViewById(R.id.MESSAGEBOX_LIST_ROW_TITLE);
			holder.timeView = (TextView) view.findViewById(R.id.MESSAGEBOX_LIST_ROW_TIME);
			holder.sectionView = (TextView) view.findViewById(R.id.MESSAGEBOX_LIST_ROW_SECTION);

			view.setTag(R.id.holder, holder);

			return view;
		}

		@Override
		protected void bindView(int position, View view) {
			MessageRowHolder holder = (MessageRowHolder) view.getTag(R.id.holder);
			ResPushHistoryList.MsgList vo = getItem(position);

			holder.titleView.setText(vo.msgTitle);
			holder.timeView.setText(DateUtils.formatShortDate(vo.msgDate));
			// msgType here is the server's pushMsgType from the last response. "0" shows the
			// generic notification label; any other value shows the row's lecture name.
			holder.sectionView.setText(TextUtils.equals(msgType, "0") ? context.getString(R.string.notification) : vo.lectureNm);
		}

		public void setMsgType(String msgType) {
			this.msgType = msgType;
		}

		private class MessageRowHolder {

			TextView titleView;
			TextView timeView;
			TextView sectionView;

		}

	}

}
