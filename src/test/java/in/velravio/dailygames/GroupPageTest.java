/*
 * Drives the group page (Groupdetails) end to end under Robolectric against the test server, with
 * a second account, Asha, acting from "her phone" through raw POSTs and CHAT, INVITATION,
 * INVITATION_STATUS_UPDATE and GROUP_DELETE pushes. Most tests start with groupWithAsha, which
 * leaves Ravi registered, the group Strikers stored locally under the id in local and on the
 * server under the id in gid; only then may page or open be called. Helpers flatten what the user
 * sees into strings: texts joins visible TextView labels with "|", rows wraps each chat row in
 * brackets, and members gives the answer counts followed by member names. Menus and dialogs are
 * reached through the latest popup or dialog Robolectric recorded, so each helper must be called
 * right after the click that opens it.
 */
package in.velravio.dailygames;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 to 22: the group page, its chat, menus, member popups and the news it follows. */
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: on Robolectric's 470dp one the chat list gets no height
public class GroupPageTest extends HostTest {
    /**
     * Asha's number; the member popup and the dial intent are checked against it.
     */
    private static final String ASHA_NUMBER = "+919811122233";
    /**
     * The group's server-side GROUP_UNIQUEID, used for server lookups, pushes and most page
     * openings.
     */
    private String gid;
    /**
     * The local id that DailygamesUtils.addNewGroup returned, which the page also accepts and
     * which reminder receives as "GroupID".
     */
    private String local;
    /**
     * Asha's account id from serverAccount; it is the CREATOR of her posts and names her thumbnail
     * file.
     */
    private String ashaId;

    // ---- the host's part: other phones, the gallery, the camera, the push service ----

    /** A raw POST to the server, as another phone sends it. */
    private JSONObject post(String path, String body, String... headers) throws Exception {
        // path is appended straight to baseUrl, so it is a bare endpoint name such as "ag" or
        // "chat".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        // headers are read as name/value pairs: ("MEMBER_UNIQUE_KEY", id, "CHATPHOTOID", pid) sets
        // two request properties.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        c.getOutputStream().write(body.getBytes(ISO_8859_1));
        // Reading the response sends the request; the reply is decoded as UTF-8 and must be a JSON
        // object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap of the given size; PNG is lossless, so the quality argument has no
        // effect.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String b64(byte[] bytes) {
        // DEFAULT wraps lines, so long images produce multi-line Base64 strings.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private static JSONObject member(String name, String number, String id) throws Exception {
        JSONObject m = new JSONObject().put("GROUP_MEMBER_NAME", name).put("GROUP_MEMBER_MOBILE", number)
                .put("GROUP_MEMBER_STATUS", "ADDED").put("GROUP_MEMBER_EMAIL", "").put("GROUP_MEMBER_CONTACT_ID", "");
        // With no id this is an invitee as GroupAdd lists one; with an id it also carries
        // GROUP_MEMBER_ID and admin YES, the shape of a group's creator.
        return id == null ? m : m.put("GROUP_MEMBER_ID", id).put("GROUP_MEMBER_ADMIN", "YES");
    }

    /**
     * Ravi registers; Asha has an account with a picture, made from her own phone; Ravi makes the
     * group Strikers with her as GroupAdd does, and `ag` gives it its unique id.
     */
    private void groupWithAsha() throws Exception {
        Home home = register("Ravi", "India", "09876543210");
        // Pausing Home here matters because later pushes are handled according to which screen is
        // in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home); // the group page comes to the front
        // Asha's account must exist before her picture upload, which names her id as CREATOR.
        ashaId = serverAccount("Asha", ASHA_NUMBER);
        post("upp", "UPLOAD_PROFILE_PICTURE", new JSONObject().put("CREATOR", ashaId).put("PROFILE_IMAGE", b64(png(40, 40))));
        local = addGroup("Strikers", new JSONArray().put(member("Asha", ASHA_NUMBER, null)));
        // addGroup has already waited for the unique id, so this read cannot miss it.
        gid = DailygamesUtils.getGroupJSONForId(app, local).getString("GROUP_UNIQUEID");
    }

