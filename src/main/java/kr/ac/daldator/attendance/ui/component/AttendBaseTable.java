package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;

/**
 * Base for a titled table view whose subclass supplies a header layout, a row factory and a row
 * binder. Callers queue data with addItem and then call refresh. Refresh makes the number of child
 * rows match the number of items and rebinds every row in order. clear only empties the data, so
 * the screen changes on the next refresh, and the whole table hides itself when there are no
 * items.
 */
public abstract class AttendBaseTable<T> extends LinearLayout {

    protected Context context;

    protected TextView titleView;
    protected LinearLayout container;
    protected ArrayList<T> items;

    public AttendBaseTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<T>();

        // initLayout calls the abstract initHeader while the super constructor is still running,
        // so subclass fields are not yet assigned at that point. Subclasses rely on the context
        // field that initLayout sets first.
        initLayout(context);
    }


    public void addItem(T item) {
        synchronized(this) {
            items.add(item);
        }
    }


    /**
     * Rows are reused. With 2 rows shown and 5 items, 3 rows are appended and all 5 are rebound.
     * With 5 rows and 2 items, rows 4, 3 and 2 (zero-based) are removed from the end, and the
     * first two are rebound.
     */
    public void refresh() {
        synchronized(this) {
            int newCount = items.size();
            int oldCount = container.getChildCount();
            if (newCount > oldCount) {
                for (int i=oldCount; i<newCount; i++) {
                    container.addView(getView());
                }
            } else if (newCount < oldCount) {
                for (int i=oldCount-1; i>=newCount; i--) {
                    container.removeViewAt(i);
                }
            }
            for (int i=0; i<newCount; i++) {
                T item = items.get(i);
                View v = container.getChildAt(i);
                bindRow(v, item);
            }

            // An empty item list collapses the whole table, title and header included, instead of
            // showing an empty frame.
            setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void clear() {
        items.clear();
    }

    protected abstract void initHeader(ViewGroup headerView);
    protected abstract void bindRow(View view, T item);
    protected abstract View getView();


    protected void initLayout(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.attend_table, this);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = (LinearLayout)findViewById(R.id.ATTEND_TABLE_HEADER);
        initHeader(header);

        titleView = (TextView)findViewById(R.id.ATTEND_TABLE_TITLE);
        container = (LinearLayout)findViewById(R.id.ATTEND_TABLE_CONTAINER);
    }


    /**
     * 타이틀 설정
     * @param title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }


    /**
     * 타이틀 설정
     * @param resId
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
