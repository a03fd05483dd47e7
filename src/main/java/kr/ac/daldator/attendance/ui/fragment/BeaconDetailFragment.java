/*
 * Shows the details of one beacon that is passed in as a parcelable argument. It combines values
 * the beacon object already carries (TX power, RSSI, signal period, battery) with campus, place,
 * date, IP and work hours fetched from the server. getView binds the views, takes the API client
 * from the application and calls init, which shows the beacon id and requests device info.
 * deviceListener fills the labels and keeps the response in deviceInfo. The update button sends
 * the beacon back with those fetched work hours, and a successful update calls refresh to fetch
 * the device info again.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResDeviceInfo;
import kr.ac.daldator.attendance.protocol.vo.response.ResUpdateBleData;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.utils.DateUtils;

/**
 * 
 * 비콘 상세화면
 * 
 */
public class BeaconDetailFragment extends ActionBarFragment implements View.OnClickListener {

    private String tag = BeaconDetailFragment.class.getSimpleName();

    private AttendanceApi apiClient;
    private BleList beacon;
    private BeaconViews views;
    private ResDeviceInfo deviceInfo;

    /**
     * Handles the device-info response. Result code "000000" means success: the response is kept
     * in deviceInfo and the labels are rebuilt. Any other code shows the server's message as a
     * toast.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResDeviceInfo> deviceListener = new HttpBaseConnectionTask.OnStatusListener<ResDeviceInfo>() {
        @Override
        public void onCancel() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception error) {
            hideLoading(tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResDeviceInfo response) {
            if (TextUtils.equals(header.resCd, "000000")) {
                deviceInfo = response;
                // deviceInfo is stored before this check, so the update button can still use it.
                // The early return also skips hideLoading, because setLabel needs getString from
                // an attached activity.
                if (getActivity() == null) {
                    return;
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyy / MM / dd");
                String date = DateUtils.formatDate(response.deviceDate, format);

                String txPower = beacon.bleTxPower;
                String rssi = beacon.bleRssi;
                String cycle = beacon.bleSignalPeriod;
                String battery = beacon.bleBattery;

                // Builds "start~end". The "~" is added only after a non-empty start. With only an
                // end time the text is just the end time, and with neither the empty result makes
                // setLabel hide the row.
                StringBuffer workTime = new StringBuffer();
                String startTime = DateUtils.formatTimeHm(response.bleWorkStartTime);
                if (!TextUtils.isEmpty(startTime)) {
                    workTime.append(startTime);
                    workTime.append("~");
                }

                String endTime = DateUtils.formatTimeHm(response.bleWorkEndTime);
                if (!TextUtils.isEmpty(endTime)) {
                    workTime.append(endTime);
                }

                // Each row is hidden by setLabel when its value is empty, so beacons or devices
                // missing a field show fewer lines rather than blank labels.
                setLabel(views.campus, response.deviceCampus, R.string.format_beacon_campus);
                setLabel(views.location, response.devciePlace, R.string.format_beacon_location);
                setLabel(views.date, date, R.string.format_beacon_date);
                setLabel(views.ip, response.deviceIp, R.string.format_beacon_ip);
                setLabel(views.battery, battery, R.string.format_beacon_battery);
                setLabel(views.txPower, txPower, R.string.format_beacon_tx);
                setLabel(views.rssi, rssi, R.string.format_beacon_rssi);
                setLabel(views.cycle, cycle, R.string.format_beacon_cycle);
                setLabel(views.running, workTime.toString(), R.string.format_beacon_running);
            } else {
                showToast(header.resMsg);
            }

            hideLoading(tag);
        }
    };

    /**
     * On success the screen is not patched locally; refresh re-requests device info so the labels
     * show what the server now holds.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResUpdateBleData> updateListener = new HttpBaseConnectionTask.OnStatusListener<ResUpdateBleData>() {
        @Override
        public void onCancel() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception error) {
            hideLoading(tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResUpdateBleData response) {
            if (TextUtils.equals(header.resCd, "000000")) {
                refresh();
            } else {
                showToast(header.resMsg);
            }

            hideLoading(tag);
        }
    };

    /**
     * Stores the beacon under "beacon" in the caller's bundle, which init later reads back with
     * getParcelable.
     */
    public static BeaconDetailFragment newInstance(Bundle bundle, BleList ble) {
        bundle.putParcelable("beacon", ble);

        BeaconDetailFragment fragment = new BeaconDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * apiClient is only set while an activity is attached. init, refresh, onClick and
     * onDestroyView all call it, so this must run first.
     */
    private void setupApiClient() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        apiClient = ((SCampusApplication) activity.getApplication()).getAccountStore();
    }

