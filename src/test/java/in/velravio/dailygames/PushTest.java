/*
 * Tests how the app handles each kind of push message, sent through push as an ACTION plus a data
 * payload, and the Invitation screen that an invitation push opens. Helpers read back the stored
 * group, its chats and unread count, the latest notification and the names listed on Home, so each
 * test can send a push and then check what changed. Tests start from the joined or invited
 * helpers, after which gid names the group used in the payloads. Pausing Home or the group page
 * lets a test reach the notification path; with a screen in front, the same push updates that
 * screen instead.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 25, each push kind as the push service delivers it, and job 26, the Invitation screen. */
public class PushTest extends GroupHost {

    /**
     * Builds a blank 40 by 30 PNG and returns it as Base64 text, the form that image fields in the
     * payloads and uploads carry.
     */
    static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    String chats() {
        return DailygamesUtils.getChatForGroupID(app, gid);
    }

    String unread() {
        return DailygamesUtils.getUnReadCountForGroupID(app, gid);
    }

    /** The text of the latest notification, or null. */
    Notification notification() {
        // The shadow manager's list of posted notifications is copied to an array, and its last
        // entry is taken as the latest.
        Notification[] all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
        return all.length == 0 ? null : all[all.length - 1];
    }

    static String text(Notification n) {
        // Reads the body text from the notification's extras; callers compare it with strings made
        // of the sender and the message.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static void pause(Activity activity) {
        // Drives onPause through the instrumentation, so the activity is no longer in front but is
        // not finished.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    Groupdetails page() {
        // Opens the group page directly with the GROUP-ID extra, as a tap in the list would.
        return start(Groupdetails.class, new Intent(app, Groupdetails.class).putExtra("GROUP-ID", gid));
    }

