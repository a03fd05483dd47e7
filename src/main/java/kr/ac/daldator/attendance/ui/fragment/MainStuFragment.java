/*
 * Shows a student's attendance screen for today's lecture and drives its refresh, BLE
 * certification and alarm scheduling. getView binds the view holders, reads the login bundle,
 * creates the handler and the dialog-hiding task, and only then applies the login data as the
 * first status, because applyStatusRefresh uses all of them. A refresh either scans beacons first
 * (auto attendance) or goes straight to a status request, and every successful status response is
 * rendered by applyStatusRefresh. Certification scans beacons, sends the strongest reading, and on
 * success triggers refresh. Each response also sets the term, lectureId and classSort fields that
 * later requests and screens read.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.dialog.CertificationDialog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.prefs.UrlConstants;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.activity.BaseActivity;
import kr.ac.daldator.attendance.ui.activity.BaseSMActivity;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.MainStuBottomItem;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.utils.PendingIntentUtils;
import kr.ac.daldator.attendance.utils.PeriodComparator;
import kr.ac.daldator.attendance.vo.OnStatusListener;

/**
 * 학생 메인 화면 Fragment
 */
public class MainStuFragment extends ActionBarFragment implements View.OnClickListener {

	/** 학생 출결 상태 코드 */
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_NOT_AUTHENTICATION = 1;
	private static final int STATE_ATTEND = 2;
	private static final int STATE_LATE = 3;
	private static final int STATE_EARLY = 4;
	private static final int STATE_ABSENCE = 5;
	/**
	 * attendStatusCode returns these codes, statusIconRes maps them to icons, and bindHeader
	 * treats STATE_DEFAULT as having no lecture.
	 */
	private static final int STATE_CLASS_CANCELATION = 6;

	/**
	 * Used as the key for every showLoading/hideLoading pair, so a hide from any callback clears
	 * the loading started by this fragment.
	 */
	private String TAG = MainStuFragment.class.getSimpleName();
	
	/**
	 * Set once per view in getView; the binding methods use them without null checks.
	 */
	private MainStuHeaderHolder headerViews;
	private MainStuCountHolder countViews;
	private MainStuBottomHolder bottomViews;
	
	/** 전달받은 로그인 정보 */
	private ResLogin loginData;
	/** 전달받은 현재 로그인 id */
	private String loginId;
	/** 전달받은 상태값 조회 시간 */
	private String baseTime;
	
	/** 요청시 검색에 사용될 학기 정보 */
	private String term;
	/** 출결 진행을 위한 lectureId */
	private String lectureId;
	/** 출결 진행을 위한 classSort */
	private String classSort;
	
	/** 출결 정보 요청 객체 */
	private AttendanceApi attendRequester;
	/** ble 인증 요청 객체 */
	private BeaconScanner certRequester;
	
	/**
	 * Created on first need and reused afterwards; later calls only update its info.
	 */
	private CertificationDialog certDialog;
	/**
	 * Created in getView and kept by the fragment instance, so a recreated view reuses the same
	 * handler and hide task.
	 */
	private Handler handler;
	/**
	 * Posted with a delay in applyStatusRefresh to dismiss certDialog; removed before each repost
	 * and in onDestroyView so at most one is pending.
	 */
	private Runnable hideDialogTask;
	private Dialog dialog;
	
	
	/**
	 * 학생 상태값 조회 요청 콜백
	 */
	private HttpBaseConnectionTask.OnStatusListener<ResAttendStatusRefresh> refreshListener = new HttpBaseConnectionTask.OnStatusListener<ResAttendStatusRefresh>() {
		
		@Override
		public void onSuccess(ResMsgHeader header, ResAttendStatusRefresh data) {
			// Only the "000000" result code is rendered. The header's sysTime becomes the base
			// time for the attendance window and alarm calculations, and loading is hidden on both
			// branches.
			if (TextUtils.equals(header.resCd, "000000")) {
				applyStatusRefresh(data, header.sysTime);
			} else {
				showToast(header.resMsg);
			}
			hideLoading(TAG);
		}
		
		@Override
		public void onError(Exception excption) {
			hideLoading(TAG);
			showToast(R.string.error_network);
		}
		
		@Override
		public void onCancel() {
			hideLoading(TAG);
		}
	};
	
	/**
	 * 학생 출결 요청 콜백
	 */
	private HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForStu> certListener = new HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForStu>() {
		
		@Override
		public void onSuccess(ResMsgHeader header, ResAttendCertificateForStu data) {
			// On success loading is not hidden here, because refresh starts a new status request
			// whose callback hides it; only a failure result hides it directly.
			if(TextUtils.equals(header.resCd, "000000")){
				refresh();
			}else {
				showToast(header.resMsg);
				hideLoading(TAG);
			}
		}
		
		@Override
		public void onError(Exception excption) {
			hideLoading(TAG);
			showToast(R.string.error_network);
		}
		
		@Override
		public void onCancel() {
			hideLoading(TAG);
		}
	};
	
