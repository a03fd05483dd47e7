package stubs;

import java.nio.file.Paths;

import stubs.attendance.AttendanceServer;
import stubs.push.Mosquitto;
import stubs.push.PushServer;

/**
 * Starts, once per JVM, what the app needs from stubs/ (the attendance server and SSO, mosquitto, the push server)
 * on free local ports, and points the app's settings (system properties) at them. Used by the tests and the start.
 */
public final class Servers {
    public static AttendanceServer attendance;
    public static Mosquitto broker;
    public static PushServer push;

    private Servers() {
    }

    public static synchronized void start() {
        if (attendance != null) return;
        try {
            attendance = AttendanceServer.start(0, Paths.get("stubs/server/data/attendance.json"));
            broker = Mosquitto.start(0);
            push = PushServer.start(0, com.tms.sdk.common.util.PushSettings.getCipherKey(), broker.url());
        } catch (Exception e) {
            throw new IllegalStateException("stub servers did not start", e);
        }
        System.setProperty("kr.ac.daldator.attendance.server", attendance.url());
        System.setProperty("kr.ac.daldator.attendance.push.server", push.url());
        System.setProperty("kr.ac.daldator.attendance.push.broker", broker.url());
        Runtime.getRuntime().addShutdownHook(new Thread(Servers::stop));
    }

    public static synchronized void stop() {
        if (attendance == null) return;
        attendance.stop();
        push.stop();
        broker.stop();
        attendance = null;
    }
}
