/*
 * Shows a group invitation as a modal dialog and sends the user's answer. onCreate reads the
 * invitation from the "invitationJson" extra and builds a dialog with Accept, Reject and Ignore
 * buttons. Accept and Reject post UPDATE_INVITATION_STATUS through MyAsyncTask when the network is
 * up, or queue the change through Qutility when it is not. Ignore only records the status locally.
 * Every button press, and a cancel, dismisses the dialog and finishes the activity. The shared
 * status field, set by the button handler, tells MyAsyncTask whether to store the joined group or
 * record a rejection, and the task's result decides whether Home is notified by broadcast or
 * started.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

public class Invitation extends Activity {

    AsyncTask myAsyncTask;
    /**
     * Spinner created in MyAsyncTask.onPreExecute and dismissed in onPostExecute; it is not
     * cancelable, so the user waits for the server call to finish.
     */
    ProgressDialog progress;
    Dialog dialog;
    /**
     * Holds the answer from the last button press: ACCEPTED, REJECTED or IGNORE. MyAsyncTask reads
     * this field rather than its third argument, so it must be set before the task starts.
     */
    String status;
    String dialogMessage = "Getting Group Details";

    /**
     * Holds the activity so the anonymous listeners and MyAsyncTask can use it, since inside them
     * "this" means the inner object.
     */
    Invitation invitationThis;

    String groupID;
    String groupName;
    String senderName;
    String sportsName;
    String playTime;

    public Invitation() {
        status = "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DailygamesUtils.log("STARTED INVITATION ACTIVITY");
        super.onCreate(savedInstanceState);
        invitationThis = this;

        Intent intentThatStartedActivity = getIntent();

        try {
            // The extra is a JSON string; a missing extra or any missing key throws and lands in
            // the catch below.
            JSONObject newInvitationJSON = new JSONObject(intentThatStartedActivity.getStringExtra("invitationJson"));
            DailygamesUtils.log("New Invitation JSON: " + newInvitationJSON);
            groupID = newInvitationJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_GROUP_ID);
            groupName = newInvitationJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_GROUP_NAME);
            senderName = newInvitationJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_SENDER);
            sportsName = newInvitationJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_SPORTS_NAME);
            playTime = newInvitationJSON.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_PLAY_TIME);
        } catch (Exception e) {
            // On a parse failure these fields get fixed text and onCreate finishes the activity
            // and returns before the dialog is built or shown.
            senderName = "DAILY GAMES";
            groupName = "KOOTHUPARAMPATHU";
            sportsName = "KABADI";
            playTime = "12:30 AM";
            DailygamesUtils.log("Exception in <InvitationActivity><onCreate> :" + e.toString());
            finish();
            return;
        }

        // The invitation UI is a themed Dialog shown over this activity rather than the activity's
        // own layout.
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.invitation);
        // Touches outside the dialog do not close it, but the back key still cancels it, which
        // reaches the cancel listener below.
        dialog.setCanceledOnTouchOutside(false);
        // Setting the owner lets each handler finish this activity through
        // dialog.getOwnerActivity().
        dialog.setOwnerActivity(this);



        // From here to the end of onCreate, the name dialogMessage means this local TextView, not
        // the String field.
        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage );
        // Each part is upper-cased. For example, sender "sam", group "reds", sport "tennis" and
        // time "6:00 pm" give "SAM would like to add you to REDS group to play TENNIS at 6:00 PM.
        // Would you like to join that Group?".
        dialogMessage.setText(senderName.toUpperCase() + " would like to add you to " + groupName.toUpperCase() + " group to play " + sportsName.toUpperCase() + " at " + playTime.toUpperCase() + ". Would you like to join that Group?");

        Button acceptButton = (Button) dialog.findViewById(R.id.acceptButton );
        Button rejectButton = (Button) dialog.findViewById(R.id.rejectButton );
        Button ignoreButton = (Button) dialog.findViewById(R.id.ignoreButton );

        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks the pressed button with the red border drawable before the dialog closes.
                v.setBackgroundResource(R.drawable.redborder);

                try {
                    // Set before the network check so that both the server request and the queue
                    // entry carry ACCEPTED.
                    status = "ACCEPTED";
                    // Without a network the answer is queued instead of posted, under the key
                    // groupID-status, so a group id G7 gives "G7-ACCEPTED"; in both cases the
                    // dialog closes below.
                    if(DailygamesUtils.checkNetworkStatus(invitationThis)) {

                        //Prepare the JSON data to be sent to Server
                        JSONObject apiJSON = new JSONObject();
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("CREATOR", DailygamesUtils.getUniqueID(invitationThis));
                        dataJSON.put("GROUP_UNIQUEID", groupID);
                        dataJSON.put("INVITATION_STATUS", status);
                        apiJSON.put("ACTION", "UPDATE_INVITATION_STATUS");
                        apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                        // DATA is added as a string, not as an object, so the posted body holds it
                        // escaped, as
                        // "DATA":"{\"CREATOR\":...,\"GROUP_UNIQUEID\":...,\"INVITATION_STATUS\":\"ACCEPTED\"}".
                        apiJSON.put("DATA", dataJSON.toString());


                        //Call API in Background using ASYNC TASK
                        String url = DailygamesUtils.getIPAddress(invitationThis) + "ari";
                        DailygamesUtils.log("Going to call ASYNC TASK for ARI! --->>> " + apiJSON.toString());
                        // The arguments are the URL, the body and the status. execute returns at
                        // once, so the lines below close the dialog and finish the activity while
                        // the request is still running.
                        myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), status);
                        DailygamesUtils.log("After calling ASYNC TASK for GGD!");
                    } else {

                        //Add to the Q to process when internet is available
                        Qutility.addInvitationChangeToQ(invitationThis, groupID + "-" + status);
                    }
                } catch (Exception e) {
                    // A failure while building the request or starting the task is only logged;
                    // the dialog still closes, so the answer is neither sent nor queued.
                    DailygamesUtils.log("<processInvitationData> Exception while calling ARI api: " + e.toString());
                }

                //Close the Dialog and the Activity
                dialog.dismiss();
                dialog.getOwnerActivity().finish();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.redborder);

                try {
                    // Same flow as Accept but with REJECTED; the request body and the queue key
                    // differ only in this value.
                    status = "REJECTED";
                    if(DailygamesUtils.checkNetworkStatus(invitationThis)) {

                        //Prepare the JSON data to be sent to Server
                        JSONObject apiJSON = new JSONObject();
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("CREATOR", DailygamesUtils.getUniqueID(invitationThis));
                        dataJSON.put("GROUP_UNIQUEID", groupID);
                        dataJSON.put("INVITATION_STATUS", status);
                        apiJSON.put("ACTION", "UPDATE_INVITATION_STATUS");
                        apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                        apiJSON.put("DATA", dataJSON.toString());


                        //Call API in Background using ASYNC TASK
                        String url = DailygamesUtils.getIPAddress(invitationThis) + "ari";
                        DailygamesUtils.log("Going to call ASYNC TASK for ARI! --->>> " + apiJSON.toString());
                        myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), status);
                        DailygamesUtils.log("After calling ASYNC TASK for GGD!");
                    } else {

                        //Add to the Q to process when internet is available
                        Qutility.addInvitationChangeToQ(invitationThis, groupID + "-" + status);
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("<processInvitationData> Exception while calling ARI api: " + e.toString());
                }

                //Close the Dialog and the Activity
                dialog.dismiss();
                dialog.getOwnerActivity().finish();
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.redborder);

                try {
                    status = "IGNORE";
                    // IGNORE is only stored locally through updateInvitationStatus; nothing is
                    // posted to the server or queued.
                    DailygamesUtils.updateInvitationStatus(invitationThis, groupID, groupName, senderName, sportsName, playTime, status);
                } catch (Exception e) {
                    DailygamesUtils.log("<processInvitationData> Exception while calling ARI api: " + e.toString());
                }

                //Close the Dialog and the Activity
                dialog.dismiss();
                dialog.getOwnerActivity().finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface di) {
                DailygamesUtils.log("DIALOG ON CANCEL ");

                //Close the Dialog and the Activity
                dialog.dismiss();
                // A back-key cancel ends here and finishes the activity without recording any
                // answer.
                dialog.getOwnerActivity().finish();
            }
        });

        dialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        DailygamesUtils.log("INVITATION BACK BUTTON PRESSED");
        // Finishes without any status update, the same outcome as cancelling the dialog.
        finish();
    }

    //Method to check if application is running on FOREGROUND
    private boolean checkAppForeground() {
        DailygamesUtils.log("Starting BROADCAST");
        Intent broadcastintent = new Intent();
        broadcastintent.setAction("in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST");
        // LocalBroadcastManager.sendBroadcast returns true only if at least one registered
        // receiver matched, so true means something in this process listens for
        // FOREGROUND_BROADCAST.
        boolean result = LocalBroadcastManager.getInstance(invitationThis).sendBroadcast(broadcastintent);

        return result;
    }

    //Method to check if application is running on Home and should refresh
    private boolean checkHomeForeground() {
        DailygamesUtils.log("Starting BROADCAST");
        Intent broadcastintent = new Intent();
        broadcastintent.setAction("in.velravio.dailygames.intent.action.REFRESH_BROADCAST");
        // Same check for REFRESH_BROADCAST: true only if a registered receiver matched it.
        boolean result = LocalBroadcastManager.getInstance(invitationThis).sendBroadcast(broadcastintent);

        return result;
    }


    /**
     * Posts the answer off the UI thread and applies the server's reply. execute(url, body,
     * status) shows a spinner, calls the API in doInBackground, and passes SUCCESS or ERROR to
     * onPostExecute.
     */
    class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before doInBackground runs.
            progress = new ProgressDialog(invitationThis);
            progress.setCancelable(false);
            progress.setMessage("Please wait...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }

        @Override
        protected String doInBackground(String... data) {
            DailygamesUtils.log("Inside ASYNC TASK!");
            try {
                // data[2] is only logged; the branches below read the status field instead.
                DailygamesUtils.log("ASYNC TASK ---> DATA: " + data[0] + " ---- " + data[1] + " ---- " + data[2]);
                String apiResult = DailygamesUtils.executePostAPI(data[0], data[1]);
                DailygamesUtils.log("Register API RESULT : " + apiResult);

                // A reply that is not JSON, or that lacks RETURN-CODE, throws and returns ERROR
                // from the outer catch.
                JSONObject apiResultJSON = new JSONObject(apiResult);
                // The comparison ignores case, so "ok" and "OK" both count as success.
                if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                    //Returned SUCCESS
                    //If accepted fetch Group Details
                    if (status.equalsIgnoreCase("ACCEPTED")) {
                        // A missing GROUP_DETAILS key throws and gives ERROR; an empty value gives
                        // ERROR through the else below.
                        String groupDetails = apiResultJSON.getString("GROUP_DETAILS");
                        if(groupDetails.length() > 0 ) {
                            JSONObject groupDetailsJSON = new JSONObject(groupDetails);

                            //Add group to the Database only if it does not exist already
                            if(!DailygamesUtils.checkGroupExists(invitationThis, groupDetailsJSON.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID))) {
                                DailygamesUtils.addNewGroupFromString(invitationThis, groupDetails);

                                String groupUniqueId = groupDetailsJSON.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);

                                //Add dummy Status JSON to Group
                                try {
                                    // Seeds the new group with zero yes, no and late counts and
                                    // this user's screen name marked NO. The member list is nested
                                    // as a string, e.g. "STATUS_MEMBER_LIST":"{\"name\":\"NO\"}".
                                    JSONObject newStatusJSON = new JSONObject();
                                    newStatusJSON.put("STATUS_GROUP_ID", groupUniqueId);
                                    newStatusJSON.put("YES_COUNT", "0");
                                    newStatusJSON.put("NO_COUNT", "0");
                                    newStatusJSON.put("LATE_COUNT", "0");
                                    JSONObject newStatusMemberJSON = new JSONObject();
                                    newStatusMemberJSON.put(DailygamesUtils.getScreenName(invitationThis), "NO");
                                    newStatusJSON.put("STATUS_MEMBER_LIST", newStatusMemberJSON.toString());
                                    newStatusJSON.put("STATUS_UPDATE_TIME", "");
                                    DailygamesUtils.setStatusForGroupID(invitationThis, groupDetailsJSON.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID), newStatusJSON.toString());
                                } catch (Exception e) {
                                    // A failure while seeding is only logged, so the group stays
                                    // added and the image request and alarm below still run.
                                    DailygamesUtils.log("<Invitation><doInBackground> Exception while adding dummy status JSON" + e.toString());
                                }

                                //Get the Image for the group
                                DailygamesUtils.log("Going to call ApiService!");
                                // Hands the group image download to ApiService with action
                                // GET_GROUP_IMAGE and the group id in GROUP_ID.
                                Intent apiIntent = new Intent(invitationThis, ApiService.class);
                                apiIntent.putExtra("GROUP_ID", groupDetailsJSON.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID));
                                apiIntent.setAction("in.velravio.dailygames.API.action.GET_GROUP_IMAGE");
                                startService(apiIntent);
                                DailygamesUtils.log("Call Complete ApiService!");

                                //Set the alarm for the group
                                DailygamesUtils.setAlarmForGroup(invitationThis, groupUniqueId);
                            }

                            //Update the Status of the Invitation
                            DailygamesUtils.updateInvitationStatus(invitationThis, groupID, groupName, senderName, sportsName, playTime,"ACCEPTED-SENT-TO-SERVER");

                            // Reached after the invitation is recorded as ACCEPTED-SENT-TO-SERVER,
                            // whether or not the group was new.
                            return "SUCCESS";
                        } else {
                            DailygamesUtils.log("NO GROUP_DETAILS from server");
                            return "ERROR";
                        }
                    } else {

                        //TODO : Handle REJECTED state, for now just inform to Home
                        DailygamesUtils.updateInvitationStatus(invitationThis, groupID, groupName, senderName, sportsName, playTime,"REJECTED-SENT-TO-SERVER");
                        // On an OK reply, a status other than ACCEPTED is recorded as
                        // REJECTED-SENT-TO-SERVER; the buttons only start this task with ACCEPTED
                        // or REJECTED.
                        return "SUCCESS";
                    }
                } else {
                    //server returned NOT OK
                    DailygamesUtils.log("SERVER ERROR processing REGISTER_API" + apiResultJSON.toString());
                    // A reply code other than OK leaves all local data unchanged.
                    return "ERROR";
                }
            } catch (Exception e) {
                DailygamesUtils.log("Exception 2 while processing REGISTER_API" + e.toString());
                return "ERROR";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            //Close Progress Dialog
            try {
                // A failure to dismiss is only logged, so the result below is still handled.
                progress.dismiss();
            } catch (Exception e) {
                DailygamesUtils.log("Exception while dismissing dialog: " + e.toString());
            }

            // Only ACCEPTED gets a success toast; a rejection goes on to the Home step without
            // one.
            if (result.equalsIgnoreCase("SUCCESS")) {
                if (status.equalsIgnoreCase("ACCEPTED")) {
                    DailygamesUtils.toastMessage(invitationThis, "You are now a member of " + groupName.toUpperCase());
                }

                //Update Home activity if running, else start Home activity
                if (!checkAppForeground() && !checkHomeForeground()) {
                    // Because && short-circuits, REFRESH_BROADCAST is sent only when
                    // FOREGROUND_BROADCAST found no receiver, and Home is started only when
                    // neither broadcast found one.
                    Intent intent = new Intent(invitationThis, Home.class);
                    startActivity(intent);
                }
            } else {
                // Shown for every ERROR result, whether it came from the network call, a non-OK
                // code or a parse failure.
                DailygamesUtils.toastMessage(invitationThis, "Error occured while commincating with server!");
            }

        }

        @Override
        protected void onCancelled() {
            DailygamesUtils.log("Async Task Cancel Called");
        }
    }
}
