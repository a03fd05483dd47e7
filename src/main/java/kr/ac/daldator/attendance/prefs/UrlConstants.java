package kr.ac.daldator.attendance.prefs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.protocol.vo.ReqMsgHeader;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.service.HttpConnectionTask;
import kr.ac.daldator.attendance.service.SsoConnectionTask;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.vo.OnStatusListener;

/**
 * Base of AttendanceApi: the server addresses and web pages, the request header, and the start, cancel and state of its HTTP and SSO tasks.
 */
public class UrlConstants extends TaskManager {
    /**
     * The one setting for the servers: a system property holding the server root, for example
     * "http://127.0.0.1:8080". Read once, when this class loads.
     */
    public static final String SERVER_PROPERTY = "kr.ac.daldator.attendance.server";
    private static final String SERVER = serverRoot();

    /** Requests go to baseUrl + trId, web pages to baseUrl + one of the paths below. */
    public static final String baseUrl = SERVER + "/mobile/";
    public static final String ssoUrl = SERVER + "/sso/login";

    public static final String OPPOSITION_MA_URL = "web/opposition/manager";
    public static final String OPPOSITION_PRO_URL = "web/opposition/professor";
    public static final String OPPOSITION_STU_URL = "web/opposition/student";
    public static final String PRO_OPPOSITION_URL = OPPOSITION_PRO_URL;
    public static final String STU_OPPOSITION_URL = OPPOSITION_STU_URL;
    public static final String DEVICE_URL = "web/device";
    public static final String NOTIFICATION_URL = "web/notice";
    public static final String GUIDE_URL = "web/guide";
    public static final String TIMETABLE_URL = "web/timetable";

    /**
     * Handed to every connection task along with context.
     */
    protected NetworkStore networkStore;
    /**
     * The HTTP tasks started here, held weakly like TaskManager's own.
     */
    private List<WeakReference<HttpBaseConnectionTask<?>>> httpTasks = new ArrayList<>();

    public UrlConstants(Context context) {
        super(context);
        networkStore = ((SCampusApplication) context.getApplicationContext()).getNetworkStore();
    }

    private static String serverRoot() {
        String server = System.getProperty(SERVER_PROPERTY, "https://attend.campus.example");
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * The header every request carries: this device, this app and the signed-in user as stored.
     */
    protected ReqMsgHeader createHeader(String trId, String trVer) {
        ReqMsgHeader header = new ReqMsgHeader();
        header.trId = trId;
        header.trVer = trVer;
        header.deviceType = "A";
        header.deviceVer = Build.VERSION.RELEASE;
        header.appVer = CommonUtils.getAppVersion(context);
        header.deviceMac = CommonUtils.getMacAddress2(context);
        header.deviceUuid = CommonUtils.getDeviceUuid(context);
        header.ssoToken = AppPreferences.getToken(context);
        header.loginId = AppPreferences.getLoginId(context);
        header.deviceLocale = CommonUtils.getLanguage();
        header.authType = AppPreferences.getAuthType(context);
        return header;
    }

    /**
     * Registers the task and posts its message to url, in parallel with other requests, as
     * TaskManager.executeTask does for its tasks.
     */
    protected void execute(HttpConnectionTask<?> task, String url) {
        synchronized (this) {
            httpTasks.add(new WeakReference<HttpBaseConnectionTask<?>>(task));
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Posts the form-encoded param to url.
     */
    protected void send(SsoConnectionTask task, String url, String param) {
        executeTask(task, url, param);
    }

    /**
     * Cancels the running requests that report to the listener (the listener then gets onCancel)
     * and drops finished ones. A null listener changes nothing.
     */
    public synchronized void cancelRequest(HttpBaseConnectionTask.OnStatusListener<?> listener) {
        if (listener != null) {
            List<WeakReference<HttpBaseConnectionTask<?>>> list = new ArrayList<>();
            for (WeakReference<HttpBaseConnectionTask<?>> taskRef : httpTasks) {
                HttpBaseConnectionTask<?> task = taskRef.get();
                if (task != null) {
                    if (task.isAttachedTo(listener)) {
                        task.cancel(true);
                    }
                    if (!task.isDone()) {
                        list.add(new WeakReference<HttpBaseConnectionTask<?>>(task));
                    }
                }
            }
            httpTasks = list;
        }
    }

    /**
     * The same for the SSO requests, through TaskManager.
     */
    public void cancelRequest(OnStatusListener<?> listener) {
        dispatchStatusListener(listener);
    }

    /**
     * True while a request that reports to the listener is still running.
     */
    public synchronized boolean isRunning(HttpBaseConnectionTask.OnStatusListener<?> listener) {
        for (WeakReference<HttpBaseConnectionTask<?>> taskRef : httpTasks) {
            HttpBaseConnectionTask<?> task = taskRef.get();
            if (task != null && task.isAttachedTo(listener) && !task.isDone()) {
                return true;
            }
        }
        return false;
    }
}
