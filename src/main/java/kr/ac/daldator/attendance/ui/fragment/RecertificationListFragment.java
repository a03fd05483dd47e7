/*
 * Lists today's lectures for recertification, loaded through refreshAttendStatus using the user id
 * and year-term passed as arguments. statusListener replaces the contents of the lectures list
 * that the adapter shares, keeps day and authNumList, and calls updateList to attach or refresh
 * the adapter and the footer. Tapping a lecture opens RecertificationFragment on the back stack,
 * unless its status says the lecture has ended or its cancellation is fixed. Pull-to-refresh and
 * the adapter's ResultCallback both send the same request. hideLoading is overridden so that it
 * also ends the pull-to-refresh state.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.adapter.ListBaseAdapter;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.vo.ResultCallback;

/**
 * 
 * 재인증 수업 조회 리스트 화면
 * 
 */
public class RecertificationListFragment extends ActionBarFragment {

    private String tag = RecertificationListFragment.class.getSimpleName();
    private AttendanceApi apiClient;
    private CustomPullToRefreshListView listView;
    private View footerView;
    private ArrayList<LectureList> lectures;
    private RecertificationAdapter adapter;
    private ArrayList<ResAttendStatusRefresh.AuthNumList> authNumList;

    private String userId;
    private String yearTerm;
    private String day;

    /**
     * On success the list is cleared and refilled in place, so the adapter, which holds the same
     * ArrayList, sees the new rows. updateList("E") then removes the loading footer. day is kept
     * for formatPeriod, and authNumList is passed on to the detail screen.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResAttendStatusRefresh> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResAttendStatusRefresh>() {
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
        public void onSuccess(ResMsgHeader header, ResAttendStatusRefresh response) {
            if (TextUtils.equals(header.resCd, "000000")) {
                day = response.day;
                authNumList = response.authNumList;

                lectures.clear();
                lectures.addAll(response.todayLectureList);
                updateList("E");
            } else {
                showToast(header.resMsg);
            }
            hideLoading(tag);
        }
    };

    /**
     * pos counts header views, so the number of headers is subtracted before indexing lectures.
     * For example, pos 3 with one header selects lectures index 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (!canExcute()) {
                return;
            }

            int index = pos - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            LectureList lecture = lectures.get(index);

            // The status is compared with the text of string resources, so the server's
            // lectureProcStatus must match those strings exactly for the block to apply.
            if (TextUtils.equals(getString(R.string.terminated_lecture), lecture.lectureProcStatus)) {
                showToast(R.string.guide_recertification_check);
                return;
            }

            if (TextUtils.equals(getString(R.string.class_cancellation_fixed),
                    lecture.lectureProcStatus)) {
                showToast(R.string.guide_recertification_cancellation_check);
                return;
            }

            Bundle bundle = new Bundle();
            // The code text is domain/subjectNum-classes-pracClass, the same format bindView shows
            // in each row.
            String lectureInfo = lecture.domain + "/" + lecture.subjectNum + "-" + lecture.classes
                    + "-" + lecture.pracClass;

            FragmentTransaction transaction = fm.beginTransaction();
            RecertificationFragment recertifyFragment = RecertificationFragment.newInstance(bundle,
                    lecture.lectureId, lecture.classSort, lecture.startDate, lecture.makeupYN,
                    lecture.cancelSeq, lectureInfo, authNumList);
            // The detail fragment is added on top rather than replacing this list. The back-stack
            // entry lets the back button return here with the list still in place.
            transaction.add(getBaseContainerId(), recertifyFragment,
                    RecertificationFragment.class.getSimpleName());
            transaction.addToBackStack(RecertificationListFragment.class.getSimpleName());
            transaction.commit();
        }
    };

    /**
     * No showLoading here, because the pull-to-refresh indicator is already visible. The
     * overridden hideLoading completes it when the response arrives.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            apiClient.cancelRequest(statusListener);
            apiClient.refreshAttendStatus(userId, yearTerm, null, statusListener);
        }
    };

    /**
     * Called with a status by the adapter. A non-empty status other than "E" asks for another
     * load.
     */
    private ResultCallback adapterStatusListener = new ResultCallback() {
        @Override
        public void onResult(String status) {
            // 결과 값이 'E'면 중지, 값이 없으면 중지
            if (TextUtils.isEmpty(status) || status.equalsIgnoreCase("E")) {
                return;
            }

            // The isRunning check stops repeated callbacks from cancelling and restarting a
            // request that is already in flight.
            if (!apiClient.isRunning(statusListener)) {
                showLoading(tag);
                apiClient.cancelRequest(statusListener);
                apiClient.refreshAttendStatus(userId, yearTerm, null, statusListener);
            }
        }
    };

