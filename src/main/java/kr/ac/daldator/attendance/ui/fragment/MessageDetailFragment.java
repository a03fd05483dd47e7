/*
 * Shows one push message, with its title and date taken from the arguments and its body fetched by
 * message id. newInstance packs id, title and date into the given Bundle. getView binds the views,
 * looks up the API store and calls init, which fills the header and requests the detail.
 * statusListener writes the body and hides the loading indicator on every path. The confirm button
 * pops back to the message list.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResPushHistoryDetail;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.utils.DateUtils;

public class MessageDetailFragment extends ActionBarFragment implements View.OnClickListener {

	private String tag = MessageDetailFragment.class.getSimpleName();

	private AttendanceApi dataManager;

	private TextView titleView;
	private TextView dateView;
	private TextView contentView;

	/**
	 * Writes the "id", "title" and "date" keys into the caller's bundle, replacing any values
	 * already stored under those keys.
	 */
	public static MessageDetailFragment newInstance(Bundle arguments, String msgId, String msgTitle, String msgDate) {

		arguments.putString("id", msgId);
		arguments.putString("title", msgTitle);
		arguments.putString("date", msgDate);

		MessageDetailFragment fragment = new MessageDetailFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	private void init() {
		Bundle args = getArguments();
		// Without arguments nothing is requested and no loading indicator is shown.
		if (args == null) {
			return;
		}

		String msgId = args.getString("id");
		String msgTitle = args.getString("title");
		String msgDate = args.getString("date");

		titleView.setText(msgTitle);
		dateView.setText(DateUtils.formatShortDate(msgDate));

		// Every statusListener path hides the indicator with this same tag, so it closes on
		// success, error or cancel.
		showLoading(tag);

		dataManager.cancelRequest(statusListener);
		dataManager.getPushHistoryDetail(msgId, statusListener);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messagebox_detail, container, false);

		titleView = (TextView) view.findViewById(R.id.MESSAGE_DETAIL_TITLE);
		dateView = (TextView) view.findViewById(R.id.MESSAGE_DETAIL_DATE);
		contentView = (TextView) view.findViewById(R.id.MESSAGE_DETAIL_CONTENT);

		view.findViewById(R.id.MESSAGE_DETAIL_CONFIRM).setOnClickListener(this);

		Activity activity = getActivity();
		if (activity != null) {
			dataManager = ((SCampusApplication) activity.getApplication()).getAccountStore();
		}

		init();

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.MESSAGE_DETAIL_CONFIRM) {
			// Inclusive pop (flag 1) of the entry named after MessageBoxFragment removes this
			// detail screen and returns to the list.
			fm.popBackStack(MessageBoxFragment.class.getSimpleName(), 1);
		}
	}

	@Override
	public void onDestroyView() {
		hideLoading(tag);
		// Cancelling here keeps a late response from setting text on a destroyed view.
		dataManager.cancelRequest(statusListener);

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

	private HttpBaseConnectionTask.OnStatusListener<ResPushHistoryDetail> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResPushHistoryDetail>() {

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
		public void onSuccess(ResMsgHeader header, ResPushHistoryDetail body) {
			// The body text is set only for success code "000000"; otherwise the server's message
			// is shown as a toast.
			if (TextUtils.equals(header.resCd, "000000")) {
				contentView.setText(body.msgContent);
			} else {
				showToast(header.resMsg);
			}

			hideLoading(tag);
		}

	};

}
