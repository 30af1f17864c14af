/*
 * Starts the Resetalarms service with the RESET_ALARMS action when the broadcast arrives; the
 * receiver itself schedules nothing.
 */
package in.velravio.dailygames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	DailygamesUtils.log("Going to call Resetalarm Service!");
    	
		Intent resetAlarmsIntent = new Intent(context, Resetalarms.class);
		resetAlarmsIntent.setAction("in.velravio.dailygames.INTENT.action.RESET_ALARMS");
		context.startService(resetAlarmsIntent);
    	
		 DailygamesUtils.log("Call Complete Resetalarm Service!");
    }
}
