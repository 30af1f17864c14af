/*
 * Builds a chat notification on the IntentService worker thread from a JSON extra. onHandleIntent
 * acts only on the action SEND_LOCAL_NOTIFICATION. It reads LOCAL_NOTIFICATION_DATA for the
 * message, group id, chat JSON and sender, then posts a notification whose tap opens Home with
 * those values and the CHAT action.
 */
package in.velravio.dailygames;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

public class LocalService extends IntentService {

    public LocalService() {
        super("LocalService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DailygamesUtils.log("Inside LocalService");
        if (intent != null) {
            final String action = intent.getAction();
            DailygamesUtils.log("API SERVICE ACTION ------>>>>>>" + action);

            // Any other action matches no case, and the switch does nothing.
            switch (action) {
                case "SEND_LOCAL_NOTIFICATION":
                {
                    DailygamesUtils.log("START ------------------>>>> SEND_LOCAL_NOTIFICATION");
                    try {
                        //Retrieve data from intent
                        String dataFromIntent = intent.getStringExtra("LOCAL_NOTIFICATION_DATA");
                        // All four keys are required; a missing extra or key throws before notify,
                        // so no notification is shown.
                        JSONObject dataFromIntentJSON = new JSONObject(dataFromIntent);
                        String message = dataFromIntentJSON.getString("NOTIFICATION_MESSAGE");
                        String groupID = dataFromIntentJSON.getString("GROUP_ID");
                        String chatJSON = dataFromIntentJSON.getString("CHAT_JSON");
                        String sender = dataFromIntentJSON.getString("SENDER");

                        //Show Notification
                        Intent homeIntent = new Intent(this, Home.class);
                        // SINGLE_TOP lets a Home instance already on top receive this intent
                        // instead of a new instance being created.
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        homeIntent.putExtra("message", message);
                        homeIntent.putExtra("groupID", groupID);
                        homeIntent.putExtra("chatJson", chatJSON);
                        homeIntent.setAction("in.velravio.dailygames.intent.action.CHAT");
                        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent
                        // and replaces its extras, so a tap always opens Home with the latest
                        // message.
                        int requestCode = 1;
                        DailygamesUtils.log("UNIQUE ID FOR PENDING INTENT: "+requestCode);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode,
                                homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // For example, sender "ann" and message "hi" give "ann: hi".
                        String contentText = sender + ": " + message;

                        Uri defaultSoundUri = RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.logo_smallest).setContentTitle("Daily Games")
                                .setContentText(contentText).setAutoCancel(true)
                                .setSound(defaultSoundUri).setContentIntent(pendingIntent);

                        NotificationManager notificationManager = (NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        // The fixed id 0 makes each new notification replace the previous one
                        // instead of stacking.
                        notificationManager
                                .notify(0, notificationBuilder.build());
                        DailygamesUtils.log(" RECEIVED RESULT OF BROADCAST - ACTIVITY NOT FOREGROUND");


                    } catch (Exception e) {
                    }
                    DailygamesUtils.log("END ------------------>>>> SEND_LOCAL_NOTIFICATION");
                }
                break;
            }
        }
    }
}
