/*
 * Base AsyncTask for one request. doInBackground passes the first URL and the stored message to
 * the subclass's executeRequest, and onPostExecute reports to a weakly held listener. A recorded
 * error or a null response leads to onError; otherwise onSuccess receives the response header and
 * body. Cancellation leads to onCancel. If the listener has been garbage-collected, no callback is
 * made.
 */
package kr.ac.daldator.attendance.service;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.protocol.IResponseMessage;
import kr.ac.daldator.attendance.protocol.Message;
import kr.ac.daldator.attendance.protocol.vo.IMsgData;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;

public abstract class HttpBaseConnectionTask<T extends IMsgData> extends AsyncTask<String, String, IResponseMessage> {
    public WeakReference<OnStatusListener<T>> listenerRef = null;
    protected Message message;
    /**
     * Set by subclasses inside executeRequest; in onPostExecute it takes precedence over a
     * response.
     */
    protected Exception error;

    public interface OnStatusListener<T> {
        void onSuccess(ResMsgHeader header, T data);
        void onError(Exception error);
        void onCancel();
    }

    /**
     * networkStore and context are accepted but not stored.
     */
    public HttpBaseConnectionTask(NetworkStore networkStore, Context context, Message reqMessage, OnStatusListener<T> listener) {
        message = reqMessage;
        listenerRef = new WeakReference<>(listener);
        error = null;
    }


    /**
     * True only for a non-null listener that is the same instance the weak reference still holds.
     */
    public boolean isAttachedTo(OnStatusListener<?> listener) {
        if (listener != null && listenerRef != listener) {
            if (listenerRef.get() == listener) {
                return true;
            }
        }
        return false;
    }

    public boolean isDone() {
        return getStatus() == Status.FINISHED || isCancelled();
    }

    /**
     * AsyncTask calls this overload on cancellation; since it does not call super, the no-argument
     * overload is not reached from here, so the listener hears onCancel once.
     */
    @Override
    protected void onCancelled(IResponseMessage message) {
        OnStatusListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected IResponseMessage doInBackground(String... urlPath) {
        // With no URL the result is null, which onPostExecute reports as an IllegalStateException
        // unless error is set.
        if (urlPath.length <= 0) {
            return null;
        }

        return executeRequest(urlPath[0], message);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onCancelled() {
        OnStatusListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel();
        }
    }

    protected abstract IResponseMessage executeRequest(String url, Message reqMessage);

    @Override
    protected void onPostExecute(IResponseMessage response) {
        OnStatusListener<T> listener = listenerRef.get();
        if (listener != null) {
            if (error == null && response != null) {
                SLog.debug(getClass().getSimpleName(), "++onPostExecute " + message.toString());
                // The body is cast to T without a check.
                listener.onSuccess((ResMsgHeader) response.getHeader(), (T) response.getBody());
            } else {
                listener.onError(error != null ? error : new IllegalStateException("No response"));
            }
        }
    }
}
