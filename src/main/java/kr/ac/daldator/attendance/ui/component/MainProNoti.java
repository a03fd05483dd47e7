/*
 * A notice panel that lists every queued notice as a row with its title and a relative time.
 * addNotices appends to the list. refresh grows or shrinks the reused rows to the list size and
 * binds each one. The time text depends on sysTime, so setSysTime has to be called before refresh
 * for any time or divider to appear.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.utils.DateUtils;

public class MainProNoti extends LinearLayout {

    private Context context;
    private LinearLayout container;
    private ArrayList<ResLogin.NoticeList> notices;

    /**
     * This is the reference time that notice dates are measured against. When it is null or empty,
     * every row shows no time and no divider.
     */
    private String sysTime;


    public MainProNoti(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private View inflateRow(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.main_pro_noti_row, parent, false);
    }


    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.main_pro_noti, this);

        notices = new ArrayList<ResLogin.NoticeList>();
        container = (LinearLayout)findViewById(R.id.NOTI_CONTAINER);
    }


    private NoticeRowHolder createRowHolder(View row) {
        NoticeRowHolder holder = new NoticeRowHolder();

        holder.titleView = (TextView)row.findViewById(R.id.MAIN_PRO_FOOTER_ROW_TITLE);
        holder.timeView = (TextView)row.findViewById(R.id.MAIN_PRO_FOOTER_ROW_TIME);
        holder.dividerView = row.findViewById(R.id.MAIN_PRO_FOOTER_ROW_DIVIDER);

        return holder;
    }


    /**
     * The divider and time are reset first because rows are reused and may still hold values from
     * an earlier notice.
     */
    private void bindRow(View row, ResLogin.NoticeList info) {
        NoticeRowHolder holder = (NoticeRowHolder)row.getTag(R.id.tag_holder);

        holder.titleView.setText(info.noticeTitle);

        String relative = null;
        holder.dividerView.setVisibility(View.GONE);
        holder.timeView.setText(null);

        if (!TextUtils.isEmpty(sysTime) && !TextUtils.isEmpty(info.noticeDate)) {
            holder.dividerView.setVisibility(View.VISIBLE);

            // 하루 단위 경과 일수
            long diff = DateUtils.dateToMillis(sysTime) - DateUtils.dateToMillis(info.noticeDate);
            // Integer division truncates toward zero. A difference of 36 hours gives 1 day. 20
            // hours gives 0 and falls to the clock-time branch. A notice dated 36 hours after
            // sysTime gives -1.
            long days = diff / 86400000L;
            if (days != 0) {
                relative = String.valueOf(days);
                // Without a context the count is shown on its own, without the before_day suffix.
                if (context != null) {
                    relative += context.getString(R.string.before_day);
                }

            } else {
                // The length check keeps substring(8, 12) in range. A shorter date leaves the time
                // text empty while the divider stays visible.
                if (info.noticeDate.length() >= 12) {
                    relative = DateUtils.formatTimeHm(info.noticeDate.substring(8, 12));
                }
            }

        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        holder.timeView.setText(relative);
    }


    /**
     * 공지사항 리스트 업데이트
     * @param list
     */
    public void addNotices(ArrayList<ResLogin.NoticeList> list) {
        synchronized(this) {
            notices.addAll(list);
        }
    }


    /**
     * 공지 사항 정보 view refresh
     */
    public void refresh() {
        synchronized(this) {
            int cnt = notices.size();
            int oldCount = container.getChildCount();

            // As in the other panels, existing rows are kept. New rows receive their holder tag
            // before they are added, and surplus rows are removed from the end.
            if (cnt > oldCount) {
                for (int i=oldCount; i<cnt; i++) {
                    View v = inflateRow(container);
                    NoticeRowHolder holder = createRowHolder(v);
                    v.setTag(R.id.tag_holder, holder);
                    container.addView(v);
                }
            } else if (cnt < oldCount) {
                for (int i=oldCount-1; i>=cnt; i--) {
                    container.removeViewAt(i);
                }
            }

            for (int i=0; i<cnt; i++) {
                ResLogin.NoticeList notice = notices.get(i);
                View row = container.getChildAt(i);
                row.setTag(R.id.tag_position, i);
                bindRow(row, notice);
            }
        }
    }


    /**
     * 데이터 초기화
     */
    public void clear() {
        synchronized (this) {
            notices.clear();
        }
    }


    /**
     * This takes effect only on the next refresh, because bindRow reads it while binding.
     */
    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }

    /**
     * 리스트 뷰 아이템 홀더 - 교수 메인 홈 화면 > NOTICE
     */
    private class NoticeRowHolder {
        public TextView titleView;
        public TextView timeView;
        public View dividerView;
    }
}
