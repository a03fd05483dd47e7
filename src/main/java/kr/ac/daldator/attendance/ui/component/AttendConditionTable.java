/*
 * A three-column table of StringTriple items. Each item's first, second and third strings fill a
 * row's condition, complete and incomplete cells. getView builds a row and stores a holder of its
 * three text views under the holder tag, and bindRow reads that holder back. Every row given to
 * bindRow must therefore come from getView.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.vo.StringTriple;

/**
 * 출석 정보 테이블 ( 출석 조건 정보 )
 *
 * 테이블 설명 ( 열: 출석 조건 이름 / 출석 완료 횟수 / 미완료 횟수
 *
 */
public class AttendConditionTable extends AttendBaseTable<StringTriple> {

    public AttendConditionTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initHeader(ViewGroup headerView) {
        // This runs during the base constructor and depends on the context field that initLayout
        // assigns just before calling it.
        LayoutInflater.from(context).inflate(R.layout.attend_condition_table_header, headerView, true);
    }


    @Override
    protected void bindRow(View view, StringTriple item) {
        ConditionRowHolder holder = (ConditionRowHolder)view.getTag(R.id.holder);
        holder.conditionView.setText(item.first);
        holder.completeView.setText(item.second);
        holder.incompleteView.setText(item.third);
    }


    @Override
    protected View getView() {
        View row = LayoutInflater.from(context).inflate(R.layout.attend_condition_table_row, container, false);

        ConditionRowHolder holder = new ConditionRowHolder();
        holder.conditionView = (TextView)row.findViewById(R.id.ATTEND_CONDITION_ROW_CONDITION);
        holder.completeView = (TextView)row.findViewById(R.id.ATTEND_CONDITION_ROW_COMPELETE);
        holder.incompleteView = (TextView)row.findViewById(R.id.ATTEND_CONDITION_ROW_INCOMPELETE);
        // Caching the three views in a tag avoids looking them up again each time refresh rebinds
        // this row.
        row.setTag(R.id.holder, holder);

        return row;
    }


    /**
     * 리스트 뷰 아이템 홀더
     */
    private class ConditionRowHolder {
        TextView conditionView;
        TextView completeView;
        TextView incompleteView;
    }
}