    /**
     * Without arguments no request is made. userId and yearTerm are kept for the refresh listener
     * and the adapter callback, which reuse them.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        userId = bundle.getString("user_id");
        yearTerm = bundle.getString("year_term");

        showLoading(tag);
        apiClient.cancelRequest(statusListener);
        apiClient.refreshAttendStatus(userId, yearTerm, null, statusListener);
    }

    /**
     * footer를 업데이트 한다.
     */
    private void updateFooter(ListView listView, String status) {
        // A footer count of more than one is taken to mean footerView is attached. It is added
        // with isSelectable false so it cannot be clicked as a lecture, and its loading animation
        // runs only while it is attached.
        int footerCount = listView.getFooterViewsCount();
        if (TextUtils.isEmpty(status) || status.equalsIgnoreCase("E")) {
            if (footerCount > 1) {
                listView.removeFooterView(footerView);
                setFooterLoading(footerView, false);
            }
        } else {
            if (footerCount <= 1) {
                listView.addFooterView(footerView, null, false);
                setFooterLoading(footerView, true);
            }
        }
    }

    /**
     * Puts "user_id" and "year_term" into the caller's bundle, where init reads them back.
     */
    public static RecertificationListFragment newInstance(Bundle bundle, String userId,
            String yearTerm) {
        bundle.putString("user_id", userId);
        bundle.putString("year_term", yearTerm);

        RecertificationListFragment fragment = new RecertificationListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the one lectures list that both statusListener and the adapter use, and sets
     * apiClient. It must run before init.
     */
    private void setupAdapter() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        lectures = new ArrayList<LectureList>();
        adapter = new RecertificationAdapter(getActivity(), lectures, adapterStatusListener);
        apiClient = ((SCampusApplication) activity.getApplication()).getAccountStore();
    }

    /**
     * The first call attaches the adapter to the list; later calls only notify it. The status is
     * also given to the adapter and decides whether the footer is shown.
     */
    private void updateList(String status) {
        adapter.setSourceTag(status);

        if (listView.getRefreshableView().getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(adapter);
        }

        updateFooter(listView.getRefreshableView(), status);
    }

    /**
     * The loading view's background must be an AnimationDrawable. start is posted to the view's
     * queue, while stop runs at once.
     */
    private void setFooterLoading(View view, boolean isLoading) {
        View loading = view.findViewById(R.id.LIST_FOOTER_LOADING);
        final AnimationDrawable animation = (AnimationDrawable) loading.getBackground();

        if (isLoading == true) {
            loading.post(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            });
        } else {
            animation.stop();
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recertification_list, container, false);

        listView = (CustomPullToRefreshListView) view
                .findViewById(R.id.RECERTIFICATION_LIST_LIST);
        // A transparent selector means tapped rows show no highlight.
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(itemClickListener);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        listView.setOnRefreshListener(refreshListener);

        // setupAdapter must come before init, because init uses apiClient and the response fills
        // the lectures list created here.
        setupAdapter();
        init();