	/**
	 * rssi 값이 가장 큰 항목 1개 값을 서버에 전송해야함.
	 */
	private OnStatusListener<ArrayList<BleList>> bleListener = new OnStatusListener<ArrayList<BleList>>() {
		
		@Override
		public void onStart() {
			// The loading shown when the certification button is tapped is hidden as soon as
			// scanning starts, not when the scan ends.
			hideLoading(TAG);
		}
		
		@Override
		public void onSuccess(ArrayList<BleList> results) {
			//대표 1개값만 추출
			ArrayList<BleList> list = new ArrayList<BleList>();
			BleList selected = null;
			// Picks the reading with the largest RSSI and skips zero values. For example, readings
			// -70, -55 and 0 select -55. An empty result still sends the request with an empty
			// list.
			int maxRssi = Integer.MIN_VALUE;
			for(BleList rssi : results) {
				Integer r = Integer.valueOf(rssi.bleRssi);
				if (r == null || r == 0) {
					continue;
				}
				if (r > maxRssi) {
					maxRssi = r;
					selected = rssi;
				}
			}
			if (selected != null) {
				list.add(selected);
			}
			// Cancels any pending certification request on the same listener so only the newest
			// one reports back.
			attendRequester.cancelRequest(certListener);
			attendRequester.attendCertificateForStu(loginId, term, null, lectureId, classSort, list, certListener);
		}
		
		@Override
		public void onError(Exception exception) {
			hideLoading(TAG);
			showToast(exception.getMessage());
		}
	};
	
	/**
	 * 자동 출결 설정시.. 새로 갱신 시점에는 ble 갱신후 상태값을 새로 받아와야 함
	 */
	private OnStatusListener<ArrayList<BleList>> bleRefreshListener = new OnStatusListener<ArrayList<BleList>>() {
		
		@Override
		public void onStart() {
			// A status request goes out as soon as the scan starts. loadStatus cancels the
			// previous request, so a later request with scan data replaces it if it is still
			// pending.
			loadStatus(null);
		}
		
		@Override
		public void onSuccess(ArrayList<BleList> data) {
			loadStatus(data);
		}
		
		@Override
		public void onError(Exception exception) {
			// A failed scan still refreshes the status, just without beacon data.
			loadStatus(null);
		}
	};
	
	
	@Override
	public void setActionBar(ActionBar actionBar) {
		// The "refresh" flag in the arguments is a one-shot request. Both flags are cleared after
		// use so later calls to setActionBar on the same arguments do not refresh again.
		actionBar.setBackVisible(false);
		actionBar.setMenuVisible(true);
		
		Bundle args = getArguments();
		if (args != null) {
			if (args.getBoolean("refresh")) {
				this.refreshAll(args.getBoolean("refresh_skip_ble"));
				args.putBoolean("refresh", false);
				args.putBoolean("refresh_skip_ble", false);
			}
		}
	}

	/**
	 * 수업 시작 전 인증 가능한 시간 내인지 확인한다.
	 * @param sTime 서버 시간
	 * @param beforeTime 인증 시작 전 수업 현재 피리오드 시작 몇 분전부터 인증을 시작할 수 있는지 시간
	 * @return 인증 가능한 시간이면 true
	 */
	private boolean isInAttendWindow(String sTime, String beforeTime,ArrayList<PeriodList> periodList) {
		// Needs at least 12 characters, because characters 8 to 11 hold the time in the same
		// four-character form as a period's startTime. Without periods there is no start time, so
		// it returns false.
		if (sTime == null || sTime.length() < 12 ) return false;
		if(periodList == null || periodList.size() <= 0) return false;
		
		long serverTime = DateUtils.timeToMillis(sTime.substring(8,12)) / 1000;
		// Periods are sorted in applyStatusRefresh before this is called, so index 0 is the
		// earliest period of the lecture.
		long lectureTime = DateUtils.timeToMillis(periodList.get(0).startTime) / 1000;

		try{
			// beforeTime is in minutes and the difference is in seconds. Example: server 08:50 and
			// start 09:00 give 600 s; beforeTime "10" allows up to 600 s, so the result is true,
			// while "5" gives false. An already started period gives a negative difference and
			// true. A null or non-numeric beforeTime throws NumberFormatException and ends as
			// false.
			if ((lectureTime - serverTime) <= (Integer.valueOf(beforeTime) * 60)) return true;
		}catch(NumberFormatException nfe){
			
		}
		
		return false;
	}
	
