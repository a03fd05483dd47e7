package kr.ac.daldator.attendance.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.ui.component.ActionBar;

/**
 * 툴바와 액션바를 가진 베이스 액티비티.
 * 자식 액티비티의 컨텐츠는 BASE_CONTAINER 안에 들어간다.
 */
public abstract class BaseABActivity extends BaseActivity {

  private ActionBar     actionBar;
  private String        tag2 = BaseABActivity.class.getSimpleName();

  /*----------------------------------------------------------------------
     Functions : set content view
   ----------------------------------------------------------------------*/

  /**
   * 컨텐츠 레이어에 자식 엑티비티의 레이아웃을 세팅한다.
   */
  protected void addChildContentView(View view) {
    SLog.verbose(tag2, ">> addChildActivityContentView");
    // -1 is MATCH_PARENT, so the child fills the container in both directions whatever params it
    // carried.
    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
    // The container is part of the base layout, so this works only after onCreate has set that
    // layout; earlier, findViewById returns null and addView throws.
    FrameLayout container = findViewById(this.getContainerId());
    container.addView(view, params);
  }

  /**
   * Returns the action bar view of the base layout.
   *
   * @return the action bar set up in {@link #onCreate(Bundle)}.
   */
  public ActionBar getBaseActionBar() {
    return actionBar;
  }


  /*----------------------------------------------------------------------
     Functions : LifeCycle
   ----------------------------------------------------------------------*/
  /**
   * Sets the base layout and initializes the toolbar and the action bar.
   *
   * @param savedInstanceState return status back to the system where it may be
   *                           re-delivered to a new instance.
   *
   * @see Activity#onCreate(Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set content view
    super.setContentView(this.getLayoutId());

    // init actionbar
    Toolbar tb = findViewById(R.id.BASE_TOOLBAR);
    // This stays null until here, so getBaseActionBar returns null if called before onCreate.
    actionBar = findViewById(R.id.BASE_ACTIONBAR);
    tb.setContentInsetsAbsolute(0, 0);

    // A layout returned by getLayoutId must contain BASE_TOOLBAR and BASE_ACTIONBAR, or the
    // lookups above return null and this setup fails.
    setSupportActionBar(tb);
  }

  /**
   * Set the activity content from a layout resource. The resource will be
   * inflated into the container view.
   *
   * @param layoutResID Resource ID to be inflated.
   */
  @Override
  public final void setContentView(int layoutResID) {
    FrameLayout container = findViewById(this.getContainerId());
    // Inflating with a parent attaches the result to the container, and the XML root keeps its own
    // layout params.
    LayoutInflater.from(this).inflate(layoutResID, container);
  }

  /**
   * Set the activity content to an explicit view. The view is added to the
   * container view. The layout parameters of the specified view are ignored.
   * Both the width and the height of the view are set to
   * {@link ViewGroup.LayoutParams#MATCH_PARENT}.
   *
   * @param view The desired content to display.
   *
   * @see #setContentView(int)
   * @see #setContentView(View, ViewGroup.LayoutParams)
   */
  @Override
  public final void setContentView(View view) {
    addChildContentView(view);
  }

  /**
   * Set the activity content to an explicit view. The given layout
   * parameters are ignored, same as {@link #setContentView(View)}.
   *
   * @param view   The desired content to display.
   * @param params Layout parameters for the view (ignored).
   *
   * @see #setContentView(View)
   * @see #setContentView(int)
   */
  @Override
  public final void setContentView(View view, ViewGroup.LayoutParams params) {
    // The params are dropped; addChildContentView always applies MATCH_PARENT.
    addChildContentView(view);
  }


  /*----------------------------------------------------------------------
     Functions : override and Hook points
   ----------------------------------------------------------------------*/
  /**
   * Container Id is default. Change the return value if you need. Be
   * sure that attaching point view should has id "BASE_CONTAINER".
   *
   * @return container id where the content view laid out.
   *
   * @see #setContentView(int)
   * @see #setContentView(View view)
   * @see #setContentView(View view, ViewGroup.LayoutParams params)
   */
  protected int  getContainerId() { return R.id.BASE_CONTAINER; }

  /**
   * Returns the layout file.
   *
   * @return Layout file id.
   */
  protected int  getLayoutId() {return R.layout.activity_base_ab;}
}
