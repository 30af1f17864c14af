package in.velravio.dailygames;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

/**
 * This class generates a GCM (Google Cloud Messaging) PUSH ID and stores it.
 * The PUSH ID is needed to deliver messages to the mobile phone via Google servers.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            DailygamesUtils.log("Inside registration service");
            // getToken blocks on network I/O. That is acceptable here because onHandleIntent runs
            // on the IntentService worker thread.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(DailygamesUtils.android_gcm_TEST_project_ID, "GCM", null);
            DailygamesUtils.log("GCM Registration Token received");

            // Save PUSH ID to Shared Preferences
            DailygamesUtils.putPushID(this, token);
            // The token is saved locally first. It is sent to the server only once a unique ID
            // exists; until then it just stays stored.
            String uid = DailygamesUtils.getUniqueID(this);
            if(uid.length()>0){
                DailygamesUtils.log("Going to call ApiService to send PUSH ID to server!");
                // Send PUSH ID to the server
                Intent pushIntent = new Intent(this, ApiService.class);
                pushIntent.setAction("in.velravio.dailygames.API.action.SEND_PUSH_ID");
                pushIntent.putExtra("in.velravio.dailygames.extra.USER_JSON", DailygamesUtils.getUserProfileJSON(this));
                startService(pushIntent);
            }

        } catch (Exception e) {
            // Any failure, including one in getToken, ends up here, and then no token is saved.
            DailygamesUtils.log("Failed to complete token refresh" + e.toString());
        }
    }

    private void sendRegistrationToServer(String token) {
    }

}