	/**
	 * 학생 계정 정보를 포함시켜, 학생 메인 화면을 생성한다. 
	 * @param loginData 학생 로그인 정보
	 * @return MainStuFragment
	 */
	public static MainStuFragment newInstance(Bundle args, ResLogin loginData, String loginId, String baseTime) {
		// Writes into the caller's bundle; getView reads these same three keys back.
		args.putParcelable("login_data", loginData);
		args.putString("login_id", loginId);
		args.putString("base_time", baseTime);

		MainStuFragment fragment = new MainStuFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private class MainStuHeaderHolder {
		public TextView titleView;
		public TextView guideView;
		
		public View timeContainer;
		public View professorContainer;
		
		public TextView timeView;
		public TextView professorView;
		
		public ImageView statusIcon;
		public TextView weekView;
		public View weekSuffix;
		public View weekSuffixEn;
		public TextView locationView;
	}

	private class MainStuCountHolder {
		public TextView firstCount;
		public TextView secondCount;
		public TextView thirdCount;
		public TextView fourthCount;
	}
	
	private class MainStuBottomHolder {
		public MainStuBottomItem myCertButton;
		public MainStuBottomItem proCertButton;
		public MainStuBottomItem oppositionButton;
		// 새로고침 버튼
		public ImageButton refreshButton;
	}
	
	
	/**
	 * Needs an attached activity for getString, otherwise it returns null. Example: "Main" and
	 * "301" become "Main 301", while an empty room leaves "Main" followed by a space.
	 */
	private String buildLocation(String buildingNm, String roomNm) {
		if (getActivity() == null) return null;
		
		StringBuffer locationStr = new StringBuffer();
		
		if (!TextUtils.isEmpty(buildingNm))
			locationStr.append(buildingNm).append(getString(R.string.space));

		if (!TextUtils.isEmpty(roomNm))
			locationStr.append(roomNm);
		return locationStr.toString();
	}
	
	/**
	 * 담당 교수 meta 정보를 기반으로, header에서 표시할 교수 정보 문자열을 구성한다. 
	 * @return 교수 정보 합성 문자열
	 */
	private String buildProfessorNames(ArrayList<LectureList.ProfList> data) {
		// Names are joined with a comma and a space. Outside English each name also gets a space
		// and the professor suffix. An empty list gives an empty string, and a null list or a
		// detached fragment gives null.
		if (getActivity() == null || data == null) return null;

		StringBuffer professorStr = new StringBuffer();
		for (LectureList.ProfList profList : data) {
			if (professorStr.length() > 0) {
				professorStr.append(getString(R.string.comma)).append(getString(R.string.space));
			}
			
			if(CommonUtils.getLanguage().equals("en")){
				professorStr.append(profList.profNm); 
			}else{ 
				professorStr.append(profList.profNm).append(getString(R.string.space)).append(getString(R.string.professor));
			}
		}
		
		return professorStr.toString();
	}
	
	/**
	 * 서버 응답 코드 및 상태 값에 따라.. 변환가능한 상태값 코드를 반환한다.
	 * @param status - 서버 응답 코드
	 * @param proStatus- 서버 상태값 코드
	 * @return 학생 상태 코드
	 */
	private int attendStatusCode(String status, String proStatus) {
		
		// Cancellation in proStatus is checked first and overrides any attendance status. Other
		// values are compared with string resources, and a status matching none of them gives
		// STATE_DEFAULT, which bindHeader shows as no lecture.
		int result = STATE_DEFAULT;
		if (TextUtils.equals(getString(R.string.class_cancellation_fixed), proStatus)) { 
			result = STATE_CLASS_CANCELATION;
		} else if (TextUtils.equals(getString(R.string.attend_status_non_certified), status)) {
			result = STATE_NOT_AUTHENTICATION; 
		} else if (TextUtils.equals(getString(R.string.attend_status_attend), status)) {
			result = STATE_ATTEND; 
		} else if (TextUtils.equals(getString(R.string.attend_status_late), status)) {
			result = STATE_LATE;
		} else if (TextUtils.equals(getString(R.string.attend_status_early), status)) { 
			result = STATE_EARLY;
		} else if (TextUtils.equals(getString(R.string.attend_status_absence), status)) {
			result = STATE_ABSENCE;
		};
		return result;
	}
	@SuppressLint("NewApi")
	private void applyStatusRefresh(ResAttendStatusRefresh data, String baseTime) {
		// Renders one status response. Sorting the period lists first is required, because the
		// window check reads the first period and the alarm code reads both the first and the
		// last.
		final int SDKVersion = Build.VERSION.SDK_INT;
		final Activity activity = getActivity();
		if (activity == null) return;
		
		//일자 별 수업들에 대해 정렬 처리
		for(LectureList l : data.todayLectureList) {
			if (l == null || l.periodList == null) continue;
			Collections.sort(l.periodList, PeriodComparator.periodComparator);
		}
		// The hosting activity receives the whole response and base time before this fragment
		// binds its own views.
		if(activity instanceof BaseSMActivity) {
			((BaseSMActivity)activity).updateAttendStatus(data,baseTime);
		}
		
		String posStr = getString(R.string.main_pro_week);
		
		this.term = data.term;
		// If the response has no term, the first term of the login data is used, so later status
		// requests still carry a term.
		if (TextUtils.isEmpty(this.term) && loginData != null && loginData.termList != null && loginData.termList.size() > 0) {
			this.term = loginData.termList.get(0).yearTerm;
		}
		
		this.lectureId = data.lectureId;
		LectureList lectureData = null;
		
		// The lecture shown is the one in today's list whose lectureId and classSort both match
		// the response; if none match, lectureData stays null and the default header is shown.
		for(LectureList lecture : data.todayLectureList) {
			//동일 강좌번호(lectureId)와 분반(classSort) 가지는 데이터 검색
			if(TextUtils.equals(data.lectureId, lecture.lectureId) && TextUtils.equals(data.classSort, lecture.classSort)) {
				lectureData = lecture;
				break;
			}
		}
		
		boolean bleVisible = false, bottomVisible = false;
		this.classSort = data.classSort;
		Spanned weekStr = null;
		
		String timeStr = null;
		String titleStr = null;
		String professorStr = null;
		// Starts at 0, which equals STATE_DEFAULT, so a missing lecture binds the "no lecture"
		// header.
		int attendStatus = 0;
		
		if (lectureData != null) {
			String curWeekStr = lectureData.currentPeriod; // 진행 주차
			String totalWeekStr = lectureData.totalPeriod; // 진행 총 주차 표시
			
			// main_pro_week is formatted with the current and total week and then parsed as HTML.
			String contentStr = String.format(posStr, curWeekStr, totalWeekStr);
			weekStr = Html.fromHtml(contentStr.toString());

			timeStr = DateUtils.formatDateText(activity, data.attendTime); // 서버 응답 시간에 따라... 표시할 출첵 문구 표시
			
			titleStr = lectureData.lectureNm; // 서버 제공 수업명
			
			professorStr = buildProfessorNames(lectureData.profList); 
			
			String locationString =buildLocation(lectureData.buildingNm, lectureData.roomNm); 
			
			attendStatus = attendStatusCode(data.attendStatus, lectureData.lectureProcStatus);
			
			bindHeader(headerViews, titleStr, timeStr, professorStr, attendStatus, weekStr, locationString);
			
			// bottomVisible ends up enabling the opposition button. It is set only when the
			// student is not already marked present and the lecture is in progress or within the
			// pre-start window.
			if(attendStatus != STATE_ATTEND) {
				if(TextUtils.equals(getString(R.string.ing_lecture), lectureData.lectureProcStatus)) {
					bottomVisible = true;
				} else if (TextUtils.equals(getString(R.string.before_lecture), lectureData.lectureProcStatus)) {
						bottomVisible = isInAttendWindow(baseTime, lectureData.attendStartTime, lectureData.periodList);
				}
			}
			
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			PendingIntent endIntent, startIntent;
			// The distinct request codes 21 and 20 keep the stop and start intents apart.
			// FLAG_UPDATE_CURRENT reuses the same PendingIntent, so scheduling again replaces the
			// earlier alarm instead of adding another.
			endIntent = PendingIntentUtils.getBroadcastPendingIntent(activity, 21, new Intent("action.ble.stop_observing"), PendingIntent.FLAG_UPDATE_CURRENT);
			startIntent = PendingIntentUtils.getBroadcastPendingIntent(activity, 20, new Intent("action.ble.observing"), PendingIntent.FLAG_UPDATE_CURRENT);
			
			boolean autoTime = CommonUtils.isAutoTimeEnabled(activity);
			boolean hasBLE = false;
			try {
				// An IllegalStateException from the support check is treated as no BLE support.
				hasBLE = CommonUtils.checkBleSupport(activity);
			} catch(IllegalStateException e){
			}
			
			//해당 단말에서 지원
			if (hasBLE) {
				// The BLE certification button can only be enabled while the student is unmarked
				// or not yet authenticated and the response allows BLE attendance ("Y"). It is
				// always enabled while the lecture is in progress, and before the lecture only
				// inside the attendance window.
				if (STATE_DEFAULT == attendStatus || STATE_NOT_AUTHENTICATION == attendStatus) {
					if(TextUtils.equals(data.bleAttendYN, "Y")) {
						if(TextUtils.equals(getString(R.string.ing_lecture), lectureData.lectureProcStatus)) {// 수업 진행 중인 경우
							bleVisible = true; // 무조건 표시
						} else if(TextUtils.equals(getString(R.string.before_lecture), lectureData.lectureProcStatus)) { //수업 시작 전인 경우 
							bleVisible = isInAttendWindow(baseTime, lectureData.attendStartTime, lectureData.periodList);
						}
					}
				} else if (autoTime && (STATE_ATTEND == attendStatus || STATE_LATE == attendStatus) ) { // 출석 또는 지각 상태
					String obseverStartTime = "";
					long obseverEndTime = 0;
					if (lectureData.periodList != null
							&& lectureData.periodList.size() > 0) {
						// 현재 주차에 해당하는 수업의 종료시간을 endTime 에 추가시킨다, 초를 별도 추가시켜준다.
						PeriodList period = lectureData.periodList
								.get(lectureData.periodList.size() - 1);
						// The stop time is the start date plus the last period's end time plus
						// "00" seconds, minus one minute. Example: an end time of 1050 gives an
						// alarm at 10:49:00.
						obseverEndTime = DateUtils.toMillis(lectureData.startDate
								+ period.endTime + "00") - 60 * 1000;
						
						SLog.debug("MainStuFragment", "++ init obseverEndTime : " + new Date(obseverEndTime));
						
						// 현재 주차에 해당하는 수업의 시작 시간을 startTime 에 추가시킨다, 초를 별도 추가시켜준다.
						period = lectureData.periodList.get(0);
						obseverStartTime = lectureData.startDate
								+ period.startTime + "00";
					}
					
					// 강제 종료 AlarmManager 등록
					if(SDKVersion >= 19){
						// From API 19, set may deliver late, so setExact is used there to stop on
						// time.
						alarmManager.setExact(AlarmManager.RTC, obseverEndTime, endIntent);
					}else{
						alarmManager.set(AlarmManager.RTC, obseverEndTime, endIntent);
					}
					
					// The interval is at least 10 minutes and the stored value in minutes is used
					// only when larger. Example: "15" gives 900000 ms, while "5" or a non-numeric
					// value keeps 600000 ms.
					String observeIntervalMinuteStr = AppPreferences.getPeriod(activity);
					//Periodic Alarm::
					long interval = 10 * 60 * 1000;
					if (!TextUtils.isEmpty(observeIntervalMinuteStr)) {
						try {
							long interval2 = Long.valueOf(observeIntervalMinuteStr)
									* 60 * 1000;
							if (interval2 > interval) {
								interval = interval2;
							}
						} catch (NumberFormatException e) {
						}
					}
					// Adds 0 to 59 seconds of random offset to the first start alarm.
					int rand = new Random().nextInt(60);
					long obseverStartTimeMillis = DateUtils.toMillis(obseverStartTime)
							+ interval + (rand * 1000);
					
					// 알람 등록 요청 시간과 obseverStartTimeMillis 를 비교한다..
					long currentTime = DateUtils.toMillis(baseTime);
					
					long diff = obseverStartTimeMillis - currentTime;
					SLog.debug("MainStuFragment", "++ init diff : " + diff);
					
					// If the first start time has already passed (or equals now), it moves forward
					// by whole intervals to the next slot after now. Example: a start of 09:10:30
					// and a base of 09:37:00 give a diff of 1590000 ms and a quotient of 2, so
					// adding 3 intervals gives 09:40:30.
					if (diff <= 0) {
						diff = Math.abs(diff); // 음수면 양수로 돌린다
						long quotient = diff / interval;
						// 다음 알람
						obseverStartTimeMillis += interval * ((int) quotient + 1);
					}
					
					SLog.debug("MainStuFragment",
							"++ init obseverStartTime : "
									+ new Date(obseverStartTimeMillis));
					
					// 최초 알람 등록
					if(SDKVersion >= 19){
						alarmManager.setExact(AlarmManager.RTC, obseverStartTimeMillis, startIntent);
					}else{
						alarmManager.set(AlarmManager.RTC, obseverStartTimeMillis, startIntent);
					}
				}
			}
		} else {
			// No matching lecture: the header is bound in the default state, which hides the time
			// and professor rows and shows the guide text.
			bindHeader(headerViews, null, null, null, attendStatus, null, null);
		}
		
		// Counts are bound in the order attend, absence, late, early.
		bindCounts(countViews, data.cntAttend, data.cntAbsence, data.cntLate, data.cntEarly);
		// The first flag enables BLE certification, the professor certification button is always
		// disabled after a status is applied, and the third flag enables the opposition button.
		setBottomEnabled(bottomViews, bleVisible, false, bottomVisible);
		
		// The verification dialog is shown when the response asks for it ("Y") and the lecture is
		// not cancelled. The delay for hiding it comes from DateUtils.clampedDiffMillis of
		// verifyTime against baseTime, and any earlier hide task is removed first so only the
		// newest delay applies.
		if (TextUtils.equals(data.verifyYN, "Y") && (lectureData == null || !TextUtils.equals(getString(R.string.class_cancellation_fixed), lectureData.lectureProcStatus))) {
			long delayMillis = DateUtils.clampedDiffMillis(data.verifyTime, baseTime);
			handler.removeCallbacks(hideDialogTask);
			handler.postDelayed(hideDialogTask, delayMillis);
			showCertificationDialog(data.profNm, data.lectureId, data.day,
					baseTime);
		}
	}
	
	private void showCertificationDialog(String profName, String lectureId, String day, String baseTime) {
		FragmentActivity activity = getActivity();
		if (activity == null) return;

		// The dialog is built once. Later calls only refresh its lecture, day and base time, and
		// return early while it is showing, so the message and listener set below are not replaced
		// mid-display.
		if (certDialog == null) {
			certDialog = new CertificationDialog(activity, lectureId, day, baseTime);
		} else {
			certDialog.setInfo(lectureId, day, baseTime);
		}

		if (certDialog.isShowing()) return;
		
		String messageFormat = String.format(getString(R.string.dialog_certification_forrmat), profName);
		certDialog.setMessage(Html.fromHtml(messageFormat));
		certDialog.setListener(new CertificationDialog.CertificationListener() {
			
			@Override
			public void onConfirm(String p1, String p2, String p3) {
				// Confirming opens the certification screen for lecture p1, using the login data's
				// term rather than this.term and the last classSort, and adds it on top with a
				// back-stack entry.
				if (!canExcute()) return;
				
				FragmentTransaction transaction = fm.beginTransaction();
				
				StudentCertificationFragment fragment = StudentCertificationFragment.newInstance(new Bundle(), loginId, loginData.term, p1, classSort);
				
				transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName());
				transaction.addToBackStack(MainStuFragment.class.getSimpleName());
				transaction.commit();
			}
		});
		certDialog.show();
	}
	
