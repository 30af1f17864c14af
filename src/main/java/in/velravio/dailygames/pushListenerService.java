/*
 * Receives push messages from the Google Cloud Messaging listener, picks a handler from the
 * message's ACTION value and copies the change into the app's local store through DailygamesUtils.
 * Most handlers parse a JSON payload taken from the Bundle; the profile handler reads Bundle keys
 * directly. After writing group, invitation, status or chat data, a handler announces the change
 * with in-process LocalBroadcastManager broadcasts. When a broadcast finds no registered receiver,
 * the handler raises the group's unread count instead, and for chats and invitations it may post a
 * status bar notification. The chat handler passes its results through instance fields, so it must
 * fill groupID, sender, message and chatJson before checkActivityForeground reads them.
 */
package in.velravio.dailygames;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static in.velravio.dailygames.DailygamesUtils.*;

/**
 * Every incoming message runs through this one service instance, and the handlers share
 * per-message values through fields that are never reset between messages.
 */
public class pushListenerService extends GcmListenerService {

    /**
     * Set to this service at the start of each onMessageReceived call; every broadcast, pending
     * intent and notification below is built from it, so no handler may run before that
     * assignment.
     */
    Context serviceContext;

    /**
     * Notification text for a chat: the chat body, or a fixed phrase for photo chats; read by
     * checkActivityForeground when it builds the notification.
     */
    String message = "";
    /**
     * Group of the message being handled, written by the invitation, chat, status and delete
     * handlers and read by checkActivityForeground for the unread count and the notification
     * extras.
     */
    String groupID = "";
    /**
     * Serialized chat entry, passed as the chatJson extra in both the chat broadcast and the
     * notification intent.
     */
    String chatJson = "";
    /**
     * Name shown in notifications: the inviter for invitations, the chat member's name for chats.
     */
    String sender = "";
    /**
     * Parsed from an invitation payload together with sender and playTime.
     */
    String sportsName = "";
    String playTime = "";

    /**
     * Raw invitation JSON, kept exactly as received and forwarded unchanged as the invitationJson
     * extra of the invitation broadcast and the notification intent.
     */
    String invitationDataForBC = "";

    /**
     * Left empty, so server-side deletion of pending messages causes no local action.
     */
    @Override
    public void onDeletedMessages() {
    }

    /**
     * Upstream send confirmations are ignored; this service only acts on downstream messages.
     */
    @Override
    public void onMessageSent(String msgId) {
    }

    /**
     * Upstream send errors are ignored as well; nothing is retried or logged.
     */
    @Override
    public void onSendError(String msgId, String error) {
    }

