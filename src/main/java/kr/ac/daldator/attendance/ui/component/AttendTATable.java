/*
 * A two-column table of StringPair items that shows a department and a name per row. addRow wraps
 * the two strings in a pair and queues it through the base addItem, so the row appears only after
 * the next refresh. getView stores a holder of the two text views under the holder tag, and
 * bindRow reads it back to set first and second.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.vo.StringPair;

/**
 * 출석 정보 테이블
 *  - 조교 정보
 *
 * 테이블 설명 ( 열: 학과 / 이름
 *
 */
public class AttendTATable extends AttendBaseTable<StringPair> {

    public AttendTATable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initHeader(ViewGroup headerView) {
        LayoutInflater.from(context).inflate(R.layout.attend_ta_table_header, headerView, true);
    }


    /**
     * col1 becomes the department cell and col2 the name cell once the row is bound.
     */
    public void addRow(String col1, String col2) {
        StringPair pair = new StringPair();
        pair.first = col1;
        pair.second = col2;

        super.addItem(pair);
    }


    @Override
    protected View getView() {
        // attachToRoot is false here so that the base refresh can add the row to the container
        // itself.
        View row = LayoutInflater.from(context).inflate(R.layout.attend_ta_table_row, container, false);

        TaRowHolder holder = new TaRowHolder();
        holder.departmentView = (TextView)row.findViewById(R.id.ATTEND_TA_ROW_DEPARTMENT);
        holder.nameView = (TextView)row.findViewById(R.id.ATTEND_TA_ROW_NAME);
        row.setTag(R.id.holder, holder);

        return row;
    }


    @Override
    protected void bindRow(View view, StringPair item) {
        TaRowHolder holder = (TaRowHolder)view.getTag(R.id.holder);
        holder.departmentView.setText(item.first);
        holder.nameView.setText(item.second);
    }


    /**
     * 리스트 뷰 아이템 홀더
     */
    private class TaRowHolder {
        TextView departmentView;
        TextView nameView;
    }
}
