/*
 * Runs on the IntentService worker thread for intents handed over by AlarmReceiver and acts on the
 * intent action. REMINDER and SNOOZE actions open the reminder activity with the group's play and
 * snooze details and play a notification sound. RESET actions build a status JSON and send it
 * through ApiService, or pass it to Qutility's queue when offline. Each handled intent then holds
 * the worker for seven seconds before AlarmReceiver.completeWakefulIntent is called with that same
 * intent.
 */
package in.velravio.dailygames;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WakefulAlarmService extends IntentService
{

	/**
	 * IntentService needs a public no-argument constructor so the system can create it; the name
	 * passed up labels its worker thread.
	 */
	public WakefulAlarmService(){

		super("WakefulAlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			String action = intent.getAction();
			DailygamesUtils.log("WAKEFUL SERVICE INTENT-ACTION: " + action);
			
			//if intent was for reminder
			if(action.contains("REMINDER")){
				String groupID = intent.getStringExtra("GroupID");
				String playTime = intent.getStringExtra("playTime");
				String sportsName = intent.getStringExtra("sportsName");
				String snoozeTime = intent.getStringExtra("snoozeTime");
				String type = intent.getStringExtra("Type");
				
				DailygamesUtils.log("IT IS A REMINDER! ");
				
				Intent reminderActivityIntent = new Intent(this,reminder.class);
				// The action embeds the group id, so launches for different groups stay distinct;
				// From set to WAS makes reminder both vibrate and sound, since only CHANGE_STATUS
				// skips vibration.
				reminderActivityIntent.setAction(groupID + "-REMINDER");
				reminderActivityIntent.putExtra("GroupID", groupID);
				reminderActivityIntent.putExtra("playTime", playTime);
				reminderActivityIntent.putExtra("sportsName",sportsName);
				reminderActivityIntent.putExtra("snoozeTime",snoozeTime);
				reminderActivityIntent.putExtra("Type", type);
				reminderActivityIntent.putExtra("From", "WAS");
	    		// A service has no task of its own, so starting an activity from it requires
	    		// FLAG_ACTIVITY_NEW_TASK.
	    		reminderActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(reminderActivityIntent);
		    	
		    	DailygamesUtils.notificationSound(this);

				DailygamesUtils.log("Started New Activity");
			}
			
			//if intent was for snooze
			if(action.contains("SNOOZE")){
				// A snooze alarm builds the same launch as a reminder, still with action
				// groupID-REMINDER; because the tests are separate ifs, an action containing more
				// than one keyword runs each matching branch.
				String groupID = intent.getStringExtra("GroupID");
				String type = intent.getStringExtra("Type");
				String playTime = intent.getStringExtra("playTime");
				String sportsName = intent.getStringExtra("sportsName");
				String snoozeTime = intent.getStringExtra("snoozeTime");
				
				DailygamesUtils.log("IT IS A SNOOZE! ");
				
				Intent reminderActivityIntent = new Intent(this,reminder.class);

				reminderActivityIntent.setAction(groupID + "-REMINDER");
				reminderActivityIntent.putExtra("GroupID", groupID);
				reminderActivityIntent.putExtra("Type", type);
				reminderActivityIntent.putExtra("playTime", playTime);
				reminderActivityIntent.putExtra("sportsName",sportsName);
				reminderActivityIntent.putExtra("snoozeTime",snoozeTime);
				reminderActivityIntent.putExtra("From", "WAS");
	    		reminderActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(reminderActivityIntent);
		    	
		    	DailygamesUtils.notificationSound(this);

				DailygamesUtils.log("Started New Activity");
			}
			
			//if intent was for resetting status
			if(action.contains("RESET")){
				try{
					String groupId = intent.getStringExtra("GroupID");
					String status = intent.getStringExtra("Status");

					// The JSON is tagged with this device's id as CREATOR and ORIGIN RESET, and
					// the GroupID extra is passed on exactly as the alarm stored it.
					JSONObject sendStatus = new JSONObject();
			        sendStatus.put(DailygamesUtils.sharedPreferenceKey_STATUS_GROUP_ID, groupId);
			        sendStatus.put(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_STATUS,status);
			        sendStatus.put("CREATOR", DailygamesUtils.getUniqueID(this));
			        sendStatus.put("ORIGIN", "RESET");

					// With a network the JSON goes to ApiService; with none, or if startService
					// throws, it is handed to Qutility.addGameChangeToQ instead.
					if (DailygamesUtils.checkNetworkStatus(this)){
				    try{
						DailygamesUtils.log("<REMINDER activity><startApiService>Going to call ApiService!");
						Intent i= new Intent(this, ApiService.class);
						i.setAction("in.velravio.dailygames.API.action.SEND_MEMBER_STATUS_API");
						i.putExtra("in.velravio.dailygames.extra.STATUS_JSON", sendStatus.toString());
	        			this.startService(i);
						DailygamesUtils.log("<REMINDER activity><startApiService>Done calling ApiService!");
			        }catch (Exception e){
			        	DailygamesUtils.log("Error While calling startApiService to send status: " + e.toString());
			        	Qutility.addGameChangeToQ(this, sendStatus.toString());
			        }
				    }else{
						Qutility.addGameChangeToQ(this, sendStatus.toString());
				    }
				}catch(Exception e){
					DailygamesUtils.log("Exception in <WakefulAlarmService> While processing RESET" + e.toString());
				}
			}
			
		    String timeStamp = DateFormat.getDateTimeInstance().format(new Date());
		    DailygamesUtils.log("Started: " + timeStamp);
		    // The sleep runs after the branches for every intent, matching or not, and
		    // IntentService handles intents one at a time, so each later intent waits at least
		    // seven seconds.
		    SystemClock.sleep(7*1000);	
		    timeStamp = DateFormat.getDateTimeInstance().format(new Date());
		    DailygamesUtils.log("Ended: " + timeStamp);
		    
			// Completion is signalled only after all branches and the sleep have finished.
			AlarmReceiver.completeWakefulIntent(intent);
		}
	}


}