    String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static String listed(Home home) {
        ListView list = home.findViewById(R.id.groupListView);
        StringBuilder names = new StringBuilder();
        // A semicolon follows each name, so a test can check for one group with contains on its
        // name plus a semicolon without matching a longer name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((GroupList) list.getAdapter().getItem(i)).groupName).append(';');
        }
        return names.toString();
    }

    /** A group made while offline, which the server has not numbered yet; returns its local id. */
    String unnumbered() {
        network(false);
        // The network is off while the group is added, which leaves it with only a local id; it is
        // switched on again at once so the rest of the test runs online.
        String local = DailygamesUtils.addNewGroup(app, "Tennis", "Tennis", "[]", 0, "Sa", "7:00 AM", "NO", "02:00", "00:10");
        network(true);
        return local;
    }

    String chat(String message, String photo) throws Exception {
        // Builds a chat payload from the other member carrying every field the handler reads;
        // CHAT_MEDIA_ID holds the text null, and photo is a photo id, or null or empty for a plain
        // message.
        return new JSONObject().put("CHAT_ID", "1").put("CHAT_GROUP_ID", gid).put("CHAT_MEMBER_ID", bala).put("CHAT_MEMBER_NAME", "Bala")
                .put("CHAT_TIME_STAMP", "2024-Mar-05 06:30:12 PM").put("CHAT_MESSAGE", message).put("CHAT_PHOTO_ID", photo)
                .put("CHAT_MEDIA_ID", "null").toString();
    }

    // ---- job 26 ----

    @Test
    public void acceptingAnInvitationStoresTheGroupItsAnswersAndAlarm() throws Exception {
        // Accepting through joined must mark the invitation ACCEPTED on the server, store the
        // group with this user answering NO by default, and schedule at least one alarm.
        Home home = joined("Mo,We", "11:59 AM");
        assertEquals("ACCEPTED", server.invitation(gid, ME));
        assertEquals("Tennis", stored().getString("SPORTS_NAME"));
        assertEquals("NO", new JSONObject(status().getString("STATUS_MEMBER_LIST")).getString("Ravi"));
        assertEquals("You are now a member of CLUB", lastToast());
        assertFalse(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(listed(home).contains("Club;"));
    }

    @Test
    public void anInvitationIsRejectedOrQueuedOfflineAndOpensAgainAtTheNextStart() throws Exception {
        invited("Mo", "11:59 AM");
        push("ACTION", "INVITATION", "INVITATION_DATA", invitation());
        next(Invitation.class);
        network(false);
        // Accept while offline is queued as the group id followed by -ACCEPTED, and the server
        // still reads REQUESTED.
        press("Accept");
        assertTrue(Qutility.getInvitationChangeFromQ(app).contains(gid + "-ACCEPTED"));
        assertEquals("REQUESTED", server.invitation(gid, ME));
        network(true);

        // A fresh launch shows the still-pending invitation again; Reject then reaches the server
        // and leaves no local group.
        launch();
        next(Invitation.class);
        press("Reject");
        // The stored invitation list records REJECTED-SENT-TO-SERVER once the server call
        // succeeds, so the test polls for that text.
        waitFor(() -> DailygamesUtils.getInvitationList(app).contains("REJECTED-SENT-TO-SERVER"));
        assertEquals("REJECTED", server.invitation(gid, ME));
        assertFalse(DailygamesUtils.checkGroupExists(app, gid));
    }

    // ---- job 25 ----

    @Test
    public void anInvitationOpensOverHomeOnceOrComesAsANotification() throws Exception {
        Home home = invited("Mo", "11:59 AM");
        push("ACTION", "INVITATION", "INVITATION_DATA", invitation());
        next(Invitation.class);
        assertTrue(DailygamesUtils.getInvitationList(app).contains("REQUESTED"));
        // A repeat of an invitation that is already REQUESTED opens no second screen.
        push("ACTION", "INVITATION", "INVITATION_DATA", invitation());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The stored status is set to IGNORE before the third push, which with Home paused must
        // then show a notification.
        DailygamesUtils.updateInvitationStatus(app, gid, "Club", "Bala", "Tennis", "11:59 AM", "IGNORE");
        pause(home);
        push("ACTION", "INVITATION", "INVITATION_DATA", invitation());
        assertEquals("Invitation From Bala", text(notification()));
        // The notification's pending intent must open Invitation with the same JSON under
        // invitationJson.
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Invitation.class.getName(), opens.getComponent().getClassName());
        assertEquals(invitation(), opens.getStringExtra("invitationJson"));
    }

    @Test
    public void aChatIsShownOnItsPageOrCountedOrNotifiedAndAPictureIsFetched() throws Exception {
        Home home = joined("Mo", "11:59 AM");
        // With no page open, the chat is stored and counted as one unread.
        push("ACTION", "CHAT", "CHAT_DATA", chat("Game on?", "null"));
        assertTrue(chats().contains("Game on?"));
        assertEquals("1", unread());
        // a chat that lacks one of its fields is not stored, and the earlier ones stay
        JSONObject half = new JSONObject(chat("Half a chat", "null"));
        // Removing CHAT_MEDIA_ID makes the payload incomplete; the check is that the chats stored
        // earlier survive it.
        half.remove("CHAT_MEDIA_ID");
        push("ACTION", "CHAT", "CHAT_DATA", half.toString());
        assertTrue(chats().contains("Game on?"));

        Groupdetails page = page();
        ListView list = page.findViewById(R.id.chatListView);
        int shown = list.getAdapter().getCount();
        // An empty photo id is sent here; with the page open, its list gains one row and the
        // unread count drops to 0.
        push("ACTION", "CHAT", "CHAT_DATA", chat("Bring balls", ""));
        assertEquals(shown + 1, list.getAdapter().getCount());
        assertEquals("0", unread());

        pause(page);
        pause(home);
        // With both screens paused, the chat becomes a notification of sender, colon and message,
        // and counts as unread again.
        push("ACTION", "CHAT", "CHAT_DATA", chat("See you", "null"));
        assertEquals("Bala: See you", text(notification()));
        assertEquals("1", unread());

        // A real photo is uploaded under the id photo1, and the local copy is then deleted so that
        // only a download can bring it back.
        new FileOutputStream(file("photo1-ORIGINAL.png")).write(Base64.decode(png(), Base64.DEFAULT));
        DailygamesUtils.sendImageToServer(app, server.baseUrl() + "uci", "photo1", bala);
        file("photo1-ORIGINAL.png").delete();
        push("ACTION", "CHAT", "CHAT_DATA", chat("", "photo1"));
        // The chat naming photo1 must fetch both the original and the thumbnail, and its
        // notification says an image was sent.
        assertTrue(file("photo1-ORIGINAL.png").length() > 0 && file("photo1-THUMB.png").length() > 0);
        assertTrue(chats().contains("photo1"));
        assertEquals("Bala: Sent an image", text(notification()));
        // photo2 was never uploaded, so a chat that refers to it is not stored.
        push("ACTION", "CHAT", "CHAT_DATA", chat("", "photo2"));
        assertFalse(chats().contains("photo2"));
    }

    /**
     * Builds a group status payload; ORIGIN is CHANGE or RESET, and the MEMBER fields name who
     * answered and how.
     */
    JSONObject groupStatus(String origin) throws Exception {
        return new JSONObject().put("STATUS_GROUP_ID", gid).put("YES_COUNT", "1").put("NO_COUNT", "1").put("LATE_COUNT", "0")
                .put("STATUS_MEMBER_LIST", new JSONObject().put("Bala", "YES").put("Ravi", "NO").toString())
                .put("STATUS_UPDATE_TIME", "2024-Mar-05 06:31:00 PM").put("ORIGIN", origin)
                .put("MEMBER_ID", bala).put("MEMBER_NAME", "Bala").put("MEMBER_STATUS", "YES");
    }

    @Test
    public void aGroupStatusIsStoredAndRefreshesThePageOrCountsOnlyWhenNotAReset() throws Exception {
        joined("Mo", "11:59 AM");
        push("ACTION", "GROUP_STATUS", "GROUP_STATUS_DATA", groupStatus("CHANGE").toString());
        assertEquals("1", status().getString("YES_COUNT"));
        // A CHANGE status adds a status-changed line to the chats and counts it as unread.
        assertTrue(chats().contains("Game Status changed to YES"));
        assertEquals("1", unread());

        page();
        push("ACTION", "GROUP_STATUS", "GROUP_STATUS_DATA", groupStatus("CHANGE").put("YES_COUNT", "2").toString());
        assertEquals("2", status().getString("YES_COUNT"));
        assertEquals("0", unread());
        // A RESET updates the counts but adds no chat line, so after two CHANGE pushes splitting
        // on the phrase finds exactly two lines.
        push("ACTION", "GROUP_STATUS", "GROUP_STATUS_DATA", groupStatus("RESET").put("YES_COUNT", "0").toString());
        assertEquals("0", status().getString("YES_COUNT"));
        assertEquals(2, chats().split("Game Status changed").length - 1);
    }

    @Test
    public void aGroupUpdateChangesFieldsMembersAndPlayDaysAndANewPictureIsFetched() throws Exception {
        joined("Mo", "11:59 AM");
        Groupdetails page = page();
        unnumbered();
        JSONArray members = new JSONArray(stored().getString("GROUP_MEMBERS")).put(member("Devi", "+919800000004"));
        // One update carries new fields, a member list with one more entry, a new admin, a removed
        // member and a member exit; each of the last three must add its own chat line.
        push("ACTION", "GROUP_UPDATE", "GROUP_UPDATE_DATA", new JSONObject().put("GROUP_UPDATE_GROUP_UNIQUEID", gid)
                .put("GROUP_UPDATE_GROUP_ID", gid).put("GROUP_UPDATE_GROUP_NAME", "Club Two").put("GROUP_UPDATE_SPORTS_NAME", "Chess")
                .put("GROUP_UPDATE_GROUP_MEMBERS", members.toString()).put("GROUP_UPDATE_NUMBER_OF_MEMBERS", "4")
                .put("GROUP_UPDATE_PLAY_DAYS", "Sa,Su").put("GROUP_UPDATE_PLAY_TIME", "7:0 AM").put("GROUP_UPDATE_TIMESTAMP", "now")
                .put("GROUP_UPDATE_GROUP_NEW_ADMIN_LIST", "[{\"MEMBER_NAME\":\"Ravi\"}]")
                .put("GROUP_UPDATE_GROUP_DELETED_USER_LIST", "[{\"MEMBER_NAME\":\"Chandru\"}]")
                .put("EXTRA", "MEMBER-EXIT").put("MEMBER-NAME", "Bala").toString());
        JSONObject group = stored();
        assertEquals("Club Two|Chess|7:0 AM|Sa,Su|4", group.getString("GROUP_NAME") + "|" + group.getString("SPORTS_NAME") + "|"
                + group.getString("PLAY_TIME") + "|" + group.getString("PLAY_DAYS") + "|" + group.getString("NUMBER_OF_MEMBERS"));
        assertTrue(group.getString("GROUP_MEMBERS").contains("Devi"));
        assertTrue(chats().contains("Ravi is ADMIN now!") && chats().contains("Admin removed Chandru from the group!")
                && chats().contains("Bala Left the group!"));
        // The open page shows the new group name at once.
        assertEquals("Club Two", ((TextView) page.findViewById(R.id.groupItemName)).getText().toString());

        // The group picture is put on the server first; an update carrying only GROUP_IMAGE_CHANGE
        // set to YES must then download it as the group id plus -GROUP-IMAGE.
        post("ugi", "UPLOAD_GROUP_PICTURE", new JSONObject().put("CREATOR", bala).put("GROUP_ID", gid).put("GROUP_IMAGE", png()));
        push("ACTION", "GROUP_UPDATE", "GROUP_UPDATE_DATA", new JSONObject().put("GROUP_UPDATE_GROUP_UNIQUEID", gid).put("GROUP_IMAGE_CHANGE", "YES").toString());
        assertTrue(file(gid + "-GROUP-IMAGE.png").length() > 0);
    }

    @Test
    public void aDeletedGroupGoesAndTheOpenScreensSaySo() throws Exception {
        Home home = joined("Mo", "11:59 AM");
        Groupdetails page = page();
        String tennis = unnumbered();
        // Only the matching group is deleted; the Tennis group, which has only a local id, stays.
        push("ACTION", "GROUP_DELETE", "GROUP_DELETE_DATA", new JSONObject().put("GROUP_DELETE_GROUP_UNIQUEID", gid).toString());
        assertNull(stored());
        assertNotNull(DailygamesUtils.getGroupJSONForId(app, tennis));
        assertEquals("Unfortunately ADMIN deleted Club group!", dialogText(R.id.groupDeleteMessage));
        // Each dialog that is still showing and has an OK button is dismissed; that must finish
        // the open page and leave the group off Home's list.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View ok = viewWithText(dialog.getWindow().getDecorView(), "OK");
            if (dialog.isShowing() && ok != null) {
                ok.performClick();
            }
        }
        assertTrue(page.isFinishing());
        assertFalse(listed(home).contains("Club;"));
    }

    @Test
    public void anAnsweredInvitationAddsOrRemovesTheMember() throws Exception {
        joined("Mo", "11:59 AM");
        String chandru = serverAccount("Chandru", CHANDRU);
        // The joining member's picture is on the server before the answer arrives, so ACCEPTED can
        // fetch the thumbnail.
        post("upp", "UPLOAD_PROFILE_PICTURE", new JSONObject().put("CREATOR", chandru).put("PROFILE_IMAGE", png()).put("SCREEN_NAME", "Chandru"));
        JSONObject answer = new JSONObject().put("INVITATION_GROUP_ID", gid).put("INVITATION_SENDER", "Chandru")
                .put("INVITATION_SENDER_MOBILE", CHANDRU).put("INVITATION_SENDER_ID", chandru).put("INVITATION_STATUS", "ACCEPTED");
        push("ACTION", "INVITATION_STATUS_UPDATE", "INVITATION_STATUS_DATA", answer.toString());
        assertTrue(stored().getString("GROUP_MEMBERS").contains("\"GROUP_MEMBER_ID\":\"" + chandru + "\""));
        assertTrue(file(chandru + "-THUMB.png").length() > 0);
        assertTrue(chats().contains("Chandru Joined the group!"));

        // The same answer is reused with REJECTED; it must remove the member and bring the member
        // count back to 2.
        push("ACTION", "INVITATION_STATUS_UPDATE", "INVITATION_STATUS_DATA", answer.put("INVITATION_STATUS", "REJECTED").toString());
        assertFalse(stored().getString("GROUP_MEMBERS").contains("Chandru"));
        assertEquals("2", stored().getString("NUMBER_OF_MEMBERS"));
    }

    @Test
    public void aDeletedMemberIsAnnouncedOrTheGroupGoesWhenItIsThisUser() throws Exception {
        Home home = joined("Mo", "11:59 AM");
        JSONObject deleted = new JSONObject().put("MEMBER_DELETED_GROUP_NAME", "Club").put("MEMBER_DELETED_GROUP_ID", gid)
                .put("MEMBER_DELETED_MEMBER_NAME", "Chandru").put("MEMBER_DELETED_MEMBER_ID", "someone");
        // Deleting a member who is not this user only adds a chat line.
        push("ACTION", "MEMBER_DELETE", "MEMBER_DELETE_DATA", deleted.toString());
        assertTrue(chats().contains("Admin removed Chandru from the group!"));

        // When the deleted id is this user's own, the whole group is dropped and the deletion
        // dialog is shown.
        push("ACTION", "MEMBER_DELETE", "MEMBER_DELETE_DATA", deleted.put("MEMBER_DELETED_MEMBER_ID", DailygamesUtils.getUniqueID(app)).toString());
        assertNull(stored());
        assertEquals("Unfortunately ADMIN deleted Club group!", dialogText(R.id.groupDeleteMessage));
    }

    @Test
    public void anAppUpdateFetchesTheAppInfoAgain() throws Exception {
        register("Ravi", "India", "09876543210");
        // The fake server's store address is changed before the push, so app info fetched again
        // must contain the new v2 text.
        server.googlePlayUrl = "https://link.example/v2";
        push("ACTION", "APP_UPDATE", "APP_UPDATE_DATA", "{}");
        assertTrue(DailygamesUtils.getAppInfo(app).contains("v2"));
    }

    @Test
    public void aMemberProfileUpdateFetchesTheThumbnailAndRenamesTheMember() throws Exception {
        joined("Mo", "11:59 AM");
        post("upp", "UPLOAD_PROFILE_PICTURE", new JSONObject().put("CREATOR", bala).put("PROFILE_IMAGE", png()).put("SCREEN_NAME", "Balu"));
        // The name and image changes come as separate flags in one push; the member entry in the
        // group must be renamed and the old name gone.
        push("ACTION", "MEMBER_PROFILE_UPDATE", "PROFILE_UNIQUEID", bala, "PROFILE_IMAGE_CHANGE", "YES", "PROFILE_NAME_CHANGE", "YES", "PROFILE_NAME", "Balu");
        assertTrue(file(bala + "-THUMB.png").length() > 0);
        assertTrue(stored().getString("GROUP_MEMBERS").contains("\"GROUP_MEMBER_NAME\":\"Balu\""));
        assertFalse(stored().getString("GROUP_MEMBERS").contains("\"Bala\""));
    }
}
