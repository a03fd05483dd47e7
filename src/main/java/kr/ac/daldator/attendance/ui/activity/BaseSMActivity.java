/*
 * Base activity for signed-in screens. It adds a sliding side menu whose layout depends on the
 * user type and turns menu picks into action-bar fragments shown in one container. A menu click
 * closes the menu, then posts one reused delayed task that builds the fragment with createFragment
 * and shows it with applyFragment. A broadcast receiver for "action.messagebox" uses the same path
 * to open the message box. All screens are built from loginId, sysTime and loginData, which are
 * read from the launching intent and later patched by updateAttendStatus. onCreate must run before
 * any menu click, because it creates the handler and the reusable task.
 */
package kr.ac.daldator.attendance.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.UrlConstants;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.slidingmenu.SlidingMenu;
import kr.ac.daldator.attendance.ui.fragment.ActionBarFragment;
import kr.ac.daldator.attendance.ui.fragment.AttendHistoryStuFragment;
import kr.ac.daldator.attendance.ui.fragment.BaseFragment;
import kr.ac.daldator.attendance.ui.fragment.MainProFragment;
import kr.ac.daldator.attendance.ui.fragment.MainStuFragment;
import kr.ac.daldator.attendance.ui.fragment.MessageBoxFragment;
import kr.ac.daldator.attendance.ui.fragment.RecertificationListFragment;
import kr.ac.daldator.attendance.ui.fragment.SettingsFragment;
import kr.ac.daldator.attendance.ui.fragment.SmartAttendListFragment;
import kr.ac.daldator.attendance.ui.fragment.WebContainerFragment;
import kr.ac.daldator.attendance.utils.CommonUtils;

public abstract class BaseSMActivity extends BaseABActivity {

    /**
     * Holds the runtime class's simple name, so log lines carry the concrete subclass name rather
     * than this base class.
     */
    private String logTag;

    /**
     * 사이드 메뉴의 상태를 관리하는 객체
     */
    private SlidingMenu slidingMenu;

    /**
     * Tag of the home fragment. applyFragment compares tags with it and uses it as the name of
     * every back-stack entry it adds.
     */
    public String homeTag;

    protected String loginId;
    protected String sysTime;
    /**
     * Login response that every menu screen is built from. When it is null, createFragment and
     * createMessageBoxFragment return null, so menu clicks and message-box broadcasts show
     * nothing.
     */
    protected ResLogin loginData;

    private Handler handler;
    /**
     * One instance is reused for every click. Each click overwrites its view id and reposts it, so
     * only the last click in a burst opens a screen.
     */
    private SideMenuTask clickTask;

    public BaseSMActivity() {
        logTag = this.getClass().getSimpleName();
    }

    /**
     * 사이드 메뉴를 생성
     */
    private SlidingMenu createSideMenu() {
        // A zero layout means the user type has no menu. This method then returns null, and every
        // later use of slidingMenu checks for null.
        int menuLayout = getSideMenuLayout();
        SlidingMenu sideMenu = null;

        if (menuLayout != 0) {
            sideMenu = new SlidingMenu(this);
            sideMenu.setTouchModeAbove(0);
            sideMenu.setBehindOffsetRes(R.dimen.dl_base_dl_width);
            sideMenu.setMode(1);
            sideMenu.setBackgroundColor(Color.parseColor("#08142b"));
            sideMenu.attachToActivity(this, 1);
            sideMenu.setMenu(menuLayout);
            sideMenu.setBehindScrollScale(0.0f);
            sideMenu.setFadeDegree(0.0f);
        }

        return sideMenu;
    }

    /**
     * 사용자 타입 별로 보여주어야 할 메뉴에 따른 레이아웃 구성
     *
     * @return 사용자 타입과 맞는 레이아웃
     */
    private int getSideMenuLayout() {
        BaseActivity.UserType userType = getUserType();
        int layout = 0;

        // PRO and CH share the same menu layout. Any user type not listed here, including null,
        // gets 0 and therefore no side menu.
        if (userType == BaseActivity.UserType.PRO || userType == BaseActivity.UserType.CH) {
            layout = R.layout.sidemenu_pro;
        } else if (userType == BaseActivity.UserType.MA) {
            layout = R.layout.sidemenu_ma;
        } else if (userType == BaseActivity.UserType.STU) {
            layout = R.layout.sidemenu_stu;
        }

        return layout;
    }

