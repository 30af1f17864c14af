/*
 * Handles one intent action that walks the stored group list and asks DailygamesUtils to set an
 * alarm for each group that has a unique ID. Groups without one are only logged under their plain
 * group ID. The whole loop sits in one try block, so the first entry that fails to parse or lacks
 * a required key stops processing of every group after it.
 */
package in.velravio.dailygames;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Resetalarms extends IntentService {


    public Resetalarms() {
        super("Resetalarms");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service throws; its work runs only in onHandleIntent for intents sent to
        // it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Check for service request
        if(intent!=null) {
            String action = intent.getAction();
            DailygamesUtils.log("RESETALARM SERVICE ACTION ------>>>>>>" + action);
            // Other actions are logged above and then ignored.
            if (action.equalsIgnoreCase("in.velravio.dailygames.INTENT.action.RESET_ALARMS")) {

                // Set an alarm for every stored group that has a unique ID
                try {
                    JSONArray groupListJsonArray = new JSONArray(DailygamesUtils.getGroupList(this));
                    for (int i = 0; i < groupListJsonArray.length(); i++) {
                        // Each element is re-parsed from its string form, so an entry works
                        // whether it is stored as a nested JSON object or as a JSON string.
                        JSONObject oneObject = new JSONObject(groupListJsonArray.get(i).toString());
                        DailygamesUtils.log("<Resetalarm Service><onHandleIntent> Processing " + oneObject.toString());
                        // getString throws when the name key is absent, which jumps to the catch
                        // below and skips all remaining groups.
                        String groupName = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME);
                        String groupID = "";
                        if (oneObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                            groupID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                            DailygamesUtils.setAlarmForGroup(this, groupID);
                        } else {
                            // This fallback ID is used only in the log line; no alarm is set for
                            // such a group.
                            groupID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                            DailygamesUtils.log("<Resetalarm Service><onHandleIntent> GROUP UNIQUE ID MISSING " + groupID);
                        }
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("<Resetalarm Service><onHandleIntent>Exception : " + e.toString());
                }
            }
        }
    }
}
