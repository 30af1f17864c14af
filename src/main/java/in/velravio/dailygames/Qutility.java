package in.velravio.dailygames;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains helper functions for handling the offline updates made by
 * user when the application has no connection to your server. The idea is these
 * updates get queued by following static methods and get executed when the
 * connection is back.
 */
public class Qutility {

    // Shared preference fields for handling updates into queue when internet is DOWN
    private static String sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_PROFILE_UPDATE = "DAILY_GAMES_OFFLINE_Q_PROFILE_UPDATE";
    /**
     * Each queue has its own preferences file, so the clear methods below empty one queue without
     * touching the others.
     */
    private static String sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_UPDATE = "DAILY_GAMES_OFFLINE_Q_GROUP_UPDATE";
    private static String sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_INVITATION_STATUS_UPDATE = "DAILY_GAMES_OFFLINE_Q_INVITATION_STATUS_UPDATE";
    private static String sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GAME_STATUS_UPDATE = "DAILY_GAMES_OFFLINE_Q_GAME_STATUS_UPDATE";
    private static String sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_CHAT_SEND = "DAILY_GAMES_OFFLINE_Q_GROUP_CHAT_SEND";

    // Shared preference keys for the queued updates
    private static String sharedPreferenceKey_PROFILE_UPDATE = "PROFILE_UPDATE";
    public static String sharedPreferenceKey_GROUP_UPDATE = "GROUP_UPDATE";
    public static String sharedPreferenceKey_INVITATION_STATUS_UPDATE = "INVITATION_STATUS_UPDATE";
    public static String sharedPreferenceKey_GAME_STATUS_UPDATE = "GAME_STATUS_UPDATE";
    public static String sharedPreferenceKey_GROUP_CHAT_SEND = "GROUP_CHAT_SEND";

    /**
     * Method to get the queue details for any profile information updates from
     * shared preference
     *
     * @param ctxt the application context
     * @return a string with the json details of the queue from shared preference
     */
    public static String getProfileChangeFromQ(Context ctxt) {

        // This stays "" only when reading preferences throws. If nothing is queued, the default
        // "[]" is returned instead.
        String result = "";
        try {

            SharedPreferences profileChangeQ = ctxt.getSharedPreferences(
                    sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_PROFILE_UPDATE,
                    Context.MODE_PRIVATE);
            // addProfileChangeToQ stores a pipe-separated flag string under this key, not JSON.
            // Callers get either "[]" or text such as "YES|YES|NO".
            result = profileChangeQ.getString(
                    sharedPreferenceKey_PROFILE_UPDATE, "[]");

        } catch (Exception e) {
            DailygamesUtils.log("<getProfileChangeFromQ> Exception: "
                    + e.toString());
        }

        return result;
    }

    /**
     * Method to add an update made by user to profile information to the queue
     * (shared preference)
     *
     * @param ctxt               the application context
     * @param screenNameChange   whether user has changed his screen name
     * @param profileImageChange whether user has updated his profile image
     */
    public static void addProfileChangeToQ(Context ctxt,
                                           boolean screenNameChange, boolean profileImageChange) {

        try {

            SharedPreferences.Editor editor = ctxt.getSharedPreferences(
                    sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_PROFILE_UPDATE,
                    Context.MODE_PRIVATE).edit();

            // The first field is always YES. The next two follow the arguments in order: screen
            // name, then profile image. For example, (true, false) gives "YES|YES|NO".
            String changeString = "YES";

            if (screenNameChange) {
                changeString = changeString + "|" + "YES";
            } else {
                changeString = changeString + "|" + "NO";
            }

            if (profileImageChange) {
                changeString = changeString + "|" + "YES";
            } else {
                changeString = changeString + "|" + "NO";
            }

            // This overwrites rather than appends. The queue holds at most one profile entry, and
            // a later call replaces the earlier flags.
            editor.putString(sharedPreferenceKey_PROFILE_UPDATE, changeString);
            // commit() writes synchronously, so the value is stored by the time this method
            // returns.
            editor.commit();

        } catch (Exception e) {
            DailygamesUtils.log("<addProfileChangeToQ> Exception: "
                    + e.toString());
        }
    }

