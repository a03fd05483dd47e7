/*
 * Collects a four-digit certification code from four single-character text boxes and submits it
 * with the login id, year term, lecture id and classSort taken from the fragment arguments.
 * textWatcher moves focus forward as each box gets input, and keyListener moves it back on delete,
 * so the boxes act like one code field. On a success code, the MainStuFragment found by tag gets
 * refresh flags in its arguments and the whole back stack is popped. Errors and cancels show a
 * toast.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask.OnStatusListener;
import kr.ac.daldator.attendance.ui.component.ActionBar;

public class StudentCertificationFragment extends ActionBarFragment implements OnClickListener {
	private String tag = StudentCertificationFragment.class.getSimpleName();

	/**
	 * Holds the layout root and the four digit boxes in input order. The index order matters,
	 * because focus moves by index.
	 */
	private class CertificationViews {
		View root;
		TextView[] digitViews;
	}

	private CertificationViews certificationViews;
	private Button submitButton;
	private Dialog progressDialog;
	
	private String loginId;
	private String yearTerm;
	private String lectureId;
	private String classSort;

	private AttendanceApi api;

	public static StudentCertificationFragment newInstance(Bundle args, String loginId,
			String yearTerm, String lectureId, String classSort) {
		args.putString("login_id", loginId);
		args.putString("year_term", yearTerm);		
		args.putString("lecture_Id", lectureId);
		args.putString("classSort", classSort);
		StudentCertificationFragment fragment = new StudentCertificationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void initApi() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		api = ((SCampusApplication) activity.getApplication()).getAccountStore();
	}

	/**
	 * Fills digitViews 0 to 3 from NUM1 to NUM4. The focus handlers and the submit concatenation
	 * both follow this order.
	 */
	private CertificationViews createViews(View root) {
		CertificationViews createdView = new CertificationViews();
		createdView.root = root;
		createdView.digitViews = new TextView[4];
		createdView.digitViews[0] = (TextView) root.findViewById(R.id.STUDENT_CERTIFICATION_NUM1);
		createdView.digitViews[1] = (TextView) root.findViewById(R.id.STUDENT_CERTIFICATION_NUM2);
		createdView.digitViews[2] = (TextView) root.findViewById(R.id.STUDENT_CERTIFICATION_NUM3);
		createdView.digitViews[3] = (TextView) root.findViewById(R.id.STUDENT_CERTIFICATION_NUM4);
		return createdView;
	}

	private void init() {
		// Every digit box shares the same watcher and key listener, which find the active box
		// through the activity's current focus rather than through their own arguments.
		certificationViews.root.setOnClickListener(this);
		for (TextView view : certificationViews.digitViews) {
			view.addTextChangedListener(textWatcher);
			view.setOnKeyListener(keyListener);
		}
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_student_certification, container, false);
		certificationViews = createViews(mainView);
		submitButton = (Button) mainView.findViewById(R.id.STUDENT_CERTIFICATION_BTN);
		submitButton.setOnClickListener(this);
		Bundle args = getArguments();
		if (args != null) {
			loginId = args.getString("login_id");
			yearTerm = args.getString("year_term");
			lectureId = args.getString("lecture_Id");
			classSort = args.getString("classSort");
		}
		// initApi leaves api unset when the fragment has no activity.
		initApi();
		init();
		return mainView;
	}

	/* ********************************* Listeners */
	private OnStatusListener<ResAttendCertificateForStu> certificateListener = new OnStatusListener<ResAttendCertificateForStu>() {
		@Override
		public void onSuccess(ResMsgHeader header, ResAttendCertificateForStu response) {
			if (TextUtils.equals(header.resCd, "000000")) {
				// 이벤트 전송대신 상위 화면 인자에 refresh 표시
				Fragment fragment = fm.findFragmentByTag(MainStuFragment.class.getSimpleName());
				// The flags are written into the found fragment's argument Bundle, for that
				// fragment to read later. Nothing is set when no fragment has that tag.
				if (fragment != null) {
					Bundle fragmentArgs = fragment.getArguments();
					fragmentArgs.putBoolean("refresh", true);
					fragmentArgs.putBoolean("refresh_skip_ble", true);
				}
				if (getActivity() == null) {
					hideLoading(tag);
					return;
				}
				// Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name it pops every
				// back-stack entry. This step is skipped when the fragment has no activity.
				fm.popBackStack(null, 1);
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
			showToast(R.string.toast_fail);
		}
	};

	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// On a delete press, a focused box with text is only cleared. A focused empty box in
			// positions 1 to 3 moves focus to the previous box and clears it. For example, with
			// boxes 1, 2 and empty and focus on the third, delete empties the second box and
			// focuses it. Returning false leaves the key event for normal handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_DEL) {
				Activity activity = getActivity();
				if (activity != null) {
					View focused = activity.getCurrentFocus();
					if (focused instanceof TextView) {
						TextView focusedText = (TextView) focused;
						if (focusedText.length() > 0) {
							focusedText.setText(null);
							return false;
						}
					}
					if (certificationViews.digitViews[1].equals(focused)) {
						certificationViews.digitViews[0].requestFocus();
						certificationViews.digitViews[0].setText(null);
					} else if (certificationViews.digitViews[2].equals(focused)) {
						certificationViews.digitViews[1].requestFocus();
						certificationViews.digitViews[1].setText(null);
					} else if (certificationViews.digitViews[3].equals(focused)) {
						certificationViews.digitViews[2].requestFocus();
						certificationViews.digitViews[2].setText(null);
					}
				}
			}
			return false;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Auto focus change
			if (count > 0) {
				// count above zero means characters were inserted, so deletions never move focus
				// forward. From the last box, focus stays where it is.
				Activity activity = getActivity();
				if (activity != null) {
					View focused = activity.getCurrentFocus();
					if (certificationViews.digitViews[0].equals(focused))
						certificationViews.digitViews[1].requestFocus();
					else if (certificationViews.digitViews[1].equals(focused))
						certificationViews.digitViews[2].requestFocus();
					else if (certificationViews.digitViews[2].equals(focused))
						certificationViews.digitViews[3].requestFocus();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		if (!canExcute())
			return;
		switch (v.getId()) {
		case R.id.STUDENT_CERTIFICATION_BTN:
			StringBuffer buffer = new StringBuffer();
			for (TextView view : certificationViews.digitViews) {
				CharSequence text = view.getText();
				// Each box must be non-empty with a digit as its first character; boxes 1, 2, 3, 4
				// give the code "1234". Only the first character is checked, but the whole text is
				// appended.
				if (TextUtils.isEmpty(text) || !Character.isDigit(text.charAt(0))) {
					showToast(R.string.guide_certification_check);
					return;
				}
				buffer.append(text);
			}
			showLoading(tag);
			// Any earlier certificate request is cancelled before the new one is sent.
			api.cancelRequest(certificateListener);
			api.attendCertificateForStu(loginId, yearTerm, buffer.toString(),
					lectureId, classSort, null, certificateListener);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the pending certificate request and hides loading before the view goes away.
		hideLoading(tag);
		api.cancelRequest(certificateListener);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		// Hides the back button and shows the menu in the action bar.
		actionBar.setBackVisible(false);
		actionBar.setMenuVisible(true);
	}
}
