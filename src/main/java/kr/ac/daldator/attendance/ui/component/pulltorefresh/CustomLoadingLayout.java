/*
 * Restyles the pull-to-refresh library's flip loading header. The constructor looks up the inner
 * frame and label by id, swaps in a custom spinner drawable, sets a small grey label, removes the
 * frame's vertical padding and fixes its height from a dimension. During a pull, onPullImpl lets
 * the library react first and then recolors the label so that it fades in with the pull scale.
 */
package kr.ac.daldator.attendance.ui.component.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;

import kr.ac.daldator.attendance.R;

public class CustomLoadingLayout extends FlipLoadingLayout {
    // The library keeps its own references to these two views private.
    private final FrameLayout mInnerLayout;
    private final TextView mHeaderText;

    @SuppressLint("NewApi")
    public CustomLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // These lookups must come after super, because the superclass constructor is what builds
        // the child views.
        mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        mHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_text);

        Drawable drawable;
        // The two-argument getDrawable with a theme exists only from Lollipop, so older releases
        // fall back to the deprecated form; this is why NewApi is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.anim_loading_small, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.anim_loading_small);
        }
        mHeaderProgress.setIndeterminateDrawable(drawable);
        // This opaque starting color is replaced by a scaled alpha on the first pull.
        mHeaderText.setTextColor(Color.parseColor("#555555"));
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.67f);
        mInnerLayout.setPadding(
                mInnerLayout.getPaddingLeft(), 0,
                mInnerLayout.getPaddingRight(), 0
        );
        // Setting the height directly relies on the inflated frame already having layout params,
        // and it takes effect at the next layout pass.
        mInnerLayout.getLayoutParams().height =
                getResources().getDimensionPixelSize(R.dimen.header_pull_to_refresh_height);
        mHeaderImage.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Super runs first so the library's own pull handling still happens before the text color
        // is overridden.
        super.onPullImpl(scaleOfLayout);
        int byScale = getHeaderTextColorBy(scaleOfLayout);
        mHeaderText.setTextColor(byScale);
    }

    // Fades the header text in as the pull scale grows, fully opaque at 3x
    private int getHeaderTextColorBy(float scale) {
        if (scale > 3) {
            scale = 3;
        }
        // Example: a scale of 1.5 gives (int)(255 × 0.5) = 127, so the color is 0x7F555555.
        int alpha = (int) (255 * (scale / 3));
        // Alpha goes in the top byte, and the RGB part is the same grey that the constructor sets.
        return (alpha << 24) | 0x555555;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.arrow;
    }
}
