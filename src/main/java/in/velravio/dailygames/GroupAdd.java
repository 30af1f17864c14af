/*
 * Creates a new game group or edits an existing one: its name, sport, picture, members, play days,
 * play time and reminder/snooze settings. onCreate reads the ACTION extra; ADD starts from an
 * empty screen, while any other value is treated as UPDATE and fills the screen from the GROUPJSON
 * extra through populateScreenData, with the ADMIN extra deciding what may be edited. Each member
 * is held twice, as a JSONObject in memberListArray and as a row view in memberListContainer,
 * appended together so that a row's child position is used as its index in the list. All pop-up
 * dialogs share the single dialog field, and saveAndExit turns the screen state into strings,
 * writes the group through DailygamesUtils, sets or cancels alarms, stores a newly picked picture
 * and then finishes.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import static in.velravio.dailygames.DailygamesUtils.*;

/**
 * The fields hold the views found in onCreate and the working state of the group being edited;
 * nothing is written to storage until saveAndExit, leaveGroup or deleteGroup runs.
 */
public class GroupAdd extends Activity {

    /**
     * Either "ADD" or "UPDATE", set once in onCreate. The save, popup and delete handlers read it
     * to choose between dropping a member outright (ADD) and marking it DELETED so the change can
     * be saved (UPDATE).
     */
    String groupAction = "";
    /**
     * Group JSON passed in for UPDATE. It stays empty for ADD, so the old-reminder lookup in
     * saveAndExit fails into its catch and only logs.
     */
    String groupJSON = "";
    /**
     * "YES" for ADD because the creator becomes the admin. For UPDATE it is copied from the ADMIN
     * extra. It is always compared case-insensitively against "YES", and any other value means a
     * non-admin view.
     */
    String adminFlag = "";
    /**
     * Parsed from the NUMBER-OF-ADMINS-IN-THE-GROUP extra. When the user is an admin and this is 0
     * or 1, the leave button is hidden.
     */
    int numberOfAdminsInTheGroup = 0;

    EditText groupName, sportsName;
    LinearLayout memberListContainer;
    ImageButton groupImageInLayout;
    Dialog dialog;
    /**
     * Picked picture after scaling and rotation in onActivityResult. attachPhoto resets it to null
     * before each pick, and saveAndExit writes a file only when it is non-null.
     */
    Bitmap groupImage;
    TextView playTimeText;

    Spinner slSpinner;
    ArrayAdapter<String> dataAdapter;

    NumberPicker numberPicker1;
    NumberPicker numberPicker2;
    TimePicker timePicker;
    LinearLayout reminderSnoozeContainer;
    TextView reminderTextView;
    TextView snoozeTextView;
    /**
     * Tells the shared number-picker OK handler which pair of fields to update: 1 for reminder, 2
     * for snooze.
     */
    int reminderOrSnooze = 0;
    String np1Value;
    String np2Value;

    CheckBox monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    ToggleButton toggleButton;

    /**
     * Current reminder on/off state that saveAndExit saves as "YES" or "NO". toggleButtonClick
     * flips it and populateScreenData sets it from the stored flag.
     */
    boolean reminderSnoozeFlag = false;
    boolean CurrentReminderSnoozeFlag = false;

    /**
     * Play time in 12-hour form (hour 1–12) with playTimeAMPMCurrentValue 0 for AM and 1 for PM.
     * These values seed the time picker and are rewritten when its OK button is pressed.
     */
    int playTimeHRCurrentValue = 0;
    int playTimeMINCurrentValue = 0;
    int playTimeAMPMCurrentValue = 0;
    /**
     * Hour and minute last chosen for the reminder (r...) and the snooze (s...).
     * showTimePickerWithoutAMPMDialog uses them to seed its pickers.
     */
    int rnumberPicker1CurrentValue = 0;
    int rnumberPicker2CurrentValue = 0;
    int snumberPicker1CurrentValue = 0;
    int snumberPicker2CurrentValue = 0;

    /**
     * Working member list. It is serialized whole into the group record on save, so a status
     * change made here, such as DELETED or an admin flag, takes effect only through SAVE.
     */
    ArrayList<JSONObject> memberListArray = new ArrayList<JSONObject>();
    Context context;
    JSONObject userObject;

    /**
     * Local group ID taken from the loaded JSON. It is used for database updates, for deletion and
     * as the second key when alarms are cancelled.
     */
    String groupID = "";
    /**
     * Unique group ID. When the JSON has none it falls back to groupID, and for ADD it stays
     * empty. It names the picture file and is sent to ApiService.
     */
    String groupUniqueID = "";
    /**
     * Row that the open popup or context menu acts on. Menu handlers read the field when an item
     * is clicked, so they act on whichever row set it last.
     */
    View viewToProcess;

    /**
     * Set only after a picked picture has been fully processed. SAVE stores the picture only when
     * this is true and the user is an admin.
     */
    boolean groupImageChangeFlag = false;
    View memberRowTouched;

    /**
     * Number shown in the member-details dialog, kept in a field so that the call button's
     * listener can read it later.
     */
    String memberPhoneNumberToDialer = "";

    Button groupLeaveButton;
    Button deleteButton;

    String helpUrl = "http://app.example/help.html";

    /**
     * Matches only the foreground-broadcast action. It is registered with LocalBroadcastManager in
     * onResume and removed in onPause.
     */
    IntentFilter foregroundBroadcastIF;

    // BROADCAST RECEIVER FOR FOREGROUND BROADCASTS
    private BroadcastReceiver foregroundIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log("<BroadcastReceiver>---> Received broadcast!!! :)");
            String action = intent.getAction();
            log("<BroadcastReceiver>---> Received ACTION: " + action);