        return view;
    }

    /**
     * Also ends pull-to-refresh, so every response path that hides the loading also closes the
     * pull indicator.
     */
    @Override
    protected void hideLoading(String tag) {
        super.hideLoading(tag);
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    /**
     * Stops the loading state, cancels the pending request and stops the footer animation before
     * the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        hideLoading(tag);
        apiClient.cancelRequest(statusListener);
        setFooterLoading(footerView, false);
        super.onDestroyView();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

    /**
     * Re-runs init, which re-reads the arguments, shows the loading indicator and requests the
     * list again.
     */
    @Override
    public void refresh() {
        init();
    }

    /**
     * Row adapter over the shared lectures list. The ResultCallback is handed to ListBaseAdapter.
     */
    private class RecertificationAdapter extends ListBaseAdapter<LectureList> {

        private class RowViews {
            TextView titleView;
            TextView codeView;
            TextView timeView;
            TextView locationView;
            ImageView statusView;
        }

        /**
         * Indexed by statusIndex, whose result is always 0 to 3, so every status maps to one of
         * these icons.
         */
        private final int[] icons = { R.drawable.icon_state_06, R.drawable.icon_state_07,
                R.drawable.icon_state_08, R.drawable.icon_state_09 };

        private Context context;

        public RecertificationAdapter(Context context, ArrayList<LectureList> lectures,
                ResultCallback callback) {
            super(lectures, callback);
            this.context = context;
        }

        /**
         * Returns an empty string when there are no periods. Otherwise it gives the weekday of the
         * fragment's day, a space, the first period's start time, the wave text and the last
         * period's end time.
         */
        private String formatPeriod(String day, ArrayList<PeriodList> periods) {
            StringBuffer result = new StringBuffer();
            if (periods.size() > 0) {
                String formattedDay = DateUtils.formatWeekday(day);
                result.append(formattedDay);

                String space = RecertificationListFragment.this.getString(R.string.space);
                result.append(space);

                PeriodList start = periods.get(0);
                String startTime = DateUtils.formatTimeHm(start.startTime);
                result.append(startTime);

                String wave = RecertificationListFragment.this.getString(R.string.wave);
                result.append(wave);

                PeriodList end = periods.get(periods.size() - 1);
                String endTime = DateUtils.formatTimeHm(end.endTime);
                result.append(endTime);
            }
            return result.toString();
        }

        /**
         * Joins building and room with a space. With only a room it is just the room; with only a
         * building the text ends in a space.
         */
        private String formatPlace(String building, String room) {
            StringBuffer result = new StringBuffer();
            if (!TextUtils.isEmpty(building)) {
                result.append(building);
                result.append(context.getString(R.string.space));
            }

            if (!TextUtils.isEmpty(room)) {
                result.append(room);
            }

            return result.toString();
        }

        /**
         * Compares the status with string resources. An unknown or null status falls back to 0,
         * the same icon as non-certified.
         */
        private int statusIndex(String status) {
            int index = 0;
            if (TextUtils.equals(status,
                    RecertificationListFragment.this.getString(R.string.attend_status_non_certified))) {
                index = 0;
            } else if (TextUtils.equals(status,
                    RecertificationListFragment.this.getString(R.string.before_lecture))) {
                index = 1;
            } else if (TextUtils.equals(status,
                    RecertificationListFragment.this.getString(R.string.terminated_lecture))) {
                index = 2;
            } else if (TextUtils.equals(status,
                    RecertificationListFragment.this.getString(R.string.ing_lecture))) {
                index = 3;
            }

            return index;
        }

        /**
         * A new row is inflated on each call; convertView is not used here. The holder is stored
         * under R.id.holder, where bindView reads it back.
         */
        @Override
        protected View createView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.recertification_list_row, parent, false);

            RowViews holder = new RowViews();
            holder.titleView = (TextView) v.findViewById(R.id.RECERTIFICATION_LIST_ROW_TITLE);
            holder.codeView = (TextView) v.findViewById(R.id.LECTURE_LIST_ROW_DSCP_CODE);
            holder.timeView = (TextView) v.findViewById(R.id.RECERTIFICATION_LIST_ROW_TIME);
            holder.locationView = (TextView) v
                    .findViewById(R.id.RECERTIFICATION_LIST_ROW_LOCATION);
            holder.statusView = (ImageView) v.findViewById(R.id.RECERTIFICATION_LIST_ROW_STATUS);
            v.setTag(R.id.holder, holder);

            return v;
        }

        @Override
        protected void bindView(int position, View view) {
            // Relies on createView having stored a RowViews under R.id.holder in this same view.
            RowViews holder = (RowViews) view.getTag(R.id.holder);
            LectureList lecture = (LectureList) getItem(position);

            String lectureInfo = lecture.domain + "/" + lecture.subjectNum + "-" + lecture.classes
                    + "-" + lecture.pracClass;

            holder.titleView.setText(lecture.lectureNm);
            holder.codeView.setText(lectureInfo);
            holder.timeView.setText(formatPeriod(day, lecture.periodList));
            holder.locationView.setText(formatPlace(lecture.buildingNm, lecture.roomNm));
            holder.statusView.setImageResource(icons[statusIndex(lecture.lectureProcStatus)]);
        }
    }
}
