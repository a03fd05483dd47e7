/*
 * Shows a lecture's attendance summary counts and turns taps on them into a history query for the
 * hosting screen. The first onCreateView fetches the summary through the api and stores the
 * response in summary. setRetainInstance keeps this instance, and that stored summary, when the
 * activity is recreated, so later onCreateView calls redraw from it instead of fetching again.
 * Tapping a count row or the search button passes a type code and optional student text to
 * OnHistoryTypeListener, which SmartAttendFragment uses to open its roll book tab.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureAttendSummaryForPro;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.component.AttendInfoArrow;

public class AttendHistoryFragment3 extends BaseFragment implements View.OnClickListener {
    private String TAG = AttendHistoryFragment3.class.getSimpleName();

    private AttendanceApi api;

    private EditText searchEdit;
    private Button searchButton;

    private AttendInfoArrow tcntArrow;
    private AttendInfoArrow ncntArrow;
    private AttendInfoArrow bcntArrow;
    private AttendInfoArrow etcArrow;

    private String lectureId;
    private ResLectureAttendSummaryForPro summary;
    private OnHistoryTypeListener historyTypeListener;

    /**
     * Writes the lecture id into the caller's bundle under "lecture_Id" and uses that same bundle
     * as the arguments. The listener goes into a field, not the arguments.
     */
    public static AttendHistoryFragment3 newInstance(Bundle bundle, String lectureId,OnHistoryTypeListener listener) {
        bundle.putString("lecture_Id", lectureId);

        AttendHistoryFragment3 fragment = new AttendHistoryFragment3();
        fragment.setTypeListener(listener);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Every callback ends with hideLoading, so the indicator shown in init is cleared whether the
     * request fails, succeeds or is cancelled.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResLectureAttendSummaryForPro> summaryListener = new HttpBaseConnectionTask.OnStatusListener<ResLectureAttendSummaryForPro>() {

        @Override
        public void onError(Exception error) {
            hideLoading(TAG);
            showToast(R.string.error_network);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResLectureAttendSummaryForPro response) {
            // "000000" is the only result code treated as success. Any other code shows the
            // server's message and leaves the counts unchanged.
            if (TextUtils.equals(header.resCd, "000000")) {
                summary = response;
                updateSummary(summary);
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
     * Returns early when the fragment is detached, because getString needs an attached context.
     * Each row shows a count followed by the localized people suffix, so a total of 30 is shown as
     * 30 plus that suffix.
     */
    private void updateSummary(ResLectureAttendSummaryForPro summary) {
        Activity context = getActivity();
        if (context == null) {
            return;
        }

        String unit = getString(R.string.people_suffix);
        tcntArrow.setContent(summary.totalAttendee + unit);
        ncntArrow.setContent(summary.cntNormal + unit);
        bcntArrow.setContent(summary.cntFail + unit);
        etcArrow.setContent(summary.cntBreak + unit);
    }

    /**
     * Without arguments there is no lecture id, so no request is made and the rows stay empty.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        lectureId = bundle.getString("lecture_Id");

        showLoading(TAG);

        api.getLectureAttendSummary(lectureId, summaryListener);
    }

    public void setTypeListener(OnHistoryTypeListener listener){
        this.historyTypeListener = listener;
    }

    /**
     * Maps the tapped view to a type code: total row "0", normal row "1", fail-count row "2",
     * break-count row "3", student search "4". Only the search path sets param. The row paths send
     * null as the student info.
     */
    @Override
    public void onClick(View view) {
        String type;
        String param = null;
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ATTEND_HISTORY_SEARCH:
                param = searchEdit.getText().toString();
                // An empty search box shows a hint and sends nothing to the listener.
                if (TextUtils.isEmpty(param)) {
                    showToast(R.string.guide_studentnum_check);
                    return;
                }

                type = "4";
                break;

            case R.id.ATTEND_HISTORY_STUDENT_TCNT:
                type = "0";
                break;

            case R.id.ATTEND_HISTORY_STUDENT_NCNT:
                type = "1";
                break;
            case R.id.ATTEND_HISTORY_STUDENT_BCNT:
                type = "2";
                break;
            case R.id.ATTEND_HISTORY_STUDENT_ETC:
                type = "3";
                break;
            // Clicks from any other view are ignored.
            default:
                return;
        }

        if (historyTypeListener != null && !TextUtils.isEmpty(type)) {
            historyTypeListener.onTypeSelected(type, param);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_attend_history, container, false);
        searchEdit = (EditText) view.findViewById(R.id.ATTEND_HISTORY_EDIT);
        searchButton = (Button) view.findViewById(R.id.ATTEND_HISTORY_SEARCH);
        tcntArrow = (AttendInfoArrow) view.findViewById(R.id.ATTEND_HISTORY_STUDENT_TCNT);
        ncntArrow = (AttendInfoArrow) view.findViewById(R.id.ATTEND_HISTORY_STUDENT_NCNT);
        bcntArrow = (AttendInfoArrow) view.findViewById(R.id.ATTEND_HISTORY_STUDENT_BCNT);
        etcArrow = (AttendInfoArrow) view.findViewById(R.id.ATTEND_HISTORY_STUDENT_ETC);

        Activity activity = getActivity();
        if (activity != null) {
            // The api stays null when there is no activity.
            api = ((SCampusApplication) activity.getApplication()).getAccountStore();
        }

        searchButton.setOnClickListener(this);
        tcntArrow.setOnClickListener(this);
        ncntArrow.setOnClickListener(this);
        bcntArrow.setOnClickListener(this);
        etcArrow.setOnClickListener(this);

        // A retained instance already has the summary, so it only redraws. Otherwise it starts the
        // first fetch.
        if (summary != null) {
            updateSummary(summary);
        } else {
            init();
        }

        return view;
    }

    @Override
    public void refresh() {
    }

    /**
     * Receives the type code chosen in onClick and the typed student text, or null when a count
     * row was tapped.
     */
    public interface OnHistoryTypeListener {
        public void onTypeSelected(String type, String stdInfo);
    }
}
