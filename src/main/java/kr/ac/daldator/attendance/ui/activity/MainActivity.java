/*
 * Builds the home screen from inherited login data once the user type is resolved. It sorts and
 * filters the term list, cancels background BLE alarms, and picks a fragment by user type: staff
 * types get a lecture screen or the attendance list, students get the student screen. The back
 * stack is cleared and the fragment replaces the container. Back is intercepted so the first press
 * only warns and a second within three seconds goes through.
 */
package kr.ac.daldator.attendance.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.ui.fragment.ActionBarFragment;
import kr.ac.daldator.attendance.ui.fragment.MainProFragment;
import kr.ac.daldator.attendance.ui.fragment.MainStuFragment;
import kr.ac.daldator.attendance.ui.fragment.SmartAttendListFragment;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.SemesterUtils;

public class MainActivity extends BaseSMActivity {
    /**
     * True for three seconds after a first back press; a second press in that window is not
     * intercepted.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SLog.error(getClass().getSimpleName(), ">> onCreateOptionsMenu ");

        getBaseActionBar().setBackVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void resolveUserType() {
        // Base resolution runs first; the rest reads getUserType(), loginData, loginId and
        // sysTime, then sorts and trims loginData.termList against sysTime and cancels all
        // background BLE alarms.
        super.resolveUserType();
        CommonUtils.updateLanguage(getApplicationContext());

        BaseActivity.UserType userType = getUserType();
        Bundle bundle = new Bundle();
        // The user type reaches the chosen fragment through this bundle under "type".
        bundle.putSerializable("type", userType);

        // 학기 계산
        checkTerm2(loginData.termList, sysTime);
        // 백그라운드 BLE 알람 전체 해제
        CommonUtils.cancelBleAlarms(this);


        // 사용자 유형에 따라서, 다른 Fragment 를 생성한다.
        ActionBarFragment fragment = null;
        // Professor, MA and CH users open the lecture screen directly when the login named a
        // lectureId; otherwise they get the attendance list with an empty extra list.
        if ((userType == BaseActivity.UserType.PRO || userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.CH)) {
            if (!TextUtils.isEmpty(loginData.lectureId)) {
                // 바로가기
                fragment = MainProFragment.newInstance(bundle, loginData, loginId, sysTime);
            } else {
                fragment = SmartAttendListFragment.newInstance(bundle, loginId, loginData.termList, new ArrayList<>());
            }
        } else if (userType == BaseActivity.UserType.STU) {
            fragment = MainStuFragment.newInstance(bundle, loginData, loginId, sysTime);
            // Students get auto launch scheduled only when AppPreferences reports isDisabled.
            if(AppPreferences.isDisabled(MainActivity.this)){
                SemesterUtils.setAutoLaunch(MainActivity.this, sysTime,loginId);
            }
        }

        if (fragment != null) {
            SLog.debug("MainActivity", "++ Fragment commit");
            FragmentManager manager = getSupportFragmentManager();
            // Pops the whole back stack so the new home fragment becomes the root.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction v4Transaction = manager.beginTransaction();
            // homeTag records the class name used as this fragment's tag.
            homeTag = fragment.getClass().getSimpleName();
            v4Transaction.replace(getContainerId(), fragment, homeTag);
            v4Transaction.commit();
        }
    }

    /**
     * Orders terms newest first: years are compared second-to-first, and within one year a higher
     * semester rank comes first. Ranks are 1→1, 3→2, 2→3, 4→4, other→-1, so one year orders as
     * semesters 4, 2, 3, 1; "20242" sorts before "20243".
     */
    private final Comparator<ResLogin.TermList> termComparator = new Comparator<ResLogin.TermList>() {
        private final Collator collator = Collator.getInstance();
        private int rank(String term) {
            String str = getTermSemester(term);//학기 가져오기
            return TextUtils.equals(str, "1") ? 1 : TextUtils.equals(str, "2") ? 3 : TextUtils.equals(str, "3") ? 2 : TextUtils.equals(str, "4") ? 4 : -1;
        }

        @Override
        public int compare(ResLogin.TermList object1, ResLogin.TermList object2) {
            int result1 = collator.compare(getTermYear(object2.yearTerm), getTermYear(object1.yearTerm));//연도 가져오기
            if (result1 == 0) {//연도같을 시
                if (rank(object1.yearTerm) > rank(object2.yearTerm)) {//학기비교
                    result1 = -1;
                } else if (rank(object1.yearTerm) < rank(object2.yearTerm)) {
                    result1 = 1;
                }
            }

            return result1;
        }
    };
    /**
     * Sorts only lists with more than one entry, then drops terms far from the server year and may
     * trim the last one; a null list is left untouched.
     */
    private void checkTerm2(final ArrayList<ResLogin.TermList> termLists, String sysTime) {
        if (termLists == null)
            return;

        if (termLists.size() > 1) {
            Collections.sort(termLists, termComparator);
        }
        removeDistantTerms(sysTime, termLists);
        trimAdjacentTerm(termLists);
        SLog.debug("MainActivity", "++ checkTerm() termList : " + termLists);
    }
    // 학기 불러오기
    private String getTermSemester(String term) {
        // A yearTerm such as "20241" holds the year in its first four characters and the semester
        // in the fifth; strings of four characters or fewer yield null.
        return term != null && term.length() > 4 ? term.substring(4, 5) : null;
    }
    // 연도 불러오기
    private String getTermYear(String term) {
        return term != null && term.length() > 4 ? term.substring(0, 4) : null;
    }

