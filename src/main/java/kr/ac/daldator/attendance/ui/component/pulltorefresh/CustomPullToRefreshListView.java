/*
 * A pull-to-refresh list that, once the library constructor finishes, installs a view inflated
 * from the shared empty layout to show when there are no rows.
 */
package kr.ac.daldator.attendance.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kr.ac.daldator.attendance.R;

public class CustomPullToRefreshListView extends PullToRefreshListView {
    public CustomPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmptyView(context);
    }

    private void initEmptyView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Without a parent, the view gets its layout params only when setEmptyView places it.
        View emptyView = inflater.inflate(R.layout.empty, null, false);
        setEmptyView(emptyView);
    }
}
