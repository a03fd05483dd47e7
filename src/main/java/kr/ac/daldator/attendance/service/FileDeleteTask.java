/*
 * Deletes the token file at NetworkStore.getTokenPath in the background and always returns null. A
 * missing file or a delete that returns false passes silently; only an exception is recorded in
 * error.
 */
package kr.ac.daldator.attendance.service;

import android.content.Context;

import java.io.File;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class FileDeleteTask extends BaseTask<String> {
    private Context context;

    public FileDeleteTask(Context context, OnStatusListener<String> statusListener) {
        super(statusListener);
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String dirFilePath = NetworkStore.getTokenPath(context);
        try {
            File file = new File(dirFilePath);
            if (file.exists()) {
                SLog.debug("FileDeleteTask", "doInBackground exists file : " + dirFilePath);
                if (file.delete()) {
                    SLog.debug("FileDeleteTask", "doInBackground delete file : " + dirFilePath);
                }
            }
        } catch (Exception e) {
            error = e;
        }

        return null;
    }
}