    /** A group of Ravi's with the given invitees, stored and sent (`ag`) as GroupAdd does; its local id. */
    private String addGroup(String name, JSONArray members) throws Exception {
        // Ravi is appended to the caller's array as admin, so the count passed below includes him:
        // one invitee gives 2.
        members.put(member("Ravi", "+919876543210", DailygamesUtils.getUniqueID(app)));
        String id = DailygamesUtils.addNewGroup(app, name, "Cricket", members.toString(), members.length(), "Mo,We", "6:30 PM", "NO", "02:00", "00:00");
        // The group is stored at once, but GROUP_UNIQUEID only appears after the server's `ag`
        // answer, so callers wait here rather than read it too early.
        waitFor(() -> DailygamesUtils.getGroupJSONForId(app, id).has("GROUP_UNIQUEID"));
        return id;
    }

    private void ashaAnswersInvitation(String group, String answer) throws Exception {
        // answer is the status string the server stores, ACCEPTED or REJECTED in these tests; the
        // page only learns of it through later fetches or pushes.
        post("ari", "UPDATE_INVITATION_STATUS", new JSONObject().put("CREATOR", ashaId).put("GROUP_UNIQUEID", group).put("INVITATION_STATUS", answer));
    }

    /** Asha sends a chat from her phone; the server's CHAT push reaches this phone. */
    private void ashaSends(String group, String text, String photoId) throws Exception {
        // The fixed timestamp is what rows later show; "null" as a photo id marks a text chat.
        post("chat", "SEND_CHAT_API", new JSONObject().put("CHAT_ID", "1").put("CHAT_GROUP_ID", group).put("CHAT_MEMBER_ID", ashaId)
                .put("CHAT_MEMBER_NAME", "Asha").put("CHAT_TIME_STAMP", "2024-Mar-05 06:30:12 PM").put("CHAT_MESSAGE", text)
                .put("CHAT_PHOTO_ID", photoId).put("CHAT_MEDIA_ID", "null").put("CREATOR", ashaId));
        // The push carries the last chat the server stored for that group, so the phone sees
        // exactly what the server kept.
        push("ACTION", "CHAT", "CHAT_DATA", server.chats(group).get(server.chats(group).size() - 1).toString());
    }

    private void ashaSendsPicture() throws Exception {
        // The server first hands out an image id; the upload and the chat then both refer to it.
        String id = post("gpid", "GET_IMAGE_ID", new JSONObject().put("CREATOR", ashaId)).getString("IMAGE_UNIQUE_ID");
        // A 60x30 picture goes up as a Base64 body, with Asha's id and the image id as headers.
        post("uci", b64(png(60, 30)), "MEMBER_UNIQUE_KEY", ashaId, "CHATPHOTOID", id);
        // An empty text with a photo id makes a picture chat; its row shows "Asha||" with the
        // empty message.
        ashaSends(gid, "", id);
    }

    private ActivityController<Groupdetails> page(String groupId) {
        // setup() runs create, start and resume; the extra may hold either the unique or the local
        // id.
        ActivityController<Groupdetails> c = Robolectric.buildActivity(Groupdetails.class, new Intent(app, Groupdetails.class).putExtra("GROUP-ID", groupId)).setup();
        // Work the page posted during resume runs before callers inspect it.
        idle();
        return c;
    }

    private Groupdetails open() {
        return page(gid).get();
    }

    private static File picture(File file, int w, int h) throws Exception {
        // The camera's output path may name a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(png(w, h)); }
        return file;
    }

    /** The user picks a picture in the gallery app. */
    private void pickFromGallery(Groupdetails page, int w, int h) throws Exception {
        click(page, "Photo");
        // pickInGallery finishes the pick that the Photo button started and leaves the confirm
        // dialog showing.
        pickInGallery(page, w, h);
    }

    private static int[] size(File f) {
        // Reads the stored file back to check the sizes the app wrote.
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        return new int[] {b.getWidth(), b.getHeight()};
    }