    /**
     * Receives sysTime and uses its first four characters as the current year. It walks backwards
     * so a removal never shifts an index still to be visited, and removes terms whose year differs
     * by more than one. Example: year 2024 keeps "20231" but removes "20221". A missing or
     * non-numeric year leaves the difference at 0 and keeps the term.
     */
    private void removeDistantTerms(String serverTerm, ArrayList<ResLogin.TermList> termLists) {
        if (termLists != null && termLists.size() > 1) {//다중 리스트 일 때
            String s1 = getTermYear(serverTerm);
            for (int i = termLists.size() - 1; i >= 0; i--) {
                String s2 = getTermYear(termLists.get(i).yearTerm);
                int result = 0;
                if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
                    try {
                        int yearInt1 = Integer.valueOf(s1);
                        int yearInt2 = Integer.valueOf(s2);
                        result = Math.abs(yearInt1 - yearInt2);
                    } catch (NumberFormatException e) {
                        // Not a number.
                    }
                }
                if (result > 1) {
                    termLists.remove(i);
                }
            }
        }
    }
    /**
     * Compares the semester digits of the first two terms; if they differ by exactly 1, the last
     * element of the list is removed. Example: "20242" then "20241" gives 1, so with two entries
     * the second is dropped. A missing digit makes Integer.valueOf throw NumberFormatException,
     * leaving 0 and the list unchanged.
     */
    private void trimAdjacentTerm(ArrayList<ResLogin.TermList> termLists) {
        if (termLists != null && termLists.size() > 1) {
            String t1 = getTermSemester(termLists.get(0).yearTerm);
            String t2 = getTermSemester(termLists.get(1).yearTerm);
            int result = 0;
            try {
                int v1 = Integer.valueOf(t1);
                int v2 = Integer.valueOf(t2);
                result = Math.abs(v1 - v2);
            } catch (NumberFormatException e) {
                // Not a number.
            }
            if (result == 1) {
                termLists.remove(termLists.size() - 1);
            }
        }
    }

    @Override
    public boolean interceptBack() {
        // Cancels any earlier back-guide toast before deciding.
        if (toast != null)
            toast.cancel();

        if (exitPending) {
            return false;
        } else {
            exitPending = true;
            // The timer clears exitPending after 3000 ms on its own thread, then cancels itself so
            // its thread ends.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            };
            timer.schedule(task, 3000);
            toast = Toast.makeText(this, R.string.guide_back, Toast.LENGTH_SHORT);
            toast.show();
            return true;

        }
    }

    @Override
    protected void onDestroy() {
        // Only the base teardown runs.
        super.onDestroy();
    }
}
