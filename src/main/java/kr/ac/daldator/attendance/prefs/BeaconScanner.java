package kr.ac.daldator.attendance.prefs;

import android.content.Context;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.service.BleScanTask;
import kr.ac.daldator.attendance.vo.OnStatusListener;

/**
 * Starts and cancels the beacon scans (BleScanTask) of the screens and services.
 */
public class BeaconScanner extends TaskManager {

    public BeaconScanner(Context context) {
        super(context);
    }

    /**
     * Scans for three seconds and hands the beacons found to the listener. Unless silent, a
     * non-empty result is also sent to the server (U001).
     */
    public void startScan(boolean silent, OnStatusListener<ArrayList<BleList>> listener) {
        BleScanTask task = new BleScanTask(context, listener);
        task.setSilentScan(silent);
        executeTask(task);
    }

    /**
     * Cancels the running scans that report to the listener; they stop scanning at once.
     */
    public void cancelScan(OnStatusListener<?> listener) {
        dispatchStatusListener(listener);
    }
}
