/*
 * Smoke run of the app's launcher screen under Robolectric with native graphics. start brings up
 * the local server through Loopback, finds the activity that answers MAIN/LAUNCHER for this
 * package and builds it through setup. It then runs the main looper until a toast appears. Finally
 * it prints the visible text and the toast, renders the decor view to target/launch.png and
 * asserts that a toast was shown.
 */
package io.braneren.toctoc.com;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (mvn test -Dtest=Launch): the web-service stand-in on loopback, then the activity that
 * the manifest marks LAUNCHER under Robolectric. It waits for the first map search, prints what the
 * screen shows and saves a picture of it to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Loopback.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity that the package manager returns.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, main).setup().get();

        // A toast is the signal that the first asynchronous call has answered, and await fails the
        // test after ten seconds otherwise.
        Loopback.await(() -> ShadowToast.getLatestToast() != null);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getName() + " ==");
        print(root);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        // The size comes from the layout pass that setup ran, and a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        Loopback.stop();
    }

    private static void print(View view) {
        // A view that is not visible prunes its whole subtree, so no text under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
