/*
 * Runs the home screen, which lists the user's sports groups from locally stored JSON, rotates two
 * HTML banners in a WebView and reacts to in-app broadcasts while it is in the foreground.
 * onCreate works only when provisioning is done: it checks the stored app version, wires the row
 * click, starts push registration, opens any pending invitation and starts the banner timer.
 * onResume registers the six local receivers and rebuilds the list, and onPause unregisters them
 * and sets activityOnPause, which stops the banner from rescheduling. The popup menu and the
 * options menu run the same menu actions, and each popup writes the shared dialog field.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work runs on the main thread through Handler posts and broadcast callbacks. VersionCheck
 * does its network call on a background thread and then shows its dialog from onPostExecute.
 */
public class Home extends Activity {

    /**
     * Holds the banner HTML built on the latest timer tick. Each tick overwrites it before
     * loadData, so it has no meaning outside the runnable.
     */
    String html_value = "";
    /**
     * Loaded once in onCreate and replayed on the WebView each time the banner content is swapped.
     */
    Animation anim;
    /**
     * The single handle that onResume, addNewGroup, showProfileEdit and the profile menu item pass
     * to removeCallbacks. Any new scheduling code must post this same instance, or those cancels
     * will not reach it.
     */
    Runnable advRunnable;

    Context context;
    ListView groupListView;
    ProgressDialog progress;
    /**
     * Shared by every popup in this class: group delete, contact us, version, group info and
     * forced update. Each new popup overwrites it, and the contact-us button listeners dismiss
     * whatever it points to when they are clicked.
     */
    Dialog dialog;
    WebView advertisements;
    /**
     * Each filter carries exactly one action. onCreate builds them and onResume pairs each with
     * its own receiver.
     */
    IntentFilter chatBroadcastIF;
    IntentFilter groupDeleteBroadcastIF;
    IntentFilter refreshBroadcastIF;
    IntentFilter invitationBroadcastIF;
    IntentFilter acceptInvitationBroadcastIF;
    IntentFilter foregroundBroadcastIF;

    /**
     * Selects the banner for the next tick and flips between 0 and 1 after every build, so the two
     * banners alternate.
     */
    int currentAdvertisementID = 0;
    /**
     * Set by onPause and cleared by onResume. The banner runnable reads it in its finally block to
     * decide whether to post itself again.
     */
    boolean activityOnPause = false;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the banner runnable can touch the WebView.
     */
    final Handler handler = new Handler();

    /**
     * The same list instance backs every adapter. refreshGroupList clears it, refills it and wraps
     * it in a new GroupListAdapter.
     */
    private List<GroupList> GroupListBucket = new ArrayList<>();

    /**
     * Holds the most recent parse of the stored group list. refreshGroupList reads its length when
     * deciding whether to add the ADD-GROUP row.
     */
    JSONArray groupListJsonArray;
    String userProfileJSONString;
    String uniqueID = "";
    /**
     * Set just before the profile screen opens, so the onResume that follows the return skips one
     * list rebuild. That onResume then clears the flag.
     */
    boolean skipNextGroupListRefresh = false;
    /**
     * Set when this activity sends the user to Registration. In onResume, a true value restarts
     * the banner and retries push processing once, and then the flag is cleared.
     */
    boolean goingToRegistrationActivity = false;
    /**
     * Used as the banner link, the about-us page and the fallback link in shared text.
     */
    String velraVioUrl = "http://teamplay.example/app/DGM.html";
    String helpUrl = "http://teamplay.example/app/dailygameshelp.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so that the anonymous listeners, receivers and VersionCheck can build intents and
        // dialogs with the activity context.
        context = this;
        setContentView(R.layout.new_home);

        advertisements = (WebView) findViewById(R.id.advertisements);
        anim = AnimationUtils.loadAnimation(this, R.anim.advertisement_anim);

        //Intent filters for the local broadcast receivers
        chatBroadcastIF = new IntentFilter();
        // These action strings must match, character for character, what the senders broadcast, or
        // the receivers never fire.
        chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST");
        groupDeleteBroadcastIF = new IntentFilter();
        groupDeleteBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST");
        refreshBroadcastIF = new IntentFilter();
        refreshBroadcastIF.addAction("in.velravio.dailygames.intent.action.REFRESH_BROADCAST");
        invitationBroadcastIF = new IntentFilter();
        invitationBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST");
        acceptInvitationBroadcastIF = new IntentFilter();
        acceptInvitationBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_ACCEPT_INVITE_BROADCAST");
        foregroundBroadcastIF = new IntentFilter();
        foregroundBroadcastIF.addAction("in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST");