    /**
     * SlidingMenu 항목의 onClick Event를 처리
     */
    public void onSideMenuClick(View v) {
        SLog.verbose(logTag, ">> onClick");
        int viewId = v.getId();
        SLog.info(logTag, "++id : " + viewId);

        // Closes an open menu first so the new screen appears over the content and not behind the
        // menu.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent(false);
        }

        clickTask.setViewId(viewId);
        // Dropping the pending run before reposting debounces clicks. For example, taps on Attend
        // and then Guide 50 ms apart leave one run, 100 ms after the second tap, which opens only
        // Guide.
        handler.removeCallbacks(clickTask);
        handler.postDelayed(clickTask, 100);
    }

    private class SideMenuTask implements Runnable {
        private int viewId;

        public void setViewId(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void run() {
            // A null fragment (no login data or an unknown id) is passed on, and applyFragment
            // ignores it.
            ActionBarFragment fragment = createFragment(viewId);
            applyFragment(fragment);
        }

    }

    private BroadcastReceiver messageBoxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action.messagebox")) {
                SLog.debug("MainActivity", ">> onReceive message box move");
                String type = intent.getStringExtra("MESSAGE_TITLE");
                String msg = intent.getStringExtra("CONTENTS");

                // The message box opens only when checkDoubleClick returns true; otherwise the
                // broadcast is dropped.
                if (checkDoubleClick()) {
                    FragmentManager fm = getSupportFragmentManager();
                    int entryCnt = fm.getBackStackEntryCount();
                    // An empty back stack means the base content is showing. Here the message box
                    // is added only if no fragment with MessageBoxFragment's simple name is
                    // already present, so repeated broadcasts do not stack copies.
                    if (entryCnt == 0) {
                        SLog.debug("MainActivity", ">> 메시지 이동 전 Home 화면");
                        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                            slidingMenu.showContent(false);
                        }

                        if (fm.findFragmentByTag(MessageBoxFragment.class.getSimpleName()) == null) {
                            SLog.debug("MainActivity", ">> 메시지 박스 없음");
                            ActionBarFragment messageBox = createMessageBoxFragment(R.id.SIDEMENU_ITEM_MESSAGEBOX, type);
                            applyFragment(messageBox);
                        } else {
                            SLog.debug("MainActivity", ">> 메시지 박스 존재");
                        }
                    } else {
                        SLog.debug("MainActivity", ">> 메시지 이동 전 Home 화면 아님");
                        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                            slidingMenu.showContent(false);
                        }

                        fm.findFragmentByTag(MainStuFragment.class.getSimpleName());

                        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, and with a null name
                        // the whole back stack is popped, returning to the base content before the
                        // message box is added.
                        fm.popBackStack(null, 1);

                        ActionBarFragment messageBox = createMessageBoxFragment(R.id.SIDEMENU_ITEM_MESSAGEBOX, type);
                        applyFragment(messageBox);
                    }
                }
            }
        }
    };

    /**
     * 실제로 메뉴에 맞는 프래그먼트를 생성
     *
     * @param menuId 선택된 메뉴의 View ID
     * @return SideMenu에서 선택된 프래그먼트
     */
    private ActionBarFragment createFragment(final int menuId) {
        BaseActivity.UserType userType = getUserType();
        // The user type goes into every fragment's arguments under "type", even for screens that
        // take no other arguments.
        Bundle args = new Bundle();
        args.putSerializable("type", userType);
        ActionBarFragment fragment = null;

        // This check comes after the Bundle is built, so a missing login always yields null no
        // matter which menu id was clicked.
        if (loginData == null) {
            return null;
        }

        if (menuId == R.id.SIDEMENU_ITEM_HOME) {
            if (userType == BaseActivity.UserType.PRO || userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.CH) {
                // 교수와 교직원의 경우 오늘 강의정보가 존재하면 MainProFragment로 전환하며, 오늘 강의정보가 존재하지 않으면 출석부 목록를 보여준다.
                if (loginData.todayLectureList != null && loginData.todayLectureList.size() > 0) {
                    fragment = MainProFragment.newInstance(args, loginData, loginId, sysTime);
                } else {
                    fragment = SmartAttendListFragment.newInstance(args, loginId, loginData.termList, new ArrayList<>());
                }
            } else if (userType == BaseActivity.UserType.STU) {
                fragment = MainStuFragment.newInstance(args, loginData, loginId, sysTime);
            }
        } else if (menuId == R.id.SIDEMENU_ITEM_ATTEND) {
            fragment = SmartAttendListFragment.newInstance(args, loginId, loginData.termList, new ArrayList<>());
        } else if (menuId == R.id.SIDEMENU_ITEM_RECERTIFICATION) {
            String currentTerm = null;
            // The first term in termList is taken as the current one. If the list is null or
            // empty, currentTerm stays null and is passed on as null.
            if (loginData.termList != null && loginData.termList.size() > 0) {
                currentTerm = loginData.termList.get(0).yearTerm;
            }
            fragment = RecertificationListFragment.newInstance(args, loginId, currentTerm);
        } else if (menuId == R.id.SIDEMENU_ITEM_OPPOSITION) {
            fragment = new WebContainerFragment();
            // A user type that matches none of these branches still gets a WebContainerFragment,
            // but its arguments carry no "url".
            if (userType == BaseActivity.UserType.MA) {
                args.putString("url", CommonUtils.buildUrl(UrlConstants.OPPOSITION_MA_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this)));
            } else if (userType == BaseActivity.UserType.PRO || userType == BaseActivity.UserType.CH) {
                args.putString("url", CommonUtils.buildUrl(UrlConstants.OPPOSITION_PRO_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this)));
            } else if (userType == BaseActivity.UserType.STU) {
                args.putString("url", CommonUtils.buildUrl(UrlConstants.OPPOSITION_STU_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this)));
            }
        } else if (menuId == R.id.SIDEMENU_ITEM_DEVICE) {
            fragment = new WebContainerFragment();
            args.putString("url", CommonUtils.buildUrl(UrlConstants.DEVICE_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this)));
        } else if (menuId == R.id.SIDEMENU_ITEM_MESSAGEBOX) {
            SLog.debug("MainActivity", ">> 메시지 박스 생성 1");
            fragment = new MessageBoxFragment();
            // Opened from the menu, the message box always gets this fixed type label; opened by
            // broadcast, createMessageBoxFragment passes the broadcast's MESSAGE_TITLE instead.
            args.putString("msg_type", "[공지사항]");
        } else if (menuId == R.id.SIDEMENU_ITEM_NOTIFICATION) {
            fragment = new WebContainerFragment();
            // Unlike the other web pages, this URL also carries a code for the user type from
            // CommonUtils.toTypeCode.
            args.putString("url", CommonUtils.buildUrlWithParams(UrlConstants.NOTIFICATION_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.toTypeCode(userType)));
        } else if (menuId == R.id.SIDEMENU_ITEM_GUIDE) {
            fragment = new WebContainerFragment();
            args.putString("url", CommonUtils.buildUrl(UrlConstants.GUIDE_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this)));
        } else if (menuId == R.id.SIDEMENU_ITEM_PREFERENCES) {
            fragment = new SettingsFragment();
        } else if (menuId == R.id.SIDEMENU_ITEM_ATTEND_HISTORY) {
            fragment = AttendHistoryStuFragment.newInstance(args, loginId, loginData.termList);
        } else if (menuId == R.id.SIDEMENU_ITEM_TIMETABLE) {
            fragment = new WebContainerFragment();
            args.putString("url", CommonUtils.buildUrl(UrlConstants.TIMETABLE_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this)));
        }

        if (fragment != null) {
            // Set here, after every branch, so the arguments added by any branch reach the
            // fragment. This overwrites any arguments that a newInstance call set earlier.
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Variant of createFragment used by the broadcast receiver. Only the message-box id produces a
     * fragment, labelled with the given type; any other id, or missing login data, gives null.
     */
    private ActionBarFragment createMessageBoxFragment(final int menuId, String type) {
        BaseActivity.UserType userType = getUserType();
        Bundle args = new Bundle();
        args.putSerializable("type", userType);
        ActionBarFragment fragment = null;

        if (loginData == null) {
            return null;
        }

        if (menuId == R.id.SIDEMENU_ITEM_MESSAGEBOX) {
            SLog.debug("MainActivity", ">> 메시지 박스 생성 2");
            fragment = new MessageBoxFragment();
            args.putString("msg_type", type);
        }

        if (fragment != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * 지정된 Fragment를 화면에 띄우고, BackKey를 관리하기 위해 BackStack에 저장
     * 지정된 Fragment가 이미 화면에 뜬 상태일 경우 Fragment의 Refresh를 실행
     *
     * @param fragment 적용되어야 할 Fragment
     */
    protected void applyFragment(ActionBarFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment == null) {
            SLog.debug(logTag, "apply not found fragment");
            return;
        }

        String tag = fragment.getCustomTag();
        // The lookup uses the fragment's custom tag. The same tag is used when the fragment is
        // added below, so a second request for the same screen finds the existing instance.
        BaseFragment target = (ActionBarFragment) fm.findFragmentByTag(tag);

        SLog.debug(logTag, "apply homeSimpleName : " + homeTag + ", tag : " + tag);

        if (target != null) {
            // Popping inclusively with a null name clears the whole stack. For example, when tag
            // equals homeTag, every screen above home is removed and home is refreshed. Any other
            // tag pops the entries down to and including the latest one recorded under that name,
            // then the existing instance refreshes.
            fm.popBackStack((TextUtils.equals(tag, homeTag) ? null : tag), 1);
            target.refresh();
            SLog.debug(logTag, "apply called same fragment");
        } else {
            // Queued before the new transaction, this pop clears any screen already stacked. A new
            // screen therefore sits alone above the base content, and Back from it returns there.
            fm.popBackStack(null, 1);
            FragmentTransaction ft = fm.beginTransaction();
            // add rather than replace keeps the base fragment in the container underneath the new
            // one.
            ft.add(getContainerId(), fragment, tag);
            ft.addToBackStack(homeTag);
            ft.commit();
        }
    }

    /**
     * 포커스된 View의 소프트 키보드를 숨김
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // With no focused view the method does nothing. HIDE_NOT_ALWAYS leaves a keyboard that
            // the user opened explicitly.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 사이드 메뉴가 열려있을 경우 사이드 메뉴를 닫고 false를 반환
     *
     * @return 사이드 메뉴가 닫혀있으면 상위 클래스의 결과
     */
    @Override
    protected boolean isRefreshAllowed() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            // Because false is returned here, onBackPressed uses the press only to close the menu
            // and does not leave the screen.
            slidingMenu.showContent(true);
            return false;
        } else {
            return super.isRefreshAllowed();
        }
    }

    /**
     * 사이드 메뉴가 열려있지 않을 때만 기본 Back 동작을 수행
     */
    @Override
    public void onBackPressed() {
        if (isRefreshAllowed()) {
            super.onBackPressed();
        }
    }

    /**
     * Intent 값을 통해 LoginId, SysTime 및 로그인 데이터를 설정
     */
    @Override
    protected void resolveUserType() {
        super.resolveUserType();

        Intent intent = getIntent();
        loginId = intent.getStringExtra("login_id");
        sysTime = intent.getStringExtra("sys_time");
        // The values stay null when the intent lacks these extras; with a null loginData, every
        // menu click later shows nothing.
        loginData = intent.getParcelableExtra("login_data");
    }

    /**
     * SlidingMenuActivity를 생성하고, 이때 SlidingMenu 및 ActionBar에 대한 초기화를 수행
     * 로그인된 사용자 타입에 맞게 사이드 메뉴를 구성
     *
     * @param savedInstanceState 화면에 대한 정보 저장 객체
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the calling thread, so click tasks run on
        // the UI thread.
        handler = new Handler();
        clickTask = new SideMenuTask();
        slidingMenu = createSideMenu();

        getBaseActionBar().setEventListener(actionBarListener);

        IntentFilter messageBoxFilter = new IntentFilter("action.messagebox");
        // Registered as not exported, so only broadcasts from this app reach the receiver. It is
        // unregistered in onDestroy, which keeps the two calls paired.
        ContextCompat.registerReceiver(this, messageBoxReceiver, messageBoxFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        if (handler != null && clickTask != null) {
            // Removes a click task that is still waiting, so it cannot build a fragment after the
            // activity is destroyed.
            handler.removeCallbacks(clickTask);
        }

        unregisterReceiver(messageBoxReceiver);

        super.onDestroy();
    }

    /**
     * status가 UPDATE인 Intent를 받으면 SideMenu를 다시 생성
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        BaseActivity.IntentStatus status = (BaseActivity.IntentStatus) intent.getSerializableExtra("status");
        if (status != null && status == BaseActivity.IntentStatus.UPDATE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If no menu exists yet, a new one is created, and it may still be null when
                    // the layout is 0. An existing menu gets the new layout only when it is
                    // non-zero; otherwise the old one stays.
                    int menuLayout = getSideMenuLayout();
                    if (slidingMenu == null) {
                        slidingMenu = createSideMenu();
                    } else if (menuLayout != 0) {
                        slidingMenu.setMenu(menuLayout);
                    }
                }
            });
        }
    }

    /**
     * ActionBar의 메뉴 버튼과 Back 버튼 이벤트를 처리하는 리스너
     */
    private ActionBar.ActionBarListener actionBarListener = new ActionBar.ActionBarListener() {
        /**
         * 슬라이드 메뉴 버튼 선택 시 슬라이드 메뉴를 토글
         */
        @Override
        public void onMenuClick() {
            if (checkDoubleClick()) {
                hideKeyboard();
                if (slidingMenu != null) {
                    // When the user type has no side menu, the button only hides the keyboard.
                    slidingMenu.toggle();
                }
            }
        }

        /**
         * Back 버튼 클릭 시 화면을 이전 화면으로 전환 시킴
         */
        @Override
        public void onBackClick() {
            if (checkDoubleClick()) {
                hideKeyboard();
                // Goes through the overridden onBackPressed, so an open side menu is closed
                // instead of leaving the screen.
                onBackPressed();
            }
        }
    };

    /**
     * 로그인 정보를 업데이트
     *
     * @param data 갱신된 출석 상태
     * @param sysTime 시스템 시간
     */
    public void updateAttendStatus(ResAttendStatusRefresh data, String sysTime) {
        // sysTime is always replaced. The other fields are copied only when loginData exists, and
        // they are copied into the same object, so fragments made later by createFragment see the
        // new values.
        this.sysTime = sysTime;
        if (loginData != null) {
            loginData.day = data.day;
            loginData.lectureId = data.lectureId;
            loginData.term = data.term;
            loginData.inCollegeStatus = data.inCollegeStatus;
            loginData.attendStatus = data.attendStatus;
            loginData.attendTime = data.attendTime;
            loginData.bleAttendYN = data.bleAttendYN;
            loginData.cntAttend = data.cntAttend;
            loginData.cntLate = data.cntLate;
            loginData.cntAbsence = data.cntAbsence;
            loginData.cntUnknown = data.cntUnknown;
            loginData.cntEarly = data.cntEarly;
            loginData.verifyYN = data.verifyYN;
            loginData.verifyTime = data.verifyTime;
            loginData.profNm = data.profNm;
            // This list decides the staff home screen in createFragment: a non-empty list opens
            // the lecture screen, and an empty one opens the attendance list.
            loginData.todayLectureList = data.todayLectureList;
        }
    }

}
