/*
 * Launches the activity that the manifest's launch intent names, under Robolectric at a fixed
 * small screen with native graphics. It then draws the decor view into a PNG and prints every
 * visible, non-empty text in the view tree. Before launch, the package's first install time is set
 * to now. After launch, the main looper is idled for a second so delayed posts run before drawing.
 * Last, it reports any activity the launcher started.
 */
package com.brisavan.todoreminderpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the launcher activity that the manifest names, as a fresh free
 * install, writes target/screenshots/start.png and prints the texts that the first screen shows.
 * Its name keeps it out of the test run; it runs with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        // Sets the package's first install time to the current moment, so code reading PackageInfo
        // sees a new install.
        info.firstInstallTime = System.currentTimeMillis();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The class comes from the launch intent's component rather than being named here, so the
        // run follows whatever activity the manifest marks as launcher; asSubclass throws if it is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs main-looper work posted up to one second ahead, so delayed UI changes are in place
        // before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        File screenshot = new File("target/screenshots/start.png");
        screenshot.getParentFile().mkdirs();
        // The bitmap matches the laid-out decor view; at xhdpi, 2 pixels per dp, a 360 by 640 dp
        // screen is at most 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screenshot: " + screenshot.getAbsolutePath());
        printTexts(root);
        // A non-null result means the launcher started another activity while it was being set up.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("It opened: " + next.getComponent().getShortClassName());
        }
    }

    private static void printTexts(View view) {
        // Skips invisible and gone views together with their whole subtrees, so only what the
        // screen shows is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts also print, since they extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