    /** Answers "Send this image?" with yes and checks the picture chat that is sent as the n-th. */
    private void sendsPicture(Groupdetails page, int n, int[] original, int[] thumb) throws Exception {
        // The confirm dialog is the latest one, opened by the gallery or camera result.
        Dialog confirm = dialog();
        assertEquals("Send this image?", ((TextView) confirm.findViewById(R.id.confirmMessage)).getText().toString());
        confirm.findViewById(R.id.confYesButton).performClick();
        // n counts the server's chats for the group, so the first picture waits for 1 and the
        // second for 2.
        waitFor(() -> server.chats(gid).size() == n);
        String id = server.chats(gid).get(n - 1).getString("CHAT_PHOTO_ID");
        assertNotNull(server.chatPhoto(id));
        // The app keeps two local copies named by photo id; the expected sizes are passed in by
        // each test.
        assertEquals(Arrays.toString(original), Arrays.toString(size(new File(app.getFilesDir(), id + "-ORIGINAL.png"))));
        assertEquals(Arrays.toString(thumb), Arrays.toString(size(new File(app.getFilesDir(), id + "-THUMB.png"))));
        assertTrue(DailygamesUtils.getChatForGroupID(app, gid).contains(id));
        assertEquals(1, ((ViewGroup) row(page, n).findViewById(R.id.chatImageContainer)).getChildCount());
    }

    // ---- what the user sees ----

