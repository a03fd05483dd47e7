/*
 * Shows one student's attendance detail for a lecture session: profile photo, name, major, student
 * number, the recorded reason and a line of attendance counts. A caller builds it through
 * newInstance, which packs the lecture and class identifiers into the arguments Bundle. getView
 * inflates the layout, takes the image loader and the AttendanceApi from the application, binds
 * the views and then calls init, which reads the arguments back and starts the request. The shared
 * statusListener fills the views from the first entry of the reply. Tapping the history row pushes
 * an AttendHistoryFragment, and onDestroyView cancels any pending request.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.AttendInfoArrow;
import kr.ac.daldator.attendance.ui.component.AttendInfoButton;

public class AttendDetailFragment extends ActionBarFragment implements
		View.OnClickListener {
	private String TAG = AttendDetailFragment.class.getSimpleName();

	private ImageLoader imageLoader;
	private AttendanceApi service;
	private DetailViewHolder holder;
	private AttendInfoButton reasonView;
	private AttendInfoArrow historyArrow;

	private String lectureId;
	private String week;
	/** 요일 */
	private String day;
	private String term;
	private String cancelSeq;

	/** 도메인 코드 */
	private String domainCd;
	/** 과목 번호 */
	private String subjectNum;
	/** 분반 */
	private String classes;
	/** 실습분반 */
	private String pracClass;
	/** 학번 */
	private String stdInfo;

	private String classSort;

	/**
	 * Writes each value into the caller's Bundle under fixed keys that init reads back, so a key
	 * renamed here must be renamed there as well; that same Bundle becomes the fragment's
	 * arguments.
	 */
	public static AttendDetailFragment newInstance(Bundle args,
			String lectureId, String week, String day, String term,
			String cancelSeq, String domainCd, String subjectNum,
			String classes, String pracClass, String stdInfo, String classSort) {
		args.putString("lecture_Id", lectureId);
		args.putString("week", week);
		args.putString("day", day);
		args.putString("term", term);
		args.putString("cancel_seq", cancelSeq);

		args.putString("domain_cd", domainCd);
		args.putString("subject_num", subjectNum);
		args.putString("classes", classes);
		args.putString("prac_class", pracClass);
		args.putString("stdInfo", stdInfo);

		args.putString("classSort", classSort);

		AttendDetailFragment f = new AttendDetailFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * The placeholder drawable is set as both the default and the error image, so a missing photo
	 * and a failed download show the same fallback.
	 */
	private DetailViewHolder bindViews(View v) {
		DetailViewHolder holder = new DetailViewHolder();
		holder.image = (NetworkImageView) v.findViewById(R.id.ATTEND_DETAIL_IMG);
		holder.name = (TextView) v.findViewById(R.id.ATTEND_DETAIL_NAME);
		holder.major = (TextView) v.findViewById(R.id.ATTEND_DETAIL_MAJOR);
		holder.num = (TextView) v.findViewById(R.id.ATTEND_DETAIL_NUM);
		holder.noti = (TextView) v.findViewById(R.id.ATTEND_DETAIL_NOTI);

		holder.image.setDefaultImageResId(R.drawable.img_profile_no);
		holder.image.setErrorImageResId(R.drawable.img_profile_no);
		return holder;
	}

	/**
	 * Fills the holder from one response item. A location-check icon goes at the right end of the
	 * name only when signAlertBleLoc equals "Y"; otherwise 0 clears it. A non-empty hbChk is
	 * appended in parentheses, so a major of Math with hbChk 2 reads Math(2). A null or empty noti
	 * hides its view.
	 */
	private void bindStudentInfo(DetailViewHolder holder, ImageLoader image,
			String imageUrl, String name, String major, String hbChk, String num,
								 String signAlertBleLoc, String noti) {

		holder.image.setImageUrl(imageUrl, image);
		holder.name.setText(name);
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				TextUtils.equals(signAlertBleLoc, "Y") ? R.drawable.icon_location_check : 0, 0);
		holder.major.setText(major);
		if (hbChk != null && hbChk.length() > 0) {
			holder.major.append("(" + hbChk + ")");
		}
		holder.num.setText(num);
		holder.noti.setVisibility(TextUtils.isEmpty(noti) ? View.GONE
				: View.VISIBLE);
		holder.noti.setText(noti);
	}

	private class DetailViewHolder {
		/** 이미지 */
		public NetworkImageView image;
		/** 이름 */
		public TextView name;
		/** 전공 */
		public TextView major;
		/** 학번 */
		public TextView num;
		/** 공지사항 */
		public TextView noti;
	}

	/**
	 * Needs service already set, which getView does before calling it. Without arguments it
	 * returns and no request is made. Cancelling first through the same listener leaves only one
	 * reply to reach the views; the literals "0" and "4" are passed as they stand.
	 */
	private void init() {
		Bundle b = getArguments();
		if (b == null) {
			return;
		}
		lectureId = b.getString("lecture_Id");
		week = b.getString("week");
		day = b.getString("day");
		term = b.getString("term");
		cancelSeq = b.getString("cancel_seq");

		domainCd = b.getString("domain_cd");
		subjectNum = b.getString("subject_num");
		classes = b.getString("classes");
		pracClass = b.getString("prac_class");
		stdInfo = b.getString("stdInfo");
		classSort = b.getString("classSort");
		showLoading(TAG);
		service.cancelRequest(statusListener);
		service.getLectureAttendStudentList(
				lectureId, "0", week, day,term, cancelSeq, domainCd, subjectNum,
				classes, pracClass, "4", stdInfo, classSort, statusListener);
	}

	/**
	 * The same listener instance is used both to request and to cancel, so cancelRequest in init
	 * and onDestroyView matches the request started here.
	 */
	private HttpBaseConnectionTask.OnStatusListener<ResLectureAttendStudentListForPro> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResLectureAttendStudentListForPro>() {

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
                      ResLectureAttendStudentListForPro response) {
			// Only result code 000000 counts as success; any other code shows the server message
			// as a toast. Only the first list entry is shown, and a null or empty list leaves the
			// views untouched while the loading indicator still closes below.
			if (TextUtils.equals(resheader.resCd, "000000")) {
				if (response.studentAttendList != null
						&& response.studentAttendList.size() > 0) {
					ResLectureAttendStudentListForPro.StudentAttendList item = response.studentAttendList
							.get(0);
					String note = null;
					// The note line appears only when signFailAttend is "Y"; otherwise note stays
					// null and bindStudentInfo hides it.
					if (TextUtils.equals(item.signFailAttend, "Y")) {
						note = getString(R.string.smart_attend_detail_below);
					}

					bindStudentInfo(holder, imageLoader, item.stdImgUrl,
							item.stdNm, item.classNm, item.hbChk, item.stdId,
							item.signAlertBleLoc, note);

					// An empty or null reason is replaced by the none string, so the row is never
					// blank.
					reasonView
							.setContent(!TextUtils.isEmpty(item.reason) ? item.reason
									: getString(R.string.none));

					// The format string takes attendCnt, lateCnt, earlyCnt and absenceCnt in that
					// order, and the result is parsed as HTML before display.
					String format = getString(R.string.attend_detail_history_content);
					String count = String.format(format, item.attendCnt,
							item.lateCnt, item.earlyCnt, item.absenceCnt);
					historyArrow.setContent(Html.fromHtml(count));
				}
			}else {
				showToast(resheader.resMsg);
			}
			hideLoading(TAG);
		}
	};

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_attend_detail, container,
				false);
		// The loader and the API must be fetched here, before bindViews and init use them.
		SCampusApplication app = (SCampusApplication) getActivity().getApplication();
		imageLoader = app.getImageLoader();
		holder = bindViews(v);
		service = app.getAccountStore();

		reasonView = (AttendInfoButton) v
				.findViewById(R.id.ATTEND_INFO_DETAIL_REASON);
		historyArrow = (AttendInfoArrow) v
				.findViewById(R.id.ATTEND_INFO_DETAIL_HISTORY);
		historyArrow.setOnClickListener(this);

		// init has to run after holder, reasonView and historyArrow are bound, because the reply
		// writes into all of them.
		init();
		return v;
	}

	@Override
	public void onClick(View v) {
		if (!canExcute()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.ATTEND_INFO_DETAIL_HISTORY) {
			// Adds the history fragment on top of this one in the base container instead of
			// replacing it, and records the transaction under this class name so Back returns
			// here.
			androidx.fragment.app.FragmentTransaction tr = fm.beginTransaction();
			AttendHistoryFragment f = AttendHistoryFragment.newInstance(
					new Bundle(), stdInfo, term, lectureId, term, domainCd,
					subjectNum, classes, pracClass, classSort);
			tr.add(getBaseContainerId(), f, f.getClass()
					.getSimpleName());
			tr.addToBackStack(AttendDetailFragment.class.getSimpleName());
			tr.commit();
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling before super keeps a late reply from writing into views that are being torn
		// down.
		service.cancelRequest(statusListener);
		super.onDestroyView();
	}

	@Override
	public void refresh() {

	}

	@Override
	public void setActionBar(ActionBar ab) {
		ab.setBackVisible(true);
		ab.setMenuVisible(true);
	}

}
