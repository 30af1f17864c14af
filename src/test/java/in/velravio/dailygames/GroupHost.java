package in.velravio.dailygames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;

/**
 * A second user of the replacement, Bala, whose group invites this phone's user (Ravi) and one
 * more number; push messages delivered as the push service would, by onMessageReceived.
 */
public abstract class GroupHost extends HostTest {
    static final String ME = "+919876543210", CHANDRU = "+919800000003";
    String bala, gid;

    static JSONObject member(String name, String mobile) throws JSONException {
        return new JSONObject().put("GROUP_MEMBER_NAME", name).put("GROUP_MEMBER_MOBILE", mobile).put("GROUP_MEMBER_STATUS", "ADDED")
                .put("GROUP_MEMBER_EMAIL", "").put("GROUP_MEMBER_CONTACT_ID", "");
    }

    /** Ravi registers on this phone; Bala makes group Club (ag) with Ravi and Chandru invited. */
    Home invited(String playDays, String playTime) throws JSONException {
        Home home = register("Ravi", "India", "09876543210");
        bala = serverAccount("Bala", "+919800000002");
        JSONArray members = new JSONArray().put(member("Ravi", ME)).put(member("Chandru", CHANDRU));
        gid = post("ag", "ADD_GROUP_API", new JSONObject().put("GROUP_ID", "Club-1").put("GROUP_NAME", "Club")
                .put("SPORTS_NAME", "Tennis").put("PLAY_DAYS", playDays).put("PLAY_TIME", playTime).put("REMINDER_FLAG", "YES")
                .put("REMINDER_TIME", "00:30").put("SNOOZE_TIME", "00:10").put("ADMIN_FLAG", "YES")
                .put("NUMBER_OF_MEMBERS", "2").put("GROUP_MEMBERS", members.toString()).put("CREATOR", bala)).getString("UNIQUE_ID");
        settle();
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    String invitation() throws JSONException {
        return new JSONObject().put("INVITATION_GROUP_ID", gid).put("INVITATION_GROUP_NAME", "Club").put("INVITATION_SENDER", "Bala")
                .put("INVITATION_SPORTS_NAME", "Tennis").put("INVITATION_PLAY_TIME", "11:59 AM").put("INVITATION_STATUS", "REQUESTED").toString();
    }

    /** As invited, then the INVITATION push opens the Invitation screen over Home and Ravi accepts. */
    Home joined(String playDays, String playTime) throws JSONException {
        Home home = invited(playDays, playTime);
        push("ACTION", "INVITATION", "INVITATION_DATA", invitation());
        next(Invitation.class);
        press("Accept");
        waitFor(() -> DailygamesUtils.getInvitationList(app).contains("ACCEPTED-SENT-TO-SERVER"));
        settle();
        return home;
    }

    /** Starts the activity that the app started last, checking its type. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Assert.assertNotNull("nothing was started", intent);
        Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Clicks the button of the dialog in front. */
    void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        viewWithText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    JSONObject stored() throws JSONException {
        return DailygamesUtils.getGroupJSONForId(app, gid);
    }

    JSONObject status() throws JSONException {
        return new JSONObject(DailygamesUtils.getStatusForGroupID(app, gid));
    }
}