    private static String texts(View v) {
        // A GONE view contributes nothing, and neither do its children; INVISIBLE views still
        // count.
        if (v.getVisibility() == View.GONE) return "";
        // Buttons are TextViews, so their labels join the text, as "Call|Close|" in the member
        // popup; an empty text still yields "|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The chat list's rows, each built as ListView builds a row it shows for the first time. */
    private static View row(Groupdetails page, int i) {
        ListView list = page.findViewById(R.id.chatListView);
        // With no recycled view the adapter builds a fresh row on each call, so a row reflects the
        // stored files at that moment.
        return list.getAdapter().getView(i, null, list);
    }

    private String rows(Groupdetails page) {
        // Pending posts such as list refreshes must run before the adapter is counted.
        idle();
        StringBuilder b = new StringBuilder();
        int n = ((ListView) page.findViewById(R.id.chatListView)).getAdapter().getCount();
        for (int i = 0; i < n; i++) b.append("[").append(texts(row(page, i))).append("]");
        return b.toString();
    }

    private static String members(Groupdetails page) {
        // The container's first child holds the three answer counts and the rest hold member
        // names, as in "0|0|0|Asha|Ravi|".
        return texts(page.findViewById(R.id.groupMemberContainer));
    }

    private static View memberRow(Groupdetails page, int i) {
        // Index 0 is the counts row, 1 is Asha and 2 is Ravi, as the popups in the tests show.
        return ((ViewGroup) page.findViewById(R.id.groupMemberContainer)).getChildAt(i);
    }

    private static Dialog dialog() {
        // The latest dialog may already be dismissed; callers check isShowing where that matters.
        return ShadowDialog.getLatestDialog();
    }

    private void pick(PopupMenu menu, int item) {
        MenuItem mi = menu.getMenu().findItem(item);
        // The item's listener is invoked directly, as a tap would, without showing the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(mi);
        idle();
    }

    private PopupMenu chatMenu(Groupdetails page) {
        click(page, "Menu");
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private PopupMenu answersMenu(Groupdetails page) {
        // Tapping the counts row is what opens the answers popup.
        memberRow(page, 0).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    // ---- job tests ----

    @Test
    public void openGroupShowsMembersCountsAndEarlierChat() throws Exception {
        groupWithAsha();
        ashaAnswersInvitation(gid, "ACCEPTED");
        ashaSends(gid, "Nets at six?", "null");
        ashaSendsPicture();
        Groupdetails page = open();
        // The parent of the sports name holds both the sport and the group name.
        assertEquals("Cricket|Strikers|", texts((View) page.findViewById(R.id.sportsName).getParent()));
        // No answers exist yet, so all three counts are zero.
        assertEquals("0|0|0|Asha|Ravi|", members(page));
        // Both of Asha's chats were stored before the page opened; the picture chat's message is
        // empty.
        assertEquals("[Asha|Nets at six?|2024-Mar-05 06:30:12 PM|][Asha||2024-Mar-05 06:30:12 PM|]", rows(page));
        ViewGroup pictureBox = row(page, 1).findViewById(R.id.chatImageContainer);
        assertEquals(1, pictureBox.getChildCount());
        pictureBox.getChildAt(0).performClick();
        Dialog full = dialog();
        assertTrue(full.isShowing());
        assertNotNull(((ImageView) full.findViewById(R.id.fullSizeImage)).getDrawable());
        // Tapping the full-size image closes its dialog.
        full.findViewById(R.id.fullSizeImage).performClick();
        assertFalse(full.isShowing());
        // Without its thumbnail file a picture chat is shown as a text row.
        String photo = server.chats(gid).get(1).getString("CHAT_PHOTO_ID");
        // deleteFile returning true proves the thumbnail had been written.
        assertTrue(app.deleteFile(photo + "-THUMB.png"));
        // A freshly built row without the thumbnail has no image container at all.
        assertNull(row(page, 1).findViewById(R.id.chatImageContainer));
    }

    @Test
    public void sendTextChatOnlineAndQueuedOffline() throws Exception {
        groupWithAsha();
        Groupdetails page = open();
        // Non-Latin characters check that the text survives the local store and the server
        // unchanged.
        type(page, R.id.chatEditText, "Who brings the ball? – வா ✓");
        click(page, "Send");
        assertTrue(rows(page).contains("[Ravi|Who brings the ball? – வா ✓|"));
        // Sending clears the input box.
        assertEquals("", ((TextView) page.findViewById(R.id.chatEditText)).getText().toString());
        assertTrue(DailygamesUtils.getChatForGroupID(app, gid).contains("Who brings the ball? – வா ✓"));
        waitFor(() -> server.chats(gid).size() == 1);
        assertEquals("Who brings the ball? – வா ✓", server.chats(gid).get(0).getString("CHAT_MESSAGE"));

        network(false);
        type(page, R.id.chatEditText, "Rain today");
        click(page, "Send");
        // settle lets any send attempt finish, so the server count below is final.
        settle();
        assertTrue(rows(page).contains("[Ravi|Rain today|"));
        // Offline, the chat is shown and stored in the outgoing queue instead of going to the
        // server.
        assertTrue(Qutility.getChatListFromQ(app).contains("Rain today"));
        assertEquals(1, server.chats(gid).size());
    }

    @Test
    public void sendPictureFromGalleryAndCamera() throws Exception {
        groupWithAsha();
        Groupdetails page = open();
        pickFromGallery(page, 400, 300);
        // A 400x300 pick is kept as 720x540 (x1.8) with a 200x150 thumbnail (x0.5); both keep the
        // 4:3 shape.
        sendsPicture(page, 1, new int[] {720, 540}, new int[] {200, 150});

        click(page, "Camera");
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes a 300x500 picture to the path the app named in EXTRA_OUTPUT, as a camera
        // would.
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500);
        // The result carries no data; the app reads the file it asked the camera to write.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // 300x500 becomes 480x800 (x1.6) with a 120x200 thumbnail (x0.4).
        sendsPicture(page, 2, new int[] {480, 800}, new int[] {120, 200});
    }

    @Test
    public void answersMenuListsRefreshesAndChangesMyAnswer() throws Exception {
        groupWithAsha();
        ashaAnswersInvitation(gid, "ACCEPTED");
        // Asha's YES reaches the server before the page opens, so the page shows zeros until a
        // refresh.
        post("ums", "SEND_MEMBER_STATUS_API", new JSONObject().put("STATUS_GROUP_ID", gid).put("GROUP_MEMBER_STATUS", "YES")
                .put("STATUS_TIME", "2024-Mar-05 05:00:00 PM").put("CREATOR", ashaId));
        ActivityController<Groupdetails> controller = page(gid);
        Groupdetails page = controller.get();
        pick(answersMenu(page), R.id.refreshCounts);
        waitFor(() -> lastToast().equals("Done Refresh!"));
        // After refresh the first count is 1 for Asha's YES and the third is 1 for Ravi, who has
        // not answered.
        assertEquals("1|0|1|Asha|Ravi|", members(page));

        pick(answersMenu(page), R.id.detailList);
        // The detail list shows each member's answer, Ravi's as NO.
        assertEquals("PLAYER STATUS|Asha|YES|Ravi|NO|", texts(dialog().getWindow().getDecorView()));

        pick(answersMenu(page), R.id.changeStatus);
        reminder answer = follow(page, reminder.class);
        // reminder is handed the local id, not the unique one.
        assertEquals(local, answer.getIntent().getStringExtra("GroupID"));
        dialog().findViewById(R.id.yesButton).performClick();
        assertTrue(answer.isFinishing());
        waitFor(() -> "YES".equals(server.answers(gid).get(DailygamesUtils.getUniqueID(app))));
        // Pausing and resuming redraws the counts: Ravi's YES makes the first count 2 and the
        // third 0.
        controller.pause().resume();
        assertEquals("2|0|0|Asha|Ravi|", members(page));
    }

    @Test
    public void memberPopupShowsDetailsThumbnailAndCalls() throws Exception {
        groupWithAsha();
        ashaAnswersInvitation(gid, "ACCEPTED");
        ActivityController<Groupdetails> controller = page(gid);
        Groupdetails page = controller.get();
        memberRow(page, 2).performClick();
        // Ravi, the creator, is shown as ADMIN.
        assertEquals("MEMBER DETAILS|Ravi|+919876543210|ADMIN|Call|Close|", texts(dialog().getWindow().getDecorView()));
        dialog().findViewById(R.id.infoDialogCloseButton).performClick();

        memberRow(page, 1).performClick();
        Dialog popup = dialog();
        // The stored member status is still ADDED, so the popup says Invitation Sent even though
        // Asha accepted on the server.
        assertEquals("MEMBER DETAILS|Asha|" + ASHA_NUMBER + "|Invitation Sent|Call|Close|", texts(popup.getWindow().getDecorView()));
        File thumb = new File(app.getFilesDir(), ashaId + "-THUMB.png");
        waitFor(thumb::exists); // gmis: she accepted; then dpt
        // The fetch the popup started rewrote the stored member status to ACCEPTED.
        assertTrue(DailygamesUtils.getGroupJSONForId(app, gid).getString("GROUP_MEMBERS").contains("\"GROUP_MEMBER_STATUS\":\"ACCEPTED\""));
        popup.findViewById(R.id.infoDialogCloseButton).performClick();
        assertFalse(popup.isShowing());

        // Only a redraw picks up the stored change, after which the popup says Active and shows
        // the thumbnail.
        controller.pause().resume();
        memberRow(page, 1).performClick();
        popup = dialog();
        assertEquals("MEMBER DETAILS|Asha|" + ASHA_NUMBER + "|Active|Call|Close|", texts(popup.getWindow().getDecorView()));
        assertNotNull(((ImageView) popup.findViewById(R.id.memberProfileImage)).getDrawable());
        // Call starts a dial intent for the member's number and closes the popup.
        popup.findViewById(R.id.callMember).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ASHA_NUMBER, dial.getDataString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void chatMenuShowsHistoryClearsEditsAndHelps() throws Exception {
        groupWithAsha();
        Groupdetails page = open();
        type(page, R.id.chatEditText, "Toss at six");
        click(page, "Send");
        waitFor(() -> server.chats(gid).size() == 1);

        pick(chatMenu(page), R.id.viewChatHistory);
        Dialog history = dialog();
        WebView web = history.findViewById(R.id.chatVebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The history URL carries the group's unique id as g and this user's unique id as t.
        assertEquals(server.baseUrl() + "chatHistory?g=" + gid + "&t=" + DailygamesUtils.getUniqueID(app), url);
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection(); // the WebView's load
        assertTrue(new String(get.getInputStream().readAllBytes(), UTF_8).contains("Toss at six"));
        // Finishing the load is what sets the dialog's title.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("CHAT HISTORY", ((TextView) history.findViewById(R.id.infoDialogTitle)).getText().toString());
        history.findViewById(R.id.infoDialogCloseButton).performClick();
        assertFalse(history.isShowing());

        pick(chatMenu(page), R.id.clearChat);
        // Clearing the chat empties both the stored chat and the list.
        assertEquals("", DailygamesUtils.getChatForGroupID(app, gid));
        assertEquals("[]", rows(page));

        pick(chatMenu(page), R.id.editGroup);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupAdd.class.getName(), edit.getComponent().getClassName());
        assertEquals("UPDATE", edit.getStringExtra("ACTION"));
        assertEquals("YES", edit.getStringExtra("ADMIN"));
        // Only Ravi is an admin of Strikers, so the count is "1".
        assertEquals("1", edit.getStringExtra("NUMBER-OF-ADMINS-IN-THE-GROUP"));
        assertEquals(gid, new JSONObject(edit.getStringExtra("GROUPJSON")).getString("GROUP_UNIQUEID"));

        pick(chatMenu(page), R.id.groupDetailHelp);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens the page's helpUrl in a browser intent.
        assertEquals(page.helpUrl, help.getDataString());
    }

    @Test
    public void pageFollowsNewsWhileOpen() throws Exception {
        groupWithAsha();
        Groupdetails page = open();
        assertTrue(bannerTurnsAfterAQuickReturn(page, R.id.groupPageAdvertisements)); // back within the ten seconds, one banner follows the other
        ashaAnswersInvitation(gid, "ACCEPTED");
        // An INVITATION_STATUS_UPDATE for this group adds an ADMIN row with an empty timestamp.
        push("ACTION", "INVITATION_STATUS_UPDATE", "INVITATION_STATUS_DATA", new JSONObject().put("INVITATION_GROUP_ID", gid)
                .put("INVITATION_SENDER", "Asha").put("INVITATION_SENDER_MOBILE", ASHA_NUMBER).put("INVITATION_SENDER_ID", ashaId)
                .put("INVITATION_STATUS", "ACCEPTED").toString());
        assertEquals("[ADMIN|Asha Joined the group!||]", rows(page)); // REFRESH_GROUP_DETAILS_BROADCAST redrew the page

        ashaSends(gid, "Joining tonight", "null");
        // A chat for the open group is appended to the list and its unread count stays "0".
        assertEquals("[ADMIN|Asha Joined the group!||][Asha|Joining tonight|2024-Mar-05 06:30:12 PM|]", rows(page));
        assertEquals("0", DailygamesUtils.getUnReadCountForGroupID(app, gid));

        // Nothing in the app sends this one; the page still answers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DailygamesUtils.GROUP_ACCEPT_INVITE_BROADCAST)
                .putExtra("GROUP_ID", gid).putExtra("MEMBER_NAME", "Asha"));
        idle();
        assertEquals("Asha joined the group Strikers", lastToast());

        JSONObject invitation = new JSONObject().put("INVITATION_GROUP_ID", "club-1").put("INVITATION_GROUP_NAME", "Club")
                .put("INVITATION_SENDER", "Asha").put("INVITATION_SPORTS_NAME", "Kabaddi").put("INVITATION_PLAY_TIME", "7:00 AM")
                .put("INVITATION_STATUS", "REQUESTED");
        push("ACTION", "INVITATION", "INVITATION_DATA", invitation.toString());
        // An invitation for another group still opens the Invitation screen, with the push's JSON
        // passed unchanged.
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(Invitation.class.getName(), invite.getComponent().getClassName());
        assertEquals(invitation.toString(), invite.getStringExtra("invitationJson"));

        push("ACTION", "GROUP_DELETE", "GROUP_DELETE_DATA", new JSONObject().put("GROUP_DELETE_GROUP_UNIQUEID", gid).toString());
        Dialog deleted = dialog();
        // Deleting the open group shows a dialog naming it; OK then finishes the page.
        assertEquals("Unfortunately ADMIN deleted Strikers group!", ((TextView) deleted.findViewById(R.id.groupDeleteMessage)).getText().toString());
        deleted.findViewById(R.id.deleteGroupOKButton).performClick();
        assertTrue(page.isFinishing());
    }

    // ---- rules and branches the jobs rest on ----

    @Test
    public void pageOpensByLocalIdAndClosesForAGroupNotStored() throws Exception {
        groupWithAsha();
        // The local id opens the same group as the unique id.
        assertEquals("Cricket|Strikers|", texts((View) page(local).get().findViewById(R.id.sportsName).getParent()));
        // An unknown id and a missing extra both make the page finish at once.
        assertTrue(page("no-such-group").get().isFinishing());
        assertTrue(Robolectric.buildActivity(Groupdetails.class, new Intent(app, Groupdetails.class)).setup().get().isFinishing());
        assertEquals("Something went wrong!!! Please re-try!!!", lastToast());
    }

    @Test
    public void offlinePageRefusesPicturesRefreshEditAndHistory() throws Exception {
        groupWithAsha();
        Groupdetails page = open();
        network(false);
        click(page, "Photo");
        assertEquals("Please turn ON net connection to share pictures!", lastToast());
        click(page, "Camera");
        assertEquals("Please turn ON net connection to share pictures!", lastToast());
        pick(answersMenu(page), R.id.refreshCounts);
        assertEquals("To do this please turn on net connection", lastToast());
        pick(chatMenu(page), R.id.editGroup);
        assertEquals("Please turn ON internet connection", lastToast());
        pick(chatMenu(page), R.id.viewChatHistory);
        assertEquals("Please turn ON internet to use this feature", lastToast());
        // None of the refused actions started another activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        type(page, R.id.chatEditText, "");
        // With nothing typed, Send neither stores nor queues anything.
        click(page, "Send"); // nothing typed: nothing stored or queued
        assertEquals("", DailygamesUtils.getChatForGroupID(app, gid));
        assertEquals("[]", Qutility.getChatListFromQ(app));
    }

    @Test
    public void declinedPictureAndServerFailuresSendNothing() throws Exception {
        groupWithAsha();
        Groupdetails page = open();
        pickFromGallery(page, 100, 100);
        Dialog confirm = dialog();
        // Declining the picture closes the dialog and sends nothing.
        confirm.findViewById(R.id.confNoButton).performClick();
        assertFalse(confirm.isShowing());
        pick(chatMenu(page), R.id.viewChatHistory);
        Dialog history = dialog();
        WebView web = history.findViewById(R.id.chatVebView);
        // Any load error closes the history dialog and shows a toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", shadowOf(web).getLastLoadedUrl());
        assertFalse(history.isShowing());
        assertEquals("Error Loading the page. Please try again later", lastToast());

        server.stop();
        // With the server stopped, refresh fails and the counts keep their old values.
        pick(answersMenu(page), R.id.refreshCounts);
        waitFor(() -> lastToast().equals("Error occured while commincating with server!"));
        assertEquals("0|0|0|Asha|Ravi|", members(page));
        // Clearing toasts makes the next wait see a new failure toast, not the one from the
        // refresh.
        ShadowToast.reset();
        pickFromGallery(page, 100, 100);
        dialog().findViewById(R.id.confYesButton).performClick();
        waitFor(() -> lastToast().equals("Error occured while commincating with server!"));
        // A failed picture upload adds no row and stores no chat.
        assertEquals("[]", rows(page));
        assertEquals("", DailygamesUtils.getChatForGroupID(app, gid));
    }

    @Test
    public void rejectedInvitationRemovesTheMemberWhenHerPopupAsks() throws Exception {
        groupWithAsha();
        ashaAnswersInvitation(gid, "REJECTED");
        ActivityController<Groupdetails> controller = page(gid);
        memberRow(controller.get(), 1).performClick();
        // The popup still shows the stored status; the fetch it starts finds the rejection.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("|Invitation Sent|"));
        settle(); // gmis
        JSONObject group = DailygamesUtils.getGroupJSONForId(app, gid);
        // After the fetch Asha is removed from the stored group, its member count drops to 1 and
        // no thumbnail is downloaded.
        assertEquals("1", group.getString("NUMBER_OF_MEMBERS"));
        assertFalse(group.getString("GROUP_MEMBERS").contains("Asha"));
        assertFalse(new File(app.getFilesDir(), ashaId + "-THUMB.png").exists());
        controller.pause().resume();
        // Once redrawn, only Ravi is listed.
        assertEquals("0|0|0|Ravi|", members(controller.get()));
    }

    @Test
    public void newsForAnotherGroupLeavesThisPageOpen() throws Exception {
        groupWithAsha();
        ashaAnswersInvitation(gid, "ACCEPTED");
        // A second group with Asha gives news that does not belong to the open page.
        String reserves = DailygamesUtils.getGroupJSONForId(app, addGroup("Reserves", new JSONArray().put(member("Asha", ASHA_NUMBER, null)))).getString("GROUP_UNIQUEID");
        ashaAnswersInvitation(reserves, "ACCEPTED");
        Groupdetails page = open();

        ashaSends(reserves, "Spare bats?", "null");
        // A chat for the other group raises that group's unread count and leaves this page's list
        // empty.
        assertEquals("1", DailygamesUtils.getUnReadCountForGroupID(app, reserves));
        assertEquals("[]", rows(page));

        push("ACTION", "GROUP_DELETE", "GROUP_DELETE_DATA", new JSONObject().put("GROUP_DELETE_GROUP_UNIQUEID", reserves).toString());
        Dialog deleted = dialog();
        assertEquals("Unfortunately ADMIN deleted Reserves group!", ((TextView) deleted.findViewById(R.id.groupDeleteMessage)).getText().toString());
        deleted.findViewById(R.id.deleteGroupOKButton).performClick();
        assertFalse(deleted.isShowing());
        // Deleting a different group shows the dialog but leaves this page open, while that group
        // is removed from the store.
        assertFalse(page.isFinishing());
        assertNull(DailygamesUtils.getGroupJSONForId(app, reserves));
    }

    @Test
    public void aMemberWhoIsNotAdminEditsAsNonAdmin() throws Exception {
        groupWithAsha();
        Groupdetails page = open();
        // Asha makes her own group with Ravi; its invitation reaches him while his page is open.
        JSONArray members = new JSONArray().put(member("Ravi", "+919876543210", null)).put(member("Asha", ASHA_NUMBER, ashaId));
        // Asha creates Club with herself as admin (she has an id) and Ravi as a plain invitee.
        String club = post("ag", "ADD_GROUP_API", new JSONObject().put("GROUP_ID", "Club-1").put("GROUP_NAME", "Club").put("SPORTS_NAME", "Kabaddi")
                .put("PLAY_DAYS", "Sa").put("PLAY_TIME", "7:00 AM").put("REMINDER_FLAG", "NO").put("REMINDER_TIME", "02:00").put("SNOOZE_TIME", "00:00")
                .put("ADMIN_FLAG", "YES").put("NUMBER_OF_MEMBERS", "2").put("GROUP_MEMBERS", members.toString()).put("CREATOR", ashaId)).getString("UNIQUE_ID");
        push("ACTION", "INVITATION", "INVITATION_DATA", new JSONObject().put("INVITATION_GROUP_ID", club).put("INVITATION_GROUP_NAME", "Club")
                .put("INVITATION_SENDER", "Asha").put("INVITATION_SPORTS_NAME", "Kabaddi").put("INVITATION_PLAY_TIME", "7:00 AM").put("INVITATION_STATUS", "REQUESTED").toString());
        follow(page, Invitation.class);
        viewWithText(dialog().getWindow().getDecorView(), "Accept").performClick();
        // Accepting stores Club locally once the server answers.
        waitFor(() -> DailygamesUtils.getGroupJSONForId(app, club) != null);

        Groupdetails clubPage = page(club).get();
        pick(chatMenu(clubPage), R.id.editGroup);
        Intent edit = shadowOf(app).getNextStartedActivity();
        // Ravi is not an admin of Club, and the group has one admin, Asha.
        assertEquals("NO", edit.getStringExtra("ADMIN"));
        assertEquals("1", edit.getStringExtra("NUMBER-OF-ADMINS-IN-THE-GROUP"));
        click(clubPage, "Edit group");
        // The Edit group button passes the same non-admin flag as the menu item.
        assertEquals("NO", shadowOf(app).getNextStartedActivity().getStringExtra("ADMIN"));
    }
}
