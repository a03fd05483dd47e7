/*
 * Shows one lecture's details: title, schedule, professors, phone numbers, attendance rules and a
 * TA table. The lecture id comes from the fragment arguments, and init asks the application's
 * AttendanceApi for the detail. Results come back through statusListener. A successful reply is
 * stored in lectureDetail and drawn by bindDetail, so a recreated view redraws from the stored
 * copy instead of fetching again. onCreateView must set repository before init runs. onDestroyView
 * cancels any pending request that uses the same listener.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.DayList;
import kr.ac.daldator.attendance.protocol.vo.ProfList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureDetail;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.AttendTATable;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;

public class SmartAttendInfoFragment extends BaseFragment{
    /**
     * Key passed to showLoading and hideLoading so both calls refer to the same loading indicator.
     */
    private String tag = SmartAttendInfoFragment.class.getSimpleName();

    private String lectureId;

    private AttendInfoMainViews infoViews;
    private AttendConditionViews conditionViews;
    private AttendTATable taTable;
    private ResLectureDetail lectureDetail;

    private AttendanceApi repository;
    /**
     * Shared by every request this fragment makes; passing the same instance to cancelRequest is
     * what cancels them. Each of the three outcomes hides the loading indicator.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResLectureDetail> statusListener = new HttpBaseConnectionTask.OnStatusListener<ResLectureDetail>() {
        @Override
        public void onSuccess(ResMsgHeader header, ResLectureDetail content) {
            // Only the result code "000000" counts as success; any other code shows the server's
            // message and keeps the previously stored detail.
            if(TextUtils.equals(header.resCd,"000000")) {
                lectureDetail = content;
                bindDetail(lectureDetail);
            }else{
                showToast(header.resMsg);
            }
            hideLoading(tag);
        }

        @Override
        public void onError(Exception exception) {
            hideLoading(tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onCancel() {
            hideLoading(tag);
        }
    };

    public SmartAttendInfoFragment() {
    }

    /**
     * Writes the id into the caller's bundle under "lecture_Id", the same key init reads back,
     * then attaches that bundle as the fragment's arguments.
     */
    public static SmartAttendInfoFragment newInstance(Bundle arguments, String lectureId) {
        arguments.putString("lecture_Id", lectureId);
        SmartAttendInfoFragment fragment = new SmartAttendInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns null when the fragment is not attached, because getString needs a context. Each
     * entry becomes the formatted day, start and end text, then a space, the building name plus a
     * space, then the room. Entries are separated by the carriage-return resource. An empty
     * building or room is skipped, so with neither present an entry ends in a single space.
     */
    private String formatDayList(ArrayList<DayList> dayList) {
        if(getActivity() == null) return null;

        StringBuffer sb = new StringBuffer();

        String format = getString(R.string.format_lecture_day);
        String space = getString(R.string.space);
        String carriageReturn = getString(R.string.carriage_return);
        for (DayList list : dayList) {
            if (sb.length() > 0) {
                sb.append(carriageReturn);
            }
            sb.append(String.format(format,
                list.dayOfweek, DateUtils.formatTimeHm(list.startTime), DateUtils.formatTimeHm(list.endTime)));
            sb.append(space);
            if(!TextUtils.isEmpty(list.buildingNm)) {
                sb.append(list.buildingNm);
                sb.append(space);
             }
            if(!TextUtils.isEmpty(list.roomNm)) {
                sb.append(list.roomNm);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the phone numbers with the rest resource followed by a space; for two professors that
     * gives number, rest, space, number.
     */
    private String formatPhoneNumbers(ArrayList<ProfList> profList){
        if(getActivity() == null) return null;

        StringBuffer sb = new StringBuffer();

        String space = getString(R.string.space);
        String rest = getString(R.string.rest);
        for(ProfList prof : profList){
            if (sb.length() > 0) {
                sb.append(rest);
                sb.append(space);
            }
            sb.append(prof.phoneNum);
        }
        return sb.toString();
    }

    /**
     * Uses the same separator as the phone list, so names and numbers line up in order. For
     * languages other than "en", the professor resource is added after each name, separated by a
     * space.
     */
    private String formatProfessorNames(ArrayList<ProfList> profList) {
        if(getActivity() == null) return null;

        StringBuffer sb = new StringBuffer();

        String space = getString(R.string.space);
        String rest = getString(R.string.rest);
        for(ProfList prof : profList){
            if (sb.length() > 0) {
                sb.append(rest);
                sb.append(space);
            }
            if(CommonUtils.getLanguage().equals("en")){
                sb.append(prof.profNm);
            }else {
                sb.append(prof.profNm);
                sb.append(space);
                sb.append(getString(R.string.professor));
            }
        }
        return sb.toString();
    }



    private AttendInfoMainViews bindInfoViews(View parentView) {
        AttendInfoMainViews views = new AttendInfoMainViews();
        views.titleView = (TextView) parentView.findViewById(R.id.ATTEND_INFO_MAIN_TITLE);
        views.dayView = (TextView) parentView.findViewById(R.id.ATTEND_INFO_MAIN_DAY);
        views.professorView = (TextView) parentView.findViewById(R.id.ATTEND_INFO_MAIN_PROFESSOR);
        views.numView = (TextView) parentView.findViewById(R.id.ATTEND_INFO_MAIN_NUM);
        return views;
    }

    private AttendConditionViews bindConditionViews(View parentView) {
        AttendConditionViews views = new AttendConditionViews();
        views.attendGuide = (TextView) parentView.findViewById(R.id.ATTEND_CONDITION_ATTEND_GUIDE);
        views.lateGuide = (TextView) parentView.findViewById(R.id.ATTEND_CONDITION_LATE_GUIDE);
        views.absenceGuide = (TextView) parentView.findViewById(R.id.ATTEND_CONDITION_ABSENCE_GUIDE);
        return views;
    }

    /**
     * Without arguments nothing is requested and the views stay empty.
     */
    private void init() {
        Bundle args = getArguments();
        if (args == null) return;

        lectureId = args.getString("lecture_Id");
        showLoading(tag);
        // Cancels any earlier request first, so a refresh during loading leaves only one reply
        // pending.
        repository.cancelRequest(statusListener);
        repository.getLectureDetail(lectureId, statusListener);
    }

    @SuppressLint("StringFormatMatches")
    private void bindDetail(ResLectureDetail detail) {
        infoViews.titleView.setText(detail.lectureNm);
        infoViews.dayView.setText(formatDayList(detail.dayList));
        infoViews.professorView.setText(formatProfessorNames(detail.profList));
        infoViews.numView.setText(formatPhoneNumbers(detail.profList));

        // Shown as the last minute of the attend window: lateStartTime "10" gives 9, which is
        // appended. "0" gives -1 and nothing is appended. Non-numeric text leaves 0, which still
        // gets appended.
        int attendTime = 0;
        try {
            attendTime = Integer.valueOf(detail.lateStartTime) - 1;
        } catch (NumberFormatException e) {
        }

        String message = String.format(getString(R.string.smart_attend_rule_attend), detail.attendStartTime, detail.lateStartTime);
        conditionViews.attendGuide.setText(message);

        if(attendTime >= 0) {
            message  = String.format(getString(R.string.smart_attend_rule_append_data), attendTime);
            conditionViews.attendGuide.append(message);
        }
        // Without an absence start time, absence begins where lateness would start and no late rule is shown
        String absenceStartTime = detail.absenceStartTime;
        if(TextUtils.isEmpty(detail.absenceStartTime) || TextUtils.equals(detail.absenceStartTime, "0")){
            absenceStartTime = detail.lateStartTime;
            conditionViews.lateGuide.setVisibility(View.GONE);
        }else {
            // Same rule for the late window: absenceStartTime "20" gives 19 appended to the late
            // text.
            int lateTime = 0;
            try {
                lateTime = Integer.valueOf(detail.absenceStartTime) - 1;
            } catch (NumberFormatException e) {
            }

            message = String.format(getString(R.string.smart_attend_rule_late), detail.lateStartTime, detail.absenceStartTime);
            conditionViews.lateGuide.setText(message);

            if (lateTime >= 0) {
                message = String.format(getString(R.string.smart_attend_rule_append_data), lateTime);
                conditionViews.lateGuide.append(message);
            }
            conditionViews.lateGuide.setVisibility(View.VISIBLE);
        }
        // Uses the absence time, or lateStartTime when the absence time is empty or "0", so the
        // absence text always names a start time.
        message = String.format(getString(R.string.smart_attend_rule_absence), absenceStartTime);
        conditionViews.absenceGuide.setText(message);

        // Clears the table before adding rows so that rebinding after a refresh does not duplicate
        // TA entries.
        taTable.clear();
        for(ResLectureDetail.AsistanceList data : detail.asistanceList){
            taTable.addRow(data.college, data.name);
        }
        taTable.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart_attend_info, container, false);
        infoViews = bindInfoViews(rootView.findViewById(R.id.ATTEND_INFO_MAIN));
        conditionViews = bindConditionViews(rootView.findViewById(R.id.ATTEND_CONDITION));

        taTable = (AttendTATable)rootView.findViewById(R.id.ATTEND_TA_TABLE);
        taTable.setTitle(R.string.attend_ta_table_title);

        // The repository comes from the application's account store. If the activity is missing
        // here, repository stays unset and the init call below would use it unset.
        Activity activity = getActivity();
        if(activity != null) {
            repository = ((SCampusApplication) activity.getApplication()).getAccountStore();
        }
        // A stored detail survives view recreation, so it is redrawn without another network call.
        if(lectureDetail != null) {
            bindDetail(lectureDetail);
        }else {
            init();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops a pending reply from calling bindDetail after the views are gone.
        repository.cancelRequest(statusListener);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Always fetches again, even when lectureDetail is already stored.
        init();
    }

    /**
     * Holds the four text views of the main info block, filled by bindInfoViews.
     */
    private class AttendInfoMainViews{
        TextView titleView;
        TextView dayView;
        TextView professorView;
        TextView numView;
    }

    /**
     * Holds the attend, late and absence rule texts; lateGuide is hidden when no separate absence
     * time exists.
     */
    private class AttendConditionViews{
        TextView attendGuide;
        TextView lateGuide;
        TextView absenceGuide;
    }

}
