/*
 * Shows an invitation chooser for one invitee, started with action SEND_INVITE_SMS and an "smsto:"
 * URI extra. The DONE button closes the screen; the other three buttons hand off to SMS, WhatsApp
 * or email apps through intents. Each of those builds the same invite text around the Play Store
 * URL read from the app info JSON. onCreate fills smsToUri and mobileNumber, and the click
 * handlers read them later.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;

public class SmsActivity extends Activity {

    @Override
    public void onResume(){
        super.onResume();

    }

    Button doneButton;
    Button smsButton;
    Button whatsAppButton;
    Button emailButton;
    Context activityContext;
    /**
     * Full "smsto:" URI from the launching intent; it stays empty if the action check fails.
     */
    String smsToUri = "";
    /**
     * The URI with its first six characters removed, e.g. "smsto:9876543210" gives "9876543210";
     * it appears only in the WhatsApp dialog text.
     */
    String mobileNumber = "";
    /**
     * Kept as a field so the OK listener nested inside the WhatsApp handler can dismiss it.
     */
    Dialog dialog;


    /**
     * super is not called, so the back key shows a toast and leaves the activity open.
     */
    @Override
    public void onBackPressed() {
        DailygamesUtils.log("SMS ACTIVITY - BACK BUTTON PRESSED");
        Log.i("SMS", "BACK PRESSED");
        DailygamesUtils.toastMessage(activityContext,"Use DONE button to go back to previous screen");
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Stored so the anonymous listeners can pass this activity to toasts, dialogs and
        // getAppInfo.
        activityContext = this;
        // Show UI
        setContentView(R.layout.invitation_chooser);
        // Get the intent that started this activity
        Intent intentThatStartedActivity = getIntent();
        // The action is compared ignoring case. finish() does not end onCreate, so the buttons
        // below are still looked up and wired even for an invalid call.
        if(intentThatStartedActivity.getAction().equalsIgnoreCase("SEND_INVITE_SMS")) {
            // substring(6) assumes this extra begins with the six-character "smsto:" prefix; a
            // shorter value throws and ends onCreate.
            smsToUri = intentThatStartedActivity.getStringExtra("smsTo");
            // Strip the "smsto:" prefix to get the number
            mobileNumber = smsToUri.substring(6);
        }
        else{
            // INVALID CALL TO ACTIVITY
            finish();
        }

        doneButton = (Button)findViewById(R.id.doneButton);
        smsButton = (Button)findViewById(R.id.showButton);
        emailButton = (Button)findViewById(R.id.emailButton);
        whatsAppButton = (Button)findViewById(R.id.whatsAppButton);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Each click creates a new dialog and overwrites the field, so the OK listener
                    // dismisses the most recent one.
                    dialog = new Dialog(activityContext , R.style.Theme_Dialog);
                    // Use the sports dialog layout for the message
                    dialog.setContentView(R.layout.sportsdialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    TextView dialogTitle = (TextView)dialog.findViewById(R.id.titleText);
                    dialogTitle.setText("WhatsApp Invite");
                    TextView dialogTv = (TextView) dialog.findViewById(R.id.dialogMessage);
                    dialogTv.setText("We are taking you to WhatsApp, please select " + mobileNumber + " from your WhatsApp contact list and send DailyGames Manager invite.");
                    dialogTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
                    dialogTv.setTextSize(16);
                    dialogTv.setPadding(10, 0, 0, 0);
                    // The sports layout's name input is hidden because only its title, message and
                    // OK button are reused here.
                    EditText sportsNameText = (EditText) dialog.findViewById(R.id.sportsNameTextView);
                    sportsNameText.setVisibility(View.GONE);
                    ImageButton im = (ImageButton) dialog.findViewById(R.id.sportsPickerOkButton);
                    im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String appStoreUrl = "";
                                // App info is read at click time. Without a GOOGLE-PLAY-URL key
                                // the URL stays empty and the text still goes out with a blank
                                // line. If the value is not valid JSON, the constructor throws and
                                // the toast below is shown.
                                JSONObject appInfoObject = new JSONObject(DailygamesUtils.getAppInfo(activityContext));
                                if (appInfoObject.has("GOOGLE-PLAY-URL")) {
                                    appStoreUrl = appInfoObject.getString("GOOGLE-PLAY-URL");
                                }
                                DailygamesUtils.log("Going to send Whatsapp");
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Here is the  APP for managing all your Daily Games \n" + appStoreUrl + "\n" + "\n" + "More details at \n" + "http://invite.example/app/info.html");
                                sendIntent.setType("text/plain");
                                // setPackage restricts the send to WhatsApp. If no such app can
                                // handle it, startActivity throws and the catch shows a toast.
                                sendIntent.setPackage("com.whatsapp");
                                startActivity(sendIntent);
                                // Dismissal comes after startActivity, so a failed launch leaves
                                // the dialog open for another try or a cancel.
                                dialog.dismiss();
                            } catch (Exception e) {
                                DailygamesUtils.log("Exception: " + e.toString());
                                DailygamesUtils.toastMessage(activityContext, "Unable to open WhatsApp!");
                            }
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    DailygamesUtils.log("Exception: " + e.toString());
                    DailygamesUtils.toastMessage(activityContext,"Unable to open WhatsApp!");
                }
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String appStoreUrl = "";
                    JSONObject appInfoObject = new JSONObject(DailygamesUtils.getAppInfo(activityContext));
                    if (appInfoObject.has("GOOGLE-PLAY-URL")) {
                        appStoreUrl = appInfoObject.getString("GOOGLE-PLAY-URL");
                    }

                    // The subject names the sender by the user's mobile number as returned by
                    // DailygamesUtils.
                    String subject = "DailyGames Invitation from " + DailygamesUtils.getMobileNumber(activityContext);
                    // ACTION_SENDTO with a bare "mailto:" URI offers email apps and leaves the
                    // recipient for the user to fill in.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT     , "Here is the  APP for managing all your Daily Games \n" + appStoreUrl + "\n" + "\n" + "More details at \n" + "http://invite.example/app/info.html");
                    // Unlike the WhatsApp path, a failure here is only logged and the user sees no
                    // toast.
                    startActivity(Intent.createChooser(emailIntent, "Email Invite"));
                } catch (Exception e) {
                    DailygamesUtils.log("Exception: " + e.toString());
                }
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    String appStoreUrl = "";
                    JSONObject appInfoObject = new JSONObject(DailygamesUtils.getAppInfo(activityContext));
                    if(appInfoObject.has("GOOGLE-PLAY-URL")){
                        appStoreUrl = appInfoObject.getString("GOOGLE-PLAY-URL");
                    }
                    // smsToUri is still the full "smsto:" URI, so the chosen app opens with the
                    // invitee's number filled in. The invite text goes in the "sms_body" extra.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsToUri));
                    smsIntent.putExtra("sms_body", "Here is the  APP for managing all your Daily Games \n" + appStoreUrl + "\n" + "\n" + "More details at \n" + "http://invite.example/app/info.html");
                    DailygamesUtils.log("Going to send SMS");
                    // The chooser lets the user pick an SMS-capable app. Failures are only logged.
                    startActivity(Intent.createChooser(smsIntent, "Send invitation using"));
                }
                catch (Exception e){
                    DailygamesUtils.log("Exception: " + e.toString());
                }
            }
        });


    }

}
