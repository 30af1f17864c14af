/*
 * Walks a new user through three registration steps (screen name, mobile number, SMS verification
 * code) and stores each confirmed value through DailygamesUtils, so onResume can reopen at the
 * first value still empty. A single button handler reads currentScreen, builds a JSON request and
 * hands the action, URL, body and an extra value to MyAsyncTask. That task posts the request on a
 * worker thread and saves what the server confirmed; onPostExecute then moves currentScreen
 * forward and redraws the same shared views. Once verification succeeds it marks provisioning
 * complete, starts ApiService and RegistrationIntentService jobs and opens Home. Dialogs handle a
 * missing network connection and contact options.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared between UI-thread handlers and the MyAsyncTask callbacks.
 * currentScreen decides both what the button sends and how onPostExecute reads a finished request.
 */
public class Registration extends Activity {

    /**
     * Request code passed to the Play services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    TextView titleMessage;
    EditText registrationData;
    LinearLayout countryCodeContainer, contactUsContainer;
    EditText countryCodeET;
    Spinner countrySpinner;
    /**
     * countryNames and countryCode are parallel lists loaded in onCreate: the spinner position
     * indexes both, so the two resource arrays must have the same order and length.
     */
    List<String> countryNames;
    List<String> countryCode;
    ArrayAdapter<String> dataAdapter;
    /**
     * Holds "SCREEN_NAME", "MOBILE_NUMBER", "VERIFICATION_CODE" or the initial empty string;
     * processRegistrationData sends the empty value to its default branch, which finishes the
     * activity.
     */
    String currentScreen = "";
    String dialogMessage = "";
    /**
     * Counts failed verification results for this activity instance only; it is kept in memory and
     * starts again at 0 whenever the activity is recreated.
     */
    int mobileVerificationRetryCount = 0;

    Dialog dialog;

    Context registrationActivityContext;

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so each request shows one
     * non-cancelable spinner that blocks further clicks until the result arrives.
     */
    ProgressDialog progress;
    AsyncTask myAsyncTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        registrationActivityContext = this;
        // Arrays.asList wraps the resource arrays in fixed-size lists; the spinner adapter gets
        // its own ArrayList copy below.
        countryNames = Arrays.asList(getResources().getStringArray(R.array.country_name_array));
        countryCode = Arrays.asList(getResources().getStringArray(R.array.country_code_array));

        // Views are inflated and bound only when the launching intent carries the REGISTER action;
        // onResume and the click handlers use these view fields afterwards.
        if (getIntent().getAction().equalsIgnoreCase("in.velravio.dailygames.API.action.REGISTER")){
            DailygamesUtils.log("Inside registration Activity");
            // Resets the stored server address setting; every request URL in this class is built
            // from getIPAddress plus an endpoint path.
            DailygamesUtils.setIPAddress(this, "");
            setContentView(R.layout.registration);

            titleMessage = (TextView) findViewById(R.id.registrationMessage);
            registrationData = (EditText) findViewById(R.id.registrationData);
            countryCodeContainer = (LinearLayout) findViewById(R.id.countryCodeContainer);
            contactUsContainer = (LinearLayout) findViewById(R.id.contactUsContainer);
            countryCodeET = (EditText) findViewById(R.id.countryCodeET);
            countrySpinner = (Spinner) findViewById(R.id.countryList);

            // Gives the adapter a modifiable copy of the names rather than the fixed-size list
            // from Arrays.asList.
            dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(countryNames));
            dataAdapter.setDropDownViewResource(R.layout.countrylisttv);
            countrySpinner.setAdapter(dataAdapter);

            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Fills the code field from the parallel list, e.g. selecting the third
                    // country writes countryCode.get(2); the user can still edit the field, and
                    // its trimmed text is what gets sent.
                    countryCodeET.setText(countryCode.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            // Keeps the soft keyboard hidden when the screen first opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        DailygamesUtils.log("Registration Activity RESUME ------------>>>>");

        // Chooses the step from stored data in a fixed order: screen name, then mobile number,
        // then verification code. The first empty value wins, so a user who quit after validating
        // a number resumes on the code step.
        if (DailygamesUtils.getRegistrationDataScreenName(this).equalsIgnoreCase("")) {
            currentScreen = "SCREEN_NAME";
            titleMessage.setText("Please enter a SCREEN NAME. Make it some thing your friends will recognize!");
            titleMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            registrationData.setText("");
            registrationData.setHint(" Screen Name");
            countryCodeContainer.setVisibility(View.GONE);
            contactUsContainer.setVisibility(View.GONE);

        } else if (DailygamesUtils.getRegistrationDataMobileNo(this).equalsIgnoreCase("")) {
            currentScreen = "MOBILE_NUMBER";
            titleMessage.setText("Please enter your Mobile Number. We promise that we will use your mobile number only for authentication");
            titleMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            registrationData.setText("");
            registrationData.setHint(" Mobile Number") ;
            // Numeric input is needed only for the number and code steps; the screen-name step
            // keeps the layout's default input type.
            registrationData.setInputType(InputType.TYPE_CLASS_NUMBER);
            countryCodeContainer.setVisibility(View.VISIBLE);
            contactUsContainer.setVisibility(View.GONE);

        }  else if (DailygamesUtils.getRegistrationDataVC(this).equalsIgnoreCase("")) {
            currentScreen = "VERIFICATION_CODE";
            titleMessage.setText("We sent SMS with verification code to your mobile number. Pleas enter that code here to complete registration");
            titleMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            registrationData.setText("");
            registrationData.setHint(" Verification Code") ;
            registrationData.setInputType(InputType.TYPE_CLASS_NUMBER);
            countryCodeContainer.setVisibility(View.GONE);
            contactUsContainer.setVisibility(View.VISIBLE);


        } else {
            // Every registration value is already stored, so there is nothing left to collect and
            // the activity closes.
            DailygamesUtils.log("Inside Registration <onCreate> even though all data is available");
            finish();
        }

    }

