/*
 * AsyncTask base that holds its listener only through a WeakReference. On the main thread it
 * reports a result as onSuccess, a stored error as onError, and a cancellation without an error as
 * onStart. A listener that is null or already collected gets no callback.
 */
package kr.ac.daldator.attendance.service;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public abstract class BaseTask<T> extends AsyncTask<String, String, T> {
    public WeakReference<OnStatusListener<T>> listenerRef = null;
    /**
     * Set to null by the constructor; once a subclass sets it, every callback becomes onError.
     */
    protected Exception error;

    public BaseTask(OnStatusListener<T> listener) {
        if (listener != null) {
            listenerRef = new WeakReference<OnStatusListener<T>>(listener);
        }
        error = null;
    }

    public boolean cancelTask2(boolean mayInterruptIfRunning) {
        return cancel(mayInterruptIfRunning);
    }

    public boolean isListenerOf(OnStatusListener<?> listener) {
        // True when the weak reference still points to this exact listener instance, compared by
        // identity.
        return (listenerRef != null && listenerRef != listener && listenerRef.get() == listener);
    }

    public boolean isDone() {
        // Counts a cancelled task as done even while its background work may still be running.
        return (getStatus() == Status.FINISHED || isCancelled());
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(T result) {
        if (listenerRef == null)
            return;
        OnStatusListener<T> listener = listenerRef.get();
        if (listener != null) {
            if (error == null) {
                SLog.debug(getClass().getSimpleName(), "++onPostExecute " + result);
                listener.onSuccess(result);
            } else {
                listener.onError(error);
            }
        }
    }

    @Override
    protected void onCancelled(T result) {
        // AsyncTask calls this variant after cancel. Since it does not call super, the no-argument
        // onCancelled below is not reached from here, so the listener is called only once.
        if (listenerRef == null) {
            return;
        }

        OnStatusListener<T> listener = listenerRef.get();
        if (listener != null) {
            if (error == null) {
                listener.onStart();
            } else {
                listener.onError(error);
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (listenerRef == null)
            return;
        OnStatusListener<T> listener = listenerRef.get();
        if (listener != null) {
            if (/* canceled */error == null) {
                listener.onStart();
            } else {
                listener.onError(error);
            }
        }
    }
}
