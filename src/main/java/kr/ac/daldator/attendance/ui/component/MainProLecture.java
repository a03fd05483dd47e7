/*
 * A home-screen lecture panel. The first lecture in the list fills a larger header, and up to two
 * more fill clickable rows below it. Callers add lectures with addLectures and then call refresh,
 * which formats each lecture's weekday and time range, its building and room, and a status icon.
 * clear empties the list but leaves the views alone until the next refresh. The header and the
 * rows report clicks to a LectureClickListener with the lecture's index in the list, which is 0
 * for the header.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;

public class MainProLecture extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LectureHeaderHolder headerHolder;
    private LinearLayout container;
    /**
     * This list grows through addLectures until clear is called. refresh reads only its first
     * three entries.
     */
    private ArrayList<LectureList> lectures;
    private LectureClickListener listener;

    public MainProLecture(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Builds weekday, space string, start time, wave string, end time from the day string. The
     * start comes from the first period in the list and the end from the last. With a null or
     * empty list both times are passed to DateUtils.formatTimeHm as null. Without a context the
     * result is an empty string.
     */
    private String formatPeriod(ArrayList<PeriodList> list, String day) {
        if (context == null) {
            return "";
        }

        String startTime = null;
        String endTime = null;
        if (list != null && list.size() > 0) {
            startTime = list.get(0).startTime;
            endTime = list.get(list.size()-1).endTime;
        }

        StringBuffer buf = new StringBuffer();
        buf.append(DateUtils.formatWeekday(day));
        buf.append(context.getString(R.string.space));
        buf.append(DateUtils.formatTimeHm(startTime));
        buf.append(context.getString(R.string.wave));
        buf.append(DateUtils.formatTimeHm(endTime));

        return buf.toString();
    }


    /**
     * Joins building and room with the space string between them. An empty building adds no space.
     * For example, building "A" and room "101" give "A", the space string, then "101". An empty
     * building gives just "101", and both empty give "".
     */
    private String formatLocation(String buildingNm, String roomNm) {
        if (context == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        if (!TextUtils.isEmpty(buildingNm)) {
            buf.append(buildingNm);
            buf.append(context.getString(R.string.space));
        }

        if (!TextUtils.isEmpty(roomNm)) {
            buf.append(roomNm);
        }

        return buf.toString();
    }


    /**
     * Maps the status text to a code by comparing it with localized string resources: terminated
     * gives 1, cancellation fixed gives 2 and in progress gives 3. Any other text, a null status
     * or a missing context gives 0. The codes only feed the two icon pickers below.
     */
    private int statusCode(String status) {
        if (context == null) {
            return 0;
        }

        int code = 0;
        if (TextUtils.equals(context.getString(R.string.terminated_lecture), status)) { // 출결종료
            code = 1;
        } else if (TextUtils.equals(context.getString(R.string.class_cancellation_fixed), status)) { // 휴강확정
            code = 2;
        } else if (TextUtils.equals(context.getString(R.string.ing_lecture), status)) { // 진행중
            code = 3;
        }
        return code;
    }


    /**
     * Codes 1 to 3 pick icons 02 to 04. Code 0 and any unknown code fall back to icon 01.
     */
    private int conditionIcon(int code) {
        int resId;
        switch (code) {
            case 1:
                resId = R.drawable.main_icon_condition_02;
                break;
            case 2:
                resId = R.drawable.main_icon_condition_03;
                break;
            case 3:
                resId = R.drawable.main_icon_condition_04;
                break;
            default:
                resId = R.drawable.main_icon_condition_01;
                break;
        }

        return resId;
    }


    /**
     * This uses the same code-to-icon mapping as conditionIcon, but with the small icon set used
     * by the rows.
     */
    private int conditionSmallIcon(int code) {
        int resId;
        switch (code) {
            case 1:
                resId = R.drawable.main_icon_condition_small_02;
                break;
            case 2:
                resId = R.drawable.main_icon_condition_small_03;
                break;
            case 3:
                resId = R.drawable.main_icon_condition_small_04;
                break;
            default:
                resId = R.drawable.main_icon_condition_small_01;
                break;
        }

        return resId;
    }


    private View inflateRow(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.main_pro_row, parent, false);
    }


    /**
     * The header is clickable as a whole. Its click reaches onClick with the LECTURE_HEADER id and
     * is reported as position 0.
     */
    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.main_pro_lecture, this);

        headerHolder = createHeader();

        View header = findViewById(R.id.LECTURE_HEADER);
        header.setOnClickListener(this);

        lectures = new ArrayList<LectureList>();
        container = (LinearLayout)findViewById(R.id.LECTURE_CONTAINER);
    }


    private LectureHeaderHolder createHeader() {
        LectureHeaderHolder holder = new LectureHeaderHolder();

        holder.titleView = (TextView)findViewById(R.id.MAIN_PRO_HEADER_TITLE);
        holder.timeView = (TextView)findViewById(R.id.MAIN_PRO_HEADER_TIME);
        holder.statusIcon = (ImageView)findViewById(R.id.MAIN_PRO_HEADER_STATUS_ICON);
        holder.weekView = (TextView)findViewById(R.id.MAIN_PRO_HEADER_WEEK);
        holder.weekSuffixView = (TextView)findViewById(R.id.MAIN_PRO_HEADER_WEEK_SUFFIX);
        holder.weekSuffixEnView = (TextView)findViewById(R.id.MAIN_PRO_HEADER_WEEK_SUFFIX_EN);
        holder.locationView = (TextView)findViewById(R.id.MAIN_PRO_HEADER_LOCATION);

        // For "en" the English week suffix is shown in place of the default one. Every other
        // language keeps the default suffix. The choice is made once, when the view is built.
        String language = CommonUtils.getLanguage();
        if (language.equals("en")) {
            holder.weekSuffixView.setVisibility(GONE);
            holder.weekSuffixEnView.setVisibility(VISIBLE);
        } else {
            holder.weekSuffixView.setVisibility(VISIBLE);
            holder.weekSuffixEnView.setVisibility(GONE);
        }

        return holder;
    }


    private LectureRowHolder createRowHolder(View row) {
        LectureRowHolder holder = new LectureRowHolder();

        holder.titleView = (TextView)row.findViewById(R.id.MAIN_PRO_ROW_TITLE);
        holder.timeView = (TextView)row.findViewById(R.id.MAIN_PRO_ROW_SUB_TIME);
        holder.locationView = (TextView)row.findViewById(R.id.MAIN_PRO_ROW_SUB_LOCATION);
        holder.statusIconView = (ImageView)row.findViewById(R.id.MAIN_PRO_ROW_ICON_STATUS);

        return holder;
    }


    /**
     * The holder comes from the tag_holder tag, which refresh attaches when it creates the row.
     */
    private void bindRow(View row, LectureList info) {
        LectureRowHolder holder = (LectureRowHolder)row.getTag(R.id.tag_holder);
        holder.titleView.setText(info.lectureNm);
        holder.timeView.setText(formatPeriod(info.periodList, info.startDate));
        holder.locationView.setText(formatLocation(info.buildingNm, info.roomNm));
        holder.statusIconView.setBackgroundResource(conditionSmallIcon(statusCode(info.lectureProcStatus)));
    }


    private void bindHeader(LectureHeaderHolder header, String title, String time, int status, Spanned weeks, String location) {
        header.titleView.setText(title);
        header.timeView.setText(time);
        header.statusIcon.setBackgroundResource(conditionIcon(status));
        header.weekView.setText(weeks);
        header.locationView.setText(location);
    }


    /**
     * 강의 리스트 업데이트
     * @param list
     */
    public void addLectures(ArrayList<LectureList> list) {
        synchronized(this) {
            lectures.addAll(list);
        }
    }


    /**
     * 강의 정보 view refresh
     */
    public void refresh() {
        // With no lectures the rows from the previous refresh are removed and the header is
        // hidden until a later refresh has lectures to show.
        int realCount = lectures.size();
        if (realCount <= 0) {
            container.removeAllViews();
            findViewById(R.id.LECTURE_HEADER).setVisibility(GONE);
            return;
        }
        findViewById(R.id.LECTURE_HEADER).setVisibility(VISIBLE);

        synchronized(this) {

            if (lectures.size() > 0) {
                LectureList lecture = lectures.get(0);
                // The main_pro_week format string is filled with the current and total period and
                // then parsed as HTML, so any markup in the resource styles the week text.
                Spanned weeks = Html.fromHtml(String.format(context.getString(R.string.main_pro_week), lecture.currentPeriod, lecture.totalPeriod));
                bindHeader(headerHolder, lecture.lectureNm, formatPeriod(lecture.periodList, lecture.startDate),
                        statusCode(lecture.lectureProcStatus), weeks, formatLocation(lecture.buildingNm, lecture.roomNm));
            }

            // 첫 강의는 헤더에 표시하고, 나머지 최대 2개를 행으로 표시
            realCount = (realCount > 3) ? 3 : realCount;
            // cnt is the number of rows below the header. For example, 5 lectures cap realCount at
            // 3 and give 2 rows, for lectures 1 and 2. A single lecture gives 0 rows and shows
            // only the header.
            int cnt = realCount - 1;
            int oldCount = container.getChildCount();

            // Rows are reused. A new row gets its holder tag and this view as its click handler
            // before it is added. Surplus rows are removed from the end.
            if (cnt > oldCount) {
                for (int i=oldCount; i<cnt; i++) {
                    View v = inflateRow(container);
                    LectureRowHolder holder = createRowHolder(v);
                    v.setTag(R.id.tag_holder, holder);
                    v.setOnClickListener(this);
                    container.addView(v);
                }
            } else if (cnt < oldCount) {
                for (int i=oldCount-1; i>=cnt; i--) {
                    container.removeViewAt(i);
                }
            }

            // Lecture i is bound to row i - 1 because lecture 0 already occupies the header.
            for (int i=1; i<cnt+1; i++) {
                LectureList lecture = lectures.get(i);
                View row = container.getChildAt(i - 1);
                // Storing i rather than the row index means a click reports the lecture's index in
                // the list. The first row reports 1 and the second reports 2.
                row.setTag(R.id.tag_position, i);
                bindRow(row, lecture);
            }
        }
    }


    /**
     * 데이터 초기화
     */
    public void clear() {
        synchronized (this) {
            lectures.clear();
        }
    }


    /**
     * The header reports position 0. Any other view without an Integer position tag is ignored
     * before the listener is called.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int position = 0;
        if (id != R.id.LECTURE_HEADER) {
            Object tag = v.getTag(R.id.tag_position);
            if (tag instanceof Integer) {
                position = (Integer) tag;
            } else  {
                return;
            }
        }

        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }


    public void setEventListener(LectureClickListener l) {
        listener = l;
    }


    /**
     * 홈 강의 정보 뷰
     */
    private class LectureHeaderHolder {
        public TextView titleView;
        public TextView timeView;
        public ImageView statusIcon;
        public TextView weekView;
        public TextView weekSuffixView;
        public TextView weekSuffixEnView;
        public TextView locationView;
    }

    /**
     * 리스트 뷰 아이템 홀더 - 교수 메인 홈 화면 > LECTURE
     */
    private class LectureRowHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView locationView;
        public ImageView statusIconView;
    }

    public interface LectureClickListener {
        void onItemClick(View view, int position);
    }
}
