/*
 * Tests creating, editing, leaving and deleting groups through GroupAdd and Groupdetails. Each
 * test checks the local group store, the server's group, invitation and chat records, the live
 * alarms, and the intents started for SMS, dialing and choosers. The helpers in the first part
 * seed the server with accounts, groups and acceptances, and read the app's state. The second
 * group of helpers works the widgets as a user would. Each test seeds the server first, because
 * `restore` registers this phone and then waits until every listed group has a local copy.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class GroupAddTest extends HostTest {
    /**
     * ME is the number that `register("Ravi", "India", "09876543210")` stores. FRIEND is given an
     * account in most tests, while STRANGER never is, so only STRANGER is invited by SMS.
     */
    static final String ME = "+919876543210", FRIEND = "+919811111111", STRANGER = "+919822222222";

    // ---- the host's part: other accounts on the server, other apps, the system ----

    /** A group made on the server by another phone of the creator; returns its unique id. */
    String serverGroup(String creator, String name, String days, String reminder, String... invitees) throws Exception {
        JSONArray ms = new JSONArray();
        // Each invitee is named "Guest " plus the number from index 10 on. For example,
        // "+919822222222".substring(10) is "222", which gives the "Guest 222" rows the tests tap.
        for (String n : invitees) ms.put(new JSONObject().put("GROUP_MEMBER_NAME", "Guest " + n.substring(10))
                .put("GROUP_MEMBER_MOBILE", n).put("GROUP_MEMBER_STATUS", "ADDED"));
        // The reminder time is "01:00" when the reminder flag is "YES" and "00:00" otherwise, and
        // the snooze time is always "00:10". NUMBER_OF_MEMBERS counts only the invitees, and
        // GROUP_MEMBERS is sent as a JSON string, not as an array.
        JSONObject g = new JSONObject().put("GROUP_ID", name + "-1").put("GROUP_NAME", name).put("SPORTS_NAME", "Chess")
                .put("PLAY_DAYS", days).put("PLAY_TIME", "7:00 AM").put("REMINDER_FLAG", reminder)
                .put("REMINDER_TIME", reminder.equals("YES") ? "01:00" : "00:00").put("SNOOZE_TIME", "00:10")
                .put("ADMIN_FLAG", "YES").put("NUMBER_OF_MEMBERS", String.valueOf(invitees.length))
                .put("GROUP_MEMBERS", ms.toString()).put("CREATOR", creator);
        return post("ag", "ADD_GROUP_API", g).getString("UNIQUE_ID");
    }

    void accept(String uuid, String gid) throws Exception {
        // Marks the invitation of the account `uuid` to group `gid` as ACCEPTED on the server,
        // which makes that member active.
        post("ari", "UPDATE_INVITATION_STATUS", new JSONObject().put("CREATOR", uuid).put("GROUP_UNIQUEID", gid).put("INVITATION_STATUS", "ACCEPTED"));
    }

    Intent nextStarted() {
        // Each call removes one started activity from the queue, so a null result shows that no
        // further screen was opened.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The live reminder, snooze and reset alarms, by action. */
    Set<String> alarms() {
        Set<String> actions = new TreeSet<>();
        // Activities whose PendingIntent was cancelled are skipped. The TreeSet removes duplicate
        // actions, so the result can be compared with Set.of.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (!shadowOf(a.operation).isCanceled()) actions.add(shadowOf(a.operation).getSavedIntent().getAction());
        return actions;
    }

    // ---- the app's state ----

    JSONObject local(String gid) {
        // Returns null when the phone holds no such group, which the leave and delete checks rely
        // on.
        return DailygamesUtils.getGroupJSONForId(app, gid);
    }

    static JSONObject member(JSONObject group, String mobile) throws Exception {
        // GROUP_MEMBERS is stored as a string and must be parsed. The method returns null when no
        // member has the number, which tests use to prove a member was removed.
        JSONArray ms = new JSONArray(group.getString("GROUP_MEMBERS"));
        for (int i = 0; i < ms.length(); i++) if (ms.getJSONObject(i).getString("GROUP_MEMBER_MOBILE").equals(mobile)) return ms.getJSONObject(i);
        return null;
    }

    // ---- as a user works the screens ----

    GroupAdd openAdd(Home home) {
        ListView list = home.findViewById(R.id.groupListView);
        // Builds the list's last row, the Add group entry, straight from the adapter and taps its
        // text.
        View row = list.getAdapter().getView(list.getCount() - 1, new LinearLayout(home), list);
        viewWithText(row, "Add group").performClick();
        return follow(home, GroupAdd.class);
    }

    /** The group page's Edit group, as Groupdetails starts GroupAdd. */
    GroupAdd openEdit(String gid) {
        // Opens the group page the way the app does, with the group id in the GROUP-ID extra.
        Groupdetails page = start(Groupdetails.class, new Intent(app, Groupdetails.class).putExtra("GROUP-ID", gid));
        click(page, "Edit group");
        return follow(page, GroupAdd.class);
    }

    void sport(GroupAdd add, String name) {
        Spinner spinner = add.findViewById(R.id.sportsListSpinner);
        // Selects by the adapter position of the sport's name. The `idle` call lets the spinner's
        // selection listener run, which for "Add a new sport..." opens the new-sport dialog.
        spinner.setSelection(add.dataAdapter.getPosition(name));
        idle();
    }

    void playTime(GroupAdd add, int hour, int minute) {
        add.findViewById(R.id.playTimePicker).performClick();
        // Takes a 24-hour hour: `playTime(add, 18, 30)` is saved as "6:30 PM".
        Dialog d = ShadowDialog.getLatestDialog();
        ((TimePicker) d.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.timePicker)).setMinute(minute);
        d.findViewById(R.id.timePickerOkButton).performClick();
    }

    /** The reminder or snooze picker (by its button's description): hours and minutes. */
    void hoursMinutes(GroupAdd add, String button, int hours, int minutes) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the reminder or snooze button by its content description.
        add.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(hours);
        ((NumberPicker) d.findViewById(R.id.numberPicker2)).setValue(minutes);
        d.findViewById(R.id.numberPickerOkButton).performClick();
    }

    /** Picks a picture in the gallery app. */
    void picture(GroupAdd add) throws Exception {
        add.findViewById(R.id.groupImageID).performClick();
        // Gives a 240 by 160 picture. Only a picture that was accepted sets
        // `groupImageChangeFlag`.
        pickInGallery(add, 240, 160);
        assertTrue(add.groupImageChangeFlag);
    }

    Dialog memberDialog(GroupAdd add) {
        add.findViewById(R.id.addMemberButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    void addMember(GroupAdd add, String name, String number) {
        Dialog d = memberDialog(add);
        ((EditText) d.findViewById(R.id.memberAddName)).setText(name);
        ((EditText) d.findViewById(R.id.memberAddContact)).setText(number);
        d.findViewById(R.id.memberAddButton).performClick();
    }

    View row(GroupAdd add, String name) {
        return viewWithText(add.findViewById(R.id.groupMemberListView), name);
    }

    /** Taps a member's row and picks the item from its popup menu. */
    void memberMenu(GroupAdd add, String name, int item) {
        ((View) row(add, name).getParent()).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Menus drop items by role, so a missing item fails here with a clear message rather than
        // as a null click.
        assertNotNull("no such item in the member menu", popup.getMenu().findItem(item));
        // Calls the popup's listener directly to stand in for a tap on the item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    // ---- job 12 ----

    @Test
    public void createGroup() throws Exception {
        // The contacts provider must be in place before the pick, since the app reads the picked
        // contact's number and name from it.
        HostProvider contacts = provider("com.android.contacts");
        // Anil has an account, so he is invited on the server instead of by SMS.
        serverAccount("Anil", FRIEND);
        Home home = register("Ravi", "India", "09876543210");
        GroupAdd add = openAdd(home);

        type(add, R.id.groupName, "Club");
        sport(add, "Add a new sport...");
        Dialog newSport = ShadowDialog.getLatestDialog();
        ((EditText) newSport.findViewById(R.id.sportsNameTextView)).setText("Kabaddi");
        newSport.findViewById(R.id.sportsPickerOkButton).performClick();
        idle();
        // The three day taps are saved as "Mo,We,Fr".
        click(add, "Mon");
        click(add, "Wed");
        click(add, "Fri");
        playTime(add, 18, 30);
        hoursMinutes(add, "Set reminder time", 1, 30);
        hoursMinutes(add, "Set snooze time", 0, 10);
        addMember(add, "Anil", "98111 11111");
        // a member from the contacts app
        memberDialog(add).findViewById(R.id.linkToAddressBook).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // "098222 22222" is saved as STRANGER in +91 form.
        contacts.row.put(Phone.NUMBER, "098222 22222");
        contacts.row.put(Phone.DISPLAY_NAME, "Bala");
        contacts.row.put(Phone._ID, "7");
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        // a picture that the gallery gives without its file path is refused with a word
        add.findViewById(R.id.groupImageID).performClick();
        pick = shadowOf(add).getNextStartedActivity();
        // An empty media provider gives no file path for the picked image, which leads to the
        // toast below.
        provider(MediaStore.AUTHORITY);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        assertEquals("Could not read the picked image!", lastToast());
        picture(add);

        click(add, "Save");
        // Save closes the screen at once, while the upload and the status fetch finish later, so
        // the test polls for both.
        assertTrue(add.isFinishing());
        waitFor(() -> local("Club-1").has("GROUP_UNIQUEID") && DailygamesUtils.getStatusForGroupID(app, local("Club-1").optString("GROUP_UNIQUEID")).length() > 0);
        settle();
        String gid = local("Club-1").getString("GROUP_UNIQUEID");
        JSONObject group = server.group(gid);
        assertEquals("Kabaddi", group.getString("SPORTS_NAME"));
        assertEquals("Mo,We,Fr", group.getString("PLAY_DAYS"));
        assertEquals("6:30 PM", group.getString("PLAY_TIME"));
        assertEquals("01:30", group.getString("REMINDER_TIME"));
        assertEquals("00:10", group.getString("SNOOZE_TIME"));
        // Three members: Ravi, Anil and Bala.
        assertEquals("3", local("Club-1").getString("NUMBER_OF_MEMBERS"));
        assertEquals("Bala", member(group, STRANGER).getString("GROUP_MEMBER_NAME"));
        assertEquals("YES", member(group, ME).getString("GROUP_MEMBER_ADMIN"));
        assertEquals("REQUESTED", server.invitation(gid, FRIEND));
        // NON-USERS: only Bala has no account, so only Bala is sent the SMS invite
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + STRANGER + ";", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Kabaddi"));
        // Only the creator's entry exists in the new group's status list, answered "NO".
        assertEquals("{\"Ravi\":\"NO\"}", new JSONObject(DailygamesUtils.getStatusForGroupID(app, gid)).getString("STATUS_MEMBER_LIST"));
        assertNotNull(server.groupImage(gid));
        assertTrue(new File(app.getFilesDir(), gid + "-GROUP-IMAGE.png").exists());
        // A group with a reminder gets exactly a reminder alarm and a reset alarm, and no snooze
        // alarm until one fires.
        assertEquals(Set.of(gid + "-REMINDER", gid + "-RESET"), alarms());
    }

    /** My account with the groups given, restored on this phone by registering its number again. */
    void restore(String... gids) {
        // Registering ME again restores the server's groups to this phone. The method waits until
        // every listed id has a local copy and then lets the other work settle.
        register("Ravi", "India", "09876543210");
        waitFor(() -> { for (String gid : gids) if (local(gid) == null) return false; return true; });
        settle();
    }

    // ---- job 13 ----

    @Test
    public void editGroupAsAdmin() throws Exception {
        String me = serverAccount("Ravi", ME), friend = serverAccount("Anil", FRIEND);
        // Every day is a play day and the reminder is on. Anil has an account and Guest 222 has
        // none.
        String gid = serverGroup(me, "Club", "Mo,Tu,We,Th,Fr,Sa,Su", "YES", FRIEND, STRANGER);
        // After accepting, Anil shows as "Active".
        accept(friend, gid);
        restore(gid);
        GroupAdd edit = openEdit(gid);
        assertEquals(View.GONE, edit.findViewById(R.id.groupLeaveButton).getVisibility()); // the sole admin stays

        memberMenu(edit, "Anil", R.id.viewDetails);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Active", ((TextView) details.findViewById(R.id.memberStatusMemberStatus)).getText().toString());
        details.findViewById(R.id.callMember).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + FRIEND, dial.getDataString());
        // Making a member admin changes the list on screen only. The server sees it when Save is
        // pressed.
        memberMenu(edit, "Anil", R.id.makeAdmin);
        assertEquals("Anil marked as an ADMIN. Please press SAVE to complete the process", lastToast());

        // resend the invitation: the server answers with the number, the chooser opens for it
        memberMenu(edit, "Guest 222", R.id.resendInvite);
        // The resend request runs as a service. For a member without an account, the server's
        // answer leads to SmsActivity opened with that member's number.
        runServices();
        Intent invite = nextStarted();
        assertEquals(SmsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("SEND_INVITE_SMS", invite.getAction());
        assertEquals("smsto:" + STRANGER, invite.getStringExtra("smsTo"));
        assertTrue((invite.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SmsActivity chooser = start(SmsActivity.class, invite);
        click(chooser, "SMS");
        Intent sms = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + STRANGER, sms.getDataString());
        click(chooser, "WhatsApp");
        // WhatsApp asks for a confirmation first. After OK, exactly one screen is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.sportsPickerOkButton).performClick();
        assertEquals("com.whatsapp", nextStarted().getPackage()); // one screen: WhatsApp's
        assertNull(nextStarted());
        click(chooser, "Done");
        assertTrue(chooser.isFinishing());

        // delete, undo, delete again
        memberMenu(edit, "Guest 222", R.id.memberDelete);
        assertEquals("Member marked for deletion. Press SAVE to delete.", lastToast());
        // Undo returns the member to "ADDED", and the second delete is the one that is saved.
        memberMenu(edit, "Guest 222", R.id.undoDelete);
        assertEquals("ADDED", edit.memberListArray.get(1).getString("GROUP_MEMBER_STATUS"));
        memberMenu(edit, "Guest 222", R.id.memberDelete);
        addMember(edit, "Chitra", "9833333333");
        type(edit, R.id.groupName, "Club Two");
        sport(edit, "Tennis");
        playTime(edit, 7, 15);
        picture(edit);
        click(edit, "Save");
        // The rename is the last field to reach the server, so waiting on it covers the whole
        // save.
        waitFor(() -> server.group(gid).optString("GROUP_NAME").equals("Club Two"));
        settle();

        JSONObject group = server.group(gid);
        assertEquals("Tennis", group.getString("SPORTS_NAME"));
        assertEquals("7:15 AM", group.getString("PLAY_TIME"));
        assertEquals("YES", member(group, FRIEND).getString("GROUP_MEMBER_ADMIN"));
        // A deleted member stays in the list with the status "DELETED", but the member's
        // invitation is removed.
        assertEquals("DELETED", member(group, STRANGER).getString("GROUP_MEMBER_STATUS"));
        assertNull(server.invitation(gid, STRANGER));
        assertEquals("REQUESTED", server.invitation(gid, "+919833333333"));
        // After the save, the local member list matches the server's list exactly.
        assertEquals(group.getString("GROUP_MEMBERS"), new JSONArray(local(gid).getString("GROUP_MEMBERS")).toString());
        assertEquals("4", local(gid).getString("NUMBER_OF_MEMBERS"));
        // NON-USERS of ug: only the new member without an account gets the SMS invite
        assertEquals("smsto:+919833333333;", nextStarted().getDataString());
        assertNull(nextStarted());
        assertEquals(Set.of(gid + "-REMINDER", gid + "-RESET"), alarms());
        assertNotNull(server.groupImage(gid));
    }

    // ---- job 14 ----

    @Test
    public void nonAdminChangesOwnReminder() throws Exception {
        String me = serverAccount("Ravi", ME), friend = serverAccount("Anil", FRIEND);
        // The group is Anil's, with no play days and the reminder off, so restoring it sets no
        // alarm.
        String gid = serverGroup(friend, "Club", "", "NO", ME);
        accept(me, gid);
        restore(gid);
        assertEquals(Set.of(), alarms());
        GroupAdd edit = openEdit(gid);
        // A non-admin sees the group's shared fields disabled or hidden.
        assertFalse(edit.findViewById(R.id.groupName).isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.deleteGroupButton).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.addMemberButton).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.playTimePicker).getVisibility());
        memberMenu(edit, "Anil", R.id.viewDetails);
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size()); // members are only viewed
        // Days picked on top of an empty list are saved with a leading comma, ",Sa,Su".
        click(edit, "Sat");
        click(edit, "Sun");
        // Turns the reminder on, which was off.
        edit.findViewById(R.id.toggleButton).performClick();
        hoursMinutes(edit, "Set reminder time", 1, 0);
        hoursMinutes(edit, "Set snooze time", 0, 15);
        click(edit, "Save");
        settle();
        JSONObject mine = local(gid);
        assertEquals(",Sa,Su", mine.getString("PLAY_DAYS"));
        assertEquals("YES", mine.getString("REMINDER_FLAG"));
        assertEquals("01:00", mine.getString("REMINDER_TIME"));
        assertEquals("00:15", mine.getString("SNOOZE_TIME"));
        assertEquals("", server.group(gid).getString("PLAY_DAYS")); // local only: no ug
        assertEquals("NO", server.group(gid).getString("REMINDER_FLAG"));
        assertEquals(Set.of(gid + "-REMINDER", gid + "-RESET"), alarms());

        edit = openEdit(gid);
        // Turning the reminder off and saving cancels both alarms.
        edit.findViewById(R.id.toggleButton).performClick();
        click(edit, "Save");
        settle();
        assertEquals("NO", local(gid).getString("REMINDER_FLAG"));
        assertEquals(Set.of(), alarms());
    }

    // ---- job 15 ----

    @Test
    public void leaveOneGroupAndDeleteAnother() throws Exception {
        String me = serverAccount("Ravi", ME), friend = serverAccount("Anil", FRIEND);
        String theirs = serverGroup(friend, "Theirs", "Mo,Tu,We,Th,Fr,Sa,Su", "YES", ME);
        accept(me, theirs);
        String mine = serverGroup(me, "Mine", "Mo,Tu,We,Th,Fr,Sa,Su", "YES", FRIEND);
        accept(friend, mine);
        // The chat JSON is sent once to the server with a CREATOR added to a copy. The unchanged
        // JSON is later pushed to this phone.
        JSONObject chat = new JSONObject().put("CHAT_ID", "1").put("CHAT_GROUP_ID", mine).put("CHAT_MEMBER_ID", friend)
                .put("CHAT_MEMBER_NAME", "Anil").put("CHAT_TIME_STAMP", "2024-Mar-05 06:30:12 PM").put("CHAT_MESSAGE", "Hi")
                .put("CHAT_PHOTO_ID", "null").put("CHAT_MEDIA_ID", "null");
        post("chat", "SEND_CHAT_API", new JSONObject(chat.toString()).put("CREATOR", friend));
        restore(theirs, mine);
        push("ACTION", "CHAT", "CHAT_DATA", chat.toString()); // the chat as the server pushes it to this phone
        assertTrue(DailygamesUtils.getChatForGroupID(app, mine).contains("Hi"));
        // Each restored group with a reminder has its own pair of alarms.
        assertEquals(Set.of(mine + "-REMINDER", mine + "-RESET", theirs + "-REMINDER", theirs + "-RESET"), alarms());

        GroupAdd edit = openEdit(theirs);
        click(edit, "Leave group");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Leave Theirs ?", ((TextView) confirm.findViewById(R.id.confirmMessage)).getText().toString());
        confirm.findViewById(R.id.confYesButton).performClick();
        assertTrue(edit.isFinishing());
        // The leave request runs as a service. Afterwards the local copy, the server membership,
        // this account's answers and this group's alarms are all gone.
        runServices();
        assertNull(local(theirs));
        assertNull(member(server.group(theirs), ME));
        assertFalse(server.answers(theirs).containsKey(me));
        assertEquals(Set.of(mine + "-REMINDER", mine + "-RESET"), alarms());

        edit = openEdit(mine);
        click(edit, "Delete group");
        confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Mine ?", ((TextView) confirm.findViewById(R.id.confirmMessage)).getText().toString());
        confirm.findViewById(R.id.confYesButton).performClick();
        // Deleting also clears the group's local chat and status, the server's group and chats,
        // and the last alarms, which leaves the local group list "[]".
        runServices();
        assertNull(local(mine));
        assertEquals("", DailygamesUtils.getChatForGroupID(app, mine));
        assertEquals("", DailygamesUtils.getStatusForGroupID(app, mine));
        assertNull(server.group(mine));
        assertEquals(0, server.chats(mine).size());
        assertEquals(Set.of(), alarms());
        assertEquals("[]", DailygamesUtils.getGroupList(app));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void playTimeAtNoonAndMinutesUnderTenReadAsPicked() {
        GroupAdd add = openAdd(register("Ravi", "India", "09876543210"));
        // At 12:05 the text reads "12:05 PM", and reopening the picker shows hour 12, not 0.
        playTime(add, 12, 5);
        assertEquals("12:05 PM", ((TextView) add.findViewById(R.id.playTimeText)).getText().toString());
        add.findViewById(R.id.playTimePicker).performClick();
        assertEquals(12, (int) ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker)).getHour());
    }

    @Test
    public void aNewGroupTakesNoLocalIdStillInUse() {
        register("Ravi", "India", "09876543210");
        // With no network, groups are only stored locally. After the first id is deleted, a third
        // group must not reuse the second group's id, which is still held.
        network(false);
        String first = DailygamesUtils.addNewGroup(app, "Club", "Chess", "[]", 0, "Sa", "7:00 AM", "NO", "02:00", "00:10");
        String second = DailygamesUtils.addNewGroup(app, "Club", "Chess", "[]", 0, "Sa", "7:00 AM", "NO", "02:00", "00:10");
        DailygamesUtils.deleteGroupByLocalId(first, app, "0", false);
        assertNotEquals(second, DailygamesUtils.addNewGroup(app, "Club", "Chess", "[]", 0, "Sa", "7:00 AM", "NO", "02:00", "00:10"));
    }

    @Test
    public void saveRefusesMissingNameOrSportAndOffline() {
        GroupAdd add = openAdd(register("Ravi", "India", "09876543210"));
        // Checks run in order: network first, then the group name, then the sport.
        network(false);
        click(add, "Save");
        assertEquals("Please turn ON net connection!", lastToast());
        network(true);
        click(add, "Save");
        assertEquals("Please enter a GROUP NAME", lastToast());
        type(add, R.id.groupName, "Club");
        click(add, "Save");
        assertEquals("Please select a SPORT :)", lastToast());
        sport(add, "Add a new sport...");
        Dialog newSport = ShadowDialog.getLatestDialog();
        // An empty new-sport name is refused and keeps the dialog open. Dismissing it leaves the
        // spinner at position 0, so Save still asks for a sport.
        newSport.findViewById(R.id.sportsPickerOkButton).performClick();
        assertEquals("Please enter a SPORTS name", lastToast());
        assertTrue(newSport.isShowing());
        newSport.dismiss();
        click(add, "Save");
        assertEquals("Please select a SPORT :)", lastToast());
        assertEquals(0, ((Spinner) add.findViewById(R.id.sportsListSpinner)).getSelectedItemPosition());
        assertFalse(add.isFinishing());
        settle();
        // Nothing is saved, either locally or on the server.
        assertEquals(0, DailygamesUtils.getGroupCount(app));
        assertEquals(0, server.groups().size());
    }

    @Test
    public void membersAreCheckedAndRemovedBeforeSaving() throws Exception {
        GroupAdd add = openAdd(register("Ravi", "India", "09876543210"));
        addMember(add, "", "9811111111");
        assertEquals("Member Name is required", lastToast());
        addMember(add, "Anil", "");
        assertEquals("Contact info is required", lastToast());
        // ME's own number, typed with a leading 0, is recognized and refused.
        addMember(add, "Me", "09876543210");
        assertEquals("You don't have to add your mobile number!", lastToast());
        addMember(add, "Anil", "9811111111");
        // "+91 98111-11111" matches the Anil already added, so the entry is refused as a
        // duplicate.
        addMember(add, "Anil again", "+91 98111-11111");
        assertEquals("Duplicate Member!", lastToast());
        addMember(add, "Bala", "9822222222");
        addMember(add, "Chitra", "9833333333");
        // before the group is stored, a deleted member leaves the list at once
        memberMenu(add, "Bala", R.id.memberDelete);
        assertNull(row(add, "Bala"));
        assertEquals(2, add.memberListArray.size());
        type(add, R.id.groupName, "Club");
        sport(add, "Chess");
        click(add, "Save");
        waitFor(() -> server.groups().size() == 1);
        JSONObject group = server.groups().get(0);
        assertNull(member(group, STRANGER));
        assertEquals("Chitra", member(group, "+919833333333").getString("GROUP_MEMBER_NAME"));
        assertEquals("Anil", member(group, FRIEND).getString("GROUP_MEMBER_NAME"));
    }

    @Test
    public void reminderDefaultsToTwoHoursAndOffSetsNoAlarm() throws Exception {
        Home home = register("Ravi", "India", "09876543210");
        for (String name : new String[] {"Early", "Quiet"}) {
            GroupAdd add = openAdd(home);
            type(add, R.id.groupName, name);
            sport(add, "Chess");
            // Neither group sets a reminder time, so "02:00" is the default. Only the group with
            // the reminder on gets alarms.
            click(add, "Tue");
            playTime(add, 6, 0);
            if (name.equals("Quiet")) add.findViewById(R.id.toggleButton).performClick();
            click(add, "Save");
            // After each save, the test waits until the server holds one more group, with "Early"
            // first and "Quiet" second.
            waitFor(() -> server.groups().size() == (name.equals("Quiet") ? 2 : 1));
            settle();
        }
        String early = local("Early-1").getString("GROUP_UNIQUEID"), quiet = local("Quiet-2").getString("GROUP_UNIQUEID");
        assertEquals("02:00", server.group(early).getString("REMINDER_TIME"));
        assertEquals("6:00 AM", server.group(early).getString("PLAY_TIME"));
        assertEquals("NO", server.group(quiet).getString("REMINDER_FLAG"));
        assertEquals(Set.of(early + "-REMINDER", early + "-RESET"), alarms());
    }

    @Test
    public void memberMenuRefusesWhatTheRulesForbid() throws Exception {
        String me = serverAccount("Ravi", ME), friend = serverAccount("Anil", FRIEND);
        serverAccount("Dev", "+919844444444");
        // Dev has an account but has not accepted, and Guest 222 has no account. Only Anil is
        // active.
        String gid = serverGroup(me, "Club", "", "NO", FRIEND, STRANGER, "+919844444444");
        accept(friend, gid);
        restore(gid);
        GroupAdd edit = openEdit(gid);
        memberMenu(edit, "Ravi", R.id.memberDelete);
        assertEquals("Can not delete admin!", lastToast());
        memberMenu(edit, "Ravi", R.id.makeAdmin);
        assertEquals("Member already an ADMIN!", lastToast());
        // Only an active member can be made admin, so the pending Guest 222 is refused.
        memberMenu(edit, "Guest 222", R.id.makeAdmin);
        assertEquals("Member is not ACTIVE!", lastToast());
        memberMenu(edit, "Anil", R.id.resendInvite);
        assertEquals("Resend Invitation is not possible for this member", lastToast());
        // The next refusal has the same text, so clearing the toasts makes sure the toast read
        // comes from this tap.
        ShadowToast.reset();
        memberMenu(edit, "Ravi", R.id.resendInvite); // one's own entry
        assertEquals("Resend Invitation is not possible for this member", lastToast());
        // a pending member who has an account is invited again by the server, with no SMS
        memberMenu(edit, "Guest 444", R.id.resendInvite);
        // For a pending member with an account, the server renews the invitation and no SMS screen
        // opens.
        runServices();
        assertEquals("REQUESTED", server.invitation(gid, "+919844444444"));
        assertNull(nextStarted());
        // saying No to the delete keeps the group
        click(edit, "Delete group");
        ShadowDialog.getLatestDialog().findViewById(R.id.confNoButton).performClick();
        assertFalse(edit.isFinishing());
        settle();
        assertNotNull(local(gid));
        assertNotNull(server.group(gid));
    }
}