    // Drops everything before the first digit 1-9; returns the input unchanged if there is none.
    public static String trimLeadingZeros(String phoneNumberString){

        // Cuts the string at the first nonzero digit. For example "00471" gives "471", and "+0 5"
        // gives "5" because non-digit characters before that point are dropped too. "000" and ""
        // come back unchanged.
        for (int i=0; i<phoneNumberString.length();i++){
            char current = phoneNumberString.charAt(i);
            if (current == '1' || current == '2' || current == '3' || current == '4' || current == '5' || current == '6' || current == '7'  || current == '8'  || current == '9' ){
                phoneNumberString = phoneNumberString.substring(i);
                break;
            }
        }

        return phoneNumberString;

    }

    /**
     * Button handler for all three steps. It checks the input, checks the network (or shows
     * checkInternet), builds the request body and starts MyAsyncTask. Stored registration values
     * change only in the task's callbacks, so a failed request leaves onResume on the same step.
     */
    public void processRegistrationData(View v){

        DailygamesUtils.log("Clicked Button");
        switch (currentScreen) {
            case "SCREEN_NAME":
                // Whitespace-only input counts as empty and gets a toast instead of a request.
                if (registrationData.getText().toString().trim().length() > 0) {

                    if (DailygamesUtils.checkNetworkStatus(this)){
                        try {
                            // Must run before getUserProfileJSON below, which reads back the
                            // profile built from this screen name.
                            DailygamesUtils.setupUserProfile(this, registrationData.getText().toString().trim()) ;

                            JSONObject apiJSON = new JSONObject();
                            String userProfileJson = DailygamesUtils.getUserProfileJSON(this);
                            apiJSON.put("ACTION", "REGISTER");
                            apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                            // DATA carries the profile as a JSON string, not as a nested object.
                            apiJSON.put("DATA", userProfileJson);

                            // Endpoint paths are appended directly to the stored address, so that
                            // address must end where a path can follow.
                            String url = DailygamesUtils.getIPAddress(this) + "register";
                            dialogMessage =  "Creating Profile";

                            String actionString = "REGISTER";
                            String extra = "";
                            DailygamesUtils.log("Going to call ASYNC TASK for REGISTER!");
                            // Arguments are positional: action, URL, request body, extra.
                            // doInBackground reads them as data[0] to data[3].
                            myAsyncTask  =   new MyAsyncTask().execute(actionString,url,apiJSON.toString(), extra);
                            DailygamesUtils.log("After calling ASYNC TASK for REGISTER!");

                        } catch (Exception e) {
                            DailygamesUtils.log("<processRegistrationData> Exception while calling REGISTER api: "+e.toString());
                        }
                    } else {
                        checkInternet();
                    }
                } else {
                    DailygamesUtils.toastMessage(this,"Please enter SCREEN NAME");
                }

                break;
            case "MOBILE_NUMBER":
                if (registrationData.getText().toString().trim().length() > 0) {
                    if (countryCodeET.getText().toString().trim().length() > 0) {
                        // The country code is stored before the network check, so it is kept even
                        // when the request cannot be sent.
                        DailygamesUtils.setCountryCode(this,countryCodeET.getText().toString().trim());
                        if (DailygamesUtils.checkNetworkStatus(this)){
                            try {
                                JSONObject apiJSON = new JSONObject();
                                String uuid = DailygamesUtils.getUniqueID(this);
                                apiJSON.put("ACTION", "VALIDATE_MOBILE_NUMBER");
                                apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                                JSONObject dataJSON = new JSONObject();

                                // The full number is the code followed by the number with leading
                                // zeros removed, e.g. code "44" and input "07700" give "447700".
                                dataJSON.put("MOBILE_NUMBER", countryCodeET.getText().toString().trim()+trimLeadingZeros(registrationData.getText().toString().trim()));
                                dataJSON.put("COUNTRY_CODE", countryCodeET.getText().toString().trim());
                                dataJSON.put("TOKEN", uuid);
                                DailygamesUtils.log("-----trimLeadingZero: "+dataJSON);
                                // As in the REGISTER request, the inner object is sent as a JSON
                                // string in DATA.
                                apiJSON.put("DATA", dataJSON.toString());

                                DailygamesUtils.log("Going to call http post for MOBILE NUMBER VALIDATION!");
                                String url = DailygamesUtils.getIPAddress(this) + "vmn";
                                dialogMessage =  "Validating Mobile Number";

                                String actionString = "MOBILE_VALIDATE";
                                // The same combined number goes in as the extra, because
                                // doInBackground saves data[3] as the mobile number once the
                                // server answers OK.
                                String extra =  countryCodeET.getText().toString().trim()+trimLeadingZeros(registrationData.getText().toString().trim());
                                myAsyncTask  =   new MyAsyncTask().execute(actionString,url,apiJSON.toString(), extra);

                            } catch (Exception e) {
                                DailygamesUtils.log("<processRegistrationData> Exception while calling MOBILE_VALIDATE api: "+e.toString());
                            }
                        } else {
                            checkInternet();
                        }
                    } else {
                        DailygamesUtils.toastMessage(this,"Please select your Country");
                        // Opens the country spinner so the user can pick a code, which then fills
                        // countryCodeET through the selection listener.
                        countrySpinner.performClick();
                    }
                } else {
                    DailygamesUtils.toastMessage(this,"Please enter MOBILE NUMBER");
                }
                break;

            case "VERIFICATION_CODE":
                if (registrationData.getText().toString().trim().length() > 0) {
                    if (DailygamesUtils.checkNetworkStatus(this)){
                        try {
                            JSONObject apiJSON = new JSONObject();
                            String uuid = DailygamesUtils.getUniqueID(this);
                            apiJSON.put("ACTION", "VERIFY_MOBILE_NUMBER");
                            apiJSON.put("EYECATCHER", "YOUR_EYECATCHER");
                            JSONObject dataJSON = new JSONObject();
                            // Uses the number stored by the validation step, not the text field,
                            // which now holds the verification code.
                            String mobileNumber = DailygamesUtils.getRegistrationDataMobileNo(this);
                            dataJSON.put("MOBILE_NUMBER", mobileNumber);
                            dataJSON.put("VERIFICATION_CODE", registrationData.getText().toString().trim());
                            dataJSON.put("TOKEN", uuid);
                            apiJSON.put("DATA", dataJSON.toString());

                            DailygamesUtils.log("Going to call http post for MOBILE NUMBER VERIFICATION!");
                            String url = DailygamesUtils.getIPAddress(this) + "vmn";
                            dialogMessage =  "Verifying Mobile Number";

                            String actionString = "MOBILE_VERIFY";
                            // The entered code becomes the extra so it can be stored as
                            // registration data once the server accepts it.
                            String extra =  registrationData.getText().toString().trim() ;
                            myAsyncTask =  new MyAsyncTask().execute(actionString,url,apiJSON.toString(), extra);

                        } catch (Exception e) {
                            DailygamesUtils.log("<processRegistrationData> Exception while calling MOBILE_VERIFY api: "+e.toString());
                        }
                    } else {
                        checkInternet();
                    }
                } else {
                    DailygamesUtils.toastMessage(this,"Please enter VERIFICATION CODE");
                }

                break;
            default:
                // Reached while currentScreen is still empty, e.g. when the layout was never set
                // up for the REGISTER action.
                finish();
                break;
        }
    }

