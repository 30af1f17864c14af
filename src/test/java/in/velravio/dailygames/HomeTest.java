/*
 * Exercises the Home screen end to end against the replacement server that HostTest starts: each
 * test registers a user, then drives Home through its group list, menus and pushed messages and
 * checks what is shown or started. Changes made while another screen would be on top are done
 * between the phone field's pause and resume calls, so Home only picks them up on resume. The
 * private helpers build groups and chat payloads the way the app's own screens and server would,
 * and read back text from list rows and dialogs.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

public class HomeTest extends HostTest {
    /** Pauses and resumes Home as the phone does while another screen (GroupAdd, say) is on top. */
    private final Instrumentation phone = InstrumentationRegistry.getInstrumentation();

    @Test
    public void groupListShowsEachGroupAndOpensIt() throws Exception {
        // A freshly registered user holds no groups yet, so the list shows a single row.
        Home home = register("Ravi", "India", "09876543210");
        ListView list = home.findViewById(R.id.groupListView);
        assertEquals(1, list.getChildCount());
        // a stored group without its sport is left out, and the groups after it are listed
        DailygamesUtils.addNewGroupFromString(app, new JSONObject().put("GROUP_ID", "Old-1").put("GROUP_NAME", "Old").toString());
        click(home, "Add group");
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupAdd.class.getName(), add.getComponent().getClassName());
        assertEquals("ADD", add.getStringExtra("ACTION"));

        // Pausing Home stands in for GroupAdd being on top; groups added and pushes received now
        // must appear only once Home resumes and rebuilds its list.
        phone.callActivityOnPause(home);
        String cricket = addGroup("Cricket club", "Cricket", "Mo,We,Fr", "6:30 PM", true);
        String football = addGroup("Football", "Football", "Sa", "7:05 AM", false);
        push("ACTION", "CHAT", "CHAT_DATA", chat(football, "Kick off at 7"));
        // The status push carries four member answers, one of which (MAYBE) the info dialog later
        // leaves out.
        push("ACTION", "GROUP_STATUS", "GROUP_STATUS_DATA", new JSONObject().put("STATUS_GROUP_ID", cricket)
                .put("YES_COUNT", "1").put("NO_COUNT", "1").put("LATE_COUNT", "1").put("STATUS_UPDATE_TIME", "")
                .put("ORIGIN", "RESET").put("STATUS_MEMBER_LIST", new JSONObject()
                        .put("Ravi", "NO").put("Bob", "YES").put("Kim", "LATE").put("Lee", "MAYBE").toString()).toString());
        phone.callActivityOnResume(home);
        idle();

        // Three rows: the two added groups and the Add group row; the stored "Old-1" group has no
        // sport, so it adds no row.
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Cricket club", text(first, R.id.groupListItemGroupName));
        // The chat push went to Football, so Cricket club has nothing unread and its unread-count
        // view is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.groupListItemUCC).getVisibility());
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) first.findViewById(R.id.groupListItemImage)).getDrawable();
        // The 64x40 PNG that addGroup wrote for this group is what the row shows, so its width is
        // 64.
        assertEquals(64, picture.getBitmap().getWidth());
        assertEquals("Football", text(list.getChildAt(1), R.id.groupListItemGroupName));
        // One CHAT push for Football gives an unread count of 1.
        assertEquals("1", text(list.getChildAt(1), R.id.groupListItemUnreadCount));
        assertNotNull(viewWithText(list.getChildAt(2), "Add group"));
        // getCount matching the child count shows the adapter holds exactly these three items and
        // none off screen.
        assertEquals(3, list.getCount());

        // A click on a server-numbered group opens Groupdetails with the server's id in the
        // GROUP-ID extra.
        list.performItemClick(first, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Groupdetails.class.getName(), open.getComponent().getClassName());
        assertEquals(cricket, open.getStringExtra("GROUP-ID"));

        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Cricket club", text(info, R.id.groupNameText));
        assertEquals("Cricket", text(info, R.id.sportsNameText));
        assertEquals("6:30 PM", text(info, R.id.playTimeText));
        // Stored days "Mo,We,Fr" become three-letter names, each followed by five spaces, trailing
        // ones included.
        assertEquals("Mon     Wed     Fri     ", text(info, R.id.playDaysText));
        // Answers come YES first, then LATE, then NO; other values are not shown.
        ViewGroup answers = info.findViewById(R.id.memberStatusList);
        // Four members answered, but only three answers are YES, LATE or NO.
        assertEquals(3, answers.getChildCount());
        String[][] expected = {{"Bob", "YES"}, {"Kim", "LATE"}, {"Ravi", "NO"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(answers.getChildAt(i), R.id.statusMemberName));
            assertEquals(expected[i][1], text(answers.getChildAt(i), R.id.statusMemberStatus));
        }
    }

    @Test
    public void addGroupRowOnlyWhileUnderMaxGroupsAndGroupsWithoutServerId() throws Exception {
        Home home = register("Ravi", "India", "09876543210");
        ListView list = home.findViewById(R.id.groupListView);
        phone.callActivityOnPause(home);
        // With the network off, addGroup cannot wait for a server id and returns each group's
        // local id.
        network(false);
        // MAX_GROUPS is held as a string, so it is parsed before counting.
        int max = Integer.valueOf(DailygamesUtils.MAX_GROUPS);
        // Only max - 1 groups are added, so the list holds them plus the Add group row, max items
        // in all.
        for (int i = 1; i < max; i++) {
            addGroup(i == 1 ? "Sunday morning cricket league" : "Group " + i, "Cricket", "Su", "6:30 AM", false);
        }
        phone.callActivityOnResume(home);
        idle();
        assertEquals(max, list.getCount());
        assertEquals("ADD-GROUP", ((GroupList) list.getItemAtPosition(max - 1)).groupName);
        // Long names are cut to 18 characters.
        assertEquals("Sunday morning cri...", text(list.getChildAt(0), R.id.groupListItemGroupName));

        // A group the server has not numbered yet opens by its local id and has no info dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The local id is the full name plus "-1", not the shortened name shown in the row.
        assertEquals("Sunday morning cricket league-1", shadowOf(home).getNextStartedActivity().getStringExtra("GROUP-ID"));
        Dialog before = ShadowDialog.getLatestDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // No new dialog is shown: the latest dialog is still the very object from before the long
        // click.
        assertSame(before, ShadowDialog.getLatestDialog());

        phone.callActivityOnPause(home);
        // The group that reaches the limit is added.
        addGroup("Group " + max, "Cricket", "Su", "6:30 AM", false);
        phone.callActivityOnResume(home);
        idle();
        // The count stays at max because the last item is now the group itself and the Add group
        // row is gone.
        assertEquals(max, list.getCount());
        assertEquals("Group " + max, ((GroupList) list.getItemAtPosition(max - 1)).groupName);
    }

    @Test
    public void mainMenuFromMenuButtonAndActionBar() {
        Home home = register("Ravi", "India", "09876543210");
        // Each menu entry is checked twice, first through the popup from the on-screen Menu
        // button, then through the action bar's options menu.
        for (boolean popup : new boolean[] {true, false}) {
            pick(home, popup, R.id.profileEdit);
            Intent profile = shadowOf(home).getNextStartedActivity();
            assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
            assertEquals(DailygamesUtils.EDIT_USER_PROFILE, profile.getAction());

            pick(home, popup, R.id.aboutUs);
            assertView(shadowOf(home).getNextStartedActivity(), "http://teamplay.example/app/DGM.html");
            pick(home, popup, R.id.help);
            assertView(shadowOf(home).getNextStartedActivity(), "http://teamplay.example/app/dailygameshelp.html");

            pick(home, popup, R.id.version);
            assertEquals("1.10", text(ShadowDialog.getLatestDialog(), R.id.appVersion));

            pick(home, popup, R.id.contactUs);
            Dialog contact = ShadowDialog.getLatestDialog();
            contact.findViewById(R.id.emailUsImageButton).performClick();
            assertFalse(contact.isShowing());
            // Choosing email closes the contact dialog and goes through a chooser, unlike SMS,
            // which starts directly.
            Intent mail = chosen(home);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:contact@teamplay.example", mail.getDataString());
            // The subject uses the number formatted for India: "09876543210" loses its leading 0
            // and gains +91, giving +919876543210.
            assertEquals("DailyGames Feedback from +919876543210", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            pick(home, popup, R.id.contactUs);
            ShadowDialog.getLatestDialog().findViewById(R.id.messageImageButton).performClick();
            Intent sms = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            assertEquals("smsto:+15550100000", sms.getDataString());

            pick(home, popup, R.id.share);
            Intent share = chosen(home);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Here is the  APP for managing all your Daily Games \nhttps://link.example/install"
                    + "\n\nMore details at \nhttp://teamplay.example/app/DGM.html", share.getStringExtra(Intent.EXTRA_TEXT));
        }
        // With no app info stored, the app asks the server for it and its service opens the share sheet.
        DailygamesUtils.setAppInfo(app, "");
        pick(home, true, R.id.share);
        // The share request started a service; running it lets it store the answer and open the
        // share sheet.
        runServices();
        // The chooser comes from the application, not from Home, so it needs
        // FLAG_ACTIVITY_NEW_TASK as any activity started outside an activity does.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void homeFollowsNewsWhileOpen() throws Exception {
        Home home = register("Ravi", "India", "09876543210");
        ListView list = home.findViewById(R.id.groupListView);
        // The banner: the first after half a second, then the other one every ten seconds, until Home pauses.
        WebView banner = home.findViewById(R.id.advertisements);
        // Half a second after start the first banner has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String one = shadowOf(banner).getLastLoadData().data;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String two = shadowOf(banner).getLastLoadData().data;
        // Exactly one of the two loads holds each phrase, so the banner switched to the other one
        // after ten seconds.
        assertTrue(one.contains("Lets you connect") != two.contains("Lets you connect"));
        assertTrue(one.contains("Reminds every one") != two.contains("Reminds every one"));
        // Back within the ten seconds, one banner still follows the other.
        assertTrue(bannerTurnsAfterAQuickReturn(home, R.id.advertisements));
        // After the pause, ten seconds more let any pending change run; then forty seconds pass
        // with the very same load data object, so no banner loads while paused.
        phone.callActivityOnPause(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Object last = shadowOf(banner).getLastLoadData();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(last, shadowOf(banner).getLastLoadData());

        // Both groups are added while Home is paused and are listed on resume.
        String cricket = addGroup("Cricket club", "Cricket", "Mo", "6:30 PM", true);
        String hockey = addGroup("Hockey", "Hockey", "Tu", "6:00 AM", false);
        phone.callActivityOnResume(home);
        idle();

        // Tones are counted before the push so that only the beep for this chat is measured.
        int beeps = ShadowToneGenerator.getPlayedTones().size();
        push("ACTION", "CHAT", "CHAT_DATA", chat(cricket, "Who is in?"));
        assertEquals(beeps + 1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals("1", text(list.getChildAt(0), R.id.groupListItemUnreadCount));

        push("ACTION", "INVITATION_STATUS_UPDATE", "INVITATION_STATUS_DATA", new JSONObject().put("INVITATION_GROUP_ID", cricket)
                .put("INVITATION_SENDER", "Bob").put("INVITATION_SENDER_MOBILE", "+919800000002")
                .put("INVITATION_SENDER_ID", "bob-uuid").put("INVITATION_STATUS", "ACCEPTED").toString());
        assertEquals("Bob joined the group Cricket club", lastToast());
        // The join notice also counts as unread for the group, taking its count from 1 to 2.
        assertEquals("2", text(list.getChildAt(0), R.id.groupListItemUnreadCount));
        // Someone joining a group that this phone does not hold is not told.
        ShadowToast.reset();
        push("ACTION", "INVITATION_STATUS_UPDATE", "INVITATION_STATUS_DATA", new JSONObject().put("INVITATION_GROUP_ID", "other")
                .put("INVITATION_SENDER", "Kim").put("INVITATION_SENDER_MOBILE", "+919800000003")
                .put("INVITATION_SENDER_ID", "kim-uuid").put("INVITATION_STATUS", "ACCEPTED").toString());
        // The toast record was reset first, so a null latest toast shows that no toast came at
        // all.
        assertNull(ShadowToast.getLatestToast());

        String invitation = new JSONObject().put("INVITATION_GROUP_ID", "tennis-uid").put("INVITATION_GROUP_NAME", "Tennis")
                .put("INVITATION_SENDER", "Kim").put("INVITATION_SPORTS_NAME", "Tennis")
                .put("INVITATION_PLAY_TIME", "7:00 AM").put("INVITATION_STATUS", "REQUESTED").toString();
        push("ACTION", "INVITATION", "INVITATION_DATA", invitation);
        // An invitation push opens the Invitation screen at once with the pushed JSON unchanged.
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(Invitation.class.getName(), invite.getComponent().getClassName());
        assertEquals(invitation, invite.getStringExtra("invitationJson"));

        push("ACTION", "GROUP_DELETE", "GROUP_DELETE_DATA", new JSONObject().put("GROUP_DELETE_GROUP_UNIQUEID", cricket).toString());
        Dialog deleted = ShadowDialog.getLatestDialog();
        assertEquals("Unfortunately ADMIN deleted Cricket club group!", text(deleted, R.id.groupDeleteMessage));
        // a second group goes before the first popup is answered: each OK closes its own popup
        push("ACTION", "GROUP_DELETE", "GROUP_DELETE_DATA", new JSONObject().put("GROUP_DELETE_GROUP_UNIQUEID", hockey).toString());
        Dialog second = ShadowDialog.getLatestDialog();
        // The OK of the first popup is pressed after the second popup came; idle lets the removal
        // it posts run.
        deleted.findViewById(R.id.deleteGroupOKButton).performClick();
        idle();
        assertFalse(deleted.isShowing());
        second.findViewById(R.id.deleteGroupOKButton).performClick();
        assertFalse(second.isShowing());
        // With both groups deleted only the Add group row is left.
        assertEquals(1, list.getCount());

        // Paused, Home hears no news.
        phone.callActivityOnPause(home);
        // Shown dialogs are counted before the paused delete so that any new popup would raise the
        // count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        String football = addGroup("Football", "Football", "Sa", "7:05 AM", false);
        push("ACTION", "GROUP_DELETE", "GROUP_DELETE_DATA", new JSONObject().put("GROUP_DELETE_GROUP_UNIQUEID", football).toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Picks a menu item either through the Menu button's popup or by having Home build and handle
     * its options menu.
     */
    private void pick(Home home, boolean fromMenuButton, int id) {
        if (fromMenuButton) {
            click(home, "Menu");
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        } else {
            // A RoboMenu lets the options menu be inflated and selected without an action bar on
            // screen.
            RoboMenu menu = new RoboMenu(home);
            home.onCreateOptionsMenu(menu);
            home.onOptionsItemSelected(menu.findItem(id));
        }
        // Idling runs whatever the selection posted, such as a dialog or a started service.
        idle();
    }

    /**
     * Checks that a chooser was started and returns the intent wrapped inside it.
     */
    private static Intent chosen(Home home) {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Saves a new group as GroupAdd does (the user as admin after the invitees, a picture for the
     * group) and lets the app send it; returns the server's id, or the local id when offline.
     */
    private String addGroup(String name, String sport, String days, String time, boolean withBobAndPicture) throws Exception {
        // Bob, when present, goes first; the user goes last as admin, with a number formatted as
        // the app stores it.
        JSONArray members = new JSONArray();
        if (withBobAndPicture) {
            members.put(new JSONObject().put("GROUP_MEMBER_NAME", "Bob").put("GROUP_MEMBER_MOBILE", "+919800000002")
                    .put("GROUP_MEMBER_CONTACT_ID", "").put("GROUP_MEMBER_STATUS", "ADDED"));
        }
        members.put(new JSONObject().put("GROUP_MEMBER_NAME", DailygamesUtils.getScreenName(app))
                .put("GROUP_MEMBER_ID", DailygamesUtils.getUniqueID(app)).put("GROUP_MEMBER_EMAIL", "")
                .put("GROUP_MEMBER_MOBILE", DailygamesUtils.formatMobileNumber(app, DailygamesUtils.getMobileNumber(app)))
                .put("GROUP_MEMBER_CONTACT_ID", "0").put("GROUP_MEMBER_STATUS", "ADDED").put("GROUP_MEMBER_ADMIN", "YES"));
        // The member count passed matches the members array, one or two entries.
        String local = DailygamesUtils.addNewGroup(app, name, sport, members.toString(), members.length(), days, time, "NO", "02:00", "00:10");
        if (withBobAndPicture) {
            // The picture file is named from the local id in the app's files directory, where the
            // group list looks for it.
            ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", new File(app.getFilesDir(), local + "-GROUP-IMAGE.png"));
        }
        // Offline, nothing will be sent, so the local id is the only id there is.
        if (!DailygamesUtils.checkNetworkStatus(app)) {
            return local;
        }
        // waitFor keeps running the looper and started services, for up to 15 seconds, until the
        // app has stored the server's id in the group.
        waitFor(() -> DailygamesUtils.getGroupJSONForId(app, local).has("GROUP_UNIQUEID"));
        return DailygamesUtils.getGroupJSONForId(app, local).getString("GROUP_UNIQUEID");
    }

    /**
     * A chat from Bob to the given group; the photo and media ids are the string "null", not JSON
     * null.
     */
    private static String chat(String group, String message) throws Exception {
        return new JSONObject().put("CHAT_ID", "1").put("CHAT_GROUP_ID", group).put("CHAT_MEMBER_ID", "bob-uuid")
                .put("CHAT_MEMBER_NAME", "Bob").put("CHAT_TIME_STAMP", "2024-Mar-05 06:30:12 PM")
                .put("CHAT_MESSAGE", message).put("CHAT_PHOTO_ID", "null").put("CHAT_MEDIA_ID", "null").toString();
    }

    /**
     * Reads the text of a TextView under a list row or other view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The same for a dialog, since a Dialog is not a View and has its own findViewById.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
