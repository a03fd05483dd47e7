package kr.ac.daldator.attendance.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.dialog.LoadingDialog;
import kr.ac.daldator.attendance.dialog.SimpleDialog;
import kr.ac.daldator.attendance.ui.fragment.ActionBarFragment;
import kr.ac.daldator.attendance.ui.fragment.MainStuFragment;

/**
 * Base activity.
 *
 * 1. User type resolved from the intent
 * 2. Loading dialog and toasts
 * 3. Logout / recertification broadcasts and push alerts
 * 4. Back key handling with the current fragment
 */
public abstract class BaseActivity extends AppCompatActivity {

  /*----------------------------------------------------------------------
       Protected Variables
  ----------------------------------------------------------------------*/
  private       String                  tag                   = BaseActivity.class.getSimpleName();
  protected     Toast                   toast                 = null;   // for showing toasts

  /*----------------------------------------------------------------------
       Private Variables
  ----------------------------------------------------------------------*/
  private       boolean                 isFirstLoad           = true;   // true if first loaded
  /**
   * Set by checkDoubleClick and cleared on a Timer thread 500 ms later.
   */
  private       boolean                 clickLocked           = false;

  /**
   * Current fragment.
   */
  public        ActionBarFragment       currentFragment       = null;

  private       UserType                userType              = UserType.NONE;

