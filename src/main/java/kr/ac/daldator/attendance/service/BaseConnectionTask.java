/*
 * Base for a background request task that passes its first two string parameters to request and
 * reports the string result through BaseTask.
 */
package kr.ac.daldator.attendance.service;

import android.content.Context;

import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.vo.OnStatusListener;

abstract public class BaseConnectionTask extends BaseTask<String> {

    public BaseConnectionTask(NetworkStore networkStore, Context context, OnStatusListener<String> listener) {
        super(listener);
    }

    @Override
    protected String doInBackground(String... params) {
        // Fewer than two parameters give null, which BaseTask reports as a success with a null
        // result.
        return (params.length > 1 ? request(params[0], params[1]) : null);
    }

    abstract protected String request(String param, String query);
}
