/*
 * Shows one group's page: its sport and name, a strip of member cards that may start with a
 * yes/no/late count row, and the group's chat. All of it is rebuilt from stored group, status and
 * chat JSON, read through DailygamesUtils, each time refreshGroupDetails runs, which happens on
 * every resume and after several menu actions. While the activity is in front, seven local
 * broadcast receivers registered in onResume and removed in onPause feed live chat, group
 * deletions, refreshes, invitations and status changes into the same views. Typed chat is added to
 * the list, saved locally and then handed to ApiService, or queued through Qutility when there is
 * no network; a picked or captured picture is previewed, MyAsyncTask fetches an image ID from the
 * server and saves scaled copies, and an image chat follows. Many fields, such as groupObject,
 * dialog, asyncTaskAction, matrix and chatImageBitMap, are shared by these paths, so the order in
 * which they are set matters.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate reads the group ID, finds groupPageContainer and builds
 * the intent filters, then onResume registers the receivers and calls refreshGroupDetails, which
 * fills groupObject, groupMemberContainer, chatListView and chatAdapterBucket that most other
 * methods then use.
 */
public class Groupdetails extends Activity {
	/**
	 * The single dialog reference shared by every popup in this class. Each popup overwrites it,
	 * and every button listener dismisses whatever it holds at the moment of the click, which is
	 * the dialog created most recently.
	 */
	Dialog dialog;
	/**
	 * Holds the ID from the latest delete broadcast; the delete dialog's OK button reads it when
	 * pressed, not when the dialog was built.
	 */
	String deleteGroupID;
	/**
	 * Set from the GROUP-ID extra in onCreate and rewritten to the unique-or-plain group ID by
	 * updateExistingGroup and the edit menu. getGroupObject looks the group up by this value, and
	 * chatIntentReceiver and the delete dialog compare incoming IDs against it, ignoring case.
	 */
	String groupID = "";
	/**
	 * Filled by getGroupObject from the stored group's name each time the group is loaded.
	 */
	String groupName = "";
	/**
	 * Holds the JSON behind each row in groupMemberContainer, in the same order as the row views:
	 * the status object first when a status row is shown, then each member that is not DELETED.
	 * showMemberPopup turns a row's child index into an index here, so both lists must always be
	 * cleared and filled together.
	 */
	private List<JSONObject> memberListArray = new ArrayList<JSONObject>();
	ProgressDialog progress;
	LinearLayout groupPageContainer;
	LinearLayout groupMemberContainer;
	HorizontalScrollView groupMemberScrollView;
	Context context;
	TextView titleText;
	/**
	 * The member row that was tapped last, set by showMemberPopup before it looks up the row's
	 * position.
	 */
	View viewToProcess;
	/**
	 * Stored JSON of this group, reloaded by getGroupObject at the start of each
	 * refreshGroupDetails. refreshMemberDetails and every menu action read this held copy without
	 * reloading it.
	 */
	JSONObject groupObject;
	WebView gdAdvertisements;
	/**
	 * Loaded once in onCreate and restarted on the banner WebView each time a new banner is shown.
	 */
	Animation anim;
	/**
	 * Markup of the banner most recently built by the banner runnable.
	 */
	String html_value = "";
	/**
	 * Chooses the next banner: 0 shows the first one and sets it to 1, 1 shows the second and sets
	 * it back to 0, so the two alternate.
	 */
	int currentAdvertisementID = 0;
	/**
	 * Set to true in onPause and back to false in onResume; the banner runnable stops posting
	 * itself again when it finds this true.
	 */
	boolean activityOnPause = false;
	/**
	 * Built during construction on the main thread, so every runnable posted to it runs on the UI
	 * thread and may touch views.
	 */
	final Handler handler = new Handler();
	/**
	 * The self-rescheduling banner runnable; onResume removes and re-posts this exact object so
	 * that only one chain of posts exists.
	 */
	Runnable advRunnable;
	/**
	 * Recreated around chatMessageBucket in each refreshGroupDetails; incoming and outgoing chat
	 * call notifyDataSetChanged on it after adding to the bucket.
	 */
	private Chatadapter chatAdapterBucket;
	/**
	 * Backing list for the chat adapter; refreshGroupDetails clears and refills it from storage,
	 * while the receiver and the send methods append to it.
	 */
	private List<ChatMessage> chatMessageBucket = new ArrayList<ChatMessage>();
	/**
	 * Points at the chat list inside the template that refreshGroupDetails added last.
	 */
	ListView chatListView;
	/**
	 * Read once in onCreate; both send methods parse it for the sender's screen name and unique
	 * ID.
	 */
	String userProfileJSONString;
	/**
	 * Scaled and rotated preview shown in the confirm dialog; the Yes and No buttons each recycle
	 * it.
	 */
	Bitmap dialogBitmap;
	// This is the current session's unique ID. This is send as a substitute
	// for MEMBER-UNIQUE-ID as
	// well as the device-id
	String uniqueID = "";
	/**
	 * Raw JSON of the most recent chat broadcast.
	 */
	String chatJSON = "";
	/**
	 * Progress dialog field; the async task shows and dismisses the separate progress field
	 * instead.
	 */
	ProgressDialog progressBar;
	/**
	 * Written by doInBackground after a successful image-ID request and passed to sendChatImage by
	 * onPostExecute.
	 */
	String imageUniqueID = "";
	/**
	 * Request code for the gallery picker; onActivityResult tells it apart from the camera code
	 * below.
	 */
	static private final int REQUEST_CODE = 256;
	/**
	 * Request code for the camera capture.
	 */
	static private final int CREQUEST_CODE = 257;
	/**
	 * Type codes for getOutputMediaFile: image picks an IMG_ name with .jpg, video picks VID_ with
	 * .mp4, and any other value gives null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Full-size decoded picture from the gallery or camera; MyAsyncTask replaces it with scaled
	 * copies, writes them to storage and recycles it.
	 */
	Bitmap chatImageBitMap;
	/**
	 * Rotation chosen while building the preview; MyAsyncTask applies the same matrix to the copy
	 * it saves, so the stored picture turns the same way as the preview.
	 */
	Matrix matrix;
	/**
	 * Handle of the last async task started.
	 */
	AsyncTask<String, String, String> myAsyncTask;
	boolean skipNextGroupListRefresh = false;
	/**
	 * Set just before each MyAsyncTask is started; doInBackground and onPostExecute branch on this
	 * field rather than on the type argument. The non-cancelable progress dialog keeps the user
	 * from starting a second request that would change it while one is running.
	 */
	String asyncTaskAction = "";
	/**
	 * Group ID sent with the last status refresh request; cleared after a successful refresh.
	 */
	String getGroupStatusGroupID = "";
	/**
	 * Phone number of the member shown in the last member popup; the call button reads it at click
	 * time.
	 */
	String memberPhoneNumberToDialer = "";
	String helpUrl = "http://teamapp.example/help/index.html";
	/**
	 * Each of these filters holds exactly one action, filled in onCreate and used in onResume to
	 * register the matching receiver.
	 */
	IntentFilter chatBroadcastIF;
	IntentFilter groupDeleteBroadcastIF;
	IntentFilter refreshBroadcastIF;
	IntentFilter invitationBroadcastIF;
	IntentFilter acceptInvitationBroadcastIF;
	IntentFilter groupStatusBroadcastIF;
	IntentFilter foregroundBroadcastIF;

	/**
	 * Handles a chat pushed while this page is in front: the JSON in the chatJson extra becomes a
	 * ChatMessage and is either shown here or counted as unread for another group.
	 */
	private BroadcastReceiver chatIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
			String action = intent.getAction();
			DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

