package kr.ac.daldator.attendance.ui.component.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu laid behind the activity's content; the content slides aside to show it.
 */
public class SlidingMenu extends FrameLayout {
    /** attachToActivity: the whole window slides. */
    private static final int SLIDING_WINDOW = 0;
    /** setMode: the menu is on the left; 1 puts it on the right. */
    private static final int LEFT = 0;
    /** setTouchModeAbove: a drag from the menu-side edge opens it; 1 from anywhere, 2 never. */
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;
    private static final int ANIMATION_MS = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final ColorDrawable shade = new ColorDrawable(Color.BLACK);
    private final int touchMargin;
    private final int touchSlop;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float behindScrollScale = 0.33f;
    private float fadeDegree = 0.33f;
    private boolean menuShowing;

    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downTranslation;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        above.setForeground(shade);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        touchMargin = (int) (48 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        applyOffset(0);
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /**
     * How much of the content stays visible beside the open menu.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    /**
     * How far the menu moves along with the content, from 0 (stays put) to 1 (moves as far).
     */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
        applyOffset(above.getTranslationX());
    }

    /**
     * How dark the content gets while the menu is open, from 0 (not at all) to 1 (black).
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        applyOffset(above.getTranslationX());
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    /**
     * Moves the activity's content (or, with SLIDING_WINDOW, the whole window's view) into this
     * menu's sliding layer and puts the menu in its place. Attaching again, as a rebuilt menu
     * does, takes the content over from the menu attached before.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildAt(0);
        if (content instanceof SlidingMenu) {
            SlidingMenu previous = (SlidingMenu) content;
            parent.removeView(previous);
            content = previous.above.getChildAt(0);
            previous.above.removeView(content);
        } else if (content != null) {
            parent.removeView(content);
        }
        if (content != null) {
            above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        parent.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Closes the menu, sliding the content back when animate is true.
     */
    public void showContent(boolean animate) {
        menuShowing = false;
        slideTo(0, animate);
    }

    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu(true);
        }
    }

    private void showMenu(boolean animate) {
        menuShowing = true;
        slideTo(openTranslation(), animate);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private float openTranslation() {
        return mode == LEFT ? menuWidth() : -menuWidth();
    }

    private void slideTo(float translation, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            applyOffset(translation);
            return;
        }
        animator = ValueAnimator.ofFloat(above.getTranslationX(), translation);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Places the content, and from how far it is open the menu's parallax and the shade.
     */
    private void applyOffset(float translation) {
        above.setTranslationX(translation);
        int width = menuWidth();
        float open = width == 0 ? (menuShowing ? 1f : 0f) : Math.min(1f, Math.abs(translation) / width);
        float sign = mode == LEFT ? -1f : 1f;
        behind.setTranslationX(sign * (1f - open) * width * behindScrollScale);
        // The menu is hidden while closed, so it takes no touches through gaps in the content.
        behind.setVisibility(open > 0f ? VISIBLE : INVISIBLE);
        shade.setAlpha((int) (255 * fadeDegree * open));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.width = Math.max(0, width - behindOffset);
        params.gravity = (mode == LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // keeps an open menu open at the new width
        applyOffset(menuShowing ? openTranslation() : 0);
    }

    /**
     * True for a touch that should move the content: on the visible content while the menu is
     * open, or by the touch mode while it is closed.
     */
    private boolean canStartDrag(float x) {
        if (menuShowing) {
            float left = above.getLeft() + above.getTranslationX();
            return x >= left && x < left + above.getWidth();
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (touchModeAbove == TOUCHMODE_MARGIN) {
            return mode == LEFT ? x <= touchMargin : x >= getWidth() - touchMargin;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = canStartDrag(ev.getX());
                dragging = false;
                downX = ev.getX();
                downTranslation = above.getTranslationX();
                // a touch on the content beside the open menu belongs to the menu: it closes it
                return tracking && menuShowing;
            case MotionEvent.ACTION_MOVE:
                if (tracking && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                tracking = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float open = openTranslation();
                    float translation = downTranslation + ev.getX() - downX;
                    translation = mode == LEFT ? Math.max(0, Math.min(open, translation))
                            : Math.min(0, Math.max(open, translation));
                    applyOffset(translation);
                }
                return true;
            case MotionEvent.ACTION_UP:
                tracking = false;
                if (dragging) {
                    // settles on the nearer side
                    int width = menuWidth();
                    if (width > 0 && Math.abs(above.getTranslationX()) > width / 2f) {
                        showMenu(true);
                    } else {
                        showContent(true);
                    }
                } else if (menuShowing) {
                    showContent(true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                slideTo(menuShowing ? openTranslation() : 0, true);
                return true;
            default:
                return true;
        }
    }
}
