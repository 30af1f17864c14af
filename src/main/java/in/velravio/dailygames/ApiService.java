/*
 * Sends the app's requests to its backend one queued Intent at a time on the IntentService worker
 * thread, with the Intent action choosing the block that runs. Most blocks wrap their payload in a
 * JSON object with ACTION, EYECATCHER and usually DATA, post it with
 * DailygamesUtils.executePostAPI to the base from getIPAddress plus a short path, and act only
 * when the reply's RETURN-CODE is OK. Results flow back into DailygamesUtils storage, PNG files
 * under getFilesDir, group alarms, SMS or share screens, or a local refresh broadcast. Some blocks
 * start this service again, so follow-up uploads and downloads run later as separate queued
 * Intents.
 */
package in.velravio.dailygames;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiService extends IntentService {

    /**
     * Action that fetches one member's profile thumbnail; it reads the MEMBER_ID and CREATOR
     * extras and writes MEMBER_ID-THUMB.png on success. invitationStatusPushMessage also queues it
     * when an invitation comes back ACCEPTED.
     */
    public static final String DOWNLOAD_PROFILE_THUMB = "in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB";

    /**
     * Action that posts the STATUS_JSON extra unchanged to the ums path; the reply is only logged
     * and nothing is stored locally.
     */
    public static final String SEND_MEMBER_STATUS_API = "in.velravio.dailygames.API.action.SEND_MEMBER_STATUS_API";

    /**
     * Action that asks for one member's invitation status from the CREATOR, MEMBER_NAME,
     * MEMBER_MOBILE and GROUP_ID extras and hands the returned MEMBER_INVITATION_STATUS to
     * invitationStatusPushMessage.
     */
    public static final String GET_MEMBER_INVITATION_STATUS_API = "in.velravio.dailygames.API.action.GET_MEMBER_INVITATION_STATUS_API";

    /**
     * Action that asks the server to re-invite one member using the GROUP_ID, MEMBER_MOBILE_NO and
     * SCREEN_NAME extras, then opens SmsActivity with a prefilled invitation.
     */
    public static final String RESEND_INVITATION_API = "in.velravio.dailygames.API.action.RESEND_INVITATION_API";

    /**
     * Action that posts the locally stored screen name and unique ID; it reads no extras at all.
     */
    public static final String UPDATE_NAME_CHANGE = "in.velravio.dailygames.API.action.UPDATE_NAME_CHANGE";

    /**
     * Action handled wholly on the device: it renames a member inside the stored groups from the
     * MEMBER_ID and NEW_NAME extras and makes no server call.
     */
    public static final String MEMBER_NAME_CHANGE = "in.velravio.dailygames.API.action.MEMBER_NAME_CHANGE";

    /**
     * Action that fetches a group's status summary and stores it under the STATUS_GROUP_ID found
     * inside the reply.
     */
    public static final String GET_GROUP_STATUS_API = "in.velravio.dailygames.API.action.GET_GROUP_STATUS_API";

    private static final String GET_GROUP_DETAILS_API = "in.velravio.dailygames.API.action.GET_GROUP_DETAILS";

    public static final String GET_GROUP_LIST_FOR_USER = "in.velravio.dailygames.API.action.GET_GROUP_LIST_FOR_USER";

    /**
     * Action that makes the same app-info request as GET_APP_INFO and then opens a share chooser
     * with the returned store link.
     */
    public static final String SHARE_APP_INFO = "in.velravio.dailygames.API.action.SHARE_APP_INFO";

    /**
     * Action that fetches app info and saves the APP-INFO string; ADD_GROUP_API later parses that
     * saved string as JSON.
     */
    public static final String GET_APP_INFO = "in.velravio.dailygames.API.action.GET_APP_INFO";

    /**
     * Action that posts the stored user profile and saves the UUID the server assigns.
     */
    private static final String REGISTER_API = "in.velravio.dailygames.API.action.REGISTER";

    /**
     * Action that creates a group from the GROUP_JSON extra; the UNIQUE_ID in the reply then
     * replaces the local group id as the key for status, image file name and reminder.
     */
    private static final String ADD_GROUP_API = "in.velravio.dailygames.API.action.ADD_GROUP";

    /**
     * Action that updates a group from the GROUP_JSON extra and re-arms its reminder from that
     * same JSON rather than from the reply.
     */
    private static final String UPDATE_GROUP_API = "in.velravio.dailygames.API.action.UPDATE_GROUP";

    private static final String UPDATE_USER_API = "in.velravio.dailygames.API.action.UPDATE_USER";

    /**
     * Action that deletes a group on the server and, only after an OK reply, cancels its pending
     * alarm using ids read from the GROUP_JSON extra.
     */
    private static final String DELETE_GROUP_API = "in.velravio.dailygames.API.action.DELETE_GROUP";

    /**
     * Action that leaves a group; it follows the same order as delete, posting first and
     * cancelling the alarm only after an OK reply.
     */
    private static final String LEAVE_GROUP_API = "in.velravio.dailygames.API.action.LEAVE_GROUP";

    /**
     * Action that sends the chat in the CHAT_JSON extra, uploading the chat's photo first when one
     * is named and sending the chat only if that upload succeeds.
     */
    private static final String SEND_CHAT_API = "in.velravio.dailygames.API.action.SEND_CHAT";

    /**
     * Action that posts the ALUGULU-API-DATA extra unchanged as DATA; the reply is only logged.
     */
    public static final String UPDATE_ALUGULU = "in.velravio.dailygames.API.action.UPDATE_ALUGULU";

    /**
     * Action that uploads UNIQUE_ID-PROFILE.png from app storage and records through
     * setSendProfileImageToServer whether the server accepted it.
     */
    public static final String UPLOAD_PROFILE_PICTURE = "in.velravio.dailygames.API.action.UPLOAD_PROFILE_PICTURE";

    /**
     * Action that uploads GROUP_ID-GROUP-IMAGE.png; ADD_GROUP_API starts it after renaming that
     * file to the server-assigned group id.
     */
    public static final String UPLOAD_GROUP_PICTURE = "in.velravio.dailygames.API.action.UPLOAD_GROUP_PICTURE";

    /**
     * Action that downloads a group image into GROUP_ID-GROUP-IMAGE.png and then sends a local
     * refresh broadcast for that group.
     */
    public static final String GET_GROUP_IMAGE_API = "in.velravio.dailygames.API.action.GET_GROUP_IMAGE";

    private static final String RECIEVE_CHAT_API = "in.velravio.dailygames.API.action.RECIEVE_CHAT";

    /**
     * Action that posts the stored user profile to the pushid path and records the push state
     * SEND-TO-SERVER only on an OK reply.
     */
    private static final String SEND_PUSH_ID = "in.velravio.dailygames.API.action.SEND_PUSH_ID";

    private static final String USER_JSON = "in.velravio.dailygames.extra.USER_JSON";

    /**
     * Extra key for the group JSON string read by the add, update, delete and leave actions; it is
     * posted as DATA unchanged, and update, delete and leave also parse it locally for their
     * follow-up steps.
     */
    private static final String GROUP_JSON = "in.velravio.dailygames.extra.GROUP_JSON";

    /**
     * Extra key for the chat JSON; it has to parse and carry a CHAT_PHOTO_ID entry, or the outer
     * catch ends the send before anything is posted.
     */
    private static final String CHAT_JSON = "in.velravio.dailygames.extra.CHAT_JSON";

    /**
     * Extra key shared by GET_GROUP_STATUS_API and SEND_MEMBER_STATUS_API; both post its value
     * unchanged as DATA.
     */
    private static final String STATUS_JSON = "in.velravio.dailygames.extra.STATUS_JSON";

    public static final String INVITATION_STATUS_JSON = "in.velravio.dailygames.extra.INVITATION_STATUS_JSON";

    /**
     * The name given to IntentService labels its single worker thread; onHandleIntent runs there,
     * which is what keeps the blocking HTTP calls below off the main thread.
     */
    public ApiService() {
        super("ApiService");
    }

    /**
     * Queued Intents reach this method one after another, and the service stops itself once the
     * queue is empty. The action is compared with equalsIgnoreCase against each constant in
     * separate if blocks; the constants all differ, so at most one block runs per Intent. Each
     * block nests two try blocks: the outer one catches failures while building and posting the
     * request, the inner one failures while parsing and applying the reply, and both only log, so
     * the caller never learns the outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DailygamesUtils.log("Inside ApiService");
        if (intent != null) {
            final String action = intent.getAction();
            DailygamesUtils.log("API SERVICE ACTION ------>>>>>>"+action);

            // SETUP JSON OF API POST VALUES IN THIS INITIALISATION OBJECT
            JSONObject apiJSON = new JSONObject();

            // apiJSON above is created fresh for every Intent, so each request starts empty;
            // apiResultJSON stays null until a block parses a reply.
            String apiResult = "";
            JSONObject apiResultJSON = null;

            // DATA holds the profile as a string, so the server receives a JSON text nested inside
            // the outer JSON object. saveUUID runs only when RETURN-CODE is OK and the returned
            // UUID is non-empty; an empty UUID leaves saveUUID uncalled without any log line.
            if (action.equalsIgnoreCase(REGISTER_API)) {
                DailygamesUtils.log("START ------------------>>>> REGISTER_API");
                try {
                    // GET SCREEN NAME MOBILE NO, ET AL AS IN SHARED PREFERENCES
                    String user = DailygamesUtils.getUserProfileJSON(this);
                    apiJSON.put("ACTION", "REGISTER");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", user);
                    DailygamesUtils.log("Going to call http post for REGISTER!");
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "register", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        // getString throws when RETURN-CODE is absent, so such a reply lands in
                        // the inner catch instead of the SERVER ERROR branch; every block below
                        // checks the reply the same way.
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            String uuid = apiResultJSON.getString("UUID");
                            if (uuid.length() > 0) {
                                DailygamesUtils.saveUUID(this, uuid);
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing REGISTER_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing REGISTER_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing REGISTER_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> REGISTER_API");
            }

            // Sends the same profile payload as REGISTER but to the pushid path; putPushStatus is
            // reached only on an OK reply, so a failed or unreadable reply leaves the push state
            // untouched by this code.
            if (action.equalsIgnoreCase(SEND_PUSH_ID)) {
                DailygamesUtils.log("START ------------------>>>> SEND_PUSH_ID");
                try {
                    String user = DailygamesUtils.getUserProfileJSON(this);
                    apiJSON.put("ACTION", "SEND_PUSH_ID");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", user);
                    DailygamesUtils.log("Going to call http post for SEND_PUSH_ID!");
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "pushid", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        JSONObject pushResultJSON = new JSONObject(apiResult);
                        if (pushResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("PUSH SUCCESSFULLY SENT TO SERVER");
                            DailygamesUtils.putPushStatus(this, "SEND-TO-SERVER");
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing SEND_PUSH_ID" + pushResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing SEND_PUSH_ID" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing SEND_PUSH_ID" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> SEND_PUSH_ID");
            }

            // APP-INFO is stored as a raw string without being parsed here; ADD_GROUP_API later
            // runs new JSONObject on the stored text, so text that is not valid JSON makes that
            // block skip its later follow-up steps.
            if (action.equalsIgnoreCase(GET_APP_INFO)) {
                DailygamesUtils.log("START ------------------>>>> GET_APP_INFO");
                try {
                    String user = DailygamesUtils.getUserProfileJSON(this);
                    apiJSON.put("ACTION", "GET_APP_INFO");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", user);
                    DailygamesUtils.log("Going to call http post for GET_APP_INFO!");
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "gai", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        JSONObject appInfoResultJSON = new JSONObject(apiResult);
                        if (appInfoResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("RECEIVED APP INFO FROM SERVER");
                            String appInfo = appInfoResultJSON.getString("APP-INFO");
                            DailygamesUtils.setAppInfo(this, appInfo);
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing GET_APP_INFO" + appInfoResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing GET_APP_INFO" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing GET_APP_INFO" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> GET_APP_INFO");
            }

            // Refreshes the stored app info exactly as GET_APP_INFO does, including the
            // GET_APP_INFO request name and gai path, then parses that info for GOOGLE-PLAY-URL;
            // if that key is missing the info is still saved but no chooser opens.
            if (action.equalsIgnoreCase(SHARE_APP_INFO)) {
                DailygamesUtils.log("START ------------------>>>> SHARE_APP_INFO");
                try {
                    String user = DailygamesUtils.getUserProfileJSON(this);
                    apiJSON.put("ACTION", "GET_APP_INFO");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", user);
                    DailygamesUtils.log("Going to call http post for GET_APP_INFO!");
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "gai", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        JSONObject appInfoResultJSON = new JSONObject(apiResult);
                        if (appInfoResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("RECEIVED APP INFO FROM SERVER");
                            String appInfo = appInfoResultJSON.getString("APP-INFO");
                            DailygamesUtils.setAppInfo(this, appInfo);
                            JSONObject appInfoJSON = new JSONObject(appInfo);
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            String sharingText = "Here is a cool app, you should check it out: " + appInfoJSON.getString("GOOGLE-PLAY-URL");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                            sendIntent.setType("text/plain");
                            // A service has no activity task of its own, so starting the chooser
                            // from here requires FLAG_ACTIVITY_NEW_TASK; the chooser title comes
                            // from R.string.send_to.
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing SHARE_APP_INFO: " + appInfoResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing SHARE_APP_INFO: " + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing SHARE_APP_INFO: " + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> SHARE_APP_INFO");
            }

            // The GROUP_JSON extra is posted as DATA to the ag path. On an OK reply the follow-ups
            // run in this order: save the server id, open an SMS invite for non-users, seed a
            // fresh status, rename and queue the group picture upload, and set the reminder.
            if (action.equalsIgnoreCase(ADD_GROUP_API)) {
                DailygamesUtils.log("START ------------------>>>> ADD_GROUP_API");
                final String jsonData = intent.getStringExtra(GROUP_JSON);
                try {
                    apiJSON.put("ACTION", "ADD_GROUP_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", jsonData);
                    DailygamesUtils.log("Going to call http post for ADD_GROUP_API!");
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "ag", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("ADD_GROUP_API COMPLETED SUCCESSFULLY!");
                            // All three getString calls run before the uuid check, so a reply
                            // lacking NON-USERS or GROUP_ID throws into the inner catch even when
                            // UNIQUE_ID is present. GROUP_ID from the reply is used as the old
                            // local key for the status and the picture file.
                            String uuid = apiResultJSON.getString("UNIQUE_ID");
                            String nonUsers = apiResultJSON.getString("NON-USERS");
                            String groupID = apiResultJSON.getString("GROUP_ID");
                            // An empty UNIQUE_ID skips every follow-up and is only logged; the
                            // unread count for a new group starts at the string "0".
                            if (uuid.length() > 0) {
                                DailygamesUtils.saveGroupUUID(this, uuid, groupID);
                                DailygamesUtils.setUnReadCountForGroupID(this, uuid, "0");
                                // NO-DATA, matched case-insensitively, or an empty string means
                                // there is no one to invite. Every listed number is appended with
                                // a trailing semicolon: entries with MOBILE_NUMBER 111 and 222
                                // give smsto:111;222;.
                                if (nonUsers.length() > 0 && !nonUsers.equalsIgnoreCase("NO-DATA") ) {
                                    DailygamesUtils.log("Non Users : " + nonUsers);
                                    String smsContent = "smsto:";
                                    JSONArray nonUsersJsonArray = new JSONArray(nonUsers);
                                    // Each array entry is turned to text and re-parsed, so entries
                                    // work whether the server sent them as nested objects or as
                                    // JSON strings; an entry without MOBILE_NUMBER throws into the
                                    // inner catch.
                                    for (int ii = 0; ii < nonUsersJsonArray.length(); ++ii) {
                                        JSONObject oneObject = new JSONObject(nonUsersJsonArray.get(ii).toString());
                                        smsContent = smsContent + oneObject.getString("MOBILE_NUMBER") + ";";
                                    }
                                    // The stored app info is parsed here, outside the SMS try
                                    // below; if it is not valid JSON the inner catch is reached,
                                    // and the status seed, picture rename and reminder below are
                                    // skipped for this group.
                                    JSONObject appInfoObject = new JSONObject(DailygamesUtils.getAppInfo(this));
                                    DailygamesUtils.log("Non Users SMS content : " + smsContent);
                                    try {
                                        String sportsName = apiResultJSON.getString("SPORTS_NAME");
                                        // SPORTS_NAME is read inside this local try, so a reply
                                        // without it only drops the SMS; the later follow-up steps
                                        // still run.
                                        String smsMessage = DailygamesUtils.getScreenName(this) + " wants you to install this app for " + sportsName + "\n https://link.example/install" + "\n Visit \n http://portal.example/DGM.html";
                                        // ACTION_SENDTO with an smsto URI asks a messaging app to
                                        // open a draft addressed to every listed number;
                                        // FLAG_ACTIVITY_NEW_TASK is needed because this runs from
                                        // a service.
                                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsContent));
                                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        sendIntent.putExtra("sms_body", smsMessage);
                                        startActivity(sendIntent);
                                    } catch (Exception e) {
                                        DailygamesUtils.log("<ADD_GROUP_API>Exception while sending SMS: " + e.toString());
                                    }

                                }
                                // NOW RENAME GROUP IMAGE FILE TO USE THE UUID OF THE GROUP
                                // AND SEND THE IMAGE TO THE SERVER
                                try {
                                    // The status kept under the old local id is cleared and a new
                                    // one is stored under the server id, with YES, NO and LATE
                                    // counts at "0", a member map holding only the current user
                                    // marked NO, and an empty update time. STATUS_MEMBER_LIST is
                                    // stored as a JSON string rather than a nested object.
                                    DailygamesUtils.clearStatusForGroupID(this, groupID);
                                    JSONObject newStatusJSON = new JSONObject();
                                    newStatusJSON.put("STATUS_GROUP_ID", uuid);
                                    newStatusJSON.put("YES_COUNT", "0");
                                    newStatusJSON.put("NO_COUNT", "0");
                                    newStatusJSON.put("LATE_COUNT", "0");
                                    JSONObject newStatusMemberJSON = new JSONObject();
                                    newStatusMemberJSON.put(DailygamesUtils.getScreenName(this), "NO");
                                    newStatusJSON.put("STATUS_MEMBER_LIST", newStatusMemberJSON.toString());
                                    newStatusJSON.put("STATUS_UPDATE_TIME", "");
                                    DailygamesUtils.setStatusForGroupID(this, uuid, newStatusJSON.toString());
                                } catch (Exception e) {

                                }
                                try {
                                    // The picture was saved under the local group id. It is
                                    // renamed to the server id before the upload Intent starts,
                                    // because UPLOAD_GROUP_PICTURE rebuilds the file name from its
                                    // GROUP_ID extra, set here to the server id. When no picture
                                    // file exists, no upload is queued.
                                    String groupImageFileName = groupID + "-GROUP-IMAGE.png";
                                    File file = new File(getFilesDir(), groupImageFileName);
                                    DailygamesUtils.log("File Name>>>>: " + groupImageFileName);
                                    if (file.exists()) {
                                        File fileNew = new File(getFilesDir(), uuid + "-GROUP-IMAGE.png");
                                        file.renameTo(fileNew);
                                        DailygamesUtils.log("<ADD_GROUP_API>Group Image File renamed!");

                                        // CALL API SERVICE TO SEND THE RENAMED GROUP IMAGE TO THE SERVER
                                        DailygamesUtils.log("Going to call ApiService!");
                                        Intent apiIntent = new Intent(this, ApiService.class);
                                        // SET THE GROUP IMAGE UUID
                                        apiIntent.putExtra("GROUP_ID", uuid);
                                        // START API SERVICE TO SEND THE IMAGE
                                        apiIntent.setAction(UPLOAD_GROUP_PICTURE);
                                        // startService called from inside onHandleIntent only
                                        // queues the new Intent; the upload runs after this Intent
                                        // finishes, on the same worker thread.
                                        startService(apiIntent);
                                        DailygamesUtils.log("Call Complete ApiService!");
                                    }
                                } catch (Exception e) {
                                    DailygamesUtils.log("<ADD_GROUP_API>Exception while renaming Group Image file" + e.toString());
                                }
                                // ADD THIS GROUP ALSO TO THE ALARM MANAGER
                                try {
                                    DailygamesUtils.log("Going to set REMINDER");
                                    // The group is looked up under the server id, not the local
                                    // one, and the alarm is set only when REMINDER_FLAG equals YES
                                    // ignoring case; it is keyed by the stored GROUP_UNIQUEID.
                                    JSONObject groupJsonObject = DailygamesUtils.getGroupJSONForId(this, uuid);
                                    if (groupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_REMINDER_FLAG).equalsIgnoreCase("YES")) {
                                        DailygamesUtils.log("REMINDER flag is YES");
                                        DailygamesUtils.log("GROUP ID : " + groupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID));
                                        DailygamesUtils.setAlarmForGroup(this, groupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID));
                                    }
                                } catch (Exception e) {
                                    DailygamesUtils.log("<ADD_GROUP_API>Exception while seting reminder " + e.toString());
                                }
                            }
                            else {
                                DailygamesUtils.log("No group UNIQUE_ID from server");
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing ADD_GROUP_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing ADD_GROUP_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing ADD_GROUP_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> ADD_GROUP_API");
            }

            // Posts the GROUP_JSON extra to the ug path. Unlike the add flow, NON-USERS is
            // optional here and a missing key counts as empty; the stored app info is not read and
            // no status, picture or id changes are made.
            if (action.equalsIgnoreCase(UPDATE_GROUP_API)) {
                DailygamesUtils.log("START ------------------>>>> UPDATE_GROUP_API");
                final String updateGroupJson = intent.getStringExtra(GROUP_JSON);
                try {
                    apiJSON.put("ACTION", "UPDATE_GROUP_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", updateGroupJson);
                    DailygamesUtils.log("Going to call http post for UPDATE_GROUP_API! Data: " + updateGroupJson);
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "ug", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("UPDATE_GROUP_API COMPLETED SUCCESSFULLY!");
                            String nonUsers = "";
                            if (apiResultJSON.has("NON-USERS")) {
                                nonUsers = apiResultJSON.getString("NON-USERS");
                            }
                            // The SMS list is built as in the add flow: numbers 111 and 222 give
                            // smsto:111;222;. A value that is not a JSON array throws into the
                            // inner catch and also skips the reminder step below.
                            if (nonUsers.length() > 0 && !nonUsers.equalsIgnoreCase("NO-DATA") ) {
                                DailygamesUtils.log("Non Users : " + nonUsers);
                                String smsContent = "smsto:";
                                JSONArray nonUsersJsonArray = new JSONArray(nonUsers);
                                for (int ii = 0; ii < nonUsersJsonArray.length(); ++ii) {
                                    JSONObject oneObject = new JSONObject(nonUsersJsonArray.get(ii).toString());
                                    smsContent = smsContent + oneObject.getString("MOBILE_NUMBER") + ";";
                                }
                                DailygamesUtils.log("Non Users SMS content : " + smsContent);
                                try {
                                    String sportsName = apiResultJSON.getString("SPORTS_NAME");
                                    String smsMessage = DailygamesUtils.getScreenName(this) + " wants you to install this app for " + sportsName + "\n https://link.example/install" + "\n Visit \n http://portal.example/DGM.html";
                                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsContent));
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sendIntent.putExtra("sms_body", smsMessage);
                                    startActivity(sendIntent);
                                } catch (Exception e) {
                                    DailygamesUtils.log("<ADD_GROUP_API>Exception while sending SMS: " + e.toString());
                                }
                            }
                            // ADD ALSO TO THE ALARM MANAGER
                            try {
                                DailygamesUtils.log("Going to set REMINDER");
                                // The reminder comes from the request's own GROUP_JSON, so that
                                // JSON has to carry REMINDER_FLAG and GROUP_UNIQUEID; if either is
                                // missing only this step is logged and dropped. This block only
                                // sets alarms; cancelling happens in the delete and leave blocks.
                                JSONObject updateGroupJsonObject = new JSONObject(updateGroupJson);
                                if (updateGroupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_REMINDER_FLAG).equalsIgnoreCase("YES")) {
                                    DailygamesUtils.log("REMINDER flag is YES");
                                    DailygamesUtils.log("GROUP ID : " + updateGroupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID));
                                    DailygamesUtils.setAlarmForGroup(this, updateGroupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID));
                                }
                            } catch (Exception e) {
                                DailygamesUtils.log("<UPDATE_GROUP_API>Exception while seting reminder " + e.toString());
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing UPDATE_GROUP_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing UPDATE_GROUP_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing UPDATE_GROUP_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> UPDATE_GROUP_API");
            }

            // The payload puts SCREEN_NAME, UUID, GROUP_ID and MEMBER_ID at the top level with no
            // DATA field, and MEMBER_ID carries the MEMBER_MOBILE_NO extra. Success is judged by
            // the presence of NON-USER-MEMBER rather than by RETURN-CODE; a reply without it is
            // logged as a server error.
            if (action.equalsIgnoreCase(RESEND_INVITATION_API)) {
                DailygamesUtils.log("START ------------------>>>> RESEND_INVITATION_API");
                try {
                    String groupId = intent.getStringExtra("GROUP_ID");
                    String memberMobileNo = intent.getStringExtra("MEMBER_MOBILE_NO");
                    String memberScreenName = intent.getStringExtra("SCREEN_NAME");
                    apiJSON.put("ACTION", "RESEND_INVITATION_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("SCREEN_NAME", memberScreenName);
                    apiJSON.put("UUID", DailygamesUtils.getUniqueID(this));
                    apiJSON.put("GROUP_ID", groupId);
                    apiJSON.put("MEMBER_ID", memberMobileNo);
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "rsi", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.has("NON-USER-MEMBER")) {
                            DailygamesUtils.log("RESEND_INVITATION_API COMPLETED SUCCESSFULLY!");
                            String smsContent = "smsto:";
                            // NON-USER-MEMBER holds one member object as a JSON string, so there
                            // is a single number and no trailing semicolon: MOBILE_NUMBER 111
                            // gives smsto:111.
                            JSONObject oneObject = new JSONObject(apiResultJSON.getString("NON-USER-MEMBER"));
                            smsContent = smsContent + oneObject.getString("MOBILE_NUMBER");
                            DailygamesUtils.log("Non Users SMS content : " + smsContent);
                            try {
                                String sportsName = apiResultJSON.getString("SPORTS_NAME");
                                String smsMessage = DailygamesUtils.getScreenName(this) + " wants you to install this app for " + sportsName + "\n https://link.example/install" + "\n Visit \n http://portal.example/DGM.html";
                                // Unlike the add and update flows, the invite goes through
                                // SmsActivity with the action SEND_INVITE_SMS, passing the smsto
                                // text as the smsTo extra and the message as sms_body.
                                Intent sendIntent = new Intent("SEND_INVITE_SMS", null, this, SmsActivity.class);
                                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                sendIntent.putExtra("smsTo", smsContent);
                                sendIntent.putExtra("sms_body", smsMessage);
                                startActivity(sendIntent);
                            } catch (Exception e) {
                                DailygamesUtils.log("<ADD_GROUP_API>Exception while sending SMS: " + e.toString());
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing RESEND_INVITATION_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing RESEND_INVITATION_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing RESEND_INVITATION_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> RESEND_INVITATION_API");
            }

            // Posts the GROUP_JSON extra to the dg path. The alarm is cancelled only after an OK
            // reply, so a failed delete leaves it armed; the ids come from the request JSON, and
            // if either is missing the inner catch logs it and no alarm is cancelled.
            if (action.equalsIgnoreCase(DELETE_GROUP_API)) {
                DailygamesUtils.log("START ------------------>>>> DELETE_GROUP_API");
                final String deleteGroupJson = intent.getStringExtra(GROUP_JSON);
                try {
                    apiJSON.put("ACTION", "DELETE_GROUP_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", deleteGroupJson);
                    DailygamesUtils.log("Going to call http post for DELETE_GROUP_API! Data: " + deleteGroupJson.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "dg", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("DELETE_GROUP_API COMPLETED SUCCESSFULLY!");
                            // CANCEL ALARM FOR THIS GROUP
                            JSONObject groupJsonObject = new JSONObject(deleteGroupJson);
                            String groupUniqueID = groupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                            String groupID = groupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                            DailygamesUtils.cancelPendingAlarmForGroup(this, groupUniqueID, groupID);
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing DELETE_GROUP_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing DELETE_GROUP_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing DELETE_GROUP_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> DELETE_GROUP_API");
            }

            // Same order as delete, posting to the lg path: the server must answer OK before
            // cancelPendingAlarmForGroup runs with GROUP_UNIQUEID and GROUP_ID taken from the
            // request JSON.
            if (action.equalsIgnoreCase(LEAVE_GROUP_API)) {
                DailygamesUtils.log("START ------------------>>>> LEAVE_GROUP_API");
                final String leaveGroupJson = intent.getStringExtra(GROUP_JSON);
                try {
                    apiJSON.put("ACTION", "LEAVE_GROUP_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", leaveGroupJson);
                    DailygamesUtils.log("Going to call http post for LEAVE_GROUP_API! Data: " + leaveGroupJson.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "lg", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("LEAVE_GROUP_API COMPLETED SUCCESSFULLY!");
                            // CANCEL ALARM FOR THIS GROUP
                            JSONObject groupJsonObject = new JSONObject(leaveGroupJson);
                            String groupUniqueID = groupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                            String groupID = groupJsonObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                            DailygamesUtils.cancelPendingAlarmForGroup(this, groupUniqueID, groupID);
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing LEAVE_GROUP_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing LEAVE_GROUP_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing LEAVE_GROUP_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> LEAVE_GROUP_API");
            }

            // The chat JSON must parse and carry CHAT_PHOTO_ID before anything is sent. A chat
            // with photo abc first uploads that photo through sendImageToServer to the uci path
            // with the user's unique id; an ERROR result, a non-OK reply or any exception leaves
            // okToSendChat false, and the chat itself is never posted.
            if (action.equalsIgnoreCase(SEND_CHAT_API)) {
                DailygamesUtils.log("START ------------------>>>> SEND_CHAT_API");
                final String chatGroupJson = intent.getStringExtra(CHAT_JSON);
                try {
                    JSONObject newChatJSON = new JSONObject(chatGroupJson);
                    String photoID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID);
                    boolean okToSendChat = false;
                    // A chat with a photo is only sent after the photo upload succeeded
                    if (photoID.length() > 0 && !photoID.equalsIgnoreCase("null")) {
                        try {
                            String imageUploadURL = DailygamesUtils.getIPAddress(this) + "uci";
                            String uciApiResult = DailygamesUtils.sendImageToServer(this, imageUploadURL, photoID, DailygamesUtils.getUniqueID(this));
                            if (uciApiResult.equalsIgnoreCase("ERROR")) {
                                okToSendChat = false;
                            }
                            else {
                                apiResultJSON = new JSONObject(uciApiResult);
                                if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                                    DailygamesUtils.log("UPLOAD_CHAT_IMAGE COMPLETED SUCCESSFULLY!");
                                    okToSendChat = true;
                                }
                                else {
                                    DailygamesUtils.log("SERVER ERROR processing UPLOAD_CHAT_IMAGE" + apiResultJSON.toString());
                                    okToSendChat = false;
                                }
                            }
                        } catch (Exception e2) {
                            // An exception here leaves okToSendChat at its initial false, so the
                            // chat is dropped after this log line.
                            DailygamesUtils.log("Exception 12 while processing UPLOAD_CHAT_IMAGE" + e2.toString());
                        }
                    }
                    else {
                        okToSendChat = true;
                    }
                    if (okToSendChat) {
                        apiJSON.put("ACTION", "SEND_CHAT_API");
                        apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                        // The chat JSON, photo id included, is posted unchanged as DATA; the photo
                        // itself travelled separately in the upload above.
                        apiJSON.put("DATA", chatGroupJson);
                        DailygamesUtils.log("Going to call http post for SEND_CHAT_API! Data: " + chatGroupJson);
                        apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "chat", apiJSON.toString());
                        DailygamesUtils.log(action+" RESULT : " + apiResult);
                        try {
                            apiResultJSON = new JSONObject(apiResult);
                            if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                                DailygamesUtils.log("SEND_CHAT_API COMPLETED SUCCESSFULLY!");
                            }
                            else {
                                DailygamesUtils.log("SERVER ERROR processing SEND_CHAT_API" + apiResultJSON.toString());
                            }
                        } catch (Exception e2) {
                            DailygamesUtils.log("Exception 22 while processing SEND_CHAT_API" + e2.toString());
                        }
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing SEND_CHAT_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> SEND_CHAT_API");
            }

            // Posts the STATUS_JSON extra to the ggs path. The reply's STATUS_JSON is stored as
            // raw text under the STATUS_GROUP_ID found inside it, not under any id from the
            // request; an empty STATUS_JSON stores nothing, and a missing key throws into the
            // inner catch.
            if (action.equalsIgnoreCase(GET_GROUP_STATUS_API)) {
                DailygamesUtils.log("START ------------------>>>> GET_GROUP_STATUS_API");
                final String groupStatusJson = intent.getStringExtra(STATUS_JSON);
                try {
                    apiJSON.put("ACTION", "GET_GROUP_STATUS_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", groupStatusJson);
                    DailygamesUtils.log("Going to call http post for GET_GROUP_STATUS_API! Data: " + groupStatusJson.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "ggs", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("GET_GROUP_STATUS_API COMPLETED SUCCESSFULLY!");
                            if (apiResultJSON.getString("STATUS_JSON").length()>0) {
                                JSONObject statusJSON = new JSONObject(apiResultJSON.getString("STATUS_JSON"));
                                DailygamesUtils.log("Before SAVE STATUS FOR GROUP: " + statusJSON.getString("STATUS_GROUP_ID"));
                                DailygamesUtils.setStatusForGroupID(this, statusJSON.getString("STATUS_GROUP_ID"), apiResultJSON.getString("STATUS_JSON"));
                                DailygamesUtils.log("After SAVE STATUS FOR GROUP: " + statusJSON.getString("STATUS_GROUP_ID"));
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing GET_GROUP_STATUS_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing GET_GROUP_STATUS_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing GET_GROUP_STATUS_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> GET_GROUP_STATUS_API");
            }

            // Posts the STATUS_JSON extra to the ums path; neither outcome changes local state and
            // nothing retries, so any local status update has to be made by the caller.
            if (action.equalsIgnoreCase(SEND_MEMBER_STATUS_API)) {
                DailygamesUtils.log("START ------------------>>>> SEND_MEMBER_STATUS_API");
                final String memberStatusJson = intent.getStringExtra(STATUS_JSON);
                try {
                    apiJSON.put("ACTION", "SEND_MEMBER_STATUS_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", memberStatusJson);
                    DailygamesUtils.log("Going to call http post for SEND_MEMBER_STATUS_API! Data: " + memberStatusJson.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "ums", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("SEND_MEMBER_STATUS_API COMPLETED SUCCESSFULLY!");
                        } else {
                            DailygamesUtils.log("SERVER ERROR processing SEND_MEMBER_STATUS_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing SEND_MEMBER_STATUS_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing SEND_MEMBER_STATUS_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> SEND_MEMBER_STATUS_API");
            }

            // Sends SCREEN_NAME and UUID at the top level with no DATA. Both are read when this
            // Intent is handled rather than when it was queued, so the new screen name must be
            // stored before the Intent reaches the front of the queue.
            if (action.equalsIgnoreCase(UPDATE_NAME_CHANGE)) {
                DailygamesUtils.log("START ------------------>>>> UPDATE_NAME_CHANGE_API");
                try {
                    apiJSON.put("ACTION", "UPDATE_NAME_CHANGE_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("SCREEN_NAME", DailygamesUtils.getScreenName(this));
                    apiJSON.put("UUID", DailygamesUtils.getUniqueID(this));
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "unc", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("UPDATE_NAME_CHANGE_API COMPLETED SUCCESSFULLY!");
                        } else {
                            DailygamesUtils.log("SERVER ERROR processing UPDATE_NAME_CHANGE_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing UPDATE_NAME_CHANGE_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing UPDATE_NAME_CHANGE_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> UPDATE_NAME_CHANGE_API");
            }

            if (action.equalsIgnoreCase(MEMBER_NAME_CHANGE)) {
                // Renames the member (GROUP_MEMBER_ID) in every stored group that lists it.
                try {
                    // The whole loop sits in one try, so the first group that fails to parse or
                    // lacks a key ends the pass, and the groups after it are left unrenamed.
                    JSONArray groups = new JSONArray(DailygamesUtils.getGroupList(this));
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = new JSONObject(groups.get(i).toString());
                        // Members are stored as a JSON string inside each group; each entry is
                        // turned to text and re-parsed, which works whether it is held as an
                        // object or as a string.
                        JSONArray members = new JSONArray(group.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBERS));
                        boolean renamed = false;
                        for (int j = 0; j < members.length(); j++) {
                            JSONObject member = new JSONObject(members.get(j).toString());
                            // optString yields an empty string for entries without
                            // GROUP_MEMBER_ID, and equalsIgnoreCase with a null MEMBER_ID extra is
                            // false, so a missing extra renames nobody. Every matching entry is
                            // renamed, duplicates included.
                            if (member.optString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ID).equalsIgnoreCase(intent.getStringExtra("MEMBER_ID"))) {
                                // JSONObject.put returns the same object, so the renamed member
                                // replaces entry j as an object.
                                members.put(j, member.put(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_NAME, intent.getStringExtra("NEW_NAME")));
                                renamed = true;
                            }
                        }
                        // Only groups with a renamed member are written back, with every other
                        // field re-read from the stored group. NUMBER_OF_MEMBERS goes through
                        // Integer.valueOf, so a non-numeric value throws and ends the whole pass
                        // through the outer catch.
                        if (renamed) {
                            DailygamesUtils.updateGroupFromServer(this, group.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID),
                                    group.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID), group.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME),
                                    group.getString(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME), members.toString(), Integer.valueOf(group.getString("NUMBER_OF_MEMBERS")),
                                    group.getString(DailygamesUtils.sharedPreferenceKey_PLAY_DAYS), group.getString(DailygamesUtils.sharedPreferenceKey_PLAY_TIME));
                        }
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("Exception while processing MEMBER_NAME_CHANGE" + e.toString());
                }
            }

            // The file name is built from the stored UNIQUE_ID, for example U1-PROFILE.png. When
            // it is missing the method returns at once; only this one block matches the action, so
            // no other block is skipped by that return.
            if (action.equalsIgnoreCase(UPLOAD_PROFILE_PICTURE)) {
                DailygamesUtils.log("START ------------------>>>> UPLOAD_PROFILE_PICTURE");
                try {
                    String user = DailygamesUtils.getUserProfileJSON(this);
                    JSONObject userJSON = new JSONObject(user);
                    JSONObject dataJSON = new JSONObject();
                    Bitmap profileImageBitMap;
                    byte[] byteArray;
                    String encodedProfileImage;
                    String mProfilePicturePath;
                    mProfilePicturePath = userJSON.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID) + "-PROFILE.png";
                    File file = new File(getFilesDir(), mProfilePicturePath);
                    DailygamesUtils.log("File Name: " + mProfilePicturePath);
                    if (!file.exists()) {
                        DailygamesUtils.log("FILE NOT FOUND!!!");
                        DailygamesUtils.log("END ------------------>>>> UPLOAD_PROFILE_PICTURE");
                        return;
                    }
                    InputStream pictureStream = openFileInput(mProfilePicturePath);
                    // The stored file is decoded to a Bitmap and re-encoded as PNG; the quality
                    // value 100 has no effect for PNG because that format is lossless. A file that
                    // does not decode reaches the outer catch and leaves the sent flag unchanged.
                    profileImageBitMap = BitmapFactory.decodeStream(pictureStream);
                    pictureStream.close();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    profileImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byteArray = byteArrayOutputStream.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the encoded text, which travels
                    // inside the DATA string together with CREATOR and SCREEN_NAME.
                    encodedProfileImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    DailygamesUtils.log("Profile Image Size: " + encodedProfileImage.length());
                    dataJSON.put("CREATOR",userJSON.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID));
                    dataJSON.put("PROFILE_IMAGE", encodedProfileImage);
                    dataJSON.put("SCREEN_NAME", userJSON.getString(DailygamesUtils.sharedPreferenceKey_SCREEN_NAME));
                    apiJSON.put("ACTION", "UPLOAD_PROFILE_PICTURE");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", dataJSON.toString());
                    DailygamesUtils.log("Going to call http post for UPLOAD_PROFILE_PICTURE! Data: " + dataJSON.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "upp", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("UPLOAD_PROFILE_PICTURE COMPLETED SUCCESSFULLY!");
                            // The flag is set true on OK and false on a server error; when an
                            // exception stops the block, the flag keeps whatever value it had
                            // before.
                            DailygamesUtils.setSendProfileImageToServer(this, true);
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing UPLOAD_PROFILE_PICTURE" + apiResultJSON.toString());
                            DailygamesUtils.setSendProfileImageToServer(this, false);
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing UPLOAD_PROFILE_PICTURE" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing UPLOAD_PROFILE_PICTURE" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> UPLOAD_PROFILE_PICTURE");
            }

            // Posts CREATOR and MEMBER_ID to the dpt path. On OK, a reply without
            // PROFILE_THUMB_NAIL writes nothing; otherwise the image is saved as
            // MEMBER_ID-THUMB.png. Unlike GET_GROUP_IMAGE_API, no refresh broadcast follows the
            // write.
            if (action.equalsIgnoreCase(DOWNLOAD_PROFILE_THUMB)) {
                DailygamesUtils.log("START ------------------>>>> DOWNLOAD_PROFILE_THUMB");
                try {
                    String memberID = intent.getStringExtra("MEMBER_ID");
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("CREATOR", intent.getStringExtra("CREATOR"));
                    dataJSON.put("MEMBER_ID", memberID);
                    apiJSON.put("ACTION", "DOWNLOAD_PROFILE_THUMB");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", dataJSON.toString());
                    DailygamesUtils.log("Going to call http post for DOWNLOAD_PROFILE_THUMB! Data: " + dataJSON.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "dpt", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("DOWNLOAD_PROFILE_THUMB COMPLETED SUCCESSFULLY!");
                            if (apiResultJSON.has("PROFILE_THUMB_NAIL")) {
                                String memberProfilePicture = apiResultJSON.getString("PROFILE_THUMB_NAIL");
                                String fileName = memberID + "-THUMB.png";
                                DailygamesUtils.log("File Name: " + fileName);
                                // openFileOutput with MODE_PRIVATE replaces any earlier thumbnail
                                // for this member. The Base64 text is decoded to bytes, then to a
                                // Bitmap, then re-encoded as PNG, so the file always holds PNG
                                // data whatever format the server sent.
                                FileOutputStream tnOutStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                                byte[] imgBytes = Base64.decode(memberProfilePicture, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, tnOutStream);
                                tnOutStream.flush();
                                tnOutStream.close();
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing DOWNLOAD_PROFILE_THUMB" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing DOWNLOAD_PROFILE_THUMB" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing DOWNLOAD_PROFILE_THUMB" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> DOWNLOAD_PROFILE_THUMB");
            }

            // The payload is built entirely from extras; a missing extra is simply left out by
            // put. The returned MEMBER_INVITATION_STATUS text is handed on unparsed, and
            // invitationStatusPushMessage may queue a thumbnail download from it.
            if (action.equalsIgnoreCase(GET_MEMBER_INVITATION_STATUS_API)) {
                DailygamesUtils.log("START ------------------>>>> GET_MEMBER_INVITATION_STATUS_API");
                try {
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("CREATOR", intent.getStringExtra("CREATOR"));
                    dataJSON.put("MEMBER_NAME", intent.getStringExtra("MEMBER_NAME"));
                    dataJSON.put("MEMBER_MOBILE", intent.getStringExtra("MEMBER_MOBILE"));
                    dataJSON.put("GROUP_ID", intent.getStringExtra("GROUP_ID"));
                    apiJSON.put("ACTION", "GET_MEMBER_INVITATION_STATUS_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", dataJSON.toString());
                    DailygamesUtils.log("Going to call http post for GET_MEMBER_INVITATION_STATUS_API! Data: " + dataJSON.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "gmis", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("GET_MEMBER_INVITATION_STATUS_API COMPLETED SUCCESSFULLY!");
                            if (apiResultJSON.has("MEMBER_INVITATION_STATUS")) {
                                invitationStatusPushMessage(apiResultJSON.getString("MEMBER_INVITATION_STATUS"));
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing GET_MEMBER_INVITATION_STATUS_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing GET_MEMBER_INVITATION_STATUS_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing GET_MEMBER_INVITATION_STATUS_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> GET_MEMBER_INVITATION_STATUS_API");
            }

            // Posts the ALUGULU-API-DATA extra to the alugulu path; only the reply code is logged
            // and no local state changes.
            if (action.equalsIgnoreCase(UPDATE_ALUGULU)) {
                DailygamesUtils.log("START ------------------>>>> UPDATE_ALUGULU_API");
                final String allugulujson = intent.getStringExtra("ALUGULU-API-DATA");
                try {
                    apiJSON.put("ACTION", "UPDATE_ALUGULU_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", allugulujson);
                    DailygamesUtils.log("Going to call http post for UPDATE_ALUGULU_API! Data: " + allugulujson.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "alugulu", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("UPDATE_ALUGULU_API COMPLETED SUCCESSFULLY!");
                        } else {
                            DailygamesUtils.log("SERVER ERROR processing UPDATE_ALUGULU_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing UPDATE_ALUGULU_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing UPDATE_ALUGULU_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> UPDATE_ALUGULU_API");
            }

            if (action.equalsIgnoreCase(UPLOAD_GROUP_PICTURE)) {
                DailygamesUtils.log("START ------------------>>>> UPLOAD_GROUP_PICTURE");
                // GROUP_ID is read outside the try; a null extra becomes the file name
                // null-GROUP-IMAGE.png through string concatenation rather than throwing.
                String groupID = intent.getStringExtra("GROUP_ID");
                try {
                    String user = DailygamesUtils.getUserProfileJSON(this);
                    JSONObject userJSON = new JSONObject(user);
                    JSONObject dataJSON = new JSONObject();
                    Bitmap groupImageBitmap;
                    byte[] byteArray;
                    String encodedGroupImage;
                    String groupImageFileName = groupID + "-GROUP-IMAGE.png";
                    File file = new File(getFilesDir(), groupImageFileName);
                    DailygamesUtils.log("File Name: " + groupImageFileName);
                    // A missing file ends handling with an early return, which is what the add
                    // flow relies on when a new group has no picture.
                    if (!file.exists()) {
                        DailygamesUtils.log("FILE NOT FOUND!!!");
                        DailygamesUtils.log("END ------------------>>>> UPLOAD_GROUP_PICTURE");
                        return;
                    }
                    InputStream pictureStream = openFileInput(groupImageFileName);
                    groupImageBitmap = BitmapFactory.decodeStream(pictureStream);
                    pictureStream.close();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The picture is decoded and re-encoded as PNG like the profile upload, then
                    // sent with CREATOR, taken from the stored profile's UNIQUE_ID, and GROUP_ID.
                    groupImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byteArray = byteArrayOutputStream.toByteArray();
                    encodedGroupImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    DailygamesUtils.log("Group Image Size: " + encodedGroupImage.length());
                    dataJSON.put("CREATOR",userJSON.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID));
                    dataJSON.put("GROUP_IMAGE", encodedGroupImage);
                    dataJSON.put("GROUP_ID", groupID);
                    apiJSON.put("ACTION", "UPLOAD_GROUP_PICTURE");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", dataJSON.toString());
                    DailygamesUtils.log("Going to call http post for UPLOAD_PROFILE_PICTURE! Data: " + dataJSON.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "ugi", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("UPLOAD_GROUP_PICTURE COMPLETED SUCCESSFULLY!");
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing UPLOAD_GROUP_PICTURE" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing UPLOAD_GROUP_PICTURE" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing UPLOAD_GROUP_PICTURE" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> UPLOAD_GROUP_PICTURE");
            }

            // Posts the user's unique id as CREATOR and the GROUP_ID extra to the ggi path. A
            // returned GROUP_THUMB_NAIL is written to GROUP_ID-GROUP-IMAGE.png, the same name the
            // add flow uploads from, so a download replaces the local group picture.
            if (action.equalsIgnoreCase(GET_GROUP_IMAGE_API)) {
                DailygamesUtils.log("START ------------------>>>> GET_GROUP_IMAGE_API");
                try {
                    String group_ID = intent.getStringExtra("GROUP_ID");
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("CREATOR", DailygamesUtils.getUniqueID(this));
                    dataJSON.put("GROUP_ID", group_ID);
                    apiJSON.put("ACTION", "GET_GROUP_IMAGE_API");
                    apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                    apiJSON.put("DATA", dataJSON.toString());
                    DailygamesUtils.log("Going to call http post for GET_GROUP_IMAGE_API! Data: " + dataJSON.toString());
                    apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(this) + "ggi", apiJSON.toString());
                    DailygamesUtils.log(action+" RESULT : " + apiResult);
                    try {
                        apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            DailygamesUtils.log("GET_GROUP_IMAGE_API COMPLETED SUCCESSFULLY!");
                            if (apiResultJSON.has("GROUP_THUMB_NAIL")) {
                                String groupImage = apiResultJSON.getString("GROUP_THUMB_NAIL");
                                String fileName = group_ID + "-GROUP-IMAGE.png";
                                DailygamesUtils.log("File Name: " + fileName);
                                FileOutputStream tnOutStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                                byte[] imgBytes = Base64.decode(groupImage, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, tnOutStream);
                                tnOutStream.flush();
                                tnOutStream.close();
                                DailygamesUtils.log("<groupUpdatePushMessage> Starting BROADCAST");
                                // The broadcast is sent only after the stream is flushed and
                                // closed, so receivers of REFRESH_BROADCAST with GROUP_ID find the
                                // finished file. LocalBroadcastManager delivers only to receivers
                                // registered inside this app process.
                                Intent broadcastintent = new Intent();
                                broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_BROADCAST");
                                broadcastintent.putExtra("GROUP_ID", group_ID);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastintent);
                            }
                        }
                        else {
                            DailygamesUtils.log("SERVER ERROR processing GET_GROUP_IMAGE_API" + apiResultJSON.toString());
                        }
                    } catch (Exception e2) {
                        DailygamesUtils.log("Exception 2 while processing GET_GROUP_IMAGE_API" + e2.toString());
                    }
                } catch (Exception e1) {
                    DailygamesUtils.log("Exception 1 while processing GET_GROUP_IMAGE_API" + e1.toString());
                }
                DailygamesUtils.log("END ------------------>>>> GET_GROUP_IMAGE_API");
            }

        }
    }


    /**
     * Parses the invitation status text and requires all five fields; if any is missing, getString
     * throws, the catch logs it, and nothing is stored. The status is saved through
     * setMemberInvitationStatus before any branch. For ACCEPTED, compared ignoring case, it queues
     * a DOWNLOAD_PROFILE_THUMB with the user's own unique id as CREATOR and the sender id as
     * MEMBER_ID, so the thumbnail later lands in SENDERID-THUMB.png; every other status is only
     * stored.
     */
    private void invitationStatusPushMessage(String message) {
        try {
            JSONObject newStatusJSON = new JSONObject(message);
            String invitationGroupID = newStatusJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_GROUP_ID);
            String invitationSenderName = newStatusJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_SENDER);
            String invitationSenderMobile = newStatusJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_SENDER_MOBILE);
            String invitationSenderID = newStatusJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_SENDER_ID);
            String invitationStatus = newStatusJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_STATUS);
            DailygamesUtils.log("INVITATION_GROUP_ID: " + invitationGroupID);
            DailygamesUtils.log("INVITATION_SENDER: " + invitationSenderName);
            DailygamesUtils.log("INVITATION_SENDER_ID: " + invitationSenderID);
            DailygamesUtils.log("INVITATION_SENDER_MOBILE: " + invitationSenderMobile);
            DailygamesUtils.log("INVITATION_STATUS: " + invitationStatus);
            DailygamesUtils.setMemberInvitationStatus(this, invitationGroupID, invitationSenderName, invitationSenderID, invitationSenderMobile, invitationStatus);

            if (invitationStatus.equalsIgnoreCase("ACCEPTED")) {
                // CALL API SERVICE TO DOWNLOAD THE PROFILE THUMBNAIL OF THE MEMBER
                DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
                Intent apiIntent = new Intent(this, ApiService.class);
                apiIntent.setAction(ApiService.DOWNLOAD_PROFILE_THUMB);
                apiIntent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
                apiIntent.putExtra("MEMBER_ID",invitationSenderID);
                // This runs inside onHandleIntent, so startService only queues the download behind
                // the Intent being handled now.
                startService(apiIntent);
                DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
            }
        } catch(Exception e) {
            DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><groupStatusPushMessage> :" + e.toString());
        }
    }




}
