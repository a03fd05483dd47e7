/*
 * An expandable pull-to-refresh list that, right after the library's construction, installs a view
 * inflated from the shared empty layout to show when the list has no items.
 */
package kr.ac.daldator.attendance.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import kr.ac.daldator.attendance.R;

public class CustomPullToRefreshExListView extends PullToRefreshExpandableListView {
    public CustomPullToRefreshExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmptyView(context);
    }

    private void initEmptyView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the list takes ownership once setEmptyView attaches it.
        View emptyView = inflater.inflate(R.layout.empty, null, false);
        setEmptyView(emptyView);
    }
}