			// The filter already limits this receiver to the chat action; the check repeats it and
			// ignores case.
			if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.CHAT_BROADCAST")) {
				DailygamesUtils.log("<BroadcastReceiver>---> Received CHAT broadcast!!! :)");
				chatJSON = intent.getExtras().getString("chatJson");
				try {
					DailygamesUtils.log("<BroadcastReceiver>---> Received CHAT JSON: " + chatJSON);
					JSONObject newChatJSON = new JSONObject(chatJSON);
					ChatMessage cm = new ChatMessage();
					// The chat ID arrives as a string; a value that is not a whole number throws
					// here, and the catch below drops the whole message without showing it.
					cm.id = Integer.valueOf(newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_ID));
					cm.groupID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID);
					cm.memberID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID);
					cm.memberName = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME);
					cm.timeStamp = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP);
					cm.photoID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID);
					cm.mediaID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID);
					cm.chatMessage = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE);
					// Add chat to the chat bucket ONLY IF GroupIDs matches!!!
					if (groupID.equalsIgnoreCase(cm.groupID)) {
						chatMessageBucket.add(cm);
						chatAdapterBucket.notifyDataSetChanged();
						// Scrolling to the adapter's count moves the list to its end, where the
						// new message was appended.
						chatListView.smoothScrollToPosition(chatListView.getAdapter().getCount());
						// Sound Notification
						DailygamesUtils.notificationSound(Groupdetails.this);
						// Member joined or left: refresh the member list
						if (cm.chatMessage.contains("Joined the group") || cm.chatMessage.contains("Left the group")) {
							// Redraws the member strip from the groupObject already held, while
							// the status counts are read again from storage; the member list
							// itself is not reloaded here.
							refreshMemberDetails();
						}
					} else {
						// Chat for another group: increment its unread count
						DailygamesUtils.incrementUnReadCountForGroupID(Groupdetails.this, cm.groupID);
						// Sound Notification
						DailygamesUtils.notificationSound(Groupdetails.this);
					}
				} catch (Exception e) {
					DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><chatPushMessage> :"
							+ e.toString());
				}
			}
		}
	};

	/**
	 * Shows a blocking notice when the server reports a group as deleted; the activity closes only
	 * if the deleted group is the one on this page.
	 */
	private BroadcastReceiver groupDeleteIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
			String action = intent.getAction();
			DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

			if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST")) {
				DailygamesUtils.log("<BroadcastReceiver>---> GROUP_DELETE_BROADCAST");
				try {
					// Stored in a field because the OK listener below reads it later; a second
					// delete broadcast before the click replaces it.
					deleteGroupID = intent.getExtras().getString("GROUP_ID");
					String deleteGroupNAME = intent.getExtras().getString("GROUP_NAME");
					try {
						// The dialog field now points at this notice, replacing any popup that was
						// open.
						dialog = new Dialog(Groupdetails.this, R.style.Theme_Dialog);
						dialog.setContentView(R.layout.group_delete_popup);
						dialog.setCanceledOnTouchOutside(false);
						// Prevent the default back button. Only the
						// dialog button option should be given
						dialog.setCancelable(false);
						Button okButton = (Button) dialog.findViewById(R.id.deleteGroupOKButton);
						TextView groupDeleteMessage = (TextView) dialog.findViewById(R.id.groupDeleteMessage);
						groupDeleteMessage.setText("Unfortunately ADMIN deleted " + deleteGroupNAME + " group!");
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Compared ignoring case against the groupID field, which may
									// hold either the extra from onCreate or the unique ID written
									// by the edit paths.
									if (groupID.equalsIgnoreCase(deleteGroupID)) {
										// User is on the group page for the
										// group which was deleted by the ADMIN
										DailygamesUtils
												.log("<Groupdetails><groupDeleteIntentReceiver> Admin DELETED the group. Closing activity!");
										// Close the dialog
										dialog.dismiss();
										// End Activity
										finish();
									} else {
										// User is not on the group page for
										// this group ID. Close the dialog.
										// Nothing else to do
										dialog.dismiss();
									}
								} catch (Exception e) {
									DailygamesUtils.log("<groupDeleteIntentReceiver> Exception in dialog: "
											+ e.toString());
								}
							}
						});
						dialog.show();
					} catch (Exception e) {
						DailygamesUtils.log("<groupDeleteIntentReceiver> Exception : " + e.toString());
					}
				} catch (Exception e) {
					DailygamesUtils.log("<BroadcastReceiver>---> GROUP_DELETE_BROADCAST EXCEPTION" + e.toString());
				}
			}
		}
	};

	/**
	 * Rebuilds the whole page, including a fresh load of the group JSON, when a refresh broadcast
	 * arrives.
	 */
	private BroadcastReceiver refreshIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
			String action = intent.getAction();
			DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

			if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST")) {
				refreshGroupDetails();
			}
		}
	};

	/**
	 * Passes the invitation JSON on, unchanged, to the Invitation screen with the invitation-list
	 * action.
	 */
	private BroadcastReceiver invitationIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
			String action = intent.getAction();
			DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

			if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST")) {
				String invitationJson = intent.getExtras().getString("invitationJson");
				// Go to invitation List
				Intent inviteIntent = new Intent(Groupdetails.this, Invitation.class);
				// NEW_TASK is set on this start from a receiver callback, as the invitation screen
				// is opened from outside a user action.
				inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				inviteIntent.putExtra("invitationJson", invitationJson);
				inviteIntent.setAction("in.velravio.dailygames.INTENT.action.INVITATION_LIST");
				startActivity(inviteIntent);
			}
		}
	};

	/**
	 * Shows a toast naming the member who joined; the page itself is not rebuilt.
	 */
	private BroadcastReceiver acceptInvitationIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
			String action = intent.getAction();
			DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

			if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.GROUP_ACCEPT_INVITE_BROADCAST")) {
				// These locals shadow the groupID, groupName and groupObject fields, so the page's
				// own group stays untouched.
				String groupID = intent.getExtras().getString("GROUP_ID");
				String memberName = intent.getExtras().getString("MEMBER_NAME");
				// Stays empty when the group is not stored or its JSON lacks a name, which picks
				// the fallback toast below.
				String groupName = "";
				try {
					JSONObject groupObject = DailygamesUtils.getGroupJSONForId(Groupdetails.this, groupID);
					if (groupObject != null) {
						groupName = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME);
					}
				} catch (Exception e) {
					DailygamesUtils.log("<Home><acceptInvitationIntentReceiver> Exception: " + e.toString());
				}
				if (groupName.length() > 0) {
					DailygamesUtils.toastMessageLong(Groupdetails.this, memberName + " joined the group "
							+ groupName);
				} else {
					// Fallback toast with fixed text, used when no group name could be found.
					DailygamesUtils.toastMessageLong(Groupdetails.this, "acceptInvitationIntentReceiver");
				}
			}
		}
	};

	/**
	 * A status broadcast redraws only the member strip, which rereads the yes/no/late counts from
	 * storage.
	 */
	private BroadcastReceiver groupStatusIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
			String action = intent.getAction();
			DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

			if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.GROUP_STATUS_BROADCAST")) {
				refreshMemberDetails();
			}
		}
	};

	private BroadcastReceiver foregroundIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
			String action = intent.getAction();
			DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

			if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST")) {
			}
		}
	};

	/**
	 * Runs before the first onResume; it needs no stored group, only the GROUP-ID extra, which
	 * onResume then uses through refreshGroupDetails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		try {
			// With no extras this throws and finish() is called, but onCreate still runs on with
			// groupID empty, and the later getGroupObject shows its error toast and finishes
			// again.
			groupID = getIntent().getExtras().getString("GROUP-ID");
		} catch (Exception e) {
			DailygamesUtils.log("<Groupdetails><onCreate> Exception : " + e.toString());
			// Close the screen
			finish();
		}
		// Get the user details JSON
		userProfileJSONString = DailygamesUtils.getUserProfileJSON(this);
		// The session's unique ID, later sent as CREATOR in requests and compared with member IDs
		// to spot the logged-in user.
		uniqueID = DailygamesUtils.getUniqueID(this);
		// Set the layout
		setContentView(R.layout.group_page);
		// Get Group Page Container
		groupPageContainer = (LinearLayout) findViewById(R.id.groupPageContainer);
		// WebView that shows the rotating banners; history is cleared so the alternating loads
		// start fresh.
		gdAdvertisements = (WebView) findViewById(R.id.groupPageAdvertisements);
		gdAdvertisements.clearHistory();
		anim = AnimationUtils.loadAnimation(this, R.anim.advertisement_anim);
		// Initialize all the Intent Filters for the LocalBroadcastReceiver
		chatBroadcastIF = new IntentFilter();
		chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.CHAT_BROADCAST");
		groupDeleteBroadcastIF = new IntentFilter();
		groupDeleteBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST");
		refreshBroadcastIF = new IntentFilter();
		refreshBroadcastIF.addAction("in.velravio.dailygames.intent.action.REFRESH_GROUP_DETAILS_BROADCAST");
		invitationBroadcastIF = new IntentFilter();
		invitationBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST");
		acceptInvitationBroadcastIF = new IntentFilter();
		acceptInvitationBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_ACCEPT_INVITE_BROADCAST");
		groupStatusBroadcastIF = new IntentFilter();
		groupStatusBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_STATUS_BROADCAST");
		foregroundBroadcastIF = new IntentFilter();
		foregroundBroadcastIF.addAction("in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST");
		// *** Make unread count to ZERO
		DailygamesUtils.setUnReadCountForGroupID(this, groupID, "0");
		// Keeps the soft keyboard closed when the page first opens, even though it holds a chat
		// text box.
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Starts the banner loop; onResume restarts it only after a pause.
		executeAdvertisementTask();
	}

	/**
	 * Builds the banner runnable and posts it once; each run shows one banner, then posts itself
	 * again after 10 seconds unless the activity is paused. With no pause the banners change at
	 * 0.5 s, 10.5 s, 20.5 s and so on.
	 */
	public void executeAdvertisementTask() {
		advRunnable = new Runnable() {
			public void run() {
				try {
					if (currentAdvertisementID == 0) {
						// First banner: a link around a table with an inline PNG and one line of
						// text, on the default background.
						html_value = "<html>"
								+ "<body>"
								+ "<a style=\"text-decoration:none;\" href=\"http://www.teamapp.example\">"
								+ "<table>"
								+ "<tr>"
								+ "<td style=\"width:20%; \">"
								+ "<img src=\"data:image/png;base64,"
								+ "iVBORw0KGgoAAAANSUhEUgAAAC4AAAA9CAYAAADS+1sCAAANfUlEQVR4nNWae4xdxX3HPzNzzj33uW97jY3XNiE2Ng/HNuJpBGlw2tSBEgUaEVCTqCFUSkxE80dKkiKlL6jaglIppKJRGqRQiaipVAgqlAioCqUIUR41BGxjY2Nj7F3vvd6793XOmfn1j7nrfd317pqlUke6ulfnzpnfd77zm+9v5jejRIT/j0V/JK26eIAD9wiHfiCI7fooTARL3qJrXMn+7z/H0Z+BCsDVTzL0rfXozN6lNLO0jMfH/4m3v/UcR/8RdNYDf+/v4J2795CU71pKU2rJfLzyfIv9d2eo7QEdTf/PtaB4EXz8npMUL+pZCnMfnvGk/DXee0DYfWuG+juzQYN/VtsNr3+hm6MPCba688OaPXPGxXZRfrbMofs11ddBh4Ca5x0HkkDPFbB6V0LPlZl535mjLB64OM3YS1WOPpRn5HEPVi1yjkvi3xu8CVbcepzS5sHFNbAY4JL2UH3tEEcfKjHyOEgKKlysvenFJRAUYPkNMHjzBxTOX4XSbiGvzg/c1q6k8tyzDD8acOIJEAvKcKZDPLu4dpshLLseBn+3RWnLhejotPLZGbjYLlqHf8LoM59n+FEYf9X752JdYlFF/ChioPtiWPY5oeeqH5FdtQvUrFGYDrx15CdUX/0S5Wc1J/4V0vF2rQUyrGZ8T8E07XveDlj/M+iBZZ+Fnu2O0tY/J7P87unATzzV4vjPM9TegtbhKewuEKxSIIJ1gksgTQVRgkIBQhBoTKDQul1/QV480YnUY8kOQXEz9H/KMXCd8WNf/e8MI094P1OmzfDCAKeJo163pImj0bBooykUDONjKU6g1GUYHY3RGqJIk4k0+YJBa9/Z04+CaguAQOMgNPYDTjNw3cRaxbVBLzAeabApjI0lJIkjijS5vKFed/T3BWSKhrhlcQLdAyFGQ7VqyRcMjYZlZNiSzRqKJYP2gzI/S0p5w+0A55G65sJFQkNt3DIyHGMMDAyEdPeFpKl4RrMaUvFkCmCFQtHzozX0DoT09YWkiWPkeEyr5RYXv8VNAa5zpx7M1/HyaEq95ugfCOnqDtBKIalQq1lKpQ4IBJRW5AuG6pgFpwgCRV/7/Uo5ZbxqFw5+GnDbnN9NFIyeSBAnDCwPCQLlJ5mCuOVAIMqZzhPPCcWiIY4dLm1XcJDNaQaWZajXrO/UQsArNQW4G+e0vqKhUkkRgb6B0Nec8EsFtboll9coNXcbJtCEGUW97iZNOTAB9C/LUK+l1GsW7/TzFw/8dLNbKxrjjlbT0r88459NAe2cZzyfN22nnqOIkMsFNJoWZAo4B0Z78NWxlCRx88y3qYwjzIXcWaFcSUhToTwSE7fEv9XW5CR2aKUIQzWvOmQjhbVgrbTldLIdmwo2FSqjyYKEwk93sXSsraFaScnlNcVSwFglZWQ4RhvI5wz5oqHVdOTyGkzb50XmNGwyisB47TehwcaORsPHAQF6+0PGq5ZG3ZHLG3BzM9HWcdvRmLPQbDgGBkJMqOhfFmLbClKvOcbGLNY6spFB6ZQwVBijMDOWNAKIFWybn3IlxVQtSeIIA0WxZMjnjEcjivGqJ2sBjLvZjGtoVC1BoDChOqUWxii6ugO6uiBJhJHjMcooqmMpNvUMKa1I27/fP9zyJkRQSp2aBqWSIYoCgrBt1wGpV5qxMUhaQpiZ2/2CSU5mFkWz6SPcbPp8P7X2mrxseTjpp1awDk6OJjiguzdE4yegCRTOQaWcUCga384M+VTaz5dm0xJG4ZwTfs51qjjBOchEes5eJ4mb/MuB0d5VMIraWIoFD9BOkqPwSmRT8XU7lCiraTZPHxA7A2+zJ4IPNB3rePY8UPzk1JwaEZnAqoEQcG0ZS71U+3c7tCsQhppazS5kcs4uNhWUagfUtmtMKxqcE3RWQ6BI9sfY4xZlFOHqECINWnANIT2QIOMWXTQE60J0XnsP6MSJEoLA23QydzzywJXpiK7ZdBw/GneeAQoSLTDsiP+yTPOlBnJNDtkUEv57DTknBCd88OgI8bggtxRR447oKcFuCok3ZzCjnb1QxJOiJkasQ6U24+Es3AIEgabQZTq3bhRx3VG+f5TWmy1AkcsZem/pQU4KlXtP0Hh8nBghe0GO3utLKCu4UcfJh8YIUeSuykFzduPO+RVo50GRKcDDHvz0nnQ6rRXGQKFgoNOaOacwhy2VvSnK+Dqtf65iN0VEW7MkzzVQ2suoDhV5oz2VKw31m4rk65DPGghmNKwgTYR6zU666bTit3Ve5Utb5NQ+r92poB240kR8n2Z+YqBbo4qq7Yw+AI/cP8rx7w1jxxwqmKLRCsi2g0qfIrM18qDsjHZFEbcErRWz1mwiUNw2hfHS1j3ozIap/qKNRrfXIkHYwV1SwZxlUDtyyM/HQRQqVMi40Hq9hcpMWlUhyKij9WYLZyEtJzS7U6KPZQhXBmCnNx63nFezqSMtDoIu6Ln85CTjmYHfp2tbOz0wYU0Iwwk9ndL1UEHOK0ngIH9zicwVeVwyEVqZDhqIE2H4eItyJWW8mqJzGncwwe1uQZeerKg8q82mI5udGfIT6NkO0cpdk8B19nn6dkwHLt6/G4321irygIdHU55+oc7w8YTayZSGCO72IsHGCIk76652QmYwILM9S7otQ3JZhkYe9jnHoXdjKCjvRgVNmgjOCVFuRuATC33Xgsk/DFN1vOviOjqfP+WQAplIkYsUr7/dYLwFzQTuvG+YVf2G37osx9d2FAlj6DovS/Q3ER984xjJu4n37XYnJtSppy8DAtUoJfl1TLGpuPdgk92/HOPcoZA4ES48N+Lzl2fp7TI+lXEqeDrQReja+vZEcmhyPIrnX0LxInBTWMdvbve/2+K+hyvc9cMTXLe9wPVXF3j2jZjHnmlQfKKBe62FGQro/8M+v1SIHZwTwuoAwWEbfufsmo70pSbF/0n4mbV8UHX0dBkuODeDAX7xVJXymKXYG0xfw7gE+j4F0crtE48mGVfhGyy/AcZewMfoCbo012zLc3jY8fLBlD3vJRw6lpABnj4cs+HyAn3/0SC3P8WedBQvzhFtydL8ZIRLheIzLRr7Ymq/qBI6RbWW8qs+w1tHHG/uifn6jV3svLpIEsOXduTZsC6avW+VFAZvFFQwcgrutBRcUn6Ul6+5jvTkZJ5QgRjFd384wuPP1zn/3IhawxEnQk9Rkylorlgf8hubcizvD8iUNLmzQ0681UA0lFZERE1HXBdefKPJfY9VaNSht6CxDgRhaEWG8wY1X9lZxGSD6UFHLESrYOuTt2MKD3YGjmjee8By4M/AFCZZDxWVquXwwRb/+VZMNYEnX6izZkXAeF3IRTB80rFqMGDD2pDt2/KszQpHhlNeeCdl3aqQp19uUC6nvH/C0t9l6C5o3jmSsH5NyHWX5LhgTcDgymj2LjKtwqa/h2XXT+vPDM1RjhVffIzoLCYiFApIhZ6SYdP6LLd9psCafkVft6beEpb3GpIEvrIjz+io5c29MY//apwgUDz05Dj/9mKd519pcPj9hErVsW5FSDGv2Hck4by1IVvWBly6MWLwrA6gJYbSZui79k9nOE+HTEbYez3rvgO2zjT9TgUdKFxouPy8iNt+s8CXf7vEq3ta3H5zN8+/lXDNlixHRyx9XZqeHkNqhUArBnoMIkIzEbRR7H0vYedlOT53aZZbdpTId7UTrDPV1MWw9o8Ek797xj9zpGAGdt5Ez1XgGjMa8uvvVWdHfHJbnnN64dtfKLG6W/P6vhZbzgkZqaRcsjmHAlYPBliBfF7RaAm5SKOc449v6eLGK3NctS2PyU3kD2egdg1/UtF79YZOEOc+kajvrfHytXm0md2/dpRzqWBjx4lywuFhyyPP1GnEwl/cMUAmsXz/pxX+a19CMYQvf7rAx88OWbMiJJfThDnj1yKdNjqSQtANn/jlQbKr1y4OOMAHjwh7vgmm2Pn/qctgKxw4mlDIgGlvAo6VLcfGHEODAWtWBESR9pnPiS3SXKZtAzb9WBj4zJxb/dMDFzvEvm8f5OjDkyozZ0vARD7Ril+uBVOepSwgH47PHK/6A1j3nV6UrsxV7fTJC2UOse57D1DY6Gf46YoAiZxa6SnVBtsUH/7dApL4rgndV8DQN3/vdKBhoceFjQMjvPY7/aRjH90BlksgezZ84rHdhH0Xzld94eec1Vcsr+zU/nLBEt8WEetPpjf/S53Cxnl80peFIyhtMWx8sO0yS3g5R5yHcd4DslDQsNhLCMs+qzj3Hn8QsCTg23u39X8NfdcuCsvix3zFF3sZutNf5fhQ4MWf6a+9C5bfsOhj6sUDV6bC0K71rPzqhwAvPpyfvQtW3dZ9JsfrZ37twzXO58A9u3n/H0BnWLjx9tn90J2w+o5ulB47E/NnLg869wbr7rqAVV/17C2EeXE+6T50J6z+Ru+ZgoaluNokaQ9HHixz4F6v8XNJpaSAho/9CZx164e+erFEd7KcZvixlLfv8IBm3mNxCZg8bPhboX/HkgSBpbtMBnDyxYS3dwXExybBSwzRGtj4ozrFCxas0/OVpQ2B3ZeGnP/Tgz5b0PSge66Cix55ailBA/5sZsk/rWN/Jb/+usje74ok5Rs/ChtL6yr/h+V/AdZyjDL6xURpAAAAAElFTkSuQmCC"
								+ "\" /></td>"
								+ "<td style=\"width:80%; padding-left:0px; \"><p>"
								+ "<strong> DailyGames Manager</strong> Lets you connect with your sports team members."
								+ "</p></td>" + "</tr>" + "</table>" + "</a>" + "</body>" + "</html>";
						// The next run will show the second banner.
						currentAdvertisementID = 1;
					} else {
						// Second banner: same layout and image on a tinted background, with a
						// different line of text.
						html_value = "<html>"
								+ "<body bgcolor=\"#e2c4f0\">"
								+ "<a style=\"text-decoration:none;\" href=\"http://www.teamapp.example\">"
								+ "<table>"
								+ "<tr>"
								+ "<td style=\"width:20%;\">"
								+ "<img src=\"data:image/png;base64,"
								+ "iVBORw0KGgoAAAANSUhEUgAAAC4AAAA9CAYAAADS+1sCAAANfUlEQVR4nNWae4xdxX3HPzNzzj33uW97jY3XNiE2Ng/HNuJpBGlw2tSBEgUaEVCTqCFUSkxE80dKkiKlL6jaglIppKJRGqRQiaipVAgqlAioCqUIUR41BGxjY2Nj7F3vvd6793XOmfn1j7nrfd317pqlUke6ulfnzpnfd77zm+9v5jejRIT/j0V/JK26eIAD9wiHfiCI7fooTARL3qJrXMn+7z/H0Z+BCsDVTzL0rfXozN6lNLO0jMfH/4m3v/UcR/8RdNYDf+/v4J2795CU71pKU2rJfLzyfIv9d2eo7QEdTf/PtaB4EXz8npMUL+pZCnMfnvGk/DXee0DYfWuG+juzQYN/VtsNr3+hm6MPCba688OaPXPGxXZRfrbMofs11ddBh4Ca5x0HkkDPFbB6V0LPlZl535mjLB64OM3YS1WOPpRn5HEPVi1yjkvi3xu8CVbcepzS5sHFNbAY4JL2UH3tEEcfKjHyOEgKKlysvenFJRAUYPkNMHjzBxTOX4XSbiGvzg/c1q6k8tyzDD8acOIJEAvKcKZDPLu4dpshLLseBn+3RWnLhejotPLZGbjYLlqHf8LoM59n+FEYf9X752JdYlFF/ChioPtiWPY5oeeqH5FdtQvUrFGYDrx15CdUX/0S5Wc1J/4V0vF2rQUyrGZ8T8E07XveDlj/M+iBZZ+Fnu2O0tY/J7P87unATzzV4vjPM9TegtbhKewuEKxSIIJ1gksgTQVRgkIBQhBoTKDQul1/QV480YnUY8kOQXEz9H/KMXCd8WNf/e8MI094P1OmzfDCAKeJo163pImj0bBooykUDONjKU6g1GUYHY3RGqJIk4k0+YJBa9/Z04+CaguAQOMgNPYDTjNw3cRaxbVBLzAeabApjI0lJIkjijS5vKFed/T3BWSKhrhlcQLdAyFGQ7VqyRcMjYZlZNiSzRqKJYP2gzI/S0p5w+0A55G65sJFQkNt3DIyHGMMDAyEdPeFpKl4RrMaUvFkCmCFQtHzozX0DoT09YWkiWPkeEyr5RYXv8VNAa5zpx7M1/HyaEq95ugfCOnqDtBKIalQq1lKpQ4IBJRW5AuG6pgFpwgCRV/7/Uo5ZbxqFw5+GnDbnN9NFIyeSBAnDCwPCQLlJ5mCuOVAIMqZzhPPCcWiIY4dLm1XcJDNaQaWZajXrO/UQsArNQW4G+e0vqKhUkkRgb6B0Nec8EsFtboll9coNXcbJtCEGUW97iZNOTAB9C/LUK+l1GsW7/TzFw/8dLNbKxrjjlbT0r88459NAe2cZzyfN22nnqOIkMsFNJoWZAo4B0Z78NWxlCRx88y3qYwjzIXcWaFcSUhToTwSE7fEv9XW5CR2aKUIQzWvOmQjhbVgrbTldLIdmwo2FSqjyYKEwk93sXSsraFaScnlNcVSwFglZWQ4RhvI5wz5oqHVdOTyGkzb50XmNGwyisB47TehwcaORsPHAQF6+0PGq5ZG3ZHLG3BzM9HWcdvRmLPQbDgGBkJMqOhfFmLbClKvOcbGLNY6spFB6ZQwVBijMDOWNAKIFWybn3IlxVQtSeIIA0WxZMjnjEcjivGqJ2sBjLvZjGtoVC1BoDChOqUWxii6ugO6uiBJhJHjMcooqmMpNvUMKa1I27/fP9zyJkRQSp2aBqWSIYoCgrBt1wGpV5qxMUhaQpiZ2/2CSU5mFkWz6SPcbPp8P7X2mrxseTjpp1awDk6OJjiguzdE4yegCRTOQaWcUCga384M+VTaz5dm0xJG4ZwTfs51qjjBOchEes5eJ4mb/MuB0d5VMIraWIoFD9BOkqPwSmRT8XU7lCiraTZPHxA7A2+zJ4IPNB3rePY8UPzk1JwaEZnAqoEQcG0ZS71U+3c7tCsQhppazS5kcs4uNhWUagfUtmtMKxqcE3RWQ6BI9sfY4xZlFOHqECINWnANIT2QIOMWXTQE60J0XnsP6MSJEoLA23QydzzywJXpiK7ZdBw/GneeAQoSLTDsiP+yTPOlBnJNDtkUEv57DTknBCd88OgI8bggtxRR447oKcFuCok3ZzCjnb1QxJOiJkasQ6U24+Es3AIEgabQZTq3bhRx3VG+f5TWmy1AkcsZem/pQU4KlXtP0Hh8nBghe0GO3utLKCu4UcfJh8YIUeSuykFzduPO+RVo50GRKcDDHvz0nnQ6rRXGQKFgoNOaOacwhy2VvSnK+Dqtf65iN0VEW7MkzzVQ2suoDhV5oz2VKw31m4rk65DPGghmNKwgTYR6zU666bTit3Ve5Utb5NQ+r92poB240kR8n2Z+YqBbo4qq7Yw+AI/cP8rx7w1jxxwqmKLRCsi2g0qfIrM18qDsjHZFEbcErRWz1mwiUNw2hfHS1j3ozIap/qKNRrfXIkHYwV1SwZxlUDtyyM/HQRQqVMi40Hq9hcpMWlUhyKij9WYLZyEtJzS7U6KPZQhXBmCnNx63nFezqSMtDoIu6Ln85CTjmYHfp2tbOz0wYU0Iwwk9ndL1UEHOK0ngIH9zicwVeVwyEVqZDhqIE2H4eItyJWW8mqJzGncwwe1uQZeerKg8q82mI5udGfIT6NkO0cpdk8B19nn6dkwHLt6/G4321irygIdHU55+oc7w8YTayZSGCO72IsHGCIk76652QmYwILM9S7otQ3JZhkYe9jnHoXdjKCjvRgVNmgjOCVFuRuATC33Xgsk/DFN1vOviOjqfP+WQAplIkYsUr7/dYLwFzQTuvG+YVf2G37osx9d2FAlj6DovS/Q3ER984xjJu4n37XYnJtSppy8DAtUoJfl1TLGpuPdgk92/HOPcoZA4ES48N+Lzl2fp7TI+lXEqeDrQReja+vZEcmhyPIrnX0LxInBTWMdvbve/2+K+hyvc9cMTXLe9wPVXF3j2jZjHnmlQfKKBe62FGQro/8M+v1SIHZwTwuoAwWEbfufsmo70pSbF/0n4mbV8UHX0dBkuODeDAX7xVJXymKXYG0xfw7gE+j4F0crtE48mGVfhGyy/AcZewMfoCbo012zLc3jY8fLBlD3vJRw6lpABnj4cs+HyAn3/0SC3P8WedBQvzhFtydL8ZIRLheIzLRr7Ymq/qBI6RbWW8qs+w1tHHG/uifn6jV3svLpIEsOXduTZsC6avW+VFAZvFFQwcgrutBRcUn6Ul6+5jvTkZJ5QgRjFd384wuPP1zn/3IhawxEnQk9Rkylorlgf8hubcizvD8iUNLmzQ0681UA0lFZERE1HXBdefKPJfY9VaNSht6CxDgRhaEWG8wY1X9lZxGSD6UFHLESrYOuTt2MKD3YGjmjee8By4M/AFCZZDxWVquXwwRb/+VZMNYEnX6izZkXAeF3IRTB80rFqMGDD2pDt2/KszQpHhlNeeCdl3aqQp19uUC6nvH/C0t9l6C5o3jmSsH5NyHWX5LhgTcDgymj2LjKtwqa/h2XXT+vPDM1RjhVffIzoLCYiFApIhZ6SYdP6LLd9psCafkVft6beEpb3GpIEvrIjz+io5c29MY//apwgUDz05Dj/9mKd519pcPj9hErVsW5FSDGv2Hck4by1IVvWBly6MWLwrA6gJYbSZui79k9nOE+HTEbYez3rvgO2zjT9TgUdKFxouPy8iNt+s8CXf7vEq3ta3H5zN8+/lXDNlixHRyx9XZqeHkNqhUArBnoMIkIzEbRR7H0vYedlOT53aZZbdpTId7UTrDPV1MWw9o8Ek797xj9zpGAGdt5Ez1XgGjMa8uvvVWdHfHJbnnN64dtfKLG6W/P6vhZbzgkZqaRcsjmHAlYPBliBfF7RaAm5SKOc449v6eLGK3NctS2PyU3kD2egdg1/UtF79YZOEOc+kajvrfHytXm0md2/dpRzqWBjx4lywuFhyyPP1GnEwl/cMUAmsXz/pxX+a19CMYQvf7rAx88OWbMiJJfThDnj1yKdNjqSQtANn/jlQbKr1y4OOMAHjwh7vgmm2Pn/qctgKxw4mlDIgGlvAo6VLcfGHEODAWtWBESR9pnPiS3SXKZtAzb9WBj4zJxb/dMDFzvEvm8f5OjDkyozZ0vARD7Ril+uBVOepSwgH47PHK/6A1j3nV6UrsxV7fTJC2UOse57D1DY6Gf46YoAiZxa6SnVBtsUH/7dApL4rgndV8DQN3/vdKBhoceFjQMjvPY7/aRjH90BlksgezZ84rHdhH0Xzld94eec1Vcsr+zU/nLBEt8WEetPpjf/S53Cxnl80peFIyhtMWx8sO0yS3g5R5yHcd4DslDQsNhLCMs+qzj3Hn8QsCTg23u39X8NfdcuCsvix3zFF3sZutNf5fhQ4MWf6a+9C5bfsOhj6sUDV6bC0K71rPzqhwAvPpyfvQtW3dZ9JsfrZ37twzXO58A9u3n/H0BnWLjx9tn90J2w+o5ulB47E/NnLg869wbr7rqAVV/17C2EeXE+6T50J6z+Ru+ZgoaluNokaQ9HHixz4F6v8XNJpaSAho/9CZx164e+erFEd7KcZvixlLfv8IBm3mNxCZg8bPhboX/HkgSBpbtMBnDyxYS3dwXExybBSwzRGtj4ozrFCxas0/OVpQ2B3ZeGnP/Tgz5b0PSge66Cix55ailBA/5sZsk/rWN/Jb/+usje74ok5Rs/ChtL6yr/h+V/AdZyjDL6xURpAAAAAElFTkSuQmCC"
								+ "\" /></td>"
								+ "<td style=\"width:80%; padding-left:0px; \"><p>"
								+ "<strong> DailyGames Manager</strong> Reminds every one in the team about the game"
								+ "</p></td>" + "</tr>" + "</table>" + "</a>" + "</body>" + "</html>";
						// The next run goes back to the first banner.
						currentAdvertisementID = 0;
					}
					// The markup is loaded as text/html in UTF-8 straight into the view.
					gdAdvertisements.loadData(html_value, "text/html", "UTF-8");
					gdAdvertisements.startAnimation(anim);
				} catch (Exception e) {
					DailygamesUtils.log("<Groupdetails><executeAdvertisementTask> Exception: " + e.toString());
				} finally {
					// Set up next advertisement to execute from this advertisement's Finally block
					if (activityOnPause) {
						// Do nothing!
						DailygamesUtils.log("----------------------- ACTIVITY ON PAUSE ----------------------");
					} else {
						// Posting the same runnable again keeps one chain alive; a run that finds
						// activityOnPause true ends the chain until onResume starts it again.
						handler.postDelayed(this, 10000);
					}
				}
			}
		};
		// Start the cycle!
		handler.postDelayed(advRunnable, 500);
	}

	/**
	 * Receivers are registered before the page is rebuilt, and removed again in onPause, so
	 * broadcasts reach this page only while it is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DailygamesUtils
				.log("------------------------------------ GROUP DETAILS ACTIVITY going to register BCR -----------------------------------");
		LocalBroadcastManager.getInstance(this).registerReceiver(chatIntentReceiver, chatBroadcastIF);
		LocalBroadcastManager.getInstance(this).registerReceiver(groupDeleteIntentReceiver, groupDeleteBroadcastIF);
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshIntentReceiver, refreshBroadcastIF);
		LocalBroadcastManager.getInstance(this).registerReceiver(invitationIntentReceiver, invitationBroadcastIF);
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(acceptInvitationIntentReceiver, acceptInvitationBroadcastIF);
		LocalBroadcastManager.getInstance(this).registerReceiver(groupStatusIntentReceiver, groupStatusBroadcastIF);
		LocalBroadcastManager.getInstance(this).registerReceiver(foregroundIntentReceiver, foregroundBroadcastIF);
		// Restart the advertisement cycle after a pause
		if (activityOnPause) {
			// Restarts only when onPause stopped the chain. On the first resume the flag is still
			// false, and the post from executeAdvertisementTask in onCreate is the only one. A tick
			// still pending from before the pause is dropped first, so one chain runs.
			handler.removeCallbacks(advRunnable);
			handler.postDelayed(advRunnable, 500);
			activityOnPause = false;
		}
		// Rebuilt on every resume, so changes made in GroupAdd, Invitation or the reminder screen
		// show up on return.
		refreshGroupDetails();
	}

	/**
	 * Sets the pause flag first so the banner runnable stops at its next run, then removes every
	 * receiver that onResume registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		activityOnPause = true;
		DailygamesUtils
				.log("-------------------------------------- GROUP DETAILS ACTIVITY going to un-register BCR -------------------------------------");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatIntentReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(groupDeleteIntentReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshIntentReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(invitationIntentReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(acceptInvitationIntentReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(groupStatusIntentReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundIntentReceiver);
	}

	/**
	 * Asks ApiService to run its receive-chat action; startService returns at once and nothing
	 * comes back to this page directly.
	 */
	public void callAPIServiceToTest() {
		DailygamesUtils.log("Going to call ApiService to test !");
		Intent intent = new Intent(this, ApiService.class);
		intent.setAction("in.velravio.dailygames.API.action.RECIEVE_CHAT");
		startService(intent);
		DailygamesUtils.log("Call Complete ApiService to test!");
	}

	/**
	 * Opens GroupAdd in update mode for this group, passing the group JSON, whether the logged-in
	 * user is an admin, and the admin count. Needs groupObject from refreshGroupDetails; a null
	 * groupObject ends in the catch and nothing opens.
	 */
	public void updateExistingGroup(View v) {
		DailygamesUtils.log("INSIDE UPDATE GROUP");
		try {
			// The groupID field is overwritten here, and getGroupObject and the chat and delete
			// receivers use the new value from then on.
			if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
				// DOES NOT NECESSARILY HAS to have group unique id field
				groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
			} else {
				// If the group JSON does not have GROUP_UNIQUE_ID then use GROUP_ID
				groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
			}
			Intent intent = new Intent(this, GroupAdd.class);
			intent.putExtra("ACTION", "UPDATE");
			intent.putExtra("GROUPJSON", groupObject.toString());
			// ************************************************************
			// Before calling the Group Add page check if the logged in user is
			// an ADMIN member of this group.
			if (DailygamesUtils.checkMemberAdminForGroup(this, groupID, uniqueID)) {
				intent.putExtra("ADMIN", "YES");
			} else {
				intent.putExtra("ADMIN", "NO");
			}
			// ** find the number of admins in the group
			intent.putExtra("NUMBER-OF-ADMINS-IN-THE-GROUP",
					String.valueOf(DailygamesUtils.getNumberOfAdminsForGroup(this, groupID)));
			// ************************************************************

			startActivity(intent);
		} catch (Exception e) {
			DailygamesUtils.log("There is an exception while going to UPDATE mode : " + e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		DailygamesUtils.log("BACK BUTTON PRESSED");
		finish();
	}

	/**
	 * Redraws only the member strip inside the current template: an optional status row, then one
	 * coloured row per member that is not DELETED. Needs groupObject and groupMemberContainer from
	 * an earlier refreshGroupDetails, and does not reload the group JSON.
	 */
	public void refreshMemberDetails() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both lists are emptied together so that row index and JSON index stay aligned.
		memberListArray.clear();
		groupMemberContainer.removeAllViews();
		try {
			// This local shadows the groupID field, so the field is left as it is.
			String groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
			// Uses GROUP_UNIQUEID when the group JSON has it and GROUP_ID otherwise; status and
			// chat are stored under this same key.
			String groupUniqueID = groupID; // Initialize to default value
			if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
				groupUniqueID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
			}
			// The member list is stored as a JSON array in string form inside the group JSON.
			JSONArray memberList = new JSONArray(
					groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBERS));
			try {
				DailygamesUtils.log("Member List Length : " + String.valueOf(memberList.length()));
				DailygamesUtils.log("Member List : " + memberList.toString());
				// An empty member list adds no rows at all, not even the status row.
				if (memberList.length() > 0) {
					//
					// **********************************************
					// Status of the group
					// **********************************************
					//
					try {
						// An empty string means no status is stored for the group, and then no
						// status row is added.
						String statusJson = DailygamesUtils.getStatusForGroupID(this, groupUniqueID);
						DailygamesUtils.log("Group: " + groupUniqueID + " Status: " + statusJson);
						if (statusJson.length() > 0) {
							JSONObject statusObject = new JSONObject(statusJson);
							String yesCount = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_YES);
							String noCount = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_NO);
							String lateCount = statusObject
									.getString(DailygamesUtils.sharedPreferenceKey_STATUS_LATE);
							// The status row is inflated with no parent and then added to the
							// container itself.
							LinearLayout statusRow = (LinearLayout) inflater.inflate(R.layout.status_row, null);
							TextView yesTV = (TextView) statusRow.findViewById(R.id.statusYesCount);
							TextView noTV = (TextView) statusRow.findViewById(R.id.statusNoCount);
							TextView lateTV = (TextView) statusRow.findViewById(R.id.statusLateCount);
							yesTV.setText(yesCount);
							noTV.setText(noCount);
							lateTV.setText(lateCount);
							// Tapping the status row opens the status menu, not the member popup.
							statusRow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showStatusPopup(v);
								}
							});
							// The status object takes index 0 in memberListArray, matching the
							// status row as the first child.
							memberListArray.add(statusObject);
							groupMemberContainer.addView(statusRow);
						}
					} catch (Exception e) {
						DailygamesUtils.log("EXCEPTION WHILE PROCESSING STATUS: " + e.toString());
					}
					//
					// Process individual members *DELETED members are NOT
					// listed
					//
					for (int j = 0; j < memberList.length(); j++) {
						// Each entry is turned to a string and parsed again, giving a separate
						// object for the GROUP_ID that is added below.
						JSONObject memberObject = new JSONObject(memberList.get(j).toString());
						// Do NOT Display members with DELETED JSON status
						if (!memberObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_STATUS)
								.equalsIgnoreCase("DELETED")) {
							// Members marked DELETED in any letter case get neither a row nor a
							// list entry, which keeps the two lists aligned.
							LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.group_member_row,
									null);
							// ************************************************************
							// Make the member row Differently colored on
							// Member status
							// ************************************************************
							LinearLayout groupMemberRow = (LinearLayout) memberRow
									.findViewById(R.id.groupMemberRow);
							TextView tvMemberName = (TextView) memberRow.findViewById(R.id.memberName);
							tvMemberName.setText(memberObject
									.get(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_NAME).toString());
							// A String switch compares exactly, so only "YES", "NO" and "LATE" in
							// capitals change the colour; any other value, or a lower-case one,
							// leaves the row's default background.
							switch (memberObject
									.get(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_GAME_STATUS).toString()) {
							case "YES":
								groupMemberRow
										.setBackgroundResource(R.drawable.yes_background);
								break;
							case "NO":
								groupMemberRow
										.setBackgroundResource(R.drawable.no_background);
								break;
							case "LATE":
								groupMemberRow
										.setBackgroundResource(R.drawable.late_background);
								break;
							default:
								break;
							}
							// ##########################
							// ** attaching the GROUP_ID to the member JSON.
							// Need this value for INVITE!
							// ##########################
							memberObject.put("GROUP_ID", groupUniqueID);
							// ##########################
							memberRow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showMemberPopup(v);
								}
							});
							// For example, with a status row and members A, B marked DELETED, and
							// C, the container holds [status, A, C] and memberListArray holds
							// [status, A, C].
							memberListArray.add(memberObject);
							groupMemberContainer.addView(memberRow);
						}
					}
				}
			} catch (Exception e) {
				DailygamesUtils.log("Exception 3 : " + e.toString());
			}
		} catch (Exception e) {
			DailygamesUtils.log("<Groupdetails><refreshMemberDetails> Exception: " + e.toString());
		}
	}

	/**
	 * Reloads the group JSON, then replaces the page content with a freshly inflated template
	 * holding the sport, name, member strip and chat list. Any JSON error on the group aborts
	 * before the template is added, which leaves the page empty.
	 */
	public void refreshGroupDetails() {
		DailygamesUtils.log("-------------------------- <<<<<< refreshGroupDetails >>>>>> ---------------------------- ");
		// Runs first so that groupObject is current; if it calls finish() the close happens later,
		// and a null groupObject then makes the steps below end in the outer catch.
		getGroupObject();
		// The previous template is removed before the new one is built, so the page never holds
		// two copies.
		groupPageContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			try {
				// Shadows the groupID field on purpose; the field is only read, never changed,
				// here.
				String groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
				String groupUniqueID = groupID; // Initialize to default value
				if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
					groupUniqueID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
				}
				String groupName = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME);
				String sportsName = groupObject.getString(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME);
				DailygamesUtils.log("Processing Group : " + groupUniqueID);
				DailygamesUtils.log("Processing Group : " + groupName);
				JSONArray memberList = new JSONArray(
						groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBERS));
				// Fresh template on every call, so views found in it, such as the member container
				// and the chat list, are new objects each time.
				LinearLayout layoutTemplate = (LinearLayout) inflater.inflate(R.layout.group_details, null);
				// Set sports name
				TextView tvSportsName = (TextView) layoutTemplate.findViewById(R.id.sportsName);
				tvSportsName.setText(sportsName);
				// Set Title
				TextView tvGroupName = (TextView) layoutTemplate.findViewById(R.id.groupItemName);
				tvGroupName.setText(groupName);
				// Add member details
				try {
					DailygamesUtils.log("Member List Length : " + String.valueOf(memberList.length()));
					DailygamesUtils.log("Member List : " + memberList.toString());
					// The member container field is pointed at the new template only when members
					// exist; with none, it keeps pointing at the container of the template built
					// before, or stays null on the first build.
					if (memberList.length() > 0) {
						groupMemberContainer = (LinearLayout) layoutTemplate.findViewById(R.id.groupMemberContainer);
						groupMemberContainer.removeAllViews();
						memberListArray.clear();
						//
						// **********************************************
						// Status of the group
						// **********************************************
						//
						try {
							String statusJson = DailygamesUtils.getStatusForGroupID(this, groupUniqueID);
							DailygamesUtils.log("Group: " + groupUniqueID + " Status: " + statusJson);
							if (statusJson.length() > 0) {
								JSONObject statusObject = new JSONObject(statusJson);
								String yesCount = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_YES);
								String noCount = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_NO);
								String lateCount = statusObject
										.getString(DailygamesUtils.sharedPreferenceKey_STATUS_LATE);
								LinearLayout statusRow = (LinearLayout) inflater.inflate(R.layout.status_row, null);
								TextView yesTV = (TextView) statusRow.findViewById(R.id.statusYesCount);
								TextView noTV = (TextView) statusRow.findViewById(R.id.statusNoCount);
								TextView lateTV = (TextView) statusRow.findViewById(R.id.statusLateCount);
								yesTV.setText(yesCount);
								noTV.setText(noCount);
								lateTV.setText(lateCount);
								statusRow.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showStatusPopup(v);
									}
								});
								// The status object goes first, matching the status row that is
								// the container's first child.
								memberListArray.add(statusObject);
								groupMemberContainer.addView(statusRow);
							}
						} catch (Exception e) {
							DailygamesUtils.log("EXCEPTION WHILE PROCESSING STATUS: " + e.toString());
						}
						//
						// Process individual members *DELETED members are NOT
						// listed
						//
						for (int j = 0; j < memberList.length(); j++) {
							// Unlike refreshMemberDetails, this pass does not colour rows by game
							// status; rows get colours only when refreshMemberDetails runs later.
							JSONObject memberObject = new JSONObject(memberList.get(j).toString());
							// Do NOT Display members with DELETED JSON status
							if (!memberObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_STATUS)
									.equalsIgnoreCase("DELETED")) {
								DailygamesUtils.log("Member position: " + String.valueOf(j));
								DailygamesUtils.log("Member Details: " + memberList.get(j).toString());
								LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.group_member_row,
										null);
								TextView tvMemberName = (TextView) memberRow.findViewById(R.id.memberName);
								tvMemberName.setText(memberObject
										.get(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_NAME).toString());
								// ##########################
								// ** attaching the GROUP_ID to the member JSON.
								// Need this value for INVITE!
								// ##########################
								memberObject.put("GROUP_ID", groupUniqueID);
								// ##########################
								memberRow.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showMemberPopup(v);
									}
								});
								// Row and JSON are appended in the same step, keeping
								// memberListArray aligned with the container's children.
								memberListArray.add(memberObject);
								groupMemberContainer.addView(memberRow);
							}
						}
						groupMemberScrollView = (HorizontalScrollView) layoutTemplate
								.findViewById(R.id.groupMemberScrollView);
					}
				} catch (Exception e) {
					DailygamesUtils.log("Exception 3 : " + e.toString());
				}
				// *************************************************************************
				// CHAT PROCESSING
				// *************************************************************************
				String chatCount = DailygamesUtils.getChatCountForGroupID(this, groupUniqueID);
				DailygamesUtils.log("Chat count for Group " + groupUniqueID + " is:" + chatCount);
				// Clear chat values before reading the chat for the group
				chatMessageBucket.clear();
				chatAdapterBucket = new Chatadapter(this, chatMessageBucket);
				chatListView = (ListView) layoutTemplate.findViewById(R.id.chatListView);
				// A non-zero count with an empty stored list adds no messages and sets no adapter
				// on the new list.
				if (!chatCount.equalsIgnoreCase("0")) {
					String chatList = DailygamesUtils.getChatForGroupID(this, groupUniqueID);
					DailygamesUtils.log("Chat List for Group " + groupUniqueID + " is:" + chatList);
					if (!chatList.equalsIgnoreCase("")) {
						JSONArray chatJsonArray = new JSONArray(chatList);
						// Stored messages are added in array order, so the list shows them in the
						// order they were saved.
						for (int j = 0; j < chatJsonArray.length(); j++) {
							JSONObject chatMessageJSON = new JSONObject(chatJsonArray.get(j).toString());
							ChatMessage cm = new ChatMessage();
							cm.id = Integer.valueOf(chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_ID));
							cm.groupID = chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID);
							cm.memberID = chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID);
							cm.memberName = chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME);
							cm.timeStamp = chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP);
							cm.photoID = chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID);
							cm.mediaID = chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID);
							cm.chatMessage = chatMessageJSON
									.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE);
							// Every key is required; a message missing one throws a JSONException,
							// which aborts the whole page build at the catch below.
							chatMessageBucket.add(cm);
						}
						try {
							chatListView.setAdapter(chatAdapterBucket);
						} catch (Exception e) {
							DailygamesUtils.log("EXCEPTION in Adapter Setting : " + e.toString());
						}
					}
				} else {
					// With no chat, a single placeholder message with ID 0 and empty fields is
					// shown, so the list has one blank row rather than none.
					ChatMessage cm = new ChatMessage();
					cm.id = 0;
					cm.groupID = "";
					cm.memberID = "";
					cm.memberName = "";
					cm.timeStamp = "";
					cm.photoID = "";
					cm.mediaID = "";
					cm.chatMessage = "";
					chatMessageBucket.clear();
					chatMessageBucket.add(cm);
					// Adapter and list are set again for the placeholder bucket, which was cleared
					// and refilled just above.
					chatAdapterBucket = new Chatadapter(this, chatMessageBucket);
					chatListView = (ListView) layoutTemplate.findViewById(R.id.chatListView);
					try {
						chatListView.setAdapter(chatAdapterBucket);
					} catch (Exception e) {
						DailygamesUtils.log("EXCEPTION in Adapter Setting : " + e.toString());
					}
				}
				// The template is added only after every part is built, so a JSON error anywhere
				// above leaves the page without it.
				groupPageContainer.addView(layoutTemplate);
			} catch (JSONException e) {
				// JSON errors from the group, members or chat end here and are only logged.
				DailygamesUtils.log("Exception 2 : " + e.toString());
			}
			DailygamesUtils
					.log("-------------------------- <<<<<< refreshGroupDetails >>>>>> ---------------------------- ");
		} catch (Exception e) {
			// Other errors, including a null groupObject after a failed load, end here and are
			// only logged.
			DailygamesUtils.log("Exception 1 : " + e.toString());
		}
	}

	/**
	 * Loads groupObject from storage by the groupID field and caches the group's name. An empty
	 * ID, a group not found, or any exception calls finish(), which only schedules the close, so
	 * the caller keeps running afterwards.
	 */
	public void getGroupObject() {
		try {
			// If group id is found for the group then do not
			// continue. Else toast an error message
			if (groupID.length() > 0) {
				groupObject = DailygamesUtils.getGroupJSONForId(this, groupID);
				// A group that is no longer stored, for example after a delete, closes the page
				// without a toast.
				if (groupObject == null) {
					DailygamesUtils.log("<Groupdetails><onResume>------>>>>>> Group NOT FOUND!: " + groupID);
					finish();
				} else {
					groupName = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME);
				}
			} else {
				// An empty ID, such as after a missing extra in onCreate, gets a toast and then
				// the close.
				DailygamesUtils.toastMessage(this, "Something went wrong!!! Please re-try!!!");
				finish();
			}
		} catch (Exception e) {
			DailygamesUtils.toastMessage(this, "Something went wrong!!! Please re-try!!!");
			finish();
		}
	}

	/**
	 * Pops up the status menu under the tapped view, with three choices: list who said yes, late
	 * or no; fetch fresh counts from the server; or open the reminder screen to change one's own
	 * status.
	 */
	public void showStatusPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				boolean returnValue = false;
				switch (item.getItemId()) {

				// Lists members by answer, read from the stored status and not from the server.
				case R.id.detailList:
					try {
						String groupID;
						if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
							// DOES NOT NECESSARILY HAS to have group unique id field
							groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
						} else {
							// If the group JSON does not have GROUP_UNIQUE_ID
							// then only use GROUP_ID
							groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
						}
						DailygamesUtils.log("Checking STATUS for group: " + groupID);
						String statusJson = DailygamesUtils.getStatusForGroupID(context, groupID);
						DailygamesUtils.log("statusJson: " + statusJson);
						// An empty stored status, or one without a member list, only shows a
						// toast.
						if (statusJson.length() > 0) {
							DailygamesUtils.log("-1-");
							JSONObject statusObject = new JSONObject(statusJson);
							if (statusObject.has(DailygamesUtils.sharedPreferenceKey_STATUS_MEMBER_LIST)) {
								DailygamesUtils.log("-2-");
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								// Lets show the popup!
								dialog = new Dialog(context, R.style.Theme_Dialog);
								dialog.setContentView(R.layout.member_status_dialog);
								LinearLayout infoDialogContent = (LinearLayout) dialog
										.findViewById(R.id.infoDialogContent);
								TextView titleText = (TextView) dialog.findViewById(R.id.infoDialogTitle);
								titleText.setText("PLAYER STATUS");
								// Hide the close button. This is a popup menu
								// for displaying status details only
								View infoDialogCloseButton = dialog.findViewById(R.id.infoDialogCloseButton);
								infoDialogCloseButton.setVisibility(View.GONE);
								((View) infoDialogCloseButton.getParent()).setVisibility(View.GONE); // and the word laid over it
								String detailList = statusObject
										.getString(DailygamesUtils.sharedPreferenceKey_STATUS_MEMBER_LIST);
								// The member list is itself a JSON object in string form, mapping
								// each member name to an answer.
								JSONObject statusDetailObject = new JSONObject(detailList);
								DailygamesUtils.log("Status JSON: " + statusDetailObject.toString());
								// Three passes over the same keys list YES first, then LATE, then
								// NO; for example A:NO, B:YES, C:LATE gives the rows B, C, A.
								// Members with any other answer are not listed.
								Iterator<String> keys = statusDetailObject.keys();
								String memberName;
								while (keys.hasNext()) {
									memberName = keys.next();
									String memberStatus = statusDetailObject.getString(memberName);
									if (memberStatus.equalsIgnoreCase("YES")) {
										DailygamesUtils
												.log("Member Status : " + statusDetailObject.getString(memberName));
										LinearLayout memberStatusRowItem = (LinearLayout) inflater.inflate(
												R.layout.member_status_item, null);
										TextView tvMemberName = (TextView) memberStatusRowItem
												.findViewById(R.id.statusMemberName);
										tvMemberName.setText(memberName);
										TextView tvMemberStatus = (TextView) memberStatusRowItem
												.findViewById(R.id.statusMemberStatus);
										tvMemberStatus.setText(memberStatus);
										infoDialogContent.addView(memberStatusRowItem);
									}
								}
								// A fresh iterator is needed because the first pass used up the
								// previous one.
								keys = statusDetailObject.keys();
								while (keys.hasNext()) {
									memberName = keys.next();
									String memberStatus = statusDetailObject.getString(memberName);
									if (memberStatus.equalsIgnoreCase("LATE")) {
										DailygamesUtils
												.log("Member Status : " + statusDetailObject.getString(memberName));
										LinearLayout memberStatusRowItem = (LinearLayout) inflater.inflate(
												R.layout.member_status_item, null);
										TextView tvMemberName = (TextView) memberStatusRowItem
												.findViewById(R.id.statusMemberName);
										tvMemberName.setText(memberName);
										TextView tvMemberStatus = (TextView) memberStatusRowItem
												.findViewById(R.id.statusMemberStatus);
										tvMemberStatus.setText(memberStatus);
										infoDialogContent.addView(memberStatusRowItem);
									}
								}
								// Third pass, for members whose answer is NO.
								keys = statusDetailObject.keys();
								while (keys.hasNext()) {
									memberName = keys.next();
									String memberStatus = statusDetailObject.getString(memberName);
									if (memberStatus.equalsIgnoreCase("NO")) {
										DailygamesUtils
												.log("Member Status : " + statusDetailObject.getString(memberName));
										LinearLayout memberStatusRowItem = (LinearLayout) inflater.inflate(
												R.layout.member_status_item, null);
										TextView tvMemberName = (TextView) memberStatusRowItem
												.findViewById(R.id.statusMemberName);
										tvMemberName.setText(memberName);
										TextView tvMemberStatus = (TextView) memberStatusRowItem
												.findViewById(R.id.statusMemberStatus);
										tvMemberStatus.setText(memberStatus);
										infoDialogContent.addView(memberStatusRowItem);
									}
								}
								// Touching outside closes this dialog, since its close button is
								// hidden.
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							} else {
								DailygamesUtils.toastMessage(context, "Unable to retrieve status details ");
							}
						} else {
							DailygamesUtils.toastMessage(context, "Unable to retrieve status details ");
						}
					} catch (Exception e) {
						DailygamesUtils.log("<showStatusPopup> Exception : " + e.toString());
					}
					returnValue = true;
					break;

				// Asks the server for the group's current counts; MyAsyncTask stores the reply and
				// rebuilds the page when it succeeds.
				case R.id.refreshCounts:
					// Check if the network is available
					if (DailygamesUtils.checkNetworkStatus(context)) {
						try {
							DailygamesUtils.log("Going to call ASYNC TASK for ggs! --->>> ");
							String groupID;
							if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
								// DOES NOT NECESSARILY HAS to have group unique id field
								groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
							} else {
								// If the group JSON does not have GROUP_UNIQUE_ID
								// then only use GROUP_ID
								groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
							}
							// Remembered until onPostExecute clears it after a successful refresh.
							getGroupStatusGroupID = groupID;
							// Build the request and start Async Processing
							final JSONObject requestJSON = new JSONObject();
							requestJSON.put("GROUP_UNIQUEID", groupID);
							requestJSON.put("CREATOR", uniqueID);
							// The request wraps DATA as a nested object here, while the image-ID
							// request sends its DATA as a string.
							JSONObject apiJSON = new JSONObject();
							apiJSON.put("ACTION", "GET_GROUP_STATUS_API");
							apiJSON.put("EYECATCHER", "EYECATCHER_PLACEHOLDER");
							apiJSON.put("DATA", requestJSON);
							// The endpoint is the server base address from DailygamesUtils with
							// "ggs" appended.
							String url = DailygamesUtils.getIPAddress(context) + "ggs";
							// Must be set before execute, since the task's background and result
							// steps branch on this field.
							asyncTaskAction = "GET_GROUP_STATUS";
							// The three parameters are the endpoint, the request body and a type
							// string, in that order.
							myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), "GET_GROUP_STATUS");
							DailygamesUtils.log("After calling ASYNC TASK for ggs!");
						} catch (Exception e) {
							DailygamesUtils.log("<showStatusPopup> Exception while calling GET_GROUP_STATUS"
									+ e.toString());
						}
					} else {
						// Toast a message stating that this function needs net
						// connection.
						DailygamesUtils.toastMessage(context, "To do this please turn on net connection");
					}
					returnValue = true;
					break;

				// Opens the reminder screen as if a reminder had fired, letting the user change
				// their own answer for this group's game.
				case R.id.changeStatus:
					try {
						String snoozeTime = "";
						// The plain GROUP_ID is passed here, even when the group also has a unique
						// ID.
						String groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
						String sportsName = groupObject.getString(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME);
						String playTime = groupObject.getString(DailygamesUtils.sharedPreferenceKey_PLAY_TIME);
						// Before opening the reminder activity set intent
						// extras so that it knows what to display. 1) Game
						// Name, 2) Game Time
						Intent reminderIntent = new Intent(context, reminder.class);
						reminderIntent.putExtra("GroupID", groupID);
						reminderIntent.putExtra("playTime", playTime);
						reminderIntent.putExtra("sportsName", sportsName);
						// An empty snooze time is sent along with the other extras.
						reminderIntent.putExtra("snoozeTime", snoozeTime);
						reminderIntent.putExtra("Type", "REMINDER");
						reminderIntent.putExtra("From", "CHANGE_STATUS");
						// Sending value as ? so that the descriptive
						// message appears in the notification
						reminderIntent.putExtra("CurrentStatus", "?");
						// Started through the context with NEW_TASK added.
						reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(reminderIntent);
					} catch (Exception e) {
						DailygamesUtils.log("<showStatusPopup> Exception : " + e.toString());
					}
					returnValue = true;
					break;

				default:
					break;

				}
				// True for the three handled items marks the click as consumed; anything else
				// returns false.
				return returnValue;
			}
		});
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.refresh_menu, popup.getMenu());
		popup.show();
	}

	/**
	 * Pops up the chat menu: edit the group, clear the stored chat, view the server's chat
	 * history, or open the help page.
	 */
	public void showMenu(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				boolean returnValue = false;
				switch (item.getItemId()) {
				// Same steps as updateExistingGroup, but refused with a toast when there is no
				// network.
				case R.id.editGroup:

					// ========== To edit make sure net is ON
					if (!DailygamesUtils.checkNetworkStatus(context)) {
						DailygamesUtils.toastMessageLong(context, "Please turn ON internet connection");
					} else {
						try {
							// Overwrites the groupID field as updateExistingGroup does, so later
							// lookups and the receivers use the unique-or-plain ID.
							if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
								// DOES NOT NECESSARILY HAS to have group unique id field
								groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
							} else {
								// If the group JSON does not have GROUP_UNIQUE_ID
								// then only use GROUP_ID
								groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
							}
							// Launch group ADD page
							Intent intent = new Intent(context, GroupAdd.class);
							intent.putExtra("ACTION", "UPDATE");
							intent.putExtra("GROUPJSON", groupObject.toString());
							// ************************************************************
							// Before calling the Group Add page check if the
							// logged in user is an ADMIN member of this group.
							if (DailygamesUtils.checkMemberAdminForGroup(context, groupID, uniqueID)) {
								intent.putExtra("ADMIN", "YES");
							} else {
								intent.putExtra("ADMIN", "NO");
							}
							// ** find the number of admins in the group
							intent.putExtra("NUMBER-OF-ADMINS-IN-THE-GROUP",
									String.valueOf(DailygamesUtils.getNumberOfAdminsForGroup(context, groupID)));
							// ************************************************************
							startActivity(intent);
						} catch (Exception e) {
							DailygamesUtils
									.log("<showChatMenu><clearChat> Exception while processing Edit Group menu "
											+ e.toString());
						}
					}
					// ==========
					returnValue = true;
					break;
				case R.id.clearChat:
					try {
						// Chat Group mapping is saved with Unique ID if it
						// is available. Else group ID is used. Need the
						// same value for deletion
						String groupID;
						if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
							groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
						} else {
							groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
						}
						// Deletes the stored chat under the same key it was saved with, then
						// rebuilds the page, which then shows the empty-chat placeholder.
						DailygamesUtils.deleteChatForGroupID(context, groupID);
						refreshGroupDetails();
					} catch (Exception e) {
						DailygamesUtils.log("<showChatMenu><clearChat> Exception while processing CLEAR CHAT menu "
								+ e.toString());
					}
					returnValue = true;
					break;
				// Loads the server's chat history page for this group into a WebView inside a
				// dialog; refused with a toast when there is no network.
				case R.id.viewChatHistory:
					try {
						// IF network connection is NOT AVAILABLE DO NOT ALLOW
						// TO VIEW CHAT HISTORY
						if (!DailygamesUtils.checkNetworkStatus(context)) {
							DailygamesUtils.toastMessageLong(context,
									"Please turn ON internet to use this feature");
						} else {
							// Use the group unique ID if it is available,
							// else the group ID
							String groupID;
							if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
								groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
							} else {
								groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
							}
							// Show dialog here
							dialog = new Dialog(context, R.style.Theme_Dialog);
							dialog.setContentView(R.layout.info_dialog);
							// Change title for displaying chat history
							titleText = (TextView) dialog.findViewById(R.id.infoDialogTitle);
							LinearLayout infoDialogContent = (LinearLayout) dialog
									.findViewById(R.id.infoDialogContent);
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							LinearLayout chatWebViewContainer = (LinearLayout) inflater.inflate(R.layout.chat_history,
									null);
							WebView chatWebView = (WebView) chatWebViewContainer.findViewById(R.id.chatVebView);
							// JavaScript is turned on for the history page.
							chatWebView.getSettings().setJavaScriptEnabled(true);
							chatWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
							chatWebView.setWebViewClient(new WebViewClient() {
								// Links followed from the history page load in the same WebView,
								// with a toast while loading.
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									view.loadUrl(url);
									DailygamesUtils.toastMessageLong(context, "Loading please wait...");
									return true;
								}

								// The title reads "Loading..." until the page finishes and is then
								// changed to the history title.
								public void onPageFinished(WebView view, String url) {
									titleText.setText("CHAT HISTORY");
								}

								// A failed load shows a toast and closes the dialog through the
								// shared field.
								public void onReceivedError(WebView view, int errorCode, String description,
										String failingUrl) {
									DailygamesUtils.log("CHAT HISTORY ebView Error: " + description);
									DailygamesUtils.toastMessageLong(context,
											"Error Loading the page. Please try again later");
									dialog.dismiss();
								}
							});
							// The address is the server base plus chatHistory with the group ID in
							// g and the session's unique ID in t.
							chatWebView.loadUrl(DailygamesUtils.getIPAddress(context) + "chatHistory?g=" + groupID
									+ "&t=" + DailygamesUtils.getUniqueID(context));
							infoDialogContent.addView(chatWebViewContainer);
							ImageButton infoDialogCloseButton = (ImageButton) dialog
									.findViewById(R.id.infoDialogCloseButton);
							infoDialogCloseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							titleText.setText("Loading...");
							// Touching outside does not close it; the close button or a load error
							// does.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					} catch (Exception e) {
						DailygamesUtils.log("<showChatMenu><viewChatHistory> Exception while processing CHAT HISTORY menu "
								+ e.toString());
					}
					returnValue = true;
					break;
				case R.id.groupDetailHelp:
					try {
						// Opens the help address held in helpUrl in whatever app handles a view
						// intent.
						Uri uri = Uri.parse(helpUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception e) {
						DailygamesUtils.log("<processMainMenu> <Help>Exception : " + e.toString());
					}
					returnValue = true;
					break;
				default:
					break;
				}
				return returnValue;
			}
		});
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.chat_menu, popup.getMenu());
		popup.show();
	}

	/**
	 * Shows a member's name, phone, status and stored picture in a dialog, and may ask ApiService
	 * for an invitation status or a missing profile picture along the way. Finds the member's JSON
	 * through the tapped row's position among its siblings.
	 */
	public void showMemberPopup(View v) {
		// Set the background to just clicked
		v.setBackgroundResource(R.drawable.whiteborder);
		// Find the position of the touched row
		viewToProcess = v;
		ViewGroup vg = (ViewGroup) viewToProcess.getParent();
		DailygamesUtils.log("View To Process toString() : " + viewToProcess.toString());
		int position = 0; // find the position of the child view inside parent
									// view
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			DailygamesUtils.log("Child View toString() : " + child.toString());
			if (child.toString().equalsIgnoreCase(viewToProcess.toString())) {
				DailygamesUtils.log("View To Delete is at position : " + String.valueOf(i));
				position = i;
			}
		}
		try {
			// The position indexes memberListArray directly, which relies on it being filled in
			// the same order as the container's children.
			JSONObject memberDetailsObject = memberListArray.get(position);
			DailygamesUtils.log("----<MemberList>----- " + memberListArray.toString());
			DailygamesUtils.log("----<Touched Position>----- " + position);
			DailygamesUtils.log("----<Touched Data>----- " + memberDetailsObject.toString());
			String memberName = "";
			memberName = memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_NAME);
			// A member without a mobile entry throws here and the popup is not shown.
			String memberPhoneNumber = memberDetailsObject
					.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_MOBILE);
			// Save the phone number to a variable. An onclick listener later
			// will do the calling part
			memberPhoneNumberToDialer = memberPhoneNumber;
			String memberID = "";
			// Member ID is optional; without it no picture is looked up or downloaded.
			if (memberDetailsObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ID)) {
				memberID = memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ID);
			}
			String memberStatus = memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_STATUS);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.member_details, null);
			TextView tvMemberName = (TextView) memberRow.findViewById(R.id.memberStatusMemberName);
			tvMemberName.setText(memberName);
			TextView tvMemberMobile = (TextView) memberRow.findViewById(R.id.memberStatusMemberMobile);
			tvMemberMobile.setText(memberPhoneNumber);
			TextView tvMemberStatus = (TextView) memberRow.findViewById(R.id.memberStatusMemberStatus);
			// *************** to set the member status
			DailygamesUtils.log("-------------------------------------------------------------------");
			DailygamesUtils.log("MEMBER STATUS 1: " + memberStatus);
			DailygamesUtils.log("memberDetailsObject >>>> : " + memberDetailsObject.toString());
			DailygamesUtils.log("-------------------------------------------------------------------");
			// Either admin key set to YES, in any letter case, labels the member ADMIN ahead of
			// any status value.
			if ((memberDetailsObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ADMIN) && (memberDetailsObject
					.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ADMIN).equalsIgnoreCase("YES")))
					|| (memberDetailsObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG) && (memberDetailsObject
							.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG)
							.equalsIgnoreCase("YES")))) {
				memberStatus = "ADMIN";
				DailygamesUtils.log("YAAAAAAAAY");
				// If member ID is not empty download the profile picture
				// from server
				if (memberID.length() > 0) {
					// Profile pictures are kept in the app's private files folder as the member ID
					// plus -THUMB.png, for example m7-THUMB.png for member ID m7.
					String filename = memberID + "-THUMB.png";
					File file = new File(context.getFilesDir(), filename);
					DailygamesUtils.log("File Name: " + filename);
					// If profile image does not exists. Do a server call to
					// get a copy
					if (file.exists()) {
						DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
					} else {
						DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
						// Call service to download profile picture of the
						// image
						DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
						// The download runs in the service after startService returns, so on the
						// first open the picture may not be there yet; a later open shows it.
						Intent intent = new Intent(this, ApiService.class);
						intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
						intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
						intent.putExtra("MEMBER_ID", memberID);
						startService(intent);
						DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
					}
				}
			} else {
				// Maps stored status codes to display text: ADDED becomes Admin for the logged-in
				// user and Invitation Sent for others, ADMIN becomes Admin, ACCEPTED becomes
				// Active, REJECTED becomes Inactive; any other code is shown as stored.
				switch (memberStatus) {
				case "ADDED":
					// Check if the member is the logged in user
					if (memberID.equalsIgnoreCase(uniqueID)) {
						memberStatus = "Admin";
					} else {
						memberStatus = "Invitation Sent";
						// If MemberStatus is Invitation Sent ask the server
						// for the member's invitation status
						DailygamesUtils.log("<callAPIServiceToGetInvitationStatus>Going to call ApiService!");
						// For a member still at Invitation Sent, the service is asked for that
						// member's invitation status on the server.
						Intent intent = new Intent(this, ApiService.class);
						intent.setAction("in.velravio.dailygames.API.action.GET_MEMBER_INVITATION_STATUS_API");
						intent.putExtra("CREATOR", uniqueID);
						intent.putExtra("MEMBER_NAME", memberName);
						intent.putExtra("MEMBER_MOBILE", memberPhoneNumber);
						// GROUP_ID was written into each member's JSON by the refresh methods; a
						// status object at this position has none, so this throws and the popup is
						// not shown.
						intent.putExtra("GROUP_ID", memberDetailsObject.getString("GROUP_ID"));
						startService(intent);
						DailygamesUtils.log("<callAPIServiceToGetInvitationStatus>Call Complete ApiService!");
						// If member ID is not empty download the profile
						// picture from server
						if (memberID.length() > 0) {
							String filename = memberID + "-THUMB.png";
							File file = new File(context.getFilesDir(), filename);
							DailygamesUtils.log("File Name: " + filename);
							// If profile image does not exists. Do a server
							// call to
							// get a copy
							if (file.exists()) {
								DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
							} else {
								DailygamesUtils
										.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
								// Call service to download profile picture of
								// the
								// image
								DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
								// Reuses the same intent variable for the picture download.
								intent = new Intent(this, ApiService.class);
								intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
								intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
								intent.putExtra("MEMBER_ID", memberID);
								startService(intent);
								DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
							}
						}
					}
					break;
				case "ADMIN":
					memberStatus = "Admin";
					// If member ID is not empty download the profile picture from server
					if (memberID.length() > 0) {
						String filename = memberID + "-THUMB.png";
						File file = new File(context.getFilesDir(), filename);
						DailygamesUtils.log("File Name: " + filename);
						// If profile image does not exists. Do a server
						// call to get a copy
						if (file.exists()) {
							DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
						} else {
							DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
							// Call service to download profile picture of
							// the image
							DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
							Intent intent = new Intent(this, ApiService.class);
							intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
							intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
							intent.putExtra("MEMBER_ID", memberID);
							startService(intent);
							DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
						}
					}
					break;
				case "ACCEPTED":
					memberStatus = "Active";
					// If member ID is not empty download the profile picture
					// from server
					if (memberID.length() > 0) {
						String filename = memberID + "-THUMB.png";
						File file = new File(context.getFilesDir(), filename);
						DailygamesUtils.log("File Name: " + filename);
						// If profile image does not exists. Do a server
						// call to get a copy
						if (file.exists()) {
							DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
						} else {
							DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
							// Call service to download profile picture of the
							// image
							DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
							Intent intent = new Intent(this, ApiService.class);
							intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
							intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
							intent.putExtra("MEMBER_ID", memberID);
							startService(intent);
							DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
						}
					}
					break;
				// No picture download is started for rejected members.
				case "REJECTED":
					memberStatus = "Inactive";
					break;
				default:
					break;
				}
			}
			// Shows the mapped text, or the raw status when no case matched.
			tvMemberStatus.setText(memberStatus);
			// ************** to show profile image
			ImageView profileImageView = (ImageView) memberRow.findViewById(R.id.memberProfileImage);
			DailygamesUtils.log("-------------------------------------------------------------------");
			DailygamesUtils.log("MEMBER STATUS 2: " + memberStatus);
			DailygamesUtils.log("-------------------------------------------------------------------");
			// If member ID is not empty show the stored profile picture
			if (memberID.length() > 0) {
				String filename = memberID + "-THUMB.png";
				File file = new File(context.getFilesDir(), filename);
				DailygamesUtils.log("File Name: " + filename);
				// Show the profile image only if it exists
				if (file.exists()) {
					DailygamesUtils.log("File Exists-------------->>>> onCreate()");
					// openFileInput reads from the same private files folder that getFilesDir
					// pointed at above.
					InputStream inputStream = openFileInput(filename);
					Bitmap profileImageBitMap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					profileImageView.setImageBitmap(profileImageBitMap);
				} else {
					DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
				}
			}
			// ************** to show profile image
			ImageButton callMemberButton = (ImageButton) memberRow.findViewById(R.id.callMember);
			callMemberButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
					// Opens the dialer with the number filled in; the user still has to place the
					// call.
					dialerIntent.setData(Uri.parse("tel:" + memberPhoneNumberToDialer));
					startActivity(dialerIntent);
					// Closes whatever dialog the shared field holds, which is this popup unless
					// another was created since.
					dialog.dismiss();
				}
			});
			// The dialog is created after the content row is built and the row is then placed into
			// it.
			dialog = new Dialog(context, R.style.Theme_Dialog);
			dialog.setContentView(R.layout.info_dialog);
			TextView titleText = (TextView) dialog.findViewById(R.id.infoDialogTitle);
			LinearLayout infoDialogContent = (LinearLayout) dialog.findViewById(R.id.infoDialogContent);
			infoDialogContent.addView(memberRow);
			ImageButton infoDialogCloseButton = (ImageButton) dialog.findViewById(R.id.infoDialogCloseButton);
			infoDialogCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			titleText.setText("MEMBER DETAILS");
			// Touching outside does not close it; the close button or the call button does.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			DailygamesUtils.log("Exception while displaying member details: " + e.toString());
		}
	}

	/**
	 * Sends the typed chat text: shows it at once, saves it to this group's stored chat, then
	 * hands it to ApiService, or to Qutility's queue when offline. Does nothing when the box is
	 * empty.
	 */
	public void sendChatMessage(View view) {
		String groupID = "";
		String userName = "";
		String memberID = "";
		String dateString = "";
		// The chat box is looked up inside the current template, so it must have been built by
		// refreshGroupDetails.
		EditText groupChatText = (EditText) groupPageContainer.findViewById(R.id.chatEditText);
		DailygamesUtils.log("Text Entered: " + groupChatText.getText());
		// If text is entered then store it and send it
		// to the server
		if (groupChatText.getText().length() > 0) {
			try {
				// Chat Group mapping is saved with Unique ID if it
				// is available. Else group ID is used.
				if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
					groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
				} else {
					groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
				}
				JSONObject userObject = new JSONObject(userProfileJSONString);
				userName = userObject.getString(DailygamesUtils.sharedPreferenceKey_SCREEN_NAME);
				memberID = userObject.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID);
				// Time stamp with a four-digit year, short month name, day and a 12-hour clock
				// with an AM/PM marker, in the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd hh:mm:ss a");
				Date now = new Date();
				dateString = sdf.format(now);
			} catch (Exception e) {
				// If the group or profile cannot be read, the fields keep their empty strings and
				// the message is still shown, saved and sent with them.
				DailygamesUtils.log("Exception 1 in <sendChatMessage> :" + e.toString());
			}
			ChatMessage cm = new ChatMessage();
			// Every message sent from here carries ID 1.
			cm.id = 1;
			cm.groupID = groupID;
			cm.memberID = memberID;
			cm.memberName = userName;
			cm.timeStamp = dateString;
			// Photo and media IDs are the text "null", not Java null, meaning a plain text
			// message.
			cm.photoID = "null";
			cm.mediaID = "null";
			cm.chatMessage = groupChatText.getText().toString();
			DailygamesUtils.log("ChatMessageBucet Size: " + chatMessageBucket.size());
			// Shown in the list before it is saved or sent, so the sender sees it even if sending
			// fails.
			chatMessageBucket.add(cm);
			chatAdapterBucket.notifyDataSetChanged();
			chatListView.smoothScrollToPosition(chatListView.getAdapter().getCount());
			groupChatText.setText("");

			// Keeps the soft keyboard hidden after sending.
			this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// ********************************************************************
			// Send CHAT to server
			// ********************************************************************
			//
			try {
				// Save the chat locally for this group
				JSONObject newChatJSON = new JSONObject();
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID, cm.groupID);
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID, cm.memberID);
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME, cm.memberName);
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP, cm.timeStamp);
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE, cm.chatMessage);
				// The ID is stored as a string, matching how the receiver and refreshGroupDetails
				// read it back.
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_ID, String.valueOf(cm.id));
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID, "null");
				newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID, "null");
				// CREATOR carries the session's unique ID alongside the chat fields.
				newChatJSON.put("CREATOR", uniqueID);
				// Saved under the same unique-or-plain group ID that refreshGroupDetails reads
				// chat from.
				DailygamesUtils.setChatForGroupID(this, groupID, newChatJSON);
				//
				// If the network connection is available then send message direct to server (or) add to the Q!
				if (DailygamesUtils.checkNetworkStatus(this)) {
					try {
						DailygamesUtils.log("<callAPIServiceToSendCHAT>Going to call ApiService!");
						Intent intent = new Intent(this, ApiService.class);
						intent.setAction("in.velravio.dailygames.API.action.SEND_CHAT");
						intent.putExtra("in.velravio.dailygames.extra.CHAT_JSON", newChatJSON.toString());
						startService(intent);
						DailygamesUtils.log("<callAPIServiceToSendCHAT>Call Complete ApiService!");
					} catch (Exception e) {
						DailygamesUtils.log("Error While calling callAPIServiceToSEND CHAT" + e.toString());
					}
				} else {
					// Add Chat messages to Persistent Queue
					Qutility.addChatToQ(this, newChatJSON.toString());
				}
			} catch (Exception e) {
				DailygamesUtils.log("Exception 2 in <sendChatMessage> :" + e.toString());
			}
		}
	}

	/**
	 * Opens the gallery picker; the result comes back to onActivityResult with REQUEST_CODE.
	 * Refused with a toast when there is no network, since the picture must be sent right after it
	 * is picked.
	 */
	public void attachPhoto(View v){
	    try {
	    	// Allow to sent image chat ONLY IF NET CONNECTION EXISTS
	    	if (DailygamesUtils.checkNetworkStatus(this)){
		    	skipNextGroupListRefresh = true;
		        // Clears any earlier picture so a cancelled pick leaves no old picture behind.
		        chatImageBitMap = null;
		        Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        // Start the Intent
		        startActivityForResult(galleryIntent,REQUEST_CODE);   
	    	} else {
	    		DailygamesUtils.toastMessage(this, "Please turn ON net connection to share pictures!");
	    	}
	    } catch (Exception e) {
	    	DailygamesUtils.log("Exception in <attachFile> :" + e.toString());            
	    }
	}

	/**
	 * Opens the camera with a new output file in the public Pictures folder; the file's URI is
	 * stored in DailygamesApplication and read back in onActivityResult. Refused with a toast when
	 * offline.
	 */
	public void attachCamera(View v){
	    try {
	    	// Allow to sent image chat ONLY IF NET CONNECTION EXISTS
	    	//
	        // create Intent to take a picture and return control to the calling application
	    	if (DailygamesUtils.checkNetworkStatus(this)){
	    		// If getOutputMediaFile cannot create its folder it returns null, and building the
	    		// URI from it fails into the catch, so the camera does not open.
	    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	    		//
	    		// create a file to save the image
	    		//
	    		DailygamesApplication.setCameraCaptureUri(getOutputMediaFileUri(MEDIA_TYPE_IMAGE)); // create a file to save the image
	    		// set the image file name
	    		intent.putExtra(MediaStore.EXTRA_OUTPUT, DailygamesApplication.getCameraCaptureUri()); 
    		    // start the image capture Intent
	    		startActivityForResult(intent, CREQUEST_CODE);	    		
	    	} else {
	    		DailygamesUtils.toastMessage(this, "Please turn ON net connection to share pictures!");
	    	}
	    } catch (Exception e) {
	        DailygamesUtils.log("Exception in <attachFile> :" + e.toString()); 
	    }
	} 
	
	@Override
	// This method is called when the gallery or camera activity finishes
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DailygamesUtils.log("REQUEST CODE: " + requestCode + " RESULT CODE: " + resultCode);

        // Gallery result: decodes the picked image into chatImageBitMap, builds a small rotated
        // preview, and asks for confirmation before any upload.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) { // means if picture is successfully picked
	        	try{
	              	// Let's read picked image data - its URI
	            	Uri uri = data.getData();
            		// Resolves the content URI to a file path through MediaStore; the EXIF step
            		// below resolves it again for its own use.
            		getRealPathFromURI(uri, context);
	    	        // The full picture is decoded at its stored size and kept in chatImageBitMap
	    	        // for the upload step.
	    	        InputStream inputStream = getContentResolver().openInputStream(data.getData());
	    	        // Get the bitmap
	    	        chatImageBitMap = BitmapFactory.decodeStream(inputStream);
	    	        inputStream.close();
				    // The confirm dialog cannot be closed by back or an outside touch; only Yes or
				    // No close it.
				    dialog = new Dialog(this, R.style.Theme_Dialog); 
				    dialog.setContentView(R.layout.confirmation_dialog);
				    dialog.setCanceledOnTouchOutside(false);
				    // Prevent the default back button. Only the
				    // dialog button options should be given
				    dialog.setCancelable(false);
				    DailygamesUtils.log("--------------------------- SETTING UP DIALOG VIEW --------------------------");
				    TextView dialogTitle = (TextView) dialog.findViewById(R.id.confirmMessage);
				    dialogTitle.setText("Send this image?");	        	
		        	LinearLayout dialogContainer = (LinearLayout) dialog.findViewById(R.id.confirmDialogContainer);
		        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            LinearLayout dialogImageViewer = (LinearLayout) inflater.inflate(R.layout.dialog_image_viewer, null);
		            ImageView imageViewImage = (ImageView) dialogImageViewer.findViewById(R.id.dialogImageViewerImage);
		            // Resize image
					int BITMAP_RESIZE_WIDTH = 200;
					// The preview fits in 200 by 200 and keeps the aspect ratio; a square picture
					// stays 200 by 200.
					int BITMAP_RESIZE_HEIGHT = 200;
					int resizeWidth = BITMAP_RESIZE_WIDTH;
					int resizeHeight = BITMAP_RESIZE_HEIGHT;
					//
					int bmHeight = chatImageBitMap.getHeight();
					int bmWidth = chatImageBitMap.getWidth();
					//
					if (bmHeight > bmWidth) {
						resizeHeight = BITMAP_RESIZE_HEIGHT;
						double x;
						// Integer division runs before the round, so the result is already whole.
						// A picture 1200 wide and 1600 high gives 1200*200/1600 = 150, so the
						// preview is 150 by 200; 1000 by 3000 gives 66.
						x = (bmWidth * BITMAP_RESIZE_HEIGHT) / bmHeight;
						resizeWidth = (int) Math.round(x);
					}
					if (bmHeight < bmWidth) {
						resizeWidth = BITMAP_RESIZE_WIDTH;
						double x;
						// Landscape case: 1600 wide and 1200 high gives 1200*200/1600 = 150, so
						// the preview is 200 by 150.
						x = (bmHeight * BITMAP_RESIZE_HEIGHT) / bmWidth;
						resizeHeight = (int) Math.round(x);
					}
					//
					dialogBitmap = Bitmap.createScaledBitmap(chatImageBitMap, resizeWidth, resizeHeight, false);
		            // Rotate the preview according to the EXIF orientation
	        		int exifOrientation = new ExifInterface(getRealPathFromURI(uri, context)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        		// exifOrientation holds the EXIF tag value, not degrees. Values other than the three
	        		// plain turns map to 0 degrees, and a 0-degree turn leaves the image as it is.
	        		int rotationInDegrees = exifToDegrees(exifOrientation);
	        		DailygamesUtils.log("IMAGE DATA: " + exifOrientation + " Need to rotate : " + rotationInDegrees);
	        		matrix = new Matrix();
	        		// The lookup default is NORMAL, so UNDEFINED comes only from a file that
	        		// carries that tag value; then the matrix stays at no rotation.
	        		if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {matrix.postRotate(rotationInDegrees);}
					// A 90 or 270 degree turn swaps the sides, so a 200 by 150 preview becomes 150
					// by 200.
					dialogBitmap = Bitmap.createBitmap(dialogBitmap, 0, 0, dialogBitmap.getWidth(), dialogBitmap.getHeight(), matrix, false);
		            imageViewImage.setImageBitmap(dialogBitmap);
		            dialogContainer.addView(dialogImageViewer);
		        	DailygamesUtils.log("--------------------------- SETTING UP DIALOG VIEW --------------------------");
				    ImageButton yesButton = (ImageButton) dialog.findViewById(R.id.confYesButton);
				    // Yes asks the server for an image ID; the upload continues in MyAsyncTask,
				    // which saves the picture and then calls sendChatImage.
				    yesButton.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	DailygamesUtils.log("Going to call ASYNC TASK for gpid! --->>> ");
				            try {
				            	// The endpoint is the server base address with "gpid" appended.
				            	String url = DailygamesUtils.getIPAddress(context) + "gpid";
				        		JSONObject apiJSON = new JSONObject();
				        		String uuid = DailygamesUtils.getUniqueID(context);
				        		apiJSON.put("ACTION", "GET_IMAGE_ID");
				        		apiJSON.put("EYECATCHER", "EYECATCHER_PLACEHOLDER");
				        		JSONObject dataJSON = new JSONObject();
				        		dataJSON.put("CREATOR", uuid);
				        		// DATA goes in string form here, unlike the status request, which
				        		// nests it as an object.
				        		apiJSON.put("DATA", dataJSON.toString());
				        		// Set before execute, since MyAsyncTask branches on this field.
				        		asyncTaskAction = "GET_IMAGE_ID";
				        		myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), "GET_IMAGE_ID");
				            } catch (Exception e) {
				                DailygamesUtils.log("<Groupdetails><onActivityResult><Attach Chat Image> " + "Exception in dialog: " + e.toString());
				            }
				        	DailygamesUtils.log("After calling ASYNC TASK for gpid!");
				        	// Only the preview is recycled; chatImageBitMap stays alive for the
				        	// background step, which scales it again.
				        	dialogBitmap.recycle();
				            dialog.dismiss();  
				        }          
				    });
				    ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.confNoButton);
				    // No frees the preview and closes the dialog; chatImageBitMap is left as it is
				    // until the next pick.
				    cancelButton.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
					           dialogBitmap.recycle();
					           dialog.dismiss();
				        }          
				    });
				    dialog.show();				
	        	} catch (Exception e){
	        		DailygamesUtils.log("<Home><onActivityResult>" + "Exception: " + e.toString());
	        	}
            } else {
            	DailygamesUtils.log("GALLERY CANCELLED");
            }
        }
        
        // Camera result: the same preview and confirm flow as the gallery branch, but the picture
        // is read from the file the camera wrote.
        if (requestCode == CREQUEST_CODE) {
            if (resultCode == RESULT_OK) { // means if picture is successfully taken 
	        	try{
	        		DailygamesUtils.log("Image Saved to: " + DailygamesApplication.getCameraCaptureUri().toString());
	        		// This path is prefixed by "file://"
	        		String picturePath = DailygamesApplication.getCameraCaptureUri().toString();
	        		// So first 7 characters are removed
	        		picturePath = picturePath.substring(7, picturePath.length());
	        		DailygamesUtils.log("Image Path : " + picturePath);
	        		// Read straight from the file path, as the camera wrote to the public Pictures
	        		// folder and not into MediaStore's content URI.
	        		File f = new File(picturePath);
	             	FileInputStream captureStream = new FileInputStream(f);
	             	chatImageBitMap = BitmapFactory.decodeStream(captureStream);
	             	captureStream.close();
				    dialog = new Dialog(this, R.style.Theme_Dialog); 
				    dialog.setContentView(R.layout.confirmation_dialog);
				    dialog.setCanceledOnTouchOutside(false);
				    // Prevent the default back button. Only the
				    // dialog button options should be given
				    dialog.setCancelable(false);
				    DailygamesUtils.log("--------------------------- SETTING UP DIALOG VIEW --------------------------");
				    TextView dialogTitle = (TextView) dialog.findViewById(R.id.confirmMessage);
				    dialogTitle.setText("Send this image?");	        	
		        	LinearLayout dialogContainer = (LinearLayout) dialog.findViewById(R.id.confirmDialogContainer);
		        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            LinearLayout dialogImageViewer = (LinearLayout) inflater.inflate(R.layout.dialog_image_viewer, null);
		            ImageView imageViewImage = (ImageView) dialogImageViewer.findViewById(R.id.dialogImageViewerImage);
		            // Resize image
					int BITMAP_RESIZE_WIDTH = 200;
					int BITMAP_RESIZE_HEIGHT = 200;
					int resizeWidth = BITMAP_RESIZE_WIDTH;
					int resizeHeight = BITMAP_RESIZE_HEIGHT;
					//
					int bmHeight = chatImageBitMap.getHeight();
					int bmWidth = chatImageBitMap.getWidth();
					//
					if (bmHeight > bmWidth) {
						resizeHeight = BITMAP_RESIZE_HEIGHT;
						double x;
						// Same 200 by 200 fit as the gallery preview: 1200 wide and 1600 high
						// gives a 150 by 200 preview.
						x = (bmWidth * BITMAP_RESIZE_HEIGHT) / bmHeight;
						resizeWidth = (int) Math.round(x);
					}
					if (bmHeight < bmWidth) {
						resizeWidth = BITMAP_RESIZE_WIDTH;
						double x;
						x = (bmHeight * BITMAP_RESIZE_HEIGHT) / bmWidth;
						resizeHeight = (int) Math.round(x);
					}
					//
					dialogBitmap = Bitmap.createScaledBitmap(chatImageBitMap, resizeWidth, resizeHeight, false);
		            // Rotate the preview according to the EXIF orientation
	        		int exifOrientation = new ExifInterface(picturePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        		// The EXIF tag is read from the path the camera wrote; a camera that stores
	        		// its turn in EXIF gets the preview turned to match.
	        		int rotationInDegrees = exifToDegrees(exifOrientation);
	        		DailygamesUtils.log("IMAGE DATA: " + exifOrientation + " Need to rotate : " + rotationInDegrees);
	        		matrix = new Matrix();
	        		if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {matrix.postRotate(rotationInDegrees);}
					dialogBitmap = Bitmap.createBitmap(dialogBitmap, 0, 0, dialogBitmap.getWidth(), dialogBitmap.getHeight(), matrix, false);
		            imageViewImage.setImageBitmap(dialogBitmap);
		            dialogContainer.addView(dialogImageViewer);
		        	DailygamesUtils.log("--------------------------- SETTING UP DIALOG VIEW --------------------------");
				    ImageButton yesButton = (ImageButton) dialog.findViewById(R.id.confYesButton);
				    yesButton.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	DailygamesUtils.log("Going to call ASYNC TASK for gpid! --->>> ");
				            try {
				            	String url = DailygamesUtils.getIPAddress(context) + "gpid";
				        		JSONObject apiJSON = new JSONObject();
				        		String uuid = DailygamesUtils.getUniqueID(context);
				        		apiJSON.put("ACTION", "GET_IMAGE_ID");
				        		apiJSON.put("EYECATCHER", "EYECATCHER_PLACEHOLDER");
				        		JSONObject dataJSON = new JSONObject();
				        		dataJSON.put("CREATOR", uuid);
				        		apiJSON.put("DATA", dataJSON.toString());
				        		asyncTaskAction = "GET_IMAGE_ID";
				        		myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), "GET_IMAGE_ID");
				            } catch (Exception e) {
				                DailygamesUtils.log("<Groupdetails><onActivityResult><Attach Chat Image> " + "Exception in dialog: " + e.toString());
				            }
				        	DailygamesUtils.log("After calling ASYNC TASK for gpid!");
				        	dialogBitmap.recycle();
				            dialog.dismiss();  
				        }          
				    });
				    ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.confNoButton);
				    cancelButton.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	   dialogBitmap.recycle();
					           dialog.dismiss();
				        }          
				    });
				    dialog.show();
	        	} catch (Exception e){
	        		DailygamesUtils.log("<Home><onActivityResult>" + "Exception: " + e.toString());
	        	}
            } else {
            	DailygamesUtils.log("CAMERA CANCELLED");
            }
        } 
	}	
	
	/**
	 * Turns a content URI from the picker into a file path by asking MediaStore for the DATA
	 * column. It expects the query to give a cursor with at least one row, and reads the first.
	 */
	private String getRealPathFromURI(Uri contentUri, Context mContext) {
		//URI - Content://........
		//Need to read FILE Path from the CONTENT URI. For that
		//Use CursorLoader class within the application context
	    String[] proj = { MediaStore.Images.Media.DATA };
	    CursorLoader loader = new CursorLoader(mContext , contentUri, proj, null, null, null);
	    // loadInBackground runs the query on the calling thread and returns once the cursor is
	    // ready.
	    Cursor cursor = loader.loadInBackground();
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String result = cursor.getString(column_index);
	    cursor.close();
	    return result;
	}
	
	/**
	 * Maps an EXIF orientation tag to degrees of clockwise turn: ROTATE_90, ROTATE_180 and
	 * ROTATE_270 give 90, 180 and 270, and every other tag, mirrored ones included, gives 0.
	 */
	private static int exifToDegrees(int exifOrientation) {        
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }            
        return 0;    
	} 	
	
	/**
	 * Sends an image chat once MyAsyncTask has stored the picture under imageID: shows it, saves
	 * it to the group's stored chat, then hands it to ApiService or the offline queue. Runs on the
	 * UI thread from onPostExecute.
	 */
	public void sendChatImage(String imageID) {
		String groupID = "";
		String userName = "";
		String memberID = "";
		String dateString = "";
		// The chat box is read only to log it and to clear it at the end; the image chat carries
		// no text.
		EditText groupChatText = (EditText) groupPageContainer.findViewById(R.id.chatEditText);
		DailygamesUtils.log("Text Entered: " + groupChatText.getText());
		try {
			// Chat Group mapping is saved with Unique ID if it
			// is available. Else group ID is used.
			if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
				groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
			} else {
				groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
			}
			JSONObject userObject = new JSONObject(userProfileJSONString);
			userName = userObject.getString(DailygamesUtils.sharedPreferenceKey_SCREEN_NAME);
			memberID = userObject.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd hh:mm:ss a");
			Date now = new Date();
			dateString = sdf.format(now);
		} catch (Exception e) {
			DailygamesUtils.log("Exception 1 in <sendChatMessage> :" + e.toString());
		}
		ChatMessage cm = new ChatMessage();
		cm.id = 1;
		cm.groupID = groupID;
		cm.memberID = memberID;
		cm.memberName = userName;
		cm.timeStamp = dateString;
		// The photo ID is the server's image ID, which matches the -ORIGINAL and -THUMB file names
		// written in storage.
		cm.photoID = imageID;
		cm.mediaID = "null";
		// An image chat has an empty message text.
		cm.chatMessage = "";
		DailygamesUtils.log("ChatMessageBucet Size: " + chatMessageBucket.size());
		chatMessageBucket.add(cm);
		// Shown before saving and sending, as with text chat.
		chatAdapterBucket.notifyDataSetChanged();
		// 
		// ********************************************************************
		// Send CHAT to server
		// ********************************************************************
		//
		try {
			// Save the chat locally for this group
			JSONObject newChatJSON = new JSONObject();
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID, cm.groupID);
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID, cm.memberID);
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME, cm.memberName);
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP, cm.timeStamp);
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE, cm.chatMessage);
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_ID, String.valueOf(cm.id));
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID, "null");
			newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID, imageID);
			newChatJSON.put("CREATOR", uniqueID);
			DailygamesUtils.setChatForGroupID(this, groupID, newChatJSON);
			//
			// If the network connection is available then send message direct to server (or) add to the Q!
			if (DailygamesUtils.checkNetworkStatus(this)) {
				try {
					DailygamesUtils.log("<callAPIServiceToSendCHAT>Going to call ApiService!");
					Intent intent = new Intent(this, ApiService.class);
					intent.setAction("in.velravio.dailygames.API.action.SEND_CHAT");
					intent.putExtra("in.velravio.dailygames.extra.CHAT_JSON", newChatJSON.toString());
					startService(intent);
					DailygamesUtils.log("<callAPIServiceToSendCHAT>Call Complete ApiService!");
				} catch (Exception e) {
					DailygamesUtils.log("Error While calling callAPIServiceToSEND CHAT" + e.toString());
				}
			} else {
				// Add Chat messages to Persistent Queue
				Qutility.addChatToQ(this, newChatJSON.toString());
			}		
		} catch (Exception e) {
			DailygamesUtils.log("Exception 2 in <sendChatMessage> :" + e.toString());
		}
		// Scrolls to the end after sending, where the new image chat was added.
		chatListView.smoothScrollToPosition(chatListView.getAdapter().getCount());
		groupChatText.setText("");
	}

	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type){
	      // Wraps the file from getOutputMediaFile in a file URI for the camera's output extra.
	      return Uri.fromFile(getOutputMediaFile(type));
	}	
	
	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type){
	    // Files go in a subfolder of the public Pictures directory, which is created on first use.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "DailyGames");
	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        // If the folder cannot be created, no file is returned.
	        if (! mediaStorageDir.mkdirs()){
	            DailygamesUtils.log("failed to create directory");
	            return null;
	        }
	    }
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // Names are built from the current time to the second, for example IMG_ followed by the
	    // date and time and .jpg.
	    File mediaFile;
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	    } else {
	        // A type other than image or video gives no file.
	        return null;
	    }
	    return mediaFile;
	}	
	
	/**
	 * Runs one server request off the UI thread behind a spinner; the kind of request comes from
	 * the asyncTaskAction field. GET_IMAGE_ID saves scaled copies of the picture and leads to
	 * sendChatImage, and GET_GROUP_STATUS stores fresh counts and rebuilds the page.
	 */
	class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show an indeterminate progress dialog to user
	        progress = new ProgressDialog(context);
	        // The spinner cannot be dismissed by the user, so no other action can change the
	        // shared fields until onPostExecute closes it.
	        progress.setCancelable(false);
	        progress.setMessage("Please wait...");
	        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progress.show();
		}

		@Override
		protected String doInBackground(String... data) {
			// data[0] has Address -- Rest API to invoke
			// data[1] has JSON string to send to the server
			// data[2] ASYNC TASK TYPE
			String result = "";
			DailygamesUtils.log("Inside ASYNC TASK!");
			try {
				DailygamesUtils.log("ASYNC TASK ---> DATA: " + "0- " + data[0] + " 1- " + data[1] + " 2- " + data[2]);
				// The POST runs on the background thread; the reply must be JSON with a
				// RETURN-CODE, or parsing throws into the catch below.
				String apiResult = DailygamesUtils.executePostAPI(data[0], data[1]);
				DailygamesUtils.log(data[2] + " API RESULT : " + apiResult);
				JSONObject apiResultJSON = new JSONObject(apiResult);
				// Only an OK return code, in any letter case, leads to saving; anything else is
				// logged and gives ERROR.
				if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
					if (asyncTaskAction.equalsIgnoreCase("GET_IMAGE_ID")) {
						// The ID chosen by the server names both files written below.
						imageUniqueID = apiResultJSON.getString("IMAGE_UNIQUE_ID");
						// Resize image for ORIGINAL Bitmap image
						int BITMAP_RESIZE_WIDTH = 720;
						// The saved copy fits in 720 wide by 800 high; a square picture keeps the
						// default 720 by 800.
						int BITMAP_RESIZE_HEIGHT = 800;
						int resizeWidth = BITMAP_RESIZE_WIDTH;
						int resizeHeight = BITMAP_RESIZE_HEIGHT;
						//
						int bmHeight = chatImageBitMap.getHeight();
						int bmWidth = chatImageBitMap.getWidth();
						//
						if (bmHeight > bmWidth) {
							resizeHeight = BITMAP_RESIZE_HEIGHT;
							double x;
							// Portrait case: a picture 1200 wide and 1600 high gives 1200*800/1600
							// = 600, so the copy is 600 by 800.
							x = (bmWidth * BITMAP_RESIZE_HEIGHT) / bmHeight;
							resizeWidth = (int) Math.round(x);
						}
						if (bmHeight < bmWidth) {
							resizeWidth = BITMAP_RESIZE_WIDTH;
							double x;
							// Landscape case: 1600 wide and 1200 high gives 1200*720/1600 = 540,
							// so the copy is 720 by 540.
							x = (bmHeight * BITMAP_RESIZE_WIDTH) / bmWidth;
							resizeHeight = (int) Math.round(x);
						}
						//
						chatImageBitMap = Bitmap.createScaledBitmap(chatImageBitMap, resizeWidth, resizeHeight, false);
						// Apply the rotation chosen for the preview
						chatImageBitMap = Bitmap.createBitmap(chatImageBitMap, 0, 0, chatImageBitMap.getWidth(), chatImageBitMap.getHeight(), matrix, false);
						// --------------------------------------------------------------
						// Create a filename for ORIGINAL image
						String filename = imageUniqueID + "-ORIGINAL" + ".png";
						// Written as a full-quality PNG named with the image ID and -ORIGINAL into
						// the app's private files folder, before the rotation-applied picture is
						// scaled again.
						DailygamesUtils.log("File Name: " + filename);
						// Save the bitmap to internal storage with FileOutputStream
						FileOutputStream ppOutStreamOriginal = openFileOutput(filename, Context.MODE_PRIVATE);
						// Write bitmap to the internal storage
						chatImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, ppOutStreamOriginal);
						// Flush the outputstream
						ppOutStreamOriginal.flush();
						// Close the outputstream
						ppOutStreamOriginal.close();
						// --------------------------------------------------------------
						// Resize image for THUMB Image
						int BITMAP_RESIZE_WIDTH_THUMB = 200;
						// The thumbnail is scaled from the turned copy; a 720 by 540 copy turned
						// 90 degrees is 540 by 720, which gives 540*200/720 = 150, so the
						// thumbnail is 150 by 200.
						int BITMAP_RESIZE_HEIGHT_THUMB = 200;
						int resizeWidthThumb = BITMAP_RESIZE_WIDTH_THUMB;
						int resizeHeightThumb = BITMAP_RESIZE_HEIGHT_THUMB;
						//
						int bmHeightThumb = chatImageBitMap.getHeight();
						int bmWidthThumb = chatImageBitMap.getWidth();
						//
						if (bmHeightThumb > bmWidthThumb) {
							resizeHeightThumb = BITMAP_RESIZE_HEIGHT_THUMB;
							double xThumb;
							// Integer division again truncates before the round, as in the other
							// fits.
							xThumb = (bmWidthThumb * BITMAP_RESIZE_HEIGHT_THUMB) / bmHeightThumb;
							resizeWidthThumb = (int) Math.round(xThumb);
						}
						if (bmHeightThumb < bmWidthThumb) {
							resizeWidthThumb = BITMAP_RESIZE_WIDTH_THUMB;
							double xThum;
							// Landscape thumbnail: a 720 by 540 copy gives 540*200/720 = 150, so
							// the thumbnail is 200 by 150.
							xThum = (bmHeightThumb * BITMAP_RESIZE_HEIGHT_THUMB) / bmWidthThumb;
							resizeHeightThumb = (int) Math.round(xThum);
						}
						//
						chatImageBitMap = Bitmap.createScaledBitmap(chatImageBitMap, resizeWidthThumb, resizeHeightThumb, false);
						// Create a filename
						filename = imageUniqueID + "-THUMB" + ".png";
						// Named with the image ID and -THUMB, in the same private folder as the
						// full copy.
						DailygamesUtils.log("File Name: " + filename);
						// Save the bitmap to internal storage with FileOutputStream
						FileOutputStream ppOutStreamThumb = openFileOutput(filename, Context.MODE_PRIVATE);
						// Write bitmap to the internal storage
						chatImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, ppOutStreamThumb);
						// Flush the outputstream
						ppOutStreamThumb.flush();
						// Close the outputstream
						ppOutStreamThumb.close();
						// Release the bitmap
						chatImageBitMap.recycle();
						// SUCCESS lets onPostExecute send the image chat.
						result = "SUCCESS";
					}
					// The status reply holds STATUS_JSON in string form, whose STATUS_GROUP_ID
					// names the group to store it under.
					if (asyncTaskAction.equalsIgnoreCase("GET_GROUP_STATUS")) {
						// An empty STATUS_JSON leaves result empty, which onPostExecute treats as
						// an error.
						if (apiResultJSON.getString("STATUS_JSON").length() > 0){
							JSONObject statusJSON = new JSONObject(apiResultJSON.getString("STATUS_JSON"));
							DailygamesUtils.log("Before SAVE STATUS FOR GROUP: "+  statusJSON.getString("STATUS_GROUP_ID"));
							// Stored as the raw STATUS_JSON string, the same form that
							// refreshMemberDetails and showStatusPopup read back.
							DailygamesUtils.setStatusForGroupID(context, 
									statusJSON.getString("STATUS_GROUP_ID"), 
									apiResultJSON.getString("STATUS_JSON"));
							DailygamesUtils.log("After SAVE STATUS FOR GROUP: "+  statusJSON.getString("STATUS_GROUP_ID"));						
							result = "SUCCESS";
						}
					}					
				} else {
					// A non-OK reply from either request is logged here and the picture is freed
					// if one is held.
					DailygamesUtils.log("SERVER ERROR processing SEND_IMAGE_TO_SERVER" + apiResultJSON.toString());
					result = "ERROR";
					// Release the bitmap
					if (chatImageBitMap != null) {
						chatImageBitMap.recycle();
					}
				}
			} catch (Exception e) {
				// Any network, JSON or file error ends here with ERROR.
				DailygamesUtils.log("Exception 2 while processing SEND_IMAGE_TO_SERVER" + e.toString());
				result = "ERROR";
				// Release the bitmap
				if (chatImageBitMap != null) {
					chatImageBitMap.recycle();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so it may rebuild views and show toasts.
			if (result.equalsIgnoreCase("SUCCESS")) {
				// After a successful image-ID request the image chat is sent with the ID saved by
				// doInBackground.
				if (asyncTaskAction.equalsIgnoreCase("GET_IMAGE_ID")) {
					// Release the bitmap
					chatImageBitMap.recycle();
					// Send the image chat on the UI thread
					sendChatImage(imageUniqueID);
				}
				// After a status refresh the whole page is rebuilt from storage, which now holds
				// the new counts.
				if (asyncTaskAction.equalsIgnoreCase("GET_GROUP_STATUS")) {
					try{
						DailygamesUtils.toastMessage(context, "Done Refresh!");
						refreshGroupDetails();
						// Cleared only after a successful refresh.
						getGroupStatusGroupID = "";
					}catch(Exception e){
						DailygamesUtils.log("EXCEPTION WHILE PROCESSING STATUS: " + e.toString());
					}
				}			
			} else {
				// An empty result or ERROR both show the same toast.
				DailygamesUtils.toastMessage(context, "Error occured while commincating with server!");
			}
			try {
				// The spinner is closed on every outcome, inside its own try so an error here
				// cannot stop the method.
				progress.dismiss();
			} catch (Exception e) {
				DailygamesUtils.log("Exception while dismissing dialog: " + e.toString());
			}
		}

		@Override
		protected void onCancelled() {
			// Cancellation is only logged; the spinner is not closed here.
			DailygamesUtils.log("Async Task Cancel Called");
		}
	}	
	
}
