package in.velravio.dailygames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the phone's launcher would: the server replacement
 * runs on this machine, the activity that the manifest names as launcher starts, and the screens
 * that it opens are followed. Prints which screen shows and saves a picture of it under target/.
 * Run by the README's start command, not by the test command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends HostTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, entry.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        settle();
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + screen.getClass().getSimpleName() + " (picture: target/screen.png)");
    }
}
