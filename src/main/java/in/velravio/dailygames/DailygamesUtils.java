/*
 * Static helpers that keep the app's local state in Android SharedPreferences files and pass
 * server work to ApiService and alarms to AlarmReceiver. Registration data, the user profile, the
 * group list, per-group chat, status and unread counts, invitations and admin groups each live in
 * their own preference file, mostly as JSON text. The group list is a JSON array whose elements
 * are group objects serialized to strings, so every reader parses twice. Group add, update and
 * delete first write the local list, then either start ApiService with an action constant and a
 * JSON extra when a network is present, or queue a change key through Qutility when offline.
 * Reminder scheduling reads a group's play and reminder times, parses them as "H:MM AM" text, and
 * registers a daily repeating reminder plus a one-shot reset alarm three hours after play time.
 */
package in.velravio.dailygames;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances; persistent state lives only in
 * the preference files named by the private ...Name fields and in the per-group files whose names
 * are built from a group ID plus a suffix such as "CHAT", "STATUS" or "UNREAD".
 */
public class DailygamesUtils {

	// Configurable Constants
	public static  String android_gcm_TEST_project_ID = "YOUR_GCM_PROJECT_ID";
	/**
	 * Declared public and non-final, so other code can reassign it at runtime; no method in this
	 * class reads it.
	 */
	public static String android_DG_SERVER_URL =
	"http://203.0.113.10:8080/DG/";
	/**
	 * These limits are kept as strings rather than ints, so any code that compares against them
	 * has to parse them first, and a non-numeric value would make that parse throw.
	 */
	public static String MAX_GROUPS = "10";
	public static String MAX_MEMBERS_IN_GROUP = "20";
	public static String MAX_CHAT_LINES = "20";

	/**
	 * Intent action strings for ApiService requests; the callAPIService... methods below set one
	 * of these as the action and pass the payload under GROUP_JSON, while pullStatusFromServer
	 * uses GET_GROUP_STATUS_API with STATUS_JSON.
	 */
	public static final String ADD_GROUP_API = "in.velravio.dailygames.API.action.ADD_GROUP" ;
	public static final String UPDATE_GROUP_API = "in.velravio.dailygames.API.action.UPDATE_GROUP" ;
	public static final String DELETE_GROUP_API = "in.velravio.dailygames.API.action.DELETE_GROUP" ;
	public static final String LEAVE_GROUP_API = "in.velravio.dailygames.API.action.LEAVE_GROUP";
	public static final String RECIEVE_CHAT_API = "in.velravio.dailygames.API.action.RECIEVE_CHAT";
	public static final String SEND_CHAT_API = "in.velravio.dailygames.API.action.SEND_CHAT" ;
	public static final String GET_GROUP_STATUS_API = "in.velravio.dailygames.API.action.GET_GROUP_STATUS_API" ;
	public static final String SEND_MEMBER_STATUS_API = "in.velravio.dailygames.API.action.SEND_MEMBER_STATUS_API" ;
	public static final String GET_GROUP_DETAILS_API = "in.velravio.dailygames.API.action.GET_GROUP_DETAILS" ;
	public static final String GET_MEMBER_INVITATION_STATUS_API = "in.velravio.dailygames.API.action.GET_MEMBER_INVITATION_STATUS_API" ;
	public static final String RESEND_INVITATION_API = "in.velravio.dailygames.API.action.RESEND_INVITATION_API";
	public static final String UPLOAD_GROUP_PICTURE = "in.velravio.dailygames.API.action.UPLOAD_GROUP_PICTURE" ;
	public static final String GET_GROUP_IMAGE_API = "in.velravio.dailygames.API.action.GET_GROUP_IMAGE";
	public static final String UPDATE_NAME_CHANGE = "in.velravio.dailygames.API.action.UPDATE_NAME_CHANGE";
	public static final String MEMBER_NAME_CHANGE = "in.velravio.dailygames.API.action.MEMBER_NAME_CHANGE";
	public static final String UPLOAD_PROFILE_PICTURE = "in.velravio.dailygames.API.action.UPLOAD_PROFILE_PICTURE" ;
	public static final String DOWNLOAD_PROFILE_THUMB = "in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB";
	public static final String GET_GROUP_LIST_FOR_USER = "in.velravio.dailygames.API.action.GET_GROUP_LIST_FOR_USER";
	public static final String GET_APP_INFO = "in.velravio.dailygames.API.action.GET_APP_INFO";
	public static final String SHARE_APP_INFO = "in.velravio.dailygames.API.action.SHARE_APP_INFO" ;
	public static final String UPDATE_ALUGULU = "in.velravio.dailygames.API.action.UPDATE_ALUGULU";
	public static final String REGISTER_API = "in.velravio.dailygames.API.action.REGISTER" ;
	public static final String UPDATE_USER_API = "in.velravio.dailygames.API.action.UPDATE_USER";
	public static final String SEND_PUSH_ID = "in.velravio.dailygames.API.action.SEND_PUSH_ID"; 

	/**
	 * Action strings for intents and broadcasts between app components; intent action matching is
	 * exact string equality, so sender and receiver must use the same constant.
	 */
	public static final String REGISTER_INTENT = "in.velravio.dailygames.INTENT.action.REGISTER" ;
	public static final String NEW_GROUP_BROADCAST = "in.velravio.dailygames.intent.action.NEW_GROUP_BROADCAST";
	public static final String REFRESH_BROADCAST = "in.velravio.dailygames.intent.action.REFRESH_BROADCAST";
	public static final String CHAT_INTENT = "in.velravio.dailygames.intent.action.CHAT";
	public static final String CHAT_BROADCAST = "in.velravio.dailygames.intent.action.CHAT_BROADCAST";
	public static final String UNREAD_CHAT_BROADCAST = "in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST";
	public static final String GROUP_INVITE_BROADCAST = "in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST";
	public static final String GROUP_DELETE_BROADCAST = "in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST";
	public static final String GROUP_ACCEPT_INVITE_BROADCAST = "in.velravio.dailygames.intent.action.GROUP_ACCEPT_INVITE_BROADCAST";
	public static final String EDIT_MEMBER_PROFILE = "in.velravio.dailygames.intent.action.EDIT_MEMBER_PROFILE";
	public static final String EDIT_USER_PROFILE = "in.velravio.dailygames.intent.action.EDIT_USER_PROFILE";
	public static final String REFRESH_GROUP_DETAILS_BROADCAST = "in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST";
	public static final String GROUP_STATUS_BROADCAST = "in.velravio.dailygames.intent.action.GROUP_STATUS_BROADCAST";
	public static final String INVITATION_INTENT = "in.velravio.dailygames.INTENT.action.INVITATION";
	public static final String INVITATION_INTENT_LIST = "in.velravio.dailygames.INTENT.action.INVITATION_LIST";
	public static final String RESET_ALARMS = "in.velravio.dailygames.INTENT.action.RESET_ALARMS";
	public static final String Q_SERVICE_START = "in.velravio.dailygames.API.action.Q_SERVICE_START";

	/**
	 * Extra keys under which JSON payloads travel inside intents; in this class GROUP_JSON carries
	 * group add, update, leave and delete requests and STATUS_JSON carries the status pull
	 * request.
	 */
	public static final String USER_JSON = "in.velravio.dailygames.extra.USER_JSON" ;
	public static final String GROUP_JSON = "in.velravio.dailygames.extra.GROUP_JSON" ;
	public static final String STATUS_JSON = "in.velravio.dailygames.extra.STATUS_JSON" ;
	public static final String CHAT_JSON = "in.velravio.dailygames.extra.CHAT_JSON" ;
	public static final String INVITATION_STATUS_JSON = "in.velravio.dailygames.extra.INVITATION_STATUS_JSON" ;

	/**
	 * Push registration states: putPushID writes the same text as PUSH_ID_RECEIVED,
	 * setupUserProfile writes the same text as PUSH_NOT_READY, and pushReady accepts only
	 * "PUSH-READY", which has no constant here.
	 */
	public static final String PUSH_SEND_TO_SERVER = "SEND-TO-SERVER";
	public static final String PUSH_ID_RECEIVED = "ID-RECEIVED";
	public static final String PUSH_ERROR = "ERROR";
	public static final String PUSH_NOT_READY = "PUSH-NOT-READY";

	public static final String FOREGROUND_BROADCAST = "in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST";

	// Shared Preferences : "REGISTRATION_DATA"
	public static final String sharedPreferenceKey_REGISTRATION_SCREEN_NAME = "SCREEN_NAME";
	public static final String sharedPreferenceKey_REGISTRATION_MOBILE_NUMBER = "MOBILE_NUMBER";
	public static final String sharedPreferenceKey_REGISTRATION_VERIFICATION_CODE = "VERIFICATION_CODE";
	public static final String sharedPreferenceKey_REGISTRATION_MOBILE_RETRY_COUNT = "MOBILE_RETRY_COUNT";
	public static final String sharedPreferenceKey_REGISTRATION_VC_RETRY_COUNT = "VC_RETRY_COUNT";
	/**
	 * Registration values and the two retry counters share this preference file, separate from
	 * PROFILE; the screen-name and mobile keys use the same key text as their PROFILE
	 * counterparts, but because the files differ the two copies are stored independently and never
	 * overwrite each other.
	 */
	private static String sharedPreferenceName_REGISTRATION_DATA = "REGISTRATION_DATA";

