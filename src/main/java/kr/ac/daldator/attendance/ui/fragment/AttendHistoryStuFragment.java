/*
 * Shows a student's attendance history for one week of one term at a time, loaded page by page
 * through AttendanceApi. getView inflates the views, then initComponents builds the list, adapter
 * and API handle, and init reads the login id and term list from the arguments and calls
 * updateHeaderAndLoad. That method sets the header text and posts loadRunnable on the handler.
 * Header arrow clicks step the week, crossing term boundaries, and reload after 500 ms;
 * pull-to-refresh reloads the first page at once; periodListener, handed to the adapter, requests
 * the page named by the token it receives. statusListener handles each response, and tapping a row
 * opens AttendHistoryFragment2 on the back stack.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.adapter.ListBaseAdapter;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin.TermList;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistoryForStu;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.SectionHeaderForAttend;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.utils.SemesterUtils;
import kr.ac.daldator.attendance.vo.ResultCallback;

public class AttendHistoryStuFragment extends ActionBarFragment {

    /**
     * Key passed to showLoading and hideLoading so this screen's loading indicator is shown and
     * hidden as one pair.
     */
    private String tag = AttendHistoryStuFragment.class.getSimpleName();
    private String loginId;
    private ArrayList<TermList> termList;
    private CustomPullToRefreshListView listView;
    private View footerView;
    private SectionHeaderForAttend sectionHeader;
    /**
     * Index into termList of the term on screen; the arrow handlers wrap it at both ends so it
     * stays in range.
     */
    private int termIndex = 0;
    private TermList currentTerm;
    private Handler handler;
    private ArrayList<ResStudentAttendHistoryForStu.AttendList> attendList;
    /**
     * One-based week within currentTerm, sent to the server as a string and used as the
     * display-date period key.
     */
    private int currentWeek;
    /**
     * Parsed from the term's totalPeriod, and stays 0 when that value is not a number.
     */
    private int totalWeeks;
    /**
     * Page token: "0" asks for the first page and makes onSuccess clear the list first, while an
     * empty value or "E" means there are no more pages.
     */
    private String nextPage = "0";
    private AttendHistoryAdapter historyAdapter;
    private AttendanceApi attendHistoryApi;
    /**
     * Receives a next-page token through the adapter and requests that page, so the new rows are
     * appended to the current list.
     */
    private ResultCallback periodListener = new ResultCallback() {

        @Override
        public void onResult(String result) {
            // An empty token or "E" means the last page is already loaded, so nothing is
            // requested.
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("E"))
                return;

            // Returns while the API reports statusListener as running, so a page request does not
            // cut off one already in progress.
            if (attendHistoryApi.isRunning(statusListener)) {
                return;
            }

            // The token is stored before the request so that onSuccess sees a value other than "0"
            // and appends instead of clearing.
            nextPage = result;
            attendHistoryApi.cancelRequest(statusListener);
            attendHistoryApi.getStudentAttendHistoryForStu(nextPage, loginId, currentTerm.yearTerm,
                    String.valueOf(currentWeek), statusListener);
        }
    };

    private SectionHeaderForAttend.ArrowClickListener weekListener = new SectionHeaderForAttend
            .ArrowClickListener() {

        @Override
        public void onRightArrowClick() {
            // Moving past the last week starts week 1 of the next term. For example, with 3 terms,
            // termIndex 2 and totalWeeks 15, week 15 becomes 16, then week 1 and termIndex (2 + 1)
            // % 3 = 0.
            currentWeek++;

            if (currentWeek > totalWeeks) {
                currentWeek = 1;
                termIndex++;
                termIndex = termIndex % termList.size();
                currentTerm = termList.get(termIndex);
                totalWeeks = parseTotalPeriod(termIndex, termList);
            }

            updateWeek(currentWeek);
        }

        @Override
        public void onLeftArrowClick() {
            // Moving before week 1 goes to the last week of the previous term, and index 0 wraps
            // to termList.size() - 1. If that term's totalPeriod is not numeric, currentWeek ends
            // up 0.
            currentWeek--;

            if (currentWeek < 1) {
                termIndex--;
                termIndex = termIndex < 0 ? termList.size() - 1 : termIndex;
                currentTerm = termList.get(termIndex);
                totalWeeks = parseTotalPeriod(termIndex, termList);
                currentWeek = totalWeeks;
            }

            updateWeek(currentWeek);
        }
    };

    /**
     * Loads the first page for currentTerm and currentWeek; run through the handler so that quick
     * arrow clicks collapse into one request.
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            showLoading(tag);
            nextPage = "0";

            // Any earlier request is cancelled first so a late reply for a previous week cannot
            // mix into this week's rows.
            attendHistoryApi.cancelRequest(statusListener);
            attendHistoryApi.getStudentAttendHistoryForStu(AttendHistoryStuFragment.this.nextPage,
                    AttendHistoryStuFragment.this.loginId, currentTerm.yearTerm,
                    String.valueOf(currentWeek), statusListener);
        }
    };

    /**
     * Single callback for every history request from this fragment: the week load, pull-to-refresh
     * and next-page requests.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistoryForStu> statusListener
            = new HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistoryForStu>() {

        @Override
        public void onCancel() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception e) {
            hideLoading(tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResStudentAttendHistoryForStu attendHistory) {
            // Only the "000000" result code counts as success; any other code shows the server's
            // message and leaves the list as it is.
            if (TextUtils.equals(header.resCd, "000000")) {
                // A first-page reply replaces the old rows and scrolls back to the top; the scroll
                // is posted to the list view's queue rather than run inline.
                if (TextUtils.equals(nextPage, "0")) {
                    attendList.clear();

                    if (listView != null) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.getRefreshableView().setSelection(0);
                            }
                        });
                    }
                }

                // onPageLoaded receives the reply's next-page token, which drives the footer and
                // the adapter's next request.
                attendList.addAll(attendHistory.attendList);
                onPageLoaded(attendHistory.nextPageNum);
            } else {
                showToast(header.resMsg);
            }

            hideLoading(tag);
        }
    };

    /**
     * Finds the date text whose period equals the given week string. It returns "" for an empty
     * period, a null displayDates list or no match, and the caller then builds a fallback label.
     */
    private String getDisplayDate(TermList term, String period) {
        if (!TextUtils.isEmpty(period)) {
            ArrayList<ResLogin.DisplayDate> displayDates = term.displayDates;

            if (displayDates != null) {
                for (ResLogin.DisplayDate displayDate : displayDates) {
                    if (period.equals(displayDate.period)) {
                        return displayDate.dates;
                    }
                }
            }
        }

        return "";
    }

    /**
     * The caller's bundle is filled in and becomes the fragment's arguments; init reads back the
     * same "login_id" and "term" keys.
     */
    public static AttendHistoryStuFragment newInstance(Bundle args, String loginId,
                                                         ArrayList<TermList> termList) {
        args.putString("login_id", loginId);
        args.putParcelableArrayList("term", termList);

        AttendHistoryStuFragment fragment = new AttendHistoryStuFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns the term's totalPeriod as an int, or 0 when it is not a number; Integer.valueOf also
     * throws NumberFormatException on null, so null gives 0 too.
     */
    private int parseTotalPeriod(int index, ArrayList<TermList> termLists) {
        TermList termObj = termLists.get(index);
        int totalWeeks = 0;

        try {
            totalWeeks = Integer.valueOf(termObj.totalPeriod);
        } catch (NumberFormatException e) {
        }

        return totalWeeks;
    }

    /**
     * Must run before init, because the first load's reply uses attendList, historyAdapter and
     * attendHistoryApi. Without an activity it returns early and leaves them null.
     */
    private void initComponents() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        attendList = new ArrayList<ResStudentAttendHistoryForStu.AttendList>();
        historyAdapter = new AttendHistoryAdapter(getActivity(), attendList, periodListener);
        attendHistoryApi = ((SCampusApplication) activity.getApplication()).getAccountStore();
        handler = new Handler();
    }

    /**
     * The adapter is attached on the first reply and only notified after that; it also receives
     * the next-page token as its source tag.
     */
    private void onPageLoaded(String nextPage) {
        historyAdapter.setSourceTag(nextPage);

        if (listView.getRefreshableView().getAdapter() != null) {
            historyAdapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(historyAdapter);
        }

        updateFooter(listView.getRefreshableView(), nextPage);
    }

    /**
     * Expects the loading view's background to be an AnimationDrawable. Starting is posted to the
     * view's queue, while stopping happens at once.
     */
    private void setFooterAnimating(final View view, boolean animating) {
        View loadingView = view.findViewById(R.id.LIST_FOOTER_LOADING);
        final AnimationDrawable animation = (AnimationDrawable) loadingView.getBackground();

        if (animating) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            });
        } else {
            animation.stop();
        }
    }

    /**
     * One existing footer is treated as the baseline. footerView is added only when at most one
     * footer is present and removed only when more than one is, so repeated calls never add it
     * twice.
     */
    private void updateFooter(ListView listView, String nextPage) {
        int footerCount = listView.getFooterViewsCount();

        // "E" marks the last page, so the loading footer is no longer needed
        if (TextUtils.isEmpty(nextPage) || nextPage.equalsIgnoreCase("E")) {
            if (footerCount > 1) {
                listView.removeFooterView(footerView);
                setFooterAnimating(footerView, false);
            }
        } else {
            if (footerCount <= 1) {
                listView.addFooterView(footerView, null, false);
                setFooterAnimating(footerView, true);
            }
        }
    }

    /**
     * Runs from getView and from refresh, and always resets to the first term in the arguments and
     * its current period, loading with no delay. With no arguments or an empty term list, nothing
     * loads.
     */
    private void init() {
        Bundle args = getArguments();

        if (args == null) {
            return;
        }

        loginId = args.getString("login_id");
        termList = args.getParcelableArrayList("term");

        if (termList != null && termList.size() > 0) {
            termIndex = 0;
            currentTerm = termList.get(termIndex);

            listView.setOnRefreshListener(refreshListener);
            sectionHeader.setEventListener(weekListener);

            // On a non-numeric period, the previous currentWeek is kept: 0 on first entry, or the
            // last viewed week after refresh.
            try {
                currentWeek = Integer.valueOf(currentTerm.currentPeriod);
            } catch (NumberFormatException e) {
            }

            try {
                totalWeeks = Integer.valueOf(currentTerm.totalPeriod);
            } catch (NumberFormatException e) {
            }

            updateHeaderAndLoad(currentWeek, 0);
        }
    }

    private void updateWeek(int currentWeek) {
        updateHeaderAndLoad(currentWeek, 500);
    }

    /**
     * The header shows the term's display dates for the week when they exist. Otherwise it shows
     * the formatted year-term plus the week, with the week word before the number in English and
     * after it in other languages.
     */
    private void updateHeaderAndLoad(int currentWeek, long delay) {
        if (getActivity() == null)
            return;

        // The field currentWeek, turned into a string such as "3", is the lookup key for the
        // display dates.
        String dates = getDisplayDate(currentTerm, "" + this.currentWeek);

        if (com.tms.sdk.common.util.StringUtil.isEmpty(dates)) {
            if (CommonUtils.getLanguage().equals("en")) {
                sectionHeader.setTime(
                        SemesterUtils.formatYearTerm(getActivity(), currentTerm.yearTerm)
                                + getString(R.string.space) + getString(R.string.week)
                                + String.valueOf(this.currentWeek)
                );
            } else {
                sectionHeader.setTime(
                        SemesterUtils.formatYearTerm(getActivity(), currentTerm.yearTerm)
                                + getString(R.string.space) + String.valueOf(this.currentWeek) +
                                getString(R.string.week)
                );
            }
        } else {
            sectionHeader.setTime(dates);
        }

        // Removing the pending runnable before posting debounces the load: several arrow clicks
        // within 500 ms trigger only one request, for the last week shown.
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, delay);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found before initComponents and init run, because init sets listeners
        // on listView and sectionHeader and then starts loading.
        View view = inflater.inflate(R.layout.fragment_attend_history_stu, container, false);
        sectionHeader = (SectionHeaderForAttend) view.findViewById(R.id.ATTEND_HISTORY_STU_HEADER);
        listView = (CustomPullToRefreshListView) view.findViewById(R.id.ATTEND_HISTORY_STU_LIST);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(itemClickListener);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);

        initComponents();
        init();

        return view;
    }

    /**
     * Also ends the pull-to-refresh spinner, so cancel, error and success all close both
     * indicators.
     */
    @Override
    protected void hideLoading(String tag) {
        super.hideLoading(tag);
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    /**
     * Stops the pending load, the in-flight request and the footer animation before the view is
     * torn down, so no callback touches the destroyed list.
     */
    @Override
    public void onDestroyView() {
        hideLoading(tag);
        handler.removeCallbacks(loadRunnable);
        attendHistoryApi.cancelRequest(statusListener);
        setFooterAnimating(footerView, false);
        super.onDestroyView();
    }

    /**
     * Re-reads the arguments, so a refresh returns to the first term and its current week rather
     * than the week on screen.
     */
    @Override
    public void refresh() {
        init();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

    /**
     * Opens the detail screen for the tapped lecture, unless canExcute() refuses or the arguments
     * are missing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!canExcute()) {
                return;
            }

            Bundle args = getArguments();

            if (args == null) {
                return;
            }

            // The list position counts header views, so it is shifted to an index into attendList.
            // With one header, position 1 maps to index 0.
            int numHeader = listView.getRefreshableView().getHeaderViewsCount();
            ResStudentAttendHistoryForStu.AttendList lecture = attendList.get(position - numHeader);

            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            // The detail fragment is added on top of this one and put on the back stack, so Back
            // returns to this list with its state intact.
            AttendHistoryFragment2 fragment = AttendHistoryFragment2.newInstance(new Bundle(),
                    loginId, currentTerm.yearTerm, lecture.lectureId, currentTerm.yearTerm
                    , currentTerm.domainCd, "", "", "", lecture.classSort);
            transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName
                    ());
            transaction.addToBackStack(AttendHistoryStuFragment.class.getSimpleName());
            transaction.commit();
        }
    };

    /**
     * Reloads the first page of the current week at once, without the loading dialog; hideLoading
     * later ends the spinner.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase
            .OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            nextPage = "0";
            attendHistoryApi.cancelRequest(statusListener);
            attendHistoryApi.getStudentAttendHistoryForStu(AttendHistoryStuFragment.this.nextPage,
                    AttendHistoryStuFragment.this.loginId, currentTerm.yearTerm,
                    String.valueOf(currentWeek), statusListener);
        }
    };

    /**
     * Binds attendance rows from attendList, the list that statusListener clears and appends to.
     * The ResultCallback is passed on to ListBaseAdapter.
     */
    private class AttendHistoryAdapter extends ListBaseAdapter<ResStudentAttendHistoryForStu
            .AttendList> {

        /**
         * Indexed by the codes from getStatusCode (0 attend through 6 before lecture), so the
         * order must match those codes.
         */
        private final int[] statusIcons = { R.drawable.icon_state_01, R.drawable.icon_state_02,
                R.drawable.icon_state_03, R.drawable.icon_state_04, R.drawable.icon_state_05,
                R.drawable.icon_state_06, R.drawable.icon_state_07, };
        private Context context;

        public AttendHistoryAdapter(Context context, ArrayList<ResStudentAttendHistoryForStu
                .AttendList> attendList, ResultCallback callback) {
            super(attendList, callback);
            this.context = context;
        }

        /**
         * Compares the status text with localized string resources. Null or unmatched text falls
         * back to 4, the same as non-certified, so the icon index always stays within 0 to 6.
         */
        private int getStatusCode(String attendStatus) {
            int attendCode = 4;

            if (TextUtils.equals(attendStatus, getString(R.string.attend_status_attend))) {
                attendCode = 0;
            } else if (TextUtils.equals(attendStatus, getString(R.string.attend_status_late))) {
                attendCode = 1;
            } else if (TextUtils.equals(attendStatus, getString(R.string.attend_status_early))) {
                attendCode = 2;
            } else if (TextUtils.equals(attendStatus, getString(R.string.attend_status_absence))) {
                attendCode = 3;
            } else if (TextUtils.equals(attendStatus, getString(R.string
                    .attend_status_non_certified))) {
                attendCode = 4;
            } else if (TextUtils.equals(attendStatus, getString(R.string.attend_status_cancel))) {
                attendCode = 5;
            }
            else if (TextUtils.equals(attendStatus, getString(R.string.before_lecture))) {
                attendCode = 6;
            }

            return attendCode;
        }

        @Override
        protected View createView(int index, View cachedView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.attend_history_stu_row,
                    parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_TITLE);
            holder.classType = (TextView) view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_CLASS_TYPE_NM);
            holder.day = (TextView) view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_DAY);
            holder.divider = view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_DIVIDER);
            holder.time = (TextView) view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_TIME);
            holder.status = (ImageView) view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_STATUS);

            view.setTag(R.id.holder, holder);

            return view;
        }

        @Override
        protected void bindView(int index, View view) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
            ResStudentAttendHistoryForStu.AttendList item = getItem(index);
            // The status code picks the icon from statusIcons further down.
            int code = getStatusCode(item.attendStatus);

            // a cancelled lecture overrides the attendance status
            if (TextUtils.equals(context.getString(R.string.attend_status_cancel),
                    item.lectureStatus)) {
                code = 5;
            }

            // A lecture status that is set and not "normal" is appended to the date in the
            // format_fence style after a space.
            holder.day.setText(DateUtils.formatDateWithWeekday(item.lectureDate));

            if (!TextUtils.isEmpty(item.lectureStatus) && !TextUtils.equals(context.getString(R
                    .string.normal), item.lectureStatus)) {
                String fullLecGubun = String.format(context.getString(R.string.format_fence), item
                        .lectureStatus);
                holder.day.append(context.getString(R.string.space));
                holder.day.append(fullLecGubun);
            }

            // The time text is cleared and the divider hidden for every row, so none of them show
            // values in this list.
            holder.time.setText(null);
            holder.title.setText(item.lectureName);

            if (com.tms.sdk.common.util.StringUtil.isEmpty(item.classTypeNm)) {
                holder.classType.setVisibility(View.GONE);
            } else {
                holder.classType.setVisibility(View.VISIBLE);
                holder.classType.setText(item.classTypeNm);
            }

            holder.divider.setVisibility(View.GONE);
            holder.status.setImageResource(statusIcons[code]);
        }


        private class ViewHolder {

            TextView title;
            TextView classType;
            TextView day;
            View divider;
            TextView time;
            ImageView status;
        }
    }
}
