package kr.ac.daldator.attendance;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubs.Servers;
import stubs.attendance.AttendanceServer;

/**
 * Robolectric with the app's servers from stubs/ running on this machine; the stubs stay outside the sandbox so
 * the tests and the runner see one instance of each.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Servers.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.").build();
    }

    /**
     * Each test meets the attendance server as freshly started, whatever the tests before it recorded, on one school
     * day (a Wednesday of the second term, noon in Seoul) unless the test sets its own time, whatever day it runs on.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Servers.attendance.reset();
        Instant day = LocalDateTime.of(2026, 12, 16, 12, 0).atZone(AttendanceServer.SEOUL).toInstant();
        Servers.attendance.setClock(Clock.offset(Clock.system(AttendanceServer.SEOUL), Duration.between(Instant.now(), day)));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * A test is one run of the app's process: the push SDK's process-wide singletons (which keep the test's context,
     * its database and the MQTT connection) end with it, as Robolectric keeps the classes' statics across tests.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        String[][] singletons = {{"com.tms.sdk.db.MessageDatabase", "instance"}, {"com.tms.sdk.network.ApiClient", "instance"},
                {"com.tms.sdk.TmsManager", "instance"}, {"com.tms.sdk.TmsManager", "context"}, {"com.tms.sdk.NoticePopup", "instance"},
                {"com.tms.sdk.push.mqtt.MqttManager", "instance"}, {"com.tms.sdk.push.mqtt.MqttManager", "connection"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0], false, loader).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                Object connection = field.get(null);
                if (singleton[1].equals("connection") && connection != null) {
                    // the process's socket to the broker closes with it
                    Field client = connection.getClass().getDeclaredField("client");
                    client.setAccessible(true);
                    Object mqtt = client.get(connection);
                    if (mqtt != null && (Boolean) mqtt.getClass().getMethod("isConnected").invoke(mqtt)) {
                        mqtt.getClass().getMethod("disconnectForcibly", long.class, long.class).invoke(mqtt, 0L, 1000L);
                    }
                }
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