	private void bindHeader(MainStuHeaderHolder headerViews2, String titleStr,
			String timeStr, String professorStr, int status, final Spanned weekStr, String locationStr) {

		// STATE_DEFAULT means no lecture: the default title and the guide are shown and the time
		// and professor rows are hidden.
		boolean isLectureEmpty = status == STATE_DEFAULT;
		// An empty time falls back to the default text, but only while attached, since getString
		// needs an activity.
		if (TextUtils.isEmpty(timeStr) && getActivity() != null) timeStr = getString(R.string.main_stu_time_default);
		
		if (isLectureEmpty) {
			headerViews2.titleView.setText(getString(R.string.main_stu_title));
		} else {
			headerViews2.titleView.setText(titleStr);
		}
		headerViews2.timeView.setText(timeStr);
		headerViews2.professorView.setText(professorStr);
		headerViews2.statusIcon.setBackgroundResource(statusIconRes(status));
		headerViews2.weekView.setText(weekStr);
		headerViews2.locationView.setText(locationStr);
		
		// 영문일 경우 차수 표기 X
		if (CommonUtils.getLanguage().equals("en")) {
			// English shows its own suffix view and other languages show the other one; either is
			// hidden when there is no week text.
			headerViews2.weekSuffixEn.setVisibility(TextUtils.isEmpty(weekStr) ? View.GONE : View.VISIBLE);
		} else {
			headerViews2.weekSuffix.setVisibility(TextUtils.isEmpty(weekStr) ? View.GONE : View.VISIBLE);
		}

		headerViews2.timeContainer.setVisibility(isLectureEmpty ? View.GONE : View.VISIBLE);
		headerViews2.professorContainer.setVisibility(isLectureEmpty ? View.GONE : View.VISIBLE);
		headerViews2.guideView.setVisibility(isLectureEmpty ? View.VISIBLE : View.GONE);
	}
	