        // Every setup step below depends on provisioning. When it is not complete, nothing is
        // wired here, groupListView stays unset, and onResume, which runs the same check,
        // redirects to Registration.
        if (DailygamesUtils.provisioningComplete(this)) {
            DailygamesUtils.log("PROVISIONING IS COMPLETE");

            // An empty stored app-info string means the info has never been fetched. The fetch is
            // requested only when the network is up; otherwise the check waits for a later launch.
            if (DailygamesUtils.getAppInfo(this).length() == 0) {
                if (DailygamesUtils.checkNetworkStatus(this)) {
                    callAPIServiceToGetAppInfo();
                }
            } else {
                try {
                    // APP-VERSION is stored as a string and parsed with Integer.valueOf. A
                    // non-numeric value throws NumberFormatException, and the catch below logs it
                    // without starting a version check.
                    JSONObject appInfoObject = new JSONObject(DailygamesUtils.getAppInfo(this));
                    if (appInfoObject.has("APP-VERSION")) {
                        int versionCode = 11;
                        DailygamesUtils.log("<HOME> Checking version in APP_INFO (SERVER): " + appInfoObject.getString("APP-VERSION"));
                        DailygamesUtils.log("<HOME> Checking Current app version code: " + versionCode);

                        // Worked case: server "12" is greater than 11, so VersionCheck runs.
                        // Server "11" or "10" only logs that the app is current.
                        if (Integer.valueOf(appInfoObject.getString("APP-VERSION")) > versionCode) {
                            // VersionCheck fetches the app info again from the server, so its
                            // forced-update decision uses fresh data rather than this stored copy.
                            new VersionCheck().execute();
                            DailygamesUtils.log("<<<<------------------ ASYNC TASK STARTED!!! ---------->>>>");
                        } else {
                            DailygamesUtils.log("<<<<------------------ APP VERSION IS CURRENT ---------->>>>");
                        }
                    } else {
                        // The stored info lacks APP-VERSION, so the service is asked to fetch it
                        // again. The version check can only happen on a later launch.
                        callAPIServiceToGetAppInfo();
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("<Home><onCreate><Check app version> Exception: " + e.toString());
                }
            }

            groupListView = (ListView) findViewById(R.id.groupListView);
            // A row click opens Groupdetails for that group. The ID comes from the row's GroupList
            // fields, not from its position, so it works even when some stored groups were
            // skipped.
            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupList gl = (GroupList) groupListView.getItemAtPosition(position);

                    String glGroupLocalID = gl.groupLocalID;
                    String glGroupUniqueID = gl.groupUniqueID;

                    Intent intent = new Intent(context, Groupdetails.class);
                    // refreshGroupList fills exactly one of the two IDs: the unique ID when the
                    // stored group has GROUP_UNIQUEID, and otherwise the local ID. Groupdetails
                    // therefore receives whichever one the group has under the same extra key.
                    if (glGroupUniqueID.length() > 0) {
                        intent.putExtra("GROUP-ID", glGroupUniqueID);
                    } else {
                        intent.putExtra("GROUP-ID", glGroupLocalID);
                    }
                    startActivity(intent);
                }
            });

            // Read here only for logging. VersionCheck reads the profile again on its own.
            userProfileJSONString = DailygamesUtils.getUserProfileJSON(this);
            DailygamesUtils.log(userProfileJSONString);

            // Push setup starts only when the stored status is not already SEND-TO-SERVER and the
            // network is up. processPush also checks pushReady before doing anything.
            if (!DailygamesUtils.getPushStatus(this).equalsIgnoreCase("SEND-TO-SERVER") &&
                    DailygamesUtils.checkNetworkStatus(this)) {
                processPush(this);
            }

            // The invitation list is a stored JSON array string. The literal "[]" is treated as
            // empty, so parsing is skipped.
            String invitationList = DailygamesUtils.getInvitationList(this);
            DailygamesUtils.log("Invittions---> " + DailygamesUtils.getInvitationList(this));
            if (!invitationList.equalsIgnoreCase("[]")) {
                try {
                    JSONArray jArray = new JSONArray(invitationList);
                    // Starts empty and is replaced by each REQUESTED entry in turn, so the last
                    // one wins. Example: statuses ACCEPTED, REQUESTED(A), REQUESTED(B) select B,
                    // and only B is opened.
                    JSONObject pendingInvitation = new JSONObject();
                    DailygamesUtils.log("EMPTY JSON: " + pendingInvitation.toString());
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            // Each element is re-parsed from its string form. A malformed element,
                            // or one missing the status key, throws JSONException, which is
                            // logged, and the loop moves on to the next element.
                            JSONObject oneObject = new JSONObject(jArray.get(i).toString());
                            // Pulling items from the array
                            if (oneObject.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_STATUS).equalsIgnoreCase("REQUESTED")) {
                                pendingInvitation = oneObject;
                            }

                        } catch (JSONException e) {
                            DailygamesUtils.log("Exception 1 while processing INVITATION list: " + e.toString());
                        }
                    }
                    DailygamesUtils.log("No:of pending INVITATION: " + pendingInvitation.length());
                    // "{}" means no REQUESTED entry was found. Otherwise a single Invitation
                    // screen opens for the chosen entry, using the same action string and extra as
                    // the invitation broadcast receiver.
                    if (!pendingInvitation.toString().equalsIgnoreCase("{}")) {
                        DailygamesUtils.toastMessage(this, "You have pending invites. Please turn ON net to complete this process");
                        Intent intent = new Intent(this, Invitation.class);
                        // NEW_TASK matches the flag that the invitation receiver uses for the same
                        // launch.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("invitationJson", pendingInvitation.toString());
                        intent.setAction("in.velravio.dailygames.INTENT.action.INVITATION_LIST");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("Exception 2 while processing INVITATION list: " + e.toString());
                }
            }

            // uniqueID is read last, and the soft keyboard is hidden so it does not pop up when
            // the list screen opens.
            uniqueID = DailygamesUtils.getUniqueID(this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Schedules the first banner 500 ms from now. From then on the runnable keeps itself
            // going until a pause.
            executeAdvertisementTask();
        } else {
            // In this branch the screen has no list, no banner and no receivers set up. onResume
            // performs the redirect.
            DailygamesUtils.log("PROVISIONING IS NOT COMPLETE and STILL in HOME screen. Some thing is <WRONG>");
        }
    }

    /**
     * Starts ApiService with the GET_APP_INFO action and returns at once. Nothing in this method
     * waits for or reads a reply.
     */
    public void callAPIServiceToGetAppInfo() {
        DailygamesUtils.log("Going to call ApiService!");
        Intent intent = new Intent(context, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.GET_APP_INFO");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService!");
    }

    /**
     * Builds a runnable that alternates between two HTML banners, both linking to velraVioUrl,
     * and reposts itself until the activity pauses. Each call replaces advRunnable with a new
     * instance, so removeCallbacks(advRunnable) afterwards only cancels the newest one.
     */
    public void executeAdvertisementTask() {
        // One tick builds the banner that is due, loads it into the WebView and replays the
        // animation. The finally block then decides whether to schedule the next tick.
        advRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Alternation trace: ID 0 builds the first banner and sets 1, and the next
                    // tick builds the second banner and sets 0. Both banners share the same inline
                    // image and link and differ only in background colour and tag line.
                    if (currentAdvertisementID == 0) {
                        html_value = "<html><body>" +
                                "<a style=\"text-decoration:none;\" " +
                                "href=\"" + velraVioUrl + "\">" +
                                "<table><tr>" +
                                "<td style=\"width:20%; \">" +
                                "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAC4AAAA9CAYAAADS+1sCAAANfUlEQVR4nNWae4xdxX3HPzNzzj33uW97jY3XNiE2Ng/HNuJpBGlw2tSBEgUaEVCTqCFUSkxE80dKkiKlL6jaglIppKJRGqRQiaipVAgqlAioCqUIUR41BGxjY2Nj7F3vvd6793XOmfn1j7nrfd317pqlUke6ulfnzpnfd77zm+9v5jejRIT/j0V/JK26eIAD9wiHfiCI7fooTARL3qJrXMn+7z/H0Z+BCsDVTzL0rfXozN6lNLO0jMfH/4m3v/UcR/8RdNYDf+/v4J2795CU71pKU2rJfLzyfIv9d2eo7QEdTf/PtaB4EXz8npMUL+pZCnMfnvGk/DXee0DYfWuG+juzQYN/VtsNr3+hm6MPCba688OaPXPGxXZRfrbMofs11ddBh4Ca5x0HkkDPFbB6V0LPlZl535mjLB64OM3YS1WOPpRn5HEPVi1yjkvi3xu8CVbcepzS5sHFNbAY4JL2UH3tEEcfKjHyOEgKKlysvenFJRAUYPkNMHjzBxTOX4XSbiGvzg/c1q6k8tyzDD8acOIJEAvKcKZDPLu4dpshLLseBn+3RWnLhejotPLZGbjYLlqHf8LoM59n+FEYf9X752JdYlFF/ChioPtiWPY5oeeqH5FdtQvUrFGYDrx15CdUX/0S5Wc1J/4V0vF2rQUyrGZ8T8E07XveDlj/M+iBZZ+Fnu2O0tY/J7P87unATzzV4vjPM9TegtbhKewuEKxSIIJ1gksgTQVRgkIBQhBoTKDQul1/QV480YnUY8kOQXEz9H/KMXCd8WNf/e8MI094P1OmzfDCAKeJo163pImj0bBooykUDONjKU6g1GUYHY3RGqJIk4k0+YJBa9/Z04+CaguAQOMgNPYDTjNw3cRaxbVBLzAeabApjI0lJIkjijS5vKFed/T3BWSKhrhlcQLdAyFGQ7VqyRcMjYZlZNiSzRqKJYP2gzI/S0p5w+0A55G65sJFQkNt3DIyHGMMDAyEdPeFpKl4RrMaUvFkCmCFQtHzozX0DoT09YWkiWPkeEyr5RYXv8VNAa5zpx7M1/HyaEq95ugfCOnqDtBKIalQq1lKpQ4IBJRW5AuG6pgFpwgCRV/7/Uo5ZbxqFw5+GnDbnN9NFIyeSBAnDCwPCQLlJ5mCuOVAIMqZzhPPCcWiIY4dLm1XcJDNaQaWZajXrO/UQsArNQW4G+e0vqKhUkkRgb6B0Nec8EsFtboll9coNXcbJtCEGUW97iZNOTAB9C/LUK+l1GsW7/TzFw/8dLNbKxrjjlbT0r88459NAe2cZzyfN22nnqOIkMsFNJoWZAo4B0Z78NWxlCRx88y3qYwjzIXcWaFcSUhToTwSE7fEv9XW5CR2aKUIQzWvOmQjhbVgrbTldLIdmwo2FSqjyYKEwk93sXSsraFaScnlNcVSwFglZWQ4RhvI5wz5oqHVdOTyGkzb50XmNGwyisB47TehwcaORsPHAQF6+0PGq5ZG3ZHLG3BzM9HWcdvRmLPQbDgGBkJMqOhfFmLbClKvOcbGLNY6spFB6ZQwVBijMDOWNAKIFWybn3IlxVQtSeIIA0WxZMjnjEcjivGqJ2sBjLvZjGtoVC1BoDChOqUWxii6ugO6uiBJhJHjMcooqmMpNvUMKa1I27/fP9zyJkRQSp2aBqWSIYoCgrBt1wGpV5qxMUhaQpiZ2/2CSU5mFkWz6SPcbPp8P7X2mrxseTjpp1awDk6OJjiguzdE4yegCRTOQaWcUCga384M+VTaz5dm0xJG4ZwTfs51qjjBOchEes5eJ4mb/MuB0d5VMIraWIoFD9BOkqPwSmRT8XU7lCiraTZPHxA7A2+zJ4IPNB3rePY8UPzk1JwaEZnAqoEQcG0ZS71U+3c7tCsQhppazS5kcs4uNhWUagfUtmtMKxqcE3RWQ6BI9sfY4xZlFOHqECINWnANIT2QIOMWXTQE60J0XnsP6MSJEoLA23QydzzywJXpiK7ZdBw/GneeAQoSLTDsiP+yTPOlBnJNDtkUEv57DTknBCd88OgI8bggtxRR447oKcFuCok3ZzCjnb1QxJOiJkasQ6U24+Es3AIEgabQZTq3bhRx3VG+f5TWmy1AkcsZem/pQU4KlXtP0Hh8nBghe0GO3utLKCu4UcfJh8YIUeSuykFzduPO+RVo50GRKcDDHvz0nnQ6rRXGQKFgoNOaOacwhy2VvSnK+Dqtf65iN0VEW7MkzzVQ2suoDhV5oz2VKw31m4rk65DPGghmNKwgTYR6zU666bTit3Ve5Utb5NQ+r92poB240kR8n2Z+YqBbo4qq7Yw+AI/cP8rx7w1jxxwqmKLRCsi2g0qfIrM18qDsjHZFEbcErRWz1mwiUNw2hfHS1j3ozIap/qKNRrfXIkHYwV1SwZxlUDtyyM/HQRQqVMi40Hq9hcpMWlUhyKij9WYLZyEtJzS7U6KPZQhXBmCnNx63nFezqSMtDoIu6Ln85CTjmYHfp2tbOz0wYU0Iwwk9ndL1UEHOK0ngIH9zicwVeVwyEVqZDhqIE2H4eItyJWW8mqJzGncwwe1uQZeerKg8q82mI5udGfIT6NkO0cpdk8B19nn6dkwHLt6/G4321irygIdHU55+oc7w8YTayZSGCO72IsHGCIk76652QmYwILM9S7otQ3JZhkYe9jnHoXdjKCjvRgVNmgjOCVFuRuATC33Xgsk/DFN1vOviOjqfP+WQAplIkYsUr7/dYLwFzQTuvG+YVf2G37osx9d2FAlj6DovS/Q3ER984xjJu4n37XYnJtSppy8DAtUoJfl1TLGpuPdgk92/HOPcoZA4ES48N+Lzl2fp7TI+lXEqeDrQReja+vZEcmhyPIrnX0LxInBTWMdvbve/2+K+hyvc9cMTXLe9wPVXF3j2jZjHnmlQfKKBe62FGQro/8M+v1SIHZwTwuoAwWEbfufsmo70pSbF/0n4mbV8UHX0dBkuODeDAX7xVJXymKXYG0xfw7gE+j4F0crtE48mGVfhGyy/AcZewMfoCbo012zLc3jY8fLBlD3vJRw6lpABnj4cs+HyAn3/0SC3P8WedBQvzhFtydL8ZIRLheIzLRr7Ymq/qBI6RbWW8qs+w1tHHG/uifn6jV3svLpIEsOXduTZsC6avW+VFAZvFFQwcgrutBRcUn6Ul6+5jvTkZJ5QgRjFd384wuPP1zn/3IhawxEnQk9Rkylorlgf8hubcizvD8iUNLmzQ0681UA0lFZERE1HXBdefKPJfY9VaNSht6CxDgRhaEWG8wY1X9lZxGSD6UFHLESrYOuTt2MKD3YGjmjee8By4M/AFCZZDxWVquXwwRb/+VZMNYEnX6izZkXAeF3IRTB80rFqMGDD2pDt2/KszQpHhlNeeCdl3aqQp19uUC6nvH/C0t9l6C5o3jmSsH5NyHWX5LhgTcDgymj2LjKtwqa/h2XXT+vPDM1RjhVffIzoLCYiFApIhZ6SYdP6LLd9psCafkVft6beEpb3GpIEvrIjz+io5c29MY//apwgUDz05Dj/9mKd519pcPj9hErVsW5FSDGv2Hck4by1IVvWBly6MWLwrA6gJYbSZui79k9nOE+HTEbYez3rvgO2zjT9TgUdKFxouPy8iNt+s8CXf7vEq3ta3H5zN8+/lXDNlixHRyx9XZqeHkNqhUArBnoMIkIzEbRR7H0vYedlOT53aZZbdpTId7UTrDPV1MWw9o8Ek797xj9zpGAGdt5Ez1XgGjMa8uvvVWdHfHJbnnN64dtfKLG6W/P6vhZbzgkZqaRcsjmHAlYPBliBfF7RaAm5SKOc449v6eLGK3NctS2PyU3kD2egdg1/UtF79YZOEOc+kajvrfHytXm0md2/dpRzqWBjx4lywuFhyyPP1GnEwl/cMUAmsXz/pxX+a19CMYQvf7rAx88OWbMiJJfThDnj1yKdNjqSQtANn/jlQbKr1y4OOMAHjwh7vgmm2Pn/qctgKxw4mlDIgGlvAo6VLcfGHEODAWtWBESR9pnPiS3SXKZtAzb9WBj4zJxb/dMDFzvEvm8f5OjDkyozZ0vARD7Ril+uBVOepSwgH47PHK/6A1j3nV6UrsxV7fTJC2UOse57D1DY6Gf46YoAiZxa6SnVBtsUH/7dApL4rgndV8DQN3/vdKBhoceFjQMjvPY7/aRjH90BlksgezZ84rHdhH0Xzld94eec1Vcsr+zU/nLBEt8WEetPpjf/S53Cxnl80peFIyhtMWx8sO0yS3g5R5yHcd4DslDQsNhLCMs+qzj3Hn8QsCTg23u39X8NfdcuCsvix3zFF3sZutNf5fhQ4MWf6a+9C5bfsOhj6sUDV6bC0K71rPzqhwAvPpyfvQtW3dZ9JsfrZ37twzXO58A9u3n/H0BnWLjx9tn90J2w+o5ulB47E/NnLg869wbr7rqAVV/17C2EeXE+6T50J6z+Ru+ZgoaluNokaQ9HHixz4F6v8XNJpaSAho/9CZx164e+erFEd7KcZvixlLfv8IBm3mNxCZg8bPhboX/HkgSBpbtMBnDyxYS3dwXExybBSwzRGtj4ozrFCxas0/OVpQ2B3ZeGnP/Tgz5b0PSge66Cix55ailBA/5sZsk/rWN/Jb/+usje74ok5Rs/ChtL6yr/h+V/AdZyjDL6xURpAAAAAElFTkSuQmCC\"" +
                                " /></td>" +
                                "<td style=\"width:80%; padding-left:0px; \">" +
                                "<p><strong> DailyGames Manager</strong> Lets you connect with your sports team members.</p>" +
                                "</td></tr></table></a>" +
                                "</body></html>";
                        currentAdvertisementID = 1;
                    } else {
                        html_value = "<html><body bgcolor=\"#e2c4f0\">" +
                                "<a style=\"text-decoration:none;\" " +
                                "href=\"" + velraVioUrl + "\">" +
                                "<table><tr>" +
                                "<td style=\"width:20%;\">" +
                                "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAC4AAAA9CAYAAADS+1sCAAANfUlEQVR4nNWae4xdxX3HPzNzzj33uW97jY3XNiE2Ng/HNuJpBGlw2tSBEgUaEVCTqCFUSkxE80dKkiKlL6jaglIppKJRGqRQiaipVAgqlAioCqUIUR41BGxjY2Nj7F3vvd6793XOmfn1j7nrfd317pqlUke6ulfnzpnfd77zm+9v5jejRIT/j0V/JK26eIAD9wiHfiCI7fooTARL3qJrXMn+7z/H0Z+BCsDVTzL0rfXozN6lNLO0jMfH/4m3v/UcR/8RdNYDf+/v4J2795CU71pKU2rJfLzyfIv9d2eo7QEdTf/PtaB4EXz8npMUL+pZCnMfnvGk/DXee0DYfWuG+juzQYN/VtsNr3+hm6MPCba688OaPXPGxXZRfrbMofs11ddBh4Ca5x0HkkDPFbB6V0LPlZl535mjLB64OM3YS1WOPpRn5HEPVi1yjkvi3xu8CVbcepzS5sHFNbAY4JL2UH3tEEcfKjHyOEgKKlysvenFJRAUYPkNMHjzBxTOX4XSbiGvzg/c1q6k8tyzDD8acOIJEAvKcKZDPLu4dpshLLseBn+3RWnLhejotPLZGbjYLlqHf8LoM59n+FEYf9X752JdYlFF/ChioPtiWPY5oeeqH5FdtQvUrFGYDrx15CdUX/0S5Wc1J/4V0vF2rQUyrGZ8T8E07XveDlj/M+iBZZ+Fnu2O0tY/J7P87unATzzV4vjPM9TegtbhKewuEKxSIIJ1gksgTQVRgkIBQhBoTKDQul1/QV480YnUY8kOQXEz9H/KMXCd8WNf/e8MI094P1OmzfDCAKeJo163pImj0bBooykUDONjKU6g1GUYHY3RGqJIk4k0+YJBa9/Z04+CaguAQOMgNPYDTjNw3cRaxbVBLzAeabApjI0lJIkjijS5vKFed/T3BWSKhrhlcQLdAyFGQ7VqyRcMjYZlZNiSzRqKJYP2gzI/S0p5w+0A55G65sJFQkNt3DIyHGMMDAyEdPeFpKl4RrMaUvFkCmCFQtHzozX0DoT09YWkiWPkeEyr5RYXv8VNAa5zpx7M1/HyaEq95ugfCOnqDtBKIalQq1lKpQ4IBJRW5AuG6pgFpwgCRV/7/Uo5ZbxqFw5+GnDbnN9NFIyeSBAnDCwPCQLlJ5mCuOVAIMqZzhPPCcWiIY4dLm1XcJDNaQaWZajXrO/UQsArNQW4G+e0vqKhUkkRgb6B0Nec8EsFtboll9coNXcbJtCEGUW97iZNOTAB9C/LUK+l1GsW7/TzFw/8dLNbKxrjjlbT0r88459NAe2cZzyfN22nnqOIkMsFNJoWZAo4B0Z78NWxlCRx88y3qYwjzIXcWaFcSUhToTwSE7fEv9XW5CR2aKUIQzWvOmQjhbVgrbTldLIdmwo2FSqjyYKEwk93sXSsraFaScnlNcVSwFglZWQ4RhvI5wz5oqHVdOTyGkzb50XmNGwyisB47TehwcaORsPHAQF6+0PGq5ZG3ZHLG3BzM9HWcdvRmLPQbDgGBkJMqOhfFmLbClKvOcbGLNY6spFB6ZQwVBijMDOWNAKIFWybn3IlxVQtSeIIA0WxZMjnjEcjivGqJ2sBjLvZjGtoVC1BoDChOqUWxii6ugO6uiBJhJHjMcooqmMpNvUMKa1I27/fP9zyJkRQSp2aBqWSIYoCgrBt1wGpV5qxMUhaQpiZ2/2CSU5mFkWz6SPcbPp8P7X2mrxseTjpp1awDk6OJjiguzdE4yegCRTOQaWcUCga384M+VTaz5dm0xJG4ZwTfs51qjjBOchEes5eJ4mb/MuB0d5VMIraWIoFD9BOkqPwSmRT8XU7lCiraTZPHxA7A2+zJ4IPNB3rePY8UPzk1JwaEZnAqoEQcG0ZS71U+3c7tCsQhppazS5kcs4uNhWUagfUtmtMKxqcE3RWQ6BI9sfY4xZlFOHqECINWnANIT2QIOMWXTQE60J0XnsP6MSJEoLA23QydzzywJXpiK7ZdBw/GneeAQoSLTDsiP+yTPOlBnJNDtkUEv57DTknBCd88OgI8bggtxRR447oKcFuCok3ZzCjnb1QxJOiJkasQ6U24+Es3AIEgabQZTq3bhRx3VG+f5TWmy1AkcsZem/pQU4KlXtP0Hh8nBghe0GO3utLKCu4UcfJh8YIUeSuykFzduPO+RVo50GRKcDDHvz0nnQ6rRXGQKFgoNOaOacwhy2VvSnK+Dqtf65iN0VEW7MkzzVQ2suoDhV5oz2VKw31m4rk65DPGghmNKwgTYR6zU666bTit3Ve5Utb5NQ+r92poB240kR8n2Z+YqBbo4qq7Yw+AI/cP8rx7w1jxxwqmKLRCsi2g0qfIrM18qDsjHZFEbcErRWz1mwiUNw2hfHS1j3ozIap/qKNRrfXIkHYwV1SwZxlUDtyyM/HQRQqVMi40Hq9hcpMWlUhyKij9WYLZyEtJzS7U6KPZQhXBmCnNx63nFezqSMtDoIu6Ln85CTjmYHfp2tbOz0wYU0Iwwk9ndL1UEHOK0ngIH9zicwVeVwyEVqZDhqIE2H4eItyJWW8mqJzGncwwe1uQZeerKg8q82mI5udGfIT6NkO0cpdk8B19nn6dkwHLt6/G4321irygIdHU55+oc7w8YTayZSGCO72IsHGCIk76652QmYwILM9S7otQ3JZhkYe9jnHoXdjKCjvRgVNmgjOCVFuRuATC33Xgsk/DFN1vOviOjqfP+WQAplIkYsUr7/dYLwFzQTuvG+YVf2G37osx9d2FAlj6DovS/Q3ER984xjJu4n37XYnJtSppy8DAtUoJfl1TLGpuPdgk92/HOPcoZA4ES48N+Lzl2fp7TI+lXEqeDrQReja+vZEcmhyPIrnX0LxInBTWMdvbve/2+K+hyvc9cMTXLe9wPVXF3j2jZjHnmlQfKKBe62FGQro/8M+v1SIHZwTwuoAwWEbfufsmo70pSbF/0n4mbV8UHX0dBkuODeDAX7xVJXymKXYG0xfw7gE+j4F0crtE48mGVfhGyy/AcZewMfoCbo012zLc3jY8fLBlD3vJRw6lpABnj4cs+HyAn3/0SC3P8WedBQvzhFtydL8ZIRLheIzLRr7Ymq/qBI6RbWW8qs+w1tHHG/uifn6jV3svLpIEsOXduTZsC6avW+VFAZvFFQwcgrutBRcUn6Ul6+5jvTkZJ5QgRjFd384wuPP1zn/3IhawxEnQk9Rkylorlgf8hubcizvD8iUNLmzQ0681UA0lFZERE1HXBdefKPJfY9VaNSht6CxDgRhaEWG8wY1X9lZxGSD6UFHLESrYOuTt2MKD3YGjmjee8By4M/AFCZZDxWVquXwwRb/+VZMNYEnX6izZkXAeF3IRTB80rFqMGDD2pDt2/KszQpHhlNeeCdl3aqQp19uUC6nvH/C0t9l6C5o3jmSsH5NyHWX5LhgTcDgymj2LjKtwqa/h2XXT+vPDM1RjhVffIzoLCYiFApIhZ6SYdP6LLd9psCafkVft6beEpb3GpIEvrIjz+io5c29MY//apwgUDz05Dj/9mKd519pcPj9hErVsW5FSDGv2Hck4by1IVvWBly6MWLwrA6gJYbSZui79k9nOE+HTEbYez3rvgO2zjT9TgUdKFxouPy8iNt+s8CXf7vEq3ta3H5zN8+/lXDNlixHRyx9XZqeHkNqhUArBnoMIkIzEbRR7H0vYedlOT53aZZbdpTId7UTrDPV1MWw9o8Ek797xj9zpGAGdt5Ez1XgGjMa8uvvVWdHfHJbnnN64dtfKLG6W/P6vhZbzgkZqaRcsjmHAlYPBliBfF7RaAm5SKOc449v6eLGK3NctS2PyU3kD2egdg1/UtF79YZOEOc+kajvrfHytXm0md2/dpRzqWBjx4lywuFhyyPP1GnEwl/cMUAmsXz/pxX+a19CMYQvf7rAx88OWbMiJJfThDnj1yKdNjqSQtANn/jlQbKr1y4OOMAHjwh7vgmm2Pn/qctgKxw4mlDIgGlvAo6VLcfGHEODAWtWBESR9pnPiS3SXKZtAzb9WBj4zJxb/dMDFzvEvm8f5OjDkyozZ0vARD7Ril+uBVOepSwgH47PHK/6A1j3nV6UrsxV7fTJC2UOse57D1DY6Gf46YoAiZxa6SnVBtsUH/7dApL4rgndV8DQN3/vdKBhoceFjQMjvPY7/aRjH90BlksgezZ84rHdhH0Xzld94eec1Vcsr+zU/nLBEt8WEetPpjf/S53Cxnl80peFIyhtMWx8sO0yS3g5R5yHcd4DslDQsNhLCMs+qzj3Hn8QsCTg23u39X8NfdcuCsvix3zFF3sZutNf5fhQ4MWf6a+9C5bfsOhj6sUDV6bC0K71rPzqhwAvPpyfvQtW3dZ9JsfrZ37twzXO58A9u3n/H0BnWLjx9tn90J2w+o5ulB47E/NnLg869wbr7rqAVV/17C2EeXE+6T50J6z+Ru+ZgoaluNokaQ9HHixz4F6v8XNJpaSAho/9CZx164e+erFEd7KcZvixlLfv8IBm3mNxCZg8bPhboX/HkgSBpbtMBnDyxYS3dwXExybBSwzRGtj4ozrFCxas0/OVpQ2B3ZeGnP/Tgz5b0PSge66Cix55ailBA/5sZsk/rWN/Jb/+usje74ok5Rs/ChtL6yr/h+V/AdZyjDL6xURpAAAAAElFTkSuQmCC\"" +
                                " /></td>" +
                                "<td style=\"width:80%; padding-left:0px; \">" +
                                "<p><strong> DailyGames Manager</strong> Reminds every one in the team about the game</p>" +
                                "</td></tr></table></a>" +
                                "</body></html>";
                        currentAdvertisementID = 0;
                    }
                    // loadData replaces the whole WebView document each time, and the animation
                    // restarts so the viewer sees the swap.
                    advertisements.loadData(html_value, "text/html", "UTF-8");
                    advertisements.startAnimation(anim);
                } catch (Exception e) {
                    // The return still runs the finally block, so a failure while building or
                    // loading a banner skips only that frame and the ten-second cycle continues.
                    return;
                } finally {
                    // Timeline while not paused: first tick at 0.5 s, then 10.5 s, 20.5 s and so
                    // on, alternating banners. Once activityOnPause is true, the tick that is
                    // running does not post again.
                    if (!activityOnPause) {
                        handler.postDelayed(this, 10000);
                    }
                }
            }
        };
        // This first post uses the same 500 ms delay that onResume uses when it restarts the
        // runnable after a pause.
        handler.postDelayed(advRunnable, 500);
    }

    /**
     * Runs on every return to the foreground, including just after onCreate. With provisioning
     * done it restores the banner, registers the receivers and normally rebuilds the list. Without
     * provisioning it sends the user to Registration and closes this screen.
     */
    @Override
    public void onResume() {
        DailygamesUtils.log("---------------------------------- HOME ACTIVITY in RESUME --------------------------------");
        super.onResume();

        // This is the same provisioning test that onPause uses before unregistering, so
        // registration and unregistration happen under matching conditions.
        if (DailygamesUtils.provisioningComplete(this)) {
            if (activityOnPause) {
                // Restarts the same advRunnable instance after a pause, starting after 500 ms just
                // as in executeAdvertisementTask. A tick still pending from before the pause is
                // dropped first, so one chain runs.
                handler.removeCallbacks(advRunnable);
                handler.postDelayed(advRunnable, 500);
                activityOnPause = false;
            }
            DailygamesUtils.log("---------------------------------- HOME ACTIVITY going to register BCR -------------------------------");
            // All six receivers are registered here and removed in onPause, so broadcasts sent
            // while another screen is in front are not delivered to this activity.
            LocalBroadcastManager.getInstance(this).registerReceiver(chatIntentReceiver, chatBroadcastIF);
            LocalBroadcastManager.getInstance(this).registerReceiver(groupDeleteIntentReceiver, groupDeleteBroadcastIF);
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshIntentReceiver, refreshBroadcastIF);
            LocalBroadcastManager.getInstance(this).registerReceiver(invitationIntentReceiver, invitationBroadcastIF);
            LocalBroadcastManager.getInstance(this).registerReceiver(acceptInvitationIntentReceiver, acceptInvitationBroadcastIF);
            LocalBroadcastManager.getInstance(this).registerReceiver(foregroundIntentReceiver, foregroundBroadcastIF);

            // On the first resume after Registration the banner chain is started fresh. This
            // branch also requires a non-empty push ID before calling processPush, a condition
            // onCreate does not have.
            if (goingToRegistrationActivity) {
                executeAdvertisementTask();
                DailygamesUtils.log("<onResume> ---------- JUST GOT BACK AFTER REGISTRATION ---------------");
                DailygamesUtils.log("PUSH STATUS: " + DailygamesUtils.getPushStatus(this));
                DailygamesUtils.log("PUSH ID: " + DailygamesUtils.getPushID(this));
                DailygamesUtils.log("<onResume> ---------- JUST GOT BACK AFTER REGISTRATION ---------------");
                goingToRegistrationActivity = false;
                if (!DailygamesUtils.getPushStatus(this).equalsIgnoreCase("SEND-TO-SERVER") &&
                        DailygamesUtils.checkNetworkStatus(this) &&
                        DailygamesUtils.getPushID(this).length() > 0) {
                    processPush(this);
                }
            }

            // Unless one refresh is being skipped, every path rebuilds the list. getIntent
            // reflects the latest onNewIntent, because onNewIntent calls setIntent.
            if (!skipNextGroupListRefresh) {
                Intent i = getIntent();
                if (i != null) {
                    if (i.getAction() != null) {
                        if (i.getAction().equalsIgnoreCase("in.velravio.dailygames.intent.action.CHAT")) {
                            DailygamesUtils.log("<onResume> CHAT intent nothing doing");
                            String intentGroupID = i.getExtras().getString("groupID");
                            refreshGroupList(intentGroupID);
                        } else {
                            refreshGroupList(null);
                        }
                    } else {
                        refreshGroupList(null);
                    }
                } else {
                    refreshGroupList(null);
                }
            } else {
                // Clearing the flag here limits the skip to one resume. The next resume rebuilds
                // the list again.
                skipNextGroupListRefresh = false;
            }
        } else {
            // Registration is started with SINGLE_TOP and BROUGHT_TO_FRONT, and this activity is
            // finished right after, so the user does not land back on an unprovisioned home
            // screen.
            DailygamesUtils.log("Going to call Registration Activity!");
            Intent intent = new Intent(this, Registration.class);
            intent.setAction("in.velravio.dailygames.API.action.REGISTER");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            goingToRegistrationActivity = true;
            startActivity(intent);
            DailygamesUtils.log("Call Complete Calling Registration Activity!");
            finish();
        }
    }

    /**
     * Starts Qservice with its start action and returns immediately. It takes a View so it can
     * serve as a click handler.
     */
    public void startQService(View v) {
        DailygamesUtils.log("Going to call QService!");
        Intent intent = new Intent(this, Qservice.class);
        intent.setAction("in.velravio.dailygames.API.action.Q_SERVICE_START");
        startService(intent);
        DailygamesUtils.log("Call Complete QService!");
    }

    /**
     * onPause unregisters the receivers only when provisioning is complete, because that is the
     * only case in which onResume registered them.
     */
    @Override
    protected void onPause() {
        super.onPause();

        DailygamesUtils.log("-------------------------------------------------- HOME ACTIVITY in PAUSE ------------------------------------------------------");
        if (DailygamesUtils.provisioningComplete(this)) {
            DailygamesUtils.log("-------------------------------------------------- HOME ACTIVITY going to un-register BCR -------------------------------------------------");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatIntentReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupDeleteIntentReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshIntentReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(invitationIntentReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(acceptInvitationIntentReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundIntentReceiver);
        }
        // Set after unregistering. A banner tick that is already queued still runs once, and its
        // finally block then declines to post again. onResume removes that tick before reposting.
        activityOnPause = true;
    }


    // ************************ BroadcastReceiver to process received unread chats ************************************/
    private BroadcastReceiver chatIntentReceiver = new BroadcastReceiver() {

        // Plays the notification sound and rebuilds the list, so the unread counts that
        // refreshGroupList reads per group are shown.
        @Override
        public void onReceive(Context context, Intent intent) {
            DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");

            String action = intent.getAction();
            DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

            // The filter admits only this action, so the check repeats what the filter already
            // guarantees.
            if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.UNREAD_CHAT_BROADCAST")) {
                DailygamesUtils.notificationSound(Home.this);
                refreshGroupList(null);
            }
        }
    };
    // ************************ BroadcastReceiver to process received unread chats ************************************/

    // ************************ BroadcastReceiver to process received GROUP DELETE message ************************************/
    private BroadcastReceiver groupDeleteIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");

            String action = intent.getAction();
            DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

            if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST")) {
                DailygamesUtils.log("<BroadcastReceiver>---> GROUP_DELETE_BROADCAST");
                // The group name comes from the broadcast's GROUP_NAME extra and is shown in a
                // popup the user can dismiss only with OK.
                String groupName = intent.getExtras().getString("GROUP_NAME");

                try {
                    // deletePopup keeps a final reference to this popup, so its OK button
                    // dismisses this exact dialog even if the shared dialog field is later
                    // replaced by another popup.
                    final Dialog deletePopup = dialog = new Dialog(Home.this, R.style.Theme_Dialog);
                    dialog.setContentView(R.layout.group_delete_popup);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    Button okButton = (Button) dialog.findViewById(R.id.deleteGroupOKButton);
                    TextView groupDeleteMessage = (TextView) dialog.findViewById(R.id.groupDeleteMessage);
                    groupDeleteMessage.setText("Unfortunately ADMIN deleted " + groupName + " group!");

                    okButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // The list is rebuilt before the popup closes, so the deleted
                                // group's row is already gone when the user sees the list again.
                                refreshGroupList(null);
                                deletePopup.dismiss();
                            } catch (Exception e) {
                                DailygamesUtils.log("<groupDeleteIntentReceiver> Exception in dialog: " + e.toString());
                            }
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    DailygamesUtils.log("<groupDeleteIntentReceiver> Exception : " + e.toString());
                }
            }
        }
    };
    // ************************ BroadcastReceiver to process received GROUP DELETE message ************************************/


    // ************************ BroadcastReceiver to process received refresh message ************************************/
    private BroadcastReceiver refreshIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");

            String action = intent.getAction();
            DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

            if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.REFRESH_BROADCAST")) {
                // Rebuilds the list from storage. Whatever stored data the sender changed becomes
                // visible here.
                refreshGroupList(null);
            }
        }
    };
    // ************************ BroadcastReceiver to process received refresh message ************************************/

    // ************************ BroadcastReceiver to process received invitations message ************************************/
    private BroadcastReceiver invitationIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");

            String action = intent.getAction();
            DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

            if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST")) {
                String invitationJson = intent.getExtras().getString("invitationJson");
                // Forwards the invitationJson extra unchanged to Invitation, using the same action
                // and NEW_TASK flag that onCreate uses for a pending invitation.
                Intent inviteIntent = new Intent(context, Invitation.class);
                inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inviteIntent.putExtra("invitationJson", invitationJson);
                inviteIntent.setAction("in.velravio.dailygames.INTENT.action.INVITATION_LIST");
                startActivity(inviteIntent);
            }
        }
    };
    // ************************ BroadcastReceiver to process received invitations message ************************************/

    // ************************ BroadcastReceiver to process received accept invitations message ************************************/
    private BroadcastReceiver acceptInvitationIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");

            String action = intent.getAction();
            DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

            if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.GROUP_ACCEPT_INVITE_BROADCAST")) {
                // GROUP_ID and MEMBER_NAME come from the broadcast. groupName stays empty unless
                // the stored group is found.
                String groupID = intent.getExtras().getString("GROUP_ID");
                String memberName = intent.getExtras().getString("MEMBER_NAME");
                String groupName = "";

                try {
                    // A null result means no stored group matches this ID. A lookup or key failure
                    // is logged, and in both cases groupName stays empty.
                    JSONObject groupObject = DailygamesUtils.getGroupJSONForId(context, groupID);
                    if (groupObject != null) {
                        groupName = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME);
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("<Home><acceptInvitationIntentReceiver> Exception: " + e.toString());
                }

                // The sound and toast appear only for a known group. Example: an ID with no stored
                // group leaves groupName empty, so nothing is shown.
                if (groupName.length() > 0) {
                    DailygamesUtils.notificationSound(Home.this);
                    DailygamesUtils.toastMessageLong(context, memberName + " joined the group " + groupName);
                }
            }
        }
    };
    // ************************ BroadcastReceiver to process received accept invitations message ************************************/

    // ************************ BroadcastReceiver to process received foreground message ************************************/
    private BroadcastReceiver foregroundIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");

            String action = intent.getAction();
            DailygamesUtils.log("<BroadcastReceiver>---> Received ACTION: " + action);

            // Rebuilds the list, the same response as the refresh broadcast.
            if (action.equalsIgnoreCase("in.velravio.dailygames.intent.action.FOREGROUND_BROADCAST")) {
                refreshGroupList(null);
            }
        }
    };
    // ************************ BroadcastReceiver to process received foreground message ************************************/


    public void processPush(Context ctxt) {
        // Moves push setup forward one step per call based on the stored status. PUSH-NOT-READY
        // starts registration when Play services is available, and ID-RECEIVED sends the ID to the
        // server. Every other status, or pushReady being true, does nothing.
        if (!DailygamesUtils.pushReady(ctxt)) {
            DailygamesUtils.log("CURRENT PUSH-STATUS : " + DailygamesUtils.getPushStatus(ctxt));
            switch (DailygamesUtils.getPushStatus(this)) {
                case "PUSH-NOT-READY":
                    // When checkPlayServices returns false, no registration starts. A later call
                    // from onCreate or from onResume after Registration tries again.
                    if (checkPlayServices()) {
                        // Start IntentService to register this application for push messages.
                        DailygamesUtils.log("Starting Registration Service");
                        Intent intent = new Intent(ctxt, RegistrationIntentService.class);
                        startService(intent);
                    }
                    break;

                // The push ID has been obtained but not yet sent, so ApiService is asked to send
                // it.
                case "ID-RECEIVED":
                    callAPIServiceToSendPushID();
                    break;

                case "SEND-TO-SERVER":
                    break;

                case "ERROR":
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Passed as the request code to the error dialog that Play services shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the system's
     * fix dialog and still returns false, so this call starts no registration.
     */
    private boolean checkPlayServices() {
        boolean isAvailable = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Errors the user cannot resolve are only logged, and the method returns false.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                DailygamesUtils.log("<checkPlayServices> This device is not supported");
            }
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Starts ApiService with SEND_PUSH_ID and returns without waiting. Any change of push status
     * must come from the service side.
     */
    public void callAPIServiceToSendPushID() {
        DailygamesUtils.log("Going to call ApiService!");
        Intent intent = new Intent(this, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.SEND_PUSH_ID");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService!");
    }

    /**
     * Opening GroupAdd requires a network connection. Without one, only a toast appears.
     */
    public void addNewGroup(View v) {
        if (DailygamesUtils.checkNetworkStatus(this)) {
            // Cancels the banner tick that is due. onPause, and then onResume with its repost,
            // bring the banner back when the user returns.
            handler.removeCallbacks(advRunnable);
            DailygamesUtils.log("INSIDE ADD GROUP");
            Intent intent = new Intent(this, GroupAdd.class);
            intent.putExtra("ACTION", "ADD");
            startActivity(intent);
        } else {
            DailygamesUtils.toastMessageLong(this, "Please turn ON net connection!");
        }
    }

    /**
     * Builds a popup from the same menu resource that onOptionsItemSelected handles, and its cases
     * repeat that method's actions. A change to one menu action has to be made in both places.
     */
    public void processMainMenu(View v) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.profileEdit:
                        try {
                            // The banner is stopped and the next list refresh is skipped, so
                            // returning from Profile does not rebuild the group list.
                            handler.removeCallbacks(advRunnable);
                            DailygamesUtils.log("INSIDE CHANGE PROFILE");
                            skipNextGroupListRefresh = true;
                            Intent intent = new Intent(context, Profile.class);
                            intent.setAction("in.velravio.dailygames.intent.action.EDIT_USER_PROFILE");
                            startActivity(intent);
                        } catch (Exception e) {
                            DailygamesUtils.log("<processMainMenu> <profileEdit>Exception : " + e.toString());
                        }
                        return true;
                    case R.id.aboutUs:
                        try {
                            Uri uri = Uri.parse(velraVioUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            DailygamesUtils.log("<processMainMenu> <aboutUs>Exception : " + e.toString());
                        }
                        return true;


                    case R.id.contactUs:
                        try {
                            // The email and message buttons each start their intent and then
                            // dismiss the shared dialog field. If another popup replaces that
                            // field first, a click dismisses that popup instead.
                            dialog = new Dialog(context, R.style.Theme_Dialog);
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
                        } catch (Exception e) {
                            DailygamesUtils.log("<processMainMenu> <contactUs>Exception : " + e.toString());
                        }
                        return true;


                    case R.id.share:
                        try {
                            // Share has three outcomes. With no stored info, the app info is
                            // requested and the page link is shared. With info containing
                            // GOOGLE-PLAY-URL, the store link plus the page link is shared. With
                            // info that lacks the key, the result is the same as with no info.
                            if (DailygamesUtils.getAppInfo(context).length() == 0) {
                                DailygamesUtils.toastMessage(context, "Processing your request...");
                                callAPIServiceToShareAppInfo();
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                String extraText = "Here is the  APP for managing all your Daily Games \n" + velraVioUrl;
                                sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                                String subject = "Please check this cool App";
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                            } else {
                                // Stored info that is not valid JSON throws here, the catch logs
                                // it, and nothing is shared.
                                JSONObject appInfoObject = new JSONObject(DailygamesUtils.getAppInfo(context));
                                if (appInfoObject.has("GOOGLE-PLAY-URL")) {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    String extraText = "Here is the  APP for managing all your Daily Games \n" +
                                            appInfoObject.getString("GOOGLE-PLAY-URL") +
                                            "\n\nMore details at \n" + velraVioUrl;
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                                    String subject = "Please check this cool App";
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    sendIntent.setType("text/plain");
                                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                                } else {
                                    // The share sheet opens right away with the fallback text. The
                                    // info requested by the service can only be used on a later
                                    // share.
                                    DailygamesUtils.toastMessage(context, "Processing your request...");
                                    callAPIServiceToShareAppInfo();
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    String extraText = "Here is the  APP for managing all your Daily Games \n" + velraVioUrl;
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                                    String subject = "Please check this cool App";
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    sendIntent.setType("text/plain");
                                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                                }
                            }
                        } catch (Exception e) {
                            DailygamesUtils.log("<processMainMenu> <share>Exception : " + e.toString());
                        }
                        return true;

                    case R.id.help:
                        try {
                            Uri uri = Uri.parse(helpUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            DailygamesUtils.log("<processMainMenu> <Help>Exception : " + e.toString());
                        }
                        return true;


                    case R.id.version:
                        try {
                            dialog = new Dialog(context, R.style.Theme_Dialog);
                            dialog.setContentView(R.layout.app_version);
                            TextView appVersion = (TextView) dialog.findViewById(R.id.appVersion);
                            // The version text is a fixed string. It is not read from the package
                            // or from the stored app info.
                            appVersion.setText("1.10");
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.show();
                        } catch (Exception e) {
                            DailygamesUtils.log("EXCEPTION while showing Version: " + e.toString());
                        }
                        return true;

                    default:
                        // Returning false leaves unknown items unhandled by this listener.
                        return false;
                }
            }
        });
        // The menu is inflated after the listener is set, which is why both menus share item IDs.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_menu, popup.getMenu());
        popup.show();
    }

    /**
     * Starts ApiService with SHARE_APP_INFO and returns without waiting for the info.
     */
    public void callAPIServiceToShareAppInfo() {
        DailygamesUtils.log("Going to call ApiService!");
        Intent intent = new Intent(context, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.SHARE_APP_INFO");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService!");
    }

    /**
     * Packs the subject, details and the user's ID, screen name and mobile number into one JSON
     * string and sends it to ApiService under the ALUGULU-API-DATA extra. A JSON failure is
     * logged, and then no service call is made.
     */
    public void callApiTosendContactUSData(String subject, String details) {
        DailygamesUtils.log("Going to call ApiService!");
        try {
            // ORIGIN is fixed to CONTACT-US. With org.json's put, a null value from one of the
            // getters removes that key from the payload instead of storing null.
            JSONObject contactUsData = new JSONObject();
            contactUsData.put("ORIGIN", "CONTACT-US");
            contactUsData.put("SUBJECT", subject);
            contactUsData.put("DETAILS", details);
            contactUsData.put("ID", DailygamesUtils.getUniqueID(context));
            contactUsData.put("SCREEN_NAME", DailygamesUtils.getScreenName(context));
            contactUsData.put("MOBILE_NUMBER", DailygamesUtils.getMobileNumber(context));

            Intent intent = new Intent(this, ApiService.class);
            intent.setAction("in.velravio.dailygames.API.action.UPDATE_ALUGULU");
            intent.putExtra("ALUGULU-API-DATA", contactUsData.toString());
            startService(intent);
        } catch (Exception e) {
            DailygamesUtils.log("<CONTACT-US><callApiTosendContactUSData> Exception: " + e.toString());
        }
        DailygamesUtils.log("Call Complete ApiService!");
    }

    /**
     * Same steps as the profile menu item: stop the banner, skip the next list refresh and open
     * Profile for editing.
     */
    public void showProfileEdit(View v) {
        handler.removeCallbacks(advRunnable);
        DailygamesUtils.log("INSIDE CHANGE PROFILE");
        skipNextGroupListRefresh = true;
        Intent intent = new Intent(this, Profile.class);
        intent.setAction("in.velravio.dailygames.intent.action.EDIT_USER_PROFILE");
        startActivity(intent);

    }

    /**
     * The subject includes the user's stored mobile number so the message can be told apart.
     */
    public void sendMail(View v) {
        String subject = "DailyGames Feedback from " + DailygamesUtils.getMobileNumber(context);

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@teamplay.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(emailIntent, "Email TeamPlay"));
    }

    /**
     * Opens a messaging app through an smsto URI for a fixed number.
     */
    public void sendWatsapp(View v) {
        try {
            Uri uri = Uri.parse("smsto:+15550100000");
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            // When no app handles smsto, startActivity throws ActivityNotFoundException, and the
            // catch shows a toast instead.
            startActivity(i);
        } catch (Exception e) {
            DailygamesUtils.toastMessageLong(this, "Unable to open Whatsapp!");
        }
    }

    /**
     * The options menu uses the same resource as the popup menu, so the same item IDs reach
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * These cases repeat the popup menu's cases, except that unknown items go to the superclass
     * instead of returning false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.profileEdit:
                try {
                    handler.removeCallbacks(advRunnable);
                    DailygamesUtils.log("INSIDE CHANGE PROFILE");
                    skipNextGroupListRefresh = true;
                    Intent intent = new Intent(context, Profile.class);
                    intent.setAction("in.velravio.dailygames.intent.action.EDIT_USER_PROFILE");
                    startActivity(intent);
                } catch (Exception e) {
                    DailygamesUtils.log("<processMainMenu> <profileEdit>Exception : " + e.toString());
                }
                return true;
            case R.id.aboutUs:
                try {
                    Uri uri = Uri.parse(velraVioUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    DailygamesUtils.log("<processMainMenu> <aboutUs>Exception : " + e.toString());
                }
                return true;


            case R.id.contactUs:
                try {
                    dialog = new Dialog(context, R.style.Theme_Dialog);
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
                } catch (Exception e) {
                    DailygamesUtils.log("<processMainMenu> <contactUs>Exception : " + e.toString());
                }
                return true;


            case R.id.share:
                try {
                    if (DailygamesUtils.getAppInfo(context).length() == 0) {
                        DailygamesUtils.toastMessage(context, "Processing your request...");
                        callAPIServiceToShareAppInfo();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String extraText = "Here is the  APP for managing all your Daily Games \n" + velraVioUrl;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                        String subject = "Please check this cool App";
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                    } else {
                        JSONObject appInfoObject = new JSONObject(DailygamesUtils.getAppInfo(context));
                        if (appInfoObject.has("GOOGLE-PLAY-URL")) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            String extraText = "Here is the  APP for managing all your Daily Games \n" +
                                    appInfoObject.getString("GOOGLE-PLAY-URL") +
                                    "\n\nMore details at \n" + velraVioUrl;
                            sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                            String subject = "Please check this cool App";
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                        } else {
                            DailygamesUtils.toastMessage(context, "Processing your request...");
                            callAPIServiceToShareAppInfo();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            String extraText = "Here is the  APP for managing all your Daily Games \n" + velraVioUrl;
                            sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                            String subject = "Please check this cool App";
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                        }
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("<processMainMenu> <share>Exception : " + e.toString());
                }
                return true;

            case R.id.help:
                try {
                    Uri uri = Uri.parse(helpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    DailygamesUtils.log("<processMainMenu> <Help>Exception : " + e.toString());
                }
                return true;


            case R.id.version:
                try {
                    dialog = new Dialog(context, R.style.Theme_Dialog);
                    dialog.setContentView(R.layout.app_version);
                    TextView appVersion = (TextView) dialog.findViewById(R.id.appVersion);
                    appVersion.setText("1.10");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                } catch (Exception e) {
                    DailygamesUtils.log("EXCEPTION while showing Version: " + e.toString());
                }
                return true;

            default:
                // Unhandled items go to Activity's default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The activity is reused for a new launch intent. Storing that intent with setIntent is what
     * lets the following onResume see its CHAT action and groupID extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the intent that first
        // created the activity.
        setIntent(intent);
        if (intent != null) {
            if (intent.getAction() != null) {
                DailygamesUtils.log("<onNewIntent> Intent Action :" + intent.getAction());
                if (intent.getAction().equalsIgnoreCase("in.velravio.dailygames.intent.action.CHAT")) {
                    DailygamesUtils.log("<onNewIntent> CHAT intent. NOT doing anything");
                }
            }
        }
    }

    /**
     * Rebuilds the list rows from stored JSON each time. Each stored group becomes a row with its
     * truncated name, its unread count and one ID, and an ADD-GROUP row is added while there is
     * room. With no groups, the list shows only the add row.
     */
    public void refreshGroupList(String groupToShow) {

        DailygamesUtils.log("--------------- 1 -------------------------------");
        // The shared bucket is emptied first, so rows never build up across refreshes.
        if (GroupListBucket.size() > 0) {
            DailygamesUtils.log("BEFORE remove all views");
            GroupListBucket.clear();
        }

        DailygamesUtils.log("--------------- 2 -------------------------------");
        // The stored group count decides between parsing the stored list and showing the add row
        // alone.
        int groupCount = DailygamesUtils.getGroupCount(this);
        DailygamesUtils.log("--------------- 3 -------------------------------");

        if (groupCount > 0) {
            try {
                DailygamesUtils.log("--------------- 4 -------------------------------");
                // A stored list that is not a valid JSON array throws here and is caught at the
                // end. The adapter is then left as it was.
                groupListJsonArray = new JSONArray(DailygamesUtils.getGroupList(this));
                DailygamesUtils.log("Number of Items in List ->" + String.valueOf(groupListJsonArray.length()));
                DailygamesUtils.log("All Groups : " + groupListJsonArray.toString());
                for (int i = 0; i < groupListJsonArray.length(); i++) {
                    try {
                        String glGroupLocalID = "";
                        String glGroupUniqueID = "";

                        // A group missing GROUP_ID, GROUP_NAME or SPORTS_NAME throws
                        // JSONException, which is logged, and only that group is left out. The
                        // remaining groups are still listed.
                        JSONObject oneObject = new JSONObject(groupListJsonArray.get(i).toString());
                        // Pulling items from the array
                        String groupID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                        String groupUniqueID, groupName;
                        if (oneObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                            groupUniqueID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                            glGroupUniqueID = groupUniqueID;
                        } else {
                            groupUniqueID = groupID;
                            glGroupLocalID = groupID;
                        }
                        groupName = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME);
                        // The sports name is read only so that a group without it fails and is
                        // skipped. The value itself is not used.
                        oneObject.getString(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME);
                        DailygamesUtils.log("Processing Group : " + groupUniqueID);
                        DailygamesUtils.log("Processing Group : " + groupName);

                        // Names over 18 characters are cut to 18 and given "..." at the end. A
                        // 25-character name becomes 21 characters, and a name of exactly 18 stays
                        // unchanged.
                        if (groupName.length() > 18) {
                            groupName = groupName.substring(0, 18) + "...";
                        }

                        GroupList groupListItem = new GroupList();
                        groupListItem.groupImageID = "";
                        groupListItem.groupName = groupName;
                        // The unread count is looked up by the unique ID when the group has one,
                        // and otherwise by its local ID.
                        groupListItem.unReadCount = DailygamesUtils.getUnReadCountForGroupID(this, groupUniqueID);
                        groupListItem.groupLocalID = glGroupLocalID;
                        groupListItem.groupUniqueID = glGroupUniqueID;
                        GroupListBucket.add(groupListItem);

                    } catch (JSONException e) {
                        DailygamesUtils.log("Exception 2 : " + e.toString());
                    }
                }

                // The limit is compared with the stored array length, so skipped groups still
                // count toward it. Example: with MAX_GROUPS "5", four stored groups get an add row
                // and five get none. A non-numeric MAX_GROUPS throws before the adapter is set.
                if (groupListJsonArray.length() < Integer.valueOf(DailygamesUtils.MAX_GROUPS)) {
                    GroupList groupListItem = new GroupList();
                    groupListItem.groupImageID = "";
                    groupListItem.groupName = "ADD-GROUP";
                    groupListItem.unReadCount = "";
                    GroupListBucket.add(groupListItem);
                }

                // A new adapter over the same bucket is created on every refresh. setAdapter
                // failures are logged and do not stop the long-click setup below.
                GroupListAdapter newGroupListAdapter = new GroupListAdapter(this, GroupListBucket);
                try {
                    groupListView.setAdapter(newGroupListAdapter);
                } catch (Exception e) {
                    DailygamesUtils.log("EXCEPTION in Adapter Setting : " + e.toString());
                }

                // The long-click handler finds the group by the row's IDs, as the click does, since a
                // skipped group leaves the rows out of step with the stored array. The ADD-GROUP
                // row has no IDs, so the lookup throws, the catch logs it and no dialog opens.
                groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    // Returning true consumes the long press, so a click is not also fired for the
                    // same touch.
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int pos, long id) {
                        try {
                            GroupList gl = (GroupList) parent.getItemAtPosition(pos);
                            // A null result from the lookup, for example on the ADD-GROUP row,
                            // fails on the first getString, and the catch logs it.
                            JSONObject oneObject = DailygamesUtils.getGroupJSONForId(context, gl.groupUniqueID.length() > 0 ? gl.groupUniqueID : gl.groupLocalID);

                            dialog = new Dialog(context, R.style.Theme_Dialog);
                            dialog.setContentView(R.layout.group_info);

                            TextView groupNameText = (TextView) dialog.findViewById(R.id.groupNameText);
                            groupNameText.setText(oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME));

                            TextView sportsNameText = (TextView) dialog.findViewById(R.id.sportsNameText);
                            sportsNameText.setText(oneObject.getString(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME));

                            TextView playTimeText = (TextView) dialog.findViewById(R.id.playTimeText);
                            String playTime = oneObject.getString(DailygamesUtils.sharedPreferenceKey_PLAY_TIME);
                            // The time is split by the helper methods. Minutes are padded to two
                            // digits and hours are not: hour 7, minute 5 and ampm 1 display as
                            // "7:05 PM". Any ampm value other than 0 shows PM.
                            int hour = DailygamesUtils.getHR(playTime);
                            int min = DailygamesUtils.getMIN(playTime);
                            int ampm = DailygamesUtils.getAMPM(playTime);
                            String minString;
                            if (min < 10) {
                                minString = "0" + String.valueOf(min);
                            } else {
                                minString = String.valueOf(min);
                            }
                            String hourString = String.valueOf(hour);
                            String ampmString;
                            if (ampm == 0) {
                                ampmString = " AM";
                            } else {
                                ampmString = " PM";
                            }

                            playTimeText.setText(hourString + ":" + minString + ampmString);

                            TextView playDaysText = (TextView) dialog.findViewById(R.id.playDaysText);
                            // Days are found by two-letter substrings. Worked example: "MoWeFr"
                            // gives "Mon " then four spaces, "Wed ", four spaces, "Fri ", four
                            // spaces and nothing for Sun. An empty string leaves the text view as
                            // the layout set it.
                            String playDays = oneObject.getString(DailygamesUtils.sharedPreferenceKey_PLAY_DAYS);
                            String playDaysToDisplay = "";
                            if (playDays.length() > 0) {
                                if (playDays.contains("Mo")) {
                                    playDaysToDisplay = playDaysToDisplay + "Mon ";
                                }
                                if (playDays.contains("Tu")) {
                                    playDaysToDisplay = playDaysToDisplay + "Tue ";
                                } else {
                                    playDaysToDisplay = playDaysToDisplay + "    ";
                                }
                                if (playDays.contains("We")) {
                                    playDaysToDisplay = playDaysToDisplay + "Wed ";
                                } else {
                                    playDaysToDisplay = playDaysToDisplay + "    ";
                                }
                                if (playDays.contains("Th")) {
                                    playDaysToDisplay = playDaysToDisplay + "Thr ";
                                } else {
                                    playDaysToDisplay = playDaysToDisplay + "    ";
                                }
                                if (playDays.contains("Fr")) {
                                    playDaysToDisplay = playDaysToDisplay + "Fri ";
                                } else {
                                    playDaysToDisplay = playDaysToDisplay + "    ";
                                }
                                if (playDays.contains("Sa")) {
                                    playDaysToDisplay = playDaysToDisplay + "Sat ";
                                } else {
                                    playDaysToDisplay = playDaysToDisplay + "    ";
                                }
                                if (playDays.contains("Su")) {
                                    playDaysToDisplay = playDaysToDisplay + "Sun ";
                                }
                                playDaysText.setText(playDaysToDisplay);
                            }

                            // START CODE TO DISPLAY STATUS
                            LinearLayout memberStatusList = (LinearLayout) dialog.findViewById(R.id.memberStatusList);
                            // The status lookup uses GROUP_UNIQUEID. getString throws when the
                            // stored group has no such key, and the catch then logs it and no
                            // dialog is shown.
                            String groupID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                            DailygamesUtils.log("Checking STATUS for group: " + groupID);
                            // The status is JSON whose member-list value is itself a JSON string
                            // that maps member name to status. An empty status string skips the
                            // member section, and the dialog still opens.
                            String statusJson = DailygamesUtils.getStatusForGroupID(context, groupID);
                            DailygamesUtils.log("statusJson: " + statusJson);
                            if (statusJson.length() > 0) {
                                DailygamesUtils.log("-1-");

                                JSONObject statusObject = new JSONObject(statusJson);
                                if (statusObject.has(DailygamesUtils.sharedPreferenceKey_STATUS_MEMBER_LIST)) {
                                    DailygamesUtils.log("-2-");
                                    String detailList = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_MEMBER_LIST);
                                    JSONObject statusDetailObject = new JSONObject(detailList);

                                    DailygamesUtils.log("Status JSON: " + statusDetailObject.toString());

                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    // Three passes over the same keys group the rows as YES, then
                                    // LATE, then NO, and any other value is left out. Example:
                                    // {A:NO, B:YES, C:LATE} shows B, C, A. Within a pass the order
                                    // is whatever keys() returns.
                                    Iterator<String> keys1 = statusDetailObject.keys();

                                    while (keys1.hasNext()) {
                                        String memberName = keys1.next();
                                        String memberStatus = statusDetailObject.getString(memberName);


                                        if (memberStatus.equalsIgnoreCase("YES")) {
                                            DailygamesUtils.log("Member Status : " + statusDetailObject.getString(memberName));

                                            // Each row is inflated without a parent and added to
                                            // the dialog's list, so its layout parameters are set
                                            // when addView runs.
                                            LinearLayout memberStatusRowItem = (LinearLayout) inflater.inflate(R.layout.member_status_item, null);
                                            TextView tvMemberName = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberName);
                                            tvMemberName.setText(memberName);

                                            TextView tvMemberStatus = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberStatus);
                                            tvMemberStatus.setText(memberStatus);

                                            //Adding it to the right Status Layout
                                            memberStatusList.addView(memberStatusRowItem);
                                        }
                                    }

                                    // The second pass adds LATE members below all the YES rows.
                                    Iterator<String> keys2 = statusDetailObject.keys();

                                    while (keys2.hasNext()) {
                                        String memberName = keys2.next();
                                        String memberStatus = statusDetailObject.getString(memberName);
                                        if (memberStatus.equalsIgnoreCase("LATE")) {
                                            DailygamesUtils.log("Member Status : " + statusDetailObject.getString(memberName));

                                            LinearLayout memberStatusRowItem = (LinearLayout) inflater.inflate(R.layout.member_status_item, null);
                                            TextView tvMemberName = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberName);
                                            tvMemberName.setText(memberName);

                                            TextView tvMemberStatus = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberStatus);
                                            tvMemberStatus.setText(memberStatus);

                                            //Adding it to the right Status Layout
                                            memberStatusList.addView(memberStatusRowItem);
                                        }
                                    }

                                    Iterator<String> keys3 = statusDetailObject.keys();

                                    while (keys3.hasNext()) {
                                        String memberName = keys3.next();
                                        String memberStatus = statusDetailObject.getString(memberName);
                                        // The third pass adds NO members last. Statuses are
                                        // compared ignoring case, and the stored text is shown as
                                        // it is.
                                        if (memberStatus.equalsIgnoreCase("NO")) {
                                            DailygamesUtils.log("Member Status : " + statusDetailObject.getString(memberName));

                                            LinearLayout memberStatusRowItem = (LinearLayout) inflater.inflate(R.layout.member_status_item, null);
                                            TextView tvMemberName = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberName);
                                            tvMemberName.setText(memberName);

                                            TextView tvMemberStatus = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberStatus);
                                            tvMemberStatus.setText(memberStatus);

                                            //Adding it to the right Status Layout
                                            memberStatusList.addView(memberStatusRowItem);
                                        }
                                    }
                                }
                            }
                            // END CODE TO DISPLAY STATUS

                            dialog.setCanceledOnTouchOutside(true);
                            // The group-info dialog can be closed with back or an outside touch,
                            // unlike the delete and update popups.
                            dialog.setCancelable(true);
                            dialog.show();
                        } catch (Exception e) {
                            DailygamesUtils.log("EXCEPTION while Setting long click: " + e.toString());
                        }
                        return true;
                    }
                });

            } catch (Exception e) {
                DailygamesUtils.log("Exception 1 : " + e.toString());
            }
        } else {
            // No stored groups: the bucket was just cleared, so it ends up holding the add row
            // alone, at index 0.
            DailygamesUtils.log("--------------- 5 -------------------------------");

            GroupList groupListItem = new GroupList();
            groupListItem.groupImageID = "";
            groupListItem.groupName = "ADD-GROUP";
            groupListItem.unReadCount = "";
            GroupListBucket.add(0, groupListItem);
            GroupListAdapter newGroupListAdapter = new GroupListAdapter(this, GroupListBucket);
            try {
                groupListView.setAdapter(newGroupListAdapter);
            } catch (Exception e) {
                DailygamesUtils.log("EXCEPTION in Adapter Setting : " + e.toString());
            }
        }
    }

    /**
     * Runs one app-info request off the main thread. onPreExecute shows a blocking spinner,
     * doInBackground posts the request and stores a good reply, and onPostExecute removes the
     * spinner and may force an update.
     */
    private class VersionCheck extends AsyncTask<Void, Void, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner keeps the user on the screen until the request finishes or
            // fails.
            progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.setMessage("Please wait...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }

        /**
         * Returns the parsed APP-INFO on success, an object holding only RESULT ERROR when the
         * server reports failure, or an empty object when any exception occurs.
         */
        protected JSONObject doInBackground(Void... noData) {
            JSONObject appInfo = new JSONObject();
            JSONObject apiJSON = new JSONObject();

            try {
                String user = DailygamesUtils.getUserProfileJSON(context);

                // The request carries a fixed ACTION, a fixed EYECATCHER value and the profile
                // JSON string as DATA.
                apiJSON.put("ACTION", "GET_APP_INFO");
                apiJSON.put("EYECATCHER", "EYECATCHER_PLACEHOLDER");
                apiJSON.put("DATA", user);

                DailygamesUtils.log("Going to call http post for GET_APP_INFO!");

                // The endpoint is the stored server address with the "gai" path appended. A reply
                // that is not JSON throws, and an empty object is returned.
                String apiResult = DailygamesUtils.executePostAPI(DailygamesUtils.getIPAddress(context) + "gai", apiJSON.toString());
                DailygamesUtils.log("ASYNC TASK PostApi Result : " + apiResult);

                JSONObject apiResultJSON = new JSONObject(apiResult);
                // Only RETURN-CODE OK, compared ignoring case, counts as success. APP-INFO arrives
                // as a JSON string, and it is saved so the next onCreate compares against it.
                if (apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")) {
                    DailygamesUtils.log("RECEIVED APP INFO FROM SERVER");
                    appInfo = new JSONObject(apiResultJSON.getString("APP-INFO"));
                    DailygamesUtils.setAppInfo(context, appInfo.toString());
                } else {
                    // The error object has no APP-VERSION, so onPostExecute's getString throws and
                    // no update dialog appears.
                    appInfo.put("RESULT", "ERROR");
                    DailygamesUtils.log("SERVER ERROR processing GET_APP_INFO" + apiResultJSON.toString());
                }

            } catch (Exception e) {
                DailygamesUtils.log("<VersionCheck> Exception : " + e.toString());
            }
            // appInfo is never null, so onPostExecute can call methods on it without a null check.
            return appInfo;
        }


        /**
         * doInBackground never publishes progress, so this method is never given any work.
         */
        protected void onProgressUpdate(Void... progress) {
        }


        /**
         * Shows the forced-update popup only when the fetched version is above 11 and FORCE-UPDATE
         * equals YES, ignoring case. Every other outcome lets the user carry on.
         */
        protected void onPostExecute(JSONObject result) {
            // The spinner is dismissed before anything that can throw, so it goes away even when
            // the reply lacks APP-VERSION or the version is not numeric.
            progress.dismiss();
            try {
                int versionCode = 11;
                // Example: a reply with version "12" and FORCE-UPDATE "yes" shows the popup. "12"
                // with FORCE-UPDATE "NO", or a reply without that key, shows nothing.
                if (Integer.valueOf(result.getString("APP-VERSION")) > versionCode) {
                    if (result.has("FORCE-UPDATE")) {
                        if (result.getString("FORCE-UPDATE").equalsIgnoreCase("YES")) {

                            //Display app update Dialog
                            try {
                                dialog = new Dialog(context, R.style.Theme_Dialog);
                                // Reuses the group-delete popup layout and replaces its title and
                                // message. The popup cannot be cancelled, so OK is the only way to
                                // close it.
                                dialog.setContentView(R.layout.group_delete_popup);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                TextView appUpdateTitle = (TextView) dialog.findViewById(R.id.groupDeleteTitle);
                                appUpdateTitle.setText("APP UPDATE");
                                TextView groupDeleteMessage = (TextView) dialog.findViewById(R.id.groupDeleteMessage);
                                groupDeleteMessage.setText("There is a new version of the app available. " +
                                        "You can not continue using the app without updating it. " +
                                        "Please click OK and we will take you to Play Store " +
                                        "and you can update your DailyGames Manager.");
                                Button okButton = (Button) dialog.findViewById(R.id.deleteGroupOKButton);

                                // OK opens the app's store page by package ID and finishes this
                                // activity. If no app handles the store URI, the error is logged
                                // and the popup stays open.
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                            marketIntent.setData(Uri.parse("market://details?id=" + "in.velravio.dailygames"));
                                            startActivity(marketIntent);
                                            finish();
                                        } catch (Exception e) {
                                            DailygamesUtils.log("<Home><VersionCheck><App Update> Exception in dialog: " + e.toString());
                                        }
                                    }
                                });

                                dialog.show();
                            } catch (Exception e) {
                                DailygamesUtils.log("<Home> <VersionCheck> <App Update Dialog>Exception : " + e.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DailygamesUtils.log("<Home><VersionCheck><App Update> Exception in <onPostExecute>: " + e.toString());
            }
        }
    }
}
