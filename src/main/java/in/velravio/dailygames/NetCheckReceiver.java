/*
 * Starts Qservice with the Q_SERVICE_START action on every broadcast it receives. It reads nothing
 * from the incoming intent, so which broadcasts trigger it depends only on how it is registered.
 */
package in.velravio.dailygames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetCheckReceiver extends BroadcastReceiver
{


    @Override
    public void onReceive(Context context, Intent intent) {

        DailygamesUtils.log("Going to call Q Service!");

        Intent qServiceIntent = new Intent(context, Qservice.class);
        qServiceIntent.setAction("in.velravio.dailygames.API.action.Q_SERVICE_START");
        context.startService(qServiceIntent);
        DailygamesUtils.log("Call Complete Q Service!");

    }
}
