/*
 * An AsyncTask whose background step returns null and whose cancel and post-execute hooks have
 * empty bodies.
 */
package com.tms.sdk.common.util;

import android.os.AsyncTask;

public class DownloadPropreties extends AsyncTask<String, Object, Void> {

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }

    protected void onPostExecute(Long result) {
    }
}
