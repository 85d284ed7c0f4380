/*
 * Starts the app the way the launcher does and follows each screen it opens until none is left,
 * then prints the last screen's name and texts and checks that it is the guest home screen. The
 * WebServices rule serves the sample data that the app's startup requests read.
 */
package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and prints the screen reached: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Gives the test its own copy of the sample data and a running server, and stops the server
     * after the test.
     */
    @Rule
    public WebServices webServices = new WebServices();

    @Test
    public void launcherReachesTheGuestHomeScreen() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Screen.idleFor(Duration.ofSeconds(2));
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop ends once the current
        // screen has started nothing more. Each screen that is opened may start another one, which
        // is then read through its own shadow on the next pass.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // The location permission request goes to the system, not to one of the app's screens.
            if (next.getComponent() != null) {
                screen = Screen.open(next);
            }
        }
        Screen.waitFor(() -> true);

        List<String> texts = Screen.texts(screen);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }

        assertEquals(LaunchActivity.class, screen.getClass());
        assertTrue(texts.toString(), texts.contains("Welcome Guest"));
        assertTrue(texts.containsAll(List.of("[Zones]", "[Notice]", "[Login]", "Send us feedback", "Log in")));
        // A guest has no manifests, so the home screen must not offer them.
        assertTrue(!texts.contains("[Manifests]"));
    }
}