	private int statusIconRes(int status) {
		switch(status) {
		case STATE_ATTEND:
			return R.drawable.main_icon_condition_stu_03;
		case STATE_LATE:
			return R.drawable.main_icon_condition_stu_04;
		case STATE_NOT_AUTHENTICATION:
			return R.drawable.main_icon_condition_stu_02;
		case STATE_EARLY:
			return R.drawable.main_icon_condition_stu_05;
		case STATE_ABSENCE:
			return R.drawable.main_icon_condition_stu_06;
		case STATE_CLASS_CANCELATION:
			return R.drawable.main_icon_condition_stu_07;
		// Unknown codes fall through to the same icon as STATE_DEFAULT.
		default:
		case STATE_DEFAULT:
			return R.drawable.main_icon_condition_stu_01;
		}
	}

	private void bindCounts(MainStuCountHolder countViews2, String attendCount,
			String abstenceCount, String lateCount, String beforeLeaveCount) {
		countViews2.firstCount.setText(attendCount);
		countViews2.secondCount.setText(abstenceCount);
		countViews2.thirdCount.setText(lateCount);
		countViews2.fourthCount.setText(beforeLeaveCount);
	}

	@Override
	protected View getView(LayoutInflater mInflater, ViewGroup mContainer,
			Bundle savedInstanceState) {
        
		View view = mInflater.inflate(R.layout.fragment_main_stu, mContainer, false);
		
        View header = view.findViewById(R.id.MAIN_STU_HEADER);
        headerViews = findHeaderViews(header);
        
        View status = view.findViewById(R.id.MAIN_STU_MY_STATUS);
        countViews = findCountViews(status);
        
        View bottom = view.findViewById(R.id.MAIN_STU_BOTTOM);
        bottomViews = findBottomViews(bottom);
        // All bottom buttons start disabled until a status response decides which to enable.
        setBottomEnabled(bottomViews, false, false, false);
        
        headerViews.statusIcon.setOnClickListener(this);
        bottomViews.myCertButton.setOnClickListener(this);
        bottomViews.proCertButton.setOnClickListener(this);
        bottomViews.oppositionButton.setOnClickListener(this);
        // 새로고침 버튼
        bottomViews.refreshButton.setOnClickListener(this);
        
        Activity activity = getActivity();
        if (activity != null) {
	        SCampusApplication app = (SCampusApplication) activity.getApplication();
	    	// Both requesters come from the application object; they stay null if the fragment has
	    	// no activity yet.
	    	attendRequester = app.getAccountStore();
	    	certRequester = app.getPreferenceStore();
        }
        
        Bundle args = getArguments();
        if (args != null) {
        	loginData = args.getParcelable("login_data");
        	loginId = args.getString("login_id");
        	baseTime = args.getString("base_time");
        }
        
        if (handler == null) {
        	handler = new Handler();
        }
		
        if (hideDialogTask == null) {
			hideDialogTask = new Runnable() {
				@Override
				public void run() {
					if (certDialog != null && certDialog.isShowing()) {
						certDialog.dismiss();
					}
				}
			}; 
		}
        
        // The login data is rendered right away as the first status. This must come after the
        // handler and hide task are created above.
        if (loginData != null) {
        	applyStatusRefresh(loginData, baseTime);
        }
		
		return view;
	}
	
