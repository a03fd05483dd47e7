/*
 * Runs one observation cycle. Each time onHandleIntent receives the wakeful intent, it first
 * re-arms the "action.ble.observing" alarm for the next cycle and then starts a BLE scan. The scan
 * callback picks the strongest non-zero RSSI reading and sends it through the attendance API. That
 * API's callback, like every failure path, ends in finishObserving, which cancels the scan and any
 * pending request and completes the stored wakeful intent. Completing it releases the wake lock
 * taken by the receiver that started the service. The collaborators are fetched from the
 * application in onCreate, so they exist before any intent is handled.
 */
package kr.ac.daldator.attendance.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.ArrayList;
import java.util.Date;

import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResObserving;
import kr.ac.daldator.attendance.utils.PendingIntentUtils;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class ObservingService extends CustomIntentService {
	private BeaconScanner bleScanner;
	private AttendanceApi observingManager;
	/**
	 * The intent delivered by the wakeful receiver, kept so the asynchronous callbacks can
	 * complete it later; each handled intent overwrites it.
	 */
	private Intent wakefulIntent;

	private OnStatusListener<ArrayList<BleList>> scanListener = new OnStatusListener<ArrayList<BleList>>() {
		@Override
		public void onStart() {
			finishObserving("OnScanStatusListener onCancelled");
		}

		@Override
		public void onError(Exception e) {
			finishObserving("OnScanStatusListener onFailed");
		}

		@Override
		public void onSuccess(ArrayList<BleList> bleLists) {
			// Picks the reading with the highest RSSI and skips readings of 0; starting from
			// Integer.MIN_VALUE lets any negative value win, e.g. -70, 0, -55 selects -55.
			BleList maxRssiBleList = null;
			int maxRssi = Integer.MIN_VALUE;
			for (BleList bleList : bleLists) {
				Integer rssi = Integer.valueOf(bleList.bleRssi);
				if (rssi != null && rssi != 0) {
					if (rssi > maxRssi) {
						maxRssi = rssi;
						maxRssiBleList = bleList;
					}
				}
			}

			// An empty list, or one holding only zero readings, leaves this null and ends the
			// cycle without sending anything.
			if (maxRssiBleList != null) {
				observingManager.sendObserving(maxRssiBleList, observingListener);
			} else {
				finishObserving("OnScanStatusListener onSuccess no reading");
			}
		}
	};

	private HttpBaseConnectionTask.OnStatusListener<ResObserving> observingListener = new HttpBaseConnectionTask.OnStatusListener<ResObserving>() {
		@Override
		public void onCancel() {
			finishObserving("OnObservingStatusListener onCancelled");
		}

		@Override
		public void onError(Exception e) {
			finishObserving("OnObservingStatusListener onCancelled");
		}

		@Override
		public void onSuccess(ResMsgHeader resMsgHeader, ResObserving resObservingResponse) {
			finishObserving("OnObservingStatusListener onReceived");
		}
	};

	public ObservingService() {
		super(ObservingService.class.getSimpleName());
	}

	/**
	 * Shared exit of the callbacks: it cancels both asynchronous operations so no late callback
	 * runs, then releases the wake lock; the tag is only logged.
	 */
	private void finishObserving(String tag) {
		SLog.debug("BLEWakeupService", "++ stopService tag : " + tag);
		this.bleScanner.cancelScan(this.scanListener);
		this.observingManager.cancelRequest(this.observingListener);
		WakefulBroadcastReceiver.completeWakefulIntent(this.wakefulIntent);
	}

	@Override
	protected void onHandleIntent(Message message) {
		this.wakefulIntent = ((Intent) message.obj);
		long periodMillis = 600000L;
		String strPeriod = AppPreferences.getPeriod(this);
		long interval = 600000L;
		// the stored period is in minutes; the interval is never shorter than 10 minutes
		if (!TextUtils.isEmpty(strPeriod)) {
			try {
				// For example a stored "15" gives 900000 ms, while "5" gives 300000 and is raised
				// to 600000 below.
				periodMillis = Long.valueOf(strPeriod).longValue() * 60L * 1000L;
				interval = periodMillis;
				if (periodMillis <= 600000L) {
					interval = 600000L;
				}
			} catch (NumberFormatException e) {
				// A non-numeric period leaves periodMillis at its 600000 default, so the alarm
				// falls back to ten minutes.
				interval = periodMillis;
			}
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 20 and this action match StopObservingService, so both refer to the same
		// alarm; cancelling first drops any pending trigger before the new one is set.
		PendingIntent observingIntent = PendingIntentUtils.getBroadcastPendingIntent(this, 20, new Intent("action.ble.observing"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(observingIntent);
		long triggerTime = System.currentTimeMillis() + interval;
		SLog.debug("ObservingService", "++ init obseverStartTime : " + new Date(triggerTime));
		// From API 19, set() may be delivered inexactly, so setExact keeps the cycle on time
		// there; RTC does not wake the device, and an alarm due while asleep is delivered at the
		// next wake.
		if (Build.VERSION.SDK_INT >= 19) {
			alarmManager.setExact(AlarmManager.RTC, triggerTime, observingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC, triggerTime, observingIntent);
		}
		// The alarm is armed before scanning, so the next cycle is scheduled even if this scan or
		// the request fails.
		this.bleScanner.startScan(true, this.scanListener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SCampusApplication application = (SCampusApplication) getApplication();
		this.observingManager = application.getAccountStore();
		this.bleScanner = application.getPreferenceStore();
	}
}
