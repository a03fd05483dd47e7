/*
 * Hosts one lecture's attendance screen: a header showing the current class session, and three
 * tabs for info, history and the roll book. init loads the lecture's week list through the api.
 * The success callback sorts the sessions and selects the one that matches the lecture's start
 * date, class sort and first period. The header arrows step through the sessions with wraparound
 * and push the chosen session's values into the roll book fragment. The history tab reports a
 * chosen filter through historyTypeListener, which stores it and checks the roll book tab. That
 * tab is rebuilt whenever week, filter type or student text change.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResWeekList;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.SectionHeaderForAttend;
import kr.ac.daldator.attendance.ui.component.TabButtonGroup;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.utils.SemesterUtils;

public class SmartAttendFragment extends ActionBarFragment {
    private String TAG = SmartAttendFragment.class.getSimpleName();

    private AttendanceApi api;

    private SectionHeaderForAttend sectionHeader;
    private TextView classTimeView;
    private TabButtonGroup tabGroup;

    private LectureList lecture;
    private ResWeekList weekList;

    /**
     * Position in the sorted weekList.termList of the session shown in the header and used for the
     * roll book tab.
     */
    private int termIndex;

    private SmartAttendInfoFragment infoFragment;
    private AttendHistoryFragment3 historyFragment;
    private SmartAttendRollBookFragment rollBookFragment;

    /**
     * Filter type code from the history tab. "0" is the default used when stepping between
     * sessions, and "4" is a student search.
     */
    private String searchType = "0";
    private String stdInfo;

    private Handler handler;

    private HttpBaseConnectionTask.OnStatusListener<ResWeekList> weekStatusListener = new HttpBaseConnectionTask.OnStatusListener<ResWeekList>() {

        @Override
        public void onError(Exception error) {
            hideLoading(TAG);
            showToast(R.string.error_network);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResWeekList response) {
            if (TextUtils.equals(header.resCd, "000000")) {
                ArrayList<ResWeekList.TermList> termList = response.termList;
                // An empty session list means no semester is running: the fragment removes itself
                // and pops the back stack, and returns before the loading call at the end.
                if (termList == null || termList.size() <= 0) {
                    showToast(R.string.main_not_during_semester);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    transaction.remove(SmartAttendFragment.this);
                    transaction.commit();

                    fragmentManager.popBackStack();
                    return;
                } else {
                    weekList = response;
                    // Sorting first makes the arrows and termIndex follow the collation order of
                    // the day strings.
                    Collections.sort(weekList.termList, dayComparator);

                    int listSize = weekList.termList.size();
                    for(int i = 0; i < listSize; i++) {
                        ResWeekList.TermList term = weekList.termList.get(i);
                        // Looks for the session with the lecture's start date, the same class
                        // sort, and the same first period. When none matches, termIndex keeps its
                        // previous value and the header is not filled.
                        if (TextUtils.equals(term.day, lecture.startDate) && TextUtils.equals(term.classSort,lecture.classSort) &&
                                term.periodList != null && term.periodList.size() > 0 && lecture.periodList != null && lecture.periodList.size() > 0 &&
                                TextUtils.equals(term.periodList.get(0).period, lecture.periodList.get(0).period)) {
                            termIndex = i;
                            // Re-checks the tab stored in tabIndex once the session is known.
                            tabGroup.setChecked(tabIndex);

                            updateHeader(term);
                            hideLoadingDelayed(TAG);
                            return;
                        }
                    }
                }
            } else {
                showToast(header.resMsg);
            }

            hideLoading(TAG);
        }

        @Override
        public void onCancel() {
            hideLoading(TAG);
        }
    };
    /**
     * Compares day strings with the default locale's Collator, not with plain String ordering.
     */
    private final Comparator<ResWeekList.TermList> dayComparator = new Comparator<ResWeekList.TermList>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ResWeekList.TermList lhs, ResWeekList.TermList rhs) {
            return collator.compare(lhs.day, rhs.day);
        }
    };
    private SectionHeaderForAttend.ArrowClickListener arrowListener = new SectionHeaderForAttend.ArrowClickListener() {

        @Override
        public void onRightArrowClick() {
            if (weekList == null) {
                return;
            }
            // Wraps past the end. With 5 sessions, a right tap from index 4 gives 5, which resets
            // to 0.
            termIndex++;

            if (termIndex >= weekList.termList.size()) {
                termIndex = 0;
            }

            hideSoftInput();
            showTerm(termIndex);
        }

        @Override
        public void onLeftArrowClick() {
            if (weekList == null) {
                return;
            }
            termIndex--;

            // Wraps before the start. With 5 sessions, a left tap from 0 gives -1, which becomes
            // 4.
            if (termIndex < 0) {
                termIndex = weekList.termList.size() - 1;
            }

            hideSoftInput();
            showTerm(termIndex);
        }
    };

    /**
     * Refreshes the roll book only when tab 2 is checked at the moment it runs. It is posted from
     * showTerm.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            int tabIndex = tabGroup.getCheckedButtonIndex();
            switch (tabIndex) {
                case 2:
                    if (rollBookFragment != null) {
                        if (rollBookFragment != null) {
                            rollBookFragment.refresh();
                        }
                    }
                    break;
            }
        }
    };

    private int tabIndex = 0;
    private TabButtonGroup.TabSelectionListener tabSelectionListener = new TabButtonGroup.TabSelectionListener() {

        @Override
        public void onTabSelected(TabButtonGroup group, int index) {
            // Stored before the fragment is built, so the week-list callback later re-checks the
            // tab the user last chose.
            tabIndex = index;

            hideSoftInput();
            Fragment fragment = createTabFragment(index);
            // A null result leaves the current tab content in place. This happens on tab 2 when no
            // roll book could be built yet.
            if (fragment == null) {
                return;
            }
            FragmentTransaction transaction = fm.beginTransaction();

            // Replaces the container's content each time, but the info and history fragments are
            // reused, so history keeps its retained summary.
            transaction.replace(R.id.SMART_ATTEND_CONAINER, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        }
    };

    private AttendHistoryFragment3.OnHistoryTypeListener historyTypeListener = new AttendHistoryFragment3.OnHistoryTypeListener() {

        @Override
        public void onTypeSelected(String type, String stdInfo) {
            // Stores the filter first, so createTabFragment sees a changed searchType or stdInfo
            // when tab 2 is checked and builds a new roll book.
            searchType = type;
            SmartAttendFragment.this.stdInfo = stdInfo;

            tabIndex = 2;
            tabGroup.setChecked(tabIndex);
        }
    };

    private void init() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A new Handler is made on each call, including calls from refresh.
        handler = new Handler();

        api = ((SCampusApplication) activity.getApplication()).getAccountStore();

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // lecture is required from here on: getWeekList and the matching in the callback both read
        // it.
        lecture = bundle.getParcelable("lecture_info");

        showLoading(TAG);

        // Cancels any earlier request for this listener before asking again, so a repeated refresh
        // does not leave two week-list responses pending.
        api.cancelRequest(weekStatusListener);
        api.getWeekList(lecture.lectureId, weekStatusListener);
    }

    private void showTerm(int index) {
        // An out-of-range index is ignored.
        if (weekList.termList.size() > index) {
            ResWeekList.TermList term = weekList.termList.get(index);

            updateHeader(term);

            // Changing session clears the history filter back to the default type with no student
            // text.
            searchType = "0";
            stdInfo = "";

            if (rollBookFragment != null) {
                // Writes the new session into the existing roll book's arguments bundle directly
                // instead of creating a new fragment.
                Bundle arguments = rollBookFragment.getArguments();
                arguments.putString("cancel_seq", term.cancelSeq);
                arguments.putString("week", term.currentWeek);
                arguments.putString("day", term.day);
                arguments.putString("term", term.yearTerm);
                arguments.putString("stdInfo", "");
                arguments.putString("searchType", "0");
                arguments.putString("classSort",term.classSort);
                arguments.putString("lectureStatus",term.lectureStatus);
                arguments.putParcelableArrayList("period_list", term.periodList);
            }

            if (tabGroup.getCheckedButtonIndex() == 2) {
                // Removing before posting means several quick arrow taps produce one refresh, 500
                // ms after the last tap.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 500);
            }
        }
    }

    private Fragment createTabFragment(int index) {
        Bundle bundle = new Bundle();
        // Each call builds a new bundle with the user type. Only fragments created during that
        // call use it.
        bundle.putSerializable("type", getUserType());

        BaseFragment fragment = null;

        ResWeekList.TermList term;

        switch (index) {
            case 0:
                // The info and history fragments are created once and reused afterwards.
                if (infoFragment == null) {
                    infoFragment = SmartAttendInfoFragment.newInstance(bundle, lecture.lectureId);
                }

                fragment = infoFragment;
                break;

            case 1:
                if (historyFragment == null) {
                    historyFragment = AttendHistoryFragment3.newInstance(bundle, lecture.lectureId,historyTypeListener);
                }

                fragment = historyFragment;
                break;

            case 2:
                // Needs a loaded week list and a valid termIndex. Without them, the existing
                // rollBookFragment is returned unchanged, or null if none exists yet.
                if (weekList != null && weekList.termList.size() > termIndex) {
                    term = weekList.termList.get(termIndex);

                    // Rebuilds when there is no roll book yet, or when its week, student text or
                    // search type differs from the current values.
                    if (rollBookFragment == null || !TextUtils.equals(rollBookFragment.getWeek(), term.currentWeek)
                            || !TextUtils.equals(rollBookFragment.getStdInfo(), stdInfo)
                            || !TextUtils.equals(rollBookFragment.getSearchType(), searchType)) {
                        rollBookFragment = SmartAttendRollBookFragment.newInstance(bundle, lecture.lectureId, term.cancelSeq, term.currentWeek, term.day, term.yearTerm, lecture.domainCd, lecture.subjectNum, lecture.classes,lecture.pracClass, term.periodList, stdInfo, searchType,term.classSort,term.lectureStatus);
                    }
                }

                fragment = rollBookFragment;
                break;
        }

        return fragment;
    }

    public static SmartAttendFragment newInstance(Bundle bundle, LectureList lecture) {
        bundle.putParcelable("lecture_info", lecture);

        SmartAttendFragment fragment = new SmartAttendFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void updateHeader(ResWeekList.TermList term) {
        Activity context = getActivity();
        if (context == null) {
            return;
        }

        StringBuilder buffer = new StringBuilder();

        // English shows the week label before the number. Other languages show the number before
        // the label.
        if (CommonUtils.getLanguage().equals("en")) {
            buffer.append(SemesterUtils.formatYearTerm(getActivity(), term.yearTerm));
            buffer.append(getString(R.string.space));
            buffer.append(getString(R.string.week));
            buffer.append(term.currentWeek);
            buffer.append(getString(R.string.space));
            buffer.append(DateUtils.formatWeekday(term.day));
        } else {
            buffer.append(SemesterUtils.formatYearTerm(getActivity(), term.yearTerm));
            buffer.append(getString(R.string.space));
            buffer.append(term.currentWeek);
            buffer.append(getString(R.string.week));
            buffer.append(getString(R.string.space));
            buffer.append(DateUtils.formatWeekday(term.day));
        }

        // Appends the lecture status when it differs from the localized "normal" string.
        if (!TextUtils.equals(term.lectureStatus, getString(R.string.normal))) {
            buffer.append(getString(R.string.space));
            buffer.append(term.lectureStatus);
        }

        String prefix = getString(R.string.smart_attend_class_time);
        String space = getString(R.string.space);
        // The class date is shown as month.day, for example "03.14".
        String day = DateUtils.formatDate(term.day, new SimpleDateFormat("MM.dd"));
        String space2 = getString(R.string.space);
        String weekday = DateUtils.formatWeekday(term.day);
        // Class time runs from the first period's start to the last period's end. Without periods
        // the times are left blank.
        boolean hasPeriods = term.periodList != null && term.periodList.size() > 0;
        String startTime = hasPeriods ? DateUtils.formatTimeHm(term.periodList.get(0).startTime) : "";
        String spacer = getString(R.string.wave);
        String endTime = hasPeriods ? DateUtils.formatTimeHm(term.periodList.get(term.periodList.size() - 1).endTime) : "";

        sectionHeader.setTime(buffer.toString());
        classTimeView.setText(prefix + space + day + space2 + weekday + startTime + spacer + endTime);

        String classSort = term.classSort;
        String lectureStatus = term.lectureStatus;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_attend, container, false);
        sectionHeader = (SectionHeaderForAttend) view.findViewById(R.id.SMART_ATTEND_HEADER);
        classTimeView = (TextView) view.findViewById(R.id.SMART_ATTEND_CLASS_TIME);
        tabGroup = (TabButtonGroup) view.findViewById(R.id.SMART_ATTEND_TABS);

        sectionHeader.setEventListener(arrowListener);
        tabGroup.setEventListener(tabSelectionListener);

        init();

        return view;
    }

    @Override
    public void onDestroyView() {
        hideLoading(TAG);
        // Cancels the pending week-list request and any queued roll book refresh, so neither runs
        // after the views are destroyed.
        api.cancelRequest(weekStatusListener);
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        init();
    }

    @Override
    public void setActionBar(ActionBar bar) {
        bar.setBackVisible(true);
        bar.setMenuVisible(true);
    }
}
