/*
 * Drives account setup through the Registration and Home screens and the app's startup, then
 * checks the values stored through DailygamesUtils against what the `server` object recorded. Most
 * tests call `register` or `codeStep` first and then work the screens. Network state, toasts and
 * dialogs are switched or read through Robolectric shadows. The app-info test depends on its order
 * of steps: the cached info is cleared, the version is raised and the app is restarted, each time
 * before the check that follows.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends HostTest {

    @Test
    public void newUserRegistersAndHomeOpens() {
        // The number is typed with a leading 0, but the stored mobile number and the server's
        // lookup key both take the +91 form, as the next assertion shows.
        Home home = register("Ravi", "India", "09876543210");
        assertEquals("+919876543210", DailygamesUtils.getRegistrationDataMobileNo(app));
        assertEquals(server.uuidForNumber("+919876543210"), DailygamesUtils.getUniqueID(app));
        assertEquals("Ravi", server.screenName(DailygamesUtils.getUniqueID(app)));
        assertTrue(DailygamesUtils.provisioningComplete(app));
        // With no groups yet, the first row of the list is the ADD-GROUP entry.
        assertEquals("ADD-GROUP", ((GroupList) home.groupListView.getItemAtPosition(0)).groupName);
        settle();
    }

    @Test
    public void wrongCodeIsRefusedWithItsToastAndTheFourthSendsBackToTheNumber() {
        Registration registration = codeStep("Ravi", "India", "09876543210");
        // Picks a code that cannot match the one the server sent: if the sent code is "000000" the
        // test uses "111111", and otherwise "000000".
        String wrong = server.lastCode("+919876543210").equals("000000") ? "111111" : "000000";
        for (int attempt = 1; attempt <= 3; attempt++) {
            // Clears toasts before each try so `waitFor` sees this attempt's toast and not the
            // identical one left by the previous attempt.
            ShadowToast.reset();
            type(registration, R.id.registrationData, wrong);
            click(registration, "Submit");
            waitFor(() -> "Invalid verification code. Please enter the correct one we sent by SMS.".equals(lastToast()));
            assertEquals("VERIFICATION_CODE", registration.currentScreen);
        }
        // The fourth wrong code goes past the three refusals and returns the user to the number
        // step with an empty field.
        type(registration, R.id.registrationData, wrong);
        click(registration, "Submit");
        waitFor(() -> registration.currentScreen.equals("MOBILE_NUMBER"));
        TextView field = registration.findViewById(R.id.registrationData);
        assertEquals("", field.getText().toString());
        assertEquals(" Mobile Number", field.getHint().toString());
        assertTrue(((TextView) registration.findViewById(R.id.registrationMessage)).getText().toString().startsWith("Please enter your Mobile Number"));
        assertFalse(DailygamesUtils.provisioningComplete(app));
        // No account exists for the number, because verification never succeeded.
        assertNull(server.uuidForNumber("+919876543210"));
        // coming back to the screen, it still asks for the number
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(registration);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(registration);
        assertEquals("MOBILE_NUMBER", registration.currentScreen);
    }

    @Test
    public void numberWithAnAccountKeepsThatAccountAndGetsItsGroupsBack() throws Exception {
        // The account, its profile picture and one group exist on the server before this phone
        // registers.
        String uuid = serverAccount("Ravi", "+919876543210");
        post("upp", "UPLOAD_PROFILE_PICTURE", new JSONObject().put("CREATOR", uuid).put("PROFILE_IMAGE", PNG));
        String gid = serverGroup(uuid, "Cricket");

        // Registering the same number under a new name keeps the existing uuid and renames the
        // account on the server.
        Home home = register("Ravi K", "India", "09876543210");
        assertEquals(uuid, DailygamesUtils.getUniqueID(app));
        assertEquals("Ravi K", server.screenName(uuid));
        assertEquals("Cricket", ((GroupList) home.groupListView.getItemAtPosition(0)).groupName);
        // Polls because the group image and the profile thumbnail arrive in the files directory
        // after Home has already opened.
        waitFor(() -> new File(app.getFilesDir(), gid + "-GROUP-IMAGE.png").length() > 0
                && new File(app.getFilesDir(), uuid + "-THUMB.png").length() > 0);
        // The restored group gets its reminder alarm, which is matched by the action
        // `<gid>-REMINDER` on the PendingIntent's saved intent.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .anyMatch(a -> (gid + "-REMINDER").equals(shadowOf(a.operation).getSavedIntent().getAction())));
        JSONObject status = new JSONObject(DailygamesUtils.getStatusForGroupID(app, gid));
        // The member status list is keyed by the new screen name, with "NO" as that member's
        // answer.
        assertEquals("NO", new JSONObject(status.getString("STATUS_MEMBER_LIST")).getString("Ravi K"));
    }

    @Test
    public void withoutNetworkThePromptLeadsToSettingsAndContactUsOffersMailAndSms() {
        Registration registration = codeStep("Ravi", "India", "09876543210");
        // The network goes off only after the code step, so the correct code is refused with the
        // internet prompt rather than being checked.
        network(false);
        type(registration, R.id.registrationData, server.lastCode("+919876543210"));
        click(registration, "Submit");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("INTERNET ACCESS", ((TextView) prompt.findViewById(R.id.titleText)).getText().toString());
        // The prompt's OK button opens the system settings and closes the prompt.
        prompt.findViewById(R.id.sportsPickerOkButton).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(registration).getNextStartedActivity().getAction());

        click(registration, "Contact us");
        ShadowDialog.getLatestDialog().findViewById(R.id.emailUsImageButton).performClick();
        // The mail intent is wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT. Its subject names the registering number.
        Intent mail = shadowOf(registration).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Registration Issue for +919876543210", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(registration, "Contact us");
        ShadowDialog.getLatestDialog().findViewById(R.id.messageImageButton).performClick();
        assertEquals("smsto", shadowOf(registration).getNextStartedActivity().getData().getScheme());

        network(true);
        // The code is still in the field, so a second Submit after the network returns finishes
        // registration without retyping it.
        click(registration, "Submit");
        waitFor(registration::isFinishing);
        assertTrue(DailygamesUtils.provisioningComplete(app));
    }

    @Test
    public void pushIdIsStoredAndSentToTheServer() {
        register("Ravi", "India", "09876543210");
        // Polls until the push id reaches the state in which it has been handed to the server.
        waitFor(() -> DailygamesUtils.getPushStatus(app).equals("SEND-TO-SERVER"));
        assertTrue(DailygamesUtils.getPushID(app).length() > 0);
        assertEquals(DailygamesUtils.getPushID(app), server.pushId(DailygamesUtils.getUniqueID(app)));
    }

    @Test
    public void appInfoIsStoredAndANewerForcedVersionShowsTheUpdateDialog() throws Exception {
        register("Ravi", "India", "09876543210");
        assertEquals("11", new JSONObject(DailygamesUtils.getAppInfo(app)).getString("APP-VERSION"));
        // Emptying the cached info makes the next Home launch fetch it again through a service.
        DailygamesUtils.setAppInfo(app, ""); // with none cached, Home fetches it
        launch();
        runServices();
        assertEquals("11", new JSONObject(DailygamesUtils.getAppInfo(app)).getString("APP-VERSION"));
        server.appVersion = "12";
        ((DailygamesApplication) app).onCreate(); // the app starts again; its info is older than 5 days
        runServices();
        assertEquals("12", new JSONObject(DailygamesUtils.getAppInfo(app)).getString("APP-VERSION"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DailygamesUtils.getAppInfoDate(app));
        ((DailygamesApplication) app).onCreate(); // and again the same day: nothing is fetched
        assertNull(shadowOf(app).peekNextStartedService());

        launch(); // a newer version that is not forced: no dialog
        settle();
        assertNull(updateDialog());
        // Only a newer version that is marked as forced shows the update dialog.
        server.forceUpdate = "YES";
        Home home = launch();
        waitFor(() -> updateDialog() != null);
        // Accepting the update opens the app's store page and finishes Home.
        updateDialog().findViewById(R.id.deleteGroupOKButton).performClick();
        assertEquals("market://details?id=in.velravio.dailygames", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }

    /**
     * Returns the latest dialog only when it is showing and its title reads "APP UPDATE".
     * Otherwise it returns null, including when no dialog exists or the dialog has no title view.
     */
    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.groupDeleteTitle);
        return title != null && title.getText().toString().equals("APP UPDATE") && dialog.isShowing() ? dialog : null;
    }

}
