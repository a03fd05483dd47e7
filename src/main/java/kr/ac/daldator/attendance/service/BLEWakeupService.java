/*
 * Runs one wake-up pass of automatic beacon attendance. A start message loads the cached timetable
 * and lets makeSchedule arm the next wake-up alarm. processTable then checks whether the current
 * time falls in a lecture's attendance window. Inside a window, repeat messages carrying an index
 * and a limit arrive every repeatDelayMs, and each one restarts a BLE scan. bleListener compares
 * the scanned beacons with the lecture's room beacons and, on a match, sends them to the server,
 * whose answer may wake the screen, vibrate and open the app. Timetable requests go out when the
 * cache is empty or holds no later lecture, and their answer re-enters makeSchedule and
 * processTable. stopService ends a pass by cancelling requests, scans and queued ticks and
 * releasing the wake lock.
 */
package kr.ac.daldator.attendance.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResBleMappingRoom;
import kr.ac.daldator.attendance.protocol.vo.response.ResTimeTable;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.PeriodComparator;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class BLEWakeupService extends CustomIntentService {
    /**
     * Message what code that marks repeat-scan ticks, so removeMessages with it clears only those
     * ticks.
     */
    private static int repeatWhat = 2;
    /**
     * Spacing of repeat ticks in milliseconds. Divided by 1000 it also bounds the random start
     * jitter: 20000 gives ticks 20 s apart, jitter of 0 to 19 s, and 60000 / 20000 = 3 ticks a
     * minute.
     */
    private static int repeatDelayMs = 20000;
    private AttendanceApi serverApi = null;
    /**
     * Lecture whose attendance window holds the current time. processTable sets it and bleListener
     * reads its room beacons. makeSchedule uses a local of the same name and leaves this field
     * alone.
     */
    private ResTimeTable.LectureList nearLecture;
    /**
     * Year-term taken from the processed timetable and sent with the beacon mapping request.
     */
    private String currentYearTerm;
    /**
     * Partial wake lock created in onCreate, taken when a start message begins a pass and released
     * by stopService.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * True while a timetable request started by this run has not answered yet.
     */
    private boolean timeTableRequested;


    /**
     * Handles the timetable request sent by makeSchedule; a cancel or an error ends the service.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResTimeTable> timeTableListener = new HttpBaseConnectionTask.OnStatusListener<ResTimeTable>() {
        @Override
        public void onCancel() {
            stopService("OnStatusListener<ResTimeTable> onCancelled()");
        }

        @Override
        public void onError(Exception exception) {
            stopService("OnStatusListener<ResTimeTable> onFailed()");
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResTimeTable body) {
            SLog.debug("BLEWakeupService", "++ ResTimeTable onReceived resCd : " + header.resCd);
            // Only result code 000000 counts as success. A success with a null body returns
            // without stopping, and any other code stops the service.
            if (TextUtils.equals(header.resCd, "000000")) {
                if (body == null) {
                    return;
                }
                // Periods are sorted inside each lecture before the lectures themselves, because
                // lectureComparator and the schedule math read a lecture's first period as its
                // start.
                for (ResTimeTable.LectureList lectureList : body.lectureList) {
                    Collections.sort(lectureList.periodList, PeriodComparator.periodComparator);
                }
                Collections.sort(body.lectureList, lectureComparator);

                String stdId = AppPreferences.getLoginId(BLEWakeupService.this);
                // The sorted table is cached under the login id, so the next start message reads
                // it from AppPreferences instead of asking the server.
                AppPreferences.setTimeTable(BLEWakeupService.this, stdId, body);
                String sysTime = DateUtils.formatTimestamp(System.currentTimeMillis());
                // False means makeSchedule sent another request, for example for the next day's
                // table. timeTableRequested then stays set, and that answer will run this listener
                // again.
                if (!makeSchedule(sysTime, body)) {
                    return;
                }
                // The flag is cleared before processTable so that, when no window is open,
                // processTable is allowed to stop the service.
                timeTableRequested = false;
                processTable(sysTime, body);
            } else {
                stopService("OnStatusListener<ResTimeTable> fail");
            }
        }
    };
    /**
     * Receives each repeat scan. An error stops the service, and a match with the lecture's room
     * beacons sends the scan to the server.
     */
    private OnStatusListener<ArrayList<BleList>> bleListener = new OnStatusListener<ArrayList<BleList>>() {

        @Override
        public void onError(Exception e) {
            stopService("OnStatusListener<ArrayList<ContentValues>> onFailed");
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ArrayList<BleList> result) {
            SLog.debug("BLEWakeupService", "++ onReceived nearLecture : " + nearLecture);
            SLog.debug("BLEWakeupService", "++ onReceived result : " + result);
            SLog.debug("BLEWakeupService", "++ onReceived result size : " + result.size());
            // Without a window lecture or its room beacons there is nothing to compare, so this
            // returns and the next tick scans again.
            if (nearLecture == null || nearLecture.roomBleList == null || nearLecture.roomBleList.size() == 0) {
                return;
            }

            // A beacon matches only when UUID, major and minor are all equal. The first match ends
            // both loops, and the whole scan result is sent, not only the matching beacon.
            for (ResTimeTable.RoomBleList serverBle : nearLecture.roomBleList) {
                for (BleList ble : result) {
                    // UUID, Major/Minor 비교
                    SLog.debug("BLEWakeupService", "++ onReceived serverBle bleUuid : " + serverBle.bleUuid);
                    SLog.debug("BLEWakeupService", "++ onReceived serverBle bleUuid : " + serverBle.bleMajor);
                    SLog.debug("BLEWakeupService", "++ onReceived serverBle bleUuid : " + serverBle.bleMinor);
                    SLog.debug("BLEWakeupService", "++ onReceived ble bleUuid : " + ble.bleUuid);
                    SLog.debug("BLEWakeupService", "++ onReceived ble bleUuid : " + ble.bleMajor);
                    SLog.debug("BLEWakeupService", "++ onReceived ble bleUuid : " + ble.bleMinor);
                    if (TextUtils.equals(serverBle.bleUuid, ble.bleUuid)
                            && TextUtils.equals(serverBle.bleMajor, ble.bleMajor)
                            && TextUtils.equals(serverBle.bleMinor, ble.bleMinor)) {
                        String stdId = AppPreferences.getLoginId(BLEWakeupService.this);
                        // Cancels any mapping request still open from an earlier tick before
                        // sending the new one.
                        serverApi.cancelRequest(mappingListener);
                        serverApi.mapBleRoom(stdId, currentYearTerm, result, mappingListener);
                        return;
                    }
                }
            }
            // Without a match the repeat ticks keep running, so the next tick scans again.
            SLog.debug("BLEWakeupService", "onReceived no mapping device");
        }
    };
    /**
     * Used for the single scan run while the app is in the foreground; onSuccess, onError and
     * onStart all stop the service.
     */
    private OnStatusListener<ArrayList<BleList>> bleUpdateListener = new OnStatusListener<ArrayList<BleList>>() {

        @Override
        public void onError(Exception e) {
            stopService("OnUpdateStatusListener<ArrayList<ContentValues>> onFailed");
        }

        @Override
        public void onStart() {
            stopService("OnUpdateStatusListener<ArrayList<ContentValues>> onCancelled");
        }

        @Override
        public void onSuccess(ArrayList<BleList> result) {
            stopService("OnUpdateStatusListener<ArrayList<ContentValues>> onReceived");
        }
    };


    /**
     * Handles the server's verdict on a scan that contained one of the room's beacons.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResBleMappingRoom> mappingListener = new HttpBaseConnectionTask.OnStatusListener<ResBleMappingRoom>() {
        @Override
        public void onSuccess(ResMsgHeader header, ResBleMappingRoom body) {
            if (TextUtils.equals(header.resCd, "000000")) {
                // existYN Y with attendStatusYN N is the only case that alerts the user. existYN N
                // or attendStatusYN Y ends the pass quietly. Any other combination or result code,
                // and any error or cancel, leaves the repeat ticks running.
                if (TextUtils.equals("Y", body.existYN)
                        && TextUtils.equals("N", body.attendStatusYN)) {
                    // 출석
                    @SuppressLint("InvalidWakeLockTag")
                    PowerManager.WakeLock lock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                            .newWakeLock(
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                                    "BLEWakeupService"
                            );
                    // Acquiring and at once releasing a full wake lock with ACQUIRE_CAUSES_WAKEUP
                    // and ON_AFTER_RELEASE turns the screen on and keeps it on briefly after
                    // release, without holding the lock.
                    lock.acquire();
                    lock.release();
                    AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                    // The 500 ms vibration is skipped only in silent mode, so vibrate mode still
                    // vibrates.
                    if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                    }
                    Intent launch = getPackageManager().getLaunchIntentForPackage("kr.ac.daldator.attendance");
                    startActivity(launch);
                    stopService("OnStatusListener<ResBleMappingRoom> onReceived");
                } else if (TextUtils.equals("N", body.existYN)
                        || TextUtils.equals("Y", body.attendStatusYN)) {
                    // 출석 안함
                    // 완료 되었다면 서비스 종료
                    stopService("OnStatusListener<ResBleMappingRoom> onReceived");
                }

            }
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Cancels every request and scan this service may have open, releases the wake lock only if it
     * is held, drops queued ticks and then calls stopSelf. The tag goes only to the log.
     */
    private void stopService(String tag) {
        SLog.debug("BLEWakeupService", "++ stopService tag : " + tag);
        serverApi.cancelRequest(timeTableListener);
        serverApi.cancelRequest(mappingListener);
        scanManager.cancelScan(bleListener);
        scanManager.cancelScan(bleUpdateListener);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (handler != null) {
            handler.removeMessages(repeatWhat);
        }
        stopSelf();
    }

    /**
     * BLE scanner taken from the application in onCreate; stopService and onDestroy both use it.
     */
    private BeaconScanner scanManager = null;

    public BLEWakeupService() {
        super(BLEWakeupService.class.getSimpleName());
    }

    /**
     * Arms the next wake-up alarm from the timetable and returns false only when it has sent a
     * timetable request whose answer must be awaited. With a null body it asks for today's table.
     * Otherwise it picks the lecture whose attendance opening (first period start minus
     * attendStartTime minutes) is the nearest one still in the future. If none is left, it clears
     * the cache and asks for the table of nextDayStart.
     */
    private boolean makeSchedule(String sysTime, ResTimeTable body) {
        SLog.debug("BLEWakeupService", ">> makeSchedule");
        // 기기의 자동 시간 설정이 꺼져 있으면 일정을 잡지 않음
        if (!CommonUtils.isAutoTimeEnabled(this)) {
            // Returning true lets the caller go on to processTable, which repeats this check and
            // stops the service.
            return true;
        }

        ResTimeTable.LectureList nearLecture = null;
        long millisLong;
        String stdId = AppPreferences.getLoginId(this);

        if (body == null) {
            SLog.debug("BLEWakeupService", "body is null");
            if (sysTime == null || sysTime.length() < 8) {
                return true;
            }
            // The first eight characters of sysTime are sent as the day to request. Without a
            // login id nothing is requested and true is returned.
            String today = sysTime.substring(0, 8);
            if (!TextUtils.isEmpty(stdId)) {
                serverApi.cancelRequest(timeTableListener);
                serverApi.getTimeTable(stdId, today, timeTableListener);
                return false;
            } else {
                return true;
            }
        }

        // Times are compared in whole seconds here. minGap starts at Integer.MAX_VALUE so that any
        // positive gap replaces it.
        long sysLong = DateUtils.toMillis(sysTime) / 1000;
        long minGap = Integer.MAX_VALUE;


        // 수업 리스트의 개수
        int cnt = body.lectureList.size();
        SLog.debug("BLEWakeupService", "++ makeSchedule body : " + body);
        for (int i = 0; i < cnt; i++) {
            ResTimeTable.LectureList data = body.lectureList.get(i);
            // A lecture without periods falls back to start time 0000.
            String startTime = data.periodList != null
                    && data.periodList.size() > 0 ?
                    data.periodList.get(0).startTime : "0000";
            long beforeTime = 0;
            try {
                // attendStartTime is in minutes, so 10 gives 600 s. A null or non-numeric value
                // leaves the offset at 0, so the lecture start itself is used.
                beforeTime = Integer.valueOf(data.attendStartTime) * 60;
            } catch (NumberFormatException e) {
            }

            long lectureLong = DateUtils.toMillis(data.day + startTime + "00") / 1000 - beforeTime;
            SLog.debug("BLEWakeupService", "++ makeSchedule lectureId : " + data.lectureId);
            SLog.debug("BLEWakeupService", "++ makeSchedule sysTime : " + sysTime );
            SLog.debug("BLEWakeupService", "++ makeSchedule lectureSec : " + data.day + startTime + "00");

            long gap = lectureLong - sysLong;
            // Only openings after now qualify. Because of <=, an equal gap later in the sorted
            // list replaces an earlier one. Example: now 08:30:00, first period 0900 and
            // attendStartTime 10 give an opening at 08:50:00 and a gap of 1200 s.
            if (gap > 0 && gap <= minGap) {
                nearLecture = data;
                minGap = gap;
            }
        }
        SLog.debug("BLEWakeupService", "++ makeSchedule nearLecture : " + nearLecture);

        if (nearLecture != null) {
            String startTime = nearLecture.periodList != null
                    && nearLecture.periodList.size() > 0 ?
                    nearLecture.periodList.get(0).startTime : "0000";
            long beforeTime = 0;
            try {
                // Same offset as above but in milliseconds, because the alarm time is absolute
                // millis: 10 minutes becomes 600000.
                beforeTime = Integer.valueOf(nearLecture.attendStartTime) * 60 * 1000;
            } catch (NumberFormatException e) {
            }

            Random random = new Random();
            final int maxSec = (int) (repeatDelayMs / 1000);

            // nextInt(20) adds 0 to 19 s of jitter, so the alarm for an 08:50:00 opening falls
            // between 08:50:00 and 08:50:19.
            int period = random.nextInt(maxSec);

            millisLong = DateUtils.toMillis(nearLecture.day + startTime + "00") - beforeTime + period * 1000;

            // The alarm is stored and set only when automatic attendance is enabled; otherwise no
            // alarm is armed.
            if (AppPreferences.isAttendAuto(this)) {
                AppPreferences.setAlarmTime(this, millisLong);
                CommonUtils.setWakeupAlarm(this, sysTime, millisLong);
            }
        } else {
            SLog.debug("BLEWakeupService", "makeSchedule request nextTimeTable");
            // 오늘 날짜에 수업 없음 - 다음날 시간표 요청
            AppPreferences.setTimeTable(this, null, null);
            // Without a login id or nextDayStart no request goes out, and true is returned so that
            // processTable runs on today's table.
            if (!TextUtils.isEmpty(stdId) && !TextUtils.isEmpty(body.nextDayStart)) {
                serverApi.cancelRequest(timeTableListener);
                serverApi.getTimeTable(stdId, body.nextDayStart, timeTableListener);
                return false;
            }
        }

        SLog.debug("BLEWakeupService", "<< makeSchedule");
        return true;
    }

    /**
     * In the foreground, runs one update scan. Otherwise it finds the first lecture, in sorted
     * order, whose window contains now and starts repeat ticks for it. The window runs from the
     * opening (start minus attendStartTime) up to, but not including, start plus absenceStartTime.
     */
    private void processTable(String sysTime, ResTimeTable body) {
        if (!CommonUtils.isAutoTimeEnabled(this)) {
            stopService("process callFromActivity");
            return;
        }

        // 앱이 실행 중일 경우 반복 수행 정지

        boolean isRunning = CommonUtils.isAppInForeground(this);
        SLog.debug("BLEWakeupService", "++ process isRunning : " + isRunning);
        if (!isRunning) {
            // A null body gets here only when makeSchedule sent no request for it, for example
            // without a login id.
            if (body == null) {
                stopService("process body == null");
                return;
            }
            currentYearTerm= body.yearTerm;
            ResTimeTable.LectureList found = null;
            SLog.debug("BLEWakeupService", "++ process body : " + body);
            long sysLong = DateUtils.toMillis(sysTime) / 1000;


            // 수업 리스트의 개수
            int cnt = body.lectureList.size();
            SLog.debug("BLEWakeupService", "++ makeSchedule body : " + body);
            for (int i = 0; i < cnt; i++) {
                ResTimeTable.LectureList data = body.lectureList.get(i);
                String startTime = data.periodList != null
                        && data.periodList.size() > 0 ?
                        data.periodList.get(0).startTime : "0000";
                long beforeTime = 0;
                long afterTime = 0;
                try {
                    // Both offsets are minutes turned into seconds. If only absenceStartTime fails
                    // to parse, beforeTime is kept and the window ends at the start time.
                    beforeTime = Integer.valueOf(data.attendStartTime) * 60;
                    afterTime = Integer.valueOf(data.absenceStartTime) * 60;
                } catch (NumberFormatException e) {
                }

                long lectureLong = DateUtils.toMillis(data.day + startTime + "00") / 1000 - beforeTime;
                long lectureLongEnd = DateUtils.toMillis(data.day + startTime + "00") / 1000 + afterTime;

                SLog.debug("BLEWakeupService", "++ makeSchedule lectureId : " + data.lectureId);
                SLog.debug("BLEWakeupService", "++ makeSchedule sysTime : " + sysTime);
                SLog.debug("BLEWakeupService", "++ makeSchedule lectureSec : " + data.day + startTime + "00");
                // Example: start 0900, attendStartTime 10 and absenceStartTime 5 give a window
                // from 08:50:00 up to 09:05:00, with 09:05:00 itself outside.
                if (sysLong >= lectureLong && sysLong < lectureLongEnd) {
                    found = data;
                    break;
                }
            }
            if (found != null) {
                this.nearLecture = found;
                int max = 30; // (출석 시작 시간 + 결석 시작 시간) 동안 반복할 횟수
                try {
                    // Number of ticks that cover the window: (attendStartTime + absenceStartTime)
                    // minutes times 3 ticks a minute, minus 1. With 10 and 5 that is 15 * 3 - 1 =
                    // 44. If either value fails to parse, the default of 30 stays.
                    max = (Integer.valueOf(nearLecture.attendStartTime) + Integer.valueOf(nearLecture.absenceStartTime)) * (60000 / repeatDelayMs) - 1;
                    SLog.debug("BLEWakeupService", "++ process max : " + max);
                } catch (NumberFormatException e) {
                }

                // The first tick carries index 0 and the limit. Earlier ticks are removed so that
                // only one chain runs, and it starts after 0 to 19 s of random delay.
                Message msg = handler.obtainMessage();
                msg.what = repeatWhat;
                msg.arg1 = 0;
                msg.arg2 = max;
                handler.removeMessages(repeatWhat);
                int period = new Random().nextInt(repeatDelayMs / 1000);
                handler.sendMessageDelayed(msg, period * 1000);
            } else if (!timeTableRequested && !handler.hasMessages(repeatWhat)) {
                stopService("process no lecture window");
            }

        } else {
            // With the app in the foreground, one update scan runs and bleUpdateListener ends the
            // service on its result.
            scanManager.startScan(false, bleUpdateListener);
        }

    }

    @Override
    protected void onHandleIntent(Message msg) {
        SLog.debug("BLEWakeupService", "++ onHandleIntent");

        // Repeat ticks are told apart from the start message by what == repeatWhat.
        if (msg.what == repeatWhat) {
            // 앱이 실행 중인 상태
            if (CommonUtils.isAppInForeground(this)) {
                SLog.debug("BLEWakeupService", "++ handleMessage isRunningProcess : true");
                stopService("onHandleIntent isRunningProcess what : WHAT_REPEAT");
                return;
            }

            if (!CommonUtils.isAutoTimeEnabled(this)) {
                stopService("onHandleIntent autoTimeSet what : WHAT_REPEAT");
                return;
            }

            int index = msg.arg1;
            int max = msg.arg2;
            SLog.debug("BLEWakeupService", "++ handleMessage index : " + index);
            SLog.debug("BLEWakeupService", "++ handleMessage max : " + max);
            // Ticks with index 0 up to max - 1 each scan once, and the tick with index == max
            // stops the pass. A limit of 44 therefore gives 44 scans, 20 s apart.
            if (index >= max) {
                stopService("index >= max");
                return;
            }

            Message repeatMsg = handler.obtainMessage();
            repeatMsg.what = repeatWhat;
            repeatMsg.arg1 = index + 1;
            repeatMsg.arg2 = max;
            // The next tick is queued before scanning, so the chain goes on even if this scan
            // finds nothing. The previous scan is cancelled so that only one scan runs at a time.
            handler.removeMessages(repeatWhat);
            handler.sendMessageDelayed(repeatMsg, repeatDelayMs);
            scanManager.cancelScan(bleListener);
            scanManager.startScan(true, bleListener);
            return;
        }

        // The wake lock is taken only on a start message; repeat ticks rely on it already being
        // held.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // A new start message discards any tick chain left from an earlier pass.
        if (handler != null) {
            handler.removeMessages(repeatWhat);
        }

        // 현재 시간 구하기
        String sysTime = DateUtils.formatTimestamp(System.currentTimeMillis());
        ResTimeTable body = AppPreferences.getTimeTable(this);
        if (!makeSchedule(sysTime, body)) {
            // While a request is outstanding, this flag keeps processTable from stopping the
            // service before the answer arrives.
            timeTableRequested = true;
            // With no later lecture today, makeSchedule asks for the next day's table, whose answer
            // runs processTable on that day; today's table is processed here for the window open now.
            if (body != null) {
                processTable(sysTime, body);
            }
            return;
        }


        // No request is outstanding, so processTable may stop the service if no window is open.
        timeTableRequested = false;
        processTable(sysTime, body);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        SCampusApplication instance = (SCampusApplication) getApplication();
        // The server helper and the scanner come from the application object. stopService and
        // onDestroy use both, so they are set here before any message is handled.
        serverApi = instance.getAccountStore();
        scanManager = instance.getPreferenceStore();

        // A partial lock keeps the CPU running while the screen may stay off.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BleWakeupMainService");
    }

    @Override
    public void onDestroy() {
        SLog.debug("BLEWakeupService", "onDestroy()");
        // Clears requests, scans and queued ticks in case the service ends without going through
        // stopService.
        serverApi.cancelRequest(timeTableListener);
        serverApi.cancelRequest(mappingListener);
        scanManager.cancelScan(bleListener);
        scanManager.cancelScan(bleUpdateListener);
        if (handler != null) {
            handler.removeMessages(repeatWhat);
        }
        super.onDestroy();
    }

    /**
     * 수업 리스트 정렬을 하기 위한 객체.
     */
    private final Comparator<ResTimeTable.LectureList> lectureComparator = new Comparator<ResTimeTable.LectureList>() {
        private final Collator collator = Collator.getInstance();

        private String firstStartTime(ArrayList<PeriodList> periodList) {
            if (periodList != null && periodList.size() > 0)
                return periodList.get(0).startTime;
            return null;
        }

        // Orders lectures by day, then by first period start. If either lecture has no periods,
        // lectures on the same day compare equal and keep their list order, since Collections.sort
        // is stable.
        @Override
        public int compare(ResTimeTable.LectureList object1, ResTimeTable.LectureList object2) {
            // 요일을 우선 비교하고, 같을 경우 시작 시간을 비교한다.
            int result = collator.compare(object1.day, object2.day);
            if (result == 0) {
                String startTime1 = firstStartTime(object1.periodList);
                String startTime2 = firstStartTime(object2.periodList);
                if (startTime1 != null && startTime2 != null) {
                    result = collator.compare(startTime1, startTime2);
                }
            }
            return result;
        }
    };
}
