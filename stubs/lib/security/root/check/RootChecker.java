/*
 * Stand-in for the vendor root-detection library (package security.root.check) that the app links
 * and that is not served. Only what IntroActivity calls is here, and it checks for real: the build's
 * signing tags, and an su binary or superuser app in the places rooting tools install them.
 */
package security.root.check;

import android.os.Build;

import java.io.File;

/**
 * Root detection: isRooted reports any sign of root, isRootConfirmed an su binary that can be run.
 */
public class RootChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/bin/.ext/su", "/system/usr/we-need-root/su", "/cache/su", "/dev/su"};
    private static final String[] SUPERUSER_APPS = {
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/Superuser",
            "/system/app/SuperSU"};

    /**
     * True when the build is signed with test keys, or an su binary or a superuser app is present.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        return findSu() != null || anyExists(SUPERUSER_APPS);
    }

    /**
     * True only when an su binary is present and executable, which test keys alone do not prove.
     */
    public static boolean isRootConfirmed() {
        File su = findSu();
        return su != null && su.canExecute();
    }

    private static File findSu() {
        for (String path : SU_PATHS) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
