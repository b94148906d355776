package ransomware.defender;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the app the way Android does, lets the initialisation finish,
 * prints the texts the screen shows and saves a screenshot under target/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner.startStandIns(new File("target/licence-data"));
        Activity activity = AppRunner.launch(AppRunner.launcherIntent()).get();
        AppRunner.idleFor(1000);
        System.out.println("=== The screen shows:");
        for (String text : AppRunner.screenTexts(activity)) {
            System.out.println("  " + text);
        }
        System.out.println("=== Screenshot: " + AppRunner.screenshot(activity, "start").getAbsolutePath());
    }
}