	/**
	 * Stores the screen name typed during registration; commit() writes synchronously, so a read
	 * right after this call already sees the value, and the method returns true in every case.
	 */
	public static boolean setRegistrationDataScreenName(Context ctxt, String screenName) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_REGISTRATION_SCREEN_NAME, screenName);
		editor.commit();
		return true;
	}

	/**
	 * Same pattern as the screen-name setter, for the mobile number entered during registration;
	 * this is not the PROFILE copy that getMobileNumber returns.
	 */
	public static boolean setRegistrationDataMobileNo(Context ctxt, String mobileNo) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_REGISTRATION_MOBILE_NUMBER, mobileNo);
		editor.commit();
		return true;
	}

	/**
	 * Keeps the verification code in the registration file so it survives the app being stopped
	 * between sending and entering the code.
	 */
	public static boolean setRegistrationDataVC(Context ctxt, String verificationCode) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_REGISTRATION_VERIFICATION_CODE, verificationCode);
		editor.commit();
		return true;
	}

	/**
	 * Returns "" rather than null when nothing has been stored, so callers test for an empty
	 * string.
	 */
	public static String getRegistrationDataScreenName(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		String screenName = sharedPref.getString(sharedPreferenceKey_REGISTRATION_SCREEN_NAME, "");
		return screenName;
	}

	public static String getRegistrationDataMobileNo(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		String mobileNo = sharedPref.getString(sharedPreferenceKey_REGISTRATION_MOBILE_NUMBER, "");
		return mobileNo;
	}

	public static String getRegistrationDataVC(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		String vc = sharedPref.getString(sharedPreferenceKey_REGISTRATION_VERIFICATION_CODE, "");
		return vc;
	}

	/**
	 * The mobile retry count is stored as a string and defaults to "0", so incrementMRC can parse
	 * it even before the first write.
	 */
	public static String getMRC(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		String mobileRetryCount = sharedPref.getString(sharedPreferenceKey_REGISTRATION_MOBILE_RETRY_COUNT, "0");
		return mobileRetryCount;
	}

	/**
	 * Verification-code retry count, stored and defaulted the same way as the mobile retry count.
	 */
	public static String getVRC(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		String vcRetryCount = sharedPref.getString(sharedPreferenceKey_REGISTRATION_VC_RETRY_COUNT, "0");
		return vcRetryCount;
	}

	/**
	 * Private, so outside this class the counter only moves through incrementMRC, one step at a
	 * time.
	 */
	private static boolean setMRC(Context ctxt, String mrc) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_REGISTRATION_MOBILE_RETRY_COUNT, mrc);
		editor.commit();
		return true;
	}

	private static boolean setVRC(Context ctxt, String vrc) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_REGISTRATION_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_REGISTRATION_VC_RETRY_COUNT, vrc);
		editor.commit();
		return true;
	}

	/**
	 * Reads, parses, adds one and writes back: a stored "2" becomes "3". A stored value that is
	 * not a whole number makes Integer.valueOf throw NumberFormatException, which is not caught
	 * here and reaches the caller; the method otherwise always returns true.
	 */
	public static boolean incrementMRC(Context ctxt) {
		int count = Integer.valueOf(getMRC(ctxt));
		setMRC(ctxt, String.valueOf(count + 1));
		return true;
	}

	/**
	 * Same read-parse-increment-write as incrementMRC, applied to the verification-code retry
	 * counter; "0" becomes "1" on the first failed attempt.
	 */
	public static boolean incrementVRC(Context ctxt) {
		int count = Integer.valueOf(getVRC(ctxt));
		setVRC(ctxt, String.valueOf(count + 1));
		return true;
	}

	// Shared Preferences : "PROFILE"
	private static String sharedPreferenceName_PROFILE = "PROFILE";
	/**
	 * Keys inside the PROFILE file; getUserProfileJSON reuses these exact strings as JSON field
	 * names, so renaming a key also renames that field in the profile JSON.
	 */
	private static String sharedPreferenceKey_REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
	private static String sharedPreferenceKey_SEND_PROFILE_IMAGE_TO_SERVER = "SEND_PROFILE_IMAGE_TO_SERVER";
	private static String sharedPreferenceKey_PROVISIONING_COMPLETE = "PROVISIONING_COMPLETE";
	public static String sharedPreferenceKey_UNIQUE_ID = "UNIQUE_ID";
	private static String sharedPreferenceKey_PUSH_ID = "PUSH_ID";
	private static String sharedPreferenceKey_PUSH_STATUS = "PUSH_STATUS";
	public static String sharedPreferenceKey_SCREEN_NAME = "SCREEN_NAME";
	private static String sharedPreferenceKey_EMAIL_ADDRESS = "EMAIL_ADDRESS";
	private static String sharedPreferenceKey_EMAIL_VERIFIED = "EMAIL_VERIFIED";
	public static String sharedPreferenceKey_MOBILE_NUMBER = "MOBILE_NUMBER";
	private static String sharedPreferenceKey_MOBILE_NUMBER_VERIFIED = "MOBILE_NUMBER_VERIFIED";
	private static String sharedPreferenceKey_COUNTRY = "COUNTRY";
	private static String sharedPreferenceKey_COUNTRY_CODE = "COUNTRY_CODE";
	private static String sharedPreferenceKey_LANGUAGE = "LANGUAGE";
	private static String sharedPreferenceKey_LOCALE = "LOCALE";
	private static String sharedPreferenceKey_RECEIVE_NOTIFICATION_FLAG = "RECEIVE_NOTIFICATION_FLAG";
	private static String sharedPreferenceKey_PHONE_OS = "PHONE_OS";
	private static String sharedPreferenceKey_PHONE_OS_VERSION = "PHONE_OS_VERSION";
	private static String sharedPreferenceKey_PROFILE_PICTURE_FLAG = "PROFILE_PICTURE_FLAG";
	/**
	 * Used as a key inside the PROFILE file rather than as a file name; it holds the int group
	 * counter read by getGroupCount and set to 0 by setupUserProfile.
	 */
	private static String sharedPreferenceName_GROUP_COUNT = "GROUP_COUNT";
	private static String sharedPreferenceKey_DATE_CREATED = "DATE_CREATED";
	private static String sharedPreferenceKey_DATE_LAST_UPDATED = "DATE_LAST_UPDATED";


	/**
	 * False until setRegistrationComplete, saveScreenName or setupUserProfile has stored true
	 * under the completion key.
	 */
	public static boolean registrationComplete(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		boolean registerFlag = sharedPref.getBoolean(sharedPreferenceKey_REGISTRATION_COMPLETE, false);
		return registerFlag;
	}

	/**
	 * Stores whether the profile image still has to be sent; getSendProfileImageToServer reads it
	 * back and defaults to false when it was never written.
	 */
	public static boolean setSendProfileImageToServer(Context ctxt, boolean flag) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(sharedPreferenceKey_SEND_PROFILE_IMAGE_TO_SERVER, flag);
		editor.commit();
		return true;
	}

	public static boolean getSendProfileImageToServer(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		boolean profileImageSentToServer = sharedPref.getBoolean(sharedPreferenceKey_SEND_PROFILE_IMAGE_TO_SERVER, false);
		return profileImageSentToServer;
	}

	/**
	 * Sets only the completion flag; the screen name and other profile fields are left as they
	 * are.
	 */
	public static boolean setRegistrationComplete(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(sharedPreferenceKey_REGISTRATION_COMPLETE, true);
		editor.commit();
		return true;
	}

	public static String getIPAddress(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		sharedPref.getString("IP_ADDRESS", "");
		return System.getProperty("dailygames.server", "http://203.0.113.10:8080/");
	}

	public static boolean setIPAddress(Context ctxt, String ipAddress) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		String newIpAddress = System.getProperty("dailygames.server", "http://203.0.113.10:8080/");
		editor.putString("IP_ADDRESS", newIpAddress);
		editor.commit();
		return true;

	}

	/**
	 * Returns the cached app-info text or "" when none has been stored; it sits in the PROFILE
	 * file under its own literal key, next to the profile fields.
	 */
	public static String getAppInfo(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String appInfo = sharedPref.getString("DGM_APP_INFO", "");
		return appInfo;
	}

	/**
	 * Overwrites the cached app-info text in one commit; the stored text is returned unchanged by
	 * getAppInfo.
	 */
	public static boolean setAppInfo(Context ctxt, String appInfo) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("DGM_APP_INFO", appInfo);
		editor.commit();
		return true;
	}

	/**
	 * False until setProvisioningComplete runs; setupUserProfile writes false again, so re-running
	 * profile setup clears it.
	 */
	public static boolean provisioningComplete(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		boolean registerFlag = sharedPref.getBoolean(sharedPreferenceKey_PROVISIONING_COMPLETE, false);
		return registerFlag;
	}

	public static boolean setProvisioningComplete(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(sharedPreferenceKey_PROVISIONING_COMPLETE, true);
		editor.commit();
		return true;
	}

	/**
	 * True only when the stored status equals "PUSH-READY" ignoring case; a missing status,
	 * "ID-RECEIVED" or "PUSH-NOT-READY" all give false.
	 */
	public static boolean pushReady(Context ctxt) {
		boolean resultFlag = false;
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String pushStatus = sharedPref.getString(sharedPreferenceKey_PUSH_STATUS, "");
		if((pushStatus.length() > 0) && (pushStatus.equalsIgnoreCase("PUSH-READY"))) {
			resultFlag = true;
		}
		return resultFlag;
	}

	public static String getPushStatus(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String pushStatus = sharedPref.getString(sharedPreferenceKey_PUSH_STATUS, "");
		return pushStatus;
	}

	/**
	 * Returns the stored push ID, or "" when putPushID has not been called yet.
	 */
	public static String getPushID(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String pushID = sharedPref.getString(sharedPreferenceKey_PUSH_ID, "");
		return pushID;
	}

	/**
	 * Storing an ID also sets the status to "ID-RECEIVED" in the same commit, so ID and status are
	 * written together; pushReady stays false until some caller stores "PUSH-READY" through
	 * putPushStatus.
	 */
	public static boolean putPushID(Context ctxt, String pushID) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_PUSH_ID, pushID);
		editor.putString(sharedPreferenceKey_PUSH_STATUS, "ID-RECEIVED");
		editor.commit();
		return true;
	}

	/**
	 * Overwrites the status with any text; only "PUSH-READY" makes pushReady return true.
	 */
	public static boolean putPushStatus(Context ctxt, String pushStatus) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_PUSH_STATUS, pushStatus);
		editor.commit();
		return true;
	}
	
	/**
	 * The ID saved here is what getUniqueID returns, and the group add, update, delete and status
	 * calls attach it as the "CREATOR" field of their requests.
	 */
	public static boolean saveUUID(Context ctxt, String uuid) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_UNIQUE_ID, uuid);
		editor.commit();
		return true;
	}

	/**
	 * Writes the PROFILE mobile key, which is a different file from the registration copy set by
	 * setRegistrationDataMobileNo.
	 */
	public static boolean saveMobileNumber(Context ctxt, String mobileNo) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_MOBILE_NUMBER, mobileNo);
		editor.commit();
		return true;
	}

	/**
	 * updateStatusForGroup uses this value as the member key in a group's status map, so a changed
	 * screen name makes that method look up a different entry.
	 */
	public static String getScreenName(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String screenName = sharedPref.getString(sharedPreferenceKey_SCREEN_NAME, "");
		return screenName;
	}

	public static String getMobileNumber(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String mobileNumber = sharedPref.getString(sharedPreferenceKey_MOBILE_NUMBER, "");
		return mobileNumber;
	}

	/**
	 * Saving a screen name also marks registration complete in the same commit; any exception is
	 * logged and the method still returns true.
	 */
	public static boolean saveScreenName(Context ctxt, String screenName) {
		try {
			SharedPreferences sharedPref = 
					ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(sharedPreferenceKey_SCREEN_NAME, screenName);
			editor.putBoolean(sharedPreferenceKey_REGISTRATION_COMPLETE, true);
			editor.commit();
		} catch(Exception e) {
			log("Exception while changing screen name" + e.toString());
		}
		return true;
	}

	/**
	 * Seeds the profile in a single commit: country from the network ISO code upper-cased (e.g.
	 * "in" becomes "IN"), language and locale from the default Locale, OS version from
	 * Build.VERSION.RELEASE, push status "PUSH-NOT-READY", picture and provisioning flags false,
	 * group count 0, and both date fields set to the same timestamp. Calling it again resets the
	 * group counter and provisioning flag to those starting values.
	 */
	public static boolean setupUserProfile(Context ctxt, String screenName) {
		boolean retVal = true;
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		TelephonyManager tManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
		editor.putString(sharedPreferenceKey_COUNTRY, 
				tManager.getNetworkCountryIso().toUpperCase());
		editor.putString(sharedPreferenceKey_SCREEN_NAME, screenName);
		editor.putBoolean(sharedPreferenceKey_REGISTRATION_COMPLETE, true);
		editor.putString(sharedPreferenceKey_PUSH_STATUS, "PUSH-NOT-READY");
		editor.putString(sharedPreferenceKey_LANGUAGE, Locale.getDefault().getDisplayLanguage());
		editor.putString(sharedPreferenceKey_LOCALE, Locale.getDefault().toString());
		editor.putString(sharedPreferenceKey_PHONE_OS, "Android");
		editor.putString(sharedPreferenceKey_PHONE_OS_VERSION, Build.VERSION.RELEASE);
		editor.putBoolean(sharedPreferenceKey_PROFILE_PICTURE_FLAG, false);
		editor.putBoolean(sharedPreferenceKey_PROVISIONING_COMPLETE, false);
		editor.putInt(sharedPreferenceName_GROUP_COUNT, 0);
		// Produces an ISO-like timestamp with milliseconds and a numeric zone offset, formatted in
		// the device's default time zone; the one formatted value is reused for both date fields
		// so they start out equal.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		String currentDateandTime = sdf.format(new Date());
		editor.putString(sharedPreferenceKey_DATE_CREATED, currentDateandTime);
		editor.putString(sharedPreferenceKey_DATE_LAST_UPDATED, currentDateandTime);
		editor.commit();

		return retVal;
	}

	/**
	 * Builds a flat JSON object of every profile field: stored booleans become "YES" or "NO",
	 * missing strings become "", and the int group count is turned into a string. If a put throws,
	 * the catch is silent and the partly filled object is still returned as text.
	 */
	public static String getUserProfileJSON(Context ctxt) {
		String registrationComplete = "NO";
		String provisioningComplete = "NO";
		String emailVerified = "NO";
		String mobileVerified = "NO";
		String receiveNotificationFlag = "NO";
		String profilePictureFlag = "NO";

		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);

		boolean registerFlag = sharedPref.getBoolean(sharedPreferenceKey_REGISTRATION_COMPLETE, false);
		if(registerFlag) {
			registrationComplete = "YES";
		}

		registerFlag = sharedPref.getBoolean(sharedPreferenceKey_PROVISIONING_COMPLETE, false);
		if(registerFlag) {
			provisioningComplete = "YES";
		}

		boolean emailFlag = sharedPref.getBoolean(sharedPreferenceKey_EMAIL_VERIFIED, false);
		if(emailFlag) {
			emailVerified = "YES";
		}
		boolean mobileFlag = sharedPref.getBoolean(sharedPreferenceKey_MOBILE_NUMBER_VERIFIED, false);
		if(mobileFlag) {
			mobileVerified = "YES";
		}

		boolean rnFlag = sharedPref.getBoolean(sharedPreferenceKey_RECEIVE_NOTIFICATION_FLAG, false);
		if(rnFlag) {
			receiveNotificationFlag = "YES";
		}

		boolean ppFlag = sharedPref.getBoolean(sharedPreferenceKey_PROFILE_PICTURE_FLAG, false);
		if(ppFlag) {
			profilePictureFlag = "YES";
		}

		JSONObject userProfileJSON = new JSONObject();
		try {
			userProfileJSON.put(sharedPreferenceKey_REGISTRATION_COMPLETE, registrationComplete);
			userProfileJSON.put(sharedPreferenceKey_PROVISIONING_COMPLETE, provisioningComplete);
			userProfileJSON.put(sharedPreferenceKey_EMAIL_VERIFIED, emailVerified);
			userProfileJSON.put(sharedPreferenceKey_MOBILE_NUMBER_VERIFIED, mobileVerified);
			userProfileJSON.put(sharedPreferenceKey_RECEIVE_NOTIFICATION_FLAG, receiveNotificationFlag);
			userProfileJSON.put(sharedPreferenceKey_PROFILE_PICTURE_FLAG, profilePictureFlag);

			// Field names are the preference keys themselves, e.g. "SCREEN_NAME", so the JSON
			// mirrors the stored layout one to one.
			userProfileJSON.put(sharedPreferenceKey_UNIQUE_ID, sharedPref.getString(sharedPreferenceKey_UNIQUE_ID, ""));
			userProfileJSON.put(sharedPreferenceKey_PUSH_ID, sharedPref.getString(sharedPreferenceKey_PUSH_ID, ""));
			userProfileJSON.put(sharedPreferenceKey_PUSH_STATUS, sharedPref.getString(sharedPreferenceKey_PUSH_STATUS, ""));
			userProfileJSON.put(sharedPreferenceKey_SCREEN_NAME, sharedPref.getString(sharedPreferenceKey_SCREEN_NAME, ""));
			userProfileJSON.put(sharedPreferenceKey_EMAIL_ADDRESS, sharedPref.getString(sharedPreferenceKey_EMAIL_ADDRESS, ""));
			userProfileJSON.put(sharedPreferenceKey_MOBILE_NUMBER, sharedPref.getString(sharedPreferenceKey_MOBILE_NUMBER, ""));
			userProfileJSON.put(sharedPreferenceKey_COUNTRY, sharedPref.getString(sharedPreferenceKey_COUNTRY, ""));
			userProfileJSON.put(sharedPreferenceKey_COUNTRY_CODE, sharedPref.getString(sharedPreferenceKey_COUNTRY_CODE, ""));
			userProfileJSON.put(sharedPreferenceKey_LANGUAGE, sharedPref.getString(sharedPreferenceKey_LANGUAGE, ""));
			userProfileJSON.put(sharedPreferenceKey_LOCALE, sharedPref.getString(sharedPreferenceKey_LOCALE, ""));
			userProfileJSON.put(sharedPreferenceKey_PHONE_OS, sharedPref.getString(sharedPreferenceKey_PHONE_OS, ""));
			userProfileJSON.put(sharedPreferenceKey_PHONE_OS_VERSION, sharedPref.getString(sharedPreferenceKey_PHONE_OS_VERSION, ""));
			// The counter is an int in preferences but is written as a string here, matching the
			// all-string style of the other fields.
			userProfileJSON.put(sharedPreferenceName_GROUP_COUNT, String.valueOf(sharedPref.getInt(sharedPreferenceName_GROUP_COUNT, 0)));

			userProfileJSON.put(sharedPreferenceKey_DATE_CREATED, sharedPref.getString(sharedPreferenceKey_DATE_CREATED, ""));
			userProfileJSON.put(sharedPreferenceKey_DATE_LAST_UPDATED, sharedPref.getString(sharedPreferenceKey_DATE_LAST_UPDATED, ""));
		} catch (Exception e) {
		} 
		return (userProfileJSON.toString());
	}

	/**
	 * Returns "" until saveUUID has stored an ID.
	 */
	public static String getUniqueID(Context ctx) {
		SharedPreferences sharedPref = 
				ctx.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String uniqueID = sharedPref.getString(sharedPreferenceKey_UNIQUE_ID, "");
		return uniqueID;
	}

	/**
	 * Field names used inside each group JSON object and inside member objects in GROUP_MEMBERS;
	 * most are public so other classes read and write the same fields.
	 */
	public static String sharedPreferenceKey_GROUP_NAME = "GROUP_NAME";
	public static String sharedPreferenceKey_GROUP_ID = "GROUP_ID";
	public static String sharedPreferenceKey_GROUP_UNIQUEID = "GROUP_UNIQUEID";
	public static String sharedPreferenceKey_SPORTS_NAME = "SPORTS_NAME";
	public static String sharedPreferenceKey_PLAY_DAYS = "PLAY_DAYS";
	public static String sharedPreferenceKey_PLAY_TIME = "PLAY_TIME";
	public static String sharedPreferenceKey_REMINDER_FLAG = "REMINDER_FLAG";
	public static String sharedPreferenceKey_REMINDER_TIME = "REMINDER_TIME";
	public static String sharedPreferenceKey_SNOOZE_TIME = "SNOOZE_TIME";
	private static String sharedPreferenceKey_ADMIN_FLAG = "ADMIN_FLAG";
	private static String sharedPreferenceKey_NUMBER_OF_MEMBERS = "NUMBER_OF_MEMBERS";
	public static String sharedPreferenceKey_GROUP_MEMBERS = "GROUP_MEMBERS";
	public static String sharedPreferenceKey_GROUP_MEMBER_NAME = "GROUP_MEMBER_NAME";
	public static String sharedPreferenceKey_GROUP_MEMBER_ID = "GROUP_MEMBER_ID";
	public static String sharedPreferenceKey_GROUP_MEMBER_EMAIL = "GROUP_MEMBER_EMAIL";
	public static String sharedPreferenceKey_GROUP_MEMBER_MOBILE = "GROUP_MEMBER_MOBILE";
	public static String sharedPreferenceKey_GROUP_MEMBER_CONTACT_ID = "GROUP_MEMBER_CONTACT_ID";
	public static String sharedPreferenceKey_GROUP_MEMBER_STATUS = "GROUP_MEMBER_STATUS";
	public static String sharedPreferenceKey_GROUP_MEMBER_ADMIN = "GROUP_MEMBER_ADMIN";
	public static String sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG = "GROUP_MEMBER_ADMIN_FLAG";
	private static String sharedPreferenceKey_GROUP_MEMBER_INVITE_CODE = "GROUP_MEMBER_INVITE_CODE";
	public static String sharedPreferenceKey_GROUP_MEMBER_GAME_STATUS = "GROUP_MEMBER_GAME_STATUS";
	private static String sharedPreferenceKey_GROUP_MEMBER_STATUS_TEXT = "GROUP_MEMBER_STATUS_TEXT";
	// Shared Preferences : "DAILY_GAMES_GROUP"
	private static String sharedPreferenceName_DAILY_GAMES_GROUP = "DAILY_GAMES_GROUP";
	/**
	 * The whole group list is one string under GROUP_LIST: a JSON array whose elements are group
	 * objects already serialized to strings, so readers rebuild each entry with new
	 * JSONObject(element.toString()).
	 */
	private static String sharedPreferenceKey_GROUP_LIST = "GROUP_LIST";

	/**
	 * Creates a local group with ID "<name>-<n>", appends it to the stored list, bumps the group
	 * counter, then either queues "<ID>-ADD" when offline or, when online, starts ApiService with
	 * the group JSON plus a CREATOR field. The new group has ADMIN_FLAG "YES" and no
	 * GROUP_UNIQUEID; saveGroupUUID is the method that adds one. The local ID is returned even if
	 * writing the list failed.
	 */
	public static String addNewGroup(Context ctxt, 
			String currentGroupName, String newSportsName, String memberList, int numberOfMembers, 
			String playDays, String playTime,
			String reminderFlag, String reminderTime, String snoozeTime) {
		// Example: with count 2 and name "Tennis" the first candidate is "Tennis-3"; if
		// getGroupJSONForId finds that ID, the loop tries "Tennis-4", and so on until a free one
		// turns up.
		int groupCount = getGroupCount(ctxt);
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE);
		String groupList = sharedPref.getString(sharedPreferenceKey_GROUP_LIST, "");

		JSONObject newGroupJSON = new JSONObject();
		String groupID = "";
		// The count goes down when a group is deleted, so its next number may still be in use.
		while(getGroupJSONForId(ctxt, currentGroupName + "-" + String.valueOf(groupCount+1)) != null) {
			// Only the local counter copy moves; the stored count changes later, through
			// incrementGroupCount.
			groupCount++;
		}
		try {
			newGroupJSON.put(sharedPreferenceKey_GROUP_NAME, currentGroupName);
			// Built from the same expression the loop tested, so the stored ID is the first free
			// one it found.
			newGroupJSON.put(sharedPreferenceKey_GROUP_ID, currentGroupName + "-" + String.valueOf(groupCount+1));
			groupID = currentGroupName + "-" + String.valueOf(groupCount+1);
			newGroupJSON.put(sharedPreferenceKey_SPORTS_NAME, newSportsName);
			newGroupJSON.put(sharedPreferenceKey_PLAY_DAYS, playDays);
			newGroupJSON.put(sharedPreferenceKey_PLAY_TIME, playTime);
			newGroupJSON.put(sharedPreferenceKey_REMINDER_FLAG, reminderFlag);
			newGroupJSON.put(sharedPreferenceKey_REMINDER_TIME, reminderTime);
			newGroupJSON.put(sharedPreferenceKey_SNOOZE_TIME, snoozeTime);
			newGroupJSON.put(sharedPreferenceKey_ADMIN_FLAG, "YES");
			newGroupJSON.put(sharedPreferenceKey_NUMBER_OF_MEMBERS, String.valueOf(numberOfMembers));
			newGroupJSON.put(sharedPreferenceKey_GROUP_MEMBERS, memberList);
		} catch(Exception e) {
			log("Exception while adding group" + e.toString());
		}
		
		SharedPreferences.Editor editor = 
				ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE).edit();
		if(groupList == "") {
			JSONArray groupListJsonArray = new JSONArray();
			// The element is the object's string form, not the object itself, matching how every
			// reader rebuilds entries from their text.
			groupListJsonArray.put(newGroupJSON.toString());
			editor.putString(sharedPreferenceKey_GROUP_LIST, groupListJsonArray.toString());
			editor.commit();
			incrementGroupCount(ctxt);
		} else {
			try {
				// If the stored list cannot be parsed, the silent catch leaves both the list and
				// the counter unchanged, though the server call below still runs.
				JSONArray groupListJsonArray = new JSONArray(groupList);
				groupListJsonArray.put(newGroupJSON.toString());
				editor.putString(sharedPreferenceKey_GROUP_LIST, groupListJsonArray.toString());
				editor.commit();
				incrementGroupCount(ctxt);
			} catch(Exception e) {
			}
		}
		// The local write has already happened, so the group exists on the device whichever branch
		// runs.
		if(!DailygamesUtils.checkNetworkStatus(ctxt)) {
			// Offline: queue the new group so it is sent to the server later
			Qutility.addGroupChangeToQ(ctxt, groupID+"-ADD");
		} else {
			try {
				String uniqueID = getUniqueID(ctxt);
				// CREATOR goes only into the copy sent to the server; the stored entry was
				// serialized before this put, so it has no CREATOR field.
				newGroupJSON.put("CREATOR", uniqueID);
				callAPIServiceToAddGroup(ctxt, newGroupJSON.toString());
			} catch(Exception e) {
				log("Error While calling callAPIServiceToAddGroup");
			}
		}
		return groupID;
	}

	/**
	 * Starts ApiService with ADD_GROUP_API and the group JSON; the network work happens in the
	 * service, so this returns as soon as the start request is made.
	 */
	public static void callAPIServiceToAddGroup(Context ctx, String groupJson) {
		log("<callAPIServiceToAddGroup>Going to call ApiService!");
		Intent intent = new Intent(ctx, ApiService.class);
		intent.setAction(ADD_GROUP_API);
		intent.putExtra(GROUP_JSON, groupJson);
		ctx.startService(intent);
		log("<callAPIServiceToAddGroup>Call Complete ApiService!");
	}

	/**
	 * Looks the group up by local or unique ID, overwrites its fields with the passed values,
	 * writes the list back with that entry replaced, and then, depending on sendToServer and the
	 * network, sends or queues the change. A group without GROUP_UNIQUEID is never sent or queued.
	 * An unknown ID gives a null lookup; the resulting exceptions are caught and logged, and the
	 * stored list is rewritten with its entries unchanged.
	 */
	public static boolean updateGroup(Context ctxt, String groupIdFromScreen, 
			String currentGroupName, String newSportsName, String memberList, 
			int numberOfMembers, String playDays, 
			String playTime, String reminderFlag, 
			String reminderTime, String snoozeTime, 
			boolean sendToServer) {

		JSONObject newGroupJSON = getGroupJSONForId(ctxt, groupIdFromScreen);

		try {
			// Each field is written only when it differs ignoring case. A field missing from the
			// stored group makes getString throw, so the fields after it are not updated, while
			// the list is still rewritten with whatever was changed up to that point.
			if(!newGroupJSON.getString(sharedPreferenceKey_GROUP_NAME).equalsIgnoreCase(currentGroupName)) {
				newGroupJSON.put(sharedPreferenceKey_GROUP_NAME, currentGroupName);
			} 
			if(!newGroupJSON.getString(sharedPreferenceKey_SPORTS_NAME).equalsIgnoreCase(newSportsName)) {
				newGroupJSON.put(sharedPreferenceKey_SPORTS_NAME, newSportsName);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_PLAY_DAYS).equalsIgnoreCase(playDays)) {
				newGroupJSON.put(sharedPreferenceKey_PLAY_DAYS, playDays);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_PLAY_TIME).equalsIgnoreCase(playTime)) {
				newGroupJSON.put(sharedPreferenceKey_PLAY_TIME, playTime);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_REMINDER_FLAG).equalsIgnoreCase(reminderFlag)) {
				newGroupJSON.put(sharedPreferenceKey_REMINDER_FLAG, reminderFlag);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_REMINDER_TIME).equalsIgnoreCase(reminderTime)) {
				newGroupJSON.put(sharedPreferenceKey_REMINDER_TIME, reminderTime);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_SNOOZE_TIME).equalsIgnoreCase(snoozeTime)) {
				newGroupJSON.put(sharedPreferenceKey_SNOOZE_TIME, snoozeTime);
			}
			// ADMIN_FLAG is forced to "YES" on every update made through this method.
			if(!newGroupJSON.getString(sharedPreferenceKey_ADMIN_FLAG).equalsIgnoreCase("YES")) {
				newGroupJSON.put(sharedPreferenceKey_ADMIN_FLAG, "YES");
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_NUMBER_OF_MEMBERS).equalsIgnoreCase(String.valueOf(numberOfMembers))) {
				newGroupJSON.put(sharedPreferenceKey_NUMBER_OF_MEMBERS, String.valueOf(numberOfMembers));
			}
			// Members are replaced unconditionally, since the list text is not compared.
			newGroupJSON.put(sharedPreferenceKey_GROUP_MEMBERS, memberList);
		} catch(Exception e) {
			log("Exception while updating group details" + e.toString());
		}

		// The list is rebuilt element by element so the order is kept; entries are matched on
		// GROUP_ID only, so callers pass the local ID, as setMemberInvitationStatus does.
		JSONArray groupListResultJsonArray = new JSONArray();
		try {
			JSONArray groupListJsonArray = new JSONArray(getGroupList(ctxt));
			for(int i=0; i<groupListJsonArray.length(); i++) {
				JSONObject groupItem = new JSONObject(groupListJsonArray.get(i).toString());
				// An entry without GROUP_ID makes getString throw, which abandons the whole
				// rewrite and leaves the stored list as it was.
				String groupIdFromDB = groupItem.getString(sharedPreferenceKey_GROUP_ID);
				if(groupIdFromDB.equalsIgnoreCase(groupIdFromScreen)) {
					groupListResultJsonArray.put(newGroupJSON.toString());
				} else {
					groupListResultJsonArray.put(groupItem.toString());
				}
			}
			SharedPreferences.Editor editor = 
					ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_GROUP_LIST, groupListResultJsonArray.toString());
			editor.commit();
		} catch(Exception e) {
			log("<updateGroup> Exception 1 : " + e.toString());
		}

		// With sendToServer false, as setMemberInvitationStatus passes, the change stays local;
		// otherwise it is sent now when a network exists, or queued as "<uniqueID>-UPDATE" when
		// none does.
		if(DailygamesUtils.checkNetworkStatus(ctxt) && sendToServer) {
			try {
				if(newGroupJSON.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
					String uniqueID = getUniqueID(ctxt);
					newGroupJSON.put("CREATOR", uniqueID);
					callAPIServiceToUpdateGroup(ctxt, newGroupJSON.toString());
				}
			} catch(Exception e) {
				log("Error While calling callAPIServiceToUpdateGroup");
			}
		} else if(sendToServer) {
			try {
				if(newGroupJSON.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
					Qutility.addGroupChangeToQ(ctxt, 
							newGroupJSON.getString(sharedPreferenceKey_GROUP_UNIQUEID) + "-UPDATE");
				}
			} catch(Exception e) {
			}
		}

		return true;
	}

	/**
	 * Applies a group change received from the server: both the lookup and the list replacement
	 * use the unique ID, and optString gives "" for entries without one, so those are copied
	 * through unchanged. Reminder settings and the admin flag keep their stored values; play days,
	 * member count and members are always overwritten. Nothing is sent back or queued, so a
	 * server-side change does not echo back to the server.
	 */
	public static boolean updateGroupFromServer(Context ctxt, String groupUniqueID, String groupIdFromScreen, 
			String currentGroupName, String newSportsName, String memberList, 
			int numberOfMembers, String playDays, 
			String playTime) {
		JSONObject newGroupJSON = getGroupJSONForId(ctxt, groupUniqueID);
		log("Selected Group For Update: " + newGroupJSON);
		try {
			if(!newGroupJSON.getString(sharedPreferenceKey_GROUP_NAME).equalsIgnoreCase(currentGroupName)) {
				newGroupJSON.put(sharedPreferenceKey_GROUP_NAME, currentGroupName);
			} 
			if(!newGroupJSON.getString(sharedPreferenceKey_SPORTS_NAME).equalsIgnoreCase(newSportsName)) {
				newGroupJSON.put(sharedPreferenceKey_SPORTS_NAME, newSportsName);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_PLAY_TIME).equalsIgnoreCase(playTime)) {
				newGroupJSON.put(sharedPreferenceKey_PLAY_TIME, playTime);
			}
			newGroupJSON.put(sharedPreferenceKey_PLAY_DAYS, playDays);
			newGroupJSON.put(sharedPreferenceKey_NUMBER_OF_MEMBERS, String.valueOf(numberOfMembers));
			newGroupJSON.put(sharedPreferenceKey_GROUP_MEMBERS, memberList);
		} catch(Exception e) {
			log("Exception while updating group details" + e.toString());
		}

		// Save the updated group list to SharedPreference
		JSONArray groupListResultJsonArray = new JSONArray();
		try {
			JSONArray groupListJsonArray = new JSONArray(getGroupList(ctxt));
			for(int i=0; i<groupListJsonArray.length(); i++) {
				JSONObject groupItem = new JSONObject(groupListJsonArray.get(i).toString());
				// Local-only groups give "" here, so they never match a non-empty unique ID and
				// are kept as they are.
				String groupIdFromDB = groupItem.optString(sharedPreferenceKey_GROUP_UNIQUEID);
				log("IN groupID: " + groupUniqueID);
				log("DB groupID: " + groupIdFromDB);
				if(groupIdFromDB.equalsIgnoreCase(groupUniqueID)) {
					log("UPDATING");
					groupListResultJsonArray.put(newGroupJSON.toString());
				} else {
					log("SKIPPING");
					groupListResultJsonArray.put(groupItem.toString());
				}
			}
			SharedPreferences sharedPref = 
					ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(sharedPreferenceKey_GROUP_LIST, groupListResultJsonArray.toString());
			editor.commit();
		} catch(Exception e) {
			log("<updateGroupFromServer> Exception: " + e.toString());
		}

		return true;
	}

	/**
	 * Changes only play days and the reminder fields of the matched group and rewrites the list,
	 * matching on the local GROUP_ID as updateGroup does. Nothing is sent or queued, and no alarm
	 * is touched here; setAlarmForGroup and setupRemindersAndResets read these stored fields when
	 * they next run.
	 */
	public static boolean updateReminderDetails(Context ctxt, String groupIdFromScreen,  
			String reminderFlag, String reminderTime, String snoozeTime, String playDays) {
		JSONObject newGroupJSON = getGroupJSONForId(ctxt, groupIdFromScreen);

		try {
			if(!newGroupJSON.getString(sharedPreferenceKey_PLAY_DAYS).equalsIgnoreCase(playDays)) {
				newGroupJSON.put(sharedPreferenceKey_PLAY_DAYS, playDays);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_REMINDER_FLAG).equalsIgnoreCase(reminderFlag)) {
				newGroupJSON.put(sharedPreferenceKey_REMINDER_FLAG, reminderFlag);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_REMINDER_TIME).equalsIgnoreCase(reminderTime)) {
				newGroupJSON.put(sharedPreferenceKey_REMINDER_TIME, reminderTime);
			}
			if(!newGroupJSON.getString(sharedPreferenceKey_SNOOZE_TIME).equalsIgnoreCase(snoozeTime)) {
				newGroupJSON.put(sharedPreferenceKey_SNOOZE_TIME, snoozeTime);
			}
		} catch(Exception e) {
			log("Exception while updating group details" + e.toString());
		}

		JSONArray groupListResultJsonArray = new JSONArray();
		try {
			JSONArray groupListJsonArray = new JSONArray(getGroupList(ctxt));
			for(int i=0; i<groupListJsonArray.length(); i++) {
				JSONObject groupItem = new JSONObject(groupListJsonArray.get(i).toString());
				String groupIdFromDB = groupItem.getString(sharedPreferenceKey_GROUP_ID);
				if(groupIdFromDB.equalsIgnoreCase(groupIdFromScreen)) {
					groupListResultJsonArray.put(newGroupJSON.toString());
				} else {
					groupListResultJsonArray.put(groupItem.toString());
				}
			}
			SharedPreferences.Editor editor = 
					ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_GROUP_LIST, groupListResultJsonArray.toString());
			editor.commit();
		} catch(Exception e) {
			//Noop
		}

		return true;
	}

	/**
	 * Starts ApiService with UPDATE_GROUP_API and the group JSON, which at this point already
	 * carries the CREATOR field set by updateGroup.
	 */
	public static void callAPIServiceToUpdateGroup(Context ctx, String groupJson) {
		log("<callAPIServiceToUpdateGroup>Going to call ApiService!");
		Intent intent = new Intent(ctx, ApiService.class);
		intent.setAction(UPDATE_GROUP_API);
		intent.putExtra(GROUP_JSON, groupJson);
		ctx.startService(intent);
		log("<callAPIServiceToUpdateGroup>Call Complete ApiService!");
	}

	/**
	 * True when any stored group's GROUP_UNIQUEID equals the input ignoring case; local IDs are
	 * not checked, so a group still waiting for its unique ID reports false. A malformed element
	 * is logged and skipped, and an empty or unparsable list gives false.
	 */
	public static boolean checkGroupExists(Context ctxt, String groupIdInput) {
		boolean result = false;
		log("Going to read sharedPreference");
		SharedPreferences sharedPref = ctxt.getSharedPreferences(
				sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE);
		String groupList = sharedPref.getString(sharedPreferenceKey_GROUP_LIST, "");
		log("Group List ------------->" + " " + groupList);
		log("After reading sharedPreference");
		
		try {
			JSONArray jArray = new JSONArray(getGroupList(ctxt));
			log("Group JSON Array: " + jArray.toString());
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject oneObject = null;
				try {
					oneObject = new JSONObject(jArray.get(i).toString());
					log("Group JSON: " + oneObject.toString());
					if(oneObject.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
						if (oneObject.getString(sharedPreferenceKey_GROUP_UNIQUEID).equalsIgnoreCase(groupIdInput)) {
							result = true;
						} 
					}
				} catch (JSONException e) {
					log("Exception 1: " + e.toString());
				}
			} 
		} catch(Exception e) {
			log("Exception 2: " + e.toString());
		}
		return result;
	}

	/**
	 * Returns a freshly parsed JSONObject for the first stored group whose local GROUP_ID, or
	 * failing that its GROUP_UNIQUEID, matches the input ignoring case; null when none matches or
	 * the list is empty. Because the result is a new parse, changes to it are not stored until a
	 * caller writes the list back.
	 */
	public static JSONObject getGroupJSONForId(Context ctxt, String groupIdInput) {
		log("Going to read sharedPreference");
		SharedPreferences sharedPref = ctxt.getSharedPreferences(
				sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE);
		String groupList = sharedPref.getString(sharedPreferenceKey_GROUP_LIST, "");
		log("Group List ------------->" + " " + groupList);
		log("After reading sharedPreference");
		try {
			JSONArray jArray = new JSONArray(getGroupList(ctxt));
			log("Group JSON Array: " + jArray.toString());
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject oneObject = null;
				try {
					oneObject = new JSONObject(jArray.get(i).toString());
					log("Group JSON: " + oneObject.toString());
					// Matches either the local group ID or the server-assigned unique ID
					String groupId = oneObject.getString(sharedPreferenceKey_GROUP_ID);
					// An entry lacking GROUP_ID throws before this test and is skipped by the
					// inner catch, even if its unique ID would have matched.
					if (groupId.equalsIgnoreCase(groupIdInput)) {
						return oneObject; 
					} else if(oneObject.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
						if (oneObject.getString(sharedPreferenceKey_GROUP_UNIQUEID).equalsIgnoreCase(groupIdInput)) {
							return oneObject; 
						} 
					} 
				} catch (JSONException e) {
					log("Exception 1: " + e.toString());
				}
			} 
		} catch(Exception e) {
			log("Exception 2: " + e.toString());
		}
		return null;
	}

	/**
	 * Removes the group whose GROUP_ID matches, clears its chat and status files under both its
	 * local and unique IDs, decrements the counter and writes the shortened list. With serverFlag
	 * "1" the server is then told: online, leaveFlag chooses LEAVE_GROUP_API over
	 * DELETE_GROUP_API; offline, only "<uniqueID>-DELETE" is queued whatever leaveFlag is. A group
	 * without a unique ID is never reported to the server.
	 */
	public static void deleteGroupByLocalId(String groupId, Context ctxt, String serverFlag, boolean leaveFlag) {
		JSONArray groupListResultJsonArray = new JSONArray();
		boolean groupSelectedFlag = false;
		JSONObject deletedGroup = new JSONObject();

		log("-------------------------------------------------------------------------------------------------------");
		log("GROUP TO DELETE: " + groupId);
		try {
			JSONArray groupListJsonArray = new JSONArray(getGroupList(ctxt));
			for(int i=0; i<groupListJsonArray.length(); i++) {
				JSONObject groupItem = new JSONObject(groupListJsonArray.get(i).toString());
				log("Processing group ITEM: " + groupItem);
				if(groupItem.has(sharedPreferenceKey_GROUP_ID)) {
					log("GROUP has LOCAL ID : " + groupItem.getString(sharedPreferenceKey_GROUP_ID));
					log("INPUT GROUP ID : " + groupId);
					String groupIdFromDB = groupItem.getString(sharedPreferenceKey_GROUP_ID);
					if(groupIdFromDB.equalsIgnoreCase(groupId)) {
						groupSelectedFlag = true;
						deletedGroup = groupItem;

						// Runs once per matching entry and before the list commit.
						decrementGroupCount(ctxt);
						try {
							// The unique ID stays empty when the group was never given one; the
							// second chat and status clears below then use that empty value as the
							// ID part of their file names.
							String groupUniqueID = "";
							if(groupItem.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
								groupUniqueID = groupItem.getString(sharedPreferenceKey_GROUP_UNIQUEID);
							}
							// Delete Chat for group
							deleteChatForGroupID(ctxt, groupId);
							// Delete Chat for group
							deleteChatForGroupID(ctxt, groupUniqueID);
							//
							//Delete shared preference for status for group
							//
							SharedPreferences statusPrefLocal = 
									ctxt.getSharedPreferences(groupId + "STATUS", Context.MODE_PRIVATE);
							// Chat and status data each live in a preference file named by a group
							// ID plus a suffix, so clearing the file removes them; both ID forms
							// are cleared because the chat and status methods here accept either
							// form as the key.
							statusPrefLocal.edit().clear().commit();
							SharedPreferences statusPrefUnique = 
									ctxt.getSharedPreferences(groupUniqueID + "STATUS", Context.MODE_PRIVATE);
							statusPrefUnique.edit().clear().commit();
						} catch(Exception e) {
							log("Exception while deleting CHAT/STATUS from shared preferences for group: " 
									+ groupId + " Exception: " + e.toString());
						}
					} else {
						groupListResultJsonArray.put(groupItem.toString());
					} 
				}
			}
			// An unknown ID returns here before the list is written, so nothing is stored, cleared
			// or sent.
			if(!groupSelectedFlag) {
				log("<deleteGroupById> Invalid Group ID :" + groupId);
				return;
			}
			log("Selected group ITEM: " + deletedGroup);
			SharedPreferences.Editor editor = 
					ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_GROUP_LIST, groupListResultJsonArray.toString());
			editor.commit();
			// serverFlag "0", as saveGroupUUID passes, keeps the removal local so an entry can be
			// replaced without telling the server.
			if(serverFlag.equalsIgnoreCase("1")) {
				if(!DailygamesUtils.checkNetworkStatus(ctxt)) {
					if(deletedGroup.has(sharedPreferenceKey_GROUP_UNIQUEID))  {
						Qutility.addGroupChangeToQ(ctxt, 
								deletedGroup.getString(sharedPreferenceKey_GROUP_UNIQUEID)+"-DELETE");
					}
				} else {
					try {
						if(deletedGroup.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
							String uniqueID = getUniqueID(ctxt);
							if(leaveFlag) {
								deletedGroup.put("CREATOR", uniqueID);
								callAPIServiceToLeaveGroup(ctxt, deletedGroup.toString());
							} else {
								deletedGroup.put("CREATOR", uniqueID);
								callAPIServiceToDeleteGroup(ctxt, deletedGroup.toString());
							}
						}
					} catch(Exception e) {
						log("Error While calling callAPIServiceToDeleteGroup");
					}
				}
			}
		} catch(Exception e) {
			log("Exception while deleting : " + e.toString());
		}
		log("-------------------------------------------------------------------------------------------------------");
	}

	/**
	 * Same flow as deleteGroupByLocalId but matching GROUP_UNIQUEID; entries without one are
	 * always kept. There is no leave option, so the online path always uses DELETE_GROUP_API. Chat
	 * and status are cleared under the matched entry's local ID and under the given unique ID.
	 */
	public static void deleteGroupByUniqueId(String groupId, Context ctxt, String serverFlag) {
		JSONArray groupListResultJsonArray = new JSONArray();
		boolean groupSelectedFlag = false;
		JSONObject deletedGroup = new JSONObject();

		log("-------------------------------------------------------------------------------------------------------");
		log("GROUP TO DELETE: " + groupId);
		try {
			JSONArray groupListJsonArray = new JSONArray(getGroupList(ctxt));
			for(int i=0; i<groupListJsonArray.length(); i++) {
				JSONObject groupItem = new JSONObject(groupListJsonArray.get(i).toString());
				log("Processing group ITEM: " + groupItem);
				if(groupItem.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
					log("GROUP has UNIQUE ID : " + groupItem.getString(sharedPreferenceKey_GROUP_UNIQUEID));
					log("INPUT GROUP ID : " + groupId);
					String groupIdFromDB = groupItem.getString(sharedPreferenceKey_GROUP_UNIQUEID);
					if(groupIdFromDB.equalsIgnoreCase(groupId)) {
						groupSelectedFlag = true;
						deletedGroup = groupItem;

						decrementGroupCount(ctxt);
						// Reading the local ID throws if the entry lacks one; the catch then skips
						// every clear below, but the group is still dropped from the list.
						try {
							// Delete Chat for group
							String localID = groupItem.getString(sharedPreferenceKey_GROUP_ID);
							deleteChatForGroupID(ctxt, localID);
							SharedPreferences statusPref = 
									ctxt.getSharedPreferences(localID + "STATUS", Context.MODE_PRIVATE);
							statusPref.edit().clear().commit();
							// Delete Chat for group
							deleteChatForGroupID(ctxt, groupId);
							SharedPreferences statusPrefUnique = 
									ctxt.getSharedPreferences(groupId + "STATUS", Context.MODE_PRIVATE);
							statusPrefUnique.edit().clear().commit();
						} catch(Exception e) {
							log("Exception while deleting CHAT/STATUS from shared preferences for group: " 
									+ groupId + " Exception: " + e.toString());
						}
					} else {
						groupListResultJsonArray.put(groupItem.toString());
					} 
				} else {
					groupListResultJsonArray.put(groupItem.toString());
				}
			}
			if(!groupSelectedFlag) {
				log("<deleteGroupById> Invalid Group ID :" + groupId);
				return;
			}
			log("Selected group ITEM: " + deletedGroup);
			SharedPreferences.Editor editor = 
					ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_GROUP_LIST, groupListResultJsonArray.toString());
			editor.commit();
			if(serverFlag.equalsIgnoreCase("1")) {
				if(!DailygamesUtils.checkNetworkStatus(ctxt)) {
					if(deletedGroup.has(sharedPreferenceKey_GROUP_UNIQUEID))  {
						Qutility.addGroupChangeToQ(ctxt, 
								deletedGroup.getString(sharedPreferenceKey_GROUP_UNIQUEID)+"-DELETE");
					}
				} else {
					try {
						if(deletedGroup.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
							String uniqueID = getUniqueID(ctxt);
							deletedGroup.put("CREATOR", uniqueID);
							callAPIServiceToDeleteGroup(ctxt, deletedGroup.toString());
						}
					} catch(Exception e) {
						log("Error While calling callAPIServiceToDeleteGroup");
					}
				}
			}
		} catch(Exception e) {
			log("Exception while deleting : " + e.toString());
		}
		log("-------------------------------------------------------------------------------------------------------");
	}

	/**
	 * Starts ApiService with LEAVE_GROUP_API; used by deleteGroupByLocalId when leaveFlag is true
	 * and a network is present.
	 */
	public static void callAPIServiceToLeaveGroup(Context ctx, String groupJson) {
		log("<callAPIServiceToLeaveGroup>Going to call ApiService!");
		Intent intent = new Intent(ctx, ApiService.class);
		intent.setAction(LEAVE_GROUP_API);
		intent.putExtra(GROUP_JSON, groupJson);
		ctx.startService(intent);
		log("<callAPIServiceToLeaveGroup>Call Complete ApiService!");
	}

	/**
	 * Starts ApiService with DELETE_GROUP_API and the deleted group's JSON, which carries CREATOR
	 * set by the caller.
	 */
	public static void callAPIServiceToDeleteGroup(Context ctx, String groupJson) {
		log("<callAPIServiceToDeleteGroup>Going to call ApiService!");
		Intent intent = new Intent(ctx, ApiService.class);
		intent.setAction(DELETE_GROUP_API);
		intent.putExtra(GROUP_JSON, groupJson);
		ctx.startService(intent);
		log("<callAPIServiceToDeleteGroup>Call Complete ApiService!");
	}
	
	/**
	 * Deletes each chat's thumbnail file "<photoID>-THUMB.png" from internal storage, then clears
	 * the group's chat preference file, count included. Returns true only when a non-empty chat
	 * list was found and processed; with no list it returns false and does not touch the file. A
	 * parse error stops the loop, skips the clear and returns false.
	 */
	public static boolean deleteChatForGroupID(Context ctxt ,String groupID) {
		boolean result = false;
		try {
			String chatList = getChatForGroupID(ctxt, groupID);
			if(!chatList.equalsIgnoreCase("")) {
				JSONArray chatJsonArray = new JSONArray(chatList);
				for(int j=0; j<chatJsonArray.length(); j++) {
					JSONObject chatListForTheGroup = new JSONObject(chatJsonArray.get(j).toString());
					// setChatForGroupID always writes CHAT_PHOTO_ID, so chats saved through it are
					// all checked; the exists() test keeps deleteFile from being called for
					// thumbnails that were never saved.
					if(chatListForTheGroup.has(sharedPreferenceKey_CHAT_PHOTO_ID)) {
						String chatPhotoID = 
								chatListForTheGroup.getString(sharedPreferenceKey_CHAT_PHOTO_ID)+ "-THUMB.png";
						File file = new File(ctxt.getFilesDir(), chatPhotoID);
						DailygamesUtils.log("Chat Photo File Name: " + chatPhotoID);
						if(file.exists()) {
							DailygamesUtils.log("Deleting Chat Photo File: " + chatPhotoID);
							ctxt.deleteFile(chatPhotoID);
						} 
					}
				}
				SharedPreferences chatPref = 
						ctxt.getSharedPreferences(groupID + "CHAT", Context.MODE_PRIVATE);
				chatPref.edit().clear().commit();
				result = true;
			}
		} catch(Exception e) {
			log("Exception while deleting CHAT from shared preferences for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Appends an already serialized group JSON to the stored list and bumps the counter, with no
	 * ID generation, duplicate check or server call; saveGroupUUID uses it to put a group back. If
	 * the stored list cannot be parsed, the silent catch leaves everything unchanged and true is
	 * still returned.
	 */
	public static boolean addNewGroupFromString(Context ctxt, String groupJsonString) {
		log("Adding new group ---> " + groupJsonString);
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE);
		String groupList = sharedPref.getString(sharedPreferenceKey_GROUP_LIST, "");

		SharedPreferences.Editor editor = 
				ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE).edit();
		if(groupList == "") {
			JSONArray groupListJsonArray = new JSONArray();
			groupListJsonArray.put(groupJsonString);
			editor.putString(sharedPreferenceKey_GROUP_LIST, groupListJsonArray.toString());
			editor.commit();
			incrementGroupCount(ctxt);
		} else {
			try {
				JSONArray groupListJsonArray = new JSONArray(groupList);
				groupListJsonArray.put(groupJsonString);
				editor.putString(sharedPreferenceKey_GROUP_LIST, groupListJsonArray.toString());
				editor.commit();
				incrementGroupCount(ctxt);
			} catch(Exception e) {
			}
		}
		return true;
	}

	/**
	 * Stored in PROFILE, not in the group file; addNewGroup uses it only as a starting point and
	 * probes upward for a free ID, so the count does not have to equal the list length.
	 */
	public static int getGroupCount(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		int groupCount = sharedPref.getInt(sharedPreferenceName_GROUP_COUNT, 0);
		return groupCount;
	}
	/**
	 * Writes the counter in one commit; used by the increment and decrement helpers.
	 */
	public static boolean setGroupCount(Context ctxt, int groupCount) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(sharedPreferenceName_GROUP_COUNT, groupCount);
		editor.commit();
		return true;
	}

	/**
	 * Reads, adds one and writes back in one commit; a stored 4 becomes 5.
	 */
	public static boolean incrementGroupCount(Context ctxt) {
		int groupCount = getGroupCount(ctxt);
		groupCount++;
		setGroupCount(ctxt, groupCount);
		return true;
	}

	/**
	 * Has no floor, so a stored 0 becomes -1; addNewGroup would then start its probe at
	 * "<name>-0".
	 */
	public static boolean decrementGroupCount(Context ctxt) {
		int groupCount = getGroupCount(ctxt);
		groupCount--;
		setGroupCount(ctxt, groupCount);
		return true;
	}

	/**
	 * Returns the raw array text, or "" when no group was ever stored; every method here that
	 * parses this text does so inside a try, so an empty list just ends up in its catch.
	 */
	public static String getGroupList(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_GROUP, Context.MODE_PRIVATE);
		String groupList = sharedPref.getString(sharedPreferenceKey_GROUP_LIST, "");
		return groupList;
	}

	/**
	 * Attaches a server-assigned unique ID to a local group by copying the entry, removing the
	 * original with serverFlag "0" so no server call is made, and appending the copy with
	 * GROUP_UNIQUEID set. The group therefore moves to the end of the list, its chat and status
	 * files under the local ID are cleared by the delete, and the counter goes down then up,
	 * ending where it started. An unknown groupID gives a null copy and the put throws before
	 * anything is deleted.
	 */
	public static boolean saveGroupUUID(Context ctxt, String uniqueID, String groupID ) {
		try {
			DailygamesUtils.log("-----------------------------------------------------------------------");
			DailygamesUtils.log("<saveGroupUUID> Parameters. uniqueID: " + uniqueID + " groupID: " 
									+ groupID);
			JSONObject groupJson = DailygamesUtils.getGroupJSONForId(ctxt, groupID);
			DailygamesUtils.log("<saveGroupUUID> GROUP JSON: " 
									+ groupJson);
			DailygamesUtils.log("<saveGroupUUID> GROUP LIST before delete : " 
									+ DailygamesUtils.getGroupList(ctxt));
			// The unique ID is set on the copy before the delete runs, so the copy still holds
			// every other field of the original.
			groupJson.put(sharedPreferenceKey_GROUP_UNIQUEID, uniqueID);

			deleteGroupByLocalId(groupID, ctxt, "0", false);
			DailygamesUtils.log("<saveGroupUUID> GROUP LIST after delete : " 
												+ DailygamesUtils.getGroupList(ctxt));
			// Add the group after changing the uniqueID
			addNewGroupFromString(ctxt, groupJson.toString());
			DailygamesUtils.log("-----------------------------------------------------------------------");
		} catch(Exception e) {
			log("Exception while save group Unique ID: " + e.toString());
		}
		return true;
	}

	/**
	 * Treats any active network returned by ConnectivityManager as online; a null result means no
	 * active network, and offline branches elsewhere queue changes instead of calling the server.
	 */
	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if(networkInfo!=null){
			return  true;
		}else{
			return false;
		}
	}

	/**
	 * Blocking GET that returns the whole body with a newline after each line, or the text "ERROR"
	 * on any exception. An error HTTP status also ends up as "ERROR", since getInputStream throws
	 * for those, and on Android a call from the main thread throws NetworkOnMainThreadException,
	 * which this catch turns into "ERROR" as well.
	 */
	public static String executeGetAPI(String getRequestURL) {
		String result = "";
		try{
	      URL url = new URL(getRequestURL);
	      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	      InputStream in = new BufferedInputStream(urlConnection.getInputStream());

	      result = convertStreamToString(in);

	      in.close();
	      urlConnection.disconnect();
	    }catch(Exception e){
	        e.printStackTrace();
	        result = "ERROR";
	    }
		return result;
	}
	
	/**
	 * Blocking POST of jsonToSend as a UTF-8 JSON body; returns the response body with its lines
	 * joined without separators, or null when anything throws, so callers must treat null as
	 * failure. The first getResponseCode call waits for the server's reply after the body has been
	 * flushed and closed.
	 */
	public static String executePostAPI(String postRequestURL, String jsonToSend) {
		String result = null;
		try {
			DailygamesUtils.log("Going to call http post on :" 
								+ postRequestURL);
			HttpURLConnection urlConnection;
			URL url = new URL(postRequestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			// setDoOutput(true) is what allows getOutputStream below; together with the POST
			// method the written bytes become the request body.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.connect();
			DailygamesUtils.log("Connect executed");
			DailygamesUtils.log("jsonToSend" + jsonToSend);

			DataOutputStream wr = new DataOutputStream(
					urlConnection.getOutputStream ());
			// The text is converted to UTF-8 bytes explicitly so non-ASCII characters match the
			// charset the reader below uses.
			wr.write(jsonToSend.getBytes("UTF-8"));
			DailygamesUtils.log("SENT data to server :" + wr.size());
			wr.flush();
			wr.close();
			DailygamesUtils.log("HTTP result After send data to server : " 
					+ urlConnection.getResponseCode());

			// An error status makes getInputStream throw, so 4xx and 5xx replies also produce the
			// null result.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			bufferedReader.close();
			result = sb.toString();
			DailygamesUtils.log("HTTP result After getting data back from server : " 
					+ urlConnection.getResponseCode());
			urlConnection.disconnect();

			DailygamesUtils.log("HTTP result after closing connection : " 
					+ urlConnection.getResponseCode());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DailygamesUtils.log("Finally http POST done!!!");
		}
		return result;
	}

	
	/**
	 * Reads "<imageID>-ORIGINAL.png" from internal storage, re-encodes it as PNG, Base64-encodes
	 * it and POSTs that text with the member's unique ID and the image ID as headers. Returns
	 * "ERROR" when the file is missing or cannot be decoded, the response body on success, and
	 * null when the HTTP exchange throws.
	 */
	public static String sendImageToServer(Context ctxt, String postRequestURL, String imageID, String uniqueID) {
		String result = null;
		try {
			String encodedBitmap;
			String chatImageFileName = 
					imageID + "-ORIGINAL.png";
			File chatImageFile = new File(ctxt.getFilesDir(), chatImageFileName);
			DailygamesUtils.log("sendImageToServer <<< IMAGE >>> File Name: " 
					+ chatImageFileName);
			if(chatImageFile.exists()) {				
				try {
					DailygamesUtils.log(chatImageFileName + "File Exists!");
					InputStream inputStream = ctxt.openFileInput(chatImageFileName);
					// decodeStream returns null for data it cannot read; compress on that null
					// then throws, which the catch turns into "ERROR".
					Bitmap image = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument has no effect; the output is a
					// fresh PNG encoding of the decoded pixels.
					image.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					// Base64.DEFAULT inserts line breaks into its output, so the body is
					// multi-line text.
					encodedBitmap = Base64.encodeToString(byteArray, Base64.DEFAULT); 
				} catch(Exception e) {
					log("Exception in <sendImageToServer> while getting IMAGE: " + e.toString());
					return "ERROR";
				}

				DailygamesUtils.log("Going to call http post on :" 
						+ postRequestURL);
				HttpURLConnection urlConnection;
				URL url = new URL(postRequestURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Accept", "application/json");
				// The member ID and image ID travel as headers because the body holds nothing but
				// the Base64 text.
				urlConnection.setRequestProperty("MEMBER_UNIQUE_KEY", uniqueID);
				urlConnection.setRequestProperty("CHATPHOTOID", imageID);
				urlConnection.setRequestProperty("TESTER", "TESTER_TEST");
				urlConnection.setUseCaches(false);
				urlConnection.setRequestMethod("POST");
				urlConnection.connect();
				DailygamesUtils.log("Connect executed");

				DataOutputStream wr = new DataOutputStream(
						urlConnection.getOutputStream ());
				// writeBytes keeps only the low byte of each char; Base64 output is plain ASCII,
				// so nothing is lost.
				wr.writeBytes(encodedBitmap);
				DailygamesUtils.log("SENT data to server :" + wr.size());
				wr.flush();
				wr.close();
				DailygamesUtils.log("HTTP result After send data to server : " 
						+ urlConnection.getResponseCode());

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}
				bufferedReader.close();
				result = sb.toString();
				DailygamesUtils.log("HTTP result After getting data back from server : " 
						+ urlConnection.getResponseCode());
				urlConnection.disconnect();

				DailygamesUtils.log("HTTP result after closing connection : " 
						+ urlConnection.getResponseCode());

			} else {
				return "ERROR";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DailygamesUtils.log("Finally http POST done!!!");
		}
		return result;
	}

	/**
	 * Reads with the platform default charset, appends "\n" after every line, so a non-empty body
	 * always ends with one, and closes the stream in finally; a read error returns whatever was
	 * read up to that point.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Shows a short toast built from the custom toastview layout and centred vertically; the empty
	 * text given to makeText never shows because the inflated view replaces the default one. Like
	 * any Toast it must be shown from a thread with a Looper.
	 */
	public static void toastMessage(Context ctxt, String textMessage) {
		Toast toast = Toast.makeText(ctxt, "", Toast.LENGTH_SHORT);

		LayoutInflater inflater = (LayoutInflater) ctxt.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout toastView = (LinearLayout) inflater.inflate(R.layout.toastview, null);

		TextView text = (TextView) toastView.findViewById(R.id.toastText);
		text.setText(textMessage);

		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * Same custom toast as toastMessage, but anchored to the top of the screen.
	 */
	public static void toastMessageTOP(Context ctxt, String textMessage) {
		Toast toast = Toast.makeText(ctxt, "", Toast.LENGTH_SHORT);

		LayoutInflater inflater = (LayoutInflater) ctxt.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout toastView = (LinearLayout) inflater.inflate(R.layout.toastview, null);

		TextView text = (TextView) toastView.findViewById(R.id.toastText);
		text.setText(textMessage);

		toast.setView(toastView);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	/**
	 * Same custom centred toast as toastMessage, shown for LENGTH_LONG instead of LENGTH_SHORT.
	 */
	public static void toastMessageLong(Context ctxt, String textMessage) {
		Toast toast = Toast.makeText(ctxt, "", Toast.LENGTH_LONG);

		LayoutInflater inflater = (LayoutInflater) ctxt.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout toastView = (LinearLayout) inflater.inflate(R.layout.toastview, null);

		TextView text = (TextView) toastView.findViewById(R.id.toastText);
		text.setText(textMessage);

		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	public static void log(String logText) {
	}

	/**
	 * Writes at info level under a tag chosen by the caller, so messages can be filtered per area.
	 */
	public static void logu(String mark, String logText) {
		Log.i(mark, logText);
	}

	/**
	 * Writes at info level under one fixed tag.
	 */
	public static void log1(String logText) {
		Log.i("TESTER_1", logText);
	}

	/**
	 * Returns the text before the first space: "7:30 PM" gives "7:30". An empty or all-space input
	 * makes nextToken throw NoSuchElementException.
	 */
	public static String getHRMIN(String playTime) {
		StringTokenizer tokens = new StringTokenizer(playTime, " ");
		String hrMin = tokens.nextToken();
		if (hrMin.length() <= 0) {
			hrMin = "";
		}
		return hrMin;
	}

	/**
	 * Returns the integer before the first colon: "7:30 PM" gives 7 and "12:05 AM" gives 12. Text
	 * before the colon that is not a plain number, such as " 7", makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static int getHR(String playTime) {
		StringTokenizer tokens = new StringTokenizer(playTime, ":");
		String hr = tokens.nextToken();
		int hrInt = 0;
		if (hr.length() > 0) {
			hrInt = Integer.valueOf(hr).intValue();
		}
		return hrInt;
	}
	/**
	 * Takes the part after the first colon, then the text before its first space: "7:30 PM" gives
	 * 30 and "00:00" gives 0. A string without a colon makes the second nextToken throw.
	 */
	public static int getMIN(String playTime) {
		StringTokenizer token1 = new StringTokenizer(playTime, ":");
		token1.nextToken();
		String minAMPM = token1.nextToken();
		StringTokenizer token2 = new StringTokenizer(minAMPM, " ");
		String min = token2.nextToken();
		int minInt = 0;
		if (min.length() > 0) {
			minInt = Integer.valueOf(min).intValue();
		}
		return minInt;
	}

	/**
	 * Returns Calendar.AM only for "AM" in any case; any other word after the minutes, such as
	 * "PM", gives Calendar.PM. A time with no suffix, such as "00:00", makes the last nextToken
	 * throw, which is why the alarm methods handle "00:00" before calling this.
	 */
	public static int getAMPM(String playTime) {
		StringTokenizer token1 = new StringTokenizer(playTime, ":");
		token1.nextToken();
		String minAMPM = token1.nextToken();
		StringTokenizer token2 = new StringTokenizer(minAMPM, " ");
		token2.nextToken();
		String amPM = token2.nextToken();
		if (amPM.length() > 0) {
			if (amPM.equalsIgnoreCase("AM")) {
				return Calendar.AM;
			} else {
				return Calendar.PM;
			}
		} 
		return Calendar.AM;
	}

	/**
	 * Choices for a sport picker; the first two entries are prompt texts rather than sport names.
	 */
	public static String[] sportsList = {
		"SELECT A SPORT",
		"Add a new sport...",
		"Chess",
		"Tennis",
		"Badminton",
		"Cricket",
		"Football",
		"Basketball",
		"Volleyball",
		"Handball",
		"Kabadi",
		"Hockey",
		"Biking",
		"Swimming",
		"Table Tennis"};

	private static String sharedPreferenceName_CHAT = "CHAT";
	private static String sharedPreferenceKey_CHAT_LIST = "CHAT_LIST";

	/**
	 * Field names of a stored chat message; setChatForGroupID copies exactly these eight fields
	 * and needs every one of them in the incoming object.
	 */
	public static String sharedPreferenceKey_CHAT_ID = "CHAT_ID";
	private static String sharedPreferenceKey_CHAT_COUNT = "CHAT_COUNT";
	public static String sharedPreferenceKey_CHAT_GROUP_ID = "CHAT_GROUP_ID";
	public static String sharedPreferenceKey_CHAT_MEMBER_ID = "CHAT_MEMBER_ID";
	public static String sharedPreferenceKey_CHAT_MEMBER_NAME = "CHAT_MEMBER_NAME";
	public static String sharedPreferenceKey_CHAT_TIME_STAMP = "CHAT_TIME_STAMP";
	public static String sharedPreferenceKey_CHAT_PHOTO_ID = "CHAT_PHOTO_ID";
	public static String sharedPreferenceKey_CHAT_MEDIA_ID = "CHAT_MEDIA_ID";
	public static String sharedPreferenceKey_CHAT_MESSAGE = "CHAT_MESSAGE";

	
	/**
	 * Chat for each group lives in its own preference file named groupID + "CHAT"; returns the raw
	 * array text, or "" when the group has no chat.
	 */
	public static String getChatForGroupID(Context ctx, String groupID) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(
					groupID + "CHAT", Context.MODE_PRIVATE);

			result = sharedPref.getString(sharedPreferenceKey_CHAT_LIST, "");
		} catch(Exception e) {
			log("Exception while reading chat preference for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * The count is stored as a string in the same per-group chat file and defaults to "0".
	 */
	public static String getChatCountForGroupID(Context ctx, String groupID) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(
					groupID + "CHAT", Context.MODE_PRIVATE);

			result = sharedPref.getString(sharedPreferenceKey_CHAT_COUNT, "0");			
		} catch(Exception e) {
			log("Exception while reading chat (COUNT) preference for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Appends one chat to the group's list, copying exactly the eight CHAT_ fields; if any is
	 * missing, getString throws and the method returns false without writing. List and count are
	 * saved together in one commit. Example: a list of 3 with count "3" becomes 4 entries and
	 * count "4"; the first message for a group gives count "1".
	 */
	public static boolean setChatForGroupID(Context ctx, String groupID, JSONObject chatObject) {
		String chatList = getChatForGroupID(ctx, groupID);
		log("CHAT LIST ------->" + " " + chatList);

		String chatCountString = getChatCountForGroupID(ctx, groupID);
		log("CHAT COUNT ------->" + " " + chatCountString);

		JSONArray chatJsonArray = new JSONArray();
		JSONObject newChatJSON = new JSONObject();
		int chatCount = 0;

		try {
			newChatJSON.put(sharedPreferenceKey_CHAT_ID, 		 	
					chatObject.getString(sharedPreferenceKey_CHAT_ID));	 	
			newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_GROUP_ID));	
			newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MEMBER_ID));	
			newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MEMBER_NAME));
			newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_TIME_STAMP));
			newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_PHOTO_ID));
			newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MEDIA_ID));
			newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MESSAGE));
			log("Adding new chat OBJECT: " + newChatJSON.toString());
			log("Existing chat array : " + chatList);
			log("Existing chat Count : " + chatCountString);

			// An empty list starts the count at 1 without reading the stored count; otherwise the
			// stored count is parsed and raised by one.
			if(chatList.equalsIgnoreCase("")) {
				chatJsonArray.put(newChatJSON.toString());
				chatCount++;
			} else {
				chatJsonArray	= new JSONArray(chatList);
				chatJsonArray.put(newChatJSON.toString());
				chatCount  = Integer.valueOf(chatCountString).intValue() + 1;
			}
		} catch(Exception e) {
			log("Exception in <setChatForGroupID> :" + e.toString());
			return false;
		}
		SharedPreferences.Editor editor = ctx.getSharedPreferences(groupID + "CHAT", 
				Context.MODE_PRIVATE).edit();
		editor.putString(sharedPreferenceKey_CHAT_LIST, chatJsonArray.toString());
		editor.putString(sharedPreferenceKey_CHAT_COUNT, String.valueOf(chatCount));
		editor.commit();
		return true;
	}

	private static String sharedPreferenceName_INVITATION = "INVITATION";
	/**
	 * Field names of an invitation object; updateInvitationStatus matches on five of them and
	 * writes INVITATION_STATUS.
	 */
	public static String sharedPreferenceKey_INVITATION_LIST= "INVITATION_LIST";
	public static String sharedPreferenceKey_INVITATION_GROUP_ID= "INVITATION_GROUP_ID";
	public static String sharedPreferenceKey_INVITATION_GROUP_NAME= "INVITATION_GROUP_NAME";
	public static String sharedPreferenceKey_INVITATION_SENDER= "INVITATION_SENDER";
	public static String sharedPreferenceKey_INVITATION_SENDER_MOBILE= "INVITATION_SENDER_MOBILE";
	public static String sharedPreferenceKey_INVITATION_SENDER_ID= "INVITATION_SENDER_ID";
	public static String sharedPreferenceKey_INVITATION_SPORTS_NAME= "INVITATION_SPORTS_NAME";
	public static String sharedPreferenceKey_INVITATION_PLAY_TIME= "INVITATION_PLAY_TIME";
	public static String sharedPreferenceKey_INVITATION_STATUS= "INVITATION_STATUS";

	/**
	 * Defaults to the text "[]" rather than "", so a caller can always parse the result as a JSON
	 * array.
	 */
	public static String getInvitationList(Context ctxt) {

		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_INVITATION, Context.MODE_PRIVATE);
		String invitationList = sharedPref.getString(sharedPreferenceKey_INVITATION_LIST, "[]");
		return invitationList;
	}

	/**
	 * Appends the invitation string as a new element; there is no duplicate check, so saving the
	 * same invitation twice stores two entries. If the stored list cannot be parsed, the silent
	 * catch leaves it unchanged and true is still returned.
	 */
	public static boolean saveInvitation(Context ctxt, String invitation) {
		boolean retVal = true;
		String invitationList = getInvitationList(ctxt);
		SharedPreferences.Editor editor 
		= ctxt.getSharedPreferences(sharedPreferenceName_INVITATION, Context.MODE_PRIVATE).edit();
		// The test is on the exact stored text "[]", which is also the default returned when
		// nothing has been saved, so both cases start a fresh array.
		if(invitationList.equalsIgnoreCase("[]")) {
			JSONArray invitationJsonArray = new JSONArray();
			invitationJsonArray.put(invitation);
			editor.putString(sharedPreferenceKey_INVITATION_LIST, invitationJsonArray.toString());
			editor.commit();
		} else {
			try {
				JSONArray invitationJsonArray = new JSONArray(invitationList);
				invitationJsonArray.put(invitation);
				editor.putString(sharedPreferenceKey_INVITATION_LIST, invitationJsonArray.toString());
				editor.commit();
			} catch(Exception e) {
			}
		}
		return retVal;
	}

	/**
	 * Sets INVITATION_STATUS on every stored invitation whose group ID, group name, sender, sports
	 * name and play time all match ignoring case, so duplicates are all updated. The list is
	 * written only if something matched, and true is returned either way. An element missing one
	 * of the compared fields makes getString throw, abandoning the update without saving.
	 */
	public static boolean updateInvitationStatus(Context ctxt, String groupID, String groupName,
												 String senderName, String sportsName, String playTime,
												 String status) {
		boolean retVal = true;
		String invitationList = getInvitationList(ctxt);
		SharedPreferences.Editor editor 
		= ctxt.getSharedPreferences(sharedPreferenceName_INVITATION, Context.MODE_PRIVATE).edit();

		boolean update = false;
		if(!invitationList.equalsIgnoreCase("[]")) {
			try {
				JSONArray invitationJsonArray = new JSONArray(invitationList);
				for(int i=0; i<invitationJsonArray.length(); i++) {
					JSONObject oneObject = new JSONObject(invitationJsonArray.get(i).toString());
					if(oneObject.getString(sharedPreferenceKey_INVITATION_GROUP_ID)
							.equalsIgnoreCase(groupID)) {
						if(oneObject.getString(sharedPreferenceKey_INVITATION_GROUP_NAME)
								.equalsIgnoreCase(groupName)) {
							if(oneObject.getString(sharedPreferenceKey_INVITATION_SENDER)
									.equalsIgnoreCase(senderName)) {
								if(oneObject.getString(sharedPreferenceKey_INVITATION_SPORTS_NAME)
										.equalsIgnoreCase(sportsName)) {
									if(oneObject.getString(sharedPreferenceKey_INVITATION_PLAY_TIME)
											.equalsIgnoreCase(playTime)) {
										oneObject.put(sharedPreferenceKey_INVITATION_STATUS, status);
										// Replaces the element at the same index and in string
										// form, so the order and storage style of the list stay as
										// they were.
										invitationJsonArray.put(i, oneObject.toString());
										update = true;
									}
								}
							}
						}
					} 
				}
				if(update) {
					editor.putString(sharedPreferenceKey_INVITATION_LIST, invitationJsonArray.toString());
					editor.commit();
				}
			} catch(Exception e) {
			}
		}
		return retVal;
	}

	/**
	 * Applies an invitation reply to the group's member list, matching members by
	 * GROUP_MEMBER_MOBILE against the sender's mobile. "ACCEPTED" marks the member accepted and
	 * fills in the server member ID and name; any other status removes the member and lowers the
	 * member count by one. The result goes through updateGroup with the local ID and sendToServer
	 * false, so the change stays on the device.
	 */
	public static void setMemberInvitationStatus(Context ctxt, 
			String invitationGroupID, String invitationSenderName, 
			String invitationSenderID, String invitationSenderMobile, String invitationStatus) {
		
		String groupLocalID = "";
		String groupName = "";
		String sportsName = "";
		String memberList = "";
		String numberOfMembers = "";
		String playDays = "";
		String playTime = "";
		String reminderFlag = "";
		String reminderTime = "";
		String snoozeTime = "";

		// For an unknown group this is null and the first has() throws; the outer catch logs it
		// and nothing is changed.
		JSONObject newGroupJSON = getGroupJSONForId(ctxt, invitationGroupID);
		log("Going to update: " + newGroupJSON);

		try {

			if(newGroupJSON.has(sharedPreferenceKey_GROUP_ID)) {
				groupLocalID = newGroupJSON.getString(sharedPreferenceKey_GROUP_ID);
			}
			if(newGroupJSON.has(sharedPreferenceKey_GROUP_NAME)) {
				groupName = newGroupJSON.getString(sharedPreferenceKey_GROUP_NAME);
			}
			if(newGroupJSON.has(sharedPreferenceKey_SPORTS_NAME)) {
				sportsName = newGroupJSON.getString(sharedPreferenceKey_SPORTS_NAME);
			}
			if(newGroupJSON.has(sharedPreferenceKey_PLAY_DAYS)) {
				playDays = newGroupJSON.getString(sharedPreferenceKey_PLAY_DAYS);
			}
			if(newGroupJSON.has(sharedPreferenceKey_PLAY_TIME)) {
				playTime = newGroupJSON.getString(sharedPreferenceKey_PLAY_TIME);
			}
			if(newGroupJSON.has(sharedPreferenceKey_REMINDER_FLAG)) {
				reminderFlag = newGroupJSON.getString(sharedPreferenceKey_REMINDER_FLAG);
			}
			if(newGroupJSON.has(sharedPreferenceKey_REMINDER_TIME)) {
				reminderTime = newGroupJSON.getString(sharedPreferenceKey_REMINDER_TIME);
			}
			if(newGroupJSON.has(sharedPreferenceKey_SNOOZE_TIME)) {
				snoozeTime = newGroupJSON.getString(sharedPreferenceKey_SNOOZE_TIME);
			}
			if(newGroupJSON.has(sharedPreferenceKey_NUMBER_OF_MEMBERS)) {
				numberOfMembers = newGroupJSON.getString(sharedPreferenceKey_NUMBER_OF_MEMBERS);
			}
			if(newGroupJSON.has(sharedPreferenceKey_GROUP_MEMBERS)) {
				memberList = newGroupJSON.getString(sharedPreferenceKey_GROUP_MEMBERS);
			}
			
			JSONArray memberListJsonArray = new JSONArray(memberList);
			JSONArray memberListJsonArrayCopy = new JSONArray();
			boolean updateFlag = false;
			for(int i=0; i<memberListJsonArray.length(); i++) {
				JSONObject memberObject = new JSONObject(memberListJsonArray.get(i).toString());
				log("Processing Member: " + memberObject);
				if(memberObject.getString(sharedPreferenceKey_GROUP_MEMBER_MOBILE).equalsIgnoreCase(
						invitationSenderMobile)) {
					if(invitationStatus.equalsIgnoreCase("ACCEPTED")) {
						memberObject.put(sharedPreferenceKey_GROUP_MEMBER_STATUS, invitationStatus);
						memberObject.put(sharedPreferenceKey_GROUP_MEMBER_ID, invitationSenderID);
						memberObject.put(sharedPreferenceKey_GROUP_MEMBER_NAME, invitationSenderName);
						memberListJsonArrayCopy.put(memberObject);
						updateFlag = true;
					} else {
						log("Invitation Status : " + invitationStatus);
						log("So removing member: " + memberObject);
						updateFlag = true;
						// Example: a member count of "5" with one declining member becomes "4";
						// the member is simply left out of the copy.
						numberOfMembers = String.valueOf((Integer.valueOf(numberOfMembers).intValue()) - 1);
					}
				} else {
					memberListJsonArrayCopy.put(memberObject);
				}
			}
			if(updateFlag) {
				log("GOING TO UPDATE!!!!" + memberList );
				memberList = memberListJsonArrayCopy.toString();
				// The member count goes back as an int, and sendToServer false keeps this change
				// from being sent or queued.
				updateGroup(ctxt, groupLocalID, groupName,
						sportsName, memberList, Integer.valueOf(numberOfMembers), 
						playDays, playTime, reminderFlag, 
						reminderTime, snoozeTime, false);
			}
			
		} catch(Exception e) {
			log("Exception while updating group details" + e.toString());
		}

	}

	/**
	 * Returns the country code prefix used by formatMobileNumber, or "" when none has been stored.
	 */
	public static String getCountryCode(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String cc = sharedPref.getString(sharedPreferenceKey_COUNTRY_CODE, "");
		return cc;
	}

	/**
	 * Stores the prefix that formatMobileNumber puts in front of numbers without a "+".
	 */
	public static boolean setCountryCode(Context ctxt, String countryCode) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(sharedPreferenceKey_COUNTRY_CODE, countryCode);
		editor.commit();
		return true;
	}

	/**
	 * Normalizes a number: keeps only ASCII digits, strips leading zeros, then restores a leading
	 * "+" if the input had one, or prefixes the stored country code when 10 digits or fewer
	 * remain. Example: "(012) 345-6789" gives digits "0123456789", then "123456789" (9 digits),
	 * then country code + "123456789"; "+1 234-567" gives "+1234567".
	 */
	public static String formatMobileNumber(Context ctxt, String mobileIn) {
		String tempMobileNumber = "";
		boolean startsWithPlus = false;
		String countryCode = getCountryCode(ctxt);
		log("COUNTRY CODE: " + countryCode);
		if(mobileIn.startsWith("+")) {
			startsWithPlus = true;
		}
		for(char ch : mobileIn.toCharArray()) {
			if((ch == '1') || (ch == '2') || (ch == '3') || (ch == '4') 
					|| (ch == '5') || (ch == '6') || (ch == '7') || (ch == '8') 
					|| (ch == '9') || (ch == '0')) {
				tempMobileNumber = tempMobileNumber + ch;
			}
		} 
		DailygamesUtils.log("Remove all special characters: " + tempMobileNumber);
		String resultMobileNumber = tempMobileNumber;

		if(tempMobileNumber.startsWith("0")) {
			int index = 0;
			boolean flag = true;
			// Counts zeros only until the first non-zero digit; once flag is false, later zeros
			// are ignored. Example: "00120" gives index 2 and the result "120".
			for(char ch : tempMobileNumber.toCharArray()) {
				if(ch == '0') {
					if(flag) {
						index++;
					}
				} else {
					flag = false;	
				}
			} 
			DailygamesUtils.log("Substring: " + index + " tempMobileNumber: " + tempMobileNumber);
			resultMobileNumber = tempMobileNumber.substring(index, tempMobileNumber.length());
		}
		DailygamesUtils.log("Remove leading zeroes: " + resultMobileNumber);
		if(startsWithPlus) {
			resultMobileNumber = "+" + resultMobileNumber; 
		} else if(resultMobileNumber.length() <= 10) {
			resultMobileNumber = countryCode + resultMobileNumber;
		}
		log("FINAL: " + resultMobileNumber);
		return resultMobileNumber;
	}

	private static String sharedPreferenceName_STATUS = "STATUS";
	/**
	 * Keys of the per-group status JSON: YES, NO and LATE counts stored as strings, and
	 * STATUS_MEMBER_LIST holding a JSON object, itself stored as a string, that maps screen names
	 * to each member's status.
	 */
	public static String sharedPreferenceKey_STATUS_GROUP_ID = "STATUS_GROUP_ID";
	public static String sharedPreferenceKey_STATUS_YES = "YES_COUNT";
	public static String sharedPreferenceKey_STATUS_NO = "NO_COUNT";
	public static String sharedPreferenceKey_STATUS_LATE = "LATE_COUNT";
	public static String sharedPreferenceKey_STATUS_UPDATE_TIME = "STATUS_UPDATE_TIME";
	public static String sharedPreferenceKey_STATUS_MEMBER_LIST = "STATUS_MEMBER_LIST";
	public static String sharedPreferenceKey_STATUS_LIST = "STATUS_LIST";

	/**
	 * Status for each group is kept in its own file named groupID + "STATUS"; returns the raw JSON
	 * text, or "" when none has been stored.
	 */
	public static String getStatusForGroupID(Context ctx, String groupID) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(groupID + "STATUS", 
					Context.MODE_PRIVATE);

			result = sharedPref.getString(sharedPreferenceKey_STATUS_LIST, "");
		} catch(Exception e) {
			log("<getStatusForGroupID> Exception while reading status preference for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Overwrites the whole status JSON text as given, without parsing it; updateStatusForGroup
	 * later expects the count keys and the member list to be present.
	 */
	public static boolean setStatusForGroupID(Context ctx, String groupID, String statusList) {
		try {
			SharedPreferences.Editor editor = ctx.getSharedPreferences(groupID + "STATUS", 
					Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_STATUS_LIST, statusList);
			editor.commit();
		} catch(Exception e) {
			log("<setStatusForGroupID> Exception while writing status preference for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return true;
	}

	/**
	 * Changes this user's status, found by screen name, in the group's status JSON and moves one
	 * count from the old bucket to the new one. Example: old "YES" with YES_COUNT "3" and NO_COUNT
	 * "1", new "NO", gives "2" and "2". A count already at zero is not lowered. An empty status
	 * text or a missing member entry or count key makes a JSON call throw, and nothing is written.
	 */
	public static boolean updateStatusForGroup(Context ctx, String groupID, String status) {

		try {
			log("<REMINDER activity><updateStatusForGroup>Update Game Status Locallyfor GROUP " + groupID);
			String currentStatusList = getStatusForGroupID(ctx, groupID);
			JSONObject newStatusJSON = new JSONObject(currentStatusList);
			JSONObject newStatusMemberListJSON = new JSONObject(
					newStatusJSON.getString(sharedPreferenceKey_STATUS_MEMBER_LIST));
			String currentMemberStatus = newStatusMemberListJSON.getString(
					getScreenName(ctx));

			if(!currentMemberStatus.equalsIgnoreCase(status)) {
				log("Current member status: " + currentMemberStatus);
				switch(currentMemberStatus)  {
				case "YES":
					int yesCount = Integer.valueOf(newStatusJSON.getString(
							sharedPreferenceKey_STATUS_YES)).intValue();
					if(yesCount != 0)
						newStatusJSON.put(sharedPreferenceKey_STATUS_YES, 
								String.valueOf(--yesCount));
					if(status.equalsIgnoreCase("NO")) {
						int noCount = Integer.valueOf(newStatusJSON.getString(
								sharedPreferenceKey_STATUS_NO)).intValue();
						newStatusJSON.put(sharedPreferenceKey_STATUS_NO, 
								String.valueOf(++noCount));
					}
					if(status.equalsIgnoreCase("LATE")) {
						int lateCount = Integer.valueOf(newStatusJSON.getString(
								sharedPreferenceKey_STATUS_LATE)).intValue();
						newStatusJSON.put(sharedPreferenceKey_STATUS_LATE, 
								String.valueOf(++lateCount));
					}
					break;
				case "NO":
					int noCount = Integer.valueOf(newStatusJSON.getString(
							sharedPreferenceKey_STATUS_NO)).intValue();
					if(noCount != 0)
						newStatusJSON.put(sharedPreferenceKey_STATUS_NO, 
								String.valueOf(--noCount));
					if(status.equalsIgnoreCase("YES")) {
						int yesCount1 = Integer.valueOf(newStatusJSON.getString(
								sharedPreferenceKey_STATUS_YES)).intValue();
						newStatusJSON.put(sharedPreferenceKey_STATUS_YES, 
								String.valueOf(++yesCount1));
					}
					if(status.equalsIgnoreCase("LATE")) {
						int lateCount = Integer.valueOf(newStatusJSON.getString(
								sharedPreferenceKey_STATUS_LATE)).intValue();
						newStatusJSON.put(sharedPreferenceKey_STATUS_LATE, 
								String.valueOf(++lateCount));
					}
					break;
				case "LATE":
					int lateCount = Integer.valueOf(newStatusJSON.getString(
							sharedPreferenceKey_STATUS_LATE)).intValue();
					if(lateCount != 0)
						newStatusJSON.put(sharedPreferenceKey_STATUS_LATE, 
								String.valueOf(--lateCount));
					if(status.equalsIgnoreCase("YES")) {
						int yesCount1 = Integer.valueOf(newStatusJSON.getString(
								sharedPreferenceKey_STATUS_YES)).intValue();
						newStatusJSON.put(sharedPreferenceKey_STATUS_YES, 
								String.valueOf(++yesCount1));
					}
					if(status.equalsIgnoreCase("NO")) {
						int noCount1 = Integer.valueOf(newStatusJSON.getString(
								sharedPreferenceKey_STATUS_NO)).intValue();
						newStatusJSON.put(sharedPreferenceKey_STATUS_NO, 
								String.valueOf(++noCount1));
					}
					break;
				}
			} 
			// The member entry is written even when the status did not change, and the member map
			// goes back as a string inside the outer JSON, matching how it was read.
			newStatusMemberListJSON.put(getScreenName(ctx), status);
			newStatusJSON.put(sharedPreferenceKey_STATUS_MEMBER_LIST, newStatusMemberListJSON.toString());
			SharedPreferences.Editor editor = ctx.getSharedPreferences(groupID + "STATUS", 
					Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_STATUS_LIST, newStatusJSON.toString());
			editor.commit();
		} catch(Exception e) {
			log("<updateStatusForGroup> Exception while updating status preference for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return true;
	}

	/**
	 * Clears every key in the group's status file, so getStatusForGroupID returns "" afterwards.
	 */
	public static boolean clearStatusForGroupID(Context ctx, String groupID) {
		try {
			SharedPreferences statusPref = 
					ctx.getSharedPreferences(groupID + "STATUS", Context.MODE_PRIVATE);
			statusPref.edit().clear().commit();
		} catch(Exception e) {
			log("<setStatusForGroupID> Exception while clearing status preference for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return true;
	}
	
	/**
	 * Plays a short proportional beep on the notification stream at volume 50 on the 0 to 100
	 * scale, creating a new ToneGenerator on each call.
	 */
	public static void notificationSound(Context ctxt){
		ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 50); 
		toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
	}

	/**
	 * Key for the unread counter kept in each group's groupID + "UNREAD" file.
	 */
	public static String sharedPreferenceKey_UNREAD_COUNT = "GROUP_UNREAD_COUNT";
	/**
	 * True when a member whose GROUP_MEMBER_ID matches memberID ignoring case has either
	 * GROUP_MEMBER_ADMIN or GROUP_MEMBER_ADMIN_FLAG equal to "YES"; members without an ID never
	 * count. An unknown group or an unreadable member list gives false.
	 */
	public static boolean checkMemberAdminForGroup(Context ctxt, String groupID, String memberID) {
		boolean result = false;
		log("<checkAdminForGroup> Input GroupID: " + groupID + " MemberID: " + memberID);
		try {
			JSONObject groupJson = getGroupJSONForId(ctxt, groupID); 
			String memberList = groupJson.getString(sharedPreferenceKey_GROUP_MEMBERS);
			JSONArray memberListJsonArray = new JSONArray(memberList);
			for(int i=0; i<memberListJsonArray.length(); i++) {
				JSONObject memberObject = new JSONObject(memberListJsonArray.get(i).toString());
				log("<checkAdminForGroup> Processing Member: " + memberObject);
				if(memberObject.has(sharedPreferenceKey_GROUP_MEMBER_ID)) {
					if(memberObject.getString(sharedPreferenceKey_GROUP_MEMBER_ID).equalsIgnoreCase(memberID)) {
						if(memberObject.has(sharedPreferenceKey_GROUP_MEMBER_ADMIN)
								&& memberObject.getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN).equalsIgnoreCase("YES")) {
							result = true;
						} else if(memberObject.has(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG)
								&& memberObject.getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG).equalsIgnoreCase("YES")) {
							result = true;
						} 
					} 
				}
			}
		} catch(Exception e) {
			log("<checkAdminForGroup>Exception: " + e.toString());
		}
		log("<checkAdminForGroup> Result: " + result);
		return result;
	}

	/**
	 * Counts members that have an ID and either admin field set to "YES"; a member with both set
	 * counts once because of the else-if. An exception returns the count reached up to that point.
	 */
	public static int getNumberOfAdminsForGroup(Context ctxt, String groupID) {
		int result = 0;
		log("<getNumberOfAdminsForGroup> Input GroupID: " + groupID);
		try {
			JSONObject groupJson = getGroupJSONForId(ctxt, groupID); 
			String memberList = groupJson.getString(sharedPreferenceKey_GROUP_MEMBERS);
			JSONArray memberListJsonArray = new JSONArray(memberList);
			for(int i=0; i<memberListJsonArray.length(); i++) {
				JSONObject memberObject = new JSONObject(memberListJsonArray.get(i).toString());
				log("<checkAdminForGroup> Processing Member: " + memberObject);
				if(memberObject.has(sharedPreferenceKey_GROUP_MEMBER_ID)) {
					if(memberObject.has(sharedPreferenceKey_GROUP_MEMBER_ADMIN)
							&& memberObject.getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN).equalsIgnoreCase("YES")) {
						result++;
					} else if(memberObject.has(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG)
							&& memberObject.getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG).equalsIgnoreCase("YES")) {
						result++;
					} 
				}
			}
		} catch(Exception e) {
			log("<getNumberOfAdminsForGroup>Exception: " + e.toString());
		}
		log("<getNumberOfAdminsForGroup> Result: " + result);
		return result;
	}

	/**
	 * The unread count is kept as a string in groupID + "UNREAD" and defaults to "0".
	 */
	public static String getUnReadCountForGroupID(Context ctx, String groupID) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(groupID + "UNREAD", 
					Context.MODE_PRIVATE);

			result = sharedPref.getString(sharedPreferenceKey_UNREAD_COUNT, "0");
		} catch(Exception e) {
			log("<getUnReadCountForGroupID> Exception while reading unreadcount for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Overwrites the stored unread text as given, for example "0" when a group's messages have
	 * been seen.
	 */
	public static boolean setUnReadCountForGroupID(Context ctx, String groupID, String unReadCount) {
		try {
			SharedPreferences.Editor editor = ctx.getSharedPreferences(groupID + "UNREAD", 
					Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_UNREAD_COUNT, unReadCount);
			editor.commit();
		} catch(Exception e) {
			log("<setUnReadCountForGroupID> Exception while writing unReadCount for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return true;
	}

	/**
	 * Example: "4" becomes "5". A stored value that is not a number throws inside the try, is
	 * logged, and leaves the count unchanged.
	 */
	public static boolean incrementUnReadCountForGroupID(Context ctx, String groupID) {
		try {
			String unReadCount = getUnReadCountForGroupID(ctx, groupID);
			unReadCount = String.valueOf(Integer.valueOf(unReadCount).intValue() + 1);
			SharedPreferences.Editor editor = ctx.getSharedPreferences(groupID + "UNREAD", 
					Context.MODE_PRIVATE).edit();
			editor.putString(sharedPreferenceKey_UNREAD_COUNT, unReadCount);
			editor.commit();
		} catch(Exception e) {
			log("<setUnReadCountForGroupID> Exception while writing unReadCount for group: " 
					+ groupID + " Exception: " + e.toString());
		}
		return true;
	}

	public static String sharedPreferenceKey_GROUP_UPDATE_GROUP_NAME = "GROUP_UPDATE_GROUP_NAME" ;
	public static String sharedPreferenceKey_GROUP_UPDATE_GROUP_ID = "GROUP_UPDATE_GROUP_ID" ;
	public static String sharedPreferenceKey_GROUP_UPDATE_GROUP_UNIQUEID = "GROUP_UPDATE_GROUP_UNIQUEID" ;
	public static String sharedPreferenceKey_GROUP_UPDATE_SPORTS_NAME = "GROUP_UPDATE_SPORTS_NAME" ;
	public static String sharedPreferenceKey_GROUP_UPDATE_PLAY_DAYS = "GROUP_UPDATE_PLAY_DAYS" ;
	public static String sharedPreferenceKey_GROUP_UPDATE_PLAY_TIME = "GROUP_UPDATE_PLAY_TIME" ;
	public static String sharedPreferenceKey_GROUP_UPDATE_NUMBER_OF_MEMBERS = "GROUP_UPDATE_NUMBER_OF_MEMBERS" ;
	public static String sharedPreferenceKey_GROUP_UPDATE_GROUP_MEMBERS = "GROUP_UPDATE_GROUP_MEMBERS" ;
	public static String sharedPreferenceKey_GROUP_DELETE_GROUP_UNIQUEID = "GROUP_DELETE_GROUP_UNIQUEID" ;


	/**
	 * Admin groups are kept in their own file, apart from the main group list, with messages
	 * stored per group in files named groupID + "-ADMIN-GROUP-MESSAGES".
	 */
	private static String sharedPreferenceName_DAILY_GAMES_ADMIN_GROUP = "DAILY_GAMES_ADMIN_GROUP";
	private static String sharedPreferenceKey_ADMIN_GROUP_LIST = "ADMIN_GROUP_LIST";
	private static String sharedPreferenceKey_ADMIN_GROUP_MESSAGES = "ADMIN_GROUP_MESSAGES";

	/**
	 * Appends the given JSON text to the admin group list, with no duplicate check, and returns ""
	 * in every case; a parse failure of the stored list is logged and nothing is written.
	 */
	public static String addAdminGroup(Context ctxt, String adminGroupJson) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_ADMIN_GROUP, Context.MODE_PRIVATE);
			String groupList = sharedPref.getString(sharedPreferenceKey_ADMIN_GROUP_LIST, "");
			SharedPreferences.Editor editor = ctxt.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_ADMIN_GROUP, Context.MODE_PRIVATE).edit();
			if(groupList == "") {
				JSONArray groupListJsonArray = new JSONArray();
				groupListJsonArray.put(adminGroupJson.toString());
				editor.putString(sharedPreferenceKey_ADMIN_GROUP_LIST, groupListJsonArray.toString());
				editor.commit();
			} else {
				JSONArray groupListJsonArray = new JSONArray(groupList);
				groupListJsonArray.put(adminGroupJson.toString());
				editor.putString(sharedPreferenceKey_ADMIN_GROUP_LIST, groupListJsonArray.toString());
				editor.commit();
			}
		} catch(Exception e) {
			log("Exception while ADDING ADMIN GROUP LIST. Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Returns the raw admin group list text, or "" when none has been added.
	 */
	public static String getAllAdminGroupsForTheUser(Context ctx) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(sharedPreferenceName_DAILY_GAMES_ADMIN_GROUP, Context.MODE_PRIVATE);
			result = sharedPref.getString(sharedPreferenceKey_ADMIN_GROUP_LIST, "");
		} catch(Exception e) {
			log("Exception while reading ADMIN GROUP LIST. Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Reads the message text kept for one admin group in its own file, or "" when none exists.
	 */
	public static String getMessagesForAdminGroup(Context ctx, String groupID) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(groupID + "-ADMIN-GROUP-MESSAGES", Context.MODE_PRIVATE);
			result = sharedPref.getString(sharedPreferenceKey_ADMIN_GROUP_MESSAGES, "");
		} catch(Exception e) {
			log("Exception while reading ADMIN group messages for group: " + groupID +" Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Same steps as setChatForGroupID: the same groupID + "CHAT" file, the same eight required
	 * fields, and the same count rule, returning false without writing when a field is missing.
	 */
	public static boolean setChat1ForGroupID(Context ctx, String groupID, JSONObject chatObject) {
		String chatList = getChatForGroupID(ctx, groupID);
		log("CHAT LIST ------->" + " " + chatList);

		String chatCountString = getChatCountForGroupID(ctx, groupID);
		log("CHAT COUNT ------->" + " " + chatCountString);

		JSONArray chatJsonArray = new JSONArray();
		JSONObject newChatJSON = new JSONObject();
		int chatCount = 0;

		try {
			newChatJSON.put(sharedPreferenceKey_CHAT_ID, 		 	
					chatObject.getString(sharedPreferenceKey_CHAT_ID));	 	
			newChatJSON.put(sharedPreferenceKey_CHAT_GROUP_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_GROUP_ID));	
			newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MEMBER_ID));	
			newChatJSON.put(sharedPreferenceKey_CHAT_MEMBER_NAME, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MEMBER_NAME));
			newChatJSON.put(sharedPreferenceKey_CHAT_TIME_STAMP, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_TIME_STAMP));
			newChatJSON.put(sharedPreferenceKey_CHAT_PHOTO_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_PHOTO_ID));
			newChatJSON.put(sharedPreferenceKey_CHAT_MEDIA_ID, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MEDIA_ID));
			newChatJSON.put(sharedPreferenceKey_CHAT_MESSAGE, 	 	
					chatObject.getString(sharedPreferenceKey_CHAT_MESSAGE));
			log("Adding new chat OBJECT: " + newChatJSON.toString());
			log("Existing chat array : " + chatList);
			log("Existing chat Count : " + chatCountString);

			if(chatList.equalsIgnoreCase("")) {
				chatJsonArray.put(newChatJSON.toString());
				chatCount++;
			} else {
				chatJsonArray	= new JSONArray(chatList);
				chatJsonArray.put(newChatJSON.toString());
				chatCount  = Integer.valueOf(chatCountString).intValue() + 1;
			}
		} catch(Exception e) {
			log("Exception in <setChatForGroupID> :" + e.toString());
			return false;
		}

		SharedPreferences.Editor editor = ctx.getSharedPreferences(groupID + "CHAT", 
				Context.MODE_PRIVATE).edit();
		editor.putString(sharedPreferenceKey_CHAT_LIST, chatJsonArray.toString());
		editor.putString(sharedPreferenceKey_CHAT_COUNT, String.valueOf(chatCount));
		editor.commit();

		return true;
	}

	/**
	 * Clears only the group's admin message file; its entry in the admin group list is left in
	 * place, and "" is returned either way.
	 */
	public static String deleteAdminGroup(Context ctx, String groupID) {
		String result = "";
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(groupID + "-ADMIN-GROUP-MESSAGES", Context.MODE_PRIVATE);
			sharedPref.edit().clear().commit();
		} catch(Exception e) {
			log("Exception while Deleting ADMIN group messages for group: " + groupID +" Exception: " + e.toString());
		}
		return result;
	}

	/**
	 * Asks the server for a group's status by starting ApiService with GET_GROUP_STATUS_API and a
	 * JSON holding the group unique ID plus this user's ID as CREATOR. Nothing happens when
	 * offline, and no request is queued for later.
	 */
	public static void pullStatusFromServer(Context ctxt, String groupId) {
		try {
			if(DailygamesUtils.checkNetworkStatus(ctxt)) {
				try {
					log("<pullStatusFromServer>Going to call ApiService!");
					JSONObject requestJSON = new JSONObject();
					requestJSON.put(sharedPreferenceKey_GROUP_UNIQUEID, groupId);
					requestJSON.put("CREATOR", getUniqueID(ctxt));
					Intent intent = new Intent(ctxt, ApiService.class);
					intent.setAction(GET_GROUP_STATUS_API);
					intent.putExtra(STATUS_JSON, requestJSON.toString());
					ctxt.startService(intent);
					log("<pullStatusFromServer>Call Complete ApiService!");
				} catch(Exception e) {
					log("Error While calling pullStatusFromServer STATUS"+e.toString());
				}
			}
		} catch(Exception e) {
			log("Exception 2 in <pullStatusFromServer> :" + e.toString());
		}
	}

	/**
	 * Schedules a group's daily reminder only when play days is non-empty, REMINDER_FLAG is "YES",
	 * and neither the reminder offset nor the play time is 0:00. The alarm fires the offset before
	 * play time, repeats daily, and is a broadcast to AlarmReceiver with action
	 * "<groupID>-REMINDER" and extras for the group, snooze time and "REMINDER"; scheduleForReset
	 * then adds a one-shot reset. An unknown group gives a null lookup, which the catch logs.
	 */
	public static void setAlarmForGroup(Context ctxt, String groupID) {
		DailygamesUtils.log(" -------------------------->>>> setAlarmForGroup <<<<-----------------------");
		DailygamesUtils.log("Request to set reminder for group: " + groupID);
		JSONObject newGroupJSON = getGroupJSONForId(ctxt, groupID);
		try {
			String playDays = newGroupJSON.get(sharedPreferenceKey_PLAY_DAYS).toString();
			DailygamesUtils.log("playDays : " + playDays);
			if(playDays.length() > 0 && newGroupJSON.getString(sharedPreferenceKey_REMINDER_FLAG).equalsIgnoreCase("YES")) {

				String playTime = newGroupJSON.get(sharedPreferenceKey_PLAY_TIME).toString();
				String reminderTime = newGroupJSON.get(sharedPreferenceKey_REMINDER_TIME).toString();
				String snoozeTime = newGroupJSON.get(sharedPreferenceKey_SNOOZE_TIME).toString();

				int playTimeHr = DailygamesUtils.getHR(playTime); 
				int playTimeMin = DailygamesUtils.getMIN(playTime); 
				int playTimeAmpm = Calendar.AM; 
				// getAMPM would throw on "00:00", which has no AM or PM word, so that value is set
				// to AM here; the 0:00 check below then returns anyway.
				if(playTime.equalsIgnoreCase("00:00")) {
					playTimeAmpm = Calendar.AM;
				} else {
					playTimeAmpm = DailygamesUtils.getAMPM(playTime);
				}

				int reminderTimeHr = DailygamesUtils.getHR(reminderTime); 
				int reminderTimeMin = DailygamesUtils.getMIN(reminderTime);
				// A zero reminder offset, or a play time of 0:00, leaves the method without
				// scheduling anything.
				if((reminderTimeHr == 0) && (reminderTimeMin == 0)) {
					return;
				}
				if((playTimeHr == 0) && (playTimeMin == 0)) {
					return;
				}
				playTimeHr = playTimeHr % 12; // 12:30 PM is half past noon: Calendar.HOUR runs 0-11

				DailygamesUtils.log("GOING TO SET UP REMINDER for Group :" + groupID);
				DailygamesUtils.log("PlayTime : " + playTime);
				DailygamesUtils.log("reminderTime : " + reminderTime);
				DailygamesUtils.log("playTimeAmpm : " + playTimeAmpm);
				DailygamesUtils.log("reminderTimeHr : " + reminderTimeHr);
				DailygamesUtils.log("reminderTimeMin : " + reminderTimeMin);

				AlarmManager alarmMgr = 
						(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(ctxt, AlarmReceiver.class);
				// The action keeps each group's PendingIntent distinct: all use requestCode 0, and
				// intents differing only in extras would match the same PendingIntent.
				intent.setAction(groupID + "-REMINDER");
				intent.putExtra("GroupID", groupID);
				intent.putExtra("snoozeTime", snoozeTime);
				intent.putExtra("reminderOrSnooze", "REMINDER");
				// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this action, so
				// rescheduling replaces the old reminder rather than adding a second one.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(ctxt, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				DailygamesUtils.log("----------------------------->>> REMINDER -----------------------------");

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				DailygamesUtils.log("CALENDER TIME BEFORE setting to PLAYTIME: " + calendar.getTime().toString());

				// HOUR and AM_PM together set the 12-hour clock: "7:30 PM" becomes HOUR 7, MINUTE
				// 30, PM, which is 19:30 today.
				calendar.set(Calendar.HOUR, playTimeHr);
				calendar.set(Calendar.MINUTE, playTimeMin); 
				calendar.set(Calendar.AM_PM, playTimeAmpm);
				calendar.set(Calendar.SECOND, 0);
				DailygamesUtils.log("CALENDER TIME AFTER setting to PLAYTIME : " + calendar.getTime().toString());

				// Subtracts the offset: a reminder of "1:15" before 19:30 gives 18:15.
				if(reminderTimeHr > 0) {
					calendar.add(Calendar.HOUR_OF_DAY, (reminderTimeHr * (-1)));
				}
				if(reminderTimeMin > 0) {
					calendar.add(Calendar.MINUTE, (reminderTimeMin * (-1)));
				}
				// The next-day decision compares now with play time, not with reminder time.
				// Example at 18:40 with play 19:30 and reminder 18:15: play time is still ahead,
				// so the date stays today, and AlarmManager delivers a trigger time already in the
				// past right away.
				Calendar currentDate = Calendar.getInstance();

				if(currentDate.get(Calendar.AM_PM) == playTimeAmpm) {
					if((currentDate.get(Calendar.HOUR) > playTimeHr) 
							|| ((currentDate.get(Calendar.HOUR) == playTimeHr) && (currentDate.get(Calendar.MINUTE) > playTimeMin))) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
				} else if(currentDate.get(Calendar.AM_PM) > playTimeAmpm) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}

				DailygamesUtils.log("CALENDER TIME SET FOR REMINDER : " + calendar.getTime().toString());
				// The alarm repeats every INTERVAL_DAY from the first trigger; play days only
				// decided above whether to schedule at all.
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
						AlarmManager.INTERVAL_DAY, alarmIntent); 
				DailygamesUtils.log("----------------------------->>> REMINDER -----------------------------");

				scheduleForReset(ctxt, groupID, playTimeAmpm, playTimeHr, playTimeMin);

			} 
		} catch(Exception e) {
			log("Exception in <setAlarmForGroup> :" + e.toString());
		}
		DailygamesUtils.log(" -------------------------->>>> setAlarmForGroup <<<<-----------------------");
	}
	
	/**
	 * Sets a one-shot wake-up broadcast to AlarmReceiver with action "<id>-RESET" three hours
	 * after today's play time, moving it a day ahead if that moment has passed. Example: play 7:30
	 * PM gives a reset at 22:30; at 23:00 it is set for 22:30 tomorrow. Callers already reduced
	 * the hour modulo 12, and doing it again here leaves it unchanged.
	 */
	public static void scheduleForReset(Context context, String groupUniqueID, 
			int playTimeAmpm, int playTimeHr, int playTimeMin) {
		DailygamesUtils.log("GOING TO SETUP RESET ALARM");
		AlarmManager alarmMgr = 
				(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(groupUniqueID + "-RESET");
		intent.putExtra("GroupID", groupUniqueID);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DailygamesUtils.log("CALENDER TIME BEFORE CONVERTING TO PLAY TIME: " + calendar.getTime().toString());
		calendar.set(Calendar.HOUR, playTimeHr % 12);
		calendar.set(Calendar.MINUTE, playTimeMin); 
		calendar.set(Calendar.AM_PM, playTimeAmpm);
		calendar.set(Calendar.SECOND, 0);
		DailygamesUtils.log("CALENDER TIME BEFORE CONVERTING TO PLAY TIME: " + calendar.getTime().toString());
		// Calendar rolls the addition over AM/PM and midnight: 11:00 PM plus 3 hours gives 2:00 AM
		// on the next day, which the check below then compares with now.
		calendar.add(Calendar.HOUR, 3);
		if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		DailygamesUtils.log("CALENDER TIME AFTER ADDING PLAY TIME+3Hrs: " + calendar.getTime().toString());
		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
	}

	/**
	 * Cancels reminder, snooze and reset alarms under both the local and the unique ID, six in
	 * all. Each PendingIntent is rebuilt with the same AlarmReceiver component, action and
	 * requestCode 0 used when scheduling, which is what lets AlarmManager.cancel match it; extras
	 * take no part in that match.
	 */
	public static void cancelPendingAlarmForGroup(Context context, String groupUniqueID, String groupID) {

		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent reminderIntent = new Intent(context, AlarmReceiver.class);
		reminderIntent.setAction(groupID+"-REMINDER");
		PendingIntent alarmReminderIntent = PendingIntent.getBroadcast(context, 0,
				reminderIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmReminderIntent);

		Intent snoozeIntent = new Intent(context, AlarmReceiver.class);
		snoozeIntent.setAction(groupID+"-SNOOZE");
		PendingIntent alarmSnoozeIntent = PendingIntent.getBroadcast(context, 0,
				snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmSnoozeIntent);

		Intent resetIntent = new Intent(context, AlarmReceiver.class);
		resetIntent.setAction(groupID+"-RESET");
		PendingIntent alarmResetIntent = PendingIntent.getBroadcast(context, 0,
				resetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmResetIntent);

		Intent reminderIntentCaution = new Intent(context, AlarmReceiver.class);
		reminderIntentCaution.setAction(groupUniqueID+"-REMINDER");
		PendingIntent alarmReminderIntentCaution = PendingIntent.getBroadcast(context, 0,
				reminderIntentCaution, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmReminderIntentCaution);

		Intent snoozeIntentCaution = new Intent(context, AlarmReceiver.class);
		snoozeIntentCaution.setAction(groupUniqueID+"-SNOOZE");
		PendingIntent alarmSnoozeIntentCaution = PendingIntent.getBroadcast(context, 0,
				snoozeIntentCaution, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmSnoozeIntentCaution);

		Intent resetIntentCaution = new Intent(context, AlarmReceiver.class);
		resetIntentCaution.setAction(groupUniqueID+"-RESET");
		PendingIntent alarmResetIntentCaution = PendingIntent.getBroadcast(context, 0,
				resetIntentCaution, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmResetIntentCaution);
	}

	/**
	 * Re-creates the daily reminder and the reset for a group found by either ID. Unlike
	 * setAlarmForGroup it does not read REMINDER_FLAG, and it decides on the next day from play
	 * time before subtracting the reminder offset. The broadcast action uses the ID passed in, so
	 * alarms set here with a unique ID and alarms set with a local ID are separate;
	 * cancelPendingAlarmForGroup cancels both.
	 */
	public static void setupRemindersAndResets(Context context, String groupUniqueId) {
		String playDays = "";
		String playTime = "";
		String reminderTime = "";
		String snoozeTime = "";

		try {
			JSONObject newGroupJSON = 
					DailygamesUtils.getGroupJSONForId(context, groupUniqueId);

			if(newGroupJSON==null) {
				DailygamesUtils.log("<setupRemindersAndResets> GROUP NOT FOUND!!!");
				return;
			}
			playDays = newGroupJSON.get(DailygamesUtils.sharedPreferenceKey_PLAY_DAYS).toString();
			playTime = newGroupJSON.get(DailygamesUtils.sharedPreferenceKey_PLAY_TIME).toString();

			reminderTime = newGroupJSON.get(DailygamesUtils.sharedPreferenceKey_REMINDER_TIME).toString();
			snoozeTime = newGroupJSON.get(DailygamesUtils.sharedPreferenceKey_SNOOZE_TIME).toString();
		} catch(Exception e) {
			DailygamesUtils.log("<setupRemindersAndResets> Exception : " + e.toString());
		}

		// A missing PLAY_DAYS field leaves playDays at its initial value, so nothing below runs.
		if(playDays.length() > 0) {
			DailygamesUtils.log("PlayTime: " + playTime);
			DailygamesUtils.log("reminderTime: " + reminderTime);
			DailygamesUtils.log("snoozeTime: " + snoozeTime);
			DailygamesUtils.log("PlayTime HR: " + DailygamesUtils.getHR(playTime));
			DailygamesUtils.log("PlayTime MIN: " + DailygamesUtils.getMIN(playTime));
			DailygamesUtils.log("reminderTime HR: " + DailygamesUtils.getHR(reminderTime));
			DailygamesUtils.log("reminderTime MIN: " + DailygamesUtils.getMIN(reminderTime));
			DailygamesUtils.log("snoozeTime HR: " + DailygamesUtils.getHR(snoozeTime));
			DailygamesUtils.log("snoozeTime MIN: " + DailygamesUtils.getMIN(snoozeTime));

			int playTimeHr = DailygamesUtils.getHR(playTime); 
			int playTimeMin = DailygamesUtils.getMIN(playTime); 
			int playTimeAmpm = Calendar.AM; 
			if(playTime.equalsIgnoreCase("00:00")) {
				playTimeAmpm = Calendar.AM;
			} else {
				playTimeAmpm = DailygamesUtils.getAMPM(playTime);
			}

			int reminderTimeHr = DailygamesUtils.getHR(reminderTime); 
			int reminderTimeMin = DailygamesUtils.getMIN(reminderTime);
			if((reminderTimeHr == 0) && (reminderTimeMin == 0)) {
				return;
			}
			if((playTimeHr == 0) && (playTimeMin == 0)) {
				return;
			}
			playTimeHr = playTimeHr % 12;

			DailygamesUtils.log("GOING TO SET UP REMINDER for Group :" + groupUniqueId);

			AlarmManager alarmMgr = 
					(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReceiver.class);

			intent.setAction(groupUniqueId + "-REMINDER");
			intent.putExtra("GroupID", groupUniqueId);
			intent.putExtra("snoozeTime", snoozeTime);
			intent.putExtra("reminderOrSnooze", "REMINDER");
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			DailygamesUtils.log("Pending Intent: ----> " + alarmIntent.toString());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			DailygamesUtils.log("CALENDER TIME : " + calendar.getTime().toString());

			// AM_PM is set before HOUR here, the reverse of setAlarmForGroup; both orders give the
			// same time because every field is set explicitly before the calendar is read.
			calendar.set(Calendar.AM_PM, playTimeAmpm);
			calendar.set(Calendar.HOUR, playTimeHr);
			calendar.set(Calendar.MINUTE, playTimeMin); 
			calendar.set(Calendar.SECOND, 0);

			DailygamesUtils.log("TESTER ------------------> CHECK THIS --------------");
			Calendar currentDate = Calendar.getInstance();
			currentDate.setTimeInMillis(System.currentTimeMillis());
			DailygamesUtils.log("CALENDER TIME : " + currentDate.getTime().toString());
			DailygamesUtils.log("CALENDER TIME AM_PM : " + currentDate.get(Calendar.AM_PM));
			DailygamesUtils.log("playTimeAmpm : " + playTimeAmpm);
			DailygamesUtils.log("CALENDER TIME HOUR : " + currentDate.get(Calendar.HOUR));
			DailygamesUtils.log("playTimeHr : " + playTimeHr);
			DailygamesUtils.log("CALENDER TIME MIN : " + currentDate.get(Calendar.MINUTE));
			DailygamesUtils.log("playTimeMin : " + playTimeMin);

			// Same next-day rule as in setAlarmForGroup, applied before the reminder offset is
			// subtracted, so the reminder moves with its play day.
			if(currentDate.get(Calendar.AM_PM) == playTimeAmpm) {
				if((currentDate.get(Calendar.HOUR) > playTimeHr) 
						|| ((currentDate.get(Calendar.HOUR) == playTimeHr) && (currentDate.get(Calendar.MINUTE) > playTimeMin))) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			} else if(currentDate.get(Calendar.AM_PM) > playTimeAmpm) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}

			DailygamesUtils.log("CALENDER TIME SET FOR PLAY TIME: " + calendar.getTime().toString());
			DailygamesUtils.log("TESTER ------------------> CHECK THIS --------------");

			if(reminderTimeHr > 0) {
				// The offset is added with HOUR here; for add this shifts by the same amount as
				// HOUR_OF_DAY, so 1:15 before 19:30 is again 18:15.
				calendar.add(Calendar.HOUR, (reminderTimeHr * (-1)));
			}
			if(reminderTimeMin > 0) {
				calendar.add(Calendar.MINUTE, (reminderTimeMin * (-1)));
			}

			DailygamesUtils.log("CALENDER TIME SET FOR REMINDER TIME: " + calendar.getTime().toString());
			
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
					AlarmManager.INTERVAL_DAY, alarmIntent); 
			
			scheduleForReset(context, groupUniqueId, playTimeAmpm, playTimeHr, playTimeMin);
		} 
	}

	/**
	 * Returns the stored app-info date string, or a fixed default string when no date has been
	 * stored yet.
	 */
	public static String getAppInfoDate(Context ctxt) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		String appInfoDate = sharedPref.getString("APP_INFO_DATE", "2000-01-01");
		return appInfoDate;
	}

	/**
	 * Stores the app-info date as given, in the PROFILE file next to the cached app-info text.
	 */
	public static boolean setAppInfoDate(Context ctxt, String appInfoDate) {
		SharedPreferences sharedPref = 
				ctxt.getSharedPreferences(sharedPreferenceName_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("APP_INFO_DATE", appInfoDate);
		editor.commit();
		return true;
	}

}
