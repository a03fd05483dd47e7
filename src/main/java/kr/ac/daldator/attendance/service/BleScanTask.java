/*
 * Runs a Bluetooth LE scan for about three seconds and collects the iBeacon advertisements whose
 * UUID equals one fixed value, keeping the latest reading per device address. onPreExecute checks
 * for BLE support and an adapter, cancelling with an error if either is missing, and creates the
 * shared result list. doInBackground may switch Bluetooth on, scans, and switches it back off if
 * it had been off, while the scan callback fills the list. onPostExecute sends a non-empty list to
 * the account store unless silent scanning is on. doInBackground relies on onPreExecute having set
 * the adapter and the list.
 */
package kr.ac.daldator.attendance.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.Ucode;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class BleScanTask extends BaseTask<ArrayList<BleList>> {
    private static final String TAG = "BleTask";
    private Context context;
    private AttendanceApi repository;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only when onPreExecute passes all its checks; the scan callback adds to it, and the
     * same object is returned as the task result.
     */
    private ArrayList<BleList> scannedDevices;
    /**
     * Defaults to true, which keeps onPostExecute from sending results to the account store;
     * setSilentScan(false) turns the sending on.
     */
    boolean silentScan = true;

    public BleScanTask(Context context, OnStatusListener<ArrayList<BleList>> statusListener) {
        super(statusListener);
        this.context = context;
        if (context != null) {
            repository = ((SCampusApplication) context.getApplicationContext()).getAccountStore();
        }
    }

    /**
     * Turns each advertisement into a BleList of strings: RSSI and address, UUID, major and minor
     * from an iBeacon structure, and power, interval and the low-battery flag from a Ucode
     * structure. Example: a device that reports RSSI -70 and then -60 ends up as one entry, the
     * -60 one, at the end of the list.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) return;
            BleList ble = new BleList();
            ble.bleRssi = String.valueOf(rssi);
            ble.bleMacAddress = device.getAddress();
            try {
                for (ADStructure structure : ADPayloadParser.getInstance().parse(scanRecord)) {
                    if (structure instanceof IBeacon) {
                        IBeacon ibeacon = (IBeacon) structure;
                        UUID uuid = ibeacon.getUUID();
                        // An IBeacon structure with a null UUID drops the whole advertisement, even if
                        // other structures were already read.
                        if (uuid != null) {
                            // UUID.toString gives lower-case hex, so the value is upper-cased to
                            // match the upper-case constant compared below.
                            ble.bleUuid = uuid.toString().toUpperCase(Locale.getDefault());
                            ble.bleMajor = String.valueOf(ibeacon.getMajor());
                            ble.bleMinor = String.valueOf(ibeacon.getMinor());
                        } else return;
                    } else if (structure instanceof Ucode) {
                        Ucode eddystoneTlm = (Ucode) structure;
                        ble.bleTxPower = String.valueOf(eddystoneTlm.getPower());
                        ble.bleSignalPeriod = String.valueOf(eddystoneTlm.getInterval());
                        ble.bleBattery = String.valueOf(eddystoneTlm.isBatteryLow());
                    }
                }
            } catch (IllegalArgumentException e) {
            }

            // A parse error caught above keeps the fields already set; this check drops the record
            // unless all three iBeacon fields were filled.
            if (TextUtils.isEmpty(ble.bleUuid) || TextUtils.isEmpty(ble.bleMajor) || TextUtils.isEmpty(ble.bleMinor)) {
                return;
            } else {
                if (!TextUtils.equals(ble.bleUuid, "017449FE-903F-4908-A10F-3F80C7A0E748")) {
                    return;
                }
            }

            // The break right after remove is needed, because continuing a for-each over a list
            // that was just modified would throw ConcurrentModificationException.
            for (BleList data : scannedDevices) {
                if (TextUtils.equals(ble.bleMacAddress, data.bleMacAddress)) {
                    scannedDevices.remove(data);
                    break;
                }
            }

            scannedDevices.add(ble);
            SLog.info(TAG, "LeScanCallback device : " + device.getName() + ", ADStructure : " + scannedDevices);

        }

    };

    /**
     * Starts or stops the legacy scan with the same callback object, which stopLeScan needs in
     * order to find the running scan. A null adapter makes both calls a no-op, and an
     * IllegalStateException is only printed.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    private void scanLeDevice2(boolean enable) {
        SLog.verbose(TAG, "scanLeDevice()");
        try {
            if (enable) {
                if (bluetoothAdapter != null)
                    bluetoothAdapter.startLeScan(leScanCallback);
            } else {
                if (bluetoothAdapter != null)
                    bluetoothAdapter.stopLeScan(leScanCallback);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean cancelTask2(boolean mayInterruptIfRunning) {
        SLog.verbose(TAG, "cancelTask()");

        scanLeDevice2(false);
        return super.cancelTask2(mayInterruptIfRunning);
    }

    public void setSilentScan(boolean silentScan) {
        this.silentScan = silentScan;
    }

    /**
     * Cancels with an error message when the device lacks the BLE feature, runs below API 18
     * (JELLY_BEAN_MR2), or has no adapter; the result list is created only when all three checks
     * pass.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPreExecute() {
        SLog.verbose(TAG, ">> onPreExecute() start");
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            error = new Exception(context.getString(R.string.unsupport_bluetooth_ble_guide));
            cancel(true);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                error = new Exception(context.getString(R.string.unsupport_bluetooth_ble_guide));
                cancel(true);
            } else {
                BluetoothManager bluetoothManager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null) {
                    error = new Exception(context.getString(R.string.unsupport_bluetooth_guide));
                    cancel(true);
                } else {
                    scannedDevices = new ArrayList<>();
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected ArrayList<BleList> doInBackground(String... paramsType) {
        int sdk = Build.VERSION.SDK_INT;
        SLog.verbose(TAG, ">> doInBackground()");
        boolean isEnabled = bluetoothAdapter.isEnabled();
        SLog.verbose(TAG, "++ doInBackground isEnabled() : " + isEnabled);
        if (!isEnabled) {
            // The task tries to turn Bluetooth on itself only below API 33 (TIRAMISU); from 33 on,
            // it scans in whatever state the adapter is in.
            if (sdk < Build.VERSION_CODES.TIRAMISU) {
                SLog.verbose(TAG, "++ doInBackground enable");

                synchronized (this) {
                    try {
                        int i = 0;
                        // Up to six enable calls, 500 ms apart, give the adapter about three
                        // seconds to come up; wait needs the monitor held by synchronized(this).
                        while (i < 6 && !bluetoothAdapter.isEnabled()) {
                            SLog.verbose(BleScanTask.class.getSimpleName(), "++ doInBackground enable index : " + i);
                            bluetoothAdapter.enable();
                            wait(500);
                            i++;
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        }

        scanLeDevice2(true);

        // The remaining time is recomputed after every wake-up, so an early return from wait does
        // not shorten the scan. For example, if woken after 1200 ms, it waits the other 1800 ms.
        long endTime = System.currentTimeMillis() + 3000L;
        while (System.currentTimeMillis() < endTime) {
            synchronized (this) {
                try {
                    long remaining = endTime - System.currentTimeMillis();
                    if (remaining > 0) wait(remaining);
                } catch (Exception e) {
                }
            }
        }

        scanLeDevice2(false);
        // Bluetooth is turned off again only if it was off when the task began and the task could
        // have turned it on.
        if (!isEnabled) {
            if (sdk < Build.VERSION_CODES.TIRAMISU) {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
            }
        }
        return scannedDevices;
    }

    @Override
    protected void onPostExecute(ArrayList<BleList> result) {
        SLog.verbose(TAG, "onPostExecute()");
        super.onPostExecute(result);
        SLog.verbose(TAG, "onPostExecute() list : " + scannedDevices);
        // Reads the field rather than result, but both are the same list; an empty list is not
        // sent.
        if (!silentScan) {
            if (scannedDevices.size() > 0) {
                repository.updateBleData(scannedDevices, null);
            }

        }

    }
}
