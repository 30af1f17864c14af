/*
 * Handles alarm broadcasts by matching the action text: "-REMINDER" and "-SNOOZE" alarms look up
 * the group's stored JSON by the GroupID extra and check today's weekday against the group's play
 * days. When the day matches, the alarm is passed to WakefulAlarmService through
 * startWakefulService, which holds a wake lock while the service works. Reminders also schedule a
 * reset at the group's play time. A "-RESET" alarm marks the group's status "NO" and starts the
 * same service with a RESET action. A group id with no stored details has its pending alarm
 * cancelled.
 */
package in.velravio.dailygames;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class AlarmReceiver extends WakefulBroadcastReceiver {
   
	 public void onReceive(Context context, Intent intent) {
		 DailygamesUtils.log("Inside Alarm Broadcast Receiver");
		 String reminderOrSnooze = intent.getStringExtra("reminderOrSnooze");
		 String reminderGroupId = intent.getStringExtra("GroupID");
		 String action = (intent.getAction()).toString();
		 DailygamesUtils.log("Action : "+action);
		 DailygamesUtils.log("Group ID : "+reminderGroupId);
		 // The action is matched by substring, not equality. This block and the "-RESET" block
		 // below are tested separately, so one action string could trigger both.
		 if(action.contains("-REMINDER") || action.contains("-SNOOZE")) {
			 if(reminderGroupId.length()>0) {
				 JSONObject groupDetails = DailygamesUtils.getGroupJSONForId(context, reminderGroupId);
				 if(groupDetails != null) {
					 DailygamesUtils.log("GROUP DETILS in ALARM Receiver: "+groupDetails.toString());
					 try {
						 String groupRepeatDays = groupDetails.get(DailygamesUtils.sharedPreferenceKey_PLAY_DAYS).toString();
						 String sportsName = groupDetails.get(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME).toString();
						 String playTime = groupDetails.get(DailygamesUtils.sharedPreferenceKey_PLAY_TIME).toString();
						 // Locale.ENGLISH keeps the weekday name independent of the device
						 // language, so the two-letter prefix is stable. For example, "Wednesday"
						 // gives "We", which must appear in the stored play-days string.
						 SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
						 String weekDay = formatter.format(System.currentTimeMillis());
						 String todayIs = weekDay.substring(0, 2);
						 DailygamesUtils.log("--------------------------------------------");
						 DailygamesUtils.log("Today : "+todayIs);
						 DailygamesUtils.log("Group Play Days : "+groupRepeatDays);
						 DailygamesUtils.log("--------------------------------------------");
						 // On a day not in the play days nothing happens, and no reset is
						 // scheduled either. "Tu" and "Th" stay distinct because two letters are
						 // kept.
						 if(groupRepeatDays.contains(todayIs)) {
							 String snoozeTime = intent.getStringExtra("snoozeTime");
							 // The choice comes from the "reminderOrSnooze" extra, not the action.
							 // Any value other than REMINDER, ignoring case, takes the snooze
							 // path.
							 if(reminderOrSnooze.equalsIgnoreCase("REMINDER") ) {
								 DailygamesUtils.log("IT IS A REMINDER! ");
								 Intent wakefulService = new Intent(context, WakefulAlarmService.class);
								 wakefulService.setAction("REMINDER");
								 wakefulService.putExtra("GroupID", reminderGroupId);
								 wakefulService.putExtra("playTime", playTime);
								 wakefulService.putExtra("sportsName", sportsName);
								 wakefulService.putExtra("snoozeTime", snoozeTime);
								 wakefulService.putExtra("From", "ALARM");
								 wakefulService.putExtra("Type", "REMINDER");
								 // The wake lock taken here stays held until the service signals
								 // completion for this intent, as WakefulBroadcastReceiver
								 // requires.
								 startWakefulService(context, wakefulService);
								 DailygamesUtils.log("Started New WakefulService");
								 // Each game that was reminded is followed by its reset.
								 DailygamesUtils.scheduleForReset(context, reminderGroupId, DailygamesUtils.getAMPM(playTime), DailygamesUtils.getHR(playTime), DailygamesUtils.getMIN(playTime));
							 }else { 
								 DailygamesUtils.log("IT IS A SNOOZE! ");
								 Intent wakefulService = new Intent(context, WakefulAlarmService.class);
								 wakefulService.setAction("SNOOZE");
								 wakefulService.putExtra("GroupID", reminderGroupId);
								 wakefulService.putExtra("From", "ALARM");
								 wakefulService.putExtra("Type", "SNOOZE");
								 wakefulService.putExtra("playTime", playTime);
								 wakefulService.putExtra("sportsName", sportsName);
								 wakefulService.putExtra("snoozeTime", snoozeTime);
								 startWakefulService(context, wakefulService);
								 DailygamesUtils.log("Started New WakefulService");
							 }
						 }
						 
					 }catch(Exception e) {
						 DailygamesUtils.log("<AlarmReceiver>Exception: "+e.toString());
					 }
				 }else {
					 DailygamesUtils.log("ERROR ----> Alarm there is no group for GROUPID: "+reminderGroupId);	 
					 // The stored group data for this id is gone, so its pending alarm is
					 // cancelled with the "NO-GROUP" marker instead of firing again.
					 DailygamesUtils.cancelPendingAlarmForGroup(context, "NO-GROUP", reminderGroupId);
				 }
			 }else {
				 DailygamesUtils.log("ERROR ----> Alarm with out GROUPID WTF");
			 }
		 }
		 if(action.contains("-RESET")) {
		 	DailygamesUtils.log("<REMINDER activity>--- RESET request came in --------->>>>>>"); 
		 	String status = "NO";
			try {
			 
				JSONObject groupDetails = DailygamesUtils.getGroupJSONForId(context, reminderGroupId);
				// If the group lookup returned null, this line throws and the catch below only
				// logs it. In that case no status update or service start happens.
				String groupUniqueID = groupDetails.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
				if(groupUniqueID.length()>0) {
					DailygamesUtils.updateStatusForGroup(context, groupUniqueID, status);
					Intent wakefulService = new Intent(context, WakefulAlarmService.class);
					wakefulService.setAction("RESET");
					wakefulService.putExtra("GroupID", reminderGroupId);
					wakefulService.putExtra("Status", status);
					startWakefulService(context, wakefulService);
					DailygamesUtils.log("Started New WakefulService");
				}else {
					// With an empty unique id the status is written under the alarm's own group
					// id, and no service is started.
					DailygamesUtils.updateStatusForGroup(context, reminderGroupId, status);
				}
				
		    }catch(Exception e) {
		    	DailygamesUtils.log("Exception in <AlarmReceiver> While setting RESET alarm :"+e.toString());	
		    }
		 }
	 }
}