            if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST")) {
            }
        }
    };

    /**
     * Sets up the screen in this order: the mode from the extras, the user profile, the views and
     * the sports spinner, the day boxes and reminder widgets, and then either the ADD defaults or
     * the UPDATE data with its edit limits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_group);

        context = this;

        foregroundBroadcastIF = new IntentFilter();
        foregroundBroadcastIF.addAction("in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST");

        // ACTION IS PASSED IN INTENT
        Bundle extras = getIntent().getExtras();

        // A new group has nothing stored yet to delete or leave, so both buttons are hidden. The
        // user who creates the group is treated as its admin.
        if (extras.getString("ACTION").equalsIgnoreCase("ADD")) {
            groupAction = "ADD";
            Button deleteButton = (Button) findViewById(R.id.deleteGroupButton);
            deleteButton.setVisibility(View.GONE);
            Button leaveButton = (Button) findViewById(R.id.groupLeaveButton);
            leaveButton.setVisibility(View.GONE);
            adminFlag = "YES";
        } else {
            // Any ACTION other than ADD ends up here.
            groupAction = "UPDATE";
            groupJSON = extras.getString("GROUPJSON");
            adminFlag = extras.getString("ADMIN");
            log("<GroupAdd> adminFlag : " + adminFlag);

            // Integer.valueOf throws NumberFormatException on a missing or non-numeric extra, and
            // nothing here catches it, so onCreate stops at this point.
            numberOfAdminsInTheGroup = Integer.valueOf(extras.getString("NUMBER-OF-ADMINS-IN-THE-GROUP"));
            log("<GroupAdd> numberOfAdminsInTheGroup: " + numberOfAdminsInTheGroup);

            if (adminFlag.equalsIgnoreCase("YES")) {
                // An admin who is the only admin of the group, or for whom the count is zero, gets
                // no leave button.
                if (numberOfAdminsInTheGroup <= 1 ) {
                    Button leaveButton = (Button) findViewById(R.id.groupLeaveButton);
                    leaveButton.setVisibility(View.GONE);
                }
            } else {
                // If not admin, hide DELETE GROUP FOR EVERYBODY
                Button deleteButton = (Button) findViewById(R.id.deleteGroupButton);
                // Non-admins can neither delete the group nor add members. Hiding the parent also
                // removes the label drawn over the add button.
                deleteButton.setVisibility(View.GONE);
                ImageButton addMemberButton = (ImageButton) findViewById(R.id.addMemberButton);
                addMemberButton.setVisibility(View.GONE);
                ((View) addMemberButton.getParent()).setVisibility(View.GONE); // and the word laid over it
            }

            log("INSIDE UPDATE GROUP");
            log("Data in : " + groupJSON.toString());
        }

        // Get Current User Details from SharedPreferences
        try {
            // If the stored profile cannot be parsed, userObject stays null. On an ADD save,
            // adding the creator as a member then throws inside that step's catch, so the group is
            // saved without the creator.
            String user = getUserProfileJSON(this);
            userObject = new JSONObject(user);
        } catch (Exception e) {
            log("Exception while User Profile Object: " + e.toString());
        }

        memberListContainer = (LinearLayout) findViewById(R.id.groupMemberListView);
        groupName = (EditText) findViewById(R.id.groupName);
        groupImageInLayout = (ImageButton) findViewById(R.id.groupImageID);

        playTimeText = (TextView) findViewById(R.id.playTimeText);
        slSpinner = (Spinner) findViewById(R.id.sportsListSpinner);
        // sportsList is copied into a new ArrayList because a list from Arrays.asList has a fixed
        // size, and the dataAdapter.add calls for a new sport would throw
        // UnsupportedOperationException on it.
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(Arrays.asList(sportsList)));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        slSpinner.setAdapter(dataAdapter);
        // Picking the "ADD A NEW SPORT..." entry opens a dialog that cannot be closed by touching
        // outside it. A non-empty name is appended to the adapter and selected in its place.
        slSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // if ADD A NEW SPORT is selected
                if (slSpinner.getSelectedItem().toString().equalsIgnoreCase("ADD A NEW SPORT...")) {
                    dialog = new Dialog(GroupAdd.this, R.style.Theme_Dialog);
                    dialog.setContentView(R.layout.sportsdialog);
                    dialog.setCanceledOnTouchOutside(false);
                    ImageButton im = (ImageButton) dialog.findViewById(R.id.sportsPickerOkButton);
                    im.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            sportsName = (EditText) dialog.findViewById(R.id.sportsNameTextView);
                            // An empty name leaves the dialog open and shows a toast. Any text is
                            // accepted, even a name already in the list, and getPosition then
                            // returns the first matching entry.
                            if (sportsName.getText().length() > 0) {
                                dataAdapter.add(sportsName.getText().toString());
                                dataAdapter.notifyDataSetChanged();
                                int spinnerPosition = dataAdapter.getPosition(sportsName.getText().toString());
                                slSpinner.setSelection(spinnerPosition);
                                dialog.dismiss();
                            } else {
                                toastMessageTOP(GroupAdd.this, "Please enter a SPORTS name");
                            }
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        monday = (CheckBox) findViewById(R.id.mondayCheck);
        tuesday = (CheckBox) findViewById(R.id.tuesdayCheck);
        wednesday = (CheckBox) findViewById(R.id.wednesdayCheck);
        thursday = (CheckBox) findViewById(R.id.thursdayCheck);
        friday = (CheckBox) findViewById(R.id.fridayCheck);
        saturday = (CheckBox) findViewById(R.id.saturdayCheck);
        sunday = (CheckBox) findViewById(R.id.sundayCheck);

        // play/reminder/snooze
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        reminderSnoozeContainer = (LinearLayout) findViewById(R.id.reminderSnoozeContainer);
        reminderTextView = (TextView) findViewById(R.id.remindText);
        snoozeTextView = (TextView) findViewById(R.id.snoozeText);

        // A new group starts with reminders switched on. The flag and the toggle are set together
        // because toggleButtonClick flips the flag without reading the toggle.
        if (groupAction.equalsIgnoreCase("ADD")) {

            // by default toggle button is on
            toggleButton.setChecked(true);
            reminderSnoozeFlag = true;

        } else if (groupAction.equalsIgnoreCase("UPDATE")) {

            // The screen is filled before the edit limits are applied, so the disabled widgets
            // still show the loaded values.
            populateScreenData(groupJSON);

            // FOR DISABLE NON ADMIN USER TO EDIT ANYTHING EXCEPT REMINDER TIME AND PLAY DAYS
            if (!adminFlag.equalsIgnoreCase("YES")) {
                groupName.setEnabled(false);
                slSpinner.setEnabled(false);
                groupImageInLayout.setEnabled(false);

                ImageButton playTimeImageButton = (ImageButton) findViewById(R.id.playTimePicker);
                playTimeImageButton.setVisibility(View.GONE);
                ((View) playTimeImageButton.getParent()).setVisibility(View.GONE); // and the word laid over it
            }

        } else {
            log("INVALID ACTION");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the receiver active only
        // while this screen is in the foreground. The two calls have to stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(foregroundIntentReceiver, foregroundBroadcastIF);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundIntentReceiver);
    }

    /**
     * Parses the group JSON and fills the screen from it. Everything sits inside one try, so a
     * missing key aborts the rest of the filling at that point and leaves the later widgets at
     * their defaults, logged as "Exception 1". The picture and member steps have their own try
     * blocks, so a failure there does not stop the rest.
     */
    public void populateScreenData(String jsonString) {
        log("INSIDE POPULATE SCREEN");
        try {

            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            JSONObject groupObject = new JSONObject(jsonString);
            // The list is emptied so that it holds only the members shown by this call. Entries
            // are added below in the same order as their rows.
            memberListArray.clear();
            groupID = groupObject.get(DailygamesUtils.sharedPreferenceKey_GROUP_ID).toString();

            // Older records may have no unique ID. The local ID then serves as the unique ID for
            // picture names, API calls and alarms.
            if (groupObject.has(sharedPreferenceKey_GROUP_UNIQUEID)) {
                groupUniqueID = groupObject.getString(sharedPreferenceKey_GROUP_UNIQUEID);
            } else {
                groupUniqueID = groupID;
            }

            groupName.setText(groupObject.get(DailygamesUtils.sharedPreferenceKey_GROUP_NAME).toString());
            String sportsNameFromJSON = groupObject.get(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME).toString();

            // The members are stored as a string that holds a JSON array, which is the same form
            // saveAndExit writes from memberListArray.
            JSONArray memberList = new JSONArray(groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBERS));

            // Set Group Picture if Available
            // CHECK FOR UNIQUE ID FIRST
            try {
                // Picture files are named "<id>-GROUP-IMAGE.png" in the app's private files
                // directory, which is the same name saveAndExit writes. The unique ID is tried
                // first and the local ID second, and when neither file exists the default picture
                // remains.
                String groupPicture = groupUniqueID + "-GROUP-IMAGE.png";
                File file = new File(context.getFilesDir(), groupPicture);
                log("File Name: " + groupPicture);

                if (file.exists()) {
                    log("Group Photo File Exists!!");
                    InputStream inputStream = context.openFileInput(groupPicture);
                    Bitmap groupImageBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // Remove background image after selecting profile photo
                    groupImageInLayout.setBackgroundResource(0);
                    groupImageInLayout.setImageBitmap(groupImageBitmap);
                } else {
                    // CHECK FOR LOCAL ID
                    groupPicture = groupID + "-GROUP-IMAGE.png";
                    file = new File(context.getFilesDir(), groupPicture);
                    log("File Name: " + groupPicture);
                    if (file.exists()) {
                        log("Group Photo2 File Exists!!");
                        InputStream inputStream = context.openFileInput(groupPicture);
                        Bitmap groupImageBitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Remove background image after selecting profile photo
                        groupImageInLayout.setBackgroundResource(0);
                        groupImageInLayout.setImageBitmap(groupImageBitmap);
                    }
                }
            } catch (Exception e) {
                log("Exeption while setting Group Image: " + e.toString());
            }

            // MEMBER LIST PROCESSING
            try {
                log("Member List Length : " + String.valueOf(memberList.length()));
                log("Member List : " + memberList.toString());
                if (memberList.length() > 0) {
                    for (int j = 0; j < memberList.length(); j++) {
                        JSONObject memberObject = new JSONObject(memberList.get(j).toString());

                        // Do not inflate if member status = DELETED
                        if (!memberObject.getString(sharedPreferenceKey_GROUP_MEMBER_STATUS).equalsIgnoreCase("DELETED")) {
                            log("Member position: " + String.valueOf(j));
                            log("Member Details: " + memberList.get(j).toString());
                            LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.group_member_row, null);
                            // Set Member Name
                            TextView tvMemberName = (TextView) memberRow.findViewById(R.id.memberName);

                            // The entry is added at the same moment its row is appended, so the
                            // row's index among the container's children matches its index in
                            // memberListArray.
                            memberListArray.add(memberObject);

                            tvMemberName.setText(memberObject.get(sharedPreferenceKey_GROUP_MEMBER_NAME).toString());
                            memberRow.setBackgroundResource(R.drawable.yelloborder);

                            // The row is recorded as the touched row and then given a popup of
                            // member actions.
                            memberRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    memberRowTouched = v;
                                    log("----<<<< BEFORE SHOWPOPUP >>>>----");
                                    showPopup(v);
                                    log("----<<<< BEFORE SHOWPOPUP >>>>----");
                                }
                            });
                            memberListContainer.addView(memberRow);
                        }
                    }
                }
            } catch (Exception e) {
                log("Exception 3 : " + e.toString());
            }

            // Play days are stored as two-letter codes; see getPlayDaysString for the format.
            String playDays = groupObject.get(DailygamesUtils.sharedPreferenceKey_PLAY_DAYS).toString();
            setPlayDays(playDays);

            // A sport that is not among the adapter's entries, for example one added earlier
            // through the dialog, is appended so that it can still be selected. getPosition
            // returns -1 when the name is absent.
            int spinnerPosition = dataAdapter.getPosition(sportsNameFromJSON);
            log("Spinner Position : " + String.valueOf(spinnerPosition));
            if (spinnerPosition == -1) {
                dataAdapter.add(sportsNameFromJSON);
                dataAdapter.notifyDataSetChanged();
                spinnerPosition = dataAdapter.getPosition(sportsNameFromJSON);
                log("New Spinner Position : " + String.valueOf(spinnerPosition));
                slSpinner.setSelection(spinnerPosition);
            } else {
                slSpinner.setSelection(spinnerPosition);
            }

            playTimeText.setText(groupObject.get(DailygamesUtils.sharedPreferenceKey_PLAY_TIME).toString());

            // The stored play time is the text written by the time picker, for example "6:30 PM",
            // and "00:00" stands for no play time set. In that case the AM/PM part is not parsed
            // and 0 (AM) is used.
            String playTime = groupObject.get(DailygamesUtils.sharedPreferenceKey_PLAY_TIME).toString();
            // Required for initialising the timePicker
            playTimeHRCurrentValue = DailygamesUtils.getHR(playTime);
            playTimeMINCurrentValue = DailygamesUtils.getMIN(playTime);

            if (!playTime.equalsIgnoreCase("00:00"))  {
                playTimeAMPMCurrentValue = DailygamesUtils.getAMPM(playTime);
            } else {
                playTimeAMPMCurrentValue = 0;
            }

            // A non-admin looking at a group with no play time gets no reminder section at all.
            // The reminder fields then keep their defaults and are never filled from the JSON.
            if (!adminFlag.equalsIgnoreCase("YES") && (playTime.equalsIgnoreCase("00:00"))) {
                LinearLayout reminderContainer = (LinearLayout) findViewById(R.id.reminderContainer);
                reminderContainer.setVisibility(View.GONE);
            } else {
                String reminderTime = groupObject.get(DailygamesUtils.sharedPreferenceKey_REMINDER_TIME).toString();
                String snoozeTime = groupObject.get(DailygamesUtils.sharedPreferenceKey_SNOOZE_TIME).toString();

                // The reminder and snooze strings are split into hour and minute so that the
                // number pickers open on the saved values.
                rnumberPicker1CurrentValue = DailygamesUtils.getHR(reminderTime);
                rnumberPicker2CurrentValue = DailygamesUtils.getMIN(reminderTime);

                snumberPicker1CurrentValue = DailygamesUtils.getHR(snoozeTime);
                snumberPicker2CurrentValue = DailygamesUtils.getMIN(snoozeTime);

                reminderTextView.setText(reminderTime);
                snoozeTextView.setText(snoozeTime);

                log("REMINDER FLAG: " + groupObject.get(DailygamesUtils.sharedPreferenceKey_REMINDER_FLAG).toString());
                // Any stored value other than "YES" counts as off. INVISIBLE, rather than GONE,
                // keeps the container's space in the layout.
                if (groupObject.get(DailygamesUtils.sharedPreferenceKey_REMINDER_FLAG).toString().equalsIgnoreCase("YES")) {
                    reminderSnoozeFlag = true;
                    CurrentReminderSnoozeFlag = true;
                    log("INSIDE ON");
                    toggleButton.setChecked(true);
                    reminderSnoozeContainer.setVisibility(View.VISIBLE);
                } else {
                    reminderSnoozeFlag = false;
                    CurrentReminderSnoozeFlag = false;
                    log("INSIDE OFF");
                    toggleButton.setChecked(false);
                    reminderSnoozeContainer.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            log("Exception 1 : " + e.toString());
        }
    }

    /**
     * Builds and shows the action menu for a member row. The row's position is worked out now to
     * pick which menu to show, and again at click time because the handler reads the shared
     * viewToProcess field. For ADD the basic add-member menu is used. For UPDATE a DELETED member
     * gets the undo menu, an admin gets the full menu and anyone else gets the view-only menu.
     */
    public void showPopup(View v) {

        // Set view to be processed
        viewToProcess = v;

        int viewPosition = getPositionToProcess(viewToProcess);

        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int positionToProcess = GroupAdd.getPositionToProcess(viewToProcess);
                switch (item.getItemId()) {
                    case R.id.viewDetails:
                        showMemberPopup(viewToProcess, positionToProcess);
                        return true;
                    // For UPDATE the member is only marked: the status becomes DELETED, the
                    // previous status is kept under OLD_STATUS so undoDelete can restore it, and
                    // the row turns to the delete border. For ADD the row and its entry are
                    // removed at the same index, which keeps the two in step.
                    case R.id.memberDelete:
                        // We are saving member details in JSONObject in memberListArray
                        // We have to mark member status = DELETED
                        // Change background color of deleted row in GROUPADD
                        log("Array List : " + memberListArray.toString());
                        if (groupAction.equalsIgnoreCase("UPDATE")) {
                            // ADMIN CHECK FIRST
                            try {
                                // A member is treated as an admin when either of the two admin
                                // keys is "YES". optString returns "" for a missing key, so a
                                // member with neither key can be deleted.
                                if ( (memberListArray.get(positionToProcess).optString(sharedPreferenceKey_GROUP_MEMBER_ADMIN).equalsIgnoreCase("YES"))
                                    || (memberListArray.get(positionToProcess).optString(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG).equalsIgnoreCase("YES"))){
                                    toastMessage(context, "Can not delete admin!");
                                    viewToProcess = null;
                                    memberRowTouched = null;
                                    return true;
                                }
                            } catch (Exception e) {
                                log("<onContextItemSelected> Exception while checking ADMIN flag: " + e.toString());
                            }
                            try {
                                String oldStatus = memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_STATUS);
                                memberListArray.get(positionToProcess).put(sharedPreferenceKey_GROUP_MEMBER_STATUS, "DELETED");
                                // Add OLD_STATUS
                                memberListArray.get(positionToProcess).put("OLD_STATUS", oldStatus);
                                viewToProcess.setBackgroundResource(R.drawable.delete_border);

                                // Inform user
                                toastMessageLong(context, "Member marked for deletion. Press SAVE to delete.");
                            } catch (Exception e) {
                                log("<onContextItemSelected> Exception while deleting member from array: " + e.toString());
                            }
                        } else {
                            memberListContainer.removeView(viewToProcess);
                            memberListArray.remove(positionToProcess);
                        }
                        viewToProcess = null;
                        memberRowTouched = null;
                        return true;
                    // An invitation is resent only for a member whose status is Added or
                    // REQUESTED, matched case-insensitively so "ADDED" also qualifies, and never
                    // to the user's own number. The request goes to ApiService with the unique
                    // group ID.
                    case R.id.resendInvite:
                        try {
                            String memberStatus = memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_STATUS);
                            if (memberStatus.equalsIgnoreCase("Added") || memberStatus.equalsIgnoreCase("REQUESTED")) {
                                String memberMobileNo = memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_MOBILE);
                                String memberName = memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_NAME);
                                if (!memberMobileNo.equalsIgnoreCase(DailygamesUtils.getMobileNumber(context))) {
                                    log("Going to call ApiService!");
                                    Intent intent = new Intent(context, ApiService.class);
                                    intent.putExtra("GROUP_ID", groupUniqueID);
                                    intent.putExtra("MEMBER_MOBILE_NO", memberMobileNo);
                                    intent.putExtra("SCREEN_NAME", memberName);
                                    intent.setAction("in.velravio.dailygames.API.action.RESEND_INVITATION_API");
                                    startService(intent);
                                    log("Call Complete ApiService!");
                                } else {
                                    toastMessage(context, "Resend Invitation is not possible for this member");
                                }
                            } else {
                                toastMessage(context, "Resend Invitation is not possible for this member");
                            }
                        } catch (Exception e) {
                            log("<showPopup> Exception while getting member status: " + e.toString());
                        }
                        return true;
                    // The admin key is checked before the admin-flag key, and a member with
                    // neither counts as "NO". Only ACCEPTED members can be promoted. The flag is
                    // written into the member entry only, so it takes effect when SAVE serializes
                    // memberListArray.
                    case R.id.makeAdmin:
                        try {

                            // Check for ADMIN flag
                            String adminMemberFlag = "";
                            if (memberListArray.get(positionToProcess).has(sharedPreferenceKey_GROUP_MEMBER_ADMIN)) {
                                adminMemberFlag = memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN);
                            } else if (memberListArray.get(positionToProcess).has(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG)) {
                                adminMemberFlag = memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG);
                            } else {
                                adminMemberFlag = "NO";
                            }
                            if (adminMemberFlag.equalsIgnoreCase("YES")) {
                                toastMessage(context, "Member already an ADMIN!");
                            } else {
                                // Get Member Status
                                if (memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_STATUS).equalsIgnoreCase("ACCEPTED")) {
                                    // Get Member Name
                                    String memberName = memberListArray.get(positionToProcess).getString(sharedPreferenceKey_GROUP_MEMBER_NAME);

                                    // Flag as ADMIN
                                    memberListArray.get(positionToProcess).put(sharedPreferenceKey_GROUP_MEMBER_ADMIN, "YES");
                                    toastMessage(context, memberName + " marked as an ADMIN. Please press SAVE to complete the process");
                                } else {
                                    toastMessage(context, "Member is not ACTIVE!");
                                }
                            }
                        } catch (Exception e) {
                            log("<onContextItemSelected> Exception while make Admin: " + e.toString());
                        }
                        return true;
                    // Restores the status saved under OLD_STATUS. For a member who was not marked
                    // deleted in this session that key is missing, getString throws, and the catch
                    // leaves everything as it was.
                    case R.id.undoDelete:
                        try {
                            String oldStatus = memberListArray.get(positionToProcess).getString("OLD_STATUS");
                            memberListArray.get(positionToProcess).put(sharedPreferenceKey_GROUP_MEMBER_STATUS, oldStatus);
                            viewToProcess.setBackgroundResource(R.drawable.yelloborder);
                            toastMessage(context, "Done!");
                        } catch (Exception e) {
                            log("<onContextItemSelected> Exception while deleting member from array: " + e.toString());
                        }
                        return true;
                    default:
                        // Returning false leaves an unhandled item to the platform's default
                        // handling.
                        return false;
                }
            }
        });

        // inflate the menu depending upon the action, member status and admin role
        MenuInflater inflater = popup.getMenuInflater();
        if (groupAction.equalsIgnoreCase("ADD")) {
            inflater.inflate(R.menu.group_add_member_menu, popup.getMenu());
        } else {
            String memberStatus = "";
            // If current view is on DELETE mode, change option to UNDELETE
            try {
                // A member entry without a status key leaves memberStatus empty, so the admin or
                // view-only menu is shown instead of the undo menu.
                memberStatus = memberListArray.get(viewPosition).getString(sharedPreferenceKey_GROUP_MEMBER_STATUS);
            } catch (Exception e) {
                log("<showPopup> Exception while getting member status: " + e.toString());
            }

            if (memberStatus.equalsIgnoreCase("DELETED")) {
                inflater.inflate(R.menu.memberdm, popup.getMenu());
                // A row opened while marked DELETED is given the delete border again, so the row
                // matches the entry's status.
                viewToProcess.setBackgroundResource(R.drawable.delete_border);
            } else if (adminFlag.equalsIgnoreCase("YES")) {
                inflater.inflate(R.menu.membercm, popup.getMenu());
            } else {
                inflater.inflate(R.menu.membervm, popup.getMenu());
            }
        }

        popup.show();
    }

    /**
     * Returns the row's index among its parent's children by comparing each child's toString()
     * with the row's. The last match wins, and 0 is returned when nothing matches. The row must be
     * attached to a parent, otherwise getParent() is null and the loop throws.
     */
    private static int getPositionToProcess(View memberRow) {
        int positionToProcess = 0;
        ViewGroup vg = (ViewGroup) memberRow.getParent();
        log("View To Delete toString() : "  + memberRow.toString());
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            log("Child View toString() : "  + child.toString());
            if (child.toString().equalsIgnoreCase(memberRow.toString())) {
                log("View To Delete is at position : " + String.valueOf(i));
                positionToProcess = i;
            }
        }
        return positionToProcess;
    }

    /**
     * Shows a details dialog for the member at the given index: name, number, a status label, an
     * optional thumbnail and a call button. Any JSON or file error aborts the dialog and is only
     * logged.
     */
    public void showMemberPopup(View v, int positionToProcess) {

        // Set view to be processed
        viewToProcess = v;

        try {
            JSONObject memberDetailsObject = memberListArray.get(positionToProcess);
            log("----<Current Position>----- " + positionToProcess);
            log("----<Touched Data>----- " + memberDetailsObject.toString());

            String memberName = "";
            String memberPhoneNumber = "";
            String memberID = "";
            String memberStatus = "";

            // getString throws when the name or mobile key is missing, which ends the whole popup
            // in the catch.
            memberName = memberDetailsObject.getString(sharedPreferenceKey_GROUP_MEMBER_NAME);
            memberPhoneNumber = memberDetailsObject.getString(sharedPreferenceKey_GROUP_MEMBER_MOBILE);
            memberPhoneNumberToDialer = memberPhoneNumber;

            // The member ID is optional, since manually added and contact-picked members are
            // stored without one. Without it no thumbnail is looked up.
            if (memberDetailsObject.has(sharedPreferenceKey_GROUP_MEMBER_ID)) {
                memberID = memberDetailsObject.getString(sharedPreferenceKey_GROUP_MEMBER_ID);
            }
            memberStatus = memberDetailsObject.getString(sharedPreferenceKey_GROUP_MEMBER_STATUS);

            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.member_details, null);

            // Set Member Name
            TextView tvMemberName = (TextView) memberRow.findViewById(R.id.memberStatusMemberName);
            tvMemberName.setText(memberName);

            // Set Mobile Number
            TextView tvMemberMobile = (TextView) memberRow.findViewById(R.id.memberStatusMemberMobile);
            tvMemberMobile.setText(memberPhoneNumber);

            // Set Member Status
            TextView tvMemberStatus = (TextView) memberRow.findViewById(R.id.memberStatusMemberStatus);
            // Status labels: either admin key "YES" gives "ADMIN". Otherwise the switch is
            // case-sensitive: "ADDED" with the user's own unique ID gives "Admin" and other
            // "ADDED" values give "Added", "ACCEPTED" gives "Active", "REJECTED" gives "Inactive",
            // and any other value, such as "REQUESTED", is shown unchanged.
            if ( (memberDetailsObject.has(sharedPreferenceKey_GROUP_MEMBER_ADMIN)
                    && memberDetailsObject.getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN).equalsIgnoreCase("YES"))
                    || (memberDetailsObject.has(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG)
                    && memberDetailsObject.getString(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG).equalsIgnoreCase("YES")) ) {
                memberStatus = "ADMIN";
            } else {
                switch (memberStatus) {
                    case "ADDED":
                        // CHeck if added by user
                        if (memberID.equalsIgnoreCase(DailygamesUtils.getUniqueID(this))) {
                            memberStatus = "Admin";
                        } else {
                            memberStatus = "Added";
                        }
                        break;
                    case "ACCEPTED":
                        memberStatus = "Active";
                        break;
                    case "REJECTED":
                        memberStatus = "Inactive";
                        break;
                }
            }
            tvMemberStatus.setText(memberStatus);

            ImageView profileImageView = (ImageView) memberRow.findViewById(R.id.memberProfileImage);

            if (memberID.length() > 0) {
                // Thumbnails are read from "<memberID>-THUMB.png" in the private files directory.
                // A missing file leaves the layout's default image.
                String filename = memberID + "-THUMB.png";
                File file = new File(context.getFilesDir(),filename);
                log("File Name: " + filename);

                if (file.exists()) {
                    log("File Exists-------------->>>> onCreate()");
                    InputStream  inputStream = this.openFileInput(filename);
                    Bitmap profileImageBitMap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    profileImageView.setImageBitmap(profileImageBitMap);
                } else {
                    log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
                }
            }

            ImageButton callMemberButton = (ImageButton) memberRow.findViewById(R.id.callMember);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // The listener reads memberPhoneNumberToDialer at click time, which was set above for
            // this member.
            callMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
                    dialerIntent.setData(Uri.parse("tel:"+ memberPhoneNumberToDialer));
                    startActivity(dialerIntent);
                    dialog.dismiss();
                }
            });

            // Open Dialog and add inflated view to the dialog along with a close button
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

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch (Exception e) {
            log("Exception while displaying member details: " + e.toString());
        }
    }

    /**
     * Opens the help page with ACTION_VIEW. If no app can handle it, for example when no browser
     * is present, the exception is logged and nothing else happens.
     */
    public void showHelp(View v) {
        try {
            Uri uri = Uri.parse(helpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            log("<processMainMenu> <Help>Exception : " + e.toString());
        }
    }

    /**
     * SAVE handler. The checks run in order: network, then group name, then sport. A failed check
     * restores the button's normal look and leaves the screen open, and only a full pass writes
     * anything and finishes.
     */
    public void saveAndExit(View v) {

        // Without a network connection nothing is saved and the screen stays open for another try.
        if (!checkNetworkStatus(context)) {
            DailygamesUtils.toastMessageLong(context, "Please turn ON net connection!");
        } else {

            Button saveButton = (Button) v;
            // The button is drawn as pressed while saving. Each validation failure below switches
            // it back to R.drawable.whiteborder with the dark text colour.
            saveButton.setBackgroundResource(R.drawable.black_border);
            saveButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_light));

            if (groupName.getText().toString().length() > 0) {
                groupName.setBackgroundResource(R.drawable.groupnameborder);

                // Check if no sports is selected
                if (slSpinner.getSelectedItem().toString().equalsIgnoreCase("SELECT A SPORT")) {
                    saveButton.setBackgroundResource(R.drawable.whiteborder);
                    saveButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_dark));
                    slSpinner.performClick();
                    toastMessage(this, "Please select a SPORT :)");
                } else if (slSpinner.getSelectedItem().toString().equalsIgnoreCase("ADD A NEW SPORT...")) {
                    saveButton.setBackgroundResource(R.drawable.whiteborder);
                    saveButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_dark));
                    slSpinner.performClick();
                    toastMessage(this, "Please select a SPORT :)");
                    slSpinner.setSelection(0);
                } else {
                    String currentGroupName = groupName.getText().toString();
                    String selectedSportsName = slSpinner.getSelectedItem().toString();
                    // ArrayList.toString joins its elements' toString() as "[a, b]", and
                    // JSONObject.toString gives JSON, so the result is a JSON array string. For
                    // example, two members give "[{...}, {...}]", which populateScreenData parses
                    // back with new JSONArray.
                    String memberList = memberListArray.toString();
                    log("Member List before adding to DB : " + memberList);
                    // The count includes entries still in the list with status DELETED.
                    int numberOfMembers = memberListArray.size();
                    String playDays = getPlayDaysString();
                    log("PLAY DAYS STRING : " + playDays);
                    String playTime = playTimeText.getText().toString();
                    String reminderFlag;
                    if (reminderSnoozeFlag) {
                        reminderFlag = "YES";
                    } else {
                        reminderFlag = "NO";
                    }
                    String reminderTime = reminderTextView.getText().toString();
                    String snoozeTime = snoozeTextView.getText().toString();

                    String savedGroupID = "";

                    // Get Old Reminder Time
                    try {
                        JSONObject groupObject = new JSONObject(groupJSON);
                        String oldReminderTime = groupObject.get(DailygamesUtils.sharedPreferenceKey_REMINDER_TIME).toString();
                        log("----------------------- REMINDER ISSUE ------------------");
                        log("Existing REMINDER TIME: " + oldReminderTime);
                        log("----------------------- REMINDER ISSUE ------------------");
                    } catch (Exception e) {
                        log("<GroupAdd><saveAndExit> Exception whilegetting Existing Reminder time: " + e.toString());
                    }

                    // Reminder Time is reset to 02:00 if playTime is selected
                    // and Reminder Time is 00:00
                    if ( (!playTime.equalsIgnoreCase("00:00")) && (reminderTime.equalsIgnoreCase("00:00")) ) {
                        reminderTime = "02:00";
                    }

                    if (groupAction.equalsIgnoreCase("ADD")) {

                        // add current user to group while adding
                        try {
                            String screenName = userObject.getString(sharedPreferenceKey_SCREEN_NAME);
                            String mobileNumber = userObject.getString(sharedPreferenceKey_MOBILE_NUMBER);
                            String memberID = userObject.getString(sharedPreferenceKey_UNIQUE_ID);
                            log("Mobile Number before format: " + mobileNumber);
                            log("Mobile Number before format: " + formatMobileNumber(context, mobileNumber));
                            JSONObject memberItemJson = new JSONObject();
                            memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_NAME, screenName);
                            memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_ID, memberID);
                            memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_EMAIL, "");
                            memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_MOBILE, formatMobileNumber(context, mobileNumber));
                            memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_CONTACT_ID, "0");
                            memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_STATUS, "ADDED");
                            memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_ADMIN, "YES");
                            memberListArray.add(memberItemJson);
                            log("Member List now : " + memberListArray.toString());
                            memberList = memberListArray.toString();
                            log("Member List before adding to DB : " + memberList);
                            numberOfMembers = memberListArray.size();
                        } catch (Exception e) {
                            log("Exception while adding current user to member List: " + e.toString());
                        }

                        // The ID returned here is used below for the status record and the image
                        // file name.
                        savedGroupID = addNewGroup(this, currentGroupName, selectedSportsName, memberList, numberOfMembers, playDays, playTime, reminderFlag, reminderTime, snoozeTime);

                        // add default GROUPSTATUS
                        try {
                            // Every new group starts with a status of zero yes, no and late
                            // counts, a member map in which only the user's own screen name is set
                            // to "NO", and an empty update time, stored under the ID returned by
                            // addNewGroup.
                            JSONObject newStatusJSON = new JSONObject();
                            newStatusJSON.put("STATUS_GROUP_ID", savedGroupID);
                            newStatusJSON.put("YES_COUNT", "0");
                            newStatusJSON.put("NO_COUNT", "0");
                            newStatusJSON.put("LATE_COUNT", "0");

                            JSONObject newStatusMemberJSON = new JSONObject();
                            newStatusMemberJSON.put(DailygamesUtils.getScreenName(this), "NO");

                            newStatusJSON.put("STATUS_MEMBER_LIST", newStatusMemberJSON.toString());
                            newStatusJSON.put("STATUS_UPDATE_TIME", "");
                            // add as default status
                            setStatusForGroupID(this, savedGroupID, newStatusJSON.toString());
                        } catch (Exception e) {
                            log("<GroupAdd><saveAndExit> Exception while adding dummy status JSON" + e.toString());
                        }

                    } else if (groupAction.equalsIgnoreCase("UPDATE")) {
                        // An admin rewrites the whole group record. A non-admin saves only the
                        // reminder flag, the reminder and snooze times and the play days.
                        if (adminFlag.equalsIgnoreCase("YES")) {
                            DailygamesUtils.updateGroup(this, groupID, currentGroupName, selectedSportsName, memberList, numberOfMembers, playDays, playTime, reminderFlag, reminderTime, snoozeTime, true);
                        } else {
                            DailygamesUtils.updateReminderDetails(this, groupID, reminderFlag, reminderTime, snoozeTime, playDays);
                        }
                        savedGroupID = groupUniqueID;
                    } else {
                        log("<GroupAdd><SaveAndExit> WRONG ACTION!!!");
                    }

                    // When reminders are on but no day is ticked, playDays is empty and no alarm
                    // is set or cancelled. When reminders are off, pending alarms are cancelled
                    // under both the unique and the local ID.
                    if (reminderSnoozeFlag) {
                        if (playDays.length() > 0) {
                            // For an ADD groupUniqueID is still empty and nothing is set here: the
                            // ag reply sets the alarm once the group has its unique ID.
                            setAlarmForGroup(this, groupUniqueID);
                        }
                    } else { // remindersnooze false
                        cancelPendingAlarmForGroup(this, groupUniqueID, groupID);
                    }

                    // UPDATE GROUP PIC IF AVAILABLE
                    if (groupImage != null) {
                        // Only an image newly picked by an admin is stored. The file name matches
                        // what populateScreenData looks up. With MODE_PRIVATE an earlier
                        // file of that name is replaced.
                        if ( (adminFlag.equalsIgnoreCase("YES")) && (groupImageChangeFlag)){
                            try {
                                String groupPicture = savedGroupID + "-GROUP-IMAGE.png";
                                log("File Name: " + groupPicture);
                                FileOutputStream imageOutStream = openFileOutput(groupPicture, MODE_PRIVATE);
                                // PNG is lossless, so the quality argument 100 has no effect on
                                // the file that is written.
                                groupImage.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream);
                                imageOutStream.flush();
                                imageOutStream.close();
                                // Only an update uploads the picture through ApiService. For ADD
                                // the file is saved locally under the ID returned by addNewGroup.
                                if (groupAction.equalsIgnoreCase("UPDATE")) {
                                    log("Going to call ApiService!");
                                    Intent intent = new Intent(context, ApiService.class);
                                    intent.putExtra("GROUP_ID", savedGroupID);
                                    intent.setAction("in.velravio.dailygames.API.action.UPLOAD_GROUP_PICTURE");
                                    startService(intent);
                                    log("Call Complete ApiService!");
                                }
                            } catch (Exception e) {
                                log("<GroupAdd><SaceAndExit> Exception while processing SAVE FILE: " + e.toString());
                            }
                        }
                    }

                    // The screen closes after any of the steps above, even when a database, alarm
                    // or file step only logged an exception.
                    finish();
                }
            } else {
                saveButton.setBackgroundResource(R.drawable.whiteborder);
                saveButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_dark));
                toastMessage(this, "Please enter a GROUP NAME");
                groupName.setBackgroundResource(R.drawable.redborder);
            }
        }
    }

    // Leave group: cancel its alarms and remove it from the local DB after confirmation
    public void leaveGroup(View v) {

        // The button is kept in a field so that the dialog's cancel listener can restore its look.
        // setCancelable(false) below means the back key cannot close the dialog, so only yes or no
        // ends it.
        groupLeaveButton = (Button) v;
        groupLeaveButton.setBackgroundResource(R.drawable.black_border);
        groupLeaveButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_light));

        log("INSIDE DELETE");
        log("Group ID : " + groupID);

        // Open confirmation dialog
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView confirmMessage = (TextView) dialog.findViewById(R.id.confirmMessage);
        confirmMessage.setText("Leave " + groupName.getText().toString().trim() + " ?");

        ImageButton yesButton = (ImageButton) dialog.findViewById(R.id.confYesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alarms are cancelled before the local record is deleted, using both IDs. The
                // only difference from deleteGroup's confirmation is the final argument, true
                // here.
                cancelPendingAlarmForGroup(context, groupUniqueID, groupID);
                deleteGroupByLocalId(groupID, context, "1", true);

                dialog.dismiss();
                finish();
            }
        });
        ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.confNoButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupLeaveButton.setBackgroundResource(R.drawable.whiteborder);
                groupLeaveButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_dark));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Delete group: cancel its alarms and remove it from the local DB after confirmation
    public void deleteGroup(View v) {

        // Same flow as leaveGroup, with its own button field and message. The confirmed deletion
        // calls deleteGroupByLocalId with false as its last argument.
        deleteButton = (Button) v;
        deleteButton.setBackgroundResource(R.drawable.black_border);
        deleteButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_light));

        log("INSIDE DELETE");
        log("Group ID : " + groupID);

        // Open confirmation dialog
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView confirmMessage = (TextView) dialog.findViewById(R.id.confirmMessage);
        confirmMessage.setText("Delete " + groupName.getText().toString().trim() + " ?");

        ImageButton yesButton = (ImageButton) dialog.findViewById(R.id.confYesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPendingAlarmForGroup(context, groupUniqueID, groupID);
                deleteGroupByLocalId(groupID, context, "1", false);

                dialog.dismiss();
                finish();
            }
        });
        ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.confNoButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButton.setBackgroundResource(R.drawable.whiteborder);
                deleteButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_dark));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the two-letter day codes in week order. Monday, Wednesday and Saturday give
     * "Mo,We,Sa". Without Monday the string starts with a comma: Tuesday and Friday give ",Tu,Fr".
     * No ticked day gives "", which saveAndExit treats as no alarm.
     */
    public String getPlayDaysString() {

        String resultString = "";

        if (monday.isChecked()) resultString = resultString + "Mo";
        if (tuesday.isChecked()) resultString = resultString + ",Tu";
        if (wednesday.isChecked()) resultString = resultString + ",We";
        if (thursday.isChecked()) resultString = resultString + ",Th";
        if (friday.isChecked()) resultString = resultString + ",Fr";
        if (saturday.isChecked()) resultString = resultString + ",Sa";
        if (sunday.isChecked()) resultString = resultString + ",Su";

        return resultString;
    }

    /**
     * Ticks each box whose code appears anywhere in the string, so a leading comma or any day
     * order is accepted. It only ticks and never unticks, so it expects the boxes to start
     * unchecked, as they are when populateScreenData runs once from onCreate.
     */
    public void setPlayDays(String playDays) {

        if (playDays.contains("Mo")) monday.setChecked(true);
        if (playDays.contains("Tu")) tuesday.setChecked(true);
        if (playDays.contains("We")) wednesday.setChecked(true);
        if (playDays.contains("Th")) thursday.setChecked(true);
        if (playDays.contains("Fr")) friday.setChecked(true);
        if (playDays.contains("Sa")) saturday.setChecked(true);
        if (playDays.contains("Su")) sunday.setChecked(true);
    }

    /**
     * Closes the screen without saving anything. onBackPressed does the same.
     */
    public void cancelGroupAdd(View v){
        Button cancelButton = (Button) v;
        cancelButton.setBackgroundResource(R.drawable.black_border);
        cancelButton.setTextColor(getApplication().getResources().getColor(R.color.background_material_light));
        finish();
    }

    /**
     * Same logic as the OK listener of the new-sport dialog. It reads the shared dialog field, so
     * it works only while the sports dialog is the dialog currently assigned there.
     */
    public void addNewSport(View v) {
        sportsName = (EditText) dialog.findViewById(R.id.sportsNameTextView);
        if (sportsName.getText().length() > 0) {
            dataAdapter.add(sportsName.getText().toString());
            dataAdapter.notifyDataSetChanged();
            int spinnerPosition = dataAdapter.getPosition(sportsName.getText().toString());
            slSpinner.setSelection(spinnerPosition);
            dialog.dismiss();
        } else {
            toastMessageTOP(this, "Please enter a SPORTS name");
        }
    }

    public void showAddMemberDialog(View v) {
        // MAX_MEMBERS_IN_GROUP is a string parsed with Integer.valueOf. With a limit of N, the
        // dialog opens only while memberListArray holds fewer than N entries, and entries marked
        // DELETED still count toward N.
        if (memberListArray.size() >= Integer.valueOf(MAX_MEMBERS_IN_GROUP)) {
            toastMessage(this, "Sorry! You can have only maximum " + MAX_MEMBERS_IN_GROUP +  " members in a group");
        }else{
            // Open Dialog and add inflated view to the dialog along with a close button
            dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.addmemberdialog);
            TextView titleText = (TextView) dialog.findViewById(R.id.titleText);

            Button linkToAddressBook = (Button) dialog.findViewById(R.id.linkToAddressBook);
            linkToAddressBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setType clears the data URI given to the constructor, so the picker is
                    // chosen by the phone-item type. The result URI points to one phone row, which
                    // onActivityResult reads under request code 255.
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                    startActivityForResult(pickContactIntent, 255);
                    dialog.dismiss();
                }
            });

            ImageButton addMemberButton = (ImageButton) dialog.findViewById(R.id.memberAddButton);
            addMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText memberName = (EditText) dialog.findViewById(R.id.memberAddName);
                    EditText memberPhoneEmail = (EditText) dialog.findViewById(R.id.memberAddContact);
                    // The checks run in this order: name present, contact present, no existing
                    // member with the same formatted number, and not the user's own number. Each
                    // failure shows a toast and keeps the dialog open.
                    if (memberName.getText().toString().length() == 0) {
                        toastMessage(GroupAdd.this, "Member Name is required");
                        memberName.requestFocus();
                    } else if (memberPhoneEmail.getText().toString().length() == 0) {
                        toastMessage(GroupAdd.this, "Contact info is required");
                        memberPhoneEmail.requestFocus();
                    } else {

                        // The number is formatted before both comparisons and before it is stored,
                        // so that all three use the same form.
                        String formattedMobileNumber = DailygamesUtils.formatMobileNumber(context, memberPhoneEmail.getText().toString());

                        if (checkDuplicate(memberName.getText().toString(), formattedMobileNumber)) {
                            DailygamesUtils.toastMessage(context, "Duplicate Member!");
                        } else if (DailygamesUtils.getMobileNumber(context).equalsIgnoreCase(formattedMobileNumber)) {
                            DailygamesUtils.toastMessage(context, "You don't have to add your mobile number!");
                        } else {

                            // Add member name, mobile number, contact id and status
                            try {
                                // Manually added members get an empty contact ID and no email key.
                                // If the put calls fail, the row below is still added even though
                                // its entry is missing.
                                JSONObject memberItemJson = new JSONObject();
                                memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_NAME, memberName.getText().toString());
                                memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_MOBILE, formattedMobileNumber);
                                memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_CONTACT_ID, "");
                                memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_STATUS, "ADDED");
                                memberListArray.add(memberItemJson);
                                log("Member List now : " + memberListArray.toString());
                            } catch (Exception e) {
                                log("Exception while adding memberItemJson : " + e.toString());
                            }

                            LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            // The row is built the same way as the loaded rows, with the same
                            // border and popup listener, and it is appended right after its entry
                            // so that the indexes keep matching.
                            LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.group_member_row, null);
                            memberRow.setBackgroundResource(R.drawable.yelloborder);

                            TextView memberNameTV = (TextView) memberRow.findViewById(R.id.memberName);
                            memberNameTV.setText(memberName.getText().toString());
                            memberRow.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    memberRowTouched = v;
                                    log("----<<<< BEFORE SHOWPOPUP >>>>----");
                                    showPopup(v);
                                    log("----<<<< BEFORE SHOWPOPUP >>>>----");
                                }
                            });
                            memberListContainer.addView(memberRow);
                            dialog.dismiss();
                        }
                    }
                }
            });

            ImageButton addMemberCancelButton = (ImageButton) dialog.findViewById(R.id.memberAddCancelButton);
            addMemberCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            titleText.setText("ADD MEMBER");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * groupImage is cleared before the gallery opens. It stays null unless the pick handled under
     * request code 256 succeeds, and SAVE writes a picture only when it is non-null.
     */
    public void attachPhoto(View v) {
        try {
            groupImage = null;
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, 256);
        } catch (Exception e) {
            log("<GroupAdd><attachPhoto> Exception : " + e.toString());
        }
    }

    /**
     * Handles both pickers: request code 255 returns a phone row from the contacts picker, and 256
     * returns an image from the gallery. A cancelled pick fails the RESULT_OK check and changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // To handle contact Picker results
        if (requestCode == 255) {

            if (resultCode == Activity.RESULT_OK) {

                Uri contentURI = intent.getData();

                String number;
                String name;
                String email;
                String contactID;

                // Only the first row of the returned phone URI is read. The number, display name
                // and row ID are taken from it, and the number is stored in formatted form.
                String[] projection = new String[] {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.NUMBER, Phone._ID};

                Cursor cursor = getContentResolver().query(contentURI, projection, null, null, null);
                cursor.moveToFirst();

                int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                number = cursor.getString(numberColumnIndex);

                int nameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                name = cursor.getString(nameColumnIndex);

                int emailColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                email = cursor.getString(emailColumnIndex);

                contactID = cursor.getString(cursor.getColumnIndex(Phone._ID));
                cursor.close();

                String formattedMobileNumber = DailygamesUtils.formatMobileNumber(context, number);

                // Contact-picked members go through the same duplicate and own-number checks as
                // manual entries. A rejected pick adds nothing.
                if (checkDuplicate(name, formattedMobileNumber)) {
                    DailygamesUtils.toastMessage(context, "Duplicate Member!");
                } else if (DailygamesUtils.getMobileNumber(this).equalsIgnoreCase(formattedMobileNumber)) {
                    DailygamesUtils.toastMessage(context, "You don't have to add your mobile numner!");
                } else {

                    log("Phone number : " + number + " , Name : " + name + ", Email : " + email + " ID : " + contactID);
                    log("Member List BEFORE ADD : " + memberListArray.toString());
                    // Add members to JSONObject
                    try {
                        // Unlike manual entries, contact-picked members store the phone row's _ID
                        // as their contact ID, together with an empty email.
                        JSONObject memberItemJson = new JSONObject();
                        memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_NAME, name);
                        memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_EMAIL, "");
                        memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_MOBILE, formattedMobileNumber);
                        memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_CONTACT_ID, contactID);
                        memberItemJson.put(sharedPreferenceKey_GROUP_MEMBER_STATUS, "ADDED");
                        memberListArray.add(memberItemJson);
                        log("Member List now : " + memberListArray.toString());
                    } catch (Exception e) {
                        log("Exception while adding memberItemJson : " + e.toString());
                    }

                    // Set Up LinearLayout and display selected member
                    LayoutInflater inflater = (LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.group_member_row, null);
                    memberRow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            memberRowTouched = v;
                            log("----<<<< BEFORE SHOWPOPUP >>>>----");
                            showPopup(v);
                            log("----<<<< BEFORE SHOWPOPUP >>>>----");
                        }
                    });
                    memberRow.setBackgroundResource(R.drawable.yelloborder);
                    TextView memberNameTV = (TextView) memberRow.findViewById(R.id.memberName);
                    memberNameTV.setText(name);
                    memberListContainer.addView(memberRow);
                }
            }
        }

        if (requestCode == 256 && resultCode == RESULT_OK) {
            // Let's read picked image data - its URI
            try {
                Uri uri = intent.getData();
                // The orientation is read from the file path resolved from the content URI, while
                // the pixels are decoded from the content stream. A failure in either one lands in
                // the catch.
                ExifInterface exif = new ExifInterface(getRealPathFromURI(uri, context));
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotateInDegrees = exifToDegrees(exifOrientation);

                log("IMAGE DATA: " + exifOrientation + " Need to rotate : " + rotateInDegrees);

                Matrix matrix = new Matrix();
                if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {matrix.postRotate(rotateInDegrees);}

                InputStream pickedStream = getContentResolver().openInputStream(intent.getData());
                groupImage = BitmapFactory.decodeStream(pickedStream);
                pickedStream.close();

                // Resize Bitmap
                int scale_x=120;
                int scale_y=120;

                int height = groupImage.getHeight();
                int width = groupImage.getWidth();

                if (height > width) {
                    scale_y = 120;
                    double x1 = (width*120)/height;
                    scale_x = (int) Math.round(x1);
                }
                if (height < width) {
                    scale_x = 120;
                    double y1 = (height*120)/width;
                    scale_y = (int) Math.round(y1);
                }
                groupImage = Bitmap.createScaledBitmap(groupImage, scale_x, scale_y, false);
                // The rotation matrix is applied after scaling, so the rotation works on the small
                // bitmap. A 90 or 270 degree turn swaps the width and height, for example 90×120
                // becomes 120×90.
                groupImage = Bitmap.createBitmap(groupImage, 0, 0, groupImage.getWidth(), groupImage.getHeight(), matrix, false);

                // Remove background image after selecting profile photo
                groupImageInLayout.setBackgroundResource(0);
                groupImageInLayout.setImageBitmap(groupImage);
                // Set only when every step above succeeded, and SAVE writes the image only when
                // this is true. Any failure lands in the catch, which says so, and leaves the
                // previous image showing.
                groupImageChangeFlag = true;
            } catch (Exception e) {
                DailygamesUtils.toastMessage(context, "Could not read the picked image!");
            }
        }
    }

    /**
     * Resolves a content URI to its file path through the media DATA column. loadInBackground is
     * called directly, so the query runs on the calling thread. A missing column throws
     * IllegalArgumentException and a null cursor throws on first use, and onActivityResult catches
     * both.
     */
    private String getRealPathFromURI(Uri contentUri, Context mContext) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Only the three pure rotations map to degrees. Every other orientation value, including the
     * mirrored ones, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Queries phoneUri for the rows with the given contact ID and logs the name and number of each
     * one while walking the cursor. The returned array is zero-length in every case.
     */
    public String[] getNamePhoneNumber(Uri phoneUri, String contactId){
        String[] result = new String[0];
        String[] projection = new String[] {Phone.NUMBER,Phone.TYPE};
        Cursor phone = getContentResolver().query(phoneUri,null, Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (phone.moveToFirst()) {
            int contactNumberColumnIndex = phone.getColumnIndex(Phone.NUMBER);
            int contactNameColumnIndex = phone.getColumnIndex(Phone.DISPLAY_NAME);

            while (!phone.isAfterLast()) {
                String number = phone.getString(contactNumberColumnIndex);
                String name = phone.getString(contactNameColumnIndex);

                log("CONTACT NAME: " + name +  " CONTACT NUMBER:" + number);
                phone.moveToNext();
            }
        }

        phone.close();
        return result;
    }

    public String getEmailAddress(Uri emailUri) {
        return "";
    }

    /**
     * Opens the play-time picker seeded from the current 12-hour values. Dismissing it with back
     * or cancel leaves the values and the label unchanged, and only the OK button writes them.
     */
    public void showTimePickerWithAMPMDialog(View v) {
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.timepickerdialog);
        timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);

        // The stored hour is 12-hour with a separate AM/PM flag, while the picker uses 0–23. PM
        // therefore adds 12, so 6 PM becomes 18; 12 counts as 0, so 12 AM is 0 and 12 PM is 12.
        if (playTimeAMPMCurrentValue == 0) {
            timePicker.setCurrentHour(playTimeHRCurrentValue % 12);
        } else {
            timePicker.setCurrentHour(playTimeHRCurrentValue % 12 + 12);
        }

        timePicker.setCurrentMinute(playTimeMINCurrentValue);

        TextView playTimeTitleText = (TextView) dialog.findViewById(R.id.titleText);
        playTimeTitleText.setText("PLAY TIME");

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {

         public void onCancel(DialogInterface dialog) {
             log("Dialog Back Button Pressed");
         }
        });

        ImageButton im = (ImageButton) dialog.findViewById(R.id.timePickerOkButton);
        im.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // clearFocus makes the picker commit any value still being typed before it is
                // read.
                timePicker.clearFocus();
                String hourText;
                String minText;
                String amPm;
                int hourInt;
                // Converts the picker's 24-hour value back to a 12-hour label. For example, 18:30
                // becomes "6:30 PM", 12:15 becomes "12:15 PM" and 0:45 becomes "12:45 AM".
                // Minutes under 10 get a leading zero.
                if (timePicker.getCurrentHour() >= 12) {
                    hourInt = timePicker.getCurrentHour() == 12 ? 12 : timePicker.getCurrentHour() - 12;
                    playTimeHRCurrentValue = hourInt;
                    amPm = "PM";
                    playTimeAMPMCurrentValue = 1;
                } else if (timePicker.getCurrentHour() == 0) {
                    hourInt = 12;
                    playTimeHRCurrentValue = hourInt;
                    amPm = "AM";
                    playTimeAMPMCurrentValue = 0;
                } else {
                    hourInt = timePicker.getCurrentHour();
                    playTimeHRCurrentValue = hourInt;
                    amPm = "AM";
                    playTimeAMPMCurrentValue = 0;
                }
                hourText = String.valueOf(hourInt);

                if (timePicker.getCurrentMinute() == 0) {
                    playTimeMINCurrentValue = 0;
                    minText = "00";
                } else {
                    playTimeMINCurrentValue = timePicker.getCurrentMinute();
                    minText = (playTimeMINCurrentValue < 10 ? "0" : "") + playTimeMINCurrentValue;
                }

                playTimeText.setText(hourText + ":" + minText + " " + amPm);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // reminderSnoozeFlag = true & toggleButton = ON ==> reminderSnoozeContainer = VISIBLE
    // reminderSnoozeFlag = false & toggleButton = OFF ==> reminderSnoozeContainer = INVISIBLE
    public void toggleButtonClick(View v) {
        log(toggleButton.getText().toString());

        if (reminderSnoozeFlag) {
            reminderSnoozeFlag = false;
            reminderSnoozeContainer.setVisibility(View.INVISIBLE);
        } else {
            reminderSnoozeFlag = true;
            reminderSnoozeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared hour/minute picker for the reminder and the snooze. The clicked view's ID chooses the
     * mode: reminderButton means reminder, and any other view means snooze.
     */
    public void showTimePickerWithoutAMPMDialog(View v) {
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.numberpickerdialog);
        numberPicker1 = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        numberPicker2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
        // The maximum values are set before setValue because NumberPicker clamps a value to its
        // range, and with the default maximum of 0 a saved value such as 45 minutes would be lost.
        // The hour range is 0–12 and the minute range is 0–59.
        numberPicker1.setMaxValue(12);
        numberPicker2.setMaxValue(59);

        if (v.getId() == R.id.reminderButton) {
            TextView numberPickerTitleText = (TextView) dialog.findViewById(R.id.titleText);
            numberPickerTitleText.setText("REMINDER");
            numberPicker1.setValue(rnumberPicker1CurrentValue);
            numberPicker2.setValue(rnumberPicker2CurrentValue);
            reminderOrSnooze = 1;
        } else {
            TextView numberPickerTitleText = (TextView) dialog.findViewById(R.id.titleText);
            numberPickerTitleText.setText("SNOOZE");
            numberPicker1.setValue(snumberPicker1CurrentValue);
            numberPicker2.setValue(snumberPicker2CurrentValue);
            reminderOrSnooze = 2;
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        ImageButton im = (ImageButton) dialog.findViewById(R.id.numberPickerOkButton);
        im.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                numberPicker1.clearFocus();
                numberPicker2.clearFocus();

                // Format picked values as HH:MM
                if (reminderOrSnooze == 1) {
                    rnumberPicker1CurrentValue = numberPicker1.getValue();
                    rnumberPicker2CurrentValue = numberPicker2.getValue();
                    np1Value = String.valueOf(rnumberPicker1CurrentValue);
                    np2Value = String.valueOf(rnumberPicker2CurrentValue);

                    // Single digits get a leading zero, so 2 hours and 5 minutes becomes "02:05",
                    // matching the "HH:MM" form that populateScreenData splits with getHR and
                    // getMIN.
                    if (np1Value.length() == 1) np1Value = "0" + np1Value;
                    if (np2Value.length() == 1) np2Value = "0" + np2Value;

                    reminderTextView.setText(np1Value + ":" +np2Value);
                }
                if (reminderOrSnooze == 2) {
                    snumberPicker1CurrentValue = numberPicker1.getValue();
                    snumberPicker2CurrentValue = numberPicker2.getValue();
                    np1Value = String.valueOf(snumberPicker1CurrentValue);
                    np2Value = String.valueOf(snumberPicker2CurrentValue);

                    if (np1Value.length() == 1) np1Value = "0" + np1Value;
                    if (np2Value.length() == 1) np2Value = "0" + np2Value;

                    snoozeTextView.setText(np1Value + ":" +np2Value);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed(){
        log("BACK BUTTON PRESSED");
        finish();
    }

    /**
     * Returns true when any member entry has the same mobile number, compared case-insensitively;
     * the name does not affect the result. Entries with status DELETED still count. An entry
     * missing its name or mobile key throws inside the loop and is skipped.
     */
    private boolean checkDuplicate(String memberName, String mobileNumber) {

        boolean result = false;

        for(int j = 0; j < memberListArray.size(); j++) {
            try {
                String existingName = memberListArray.get(j).getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_NAME);
                String existingMobile = memberListArray.get(j).getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_MOBILE);

                if (mobileNumber.equalsIgnoreCase(existingMobile)) {
                    result = true;
                }
            } catch (Exception e) {
                DailygamesUtils.log("<GROUPADD> <checkDuplicate> Exception : " + e.toString());
            }
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        log("CONTEXT MENU");

        if (v.getId() == R.id.groupMemberRow) {

            v.setBackgroundResource(R.drawable.whiteborder);

            if (memberRowTouched == null) {
                v.setBackgroundResource(R.drawable.whiteborder);
            } else if (memberRowTouched.toString().equalsIgnoreCase(v.toString())) {
                v.setBackgroundResource(R.drawable.whiteborder);
            } else {
                memberRowTouched.setBackgroundResource(R.drawable.yelloborder);
                v.setBackgroundResource(R.drawable.whiteborder);
            }

            memberRowTouched = v;

            viewToProcess = v;
            TextView tv = (TextView) v.findViewById(R.id.memberName);
            menu.add(0, 1, 0, "Delete " + tv.getText().toString() + " ?");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        switch(item.getItemId()) {
            case 1:
            case R.id.memberDelete:
                int positionToDelete = 0;
                ViewGroup vg = (ViewGroup) viewToProcess.getParent();

                log("View To Delete toString() : "  + viewToProcess.toString());
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    log("Child View toString() : "  + child.toString());
                    if (child.toString().equalsIgnoreCase(viewToProcess.toString())) {
                        log("View To Delete is at position : " + String.valueOf(i));
                        positionToDelete = i;
                    }
                }

                // Admins can not be deleted
                try {
                    if ( (memberListArray.get(positionToDelete).optString(sharedPreferenceKey_GROUP_MEMBER_ADMIN).equalsIgnoreCase("YES"))
                            || (memberListArray.get(positionToDelete).optString(sharedPreferenceKey_GROUP_MEMBER_ADMIN_FLAG).equalsIgnoreCase("YES"))){
                        toastMessage(this, "Can not delete admin!");
                        return true;
                    }
                } catch (Exception e) {
                    log("<onContextItemSelected> Exception while checking ADMIN flag: " + e.toString());
                }

                log("Array List : " + memberListArray.toString());

                // Delete row
                memberListContainer.removeView(viewToProcess);

                if (groupAction.equalsIgnoreCase("UPDATE")) {
                    try {
                        memberListArray.get(positionToDelete).put(sharedPreferenceKey_GROUP_MEMBER_STATUS, "DELETED");
                    } catch (Exception e) {
                        log("<onContextItemSelected> Exception while deleting member from array: " + e.toString());
                    }
                } else {
                    memberListArray.remove(positionToDelete);
                }

                viewToProcess = null;
                memberRowTouched = null;
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Shrinks the view to zero size over one second with an accelerating curve.
     * setFillAfter(false) returns it to full size once the animation ends, because the animation
     * changes only how the view is drawn.
     */
    private void animateDeletion(View v) {

        log("ROOT VIEW WIDTH: " + v.getMeasuredWidth());
        log("ROOT VIEW HEIGHT: " + v.getMeasuredHeight());

        Animation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.setDuration(1000);
        set.setFillAfter(false);

        v.startAnimation(set);
    }

    /**
     * Schedules a RESET broadcast to AlarmReceiver for the given group. Request code 0 and
     * FLAG_CANCEL_CURRENT replace any pending intent that matches, and because matching ignores
     * extras, a call for one group replaces the pending reset of any other. AlarmManager.RTC does
     * not wake the device.
     */
    public void scheduleForReset(String groupUniqueID, int playTimeAmpm, int playTimeHr, int playTimeMin) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("RESET");
        intent.putExtra("GroupID", groupUniqueID);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The date stays today. The time is set from the arguments with the seconds zeroed, and
        // then three hours are added, so 11:00 becomes 14:00. The addition can roll into the next
        // day, so 22:30 becomes 01:30 tomorrow, and a result already in the past makes the alarm
        // fire at once.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        /*
        * Play time = 11:00 AM
        * Play time + 3 hrs = 2 PM
        * */

        DailygamesUtils.log("CALENDER TIME BEFORE ADDING PLAY TIME: " + calendar.getTime().toString());
        calendar.set(Calendar.AM_PM, playTimeAmpm);
        calendar.set(Calendar.HOUR_OF_DAY, playTimeHr);
        calendar.set(Calendar.MINUTE, playTimeMin);
        calendar.set(Calendar.SECOND, 0);

        // add three hours
        calendar.add(Calendar.HOUR, 3);

        DailygamesUtils.log("CALENDER TIME AFTER ADDING PLAY TIME+3Hrs: " + calendar.getTime().toString());

        alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
    }
}
