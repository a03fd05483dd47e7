/*
 * Keeps weak references to the background tasks it starts so that tasks bound to a status listener
 * can be cancelled later. executeTask records a task and then starts it, while
 * dispatchStatusListener cancels matching tasks and prunes the list; both touch the list under
 * this object's lock.
 */
package kr.ac.daldator.attendance.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.ac.daldator.attendance.service.BaseTask;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class TaskManager {
    protected Context context;
    /**
     * Weak references let finished tasks be garbage collected; cleared and done entries leave the
     * list only when dispatchStatusListener runs.
     */
    protected List<WeakReference<BaseTask<?>>> tasks;

    public TaskManager(Context context) {
        this.context = context;
        this.tasks = new ArrayList();
    }

    /**
     * A null listener returns at once and leaves the list as it is. Otherwise matching tasks are
     * cancelled first and the list is rebuilt without cleared or done tasks.
     */
    public synchronized void dispatchStatusListener(OnStatusListener<?> listener) {
        if (listener != null) {
            List<WeakReference<BaseTask<?>>> list = new ArrayList();
            for (WeakReference<BaseTask<?>> taskRef : this.tasks) {
                BaseTask<?> task = (BaseTask) taskRef.get();
                if (task != null) {
                    if (task.isListenerOf(listener)) {
                        task.cancelTask2(true);
                    }
                    if (!task.isDone()) {
                        list.add(new WeakReference(task));
                    }
                }
            }
            this.tasks = list;
        }
    }

    @SuppressLint({"NewApi"})
    protected void executeTask(BaseTask<?> task, String... params) {
        // The task is registered before it starts, so a concurrent dispatch can still find and
        // cancel it.
        synchronized (this) {
            this.tasks.add(new WeakReference(task));
        }
        // on API 11+ run tasks in parallel on the shared thread pool
        if (Build.VERSION.SDK_INT < 11) {
            // Below API 11 the plain execute call is used.
            task.execute(params);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