    /**
     * Method to get the queue details for any group information updates from
     * shared preference
     *
     * @param ctxt the application context
     * @return a string with the json details of the queue from shared preference
     */
    public static String getGroupChangeFromQ(Context ctxt) {

        // This is empty only when the read throws; an absent key yields "[]".
        String result = "";
        try {

            SharedPreferences changeQ = ctxt.getSharedPreferences(
                    sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_UPDATE,
                    Context.MODE_PRIVATE);
            result = changeQ.getString(sharedPreferenceKey_GROUP_UPDATE, "[]");

        } catch (Exception e) {
            DailygamesUtils
                    .log("<getGroupChangeFromQ> Exception: " + e.toString());
        }

        return result;
    }

    /**
     * Method to add an update to group information made by the user to the queue
     * (shared preference)
     */
    public static void addGroupChangeToQ(Context ctxt, String groupID) {

        String groupList;
        try {

            groupList = getGroupChangeFromQ(ctxt);
            // The getter returns its "" literal only after a failed read, and then this branch
            // starts a fresh one-element array. A normal read, including "[]", goes on to the
            // append below.
            if (groupList == "") {

                JSONArray groupListJsonArray = new JSONArray();
                groupListJsonArray.put(groupID);

                SharedPreferences.Editor editor = ctxt
                        .getSharedPreferences(
                                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_UPDATE,
                                Context.MODE_PRIVATE).edit();
                editor.putString(sharedPreferenceKey_GROUP_UPDATE,
                        groupListJsonArray.toString());
                editor.commit();

                return;
            }

        } catch (Exception e) {
            DailygamesUtils.log("<addGroupChangeToQ> Exception: "
                    + e.toString());
            return;
        }

        try {

            // The ID is appended without a duplicate check, so the same group ID can appear more
            // than once. If the stored text does not parse as an array, nothing is written and the
            // call returns without logging.
            JSONArray groupListJsonArray = new JSONArray(groupList);
            groupListJsonArray.put(groupID);

            SharedPreferences.Editor editor = ctxt
                    .getSharedPreferences(
                            sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_UPDATE,
                            Context.MODE_PRIVATE).edit();
            editor.putString(sharedPreferenceKey_GROUP_UPDATE,
                    groupListJsonArray.toString());
            editor.commit();

        } catch (Exception e) {

        }

    }

    /**
     * Method to get invitation status changes made by the user from queue(shared
     * preference)
     *
     * @param ctxt context of the applicaion
     * @return a json string of array of invitation status information updates
     * made offline
     */
    public static String getInvitationChangeFromQ(Context ctxt) {

        String result = "";
        try {

            SharedPreferences changeQ = ctxt.getSharedPreferences(
                    sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_INVITATION_STATUS_UPDATE,
                    Context.MODE_PRIVATE);
            result = changeQ.getString(
                    sharedPreferenceKey_INVITATION_STATUS_UPDATE, "[]");

        } catch (Exception e) {
            DailygamesUtils.log("<getInvitationChangeFromQ> Exception: "
                    + e.toString());
        }

        return result;
    }

