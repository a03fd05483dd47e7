/*
 * Scans for BLE beacons and lists each one's major.minor, UUID and signal strength in a
 * pull-to-refresh list. A scan starts in four ways: the first getView, pull-to-refresh, the
 * section header's refresh button, and refresh(). Each one cancels any scan tied to statusListener
 * first and then starts a new one with that same listener. Results replace the list contents and
 * update the adapter. Tapping a row adds a BeaconDetailFragment on top and puts it on the back
 * stack.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.adapter.ListBaseAdapter;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.SectionHeaderWithRefresh;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class BleListFragment extends ActionBarFragment {
    private String TAG = BleListFragment.class.getSimpleName();
    private SectionHeaderWithRefresh sectionHeader;
    private CustomPullToRefreshListView listView;
    private BleListAdapter adapter;
    private ArrayList<BleList> bleList;
    private Handler handler;
    private BeaconScanner beaconScanner;

    /**
     * Pull-to-refresh restarts the scan without the loading overlay. The overridden hideLoading
     * ends the pull animation when the scan reports back.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> pullRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            beaconScanner.cancelScan(statusListener);
            beaconScanner.startScan(false, statusListener);
        }
    };

    private SectionHeaderWithRefresh.RefreshListener sectionRefreshListener = new SectionHeaderWithRefresh.RefreshListener() {
        @Override
        public void onRefresh() {
            // Does nothing when canExcute() is false. Otherwise it shows the loading overlay,
            // unlike a pull refresh.
            if (!canExcute()) {
                return;
            }

            showLoading(TAG);
            beaconScanner.cancelScan(statusListener);
            beaconScanner.startScan(false, statusListener);
        }
    };

    /**
     * Because hideLoading is overridden, every callback here also completes a pull refresh in
     * progress. onStart already clears the indicators once scanning begins.
     */
    private OnStatusListener<ArrayList<BleList>> statusListener = new OnStatusListener<ArrayList<BleList>>() {
        @Override
        public void onStart() {
            hideLoading(TAG);
        }

        @Override
        public void onError(Exception e) {
            hideLoading(TAG);
            showToast(e.getMessage());
        }

        @Override
        public void onSuccess(ArrayList<BleList> data) {
            hideLoading(TAG);
            // Clears and refills the same list object that was passed to the adapter, so the
            // adapter is updated through notifyDataSetChanged rather than by being rebuilt.
            bleList.clear();
            bleList.addAll(data);
            updateAdapter();
        }
    };

    /**
     * Does nothing when detached, so beaconScanner, bleList and adapter stay unset. A fresh list
     * and adapter are made on each call. The handler is created only once.
     */
    private void initFields() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        bleList = new ArrayList<BleList>();
        adapter = new BleListAdapter(getActivity(), bleList);

        if (handler == null) {
            handler = new Handler();
        }

        beaconScanner = ((SCampusApplication) activity.getApplication()).getPreferenceStore();
    }

    /**
     * Attaches the adapter the first time results arrive and only notifies it on later scans.
     */
    private void updateAdapter() {
        adapter.setSourceTag("E");
        ListView list = listView.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(this.adapter);
        }
    }

    private void init() {
        showLoading(TAG);
        beaconScanner.cancelScan(statusListener);
        beaconScanner.startScan(false, statusListener);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_ble_list, container, false);
        sectionHeader = (SectionHeaderWithRefresh) view.findViewById(R.id.SETTINGS_SECTION);
        listView = (CustomPullToRefreshListView) view.findViewById(R.id.SETTINGS_BLE_LIST);

        sectionHeader.setEventListener(sectionRefreshListener);
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setSelector(android.R.color.transparent);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView list = listView.getRefreshableView();
                int headerViewsCount = list.getHeaderViewsCount();
                // The click position counts list header views, so the header count is subtracted.
                // With one header, position 1 maps to bleList index 0.
                BleList ble = bleList.get(position - headerViewsCount);

                FragmentTransaction transaction = fm.beginTransaction();
                BeaconDetailFragment beaconFragment = BeaconDetailFragment.newInstance(new Bundle(),ble);
                // The detail fragment is added on top of this one, not in place of it, and the
                // back stack entry is named after this class, so Back returns to the list.
                transaction.add(getBaseContainerId(), beaconFragment, beaconFragment.getClass().getSimpleName());
                transaction.addToBackStack(BleListFragment.class.getSimpleName());
                transaction.commit();
            }
        });

        listView.setOnRefreshListener(this.pullRefreshListener);

        // initFields must run before init, because init uses beaconScanner.
        initFields();
        init();

        return view;
    }

    @Override
    protected void hideLoading(String tag) {
        super.hideLoading(tag);

        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void refresh() {
        init();
    }

    @Override
    public void setActionBar(ActionBar sActionBar) {
        sActionBar.setBackVisible(true);
        sActionBar.setMenuVisible(true);
    }
    /**
     * Builds rows with a holder stored under the R.id.holder tag. createView always inflates a new
     * row, and bindView fills it.
     */
    public class BleListAdapter extends ListBaseAdapter<BleList>{

        private Context context;
        public BleListAdapter(Context context,ArrayList<BleList> listSource) {
            super(listSource);
            this.context = context;
        }

        @Override
        protected View createView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.settings_ble_list_row, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.majorView = (TextView) view.findViewById(R.id.LIST_ROW_MAJOR);
            holder.uuidView = (TextView) view.findViewById(R.id.LIST_ROW_UUID);
            holder.rssiView = (TextView) view.findViewById(R.id.LIST_ROW_RSSI);

            view.setTag(R.id.holder, holder);

            return view;
        }

        @Override
        protected void bindView(int position, View view) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
            BleList item = (BleList) getItem(position);
            String major = item.bleMajor;

            holder.majorView.setText(major);

            String minor = item.bleMinor;
            // Joins major and minor as "major.minor", for example "100" and "7" give "100.7". When
            // major is empty, only the minor is shown.
            if (holder.majorView.length() > 0) {
                holder.majorView.append(".");
                holder.majorView.append(minor);
            } else {
                holder.majorView.setText(minor);
            }
            String uuid = item.bleUuid;
            holder.uuidView.setText(uuid);

            String rssi = item.bleRssi;
            holder.rssiView.setText(rssi);
            // The unit is appended to the raw value, so "-65" is shown as "-65dbm".
            holder.rssiView.append("dbm");

        }

        private class ViewHolder {
            TextView majorView;
            TextView uuidView;
            TextView rssiView;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the scan before the views go away, so results do not reach a list that no longer
        // exists.
        beaconScanner.cancelScan(statusListener);
        super.onDestroyView();
    }
}