    /**
     * Dispatches on the ACTION string to the handler for that kind of message; each payload kind
     * reads its own DATA key and calls its handler only when the string is non-empty. A missing
     * ACTION makes the switch on a null string throw NullPointerException, and a missing payload
     * key makes length() throw on null; both end in the catch below and the message is dropped
     * after a log line. Unknown actions reach default and do nothing.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Must come first: the handlers and checkActivityForeground build their broadcasts and
        // notifications from serviceContext.
        serviceContext = this;

        DailygamesUtils.log("Received GCM Message From: " + from + " Data: " + data.toString());

        String action = data.getString("ACTION");

        DailygamesUtils.log("ACTION: " + action);

        try {

            // A string switch compares case-sensitively, unlike the equalsIgnoreCase checks inside
            // the handlers; an action sent as invitation in lower case falls through to default.
            switch (action) {

                case "INVITATION":
                    String payload = data.getString("INVITATION_DATA");
                    // An empty payload skips the handler entirely, so an INVITATION whose
                    // INVITATION_DATA is empty leaves all stored state untouched.
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        invitationPushMessage(payload);
                    }
                    break;

                case "CHAT":
                    payload = data.getString("CHAT_DATA");
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        chatPushMessage(payload);
                    }
                    break;

                case "GROUP_STATUS":
                    payload = data.getString("GROUP_STATUS_DATA");
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        groupStatusPushMessage(payload);
                    }
                    break;

                case "GROUP_UPDATE":
                    payload = data.getString("GROUP_UPDATE_DATA");
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        groupUpdatePushMessage(payload);
                    }
                    break;

                case "GROUP_DELETE":
                    payload = data.getString("GROUP_DELETE_DATA");
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        groupDeletePushMessage(payload);
                    }
                    break;

                case "INVITATION_STATUS_UPDATE":
                    // The raw payload is logged before the length check, so a missing key appears
                    // as PAYLOAD: null just before length() throws.
                    payload = data.getString("INVITATION_STATUS_DATA");
                    DailygamesUtils.log("PAYLOAD: " + payload);
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        invitationStatusPushMessage(payload);
                    }
                    break;


                case "MEMBER_DELETE":
                    payload = data.getString("MEMBER_DELETE_DATA");
                    DailygamesUtils.log("PAYLOAD: " + payload);
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        memberDeletePushMessage(payload);
                    }
                    break;

                case "APP_UPDATE":
                    payload = data.getString("APP_UPDATE_DATA");
                    DailygamesUtils.log("PAYLOAD: " + payload);
                    if (payload.length() > 0) {
                        DailygamesUtils.log("<pushListenerService> DATA: " + payload);
                        appUpdatePushMessage(payload);
                    }
                    break;

                // Profile updates carry their fields as separate Bundle entries rather than one
                // JSON payload, so the whole Bundle is handed over.
                case "MEMBER_PROFILE_UPDATE":
                    memberProfileUpdatePushMessage(data);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Reached by a null action or payload key, or by anything a handler lets escape; the
            // message is dropped after logging.
            DailygamesUtils.log("<onMessageReceived><pushListenerService> Exception : " + e.toString());
        }
    }

    /**
     * Stores a new group invitation unless it duplicates a pending one or names a group the device
     * already has. It then tells any listening receiver, or, if none is registered, posts a
     * notification that opens the Invitation activity. Parsing the payload fills groupID, sender,
     * sportsName and playTime. If that parse throws, the fields keep the values left by the
     * previous message and the method still goes on to the duplicate check with them.
     */
    private void invitationPushMessage(String invitationData) {

        try {
            // Copied before parsing, so the raw JSON is available for the broadcast and the
            // notification even if a later key lookup throws.
            invitationDataForBC = invitationData;

            JSONObject newInvitationJSON = new JSONObject(invitationData);
            DailygamesUtils.log("New Invitation JSON: " + newInvitationJSON);
            groupID = newInvitationJSON.getString(sharedPreferenceKey_INVITATION_GROUP_ID);
            sender = newInvitationJSON.getString(sharedPreferenceKey_INVITATION_SENDER);
            sportsName = newInvitationJSON.getString(sharedPreferenceKey_INVITATION_SPORTS_NAME);
            playTime = newInvitationJSON.getString(sharedPreferenceKey_INVITATION_PLAY_TIME);
        } catch (Exception e) {
            DailygamesUtils.log("Exception -1- in <onMessageReceived><pushListenerService><invitationPushMessage> :" + e.toString());
        }


        boolean invitationExists = false;
        String existingInvitation = "";

        // The stored list is a JSON array string, and the literal text [] marks an empty list and
        // skips parsing.
        String invitationList = DailygamesUtils.getInvitationList(this);

        DailygamesUtils.log("Invittions---> " + DailygamesUtils.getInvitationList(this));

        // Only that exact text is skipped; a list stored as [ ] still goes through JSONArray
        // parsing and loops zero times.
        if (!invitationList.equalsIgnoreCase("[]")) {
            try {
                JSONArray jArray = new JSONArray(invitationList);
                JSONObject pendingInvitation = new JSONObject();

                DailygamesUtils.log("EMPTY JSON: " + pendingInvitation.toString());
                // Each element is re-parsed from its string form, so entries held either as
                // objects or as JSON strings are read the same way.
                for (int i = 0; i < jArray.length(); i++) {
                    // An entry missing the status or group key throws JSONException here and is
                    // skipped without stopping the loop.
                    try {
                        JSONObject oneObject = new JSONObject(jArray.get(i).toString());

                        // Pulling items from the array
                        String status = oneObject.getString(sharedPreferenceKey_INVITATION_STATUS);

                        String invitationGroupId = oneObject.getString(sharedPreferenceKey_INVITATION_GROUP_ID);

                        // A duplicate is a REQUESTED invitation for the same group id, compared
                        // case-insensitively; entries with any other status do not block a new
                        // invitation. The loop does not stop at a match, so existingInvitation
                        // ends up holding the last matching entry.
                        if (status.equalsIgnoreCase("REQUESTED") && groupID.equalsIgnoreCase(invitationGroupId)) {
                            invitationExists = true;
                            existingInvitation = oneObject.toString();
                        }

                    } catch (JSONException e) {
                        DailygamesUtils.log("Exception 1 while processing INVITATION list: " + e.toString());

                    }
                }

            } catch (Exception e) {
                DailygamesUtils.log("Exception 2 while processing INVITATION list: " + e.toString());
            }
        }

        // A duplicate is only logged; the stored list, the broadcasts and the notifications are
        // left as they are.
        if (invitationExists) {
            DailygamesUtils.log("Invitation Exists: ");
            DailygamesUtils.log("Current Invitation: " + invitationData);
            DailygamesUtils.log("Existing Invitation: " + existingInvitation);

        } else {
            // An invitation to a group already present locally is dropped silently, so re-inviting
            // an existing member saves nothing.
            if (!DailygamesUtils.checkGroupExists(this, groupID)) {
                // Saved before any broadcast or notification, so the entry is already in storage
                // when either is delivered.
                DailygamesUtils.saveInvitation(this, invitationData);
                try {

                    DailygamesUtils.log("<invitationPushMessage> Starting BROADCAST");

                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction("in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST");
                    broadcastintent.putExtra("invitationJson", invitationDataForBC);

                    // LocalBroadcastManager returns true only when at least one registered
                    // receiver matched the intent; false means nothing in the app is listening for
                    // invitations, so the user is told through the status bar instead.
                    boolean result = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

                    if (!result) {
                        // Started in a new task because the launch comes from a service rather
                        // than from an activity.
                        Intent intentInvite = new Intent(serviceContext, Invitation.class);
                        intentInvite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intentInvite.putExtra("invitationJson", invitationDataForBC);
                        intentInvite.setAction("in.velravio.dailygames.INTENT.action.INVITATION");

                        DailygamesUtils.log("UNIQUE ID FOR PENDING INTENT: 1");
                        // Request code 1 with FLAG_UPDATE_CURRENT means a later invitation with
                        // the same target and action reuses this pending intent and replaces its
                        // invitationJson extra, so tapping an older notification opens the newest
                        // invitation.
                        PendingIntent pendingIntent = PendingIntent.getActivity(serviceContext, 1,
                                intentInvite, PendingIntent.FLAG_UPDATE_CURRENT);

                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(serviceContext)
                                .setSmallIcon(R.drawable.logo_smallest)
                                .setContentTitle("Daily Games")
                                .setContentText("Invitation From " + sender)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // Notification id 0 is also used by the chat notification in
                        // checkActivityForeground, so an invitation replaces a chat notification
                        // that is showing, and a later chat replaces the invitation.
                        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("Exception -2- in <onMessageReceived><pushListenerService><invitationPushMessage> :" + e.toString());
                }
            }
        }
    }

    /**
     * Stores an incoming chat entry for a known group and hands it to checkActivityForeground for
     * delivery. Text chats are stored at once. Photo chats first fetch the image from the server
     * and write full-size and thumbnail PNG files, and the chat is stored only if both files were
     * written. If the download fails or the reply lacks CHAT_PHOTO, the chat is neither stored nor
     * announced.
     */
    private void chatPushMessage(String chatData) {

        try {
            JSONObject newChatJSON = new JSONObject(chatData);

            // groupID is a shared field; checkActivityForeground later reads this value for the
            // unread count and the notification extras.
            groupID = newChatJSON.getString(sharedPreferenceKey_CHAT_GROUP_ID);

            // A null group means the group is no longer stored locally; the chat is logged and
            // discarded.
            if (DailygamesUtils.getGroupJSONForId(this, groupID) == null) {
                DailygamesUtils.log("<PushListenerService><chatPushMessage> Received chat message for a group that got DELETED: " + groupID);
            } else {
                DailygamesUtils.log("New Chat GroupID: " + newChatJSON.getString(sharedPreferenceKey_CHAT_GROUP_ID));
                DailygamesUtils.log("New Chat MemberID: " + newChatJSON.getString(sharedPreferenceKey_CHAT_MEMBER_ID));
                DailygamesUtils.log("New Chat MemberName: " + newChatJSON.getString(sharedPreferenceKey_CHAT_MEMBER_NAME));
                DailygamesUtils.log("New Chat TimeStamp: " + newChatJSON.getString(sharedPreferenceKey_CHAT_TIME_STAMP));
                DailygamesUtils.log("New Chat Message: " + newChatJSON.getString(sharedPreferenceKey_CHAT_MESSAGE));
                DailygamesUtils.log("New Chat PhotoID: " + newChatJSON.getString(sharedPreferenceKey_CHAT_PHOTO_ID));

                DailygamesUtils.log("Going to add chat data: " + newChatJSON.toString());

                String photoID = newChatJSON.getString(sharedPreferenceKey_CHAT_PHOTO_ID);

                boolean sendChatFlag = false;
                boolean photoChat = false;
                // A photo is attached when PHOTO_ID is non-empty and is not the literal text null
                // in any case; for example, an id of NULL is treated as no photo.
                if (photoID.length() > 0 && !photoID.equalsIgnoreCase("null")) {
                    photoChat = true;
                    try {
                        //Need to call DOWNLOAD-CHAT-PHOTO API
                        JSONObject apiJSON = new JSONObject();
                        JSONObject dataJSON = new JSONObject();

                        // The request names this device's unique ID as CREATOR next to the photo
                        // id. The outer JSON carries DATA as a nested JSON string, not as an
                        // object.
                        dataJSON.put("CREATOR", DailygamesUtils.getUniqueID(this));
                        dataJSON.put("PHOTO_ID", photoID);

                        apiJSON.put("ACTION", "DOWNLOAD_CHAT_PHOTO");
                        apiJSON.put("EYECATCHER", "YOUR_EYECATCHER_HERE");
                        apiJSON.put("DATA", dataJSON.toString());

                        DailygamesUtils.log("Going to call http post for DOWNLOAD_CHAT_PHOTO! Data: " + dataJSON.toString());

                        // The returned string is parsed below as the JSON reply; the URL is the
                        // stored server address with dcp appended.
                        String apiResult = DailygamesUtils.executePostAPI((DailygamesUtils.getIPAddress(this) + "dcp"), apiJSON.toString());
                        DailygamesUtils.log("DOWNLOAD_CHAT_PHOTO RESULT : " + apiResult);

                        try {
                            JSONObject apiResultJSON = new JSONObject(apiResult);
                            // Only a RETURN-CODE of OK, in any case, goes on; a reply without that
                            // key throws, is logged by the inner catch and leaves sendChatFlag
                            // false.
                            if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                                DailygamesUtils.log("DOWNLOAD_CHAT_PHOTO COMPLETED SUCCESSFULLY!");
                                if (apiResultJSON.has("CHAT_PHOTO")) {

                                    // The files go to the app's private storage and are named from
                                    // the photo id; an id of 42 gives 42-ORIGINAL.png and
                                    // 42-THUMB.png.
                                    String fileName = photoID + "-ORIGINAL.png";
                                    FileOutputStream originalOutStream = openFileOutput(fileName, Context.MODE_PRIVATE);

                                    // The photo arrives as Base64 text and is decoded to bytes and
                                    // then to a Bitmap. If the bytes are not an image,
                                    // decodeByteArray returns null and the compress call throws,
                                    // which the inner catch logs. PNG is lossless, so the quality
                                    // value 100 has no effect.
                                    byte[] imgBytes = Base64.decode(apiResultJSON.getString("CHAT_PHOTO"), Base64.DEFAULT);
                                    Bitmap chatImageBitMap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                                    chatImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, originalOutStream);
                                    originalOutStream.flush();
                                    originalOutStream.close();

                                    // The thumbnail fits a 200 by 200 box: the longer side becomes
                                    // 200 and the shorter side is scaled to keep the aspect ratio.
                                    int scale_x = 200;
                                    int scale_y = 200;

                                    int height = chatImageBitMap.getHeight();
                                    int width = chatImageBitMap.getWidth();

                                    // Portrait case: width 300 and height 600 give (300*200)/600 =
                                    // 100, so the thumbnail is 100 by 200. The division is integer
                                    // arithmetic before the double conversion, so width 250 and
                                    // height 600 give 50000/600 = 83, not 83.33.
                                    if (height > width) {
                                        double x = (width * 200) / height;
                                        scale_x = (int) Math.round(x);
                                    }
                                    // Landscape case: width 800 and height 600 give (600*200)/800
                                    // = 150, a 200 by 150 thumbnail. A square image matches
                                    // neither branch and becomes 200 by 200.
                                    if (height < width) {
                                        double y = (height * 200) / width;
                                        scale_y = (int) Math.round(y);
                                    }

                                    // A filter value of false selects nearest-neighbour sampling
                                    // for the downscale.
                                    chatImageBitMap = Bitmap.createScaledBitmap(chatImageBitMap, scale_x, scale_y, false);

                                    String imageThumbFileName = photoID + "-THUMB.png";
                                    DailygamesUtils.log("File Name: " + imageThumbFileName);

                                    FileOutputStream thumbOutStream = openFileOutput(imageThumbFileName, Context.MODE_PRIVATE);
                                    chatImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, thumbOutStream);
                                    thumbOutStream.flush();
                                    thumbOutStream.close();

                                    // Set only after both files are closed, so an exception in
                                    // either write leaves the chat unstored.
                                    sendChatFlag = true;

                                }

                            } else {
                                DailygamesUtils.log("SERVER ERROR processing DOWNLOAD_CHAT_PHOTO" + apiResultJSON.toString());
                            }
                        } catch (Exception e) {
                            DailygamesUtils.log("Exception 2 while processing DOWNLOAD_CHAT_PHOTO" + e.toString());

                        }
                    } catch (Exception e) {
                        DailygamesUtils.log("Exception 1 while processing DOWNLOAD_CHAT_PHOTO" + e.toString());
                    }

                } else {
                    // Text chats need no download and go straight to storage.
                    sendChatFlag = true;
                }

                if (sendChatFlag) {
                    // The chat is stored before any broadcast, so a live receiver and the unread
                    // fallback both act on a chat that is already saved.
                    DailygamesUtils.setChatForGroupID(this, groupID, newChatJSON);

                    // sender, message and chatJson must all be set before checkActivityForeground
                    // runs, because it reads them from the fields rather than from parameters.
                    sender = newChatJSON.getString(sharedPreferenceKey_CHAT_MEMBER_NAME);

                    if (photoChat) {
                        // Photo chats show a fixed phrase in the notification instead of a message
                        // body.
                        message = "Sent an image";
                    } else {
                        message = newChatJSON.getString(sharedPreferenceKey_CHAT_MESSAGE);
                    }

                    chatJson = newChatJSON.toString();

                    checkActivityForeground();
                }
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><chatPushMessage> :" + e.toString());
        }
    }

    /**
     * Saves a group's game status. Unless the update's ORIGIN is RESET, it also records a chat
     * line about the member's new status and sends a group refresh broadcast. If no receiver takes
     * that broadcast, the group's unread count is raised and an unread broadcast is sent instead;
     * no notification is posted.
     */
    private void groupStatusPushMessage(String statusData) {

        try {
            JSONObject newStatusJSON = new JSONObject(statusData);

            groupID = newStatusJSON.getString(sharedPreferenceKey_STATUS_GROUP_ID);

            // TODO : Handle this part. If group does not exist inform status corresponding to a group that got deleted!!!!

            DailygamesUtils.log("STATUS GroupID: " + newStatusJSON.getString(sharedPreferenceKey_STATUS_GROUP_ID));
            DailygamesUtils.log("STATUS YES: " + newStatusJSON.getString(sharedPreferenceKey_STATUS_YES));
            DailygamesUtils.log("STATUS NO: " + newStatusJSON.getString(sharedPreferenceKey_STATUS_NO));
            DailygamesUtils.log("STATUS LATE: " + newStatusJSON.getString(sharedPreferenceKey_STATUS_LATE));
            DailygamesUtils.log("STATUS UPDATE TIME: " + newStatusJSON.getString(sharedPreferenceKey_STATUS_UPDATE_TIME));
            DailygamesUtils.log("STATUS MEMBER LIST: " + newStatusJSON.getString(sharedPreferenceKey_STATUS_MEMBER_LIST));
            DailygamesUtils.log("ORIGIN: " + newStatusJSON.getString("ORIGIN"));

            // The whole status JSON, including ORIGIN and the member fields, is stored as one
            // string for the group before the chat line is built.
            DailygamesUtils.setStatusForGroupID(this, groupID, newStatusJSON.toString());

            // A RESET status is stored silently, with no chat line, no unread count and no
            // broadcast.
            if (!newStatusJSON.getString("ORIGIN").equalsIgnoreCase("RESET")) {
                DailygamesUtils.log("------------ Going to set up CHAT message for the status update ----------");

                JSONObject newChatJSON = new JSONObject();

                // Every chat line built in this service carries chat id 1 and empty photo and
                // media ids. Here the member id and name come from the status payload, while the
                // other generated lines use GROUP-ADMIN and ADMIN; the text is built from
                // MEMBER_STATUS, for example Game Status changed to YES.
                newChatJSON.put(sharedPreferenceKey_CHAT_ID, "1");
                newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, newStatusJSON.getString("MEMBER_ID"));
                newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, groupID);
                newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, newStatusJSON.getString("MEMBER_NAME"));
                newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, newStatusJSON.getString(sharedPreferenceKey_STATUS_UPDATE_TIME));
                newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, "Game Status changed to " + newStatusJSON.getString("MEMBER_STATUS"));
                newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, "");
                newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, "");

                DailygamesUtils.setChatForGroupID(this, groupID, newChatJSON);

                DailygamesUtils.log("------------ Going to set up CHAT message for the status update ----------");


                //Starting Broadcast

                DailygamesUtils.log("<groupStatusPushMessage> Starting BROADCAST");

                Intent broadcastintent = new Intent();
                broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST");
                broadcastintent.putExtra("GROUP_ID", groupID);

                // True when some receiver took the refresh; false routes the update to the unread
                // counter instead.
                boolean bcResult = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

                if (!bcResult) {
                    // The count is raised first, so it is already stored when the unread broadcast
                    // goes out.
                    DailygamesUtils.incrementUnReadCountForGroupID(serviceContext, groupID);

                    Intent unreadbroadcastintent = new Intent();
                    unreadbroadcastintent.setAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
                    LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(unreadbroadcastintent);
                }
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><groupStatusPushMessage> :" + e.toString());
        }
    }

    /**
     * Applies a group edit from the server. A payload carrying GROUP_IMAGE_CHANGE only starts an
     * image fetch through ApiService, and nothing else in it is read. Any other payload rewrites
     * the stored group fields. It then adds one admin chat line, each with its own refresh
     * broadcast, for every new admin, every removed user and a member exit.
     */
    private void groupUpdatePushMessage(String groupUpdateData) {

        // Defaults to empty and is filled only from GROUP_UPDATE_TIMESTAMP; every chat line added
        // below copies it.
        String timeStamp = "";

        try {
            JSONObject groupUpdateJSON = new JSONObject(groupUpdateData);

            DailygamesUtils.log("Group Update DATA: " + groupUpdateJSON.toString());
            DailygamesUtils.log("Group Update GroupID: " + groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_GROUP_UNIQUEID));

            String updateGroupID = groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_GROUP_UNIQUEID);

            // has() checks only that the key is present, so GROUP_IMAGE_CHANGE with any value,
            // even false, takes this branch.
            if (groupUpdateJSON.has("GROUP_IMAGE_CHANGE")) {
                DailygamesUtils.log("Going to call ApiService!");
                Intent intent = new Intent(this, ApiService.class);
                intent.setAction("in.velravio.dailygames.API.action.GET_GROUP_IMAGE");
                intent.putExtra("GROUP_ID", updateGroupID);
                // The image download runs in ApiService, and this handler returns without waiting
                // for it.
                this.startService(intent);
                DailygamesUtils.log("Call Complete ApiService!");
            } else {
                // All eight keys are required. A missing key throws JSONException, and a
                // non-numeric member count makes Integer.valueOf throw NumberFormatException. Both
                // happen while the arguments are evaluated, so updateGroupFromServer never runs,
                // the group stays unchanged and no chat lines are added.
                DailygamesUtils.updateGroupFromServer(this, groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_GROUP_UNIQUEID),
                        groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_GROUP_ID),
                        groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_GROUP_NAME),
                        groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_SPORTS_NAME),
                        groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_GROUP_MEMBERS),
                        Integer.valueOf(groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_NUMBER_OF_MEMBERS)),
                        groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_PLAY_DAYS),
                        groupUpdateJSON.getString(sharedPreferenceKey_GROUP_UPDATE_PLAY_TIME));

                // Read before the loops below, because each chat line they create copies
                // timeStamp.
                if (groupUpdateJSON.has("GROUP_UPDATE_TIMESTAMP")) {
                    timeStamp = groupUpdateJSON.getString("GROUP_UPDATE_TIMESTAMP");
                }
                // The new-admin list is a JSON array carried as a string and parsed separately;
                // each element needs a MEMBER_NAME key.
                if (groupUpdateJSON.has("GROUP_UPDATE_GROUP_NEW_ADMIN_LIST")) {
                    String newAdmins = groupUpdateJSON.getString("GROUP_UPDATE_GROUP_NEW_ADMIN_LIST");

                    JSONArray newAdminJsonArray = new JSONArray(newAdmins);

                    // Each admin gets one chat line and one refresh broadcast; two new admins give
                    // two lines, two broadcasts and, with no receiver, an unread count raised by
                    // two. An element without MEMBER_NAME ends the whole handler, so later admins,
                    // removed users and the exit line are skipped, while the lines already stored
                    // stay.
                    for (int i = 0; i < newAdminJsonArray.length(); i++) {
                        JSONObject userObject = new JSONObject(newAdminJsonArray.get(i).toString());


                        // Pulling items from the array
                        String adminName = userObject.getString("MEMBER_NAME");

                        DailygamesUtils.log("------------ Going to set up CHAT message for the newAdmin ----------");

                        JSONObject newChatJSON = new JSONObject();

                        newChatJSON.put(sharedPreferenceKey_CHAT_ID, "1");
                        newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, "GROUP-ADMIN");
                        newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, updateGroupID);
                        newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, "ADMIN");
                        newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, timeStamp);
                        newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, adminName + " is ADMIN now!");
                        newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, "");
                        newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, "");

                        DailygamesUtils.setChatForGroupID(this, updateGroupID, newChatJSON);

                        DailygamesUtils.log("------------ Going to set up CHAT message for the newAdmin ----------");


                        //Starting Broadcast

                        DailygamesUtils.log("<groupUpdatePushMessage> Starting BROADCAST");

                        Intent broadcastintent = new Intent();
                        broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST");
                        broadcastintent.putExtra("GROUP_ID", updateGroupID);

                        boolean bcResult = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

                        if (!bcResult) {
                            DailygamesUtils.incrementUnReadCountForGroupID(serviceContext, updateGroupID);

                            Intent unreadbroadcastintent = new Intent();
                            unreadbroadcastintent.setAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
                            LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(unreadbroadcastintent);
                        }
                    }
                }
                // Removed users are handled the same way as new admins, producing the line Admin
                // removed NAME from the group! for each element.
                if (groupUpdateJSON.has("GROUP_UPDATE_GROUP_DELETED_USER_LIST")) {
                    String deletedUsers = groupUpdateJSON.getString("GROUP_UPDATE_GROUP_DELETED_USER_LIST");

                    JSONArray deletedUsersJsonArray = new JSONArray(deletedUsers);

                    for (int i = 0; i < deletedUsersJsonArray.length(); i++) {
                        JSONObject userObject = new JSONObject(deletedUsersJsonArray.get(i).toString());


                        // Pulling items from the array
                        String deletedUserName = userObject.getString("MEMBER_NAME");

                        DailygamesUtils.log("------------ Going to set up CHAT message for the deleted user ----------");

                        JSONObject newChatJSON = new JSONObject();

                        newChatJSON.put(sharedPreferenceKey_CHAT_ID, "1");
                        newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, "GROUP-ADMIN");
                        newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, updateGroupID);
                        newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, "ADMIN");
                        newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, timeStamp);
                        newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, "Admin removed " + deletedUserName + " from the group!");
                        newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, "");
                        newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, "");

                        DailygamesUtils.setChatForGroupID(this, updateGroupID, newChatJSON);

                        DailygamesUtils.log("------------ Going to set up CHAT message for the deleted user ----------");


                        //Starting Broadcast

                        DailygamesUtils.log("<groupUpdatePushMessage> Starting BROADCAST");

                        Intent broadcastintent = new Intent();
                        broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST");
                        broadcastintent.putExtra("GROUP_ID", updateGroupID);

                        boolean bcResult = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

                        if (!bcResult) {
                            DailygamesUtils.incrementUnReadCountForGroupID(serviceContext, updateGroupID);

                            Intent unreadbroadcastintent = new Intent();
                            unreadbroadcastintent.setAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
                            LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(unreadbroadcastintent);
                        }

                    }
                }

                // EXTRA is compared case-insensitively. The name key MEMBER-NAME uses a hyphen,
                // unlike the underscore keys elsewhere, and if it is absent the lookup throws and
                // only a log line results.
                if (groupUpdateJSON.has("EXTRA") && groupUpdateJSON.getString("EXTRA").equalsIgnoreCase("MEMBER-EXIT")) {
                    String memberName = groupUpdateJSON.getString("MEMBER-NAME");

                    DailygamesUtils.log("------------ Going to set up CHAT message for the status update ----------");

                    JSONObject newChatJSON = new JSONObject();

                    newChatJSON.put(sharedPreferenceKey_CHAT_ID, "1");
                    newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, "GROUP-ADMIN");
                    newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, updateGroupID);
                    newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, "ADMIN");
                    newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, timeStamp);
                    newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, memberName + " Left the group!");
                    newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, "");
                    newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, "");

                    DailygamesUtils.setChatForGroupID(this, updateGroupID, newChatJSON);

                    DailygamesUtils.log("------------ Going to set up CHAT message for the status update ----------");


                    //Starting Broadcast

                    DailygamesUtils.log("<groupUpdatePushMessage> Starting BROADCAST");

                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST");
                    broadcastintent.putExtra("GROUP_ID", updateGroupID);

                    boolean bcResult = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

                    if (!bcResult) {
                        DailygamesUtils.incrementUnReadCountForGroupID(serviceContext, updateGroupID);

                        Intent unreadbroadcastintent = new Intent();
                        unreadbroadcastintent.setAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
                        LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(unreadbroadcastintent);
                    }

                }
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><groupUpdatePushMessage> :" + e.toString());
        }
    }

    /**
     * Removes a locally known group when the server orders it and broadcasts the group's name and
     * id. The group object is fetched before the deletion, so its name is still available
     * afterwards; an unknown group id is only logged. The broadcast result is not checked, so no
     * notification or unread count follows.
     */
    private void groupDeletePushMessage(String groupDeleteData) {

        try {
            JSONObject groupDeleteJSON = new JSONObject(groupDeleteData);

            groupID = groupDeleteJSON.getString(sharedPreferenceKey_GROUP_DELETE_GROUP_UNIQUEID);

            DailygamesUtils.log("GROUP_DELETE GroupID: " + groupID);

            JSONObject groupObject = DailygamesUtils.getGroupJSONForId(this, groupID);

            if (groupObject == null) {
                DailygamesUtils.log("<PushListenerService><groupDeletePushMessage> Received group DELETE for a group that is not present!!!" + groupID);
            } else {
                DailygamesUtils.deleteGroupByUniqueId(groupID, this, "0");

                // Read from the object fetched before the deletion; a missing name key throws
                // after the group is already deleted, so the delete broadcast is skipped.
                String groupName = groupObject.getString(sharedPreferenceKey_GROUP_NAME);


                //Starting Broadcast

                DailygamesUtils.log("<groupStatusPushMessage> Starting BROADCAST");

                Intent broadcastintent = new Intent();
                broadcastintent.setAction("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST");
                broadcastintent.putExtra("GROUP_NAME", groupName);
                broadcastintent.putExtra("GROUP_ID", groupID);

                LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);
            }

        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><groupDeletePushMessage> :" + e.toString());
        }
    }

    /**
     * Records a member's reply to an invitation for a group. On ACCEPTED it also queues the
     * member's profile thumbnail download, adds a joined chat line and refreshes the group or
     * raises the unread count. It then sends GROUP_ACCEPT_INVITE_BROADCAST with the group id and
     * member name.
     */
    private void invitationStatusPushMessage(String statusData) {

        try {
            JSONObject newStatusJSON = new JSONObject(statusData);

            // All five keys are required; a missing one throws before anything is stored.
            String invitationGroupID = newStatusJSON.getString(sharedPreferenceKey_INVITATION_GROUP_ID);
            String invitationSenderName = newStatusJSON.getString(sharedPreferenceKey_INVITATION_SENDER);
            String invitationSenderMobile = newStatusJSON.getString(sharedPreferenceKey_INVITATION_SENDER_MOBILE);
            String invitationSenderID = newStatusJSON.getString(sharedPreferenceKey_INVITATION_SENDER_ID);
            String invitationStatus = newStatusJSON.getString(sharedPreferenceKey_INVITATION_STATUS);

            DailygamesUtils.log("INVITATION_GROUP_ID: " + invitationGroupID);
            DailygamesUtils.log("INVITATION_SENDER: " + invitationSenderName);
            DailygamesUtils.log("INVITATION_SENDER_ID: " + invitationSenderID);
            DailygamesUtils.log("INVITATION_SENDER_MOBILE: " + invitationSenderMobile);
            DailygamesUtils.log("INVITATION_STATUS: " + invitationStatus);

            // The member's invitation status is recorded for every status value. Only ACCEPTED
            // goes on to the thumbnail download, the join message and the joined broadcast.
            DailygamesUtils.setMemberInvitationStatus(this, invitationGroupID, invitationSenderName, invitationSenderID,
                    invitationSenderMobile, invitationStatus);

            // TODO : How to handle this part. If group does not exist??

            if (invitationStatus.equalsIgnoreCase("ACCEPTED")) {

                // The thumbnail download is started in ApiService for the member id that came in
                // the payload, with this device's id as CREATOR.
                DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
                Intent intent = new Intent(this, ApiService.class);
                intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
                intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
                intent.putExtra("MEMBER_ID", invitationSenderID);
                this.startService(intent);
                DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");

                DailygamesUtils.log("------------ Going to set up CHAT message for the status update ----------");

                JSONObject newChatJSON = new JSONObject();

                newChatJSON.put(sharedPreferenceKey_CHAT_ID, "1");
                newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, "GROUP-ADMIN");
                newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, invitationGroupID);
                newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, "ADMIN");
                // Unlike the status and group-update lines, this line gets an empty timestamp
                // because the payload supplies none.
                newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, "");
                newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, invitationSenderName + " Joined the group!");
                newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, "");
                newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, "");

                DailygamesUtils.setChatForGroupID(this, invitationGroupID, newChatJSON);

                DailygamesUtils.log("------------ Going to set up CHAT message for the status update ----------");


                //Starting Broadcast

                DailygamesUtils.log("<groupStatusPushMessage> Starting BROADCAST");

                Intent broadcastintent = new Intent();
                broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST");
                broadcastintent.putExtra("GROUP_ID", invitationGroupID);

                boolean bcResult = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

                if (!bcResult) {
                    DailygamesUtils.incrementUnReadCountForGroupID(serviceContext, invitationGroupID);

                    Intent unreadbroadcastintent = new Intent();
                    unreadbroadcastintent.setAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
                    LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(unreadbroadcastintent);
                }

                // Sent whatever the refresh broadcast returned, so every accepted invitation
                // reaches receivers of this broadcast.
                Intent acceptBroadcastIntent = new Intent(GROUP_ACCEPT_INVITE_BROADCAST);
                acceptBroadcastIntent.putExtra("GROUP_ID", invitationGroupID);
                acceptBroadcastIntent.putExtra("MEMBER_NAME", invitationSenderName);
                LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(acceptBroadcastIntent);
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><groupStatusPushMessage> :" + e.toString());
        }
    }

    /**
     * Handles the removal of a member from a group. If the removed member is this device's own
     * user, compared case-insensitively with getUniqueID, the whole group is deleted locally and a
     * delete broadcast goes out. For anyone else, a removal chat line is added and a refresh
     * broadcast is sent, with the unread-count fallback.
     */
    private void memberDeletePushMessage(String memberDeleteData) {

        try {
            JSONObject memberDeleteJsonObject = new JSONObject(memberDeleteData);

            // All four keys must be present, and the group name used in broadcasts comes from the
            // payload, not from storage.
            String mdGroupName = memberDeleteJsonObject.getString("MEMBER_DELETED_GROUP_NAME");
            String mdGroupID = memberDeleteJsonObject.getString("MEMBER_DELETED_GROUP_ID");
            String mdMemberName = memberDeleteJsonObject.getString("MEMBER_DELETED_MEMBER_NAME");
            String mdMemberID = memberDeleteJsonObject.getString("MEMBER_DELETED_MEMBER_ID");

            DailygamesUtils.log("MEMBER_DELETED_GROUP_NAME: " + mdGroupName);
            DailygamesUtils.log("MEMBER_DELETED_GROUP_ID: " + mdGroupID);
            DailygamesUtils.log("MEMBER_DELETED_MEMBER_NAME: " + mdMemberName);
            DailygamesUtils.log("MEMBER_DELETED_MEMBER_ID: " + mdMemberID);

            JSONObject groupObject = DailygamesUtils.getGroupJSONForId(this, mdGroupID);

            //Check if receieved GroupID exists or got deleted.... do nothing if it got deleted!!!

            if (groupObject == null) {
                DailygamesUtils.log("<PushListenerService><memberDeletePushMessage> Received member DELETE for a group that is not present!!!" + mdGroupID);
            } else {

                if (mdMemberID.equalsIgnoreCase(DailygamesUtils.getUniqueID(this))) {

                    // The group is removed before the broadcast, so it is already gone from
                    // storage when receivers are notified.
                    DailygamesUtils.deleteGroupByUniqueId(mdGroupID, this, "0");

                    //Starting Broadcast

                    DailygamesUtils.log("<memberDeletePushMessage> Starting BROADCAST");

                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST");
                    broadcastintent.putExtra("GROUP_NAME", mdGroupName);
                    broadcastintent.putExtra("GROUP_ID", mdGroupID);

                    LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);
                } else {
                    DailygamesUtils.log("------------ Going to set up CHAT message for the member delete ----------");

                    JSONObject newChatJSON = new JSONObject();

                    newChatJSON.put(sharedPreferenceKey_CHAT_ID, "1");
                    newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, "GROUP-ADMIN");
                    newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, mdGroupID);
                    newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, "ADMIN");
                    newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, "");
                    newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, "Admin removed " + mdMemberName + " from the group!");
                    newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, "");
                    newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, "");

                    DailygamesUtils.setChatForGroupID(this, mdGroupID, newChatJSON);

                    DailygamesUtils.log("------------ Going to set up CHAT message for the member delete ----------");


                    //Starting Broadcast

                    DailygamesUtils.log("<memberDeletePushMessage> Starting BROADCAST");

                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST");
                    broadcastintent.putExtra("GROUP_ID", mdGroupID);
                    // Of the refresh broadcasts in this service, only this one also carries
                    // GROUP_NAME.
                    broadcastintent.putExtra("GROUP_NAME", mdGroupName);

                    boolean bcResult = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

                    if (!bcResult) {
                        DailygamesUtils.incrementUnReadCountForGroupID(serviceContext, mdGroupID);

                        Intent unreadbroadcastintent = new Intent();
                        unreadbroadcastintent.setAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
                        LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(unreadbroadcastintent);
                    }
                }
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><memberDeletePushMessage> :" + e.toString());
        }
    }

    /**
     * Asks ApiService to fetch app information when an update notice arrives; none of the
     * payload's fields are read.
     */
    private void appUpdatePushMessage(String appUpdateData) {

        try {
            // Only validates that the payload is JSON
            new JSONObject(appUpdateData);

            // Any payload that parses as a JSON object reaches this point whatever it contains;
            // invalid JSON throws at the parse above, and then no service is started.
            DailygamesUtils.log("Going to call ApiService!");
            Intent intent = new Intent(this, ApiService.class);
            intent.setAction("in.velravio.dailygames.API.action.GET_APP_INFO");
            this.startService(intent);
            DailygamesUtils.log("Call Complete ApiService!");

        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><appUpdatePushMessage> :" + e.toString());
        }
    }

    /**
     * Reads profile changes directly from the Bundle keys PROFILE_UNIQUEID, PROFILE_IMAGE_CHANGE,
     * PROFILE_NAME_CHANGE and PROFILE_NAME and queues ApiService jobs for them.
     */
    private void memberProfileUpdatePushMessage(Bundle memberProfileUpdateData) {

        try {

            String memberID = memberProfileUpdateData.getString("PROFILE_UNIQUEID");

            // PROFILE_IMAGE_CHANGE must be present: if it is missing, getString returns null, the
            // call throws, and the name check below is never reached. Only YES, in any case,
            // counts.
            if (memberProfileUpdateData.getString("PROFILE_IMAGE_CHANGE").equalsIgnoreCase("YES")) {
                //set profile image - DOWNLOAD_PROFILE_THUMB
                Intent intent = new Intent(this, ApiService.class);
                intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
                intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
                intent.putExtra("MEMBER_ID", memberID);
                this.startService(intent);
            }
            // Independent of the image check, so a message with both flags set to YES starts two
            // ApiService jobs.
            if (memberProfileUpdateData.getString("PROFILE_NAME_CHANGE").equalsIgnoreCase("YES")) {
                String newName = memberProfileUpdateData.getString("PROFILE_NAME");
                //change profile name - MEMBER_NAME_CHANGE

                Intent intent = new Intent(this, ApiService.class);
                intent.setAction("in.velravio.dailygames.API.action.MEMBER_NAME_CHANGE");
                intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
                intent.putExtra("MEMBER_ID", memberID);
                intent.putExtra("NEW_NAME", newName);
                this.startService(intent);
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><memberProfileUpdatePushMessage> :" + e.toString());
        }
    }

    /**
     * Delivers the chat prepared by chatPushMessage through three fallbacks. First it sends a chat
     * broadcast to any listening receiver. If there is none, it raises the group's unread count
     * and sends an unread broadcast, and if that also finds no receiver, it posts a notification
     * that opens Home. It reads groupID, sender, message and chatJson from the fields, so it must
     * run only after chatPushMessage has set them.
     */
    protected void checkActivityForeground() {

        DailygamesUtils.log("Starting BROADCAST");

        Intent broadcastintent = new Intent();
        broadcastintent.setAction("in.velravio.dailygames.intent.action.CHAT_BROADCAST");
        broadcastintent.putExtra("chatJson", chatJson);

        // True means at least one receiver is registered for CHAT_BROADCAST; the log wording
        // treats that as the chat screen being in the foreground.
        boolean result = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(broadcastintent);

        if (result) {
            DailygamesUtils.log(" RECEIVED RESULT OF BROADCAST - ACTIVITY FOREGROUND");
        } else {
            DailygamesUtils.log(" RECEIVED RESULT OF BROADCAST - ACTIVITY NOT FOREGROUND");
            // Counted only when no chat receiver exists, so a chat delivered live does not add to
            // the unread count.
            DailygamesUtils.incrementUnReadCountForGroupID(serviceContext, groupID);

            Intent unreadbroadcastintent = new Intent();
            unreadbroadcastintent.setAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
            boolean uResult = LocalBroadcastManager.getInstance(serviceContext).sendBroadcast(unreadbroadcastintent);

            if (!uResult) {
                Intent notificationIntent = new Intent(serviceContext, Home.class);
                // SINGLE_TOP with BROUGHT_TO_FRONT lets a Home already at the top of its task be
                // reused instead of stacking another copy.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                notificationIntent.putExtra("message", message);
                notificationIntent.putExtra("groupID", groupID);
                notificationIntent.putExtra("chatJson", chatJson);
                notificationIntent.setAction("in.velravio.dailygames.intent.action.CHAT");


                DailygamesUtils.log("UNIQUE ID FOR PENDING INTENT: 1");
                // This shares request code 1 with the invitation pending intent, but the different
                // target and action keep the two apart. A second chat updates this intent's extras
                // through FLAG_UPDATE_CURRENT, so tapping opens the latest chat.
                PendingIntent pendingIntent = PendingIntent.getActivity(serviceContext, 1,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // A sender X and message Game at 6 give X: Game at 6; a photo chat gives X: Sent
                // an image.
                String contentText = this.sender + ": " + this.message;

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(serviceContext)
                        .setSmallIcon(R.drawable.logo_smallest)
                        .setContentTitle("Daily Games")
                        .setContentText(contentText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Posting with id 0 again replaces any earlier chat or invitation notification, so
                // only the latest one is shown.
                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
            }
        }
    }


}
