/*
 * Sets up an attendance re-certification request. It shows a random four-digit number one digit
 * per view and has the user choose a time tab and a process tab. newInstance stores the lecture
 * data and the auth time list in the arguments. getView binds the views and guide texts, then
 * initDataManager and init read the arguments and generate the first number; it then rebuilds the
 * time tabs from the list through formatTime. The start button checks that both tab groups have a
 * selection, maps the two indexes to request values and calls attendCertificateForPro. On success
 * the whole back stack is popped.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.dialog.SimpleDialog;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendCertificateForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.TabButtonGroup;

public class RecertificationFragment extends ActionBarFragment implements View.OnClickListener {

	private String tag = RecertificationFragment.class.getSimpleName();

	private AttendanceApi dataManager;

	private TabButtonGroup minuteTabs;
	private TabButtonGroup processTabs;
	private DigitViewHolder digitViews;

	/**
	 * Number currently shown. It is sent as a plain decimal string, so 42 is shown as 0,0,4,2 but
	 * sent as "42".
	 */
	private int certNumber;

	private String lectureId;
	private String lectureDay;
	/**
	 * Entries whose authNum holds a number of seconds; used both for the tab labels and for the
	 * time value sent with the request.
	 */
	private ArrayList<ResAttendStatusRefresh.AuthNumList> authNumList;
	public String classSort;
	private String makeupYn;
	private String cancelSeq;

	public static RecertificationFragment newInstance(Bundle args, String lectureId, String classSort, String lectureDay, String makeupYn, String cancelSeq, String word,
			ArrayList<ResAttendStatusRefresh.AuthNumList> authNumList) {

		args.putString("lecture_Id", lectureId);
		args.putString("lecture_day", lectureDay);
		args.putParcelableArrayList("auth_num_list", authNumList);
		args.putString("classSort", classSort);
		args.putString("lecture_makeup_yn", makeupYn);
		args.putString("lecture_cancel_seq", cancelSeq);
		args.putString("lecture_dscp_code", word);

		RecertificationFragment fragment = new RecertificationFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private void generateNumber() {
		// nextInt(10000) gives 0 to 9999. Example: 4071 gives the digits 4, 0, 7, 1, from
		// thousands down to units.
		int number = new SecureRandom().nextInt(10000);

		certNumber = number;

		digitViews.digit1.setText(String.valueOf(number / 1000));
		digitViews.digit2.setText(String.valueOf((number / 100) % 10));
		digitViews.digit3.setText(String.valueOf((number / 10) % 10));
		digitViews.digit4.setText(String.valueOf(number % 10));
	}

	/**
	 * Null or non-numeric input counts as 0 seconds. Under 60 it gives seconds only, for example
	 * "45" plus the seconds unit. From 60 up to 3599 it gives minutes, plus seconds when the
	 * remainder is not zero: 90 gives 1 minute 30 seconds and 300 gives 5 minutes. 3600 and above
	 * fall back to plain seconds.
	 */
	private String formatTime(String timeString) {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}

		int seconds = 0;

		try {
			seconds = Integer.valueOf(timeString);
		} catch (NullPointerException | NumberFormatException e) {
		}

		StringBuffer buffer = new StringBuffer();

		if (seconds < 60) {
			String secStr = activity.getString(R.string.recertification_second);
			buffer.append(String.valueOf(seconds));
			buffer.append(secStr);
		} else if (seconds < 3600) {
			String minStr = activity.getString(R.string.recertification_minute);
			buffer.append(String.valueOf(seconds / 60));
			buffer.append(minStr);

			int sec = seconds % 60;
			if (sec != 0) {
				String secStr = activity.getString(R.string.recertification_second);
				buffer.append(String.valueOf(sec));
				buffer.append(secStr);
			}
		} else {
			String secStr = activity.getString(R.string.recertification_second);
			buffer.append(String.valueOf(seconds));
			buffer.append(secStr);
		}

		return buffer.toString();
	}

	/**
	 * The server list is used when it has an entry at the checked index. Otherwise indexes 0 to 2
	 * read the comma-separated seconds resource, and anything else gives "0".
	 */
	private String getAuthNum(ArrayList<ResAttendStatusRefresh.AuthNumList> authNumList, int checkedIndex) {
		if (authNumList != null && authNumList.size() > checkedIndex) {
			return authNumList.get(checkedIndex).authNum;
		}

		Activity activity = getActivity();
		if (activity == null) {
			return "0";
		}

		if (checkedIndex < 3) {
			String[] secs = activity.getString(R.string.recertification_minute_tabs_secs).split(",");
			return secs[checkedIndex];
		}

		return "0";
	}

	private void initDataManager() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		dataManager = ((SCampusApplication) activity.getApplication()).getAccountStore();
	}

	private DigitViewHolder bindDigitViews(View view) {
		DigitViewHolder holder = new DigitViewHolder();

		holder.digit1 = (TextView) view.findViewById(R.id.RECERTIFICATION_NUM1);
		holder.digit2 = (TextView) view.findViewById(R.id.RECERTIFICATION_NUM2);
		holder.digit3 = (TextView) view.findViewById(R.id.RECERTIFICATION_NUM3);
		holder.digit4 = (TextView) view.findViewById(R.id.RECERTIFICATION_NUM4);

		return holder;
	}

	/**
	 * The keys read here must match the ones written by newInstance.
	 */
	private void init() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}

		lectureId = args.getString("lecture_Id");

		lectureDay = args.getString("lecture_day");
		classSort  = args.getString("classSort");
		makeupYn =  args.getString("lecture_makeup_yn");
		cancelSeq =  args.getString("lecture_cancel_seq");
		authNumList = args.getParcelableArrayList("auth_num_list");

		// The first number is generated only after the arguments are read, so the digit views are
		// filled as soon as the view exists.
		generateNumber();
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recertification, container, false);

		digitViews = bindDigitViews(view);

		minuteTabs = (TabButtonGroup) view.findViewById(R.id.RECERTIFICATION_MINUTE_TABS);
		processTabs = (TabButtonGroup) view.findViewById(R.id.RECERTIFICATION_PROCESS_TABS);
		view.findViewById(R.id.RECERTIFICATION_BTN_RECREATE).setOnClickListener(this);
		view.findViewById(R.id.RECERTIFICATION_BTN_CANCEL).setOnClickListener(this);
		view.findViewById(R.id.RECERTIFICATION_BTN_START).setOnClickListener(this);

		TextView dscpCodeTxt = (TextView) view.findViewById(R.id.DSCP_CODE);
		TextView guide1Txt = (TextView) view.findViewById(R.id.RECERTIFICATION_GUIDE1);
		TextView guide2Txt = (TextView) view.findViewById(R.id.RECERTIFICATION_GUIDE2);
		TextView guide3Txt = (TextView) view.findViewById(R.id.RECERTIFICATION_TIMESET);
		TextView guide4Txt = (TextView) view.findViewById(R.id.RECERTIFICATION_FAILED_PROCESS);

		Bundle bundle = getArguments();
		if (bundle != null) {
			dscpCodeTxt.setText(bundle.getString("lecture_dscp_code"));
		}
		guide1Txt.setText(Html.fromHtml(getString(R.string.recertification_guide1)));
		guide2Txt.setText(Html.fromHtml(getString(R.string.recertification_guide2)));
		guide3Txt.setText(Html.fromHtml(getString(R.string.recertification_timeset)));
		guide4Txt.setText(Html.fromHtml(getString(R.string.recertification_failed_process)));

		// Without an activity the view is returned before the data manager and the arguments are
		// loaded.
		Activity activity = getActivity();
		if (activity == null) {
			return view;
		}

		initDataManager();
		init();

		// Formatted times are joined with the comma resource and then split on ",", so each entry
		// becomes one tab only when that resource is "," and no label contains a comma.
		StringBuffer authMinBuffer = new StringBuffer();

		if (authNumList != null) {
			for (ResAttendStatusRefresh.AuthNumList num : authNumList) {
				if (authMinBuffer.length() > 0) {
					authMinBuffer.append(activity.getString(R.string.comma));
				}
				authMinBuffer.append(formatTime(num.authNum));
			}
		}

		// With a null or empty list the minute tabs keep the buttons from the layout, and
		// getAuthNum falls back to the seconds resource.
		if (authMinBuffer.length() > 0) {
			String[] tabs = authMinBuffer.toString().split(",");
			minuteTabs.rebuildButtons(activity, tabs);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		if (!canExcute()) {
			return;
		}

		int resId = v.getId();
		if (resId == R.id.RECERTIFICATION_BTN_RECREATE) {
			generateNumber();
		} else if (resId == R.id.RECERTIFICATION_BTN_CANCEL) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
		} else if (resId == R.id.RECERTIFICATION_BTN_START) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}

			// Both tab groups need a selection before a request is made; each missing one shows
			// its own alert dialog and stops.
			if (!minuteTabs.hasCheckedButton()) {
				SimpleDialog dialog = new SimpleDialog(activity);
				dialog.setTitleText(getString(R.string.alert));
				dialog.setContent(getString(R.string.recertification_attendance_time));
				dialog.setCloseVisible(false);
				((SCampusApplication) activity.getApplication()).showDialog(dialog);
				return;
			}

			if (!processTabs.hasCheckedButton()) {
				SimpleDialog dialog = new SimpleDialog(activity);
				dialog.setTitleText(getString(R.string.alert));
				dialog.setContent(getString(R.string.recertification_attendance_status));
				dialog.setCloseVisible(false);
				((SCampusApplication) activity.getApplication()).showDialog(dialog);
				return;
			}

			int minuteIndex = minuteTabs.getCheckedButtonIndex();
			int processIndex = processTabs.getCheckedButtonIndex();

			String authTime = getAuthNum(authNumList, minuteIndex);
			String authFlag = getProcessCode(processIndex);

			showLoading(activity.getString(R.string.recertification_loading), tag);
			// Any earlier request on this listener is cancelled before the new one is sent, so
			// only one response reaches the screen.
			dataManager.cancelRequest(statusListener);
			dataManager.attendCertificateForPro(lectureId,lectureDay, authTime, String.valueOf(certNumber), authFlag,classSort,makeupYn,cancelSeq, statusListener);
		}
	}

	@Override
	public void onDestroyView() {
		hideLoading(tag);
		dataManager.cancelRequest(statusListener);

		super.onDestroyView();
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	private String getProcessCode(int checkedIndex) {
		// Index 0 maps to "C"; every other process tab maps to "U".
		return checkedIndex == 0 ? "C" : "U";
	}

	@Override
	public void refresh() {
	}

	private HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForPro> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForPro>() {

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
		public void onSuccess(ResMsgHeader header, ResAttendCertificateForPro body) {
			if (TextUtils.equals(header.resCd, "000000")) {
				// A null name with flag 1 (POP_BACK_STACK_INCLUSIVE) pops every entry on the back
				// stack, not just this screen.
				fm.popBackStack(null, 1);
			} else {
				showToast(header.resMsg);
			}

			hideLoading(tag);
		}

	};

	/**
	 * Holds the four digit views, filled from thousands down to units by generateNumber.
	 */
	private class DigitViewHolder {

		TextView digit1;
		TextView digit2;
		TextView digit3;
		TextView digit4;

	}

}
