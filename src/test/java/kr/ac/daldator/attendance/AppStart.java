package kr.ac.daldator.attendance;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import stubs.Servers;

/**
 * The start: runs the app in its host (Robolectric) with its servers from stubs/, from the launcher until it rests,
 * (signing in with -Did=.. -Dpassword=.. when given), then prints what is on screen and writes target/screen.png. Run by the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        Servers.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // a phone user may bring an id and password to type into the login screen
        String id = System.getProperty("id");
        if (id == null) AppHost.launch();
        else AppHost.login(id, System.getProperty("password", ""));
        System.out.println(AppHost.describe());
        File png = new File("target/screen.png");
        AppHost.screenshot(png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