	private MainStuHeaderHolder findHeaderViews(View v) {
		
		MainStuHeaderHolder holder = new MainStuHeaderHolder();
		holder.titleView = (TextView) v.findViewById(R.id.MAIN_STU_HEADER_TITLE);
		holder.guideView = (TextView) v.findViewById(R.id.MAIN_STU_HEADER_GUIDE);
		holder.timeContainer = v.findViewById(R.id.MAIN_STU_HEADER_TIME_CONTAINER);
		holder.professorContainer = v.findViewById(R.id.MAIN_STU_HEADER_PROFESSOR_CONTAINER);
		holder.timeView = (TextView) v.findViewById(R.id.MAIN_STU_HEADER_TIME);
		holder.professorView = (TextView) v.findViewById(R.id.MAIN_STU_HEADER_PROFESSOR);
		holder.statusIcon= (ImageView) v.findViewById(R.id.MAIN_STU_HEADER_STATUS_ICON);
		holder.weekView = (TextView) v.findViewById(R.id.MAIN_STU_HEADER_WEEK);
		holder.weekSuffix = v.findViewById(R.id.MAIN_STU_HEADER_WEEK_SUFFIX);
		holder.weekSuffixEn = v.findViewById(R.id.MAIN_STU_HEADER_WEEK_SUFFIX_EN);
		holder.locationView = (TextView) v.findViewById(R.id.MAIN_STU_HEADER_LOCATION);
		
		// Chooses which week suffix is visible by language; bindHeader later also hides it when
		// the week text is empty.
		if (CommonUtils.getLanguage().equals("en")) {
			holder.weekSuffix.setVisibility(View.GONE);
			holder.weekSuffixEn.setVisibility(View.VISIBLE);
		} else {
			holder.weekSuffix.setVisibility(View.VISIBLE);
			holder.weekSuffixEn.setVisibility(View.GONE);
		}
		
		return holder;
	}

