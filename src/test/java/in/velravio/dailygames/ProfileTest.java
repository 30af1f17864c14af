/*
 * Tests the Profile screen's save. It covers a trimmed new screen name and a gallery picture
 * reaching the fake server, and the cases in which save refuses or changes nothing. Pictures are
 * chosen with pickPicture, which taps the image and answers the gallery request with a picture of
 * the given size. The server copy and the local files are then read back with ImageIO to check
 * their scaled widths. Each block reopens Profile from Home, because a successful save finishes
 * the screen.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ProfileTest extends HostTest {

    @Test
    public void newNameThenGalleryPictureReachTheServer() throws Exception {
        Home home = register("Ravi", "India", "09876543210");
        String uuid = DailygamesUtils.getUniqueID(app);
        click(home, "Profile");
        Profile profile = follow(home, Profile.class);
        assertEquals("Ravi", name(profile));
        assertEquals("+919876543210", ((TextView) profile.findViewById(R.id.peMobileNumber)).getText().toString());
        // Spaces around the name are typed on purpose; the server and local store are expected to
        // get the trimmed name.
        type(profile, R.id.peScreenName, " Ravi Kumar ");
        profile.findViewById(R.id.peSaveButton).performClick();
        assertTrue(profile.isFinishing());
        // The save goes out in the background, so the server is polled before the locally stored
        // name is checked.
        waitFor(() -> "Ravi Kumar".equals(server.screenName(uuid)));
        assertEquals("Ravi Kumar", DailygamesUtils.getScreenName(app));

        click(home, "Profile");
        profile = follow(home, Profile.class);
        pickPicture(profile, 300, 200);
        profile.findViewById(R.id.peSaveButton).performClick();
        assertTrue(profile.isFinishing());
        waitFor(() -> server.profilePicture(uuid) != null);
        // The server keeps the picture as Base64 text, and decoding it gives image bytes that
        // ImageIO can measure.
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(server.profilePicture(uuid))));
        // A 300 by 200 pick has its longer side brought to 200 with the ratio kept: 200 × 200 /
        // 300 = 133.3, so the height is 133.
        assertEquals(200, uploaded.getWidth());
        assertEquals(133, uploaded.getHeight());
        // The thumbnail is stored under the user's unique id with a -THUMB suffix and is 80 wide.
        assertEquals(80, ImageIO.read(new File(app.getFilesDir(), uuid + "-THUMB.png")).getWidth());

        click(home, "Profile");
        profile = follow(home, Profile.class);
        // Reopening shows the saved picture at its stored 200 width, not the gallery original.
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) profile.findViewById(R.id.profileImage)).getDrawable();
        assertEquals(200, shown.getBitmap().getWidth());
    }

    @Test
    public void saveRules() throws Exception {
        Home home = register("Ravi", "India", "09876543210");
        String uuid = DailygamesUtils.getUniqueID(app);
        settle();
        click(home, "Profile");
        Profile profile = follow(home, Profile.class);

        // An empty name is refused.
        type(profile, R.id.peScreenName, "  ");
        profile.findViewById(R.id.peSaveButton).performClick();
        // A name that is blank after trimming counts as empty, so the toast appears, the screen
        // stays open and the stored name is untouched.
        assertEquals("Screen Name is required", lastToast());
        assertFalse(profile.isFinishing());
        assertEquals("Ravi", DailygamesUtils.getScreenName(app));

        // A picture whose pick is then made again and cancelled, and a change of letter case alone
        // change nothing.
        pickPicture(profile, 120, 90);
        profile.findViewById(R.id.profileImage).performClick();
        // The second gallery request is answered with RESULT_CANCELED, and the test expects that
        // to discard the earlier pick as well.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // This differs from the stored name only in letter case, which save treats as no change.
        type(profile, R.id.peScreenName, "RAVI");
        profile.findViewById(R.id.peSaveButton).performClick();
        assertTrue(profile.isFinishing());
        // No service was started, so nothing was sent, although the screen still finishes.
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("Ravi", DailygamesUtils.getScreenName(app));
        assertFalse(new File(app.getFilesDir(), uuid + "-PROFILE.png").exists());

        // A new name and picture in one save go in the picture's upload alone.
        click(home, "Profile");
        profile = follow(home, Profile.class);
        type(profile, R.id.peScreenName, "Ravi K");
        pickPicture(profile, 100, 400);
        profile.findViewById(R.id.peSaveButton).performClick();
        // Only the picture upload service is queued; the new name travels with it instead of in a
        // separate call.
        assertEquals(ApiService.UPLOAD_PROFILE_PICTURE, shadowOf(app).peekNextStartedService().getAction());
        runServices();
        assertEquals("Ravi K", server.screenName(uuid));
        // A 100 by 400 pick has its longer side, the height, brought to 200, so the width becomes
        // 100 × 200 / 400 = 50.
        assertEquals(50, ImageIO.read(new File(app.getFilesDir(), uuid + "-PROFILE.png")).getWidth());

        // Offline nothing is saved.
        click(home, "Profile");
        profile = follow(home, Profile.class);
        // The network is cut after the screen opens, so the refusal comes from the check made at
        // save time.
        network(false);
        type(profile, R.id.peScreenName, "Kumar");
        profile.findViewById(R.id.peSaveButton).performClick();
        assertEquals("Please turn ON net connection!", lastToast());
        assertFalse(profile.isFinishing());
        assertEquals("Ravi K", DailygamesUtils.getScreenName(app));
    }

    /** Taps the picture and picks one in the gallery. */
    private void pickPicture(Profile profile, int width, int height) throws Exception {
        profile.findViewById(R.id.profileImage).performClick();
        pickInGallery(profile, width, height);
    }

    /**
     * Reads the screen-name field as it currently stands, before any trimming.
     */
    private static String name(Profile profile) {
        return ((EditText) profile.findViewById(R.id.peScreenName)).getText().toString();
    }
}