    /**
     * Method to add an invitation status change made by the user to the queue
     * (shared preference)
     */
    public static void addInvitationChangeToQ(Context ctxt,
                                              String invitationStatusJson) {

        String queueJson;
        try {

            queueJson = getInvitationChangeFromQ(ctxt);
            // As in the group queue, "" only comes back after a failed read.
            if (queueJson == "") {

                JSONArray queueJsonArray = new JSONArray();
                queueJsonArray.put(invitationStatusJson);

                SharedPreferences.Editor editor = ctxt
                        .getSharedPreferences(
                                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_INVITATION_STATUS_UPDATE,
                                Context.MODE_PRIVATE).edit();
                editor.putString(sharedPreferenceKey_INVITATION_STATUS_UPDATE,
                        queueJsonArray.toString());
                editor.commit();

                return;
            }

        } catch (Exception e) {
            DailygamesUtils.log("<addInvitationChangeToQ> Exception: "
                    + e.toString());
            return;
        }

        try {

            // Each status is stored as a string element holding its JSON text. Entries are kept in
            // call order with no de-duplication.
            JSONArray queueJsonArray = new JSONArray(queueJson);
            queueJsonArray.put(invitationStatusJson);

            SharedPreferences.Editor editor = ctxt
                    .getSharedPreferences(
                            sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_INVITATION_STATUS_UPDATE,
                            Context.MODE_PRIVATE).edit();
            editor.putString(sharedPreferenceKey_INVITATION_STATUS_UPDATE,
                    queueJsonArray.toString());
            editor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Method to get the game status updates made by user from the queue(shared
     * preference)
     *
     * @return The json string of game status updates made offline
     */
    public static String getGameChangeFromQ(Context ctxt) {

        String result = "";
        try {

            SharedPreferences changeQ = ctxt.getSharedPreferences(
                    sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GAME_STATUS_UPDATE,
                    Context.MODE_PRIVATE);
            result = changeQ.getString(sharedPreferenceKey_GAME_STATUS_UPDATE,
                    "[]");

        } catch (Exception e) {
            DailygamesUtils.log("<getGameChangeFromQ> Exception: "
                    + e.toString());
        }

        return result;
    }

    /**
     * Method to add the offline game status update made by user when connection
     * is down to the queue (shared preference)
     */
    public static void addGameChangeToQ(Context ctxt,
                                        String gameStatusJsonString) {

        String queueJson;
        try {

            queueJson = getGameChangeFromQ(ctxt);
            if (queueJson == "") {

                JSONArray queueJsonArray = new JSONArray();
                queueJsonArray.put(gameStatusJsonString);

                SharedPreferences.Editor editor = ctxt
                        .getSharedPreferences(
                                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GAME_STATUS_UPDATE,
                                Context.MODE_PRIVATE).edit();
                editor.putString(sharedPreferenceKey_GAME_STATUS_UPDATE,
                        queueJsonArray.toString());
                editor.commit();

                return;
            }

        } catch (Exception e) {
            DailygamesUtils.log("<addGameChangeToQ> Exception: "
                    + e.toString());
            return;
        }

        try {

            // This keeps at most one pending status per group. Queued entries whose group ID
            // matches the new one, ignoring case, are dropped, and the new one goes last. For
            // example, [A:old, B] plus A:new becomes [B, A:new].
            JSONArray queueJsonArrayCopy = new JSONArray();

            // The new string must be a JSON object with the group ID key, and so must every queued
            // entry. Otherwise getString throws and the stored queue is left unchanged.
            JSONObject gameStatusJson = new JSONObject(gameStatusJsonString);

            JSONArray queueJsonArray = new JSONArray(queueJson);
            for (int i = 0; i < queueJsonArray.length(); i++) {

                // Entries are stored as strings, so each one is re-parsed from its text.
                // toString() also works if an element is already an object.
                JSONObject gameStatusListJson = new JSONObject(
                        queueJsonArray.get(i).toString());

                if (!gameStatusListJson
                        .getString(DailygamesUtils.sharedPreferenceKey_STATUS_GROUP_ID)
                        .equalsIgnoreCase(
                                gameStatusJson
                                        .getString(DailygamesUtils.sharedPreferenceKey_STATUS_GROUP_ID))) {

                    queueJsonArrayCopy.put(gameStatusListJson.toString());
                }
            }

            // This is added after the loop so the newest status always ends up last.
            queueJsonArrayCopy.put(gameStatusJsonString);

            SharedPreferences.Editor editor = ctxt
                    .getSharedPreferences(
                            sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GAME_STATUS_UPDATE,
                            Context.MODE_PRIVATE).edit();
            editor.putString(sharedPreferenceKey_GAME_STATUS_UPDATE,
                    queueJsonArrayCopy.toString());
            editor.commit();

        } catch (Exception e) {

        }

    }

    /**
     * Method to get the offline group chat sent by user from the queue(shared
     * preference)
     *
     * @return The json string of chats sent offline
     */
    public static String getChatListFromQ(Context ctxt) {

        String result = "";
        try {

            SharedPreferences changeQ = ctxt.getSharedPreferences(
                    sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_CHAT_SEND,
                    Context.MODE_PRIVATE);
            result = changeQ.getString(sharedPreferenceKey_GROUP_CHAT_SEND,
                    "[]");

        } catch (Exception e) {
            DailygamesUtils
                    .log("<getChatListFromQ> Exception: " + e.toString());
        }

        return result;
    }

    /**
     * Method to add a group chat made by user when connection is down to queue
     * (shared preference)
     */
    public static void addChatToQ(Context ctxt, String chatJsonString) {

        String queueJson;
        try {

            queueJson = getChatListFromQ(ctxt);
            if (queueJson == "") {

                JSONArray queueJsonArray = new JSONArray();
                queueJsonArray.put(chatJsonString);

                SharedPreferences.Editor editor = ctxt
                        .getSharedPreferences(
                                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_CHAT_SEND,
                                Context.MODE_PRIVATE).edit();
                editor.putString(sharedPreferenceKey_GROUP_CHAT_SEND,
                        queueJsonArray.toString());
                editor.commit();

                return;
            }

        } catch (Exception e) {
            DailygamesUtils.log("<addChatToQ> Exception: " + e.toString());
            return;
        }

        try {

            // Chats are appended in call order with no de-duplication, so the stored order is the
            // order they were sent.
            JSONArray queueJsonArray = new JSONArray(queueJson);
            queueJsonArray.put(chatJsonString);

            SharedPreferences.Editor editor = ctxt
                    .getSharedPreferences(
                            sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_CHAT_SEND,
                            Context.MODE_PRIVATE).edit();
            editor.putString(sharedPreferenceKey_GROUP_CHAT_SEND,
                    queueJsonArray.toString());
            editor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Method to clear the queue containing profile updates made by user
     */
    public static void clearProfileQ(Context ctxt) {

        SharedPreferences sp = ctxt.getSharedPreferences(
                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_PROFILE_UPDATE,
                Context.MODE_PRIVATE);
        // clear() removes every key in this file, not only the queue key. Unlike the get and add
        // methods, the clear methods have no try/catch, so a failure reaches the caller.
        sp.edit().clear().commit();
    }

    /**
     * Method to clear the queue containing group information updates made by
     * user
     */
    public static void clearGroupQ(Context ctxt) {

        SharedPreferences sp = ctxt.getSharedPreferences(
                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_UPDATE,
                Context.MODE_PRIVATE);
        // As in clearProfileQ, every key in this queue's file is removed.
        sp.edit().clear().commit();
    }

    /**
     * Method to clear the queue containing invitation status updates made by user
     */
    public static void clearInvitationQ(Context ctxt) {

        SharedPreferences sp = ctxt.getSharedPreferences(
                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_INVITATION_STATUS_UPDATE,
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * Method to clear the queue containing game status updates made by user
     */
    public static void clearGameStatusQ(Context ctxt) {

        SharedPreferences sp = ctxt.getSharedPreferences(
                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GAME_STATUS_UPDATE,
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * Method to clear the queue containing group chat sent by user
     */
    public static void clearChatQ(Context ctxt) {

        SharedPreferences sp = ctxt.getSharedPreferences(
                sharedPreferenceName_DAILY_GAMES_OFFLINE_Q_GROUP_CHAT_SEND,
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

}