	private MainStuCountHolder findCountViews(View status) {
		MainStuCountHolder views = new MainStuCountHolder();
		views.firstCount = (TextView)status.findViewById(R.id.MAIN_STU_COUNT1);
		views.secondCount = (TextView)status.findViewById(R.id.MAIN_STU_COUNT2);
		views.thirdCount = (TextView)status.findViewById(R.id.MAIN_STU_COUNT3);
		views.fourthCount = (TextView)status.findViewById(R.id.MAIN_STU_COUNT4);
		
		// English hides the four count suffix views.
		if (CommonUtils.getLanguage().equals("en")) {
			status.findViewById(R.id.MAIN_STU_COUNT1_SUFFIX).setVisibility(View.GONE);
			status.findViewById(R.id.MAIN_STU_COUNT2_SUFFIX).setVisibility(View.GONE);
			status.findViewById(R.id.MAIN_STU_COUNT3_SUFFIX).setVisibility(View.GONE);
			status.findViewById(R.id.MAIN_STU_COUNT4_SUFFIX).setVisibility(View.GONE);
		}
		return views;
	}
	
	private MainStuBottomHolder findBottomViews(View p) {
		MainStuBottomHolder views = new MainStuBottomHolder();
		views.myCertButton = (MainStuBottomItem)p.findViewById(R.id.MAIN_STU_MY_CERTIFICATION);
		views.proCertButton = (MainStuBottomItem)p.findViewById(R.id.MAIN_STU_PRO_CERTIFICATION);
		views.oppositionButton = (MainStuBottomItem)p.findViewById(R.id.MAIN_STU_OPPOSITION);
		
		views.refreshButton = (ImageButton) p.findViewById(R.id.MAIN_STU_REFRESH);
		return views;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored when canExcute returns false.
		if (!canExcute()) return;
		
		int id = v.getId();
		if (id == R.id.MAIN_STU_MY_CERTIFICATION) {
			if (CommonUtils.checkBluetoothReady(getActivity())) {
				//블루투스 on/off 여부 확인 이후 API 요청 -- 요청 시작
				showLoading(TAG);
				// Any earlier scan on the same listener is cancelled before a new one starts; the
				// scan result flows into bleListener and then into the certification request.
				certRequester.cancelScan(bleListener);
				certRequester.startScan(false, bleListener);
			}
		} else if (id == R.id.MAIN_STU_PRO_CERTIFICATION) {
			FragmentTransaction transaction = fm.beginTransaction();
			
			// Uses the lectureId and classSort stored by the last applyStatusRefresh and the login
			// data's term.
			StudentCertificationFragment fragment = StudentCertificationFragment.newInstance(new Bundle(),loginId, loginData.term, lectureId, classSort);
			
			transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName());
			transaction.addToBackStack(MainStuFragment.class.getSimpleName());
			transaction.commit();
		} else if (id == R.id.MAIN_STU_OPPOSITION) {
			
			BaseActivity.UserType type = getUserType();
			
			Bundle b = new Bundle();
			b.putSerializable("type", type);
			FragmentActivity activity = getActivity();
			
			// PRO, MA and CH users get the professor opposition page and STU users get the student
			// page. Any other type opens the web screen without a "url" argument.
			if (type == BaseActivity.UserType.PRO || type == BaseActivity.UserType.MA || type == BaseActivity.UserType.CH) {
				// 교수
				String param = CommonUtils.buildUrl(UrlConstants.PRO_OPPOSITION_URL, loginId,
						loginData.termList, CommonUtils.getLanguageCode(activity));
				b.putString("url", param);
			} else if (type == BaseActivity.UserType.STU) {
				// 학생
				String param = CommonUtils.buildUrl(UrlConstants.STU_OPPOSITION_URL, loginId,
						loginData.termList, CommonUtils.getLanguageCode(activity));
				b.putString("url", param);
			}
			 
			Fragment fragment = new WebContainerFragment();
			fragment.setArguments(b);
			FragmentTransaction transaction = fm.beginTransaction();
			
			transaction.add(getBaseContainerId(), fragment, WebContainerFragment.class.getSimpleName());
			transaction.addToBackStack(MainStuFragment.class.getSimpleName());
			transaction.commit();
		} else if (id == R.id.MAIN_STU_HEADER_STATUS_ICON || id == R.id.MAIN_STU_REFRESH) {
			// Tapping the status icon or the refresh button both run the same refresh.
			refresh();
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cancels every pending request and scan so none of their callbacks binds the views after
		// they are released, dismisses both dialogs, and removes the pending hide task.
		hideLoading(TAG);
		attendRequester.cancelRequest(refreshListener);
		attendRequester.cancelRequest(certListener);
		certRequester.cancelScan(bleListener);
		certRequester.cancelScan(bleRefreshListener);
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		if (certDialog != null && certDialog.isShowing()) {
			certDialog.dismiss();
		}
		if (handler != null && hideDialogTask != null) {
			handler.removeCallbacks(hideDialogTask);
		}
		super.onDestroyView();
	}
	

