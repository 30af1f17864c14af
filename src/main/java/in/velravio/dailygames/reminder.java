/*
 * Shows a dialog asking whether the user will go to a group's game and acts on the answer.
 * onCreate reads the group, sport, play time and snooze time from the launching intent, splits the
 * times into hour and minute fields, and wires the dialog's buttons. YES, NO and LATE pass their
 * answer to startApiService, which records it locally and sends or queues it, while snooze
 * schedules a -SNOOZE broadcast to AlarmReceiver after the snooze interval. Each button and
 * cancelling the dialog dismiss it and finish the activity.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class reminder extends Activity {
	
	//Dialog
	Dialog dialog;
	
	//other global variables	
	reminder reminderThis;
	/**
	 * Copied from the launching intent in onCreate; playTime and snoozeTime are parsed into the
	 * int fields below, which stay 0 when the string is empty.
	 */
	String sportsName;
	String playTime;
	String snoozeTime;
	String groupID;
	int snoozeTimeHr = 0;
	int snoozeTimeMin = 0;
	int playTimeHr = 0;
	int playTimeMin = 0;
	/**
	 * Set only when play time is not 00:00, otherwise left 0; read by scheduleForReset.
	 */
	int playTimeAmpm = 0;
	String uniqueID = "";
	String dataFrom = "";		//where does the data comes from (WakeFulAlarmService, ChangeStatus)
	String currentStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	DailygamesUtils.log("STARTED REMINDER ACTIVITY");

    	super.onCreate(savedInstanceState);

		//Initialize reminderThis (used for maintaining a reference of this class)
    	reminderThis = this;
    	
    	// This device's id, sent as CREATOR with every status answer.
    	uniqueID = DailygamesUtils.getUniqueID(this);
    	
    	//Get values from intent
      	final Intent intentThatStartedActivity = getIntent();
        groupID = intentThatStartedActivity.getStringExtra("GroupID");
        sportsName = intentThatStartedActivity.getStringExtra("sportsName");
        playTime = intentThatStartedActivity.getStringExtra("playTime");
        snoozeTime = intentThatStartedActivity.getStringExtra("snoozeTime");
        dataFrom = intentThatStartedActivity.getStringExtra("From");
        currentStatus = intentThatStartedActivity.getStringExtra("CurrentStatus");
        
        //Divide Snooze and PlayTime string into hour and minutes
        if(snoozeTime.length()>0){
            // An empty snooze string leaves both snooze fields at 0, which hides the snooze button
            // further down.
            snoozeTimeHr = DailygamesUtils.getHR(snoozeTime);
            snoozeTimeMin = DailygamesUtils.getMIN(snoozeTime);        	
        }
        if(playTime.length()>0){
	        playTimeHr = DailygamesUtils.getHR(playTime);
	        playTimeMin = DailygamesUtils.getMIN(playTime);
        }
        
        // 00:00 marks a game with no set time: the AM/PM field stays 0 and the dialog message
        // below leaves the time out.
        if(!playTime.equalsIgnoreCase("00:00")){
            playTimeAmpm = DailygamesUtils.getAMPM(playTime);        	        	
        }

    	/////////////////////////Create Dialog ///////////////////////////////
    	dialog = new Dialog(this,R.style.Theme_Dialog);
        dialog.setContentView(R.layout.reminderdialog);
        // Touches outside are ignored so the user has to answer; the back key can still cancel the
        // dialog, which then finishes the activity through the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        // The owner is set so each listener can reach this activity through getOwnerActivity() and
        // finish it.
        dialog.setOwnerActivity(this);

		//set the dialog text depending on from where the data comes PLAY_REMINDER alarm or changeStatus
        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        // A CHANGE_STATUS launch only changes the title; the question text is built the same way
        // for both sources.
        if(dataFrom!= null && dataFrom.length()>0 && dataFrom.equalsIgnoreCase("CHANGE_STATUS")){
    	    TextView reminderTitleText = (TextView) dialog.findViewById(R.id.reminderTitleText);
    	    reminderTitleText.setText("GAME STATUS");
        }
        if(playTime.trim().equalsIgnoreCase("00:00")){
    		dialogMessage.setText("Are you going for " + sportsName + " ?");
    	}else{
    		dialogMessage.setText("Are you going for " + sportsName + " at " + playTime + " ?");    		
    	}

        //dialog button 
        Button yes_button = (Button)dialog.findViewById(R.id.yesButton);
        yes_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//change the background of the clicked button
				v.setBackgroundResource(R.drawable.redborder);
				
				// The answer is sent before the dialog closes; startApiService catches its own
				// exceptions, so dismiss and finish still run if sending fails.
				startApiService("YES");
				
				dialog.dismiss();
				dialog.getOwnerActivity().finish();

			}
		});
        
        Button no_button = (Button)dialog.findViewById(R.id.noButton);
        no_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//change the background of the clicked button
				v.setBackgroundResource(R.drawable.redborder);
				                                 
				// NO takes the same path as YES with the answer NO.
				startApiService("NO");
				
				dialog.dismiss();
				dialog.getOwnerActivity().finish();

			}
		});
        
        Button maybe_button = (Button)dialog.findViewById(R.id.maybeButton);
        maybe_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//change the background of the clicked button
				v.setBackgroundResource(R.drawable.redborder);

				// The maybe button records the answer LATE.
				startApiService("LATE");

				dialog.dismiss();
				dialog.getOwnerActivity().finish();
			}
		});
        
        Button snooze_button = (Button)dialog.findViewById(R.id.snoozeButton);
        // With no snooze interval, snoozeTime parsed to 0 hours and 0 minutes, the button is
        // removed from the layout instead of being wired.
        if(snoozeTimeHr == 0 && snoozeTimeMin == 0){
        	snooze_button.setVisibility(View.GONE);
        }else{
        	snooze_button.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				//change the background of the clicked button
					v.setBackgroundResource(R.drawable.redborder);

					// creating alarm to remind the user
					AlarmManager alarmMgr = (AlarmManager)reminderThis.getSystemService(Context.ALARM_SERVICE);

					// The alarm intent carries GroupID, snoozeTime and the SNOOZE marker; the
					// action embeds the group id.
					Intent remIntent = new Intent(reminderThis, AlarmReceiver.class);
					remIntent.setAction(groupID + "-SNOOZE");
					remIntent.putExtra("GroupID", groupID);
					remIntent.putExtra("snoozeTime",snoozeTime);
					remIntent.putExtra("reminderOrSnooze","SNOOZE");

					// PendingIntents match on action and component, not extras, so with request
					// code 0 and FLAG_CANCEL_CURRENT a pending snooze for the same group is
					// cancelled and replaced, while other groups' snoozes stay.
					PendingIntent alarmIntent = PendingIntent.getBroadcast(reminderThis, 0, remIntent,PendingIntent.FLAG_CANCEL_CURRENT);

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					DailygamesUtils.log("CALENDER TIME BEFORE ADDING SNOOZE TIME: " + calendar.getTime().toString());
					// Hours and minutes are added separately: snoozeTimeHr 1 and snoozeTimeMin 30
					// put the alarm 90 minutes from now, and Calendar.add rolls past midnight into
					// the next day.
					if(snoozeTimeHr >0)
						calendar.add(Calendar.HOUR_OF_DAY, snoozeTimeHr);
					if(snoozeTimeMin >0)
						calendar.add(Calendar.MINUTE, snoozeTimeMin);
					DailygamesUtils.log("CALENDER TIME AFTER ADDING SNOOZE TIME: " + calendar.getTime().toString());
					
					//Set the alarm 
					alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

					dialog.dismiss();
					dialog.getOwnerActivity().finish();
    			}
    		});
        }
        
	    // Cancelling, for example with the back key, finishes the activity too, so it does not
	    // stay open with no dialog.
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				DailygamesUtils.log("DIALOG ON CANCEL ");
				dialog.dismiss();
				dialog.getOwnerActivity().finish();
				
			}
		});

    	dialog.show();

        // notification sound
		if(dataFrom!= null && dataFrom.equalsIgnoreCase("CHANGE_STATUS")){
	    	DailygamesUtils.notificationSound(this);	//Only sound, no vibration
		}else{
			//Vibrate the device
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		    // Vibrate for 500 milliseconds
		    v.vibrate(500);	//Add this permission <uses-permission android:name="android.permission.VIBRATE"/>
	    	DailygamesUtils.notificationSound(this);
		}
    }

	/**
	 * Records and sends one answer for the group. The stored group JSON is looked up by groupID to
	 * get its unique id; when that is non-empty the status is saved under the unique id and a JSON
	 * with the answer, a timestamp and CREATOR is sent to ApiService when online or queued through
	 * Qutility when offline. An empty unique id only saves the status under groupID and sends
	 * nothing. If startService throws, the error is only logged and nothing is queued. Any
	 * exception, such as a failed lookup, is logged and swallowed.
	 */
	private void startApiService(String response){

		try {

			JSONObject sendStatus = new JSONObject();
			String groupUniqueID = DailygamesUtils.getGroupJSONForId(this, groupID).getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);

			if (groupUniqueID.length()>0) {
				DailygamesUtils.updateStatusForGroup(this, groupUniqueID, response);

				sendStatus.put(DailygamesUtils.sharedPreferenceKey_STATUS_GROUP_ID, groupUniqueID); //Send Unique Group-Id
				sendStatus.put(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_STATUS, response);
				// hh with a gives a 12-hour clock with an AM/PM marker, and MMM gives a short
				// month name in the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd hh:mm:ss a");
				Date currentStatusTime = new Date();
				String statusTime = sdf.format(currentStatusTime);
				sendStatus.put("STATUS_TIME", statusTime);
				sendStatus.put("CREATOR", uniqueID);

				if (DailygamesUtils.checkNetworkStatus(this)) {
					try {
						DailygamesUtils.log("<REMINDER activity><startApiService>Going to call ApiService!");
						Intent i = new Intent(this, ApiService.class);
						i.setAction("in.velravio.dailygames.API.action.SEND_MEMBER_STATUS_API");
						i.putExtra("in.velravio.dailygames.extra.STATUS_JSON", sendStatus.toString());
						this.startService(i);
						DailygamesUtils.log("<REMINDER activity><startApiService>Done calling ApiService!");
					} catch (Exception e) {
						DailygamesUtils.log("Error While calling startApiService to send status: " + e.toString());
					}

				} else {
					Qutility.addGameChangeToQ(this, sendStatus.toString());
				}
			} else {
				DailygamesUtils.updateStatusForGroup(this, groupID, response);
			}
		}catch(Exception e){
			DailygamesUtils.log("Exception 2 in <startApiService> :" + e.toString());
		}

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed(){
		DailygamesUtils.log("BACK BUTTON PRESSED");
		try {

			String groupUniqueID = "";
			groupUniqueID = DailygamesUtils.getGroupJSONForId(this, groupID).getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);

		}catch(Exception e){
			DailygamesUtils.log("Exception in <onBackPressed> :" + e.toString());
		}

		// The activity closes here without recording any answer.
		finish();
	}
	
	/**
	 * Schedules an RTC broadcast with action RESET to AlarmReceiver three hours after today's play
	 * time. The action is the fixed string RESET and the request code is 0. With
	 * FLAG_CANCEL_CURRENT, a new call therefore replaces any pending reset alarm, whatever group
	 * it was for.
	 */
	public void scheduleForReset(String groupUniqueID){
		// creating alarm to reset the status
		AlarmManager alarmMgr = (AlarmManager)reminderThis.getSystemService(Context.ALARM_SERVICE);

		Intent resetIntent = new Intent(reminderThis, AlarmReceiver.class);
		resetIntent.setAction("RESET");
		resetIntent.putExtra("GroupID", groupUniqueID);

		PendingIntent alarmIntent = PendingIntent.getBroadcast(reminderThis, 0, resetIntent,PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DailygamesUtils.log("CALENDER TIME BEFORE ADDING PLAY TIME: " + calendar.getTime().toString());
		
		// The clock fields are overwritten with today's play time and seconds are zeroed before
		// the three hours are added. A play time within three hours of midnight moves the alarm
		// into the next day. A play time more than three hours before now gives a moment already
		// past, which AlarmManager delivers right away.
		calendar.set(Calendar.AM_PM,playTimeAmpm);
		calendar.set(Calendar.HOUR_OF_DAY, playTimeHr);
		calendar.set(Calendar.MINUTE, playTimeMin);
		calendar.set(Calendar.SECOND,0);
		calendar.add(Calendar.HOUR, 3);	//add 3hrs to play time
		DailygamesUtils.log("CALENDER TIME AFTER ADDING PLAY TIME+3Hrs: " + calendar.getTime().toString());
		
		// RTC, unlike RTC_WAKEUP, does not wake a sleeping device; the alarm is delivered when the
		// device next wakes.
		alarmMgr.set(AlarmManager.RTC,calendar.getTimeInMillis(), alarmIntent);	
		
	}
}