    /**
     * Runs one registration request. data[0] selects the handling, the POST runs in
     * doInBackground, and the result is "SUCCESS", "ERROR", or "" for an unknown action.
     * onPostExecute reads that result against currentScreen.
     */
    class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(registrationActivityContext);
            // Not cancelable, so the user cannot dismiss the spinner and press the button again
            // while a request is running.
            progress.setCancelable(false);
            progress.setMessage("Please wait...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }

        @Override
        protected String doInBackground(String... data) {

            String result = "";
            String apiResult;

            DailygamesUtils.log("Inside ASYNC TASK!");
            // An action outside the three cases leaves result as "", which onPostExecute treats as
            // a failure.
            switch (data[0]) {
                case "REGISTER":
                    try {
                        DailygamesUtils.log("ASYNC TASK ---> ACTION: " + data[0]);
                        DailygamesUtils.log("ASYNC TASK ---> URL: " + data[1]);
                        DailygamesUtils.log("ASYNC TASK ---> DATA: " + data[2]);
                        DailygamesUtils.log("ASYNC TASK ---> EXTRA: " + data[3]);
                        // Blocking network call; it is safe here only because doInBackground runs
                        // off the UI thread.
                        apiResult = DailygamesUtils.executePostAPI(data[1], data[2]);

                        DailygamesUtils.log("Register API RESULT : " + apiResult);
                        JSONObject apiResultJSON = new JSONObject(apiResult);
                        // getString throws if RETURN-CODE or UUID is missing, and the catch below
                        // turns that into "ERROR", as it does for a reply that is not JSON.
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            String uuid = apiResultJSON.getString("UUID");
                            if (uuid.length() > 0) {
                                DailygamesUtils.saveUUID(Registration.this, uuid);
                                result = "SUCCESS";
                            } else {
                                DailygamesUtils.log("NO UUID from server");
                                result = "ERROR";
                            }
                        } else {
                            DailygamesUtils.log("SERVER ERROR processing REGISTER_API" + apiResultJSON.toString());
                            result = "ERROR";
                        }
                    } catch (Exception ex) {
                        DailygamesUtils.log("Exception 2 while processing REGISTER_API" + ex.toString());
                        result = "ERROR";
                    }
                    break;
                case "MOBILE_VALIDATE":
                    try {
                        DailygamesUtils.log("ASYNC TASK ---> ACTION: " + data[0]);
                        DailygamesUtils.log("ASYNC TASK ---> URL: " + data[1]);
                        DailygamesUtils.log("ASYNC TASK ---> DATA: " + data[2]);
                        DailygamesUtils.log("ASYNC TASK ---> EXTRA: " + data[3]);
                        apiResult = DailygamesUtils.executePostAPI(data[1], data[2]);

                        DailygamesUtils.log("MOBILE_VALIDATE API RESULT : " + apiResult);
                        JSONObject apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            // Saving the number here is what later makes onResume skip the mobile
                            // step.
                            DailygamesUtils.setRegistrationDataMobileNo(Registration.this, data[3]);
                            result = "SUCCESS";
                        } else {
                            DailygamesUtils.log("SERVER ERROR processing MOBILE_VALIDATE" + apiResultJSON.toString());
                            result = "ERROR";
                        }
                    } catch (Exception ex) {
                        DailygamesUtils.log("Exception 2 while processing MOBILE_VALIDATE" + ex.toString());
                        result = "ERROR";
                    }
                    break;
                case "MOBILE_VERIFY":
                    try {
                        DailygamesUtils.log("ASYNC TASK ---> ACTION: " + data[0]);
                        DailygamesUtils.log("ASYNC TASK ---> URL: " + data[1]);
                        DailygamesUtils.log("ASYNC TASK ---> DATA: " + data[2]);
                        DailygamesUtils.log("ASYNC TASK ---> EXTRA: " + data[3]);
                        apiResult = DailygamesUtils.executePostAPI(data[1], data[2]);

                        DailygamesUtils.log("MOBILE_VERIFY API RESULT : " + apiResult);
                        JSONObject apiResultJSON = new JSONObject(apiResult);
                        if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                            // The code is stored before the duplicate check, so a missing UUID on
                            // a duplicate reply must clear it again below.
                            DailygamesUtils.setRegistrationDataVC(Registration.this, data[3]);
                            result = "SUCCESS";
                            // A duplicate reply means the server already knows this number. The
                            // returned UUID is saved, and the existing groups and profile
                            // thumbnail are restored before moving on.
                            if (apiResultJSON.has("DUPLICATE") && apiResultJSON.getString("DUPLICATE").equalsIgnoreCase("YES")){
                                String uuid = apiResultJSON.getString("UUID");
                                if (uuid.length() > 0) {
                                    DailygamesUtils.saveUUID(Registration.this, uuid);
                                    // Runs its network calls synchronously here on the worker
                                    // thread, so the spinner stays up until every group has been
                                    // processed.
                                    getGroupListForTheUser();
                                    DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
                                    Intent intent = new Intent(registrationActivityContext, ApiService.class);
                                    intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
                                    intent.putExtra("CREATOR",DailygamesUtils.getUniqueID(registrationActivityContext));
                                    intent.putExtra("MEMBER_ID",DailygamesUtils.getUniqueID(registrationActivityContext));
                                    registrationActivityContext.startService(intent);
                                    DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
                                    result = "SUCCESS";
                                } else {
                                    DailygamesUtils.log("NO UUID from server");
                                    // Clearing the code sends onResume back to the verification
                                    // step instead of treating registration as done.
                                    DailygamesUtils.setRegistrationDataVC(Registration.this, "");
                                    result = "ERROR";
                                }
                            }
                        } else {
                            DailygamesUtils.log("SERVER ERROR processing MOBILE_VERIFY" + apiResultJSON.toString());
                            result = "ERROR";
                        }
                    } catch (Exception ex) {
                        DailygamesUtils.log("Exception 2 while processing MOBILE_VERIFY" + ex.toString());
                        result = "ERROR";
                    }
                    break;
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the spinner shown in onPreExecute before any branch can show a toast or
            // leave the screen.
            progress.dismiss();
            // Branches on the current step rather than the action string. This works because each
            // step starts exactly one action, and the screen cannot change while the
            // non-cancelable spinner is up.
            switch (currentScreen) {
                case "SCREEN_NAME":
                    if (result.equalsIgnoreCase("SUCCESS")) {
                        // The screen name is stored only after the server accepts it; storing it
                        // makes onResume skip this step later.
                        DailygamesUtils.setRegistrationDataScreenName(Registration.this, registrationData.getText().toString().trim()) ;
                        currentScreen = "MOBILE_NUMBER";
                        titleMessage.setText("Please enter your Mobile Number. We promise that we will use your mobile number only for authentication");
                        titleMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
                        registrationData.setHint(" Mobile Number") ;
                        registrationData.setInputType(InputType.TYPE_CLASS_NUMBER);
                        registrationData.setText("");
                        countryCodeContainer.setVisibility(View.VISIBLE);
                        contactUsContainer.setVisibility(View.GONE);

                    } else {
                        DailygamesUtils.toastMessage(registrationActivityContext, "Error occured while commincating with server! Please try after some time.");
                    }
                    break;
                case "MOBILE_NUMBER":
                    if (result.equalsIgnoreCase("SUCCESS")) {
                        currentScreen = "VERIFICATION_CODE";
                        titleMessage.setText("We sent SMS with a verification code to your mobile number. Please enter that code here to complete registration");
                        titleMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
                        registrationData.setHint(" Verification Code") ;
                        registrationData.setInputType(InputType.TYPE_CLASS_NUMBER);
                        registrationData.setText("");
                        countryCodeContainer.setVisibility(View.GONE);
                        contactUsContainer.setVisibility(View.VISIBLE);
                    } else {
                        DailygamesUtils.toastMessage(registrationActivityContext, "Error occured while commincating with server! Please try after some time.");
                    }
                    break;
                case "VERIFICATION_CODE":
                    if (result.equalsIgnoreCase("SUCCESS")) {
                        // Provisioning is marked complete before the stored number is copied with
                        // saveMobileNumber and Home is started.
                        DailygamesUtils.setProvisioningComplete(registrationActivityContext);
                        String mobileNumber = DailygamesUtils.getRegistrationDataMobileNo(registrationActivityContext);
                        DailygamesUtils.log("MOBILE NUMBER OF THE USER: "+mobileNumber);
                        DailygamesUtils.saveMobileNumber(registrationActivityContext,mobileNumber);

                        // When the push status is anything other than "SEND-TO-SERVER", an
                        // existing push ID is sent at once if the network is up. When it equals
                        // "SEND-TO-SERVER", RegistrationIntentService is started, but only if Play
                        // services are available.
                        if (!DailygamesUtils.getPushStatus(registrationActivityContext).equalsIgnoreCase("SEND-TO-SERVER")){

                            if (DailygamesUtils.checkNetworkStatus(registrationActivityContext) && DailygamesUtils.getPushID(registrationActivityContext).length() > 0 ) {
                                callAPIServiceToSendPushID();
                            }

                        } else {

                            if (!DailygamesUtils.getPushStatus(registrationActivityContext).equalsIgnoreCase("PUSH-NOT-READY")){
                                if (checkPlayServices()) {
                                    DailygamesUtils.log("Starting Registration Service");
                                    Intent intent = new Intent(registrationActivityContext, RegistrationIntentService.class);
                                    Registration.this.startService(intent);
                                }
                            }

                        }

                        // Asks ApiService for app info before Home is opened; the service runs
                        // apart from this activity's lifetime.
                        callAPIServiceToGetAppInfo();

                        DailygamesUtils.log("Starting Home Screen");
                        Intent intent = new Intent(registrationActivityContext,Home.class);
                        startActivity(intent);
                        // Finishing removes registration from the back stack, so Back from Home
                        // does not return here.
                        finish();
                    } else {
                        // Trace: failures 1 to 3 show the toast. On the fourth the count becomes
                        // 4, which exceeds 3, so it resets to 0 and the user goes back to the
                        // mobile-number step.
                        mobileVerificationRetryCount++;
                        if (mobileVerificationRetryCount <= 3){
                            DailygamesUtils.toastMessage(registrationActivityContext, "Invalid verification code. Please enter the correct one we sent by SMS.");
                        } else {
                            mobileVerificationRetryCount = 0;
                            currentScreen = "MOBILE_NUMBER";
                            // Clearing the stored number makes a restarted activity also open on
                            // the mobile-number step.
                            DailygamesUtils.setRegistrationDataMobileNo(registrationActivityContext, "");
                            titleMessage.setText("Please enter your Mobile Number. We promise that we will use your mobile number only for authentication");
                            registrationData.setHint(" Mobile Number") ;
                            registrationData.setText("");
                            countryCodeContainer.setVisibility(View.VISIBLE);
                            contactUsContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
            }

        }

        @Override
        protected void onCancelled() {
            DailygamesUtils.log("Async Task Cancel Called");
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
     * system dialog but still returns false, so the caller skips starting the service this time.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                DailygamesUtils.log("<checkPlayServices> This device is not supported");
                return false;
            }
            return false;

        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Back closes registration directly; stored partial data stays, so the next launch resumes at
     * the missing step.
     */
    @Override
    public void onBackPressed() {
        DailygamesUtils.log("BACK BUTTON PRESSED in Registration Screen");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 323 is the request code used by checkInternet when it opens system Settings; the result
        // is only logged, and the user retries with the button.
        switch (requestCode) {
            case 323:
                if (resultCode == RESULT_OK){
                    DailygamesUtils.log("NET IS ON NOW ");
                }
                break;
        }
    }

    /**
     * Shows a dialog asking the user to turn on Internet access. Its OK button opens system
     * Settings for a result and then closes the dialog.
     */
    public void checkInternet() {
        DailygamesUtils.log("Going to call NET dialog");
        // Replaces the shared dialog field, which showContactUsPopup also uses; the click listener
        // below dismisses whatever dialog that field holds when it runs.
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.sportsdialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        TextView titleTv = (TextView) dialog.findViewById(R.id.titleText);
        titleTv.setText("INTERNET ACCESS");
        TextView dialogTv = (TextView) dialog.findViewById(R.id.dialogMessage);
        dialogTv.setText("Inorder to complete registration we need Internet Access. Please click the button below to goto settings and turn on INTERNET");
        dialogTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        dialogTv.setTextSize(17);
        dialogTv.setPadding(10,0,0,0);

        EditText sportsNameEditText = (EditText) dialog.findViewById(R.id.sportsNameTextView);
        // The shared dialog layout includes a text field this message does not need, so it is
        // hidden.
        sportsNameEditText.setVisibility(View.GONE);

        ImageButton im = (ImageButton) dialog.findViewById(R.id.sportsPickerOkButton);
        im.setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 323);
                dialog.dismiss();
            }
        });
        dialog.show();
        DailygamesUtils.log("After calling NET dialog");

    }

    /**
     * Fetches the user's groups from the server synchronously and sets up each one not yet stored
     * locally; it must run off the UI thread, as it does from doInBackground.
     */
    public void getGroupListForTheUser(){
        String url = DailygamesUtils.getIPAddress(registrationActivityContext)+"ggl";
        JSONObject apiJSON = new JSONObject();
        String uuid = DailygamesUtils.getUniqueID(registrationActivityContext);
        try {
            apiJSON.put("ACTION","GET_GROUP_LIST");
            apiJSON.put("EYECATCHER","YOUR_EYECATCHER");
            apiJSON.put("CREATOR",uuid);

            String apiResult = DailygamesUtils.executePostAPI(url,apiJSON.toString());
            DailygamesUtils.log("getGroupListForTheUser API RESULT : "+apiResult);

            JSONObject apiResultJSON = new JSONObject(apiResult);
            if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {

                // GROUP_LIST holds a JSON array encoded as a string, so it is parsed a second
                // time.
                JSONArray groupListJsonArray = new JSONArray(apiResultJSON.getString("GROUP_LIST"));
                for (int i = 0; i < groupListJsonArray.length(); i++) {
                    JSONObject oneObject = new JSONObject(groupListJsonArray.get(i).toString());
                    DailygamesUtils.log("Processing: "+oneObject.toString());
                    // Groups already stored are skipped, so running this again does not overwrite
                    // their data or add duplicate alarms.
                    if (!DailygamesUtils.checkGroupExists(registrationActivityContext,oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) ){
                        DailygamesUtils.addNewGroupFromString(registrationActivityContext, oneObject.toString());
                        String groupUniqueId = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);

                        // Seeds a placeholder status with zero counts and this user marked "NO".
                        // Its own try means a failure here still lets the pull, image download and
                        // alarm below go ahead.
                        try {
                            JSONObject newStatusJSON = new JSONObject();
                            newStatusJSON.put("STATUS_GROUP_ID",groupUniqueId);
                            newStatusJSON.put("YES_COUNT","0");
                            newStatusJSON.put("NO_COUNT","0");
                            newStatusJSON.put("LATE_COUNT","0");
                            JSONObject newStatusMemberJSON = new JSONObject();
                            newStatusMemberJSON.put(DailygamesUtils.getScreenName(registrationActivityContext),"NO");
                            newStatusJSON.put("STATUS_MEMBER_LIST",newStatusMemberJSON.toString());
                            newStatusJSON.put("STATUS_UPDATE_TIME","");

                            DailygamesUtils.setStatusForGroupID(registrationActivityContext, oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID), newStatusJSON.toString());
                        } catch (Exception ex) {
                            DailygamesUtils.log("<Invitation><doInBackground> Exception while adding dummy status JSON"+ex.toString());
                        }

                        // Tries to replace the placeholder with the real status from the server.
                        DailygamesUtils.pullStatusFromServer(registrationActivityContext,groupUniqueId);

                        DailygamesUtils.log("Going to call ApiService!");
                        Intent intent = new Intent(registrationActivityContext, ApiService.class);
                        intent.putExtra("GROUP_ID", oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID));
                        intent.setAction("in.velravio.dailygames.API.action.GET_GROUP_IMAGE");
                        startService(intent);
                        DailygamesUtils.log("Call Complete ApiService!");

                        // A failure before this point (missing key, bad JSON, failed POST) jumps
                        // to the outer catch, which stops processing any remaining groups.
                        DailygamesUtils.setAlarmForGroup(registrationActivityContext,groupUniqueId);
                    }
                }
            }
        } catch(Exception ex){
            DailygamesUtils.log("Exception while processing getGroupListForTheUser"+ex.toString());
        }
    }

    /**
     * Asks ApiService to send the stored push ID; the intent carries only the action.
     */
    public void callAPIServiceToSendPushID() {

        DailygamesUtils.log("Going to call ApiService!");
        Intent intent = new Intent(registrationActivityContext, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.SEND_PUSH_ID");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService!");

    }

    /**
     * Asks ApiService to fetch app info; the intent carries only the action.
     */
    public void callAPIServiceToGetAppInfo() {

        DailygamesUtils.log("Going to call ApiService!");
        Intent intent = new Intent(registrationActivityContext, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.GET_APP_INFO");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService!");

    }

    /**
     * Asks ApiService to fetch this user's group list in the background; the intent carries only
     * the action.
     */
    public void callAPIServiceToGetGoupList() {
        DailygamesUtils.log("Going to call ApiService!");
        Intent intent = new Intent(registrationActivityContext, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.GET_GROUP_LIST_FOR_USER");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService!");

    }

    /**
     * Shows the contact dialog from the verification step. Each button starts its contact intent
     * and then dismisses the dialog.
     */
    public void showContactUsPopup(View v) {
        try {
            dialog = new Dialog(registrationActivityContext, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.contact_us);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            Button emailButton = (Button) dialog.findViewById(R.id.emailUsImageButton);
            emailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendMail(v);
                    dialog.dismiss();
                }
            });

            Button watsappButton = (Button) dialog.findViewById(R.id.messageImageButton);
            watsappButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendWatsapp(v);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            DailygamesUtils.log("<processMainMenu> <contactUs>Exception : "+ex.toString());
        }
    }

    public void sendMail(View v) {
        // The subject includes the stored mobile number, which is set by the time the contact
        // option appears on the verification step.
        String subject = "Registration Issue for "+DailygamesUtils.getRegistrationDataMobileNo(registrationActivityContext) ;
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@support-mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(emailIntent, "Email Acme Studio"));
    }

    /**
     * Opens an SMS compose screen for the support number through ACTION_SENDTO; if no app handles
     * it, startActivity throws and a toast is shown instead.
     */
    public void sendWatsapp(View v) {
        try {
            Uri uri = Uri.parse("smsto:+15550100000");
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(i);
        } catch (Exception ex) {
            DailygamesUtils.toastMessageLong(this, "Unable to open Whatsapp!");
        }
    }

    /**
     * Packs the subject, details and stored registration values into a JSON string extra and hands
     * it to ApiService. A JSON error is logged and no service call is made.
     */
    public void callApiTosendContactUSData(String subject, String details) {
        DailygamesUtils.log("Going to call ApiService!");
        try {
            JSONObject contactUsData = new JSONObject();
            contactUsData.put("ORIGIN", "REGISTRATION");
            contactUsData.put("SUBJECT", subject);
            contactUsData.put("DETAILS", details);
            contactUsData.put("SCREEN_NAME", DailygamesUtils.getRegistrationDataScreenName(registrationActivityContext));
            contactUsData.put("MOBILE_NUMBER", DailygamesUtils.getRegistrationDataMobileNo(registrationActivityContext));

            Intent intent = new Intent(this, ApiService.class);
            intent.setAction("in.velravio.dailygames.API.action.UPDATE_ALUGULU");
            intent.putExtra("ALUGULU-API-DATA", contactUsData.toString());
            startService(intent);
        } catch (Exception ex) {
            DailygamesUtils.log("<CONTACT-US><callApiTosendContactUSData> Exception: "+ex.toString());
        }
        DailygamesUtils.log("Call Complete ApiService!");

    }




}