	@Override
	public void refresh() {
		final Activity context = getActivity();
		if(context==null){
			return ;
		}
		
		// With auto attendance, a beacon scan runs first and bleRefreshListener sends the status
		// requests. If Bluetooth is not ready, nothing is requested. Without auto attendance, the
		// status is requested directly.
		if (AppPreferences.isAttendAuto(context)) {
			//출결 자동 설정시 ble 갱신
			if (CommonUtils.checkBluetoothReady(getActivity())) {
				//블루투스 on/off 여부 확인 이후 API 요청 -- 요청 시작
				showLoading(TAG);
				certRequester.cancelScan(bleRefreshListener);
				certRequester.startScan(true, bleRefreshListener);
			}
		} else {
			refreshAll(true);
		}
	}
	
	private void loadStatus(ArrayList<BleList> data) {
		
		// The previous status request is cancelled first, so only the newest response is rendered.
		// The request uses this.term from the last applied response.
		attendRequester.cancelRequest(refreshListener);
		attendRequester.refreshAttendStatus(loginId, term, data, refreshListener);
	}
	
	private void setBottomEnabled(MainStuBottomHolder bottomHolder,
			boolean enableCert, boolean enableProf, boolean enableOpposite) {
		// Button states map in order to my certification, professor certification and opposition.
		bottomHolder.myCertButton.setEnabled(enableCert);
		bottomHolder.proCertButton.setEnabled(enableProf);
		bottomHolder.oppositionButton.setEnabled(enableOpposite);
	}

	public void refreshAll(boolean skipBle) {
		// With skipBle set, it shows loading and requests the status without beacon data.
		// Otherwise refresh decides, and it calls back here with true only when auto attendance is
		// off, so the two methods cannot loop.
		if (skipBle) {
			showLoading(TAG);
			loadStatus(null);
		} else {
			refresh();
		}
	}
}
