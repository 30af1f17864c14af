/*
 * Tests that a chat and a YES answer made with the network off are held in local queues and later
 * reach the server. They are sent either by a connectivity broadcast or by Home's Sync button once
 * the phone is online. One helper builds that offline state and records the server account id and
 * group id in fields. A second helper waits for the server to hold both items, then checks that
 * the queues are empty and that the stored group status shows one YES. Each test must run the
 * first helper before the second, since the second reads those fields.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Job 27: what is made offline is queued, and sent when the network comes back. */
public class OfflineTest extends HostTest {

    /**
     * Set by chatAndAnswerOffline and read by assertSentAndRefreshed, so the checks are only
     * meaningful after the offline helper has run in the same test.
     */
    private String uuid, gid;

    /** Ravi, with his group Cricket, writes a chat and answers YES while the phone has no network. */
    private Home chatAndAnswerOffline() throws JSONException {
        uuid = serverAccount("Ravi", "+919876543210");
        gid = serverGroup(uuid, "Cricket");
        Home home = register("Ravi", "India", "09876543210");
        settle();
        // The network is cut only after registration has settled, so the account and group already
        // exist on the phone and everything after this step has to go into the queues.
        network(false);
        shadowOf(home.groupListView).performItemClick(0);
        Groupdetails page = follow(home, Groupdetails.class);
        type(page, R.id.chatEditText, "Running late, keep my place");
        click(page, "Send");
        page.groupMemberContainer.getChildAt(0).performClick(); // the answer counts row
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is driven through its shadow listener with the changeStatus item, which leads
        // to the reminder screen whose dialog holds the YES button.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.changeStatus));
        follow(page, reminder.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        // Both queues read back as JSON arrays, so one entry in each shows the chat and the answer
        // were queued rather than sent.
        assertEquals(1, new JSONArray(Qutility.getChatListFromQ(app)).length());
        assertEquals(1, new JSONArray(Qutility.getGameChangeFromQ(app)).length());
        return home;
    }

    private void assertSentAndRefreshed() throws JSONException {
        // Sending happens in the background, so the fake server is polled until it holds the
        // single chat and the YES answer together.
        waitFor(() -> server.chats(gid).size() == 1 && "YES".equals(server.answers(gid).get(uuid)));
        settle();
        assertEquals("Running late, keep my place", server.chats(gid).get(0).getString("CHAT_MESSAGE"));
        // A drained queue reads back as the text of an empty JSON array.
        assertEquals("[]", Qutility.getChatListFromQ(app));
        assertEquals("[]", Qutility.getGameChangeFromQ(app));
        JSONObject shown = new JSONObject(DailygamesUtils.getStatusForGroupID(app, gid));
        assertEquals("1", shown.getString("YES_COUNT"));
        assertEquals("YES", new JSONObject(shown.getString("STATUS_MEMBER_LIST")).getString("Ravi"));
    }

    @Test
    public void queuedChatAndAnswerAreSentWhenTheNetworkComesBack() throws JSONException {
        chatAndAnswerOffline();
        network(true);
        // Turning the network on is not enough by itself here; the connectivity broadcast is what
        // starts the queued sends.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertSentAndRefreshed();
    }

    @Test
    public void homesButtonSendsNothingWhileOfflineAndSendsTheQueuesOnceOnline() throws JSONException {
        Home home = chatAndAnswerOffline();
        click(home, "Sync");
        settle();
        // While offline, Sync leaves the server as registration left it, with no chats and this
        // user's answer still at the default NO.
        assertTrue(server.chats(gid).isEmpty());
        assertEquals("NO", server.answers(gid).get(uuid));
        assertEquals(1, new JSONArray(Qutility.getChatListFromQ(app)).length());
        assertEquals(1, new JSONArray(Qutility.getGameChangeFromQ(app)).length());
        network(true);
        click(home, "Sync");
        assertSentAndRefreshed();
    }
}
