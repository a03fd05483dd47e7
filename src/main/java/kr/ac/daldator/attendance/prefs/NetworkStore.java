package kr.ac.daldator.attendance.prefs;

import android.content.Context;

import java.io.File;

import kr.ac.daldator.attendance.service.FileDeleteTask;
import kr.ac.daldator.attendance.service.FileReadTask;
import kr.ac.daldator.attendance.service.FileWriteTask;
import kr.ac.daldator.attendance.utils.CryptoUtils;
import kr.ac.daldator.attendance.vo.OnStatusListener;

/**
 * Keeps the SSO session: the token file that auto-login reads, written at login and deleted at logout.
 */
public class NetworkStore extends TaskManager {
    private static final String TOKEN_DIR = "sso";
    private static final String TOKEN_FILE = "token.dat";

    public NetworkStore(Context context) {
        super(context);
    }

    /**
     * The app's own folder on external storage while that can be written, else its internal files
     * folder; FileWriteTask creates the last level.
     */
    public static String getTokenDir(Context context) {
        return tokenDir(context, CryptoUtils.isExternalStorageWritable()).getPath();
    }

    /**
     * The token file inside getTokenDir, looked up where it can be read.
     */
    public static String getTokenPath(Context context) {
        return new File(tokenDir(context, CryptoUtils.isExternalStorageReadable()), TOKEN_FILE).getPath();
    }

    private static File tokenDir(Context context, boolean external) {
        File base = external ? context.getExternalFilesDir(null) : null;
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, TOKEN_DIR);
    }

    /**
     * Reads the saved SSO token; the listener gets it, or an error when no token was saved.
     */
    public void fetchSso(OnStatusListener<String> listener) {
        executeTask(new FileReadTask(context, listener));
    }

    /**
     * Writes the token, encrypted, over any earlier one. The listener may be null.
     */
    public void saveToken(String token, OnStatusListener<String> listener) {
        executeTask(new FileWriteTask(context, listener), token);
    }

    /**
     * Ends the session on this device by deleting the saved token, so the next start asks for a
     * login.
     */
    public void sessionLogout(OnStatusListener<String> listener) {
        executeTask(new FileDeleteTask(context, listener));
    }

    /**
     * Cancels this store's running tasks that report to the listener.
     */
    public void removeCallback(OnStatusListener<?> listener) {
        dispatchStatusListener(listener);
    }
}