    private BeaconViews bindViews(View view) {
        BeaconViews views = new BeaconViews();
        views.beaconId = (TextView) view.findViewById(R.id.SETTINGS_BEACON_ID);
        views.campus = (TextView) view.findViewById(R.id.SETTINGS_BEACON_CAMPUS);
        views.location = (TextView) view.findViewById(R.id.SETTINGS_BEACON_LOCATION);
        views.date = (TextView) view.findViewById(R.id.SETTINGS_BEACON_DATE);
        views.ip = (TextView) view.findViewById(R.id.SETTINGS_BEACON_IP);
        views.battery = (TextView) view.findViewById(R.id.SETTINGS_BEACON_BATTERY);
        views.txPower = (TextView) view.findViewById(R.id.SETTINGS_BEACON_TX);
        views.rssi = (TextView) view.findViewById(R.id.SETTINGS_BEACON_RSSI);
        views.cycle = (TextView) view.findViewById(R.id.SETTINGS_BEACON_CYCLE);
        views.running = (TextView) view.findViewById(R.id.SETTINGS_BEACON_RUNNING);

        return views;
    }

    /**
     * The format resource receives the value through String.format. A null or empty value clears
     * the text and sets GONE so the row takes no space.
     */
    private void setLabel(TextView label, String value, int format) {
        if (getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            label.setText(null);
            label.setVisibility(View.GONE);
        } else {
            label.setText(String.format(getString(format), value));
            label.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // beacon stays null when the argument is absent. refresh and onClick read beacon without
        // checking it.
        beacon = bundle.getParcelable("beacon");
        if (beacon == null) {
            return;
        }

        String uuid = beacon.bleUuid;
        String major = beacon.bleMajor;
        String minor = beacon.bleMinor;
        // Shows the id as "major.minor", for example major "100" and minor "7" give "100.7". When
        // major is empty, length() is 0 and only the minor is shown.
        views.beaconId.setText(major);
        if (views.beaconId.length() > 0) {
            views.beaconId.append(".");
            views.beaconId.append(minor);
        } else {
            views.beaconId.setText(minor);
        }

        // The server is queried only when UUID, major and minor are all present. Any earlier
        // device request is cancelled first, so only one response reaches deviceListener.
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(major) && !TextUtils.isEmpty(minor)) {
            showLoading(tag);
            apiClient.cancelRequest(deviceListener);
            apiClient.getDeviceInfo("B", uuid, major, minor, deviceListener);
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_ble_detail, container, false);
        views = bindViews(view);

        view.findViewById(R.id.SETTINGS_BEACON_UPDATE).setOnClickListener(this);

        // Order matters here: bindViews must run before init because init writes views.beaconId,
        // and setupApiClient must run before init because init uses apiClient.
        setupApiClient();
        init();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent until deviceInfo exists, because the work start and end times in the
        // update come from it rather than from the beacon.
        if (!canExcute()) {
            return;
        }

        switch (view.getId()) {
        case R.id.SETTINGS_BEACON_UPDATE:
            if (deviceInfo == null) {
                break;
            }
            // A pending device request is dropped, since a successful update triggers refresh,
            // which issues a new one.
            apiClient.cancelRequest(deviceListener);

            // Builds a one-element list. Most fields are copied from the beacon argument, but the
            // work hours come from the last server response.
            ArrayList<BleList> bleLists = new ArrayList<BleList>();
            BleList ble = new BleList();
            ble.bleUuid = beacon.bleUuid;
            ble.bleMajor = beacon.bleMajor;
            ble.bleMinor = beacon.bleMinor;
            ble.bleMacAddress = beacon.bleMacAddress;
            ble.bleTxPower = beacon.bleTxPower;
            ble.bleRssi = beacon.bleRssi;
            ble.bleSignalPeriod = beacon.bleSignalPeriod;
            ble.bleWorkStartTime = deviceInfo.bleWorkStartTime;
            ble.bleWorkEndTime = deviceInfo.bleWorkEndTime;
            ble.bleBattery = beacon.bleBattery;
            bleLists.add(ble);

            showLoading(tag);
            apiClient.cancelRequest(updateListener);
            apiClient.updateBleData(bleLists, updateListener);
            break;

        default:
            break;
        }
    }

    @Override
    public void onDestroyView() {
        // Both requests are cancelled so their listeners do not try to update views that are being
        // torn down.
        apiClient.cancelRequest(deviceListener);
        apiClient.cancelRequest(updateListener);
        super.onDestroyView();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

    @Override
    public void refresh() {
        // Reads the beacon set by init rather than the arguments. The same UUID, major and minor
        // check as in init decides whether a request is made.
        String uuid = beacon.bleUuid;
        String major = beacon.bleMajor;
        String minor = beacon.bleMinor;
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(major) || TextUtils.isEmpty(minor)) {
            return;
        }

        showLoading(tag);
        apiClient.cancelRequest(deviceListener);
        apiClient.getDeviceInfo("B", uuid, major, minor, deviceListener);
    }

    /**
     * Holds the labels found once in bindViews, so the listeners can update them without searching
     * the layout again.
     */
    private class BeaconViews {
        TextView beaconId;
        TextView campus;
        TextView location;
        TextView date;
        TextView ip;
        TextView battery;
        TextView txPower;
        TextView rssi;
        TextView cycle;
        TextView running;
    }
}
