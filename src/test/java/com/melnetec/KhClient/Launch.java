package com.melnetec.KhClient;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the application of the manifest, then the launcher activity)
 * against the server that the setting khclient.server names (the in-process replacement server
 * when it names none), then plays the steps of the setting launch.script, separated by ";":
 * tap:ID, text:VISIBLE TEXT, long:VISIBLE TEXT (a long press), type:ID=TEXT, back, wait:TEXT
 * (until the screen or a toast shows it), up:ID / down:ID (drag the content up / pull it down),
 * shot:NAME. After each step it prints the texts on the screen and the last toast; each shot and
 * the end are saved as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Driver driver = new Driver();
        driver.start(Driver.launcher());
        System.out.println("started " + driver.top().getClass().getSimpleName() + ": " + driver.texts());
        String script = System.getProperty("launch.script", "");
        for (String step : script.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            final String arg = colon < 0 ? "" : step.substring(colon + 1);
            switch (verb) {
                case "tap":
                    driver.tap(id(arg));
                    break;
                case "text":
                    driver.tapText(arg);
                    break;
                case "long":
                    driver.longPressText(arg);
                    break;
                case "type":
                    driver.type(id(arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "up":
                    driver.swipeUp(id(arg));
                    break;
                case "down":
                    driver.swipeDown(id(arg));
                    break;
                case "back":
                    driver.back();
                    break;
                case "wait":
                    driver.waitUntil(() -> String.valueOf(driver.texts()).contains(arg) || String.valueOf(Driver.toast()).contains(arg));
                    break;
                case "shot":
                    // A look at the screen takes a moment: running animations (a page sliding in) end.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    driver.settle();
                    System.out.println("saved " + driver.screenshot(arg));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println(step + " -> " + driver.top().getClass().getSimpleName() + ": " + driver.texts() + " toast: " + Driver.toast());
        }
        System.out.println("saved " + driver.screenshot("launch"));
    }

    private static int id(String name) {
        return Driver.app().getResources().getIdentifier(name, "id", Driver.app().getPackageName());
    }
}