  // 액션 리시버
  private BroadcastReceiver actionReceiver                    = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      // 로그아웃 명령이 내려온 경우
      if (TextUtils.equals(action, "action.logout")) {
        // 로그인 화면은 닫지 않는다.
        if (!TextUtils.equals(BaseActivity.this.getClass().getSimpleName(), LoginActivity.class.getSimpleName())) {
          finish();
        }
      }
      // 리프레쉬 명령이 내려온 경우
      else if (TextUtils.equals(action, "action.recertification")) {
        // 홈일 경우
        if (currentFragment instanceof MainStuFragment) {
          // The return value is ignored, so the refresh always runs.
          BaseActivity.this.isRefreshAllowed();
          ((MainStuFragment) currentFragment).refreshAll(true);
        }
        // 홈이 아닐 경우
        else {
          SLog.debug("MainActivity", "onReceive current not home");
          String msgId = intent.getStringExtra("MESSAGE_ID");
          String contents = intent.getStringExtra("CONTENTS");

          // The alert shows null content if the CONTENTS extra is missing.
          showPushAlert(contents);
        }
      }
    }
  };

  private SimpleDialog.SimpleDialogListener pushAlertListener = new SimpleDialog.SimpleDialogListener() {
    @Override
    public void onConfirmed(Bundle result) {
      // A second tap within 500 ms is ignored, so the back stack is popped once.
      if (checkDoubleClick()) {
        isRefreshAllowed();
        // 홈 화면이 새로 불러오도록 표시하고 백스택을 모두 비운다.
        FragmentManager fm = getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag(MainStuFragment.class.getSimpleName());
        if (home != null) {
          Bundle bundle = home.getArguments();
          // The home fragment must have been created with an arguments bundle. These flags go into
          // it so it reloads when shown again.
          bundle.putBoolean("refresh", true);
          bundle.putBoolean("refresh_skip_ble", true);
        }
        // 1 : pop inclusive
        fm.popBackStack(null, 1);
      }
    }

    @Override
    public void onCancelled(Bundle result) {}
  };


  private LoadingDialog loadingDialog;
  /**
   * These are the ids of the callers that currently need the loading dialog. It is dismissed only
   * when the last id is removed. Ids are never duplicated, so one hide per id is enough.
   */
  private ArrayList<String> loadingStack = new ArrayList<>();

  /*----------------------------------------------------------------------
     Functions : UI Handler
   ----------------------------------------------------------------------*/

  private void showPushAlert(String content) {
    final SCampusApplication app = ((SCampusApplication) this.getApplication());
    String title = this.getString(R.string.push_alert);
    final SimpleDialog dialog = new SimpleDialog(BaseActivity.this);
    dialog.applyOverlayType();
    dialog.setTitleText(title);
    dialog.setContent(content);

    String name = this.getClass().getSimpleName();
    String compare = MainActivity.class.getSimpleName();
    // Only a student on MainActivity gets a confirm button and the listener that returns home.
    // Everyone else gets an alert with close visibility turned off.
    if (getUserType() == UserType.STU && TextUtils.equals(name, compare)) {
      dialog.setConfirmText(getString(R.string.move));
      dialog.setListener(pushAlertListener);
    }
    else {
      dialog.setCloseVisible(false);
    }
    app.showDialog(dialog);
  }


  /*----------------------------------------------------------------------
     Functions : Various
   ----------------------------------------------------------------------*/

  protected boolean isRefreshAllowed() {
    return true;
  };

  /**
   * Avoid clicks that are occurred within 500 millisecond.
   *
   * @return True if you can click, False otherwise.
   */
  protected boolean checkDoubleClick() {
    if (clickLocked) {
      return false;
    }

    // The lock is released on the Timer's own thread, not the UI thread, and each accepted click
    // starts a new Timer.
    clickLocked = true;
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        clickLocked = false;
      }
    };
    (new Timer()).schedule(task, 500);
    return true;
  }

  /**
   * 현재 사용자 갖고옴. none은 로그인 화면 , 등, <b>설정 메소드가 아니다!</b>
   * @return 액티비티의 파라메터에 따라 계산된 사용자 타입
   */
  protected UserType getUserType() { return userType;}
  /**
   * call to hide loading screen
   */
  public void hideLoading(String id) {
    SLog.debug(tag, "++ hideLoading tag : " + id);
    if(loadingStack.contains(id))
      loadingStack.remove(id);

    SLog.debug(tag, "++ hideLoading loadingStack : " + loadingStack);
    // Another caller still holds the dialog, so it stays on screen.
    if(loadingStack.size() != 0)
      return;

    // loadingDialog is null after onDestroy, so a late hide does nothing.
    if(loadingDialog != null)
      loadingDialog.dismiss();
  }

  /**
   * 인텐트로 부터 유저타입을 얻는다. stu? pro? none? 등.
   */
  protected void resolveUserType() {
    // 타입이 스트링이라 해석 필요. stu, pro, ma, ch 등.

    Intent intent = getIntent();
    String typeStr = intent.getStringExtra("user_type"); // type_pro. type_stu 등
    if (TextUtils.equals(typeStr, "type_pro")) {
      userType = UserType.PRO;
    }
    else if (TextUtils.equals(typeStr, "type_ma")) {
      userType = UserType.MA;
    }
    else if (TextUtils.equals(typeStr, "type_stu")) {
      userType = UserType.STU;
    }
    else if (TextUtils.equals(typeStr, "type_ch")) {
      userType = UserType.CH;
    }
    else {
      // 타입이 없으면 로그인 아이디로 추정. 숫자만 있으면 학생.
      String id = intent.getStringExtra("login_id");
      if (!TextUtils.isEmpty(id)) {
        // For example, "2020123456" resolves to STU and "abc01" resolves to PRO.
        boolean isNumber = TextUtils.isDigitsOnly(id);
        userType = isNumber ? UserType.STU : UserType.PRO;
      }
      else {
        // A missing or empty login id leaves the type as NONE.
        userType = UserType.NONE;
      }
    }
  }

  /**
   * call to show loading screen
   */
  public void showLoading(String id) {
    SLog.debug(tag, "++ showLoading tag : " + id);
    showLoadingMessage(getString(R.string.loading), id);
  }

  public void showLoadingMessage(String msg, String id) {
    SLog.debug(tag, "++ showLoading tag : " + id);

    // Showing twice with the same id keeps a single entry, so one hide releases it.
    if(!loadingStack.contains(id))
      loadingStack.add(id);

    SLog.debug(tag, "++ showLoading loadingStack : " + loadingStack);

    // The message is updated even while the dialog is showing, so the latest caller's text wins.
    if(loadingDialog != null)
      loadingDialog.setMessage(msg);

    if(loadingDialog != null && !loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  /**
   * Show toast message.
   */
  public void showToast(int res) {
    this.showToastMessage(getString(res));
  }

  /**
   * Show toast message
   */
  public void showToastMessage(String message) {

    if (TextUtils.isEmpty(message)) {
      return;
    }

    // The previous toast is cancelled so rapid messages replace each other instead of queueing.
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * Override this method if you want to intercept back key event.
   *
   * @return True if you override and not call {@code super.onBackPressed()}, False otherwise.
   */
  protected boolean interceptBack() { return false; }

  /*----------------------------------------------------------------------
     Function : Activity
   ----------------------------------------------------------------------*/
  @Override
  public void onBackPressed() {
    // A visible fragment gets the back key first, then the back-stack handling below. Otherwise
    // the subclass hook and the default behaviour apply.
    if (currentFragment != null && currentFragment.isVisible()) {

      // 밑에 로직 수행하지 않고 fragment가 처리 하고 싶을 경우.
      if (currentFragment.interruptBack()) {
        return;
      }

      FragmentManager fm = this.getSupportFragmentManager();
      if (fm.getBackStackEntryCount() > 0) {
        fm.popBackStack();
        return;
      }
    }

    // The default back behaviour runs only if the subclass does not consume the key.
    if (!interceptBack()) {
      super.onBackPressed();
    }
  }

  /**
   * Resolve user type. This data is used by every subclass.
   *
   * @param savedInstanceState return status back to the system where it may be
   *                           re-delivered to a new instance.
   *
   * @see Activity#onCreate(Bundle)
   * @see #resolveUserType()
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SLog.verbose(tag, ">> onCreate");
    super.onCreate(savedInstanceState);

    // restore first create flag
    if (savedInstanceState != null) {
      // On restore, the nested "state" bundle has always been written by onSaveInstanceState.
      Bundle bundle = savedInstanceState.getBundle("state");
      isFirstLoad = bundle.getBoolean("isFirstLoad");
      SLog.info(tag, "++ isFirstCreate : " + isFirstLoad);
    }

    // action filter, listener, etc
    IntentFilter actionFilter = new IntentFilter("action.logout");
    actionFilter.addAction("action.recertification");

    // user type
    this.resolveUserType();

    // Until this is created, showLoading still records the id but shows nothing.
    loadingDialog = new LoadingDialog(this);
    // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts. The receiver is
    // registered on every create and must be unregistered in onDestroy.
    ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Release reference to current fragment.
   *
   * @see Activity#onDestroy()
   * @see #currentFragment
   */
  @Override
  protected void onDestroy() {
    currentFragment = null;

    if (toast != null) {
      toast = null;
    }

    if(loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }

    // This pairs with the registration in onCreate. Unregistering a receiver that was never
    // registered throws.
    this.unregisterReceiver(actionReceiver);
    super.onDestroy();
  }

  public enum IntentStatus {
    NONE, UPDATE
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only an UPDATE status replaces the activity intent and re-resolves the user type. Any other
    // new intent leaves getIntent unchanged.
    IntentStatus status = (IntentStatus) intent.getSerializableExtra("status");
    if (status != null && status == IntentStatus.UPDATE) {
      this.setIntent(intent);
      resolveUserType();
    }
  }

  /**
   * Passes true to the application's logged in state.
   *
   * @see Activity#onPause()
   */
  @Override
  protected void onPause() {
    ((SCampusApplication) getApplication()).setLoggedIn(true);
    super.onPause();
  }

  /**
   * Android 12과 그 이상 버전들에서 블루투스 관련 권한을 필요로 함.
   * GPS 관련도 해야한다.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 예외처리 permission

    for (int i = 0; i < permissions.length; i++) {
      boolean rationale ;
      // The Bluetooth scan and connect runtime permissions exist only on Android 12 (S) and later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        boolean isTargetPermitted = Manifest.permission.BLUETOOTH_SCAN.equals(permissions[i]) ||
            Manifest.permission.BLUETOOTH_CONNECT.equals(permissions[i]);

        // The length check covers a grantResults array shorter than permissions, such as an
        // interrupted request, which is not treated as a denial.
        boolean isTargetCanceled = grantResults.length > i && grantResults[i] != PackageManager.PERMISSION_GRANTED;

        if (isTargetPermitted && isTargetCanceled) {
          // Rationale is checked for SCAN only, but both Bluetooth permissions are requested again
          // together under code 1001.
          rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH_SCAN");
          if (rationale) {
            String[] perm = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            ActivityCompat.requestPermissions(BaseActivity.this, perm,1001);
          }
          else {
            showToast(R.string.permission_bluetooth);
          }
          // Handling stops at the first denied target, so each result triggers at most one
          // re-request or toast.
          return;
        }
      }

      boolean isTargetPermitted;
      isTargetPermitted = Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]);

      boolean isTargetCanceled = grantResults.length > i && grantResults[i] != PackageManager.PERMISSION_GRANTED;

      if (isTargetPermitted && isTargetCanceled) {
        rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION");
        if (rationale) {
          String[] perm = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
          ActivityCompat.requestPermissions(BaseActivity.this, perm,1001);
        }
        else {
          showToast(R.string.permission_location);
        }
        return;
      }
    }
  }

  /**
   * Passes false to the application's logged in state.
   *
   * @see Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    ((SCampusApplication) getApplication()).setLoggedIn(false);
  }


  /**
   * Always false is set to {@link #isFirstLoad}.
   *
   * @param outState save flags below @see isFirstCreate
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Bundle bundle = new Bundle();
    // After any save, the activity no longer counts as a first load.
    isFirstLoad = false;
    bundle.putBoolean("isFirstCreate", false);
    outState.putBundle("state", bundle);
  }

  public enum UserType {
    /**
     * professor
     */
    PRO,
    MA,
    /**
     * student
     */
    STU,
    CH,
    /**
     * no user type resolved.
     */
    NONE
  }
}
