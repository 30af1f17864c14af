/*
 * Runs the home screen: one ViewFlipper page per stored group, showing member rows, yes/no/late
 * counts and a chat list, followed by an add-group page while the group count is below the limit.
 * A banner WebView alternates between two HTML snippets. The screen also drives push registration,
 * opens pending invitations, sends text and photo chats, and refreshes status counts through
 * MyAsyncTask. groupListJsonArray, the flipper children, chatMessageBucket, chatAdapterBucket and
 * memberListArray are all addressed by the same page index, so refreshViewFlipper must rebuild
 * them together. onResume registers the local broadcast receiver and rebuilds the pages; onPause
 * unregisters the receiver and stops the banner loop.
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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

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
 * All screen state lives in instance fields shared by the lifecycle callbacks, the click handlers,
 * the broadcast receiver and the inner MyAsyncTask, which reads and writes several of them
 * directly.
 */
public class HomeBackup extends Activity {

    /**
     * getOutputMediaFile uses these values to pick the IMG_ .jpg or VID_ .mp4 name; any other
     * value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Passed only to the Play services error dialog; onActivityResult acts on request codes 256
     * and 257 only, so a result returned with this code is just logged.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * One list per group that has members. When a status record exists it comes first, followed by
     * each non-deleted member object. The order matches the child views of that page's member
     * container, which lets showMemberPopup turn a tapped row's child index into a list index.
     */
    private List<List<JSONObject>> memberListArray = new ArrayList<List<JSONObject>>();
    Context context;
    ViewFlipper groupFlipper;
    WebView advertisements;
    LinearLayout groupMemberContainer;
    HorizontalScrollView groupMemberScrollView;
    JSONArray groupListJsonArray;
    /**
     * The banner loop; it reposts itself every 10 seconds until activityOnPause is set, and
     * onResume posts it again.
     */
    Runnable advRunnable;
    String html_value = "";
    /**
     * Toggles between 0 and 1 so that each run of advRunnable shows the other of the two banners.
     */
    int currentAdvertisementID = 0;
    boolean activityOnPause = false;
    /**
     * X coordinate from the last ACTION_DOWN, compared with the ACTION_UP position to decide the
     * swipe direction.
     */
    float lastX;
    final Handler handler = new Handler();
    Animation anim;
    /**
     * Chat lists indexed by flipper page. Each list is the backing data of the adapter at the same
     * index in chatAdapterBucket, so adding a message to it and calling notifyDataSetChanged on
     * that adapter updates the page.
     */
    private List<List<ChatMessage>> chatMessageBucket = new ArrayList<List<ChatMessage>>();
    private List<Chatadapter> chatAdapterBucket = new ArrayList<Chatadapter>();
    String uniqueID = "";
    IntentFilter chatBroadcastIF;
    Dialog dialog;
    String userProfileJSONString;
    View viewToProcess;
    String chatJSON = "";
    /**
     * 99 is the "no page to restore" sentinel. Any other value is applied by refreshViewFlipper
     * after a rebuild and then reset to 99.
     */
    int currentFlipperPosition = 99;
    AsyncTask myAsyncTask;
    /**
     * Handed from onActivityResult to MyAsyncTask.doInBackground, which scales, saves and recycles
     * it.
     */
    Bitmap chatImageBitMap;
    String imageUniqueID = "";
    ProgressDialog progress;
    /**
     * Set before leaving for the profile editor or the gallery so the next onResume skips one
     * rebuild and the current page stays as it is; onResume clears it again.
     */
    boolean noNeedToRefreshViewFlipper = false;
    boolean goingToRegistrationActivity = false;
    /**
     * Tells doInBackground and onPostExecute which request the running MyAsyncTask carries. It
     * must be set before execute, and as a single field it always reflects the most recently
     * started task.
     */
    String asyncTaskAction = "";
    /**
     * Group whose page refreshViewFlipper reopens after a successful GET_GROUP_STATUS; cleared
     * once that refresh has run.
     */
    String getGroupStatusGroupID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.homepage);
        groupFlipper = (ViewFlipper) findViewById(R.id.groupFlipper);
        advertisements = (WebView) findViewById(R.id.advertisements);
        anim = AnimationUtils.loadAnimation(this, R.anim.advertisement_anim);
        // The receiver is registered with LocalBroadcastManager in onResume, so these actions are
        // delivered only from inside the app process and only while the screen is resumed.
        chatBroadcastIF = new IntentFilter();
        chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.CHAT_BROADCAST");
        chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.NEW_GROUP_BROADCAST");
        chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_STATUS_BROADCAST");
        chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST");
        chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST");
        chatBroadcastIF.addAction("in.velravio.dailygames.intent.action.REFRESH_BROADCAST");

        // When provisioning is not complete, nothing else is set up here; onResume then sends the
        // user to Registration.
        if (DailygamesUtils.provisioningComplete(this)) {
            DailygamesUtils.log("PROVISIONING IS COMPLETE");
            userProfileJSONString = DailygamesUtils.getUserProfileJSON(this);
            DailygamesUtils.log(userProfileJSONString);
            // Push setup is retried only while the stored status is not yet SEND-TO-SERVER and a
            // network is available.
            if (!(DailygamesUtils.getPushStatus(this).equalsIgnoreCase("SEND-TO-SERVER"))
                    && DailygamesUtils.checkNetworkStatus(this)) {
                processPush(this);
            }
            String invitationList = DailygamesUtils.getInvitationList(this);
            DailygamesUtils.log("Invittions---> " + DailygamesUtils.getInvitationList(this));
            // A stored empty list "[]" skips parsing. Any other string is parsed, and a parse
            // failure is caught by the outer handler and logged.
            if (!invitationList.equalsIgnoreCase("[]")) {
                try {
                    JSONArray jArray = new JSONArray(invitationList);
                    JSONObject pendingInvitation = new JSONObject();
                    DailygamesUtils.log("EMPTY JSON: " + pendingInvitation.toString());

                    // Keeps the last REQUESTED entry it finds. For entries [ACCEPTED, REQUESTED X,
                    // REQUESTED Y], Y is opened, and the remaining invites have to be handled on a
                    // later launch.
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            JSONObject oneObject = new JSONObject(jArray.get(i).toString());
                            if (oneObject.getString(DailygamesUtils.sharedPreferenceKey_INVITATION_STATUS).equalsIgnoreCase("REQUESTED")) {
                                pendingInvitation = oneObject;
                            }
                        } catch (JSONException e) {
                            DailygamesUtils.log("Exception 1 while processing INVITATION list: " + e.toString());
                        }
                    }
                    DailygamesUtils.log("No:of pending INVITATION: " + pendingInvitation.length());
                    // pendingInvitation starts as an empty object, so "{}" means no REQUESTED
                    // entry was found and no screen is opened.
                    if (!pendingInvitation.toString().equalsIgnoreCase("{}")) {
                        DailygamesUtils.toastMessage(this,
                                "You have pending invites. Please note we need net access to complete this process");
                        Intent intent = new Intent(this, Invitation.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("invitationJson", pendingInvitation.toString());
                        intent.setAction("in.velravio.dailygames.INTENT.action.INVITATION_LIST");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    DailygamesUtils.log("Exception 2 while processing INVITATION list: " + e.toString());
                }
            }
            // Cached device id, sent as CREATOR in requests and compared with member ids to detect
            // the user's own row or admin rights.
            uniqueID = DailygamesUtils.getUniqueID(this);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            executeAdvertisementTask();
        } else {
            DailygamesUtils.log("PROVISIONING IS NOT COMPLETE and STILL in HOME screen. Some thing is <WRONG>");
        }
    }

    /**
     * Defines the banner loop and posts its first run after 500 ms. Each run swaps the HTML, loads
     * it into the WebView and plays the banner animation.
     */
    public void executeAdvertisementTask() {
        advRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentAdvertisementID == 0) {
                        html_value = "<html><body><a href=\"http://www.teamplay.example\"><table><tr><td style=\"width:20%; \"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAC4AAAA9CAYAAADS+1sCAAANfUlEQVR4nNWae4xdxX3HPzNzzj33uW97jY3XNiE2Ng/HNuJpBGlw2tSBEgUaEVCTqCFUSkxE80dKkiKlL6jaglIppKJRGqRQiaipVAgqlAioCqUIUR41BGxjY2Nj7F3vvd6793XOmfn1j7nrfd317pqlUke6ulfnzpnfd77zm+9v5jejRIT/j0V/JK26eIAD9wiHfiCI7fooTARL3qJrXMn+7z/H0Z+BCsDVTzL0rfXozN6lNLO0jMfH/4m3v/UcR/8RdNYDf+/v4J2795CU71pKU2rJfLzyfIv9d2eo7QEdTf/PtaB4EXz8npMUL+pZCnMfnvGk/DXee0DYfWuG+juzQYN/VtsNr3+hm6MPCba688OaPXPGxXZRfrbMofs11ddBh4Ca5x0HkkDPFbB6V0LPlZl535mjLB64OM3YS1WOPpRn5HEPVi1yjkvi3xu8CVbcepzS5sHFNbAY4JL2UH3tEEcfKjHyOEgKKlysvenFJRAUYPkNMHjzBxTOX4XSbiGvzg/c1q6k8tyzDD8acOIJEAvKcKZDPLu4dpshLLseBn+3RWnLhejotPLZGbjYLlqHf8LoM59n+FEYf9X752JdYlFF/ChioPtiWPY5oeeqH5FdtQvUrFGYDrx15CdUX/0S5Wc1J/4V0vF2rQUyrGZ8T8E07XveDlj/M+iBZZ+Fnu2O0tY/J7P87unATzzV4vjPM9TegtbhKewuEKxSIIJ1gksgTQVRgkIBQhBoTKDQul1/QV480YnUY8kOQXEz9H/KMXCd8WNf/e8MI094P1OmzfDCAKeJo163pImj0bBooykUDONjKU6g1GUYHY3RGqJIk4k0+YJBa9/Z04+CaguAQOMgNPYDTjNw3cRaxbVBLzAeabApjI0lJIkjijS5vKFed/T3BWSKhrhlcQLdAyFGQ7VqyRcMjYZlZNiSzRqKJYP2gzI/S0p5w+0A55G65sJFQkNt3DIyHGMMDAyEdPeFpKl4RrMaUvFkCmCFQtHzozX0DoT09YWkiWPkeEyr5RYXv8VNAa5zpx7M1/HyaEq95ugfCOnqDtBKIalQq1lKpQ4IBJRW5AuG6pgFpwgCRV/7/Uo5ZbxqFw5+GnDbnN9NFIyeSBAnDCwPCQLlJ5mCuOVAIMqZzhPPCcWiIY4dLm1XcJDNaQaWZajXrO/UQsArNQW4G+e0vqKhUkkRgb6B0Nec8EsFtboll9coNXcbJtCEGUW97iZNOTAB9C/LUK+l1GsW7/TzFw/8dLNbKxrjjlbT0r88459NAe2cZzyfN22nnqOIkMsFNJoWZAo4B0Z78NWxlCRx88y3qYwjzIXcWaFcSUhToTwSE7fEv9XW5CR2aKUIQzWvOmQjhbVgrbTldLIdmwo2FSqjyYKEwk93sXSsraFaScnlNcVSwFglZWQ4RhvI5wz5oqHVdOTyGkzb50XmNGwyisB47TehwcaORsPHAQF6+0PGq5ZG3ZHLG3BzM9HWcdvRmLPQbDgGBkJMqOhfFmLbClKvOcbGLNY6spFB6ZQwVBijMDOWNAKIFWybn3IlxVQtSeIIA0WxZMjnjEcjivGqJ2sBjLvZjGtoVC1BoDChOqUWxii6ugO6uiBJhJHjMcooqmMpNvUMKa1I27/fP9zyJkRQSp2aBqWSIYoCgrBt1wGpV5qxMUhaQpiZ2/2CSU5mFkWz6SPcbPp8P7X2mrxseTjpp1awDk6OJjiguzdE4yegCRTOQaWcUCga384M+VTaz5dm0xJG4ZwTfs51qjjBOchEes5eJ4mb/MuB0d5VMIraWIoFD9BOkqPwSmRT8XU7lCiraTZPHxA7A2+zJ4IPNB3rePY8UPzk1JwaEZnAqoEQcG0ZS71U+3c7tCsQhppazS5kcs4uNhWUagfUtmtMKxqcE3RWQ6BI9sfY4xZlFOHqECINWnANIT2QIOMWXTQE60J0XnsP6MSJEoLA23QydzzywJXpiK7ZdBw/GneeAQoSLTDsiP+yTPOlBnJNDtkUEv57DTknBCd88OgI8bggtxRR447oKcFuCok3ZzCjnb1QxJOiJkasQ6U24+Es3AIEgabQZTq3bhRx3VG+f5TWmy1AkcsZem/pQU4KlXtP0Hh8nBghe0GO3utLKCu4UcfJh8YIUeSuykFzduPO+RVo50GRKcDDHvz0nnQ6rRXGQKFgoNOaOacwhy2VvSnK+Dqtf65iN0VEW7MkzzVQ2suoDhV5oz2VKw31m4rk65DPGghmNKwgTYR6zU666bTit3Ve5Utb5NQ+r92poB240kR8n2Z+YqBbo4qq7Yw+AI/cP8rx7w1jxxwqmKLRCsi2g0qfIrM18qDsjHZFEbcErRWz1mwiUNw2hfHS1j3ozIap/qKNRrfXIkHYwV1SwZxlUDtyyM/HQRQqVMi40Hq9hcpMWlUhyKij9WYLZyEtJzS7U6KPZQhXBmCnNx63nFezqSMtDoIu6Ln85CTjmYHfp2tbOz0wYU0Iwwk9ndL1UEHOK0ngIH9zicwVeVwyEVqZDhqIE2H4eItyJWW8mqJzGncwwe1uQZeerKg8q82mI5udGfIT6NkO0cpdk8B19nn6dkwHLt6/G4321irygIdHU55+oc7w8YTayZSGCO72IsHGCIk76652QmYwILM9S7otQ3JZhkYe9jnHoXdjKCjvRgVNmgjOCVFuRuATC33Xgsk/DFN1vOviOjqfP+WQAplIkYsUr7/dYLwFzQTuvG+YVf2G37osx9d2FAlj6DovS/Q3ER984xjJu4n37XYnJtSppy8DAtUoJfl1TLGpuPdgk92/HOPcoZA4ES48N+Lzl2fp7TI+lXEqeDrQReja+vZEcmhyPIrnX0LxInBTWMdvbve/2+K+hyvc9cMTXLe9wPVXF3j2jZjHnmlQfKKBe62FGQro/8M+v1SIHZwTwuoAwWEbfufsmo70pSbF/0n4mbV8UHX0dBkuODeDAX7xVJXymKXYG0xfw7gE+j4F0crtE48mGVfhGyy/AcZewMfoCbo012zLc3jY8fLBlD3vJRw6lpABnj4cs+HyAn3/0SC3P8WedBQvzhFtydL8ZIRLheIzLRr7Ymq/qBI6RbWW8qs+w1tHHG/uifn6jV3svLpIEsOXduTZsC6avW+VFAZvFFQwcgrutBRcUn6Ul6+5jvTkZJ5QgRjFd384wuPP1zn/3IhawxEnQk9Rkylorlgf8hubcizvD8iUNLmzQ0681UA0lFZERE1HXBdefKPJfY9VaNSht6CxDgRhaEWG8wY1X9lZxGSD6UFHLESrYOuTt2MKD3YGjmjee8By4M/AFCZZDxWVquXwwRb/+VZMNYEnX6izZkXAeF3IRTB80rFqMGDD2pDt2/KszQpHhlNeeCdl3aqQp19uUC6nvH/C0t9l6C5o3jmSsH5NyHWX5LhgTcDgymj2LjKtwqa/h2XXT+vPDM1RjhVffIzoLCYiFApIhZ6SYdP6LLd9psCafkVft6beEpb3GpIEvrIjz+io5c29MY//apwgUDz05Dj/9mKd519pcPj9hErVsW5FSDGv2Hck4by1IVvWBly6MWLwrA6gJYbSZui79k9nOE+HTEbYez3rvgO2zjT9TgUdKFxouPy8iNt+s8CXf7vEq3ta3H5zN8+/lXDNlixHRyx9XZqeHkNqhUArBnoMIkIzEbRR7H0vYedlOT53aZZbdpTId7UTrDPV1MWw9o8Ek797xj9zpGAGdt5Ez1XgGjMa8uvvVWdHfHJbnnN64dtfKLG6W/P6vhZbzgkZqaRcsjmHAlYPBliBfF7RaAm5SKOc449v6eLGK3NctS2PyU3kD2egdg1/UtF79YZOEOc+kajvrfHytXm0md2/dpRzqWBjx4lywuFhyyPP1GnEwl/cMUAmsXz/pxX+a19CMYQvf7rAx88OWbMiJJfThDnj1yKdNjqSQtANn/jlQbKr1y4OOMAHjwh7vgmm2Pn/qctgKxw4mlDIgGlvAo6VLcfGHEODAWtWBESR9pnPiS3SXKZtAzb9WBj4zJxb/dMDFzvEvm8f5OjDkyozZ0vARD7Ril+uBVOepSwgH47PHK/6A1j3nV6UrsxV7fTJC2UOse57D1DY6Gf46YoAiZxa6SnVBtsUH/7dApL4rgndV8DQN3/vdKBhoceFjQMjvPY7/aRjH90BlksgezZ84rHdhH0Xzld94eec1Vcsr+zU/nLBEt8WEetPpjf/S53Cxnl80peFIyhtMWx8sO0yS3g5R5yHcd4DslDQsNhLCMs+qzj3Hn8QsCTg23u39X8NfdcuCsvix3zFF3sZutNf5fhQ4MWf6a+9C5bfsOhj6sUDV6bC0K71rPzqhwAvPpyfvQtW3dZ9JsfrZ37twzXO58A9u3n/H0BnWLjx9tn90J2w+o5ulB47E/NnLg869wbr7rqAVV/17C2EeXE+6T50J6z+Ru+ZgoaluNokaQ9HHixz4F6v8XNJpaSAho/9CZx164e+erFEd7KcZvixlLfv8IBm3mNxCZg8bPhboX/HkgSBpbtMBnDyxYS3dwXExybBSwzRGtj4ozrFCxas0/OVpQ2B3ZeGnP/Tgz5b0PSge66Cix55ailBA/5sZsk/rWN/Jb/+usje74ok5Rs/ChtL6yr/h+V/AdZyjDL6xURpAAAAAElFTkSuQmCC\" /></td><td style=\"width:80%; padding-left:0px; \"><p><strong> DailyGames Manager</strong> Lets you connect with your sports team members.</p></td></tr></table></a></body></html>";
                        currentAdvertisementID = 1;
                    } else {
                        html_value = "<html><body bgcolor=\"#e2c4f0\"><a href=\"http://www.teamplay.example\"><table><tr><td style=\"width:20%;\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAC4AAAA9CAYAAADS+1sCAAANfUlEQVR4nNWae4xdxX3HPzNzzj33uW97jY3XNiE2Ng/HNuJpBGlw2tSBEgUaEVCTqCFUSkxE80dKkiKlL6jaglIppKJRGqRQiaipVAgqlAioCqUIUR41BGxjY2Nj7F3vvd6793XOmfn1j7nrfd317pqlUke6ulfnzpnfd77zm+9v5jejRIT/j0V/JK26eIAD9wiHfiCI7fooTARL3qJrXMn+7z/H0Z+BCsDVTzL0rfXozN6lNLO0jMfH/4m3v/UcR/8RdNYDf+/v4J2795CU71pKU2rJfLzyfIv9d2eo7QEdTf/PtaB4EXz8npMUL+pZCnMfnvGk/DXee0DYfWuG+juzQYN/VtsNr3+hm6MPCba688OaPXPGxXZRfrbMofs11ddBh4Ca5x0HkkDPFbB6V0LPlZl535mjLB64OM3YS1WOPpRn5HEPVi1yjkvi3xu8CVbcepzS5sHFNbAY4JL2UH3tEEcfKjHyOEgKKlysvenFJRAUYPkNMHjzBxTOX4XSbiGvzg/c1q6k8tyzDD8acOIJEAvKcKZDPLu4dpshLLseBn+3RWnLhejotPLZGbjYLlqHf8LoM59n+FEYf9X752JdYlFF/ChioPtiWPY5oeeqH5FdtQvUrFGYDrx15CdUX/0S5Wc1J/4V0vF2rQUyrGZ8T8E07XveDlj/M+iBZZ+Fnu2O0tY/J7P87unATzzV4vjPM9TegtbhKewuEKxSIIJ1gksgTQVRgkIBQhBoTKDQul1/QV480YnUY8kOQXEz9H/KMXCd8WNf/e8MI094P1OmzfDCAKeJo163pImj0bBooykUDONjKU6g1GUYHY3RGqJIk4k0+YJBa9/Z04+CaguAQOMgNPYDTjNw3cRaxbVBLzAeabApjI0lJIkjijS5vKFed/T3BWSKhrhlcQLdAyFGQ7VqyRcMjYZlZNiSzRqKJYP2gzI/S0p5w+0A55G65sJFQkNt3DIyHGMMDAyEdPeFpKl4RrMaUvFkCmCFQtHzozX0DoT09YWkiWPkeEyr5RYXv8VNAa5zpx7M1/HyaEq95ugfCOnqDtBKIalQq1lKpQ4IBJRW5AuG6pgFpwgCRV/7/Uo5ZbxqFw5+GnDbnN9NFIyeSBAnDCwPCQLlJ5mCuOVAIMqZzhPPCcWiIY4dLm1XcJDNaQaWZajXrO/UQsArNQW4G+e0vqKhUkkRgb6B0Nec8EsFtboll9coNXcbJtCEGUW97iZNOTAB9C/LUK+l1GsW7/TzFw/8dLNbKxrjjlbT0r88459NAe2cZzyfN22nnqOIkMsFNJoWZAo4B0Z78NWxlCRx88y3qYwjzIXcWaFcSUhToTwSE7fEv9XW5CR2aKUIQzWvOmQjhbVgrbTldLIdmwo2FSqjyYKEwk93sXSsraFaScnlNcVSwFglZWQ4RhvI5wz5oqHVdOTyGkzb50XmNGwyisB47TehwcaORsPHAQF6+0PGq5ZG3ZHLG3BzM9HWcdvRmLPQbDgGBkJMqOhfFmLbClKvOcbGLNY6spFB6ZQwVBijMDOWNAKIFWybn3IlxVQtSeIIA0WxZMjnjEcjivGqJ2sBjLvZjGtoVC1BoDChOqUWxii6ugO6uiBJhJHjMcooqmMpNvUMKa1I27/fP9zyJkRQSp2aBqWSIYoCgrBt1wGpV5qxMUhaQpiZ2/2CSU5mFkWz6SPcbPp8P7X2mrxseTjpp1awDk6OJjiguzdE4yegCRTOQaWcUCga384M+VTaz5dm0xJG4ZwTfs51qjjBOchEes5eJ4mb/MuB0d5VMIraWIoFD9BOkqPwSmRT8XU7lCiraTZPHxA7A2+zJ4IPNB3rePY8UPzk1JwaEZnAqoEQcG0ZS71U+3c7tCsQhppazS5kcs4uNhWUagfUtmtMKxqcE3RWQ6BI9sfY4xZlFOHqECINWnANIT2QIOMWXTQE60J0XnsP6MSJEoLA23QydzzywJXpiK7ZdBw/GneeAQoSLTDsiP+yTPOlBnJNDtkUEv57DTknBCd88OgI8bggtxRR447oKcFuCok3ZzCjnb1QxJOiJkasQ6U24+Es3AIEgabQZTq3bhRx3VG+f5TWmy1AkcsZem/pQU4KlXtP0Hh8nBghe0GO3utLKCu4UcfJh8YIUeSuykFzduPO+RVo50GRKcDDHvz0nnQ6rRXGQKFgoNOaOacwhy2VvSnK+Dqtf65iN0VEW7MkzzVQ2suoDhV5oz2VKw31m4rk65DPGghmNKwgTYR6zU666bTit3Ve5Utb5NQ+r92poB240kR8n2Z+YqBbo4qq7Yw+AI/cP8rx7w1jxxwqmKLRCsi2g0qfIrM18qDsjHZFEbcErRWz1mwiUNw2hfHS1j3ozIap/qKNRrfXIkHYwV1SwZxlUDtyyM/HQRQqVMi40Hq9hcpMWlUhyKij9WYLZyEtJzS7U6KPZQhXBmCnNx63nFezqSMtDoIu6Ln85CTjmYHfp2tbOz0wYU0Iwwk9ndL1UEHOK0ngIH9zicwVeVwyEVqZDhqIE2H4eItyJWW8mqJzGncwwe1uQZeerKg8q82mI5udGfIT6NkO0cpdk8B19nn6dkwHLt6/G4321irygIdHU55+oc7w8YTayZSGCO72IsHGCIk76652QmYwILM9S7otQ3JZhkYe9jnHoXdjKCjvRgVNmgjOCVFuRuATC33Xgsk/DFN1vOviOjqfP+WQAplIkYsUr7/dYLwFzQTuvG+YVf2G37osx9d2FAlj6DovS/Q3ER984xjJu4n37XYnJtSppy8DAtUoJfl1TLGpuPdgk92/HOPcoZA4ES48N+Lzl2fp7TI+lXEqeDrQReja+vZEcmhyPIrnX0LxInBTWMdvbve/2+K+hyvc9cMTXLe9wPVXF3j2jZjHnmlQfKKBe62FGQro/8M+v1SIHZwTwuoAwWEbfufsmo70pSbF/0n4mbV8UHX0dBkuODeDAX7xVJXymKXYG0xfw7gE+j4F0crtE48mGVfhGyy/AcZewMfoCbo012zLc3jY8fLBlD3vJRw6lpABnj4cs+HyAn3/0SC3P8WedBQvzhFtydL8ZIRLheIzLRr7Ymq/qBI6RbWW8qs+w1tHHG/uifn6jV3svLpIEsOXduTZsC6avW+VFAZvFFQwcgrutBRcUn6Ul6+5jvTkZJ5QgRjFd384wuPP1zn/3IhawxEnQk9Rkylorlgf8hubcizvD8iUNLmzQ0681UA0lFZERE1HXBdefKPJfY9VaNSht6CxDgRhaEWG8wY1X9lZxGSD6UFHLESrYOuTt2MKD3YGjmjee8By4M/AFCZZDxWVquXwwRb/+VZMNYEnX6izZkXAeF3IRTB80rFqMGDD2pDt2/KszQpHhlNeeCdl3aqQp19uUC6nvH/C0t9l6C5o3jmSsH5NyHWX5LhgTcDgymj2LjKtwqa/h2XXT+vPDM1RjhVffIzoLCYiFApIhZ6SYdP6LLd9psCafkVft6beEpb3GpIEvrIjz+io5c29MY//apwgUDz05Dj/9mKd519pcPj9hErVsW5FSDGv2Hck4by1IVvWBly6MWLwrA6gJYbSZui79k9nOE+HTEbYez3rvgO2zjT9TgUdKFxouPy8iNt+s8CXf7vEq3ta3H5zN8+/lXDNlixHRyx9XZqeHkNqhUArBnoMIkIzEbRR7H0vYedlOT53aZZbdpTId7UTrDPV1MWw9o8Ek797xj9zpGAGdt5Ez1XgGjMa8uvvVWdHfHJbnnN64dtfKLG6W/P6vhZbzgkZqaRcsjmHAlYPBliBfF7RaAm5SKOc449v6eLGK3NctS2PyU3kD2egdg1/UtF79YZOEOc+kajvrfHytXm0md2/dpRzqWBjx4lywuFhyyPP1GnEwl/cMUAmsXz/pxX+a19CMYQvf7rAx88OWbMiJJfThDnj1yKdNjqSQtANn/jlQbKr1y4OOMAHjwh7vgmm2Pn/qctgKxw4mlDIgGlvAo6VLcfGHEODAWtWBESR9pnPiS3SXKZtAzb9WBj4zJxb/dMDFzvEvm8f5OjDkyozZ0vARD7Ril+uBVOepSwgH47PHK/6A1j3nV6UrsxV7fTJC2UOse57D1DY6Gf46YoAiZxa6SnVBtsUH/7dApL4rgndV8DQN3/vdKBhoceFjQMjvPY7/aRjH90BlksgezZ84rHdhH0Xzld94eec1Vcsr+zU/nLBEt8WEetPpjf/S53Cxnl80peFIyhtMWx8sO0yS3g5R5yHcd4DslDQsNhLCMs+qzj3Hn8QsCTg23u39X8NfdcuCsvix3zFF3sZutNf5fhQ4MWf6a+9C5bfsOhj6sUDV6bC0K71rPzqhwAvPpyfvQtW3dZ9JsfrZ37twzXO58A9u3n/H0BnWLjx9tn90J2w+o5ulB47E/NnLg869wbr7rqAVV/17C2EeXE+6T50J6z+Ru+ZgoaluNokaQ9HHixz4F6v8XNJpaSAho/9CZx164e+erFEd7KcZvixlLfv8IBm3mNxCZg8bPhboX/HkgSBpbtMBnDyxYS3dwXExybBSwzRGtj4ozrFCxas0/OVpQ2B3ZeGnP/Tgz5b0PSge66Cix55ailBA/5sZsk/rWN/Jb/+usje74ok5Rs/ChtL6yr/h+V/AdZyjDL6xURpAAAAAElFTkSuQmCC\" /></td><td style=\"width:80%; padding-left:0px; \"><p><strong> DailyGames Manager</strong> Reminds every one in the team about the game</p></td></tr></table></a></body></html>";
                        currentAdvertisementID = 0;
                    }
                    advertisements.loadData(html_value, "text/html", "UTF-8");
                    advertisements.startAnimation(anim);
                } catch (Exception advError) {
                } finally {
                    // Sits in finally so a failed load still schedules the next run. Once paused,
                    // the chain stops, and onResume has to post it again.
                    if (!activityOnPause) {
                        handler.postDelayed(this, 10000);
                    }
                }
            }
        };
        handler.postDelayed(advRunnable, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (DailygamesUtils.provisioningComplete(this)) {
            // Removing pending callbacks before reposting prevents two banner chains from running
            // after a pause and resume.
            if (activityOnPause) {
                handler.removeCallbacks(advRunnable);
                handler.postDelayed(advRunnable, 500);
                activityOnPause = false;
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(mIntentReceiver, chatBroadcastIF);
            // Set just before starting Registration. When it is seen, the banner loop is started
            // again and push registration is retried, but only if a push id has been stored.
            if (goingToRegistrationActivity) {
                executeAdvertisementTask();
                DailygamesUtils.log("<onResume> ---------- JUST GOT BACK AFTER REGISTRATION ---------------");
                DailygamesUtils.log("PUSH STATUS: " + DailygamesUtils.getPushStatus(this));
                DailygamesUtils.log("PUSH ID: " + DailygamesUtils.getPushID(this));
                DailygamesUtils.log("<onResume> ---------- JUST GOT BACK AFTER REGISTRATION ---------------");
                goingToRegistrationActivity = false;
                if (!(DailygamesUtils.getPushStatus(this).equalsIgnoreCase("SEND-TO-SERVER"))
                        && DailygamesUtils.checkNetworkStatus(this)
                        && DailygamesUtils.getPushID(this).length() > 0) {
                    processPush(this);
                }
            }
            // Skips exactly one rebuild, after which the flag is cleared so later resumes rebuild
            // normally.
            if (noNeedToRefreshViewFlipper) {
                noNeedToRefreshViewFlipper = false;
            } else {
                Intent i = this.getIntent();
                if (i != null) {
                    if (i.getAction() != null) {
                        // A CHAT launch carries a groupID extra, and the rebuild opens that
                        // group's page. Any other action, or a missing intent, rebuilds without a
                        // target page.
                        if (i.getAction().equalsIgnoreCase("in.velravio.dailygames.intent.action.CHAT")) {
                            DailygamesUtils.log("<onResume> CHAT intent nothing doing");
                            String intentGroupID = i.getExtras().getString("groupID");
                            refreshViewFlipper(intentGroupID);
                        } else {
                            refreshViewFlipper(null);
                        }
                    } else {
                        refreshViewFlipper(null);
                    }
                } else {
                    refreshViewFlipper(null);
                }
            }
        } else {
            DailygamesUtils.log("Going to call Registration Activity!");
            // SINGLE_TOP and BROUGHT_TO_FRONT reuse an existing Registration instance. finish()
            // then removes this screen, so a new home screen is created after registration.
            Intent intent = new Intent(this, Registration.class);
            intent.setAction("in.velravio.dailygames.API.action.REGISTER");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            goingToRegistrationActivity = true;
            startActivity(intent);
            DailygamesUtils.log("Call Complete Calling Registration Activity!");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only when provisioned, matching onResume, which registers only in that case.
        if (DailygamesUtils.provisioningComplete(this)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mIntentReceiver);
        }
        // Stops the banner runnable from rescheduling itself; onResume uses the same flag to know
        // the loop has to be restarted.
        activityOnPause = true;
    }

    /**
     * Acts only while pushReady is false. ID-RECEIVED sends the stored id to the server through
     * ApiService. PUSH-NOT-READY starts RegistrationIntentService if Play services are usable.
     * ERROR and SEND-TO-SERVER do nothing.
     */
    public void processPush(Context ctxt) {
        if (!DailygamesUtils.pushReady(ctxt)) {
            DailygamesUtils.log("CURRENT PUSH-STATUS : " + DailygamesUtils.getPushStatus(ctxt));
            switch (DailygamesUtils.getPushStatus(this)) {
                case "ID-RECEIVED":
                    callAPIServiceToSendPushID();
                    break;
                case "PUSH-NOT-READY":
                    if (checkPlayServices()) {
                        Log.i("DGHOME_GCM", "Starting Registration Service");
                        Intent intent = new Intent(ctxt, RegistrationIntentService.class);
                        startService(intent);
                    }
                    break;
                case "ERROR":
                    break;
                case "SEND-TO-SERVER":
                    break;
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows the Play
     * services dialog; any other problem is only logged. Either failure returns false, so no
     * registration service is started.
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
            }
            return false;
        }
        return true;
    }

    /**
     * Starts ApiService with the RECIEVE_CHAT action, spelled as ApiService expects it, and passes
     * no extras.
     */
    public void callAPIServiceToTest() {
        DailygamesUtils.log("Going to call ApiService to test !");
        Intent intent = new Intent(this, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.RECIEVE_CHAT");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService to test!");
    }

    public void callAPIServiceToSendPushID() {
        DailygamesUtils.log("Going to call ApiService!");
        Intent intent = new Intent(this, ApiService.class);
        intent.setAction("in.velravio.dailygames.API.action.SEND_PUSH_ID");
        startService(intent);
        DailygamesUtils.log("Call Complete ApiService!");
    }

    public void addNewGroup(View v) {
        Log.i("DGHOME", "INSIDE ADD GROUP");
        Intent intent = new Intent(this, GroupAdd.class);
        intent.putExtra("ACTION", "ADD");
        startActivity(intent);
    }

    /**
     * Uses the displayed page index as the index into groupListJsonArray. On the add-group page
     * that index equals the array length, so get throws, and the failure is only logged. The ADMIN
     * extra tells GroupAdd whether the current user administers the group.
     */
    public void updateExistingGroup(View v) {
        Log.i("DGHOME", "INSIDE UPDATE GROUP");
        Intent intent = null;
        String groupID;
        int position = groupFlipper.getDisplayedChild();
        try {
            // Remembered so that the rebuild in onResume after GroupAdd returns to this group's
            // page.
            currentFlipperPosition = position;
            Log.i("DGHOME", "Position : " + String.valueOf(position));
            Log.i("DGHOME", "Data to Group ADD : " + groupListJsonArray.get(position).toString());
            JSONObject groupObject = new JSONObject(groupListJsonArray.get(position).toString());
            if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
            } else {
                groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
            }
            intent = new Intent(this, GroupAdd.class);
            intent.putExtra("ACTION", "UPDATE");
            intent.putExtra("GROUPJSON", groupListJsonArray.get(position).toString());
            if (DailygamesUtils.checkMemberAdminForGroup(this, groupID, uniqueID)) {
                intent.putExtra("ADMIN", "YES");
            } else {
                intent.putExtra("ADMIN", "NO");
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.i("DGHOME", "There is an exception while going to UPDATE mode : " + e.toString());
        }
    }

    public void showProfileEdit(View v) {
        Log.i("DGHOME", "INSIDE CHANGE PROFILE");
        noNeedToRefreshViewFlipper = true;
        Intent intent = new Intent(this, Profile.class);
        intent.setAction("in.velravio.dailygames.intent.action.EDIT_USER_PROFILE");
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Detects a horizontal swipe from the down and up X positions. For example, down at x=300 and
     * up at x=120 gives lastX > currentX, which shows the next page. Movement is ignored on the
     * first page for a rightward swipe and on the last page for a leftward one. Returning false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        super.onTouchEvent(touchevent);
        switch (touchevent.getAction()) {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN: {
                super.onTouchEvent(touchevent);
                lastX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = touchevent.getX();
                // Handling left to right screen swap.
                if (lastX < currentX) {
                    if (groupFlipper.getDisplayedChild() == 0)
                        break;
                    groupFlipper.setInAnimation(this, R.anim.in_from_left);
                    groupFlipper.setOutAnimation(this, R.anim.out_to_right);
                    groupFlipper.showPrevious();
                }
                // Handling right to left screen swap.
                if (lastX > currentX) {
                    if (groupFlipper.getDisplayedChild() == (groupFlipper.getChildCount() - 1))
                        break;
                    groupFlipper.setInAnimation(this, R.anim.in_from_right);
                    groupFlipper.setOutAnimation(this, R.anim.out_to_left);
                    groupFlipper.showNext();
                }
                break;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because onResume, which runs next, reads getIntent() to decide which
        // group page to open.
        setIntent(intent);
        if (intent != null) {
            if (intent.getAction() != null) {
                DailygamesUtils.log(intent.getAction());
                if (intent.getAction().equalsIgnoreCase("in.velravio.dailygames.intent.action.CHAT")) {
                    DailygamesUtils.log("<onNewIntent> CHAT intent. NOT doing anything");
                }
            }
        }
    }

    /**
     * Throws away every page and index-aligned list and rebuilds them from the stored group list.
     * When groupToShow matches a group id, that group's page is shown afterwards; otherwise
     * currentFlipperPosition decides. The add-group page is appended last when there is room.
     */
    public void refreshViewFlipper(String groupToShow) {
        DailygamesUtils.log("BEFORE NULL check");
        if (groupFlipper == null) {
            DailygamesUtils.log("Flipper is NULL");
        }
        // The three lists are cleared together with the views so that index i keeps referring to
        // the same group in all of them.
        if (groupFlipper.getChildCount() > 0) {
            DailygamesUtils.log("BEFORE remove all views");
            groupFlipper.removeAllViews();
            chatMessageBucket.clear();
            chatAdapterBucket.clear();
            memberListArray.clear();
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The count stored by DailygamesUtils decides between the group pages and the lone
        // add-group page, and it also limits when the add page is appended. The loop itself runs
        // over the parsed array's length.
        int groupCount = DailygamesUtils.getGroupCount(this);
        if (groupCount > 0) {
            try {
                groupListJsonArray = new JSONArray(DailygamesUtils.getGroupList(this));
                String groupID;
                Log.i("DGHOME", "Number of Items in List ->" + String.valueOf(groupListJsonArray.length()));
                Log.i("DGHOME", "All Groups : " + groupListJsonArray.toString());

                for (int i = 0; i < groupListJsonArray.length(); i++) {
                    try {
                        JSONObject oneObject = new JSONObject(groupListJsonArray.get(i).toString());
                        // A group's unique id, when present, replaces GROUP_ID. The same rule is
                        // used everywhere the displayed group is looked up.
                        groupID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                        if (oneObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                            groupID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                        }
                        // Matching ignores case, and a later match overrides an earlier one.
                        if (groupToShow != null) {
                            if (groupID.equalsIgnoreCase(groupToShow)) {
                                currentFlipperPosition = i;
                            }
                        }
                        String groupName = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME);
                        String sportsName = oneObject.getString(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME);
                        Log.i("DGHOME", "Processing Group : " + groupID);
                        Log.i("DGHOME", "Processing Group : " + groupName);
                        JSONArray memberList = new JSONArray(oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBERS));
                        LinearLayout groupLayout = (LinearLayout) inflater.inflate(R.layout.group_details, null);

                        TextView tvSportsName = (TextView) groupLayout.findViewById(R.id.sportsName);
                        tvSportsName.setText(sportsName);

                        TextView tvGroupName = (TextView) groupLayout.findViewById(R.id.groupItemName);
                        tvGroupName.setText(groupName);
                        try {
                            Log.i("DGHOME", "Member List Length : " + String.valueOf(memberList.length()));
                            Log.i("DGHOME", "Member List : " + memberList.toString());
                            // Only groups with at least one member get a memberListArray entry.
                            // That list lines up with flipper positions only while every earlier
                            // group also had members.
                            if (memberList.length() > 0) {
                                groupMemberContainer = (LinearLayout) groupLayout.findViewById(R.id.groupMemberContainer);
                                List<JSONObject> jsonObjectsForGroup = new ArrayList<JSONObject>();
                                try {
                                    String statusJson = DailygamesUtils.getStatusForGroupID(this, groupID);
                                    DailygamesUtils.log("Group: " + groupID + " Status: " + statusJson);
                                    // The status row and status object are added before any
                                    // member, so both the container child and the list element for
                                    // status sit at index 0.
                                    if (statusJson.length() > 0) {
                                        JSONObject statusObject = new JSONObject(statusJson);
                                        String yesCount = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_YES);
                                        String noCount = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_NO);
                                        String lateCount = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_LATE);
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
                                        jsonObjectsForGroup.add(statusObject);
                                        groupMemberContainer.addView(statusRow);
                                    }
                                } catch (Exception e) {
                                    DailygamesUtils.log("EXCEPTION WHILE PROCESSING STATUS: " + e.toString());
                                }
                                for (int j = 0; j < memberList.length(); j++) {
                                    JSONObject memberObject = new JSONObject(memberList.get(j).toString());
                                    // DELETED members are left out of both the views and the list,
                                    // which keeps the two in step.
                                    if (!memberObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_STATUS).equalsIgnoreCase("DELETED")) {
                                        LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.group_member_row, null);
                                        TextView tvMemberName = (TextView) memberRow.findViewById(R.id.memberName);
                                        tvMemberName.setText(memberObject.get(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_NAME).toString());
                                        // The group id is stored in each member object so that
                                        // showMemberPopup can send it with the invitation-status
                                        // request.
                                        memberObject.put("GROUP_ID", groupID);
                                        jsonObjectsForGroup.add(memberObject);
                                        memberRow.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showMemberPopup(v);
                                            }
                                        });
                                        groupMemberContainer.addView(memberRow);
                                    }
                                }
                                memberListArray.add(jsonObjectsForGroup);
                                groupMemberScrollView = (HorizontalScrollView) groupLayout.findViewById(R.id.groupMemberScrollView);
                            }
                        } catch (Exception e) {
                            Log.i("DGHOME", "Exception 3 : " + e.toString());
                        }
                        String chatCount = DailygamesUtils.getChatCountForGroupID(this, groupID);
                        DailygamesUtils.log("Chat count for Group " + groupID + " is:" + chatCount);
                        String chatList = DailygamesUtils.getChatForGroupID(this, groupID);
                        // A count of "0" or an empty stored list falls through to a one-row
                        // placeholder list.
                        if (!chatCount.equalsIgnoreCase("0") && !chatList.equalsIgnoreCase("")) {
                            DailygamesUtils.log("Chat List for Group " + groupID + " is:" + chatList);
                            if (!chatList.equalsIgnoreCase("")) {
                                JSONArray chatJsonArray = new JSONArray(chatList);
                                List<ChatMessage> newChatMessageList = new ArrayList<ChatMessage>();
                                for (int j = 0; j < chatJsonArray.length(); j++) {
                                    JSONObject chatMessageJSON = new JSONObject(chatJsonArray.get(j).toString());
                                    ChatMessage cm = new ChatMessage();
                                    // A non-numeric chat id raises NumberFormatException. The
                                    // per-group handler catches only JSONException, so the outer
                                    // handler ends the loop and the remaining groups are not
                                    // built.
                                    cm.id = Integer.valueOf(chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_ID));
                                    cm.groupID = chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID);
                                    cm.memberID = chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID);
                                    cm.memberName = chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME);
                                    cm.timeStamp = chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP);
                                    cm.photoID = chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID);
                                    cm.mediaID = chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID);
                                    cm.chatMessage = chatMessageJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE);
                                    newChatMessageList.add(cm);
                                }
                                Chatadapter newChatAdapter = new Chatadapter(this, newChatMessageList);
                                // Set the adapter
                                ListView chatListView = (ListView) groupLayout.findViewById(R.id.chatListView);
                                try {
                                    chatListView.setAdapter(newChatAdapter);
                                } catch (Exception e) {
                                    DailygamesUtils.log("EXCEPTION in Adapter Setting : " + e.toString());
                                }
                                try {
                                    // add(i, …) needs the list to already hold i entries. If an
                                    // earlier group was skipped, it throws
                                    // IndexOutOfBoundsException, which is logged, and this page
                                    // then has no bucket entry.
                                    chatMessageBucket.add(i, newChatMessageList);
                                    chatAdapterBucket.add(i, newChatAdapter);
                                } catch (Exception e) {
                                    DailygamesUtils.log("EXCEPTION in <refreshViewFlipper> while adding into chatBucket and adapterBucket : " + e.toString());
                                }
                            }
                        } else {
                            // A blank message with id 0 gives every page a list and adapter in the
                            // buckets, so sendChatMessage can append to it at this page's index.
                            List<ChatMessage> emptyChatList = new ArrayList<ChatMessage>();
                            ChatMessage cm = new ChatMessage();
                            cm.id = 0;
                            cm.groupID = "";
                            cm.memberID = "";
                            cm.memberName = "";
                            cm.timeStamp = "";
                            cm.photoID = "";
                            cm.mediaID = "";
                            cm.chatMessage = "";
                            emptyChatList.add(cm);
                            Chatadapter emptyChatAdapter = new Chatadapter(this, emptyChatList);
                            // Set the adapter
                            ListView emptyChatListView = (ListView) groupLayout.findViewById(R.id.chatListView);
                            try {
                                emptyChatListView.setAdapter(emptyChatAdapter);
                            } catch (Exception e) {
                                DailygamesUtils.log("EXCEPTION in Adapter Setting : " + e.toString());
                            }
                            try {
                                chatMessageBucket.add(i, emptyChatList);
                                chatAdapterBucket.add(i, emptyChatAdapter);
                            } catch (Exception e) {
                                DailygamesUtils.log("EXCEPTION in <refreshViewFlipper> while adding into chatBucket and adapterBucket : " + e.toString());
                            }
                        }
                        DailygamesUtils.log("Message Bucket Size: " + String.valueOf(chatMessageBucket.size()));
                        DailygamesUtils.log("Adapter Bucket Size: " + String.valueOf(chatAdapterBucket.size()));
                        // A page is added only when its group parsed without a JSONException, so
                        // flipper order follows array order minus skipped groups.
                        groupFlipper.addView(groupLayout);
                    } catch (JSONException e) {
                        Log.i("DGHOME", "Exception 2 : " + e.toString());
                    }
                }

                // Code below implements the "Add New Group" View
                if (groupCount < Integer.valueOf(DailygamesUtils.MAX_GROUPS)) {
                    LinearLayout addgroup = (LinearLayout) inflater.inflate(R.layout.addgroup, null);
                    groupFlipper.addView(addgroup);
                }
            } catch (Exception e) {
                Log.i("DGHOME", "Exception 1 : " + e.toString());
            }
            // The in-animation is cleared so the jump to the restored page is not animated. The
            // sentinel is reset afterwards so later rebuilds do not jump again.
            if (currentFlipperPosition != 99) {
                groupFlipper.setInAnimation(null);
                groupFlipper.setDisplayedChild(currentFlipperPosition);
                currentFlipperPosition = 99;
            }
        } else {
            LinearLayout addgroup = (LinearLayout) inflater.inflate(R.layout.addgroup, null);
            groupFlipper.addView(addgroup);
        }
    }

    /**
     * Shows the refresh_menu popup for a tapped status row. The handler works on the displayed
     * page's group: it lists each member's status, opens the reminder screen to change the user's
     * own status, or fetches fresh counts from the server.
     */
    public void showStatusPopup(final View v) {
        PopupMenu popup = new PopupMenu(context, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.detailList:
                        try {
                            String groupID;
                            int position = groupFlipper.getDisplayedChild();
                            JSONObject groupObject = new JSONObject(groupListJsonArray.get(position).toString());
                            if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                                groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                            } else {
                                groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                            }
                            DailygamesUtils.log("Checking STATUS for group: " + groupID);
                            String statusJson = DailygamesUtils.getStatusForGroupID(context, groupID);
                            if (statusJson.length() > 0) {
                                DailygamesUtils.log("-1-");
                                JSONObject statusObject = new JSONObject(statusJson);
                                // The member list is a nested JSON object mapping each member name
                                // to that member's status text, and one dialog row is inflated per
                                // key.
                                if (statusObject.has(DailygamesUtils.sharedPreferenceKey_STATUS_MEMBER_LIST)) {
                                    DailygamesUtils.log("-2-");
                                    final LayoutInflater inflater = (LayoutInflater) getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                                    dialog = new Dialog(context, R.style.Theme_Dialog);
                                    dialog.setContentView(R.layout.info_dialog);
                                    LinearLayout infoDialogContent = (LinearLayout) dialog.findViewById(R.id.infoDialogContent);
                                    TextView titleText = (TextView) dialog.findViewById(R.id.infoDialogTitle);
                                    titleText.setText("MEMBER STATUS");
                                    View closeButton = dialog.findViewById(R.id.infoDialogCloseButton);
                                    // The close button is hidden, so this dialog is dismissed only
                                    // by touching outside it.
                                    closeButton.setVisibility(View.GONE);
                                    String detailList = statusObject.getString(DailygamesUtils.sharedPreferenceKey_STATUS_MEMBER_LIST);
                                    JSONObject statusDetailObject = new JSONObject(detailList);
                                    DailygamesUtils.log("Status JSON: " + statusDetailObject.toString());
                                    //Iterate the json to fetch individual values
                                    for (Iterator<String> keys = statusDetailObject.keys(); keys.hasNext();) {
                                        String memberName = keys.next();
                                        DailygamesUtils.log("Member Status : " + statusDetailObject.getString(memberName));
                                        String memberStatus = statusDetailObject.getString(memberName);
                                        LinearLayout memberStatusRowItem = (LinearLayout) inflater.inflate(R.layout.member_status_item, null);
                                        TextView tvMemberName = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberName);
                                        tvMemberName.setText(memberName);
                                        TextView tvMemberStatus = (TextView) memberStatusRowItem.findViewById(R.id.statusMemberStatus);
                                        tvMemberStatus.setText(memberStatus);
                                        infoDialogContent.addView(memberStatusRowItem);
                                    }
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
                        return true;
                    case R.id.changeStatus:
                        try {
                            String groupID, sportsName, playTime;
                            String snoozeTime = "";
                            int position = groupFlipper.getDisplayedChild();
                            JSONObject groupObject = new JSONObject(groupListJsonArray.get(position).toString());
                            // Unlike the other branches, this one passes GROUP_ID and not the
                            // unique id as the GroupID extra.
                            groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                            sportsName = groupObject.getString(DailygamesUtils.sharedPreferenceKey_SPORTS_NAME);
                            playTime = groupObject.getString(DailygamesUtils.sharedPreferenceKey_PLAY_TIME);
                            // Makes the rebuild after the reminder screen returns to this page.
                            currentFlipperPosition = position;
                            Intent reminderIntent = new Intent(context, reminder.class);
                            reminderIntent.putExtra("GroupID", groupID);
                            reminderIntent.putExtra("playTime", playTime);
                            reminderIntent.putExtra("sportsName", sportsName);
                            reminderIntent.putExtra("snoozeTime", snoozeTime);
                            reminderIntent.putExtra("Type", "REMINDER");
                            reminderIntent.putExtra("From", "CHANGE_STATUS");
                            reminderIntent.putExtra("CurrentStatus", "?");
                            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(reminderIntent);
                        } catch (Exception e) {
                            DailygamesUtils.log("<showStatusPopup> Exception : " + e.toString());
                        }
                        return true;
                    case R.id.refreshCounts:
                        if (DailygamesUtils.checkNetworkStatus(context)) {
                            try {
                                DailygamesUtils.log("Going to call ASYNC TASK for ggs! --->>> ");
                                String groupID;
                                int currentPosition = groupFlipper.getDisplayedChild();
                                JSONObject groupObject = new JSONObject(groupListJsonArray.get(currentPosition).toString());
                                if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                                    groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                                } else {
                                    groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                                }
                                // Stored so that onPostExecute can rebuild and reopen this group
                                // once the new counts are saved.
                                getGroupStatusGroupID = groupID;
                                JSONObject requestJSON = new JSONObject();
                                requestJSON.put("GROUP_UNIQUEID", groupID);
                                requestJSON.put("CREATOR", uniqueID);
                                JSONObject apiJSON = new JSONObject();
                                apiJSON.put("ACTION", "GET_GROUP_STATUS_API");
                                apiJSON.put("EYECATCHER", "EYECATCHER_PLACEHOLDER");
                                apiJSON.put("DATA", requestJSON);
                                String url = DailygamesUtils.getIPAddress(context) + "ggs";
                                // Set before execute because doInBackground chooses its parsing
                                // branch from this field.
                                asyncTaskAction = "GET_GROUP_STATUS";
                                myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), "GET_GROUP_STATUS");
                                DailygamesUtils.log("After calling ASYNC TASK for ggs!");
                            } catch (Exception e) {
                                DailygamesUtils.log("<showStatusPopup> Exception while calling GET_GROUP_STATUS" + e.toString());
                            }
                        } else {
                            DailygamesUtils.toastMessage(context, "To do this please turn on net connection");
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        //Inflating the Popup using xml file
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, popup.getMenu());
        popup.show();
    }

    /**
     * Shows a details dialog for a tapped member row. It finds the row's child index, reads the
     * member object at that index for the displayed page, maps the status code to display text,
     * and asks ApiService for missing profile thumbnails or the invitation state.
     */
    public void showMemberPopup(View v) {
        v.setBackgroundResource(R.drawable.whiteborder);
        viewToProcess = v;
        ViewGroup vg = (ViewGroup) viewToProcess.getParent();
        Log.i("DGHOME", "View To Process toString() : " + viewToProcess.toString());
        int position = 0;
        // View.toString includes the object's identity hash, so only the tapped view matches.
        // Example: children [status, A, B] against list [statusObj, A, B]; tapping B gives index
        // 2, which reads B.
        for (int index = 0; index < vg.getChildCount(); index++) {
            View child = vg.getChildAt(index);
            Log.i("DGHOME", "Child View toString() : " + child.toString());
            if (child.toString().equalsIgnoreCase(viewToProcess.toString())) {
                Log.i("DGHOME", "View To Delete is at position : " + String.valueOf(index));
                position = index;
            }
        }
        try {
            // The flipper position indexes memberListArray directly, which relies on every earlier
            // group having produced an entry.
            int currentPosition = groupFlipper.getDisplayedChild();
            List<JSONObject> memberListForGroup = memberListArray.get(currentPosition);
            JSONObject memberDetailsObject = memberListForGroup.get(position);

            DailygamesUtils.log("----<Current Position>----- " + currentPosition);
            DailygamesUtils.log("----<MemberList>----- " + memberListForGroup.toString());
            DailygamesUtils.log("----<Touched Position>----- " + position);
            DailygamesUtils.log("----<Touched Data>----- " + memberDetailsObject.toString());

            String memberName;
            String memberPhoneNumber;
            String memberStatus;
            String memberID = "";

            memberName = memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_NAME);
            memberPhoneNumber = memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_MOBILE);
            // memberID stays empty when the object has no id, which skips every thumbnail lookup
            // and download below.
            if (memberDetailsObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ID)) {
                memberID = memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ID);
            }
            memberStatus = memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_STATUS);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout memberRow = (LinearLayout) inflater.inflate(R.layout.member_details, null);

            TextView tvMemberName = (TextView) memberRow.findViewById(R.id.memberStatusMemberName);
            tvMemberName.setText(memberName);

            TextView tvMemberMobile = (TextView) memberRow.findViewById(R.id.memberStatusMemberMobile);
            tvMemberMobile.setText(memberPhoneNumber);

            TextView tvMemberStatus = (TextView) memberRow.findViewById(R.id.memberStatusMemberStatus);
            DailygamesUtils.log("-------------------------------------------------------------------");
            DailygamesUtils.log("MEMBER STATUS 1: " + memberStatus);
            DailygamesUtils.log("-------------------------------------------------------------------");
            // An admin flag overrides the stored status. Its thumbnail is downloaded only when no
            // cached copy exists.
            if (memberDetailsObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ADMIN)) {
                if (memberDetailsObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_MEMBER_ADMIN).equalsIgnoreCase("YES")) {
                    memberStatus = "ADMIN";
                    if (memberID.length() > 0) {
                        String filename = memberID + "-THUMB.png";
                        File file = new File(context.getFilesDir(), filename);
                        DailygamesUtils.log("File Name: " + filename);
                        if (file.exists()) {
                            DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
                        } else {
                            //Send API Request
                            DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
                            DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
                            Intent intent = new Intent(this, ApiService.class);
                            intent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
                            intent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
                            intent.putExtra("MEMBER_ID", memberID);
                            startService(intent);
                            DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
                        }
                    }
                }
            } else {
                // ADDED shows Admin for the user's own row and otherwise Invitation Sent, and also
                // queries the invitation state. ACCEPTED shows Active, ADMIN shows Admin and
                // REJECTED shows Inactive. Any other code is shown as it is.
                switch (memberStatus) {
                    case "ADDED":
                        if (memberID.equalsIgnoreCase(uniqueID)) {
                            memberStatus = "Admin";
                        } else {
                            memberStatus = "Invitation Sent";
                            DailygamesUtils.log("<callAPIServiceToGetInvitationStatus>Going to call ApiService!");
                            Intent intent = new Intent(this, ApiService.class);
                            intent.setAction("in.velravio.dailygames.API.action.GET_MEMBER_INVITATION_STATUS_API");
                            intent.putExtra("CREATOR", uniqueID);
                            intent.putExtra("MEMBER_NAME", memberName);
                            intent.putExtra("MEMBER_MOBILE", memberPhoneNumber);
                            intent.putExtra("GROUP_ID", memberDetailsObject.getString("GROUP_ID"));
                            startService(intent);
                            DailygamesUtils.log("<callAPIServiceToGetInvitationStatus>Call Complete ApiService!");
                            if (memberID.length() > 0) {
                                String filename = memberID + "-THUMB.png";
                                File file = new File(context.getFilesDir(), filename);
                                DailygamesUtils.log("File Name: " + filename);
                                if (file.exists()) {
                                    DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
                                } else {
                                    //Send API Request
                                    DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
                                    DailygamesUtils.log("<callAPIServiceToGetProfileImage>Going to call ApiService!");
                                    Intent imageIntent = new Intent(this, ApiService.class);
                                    imageIntent.setAction("in.velravio.dailygames.API.action.DOWNLOAD_PROFILE_THUMB");
                                    imageIntent.putExtra("CREATOR", DailygamesUtils.getUniqueID(this));
                                    imageIntent.putExtra("MEMBER_ID", memberID);
                                    startService(imageIntent);
                                    DailygamesUtils.log("<callAPIServiceToGetProfileImage>Call Complete ApiService!");
                                }
                            }
                        }
                        break;
                    case "ACCEPTED":
                        memberStatus = "Active";
                        if (memberID.length() > 0) {
                            String filename = memberID + "-THUMB.png";
                            File file = new File(context.getFilesDir(), filename);
                            DailygamesUtils.log("File Name: " + filename);
                            if (file.exists()) {
                                DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
                            } else {
                                //Send API Request
                                DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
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
                    case "ADMIN":
                        memberStatus = "Admin";
                        if (memberID.length() > 0) {
                            String filename = memberID + "-THUMB.png";
                            File file = new File(context.getFilesDir(), filename);
                            DailygamesUtils.log("File Name: " + filename);
                            if (file.exists()) {
                                DailygamesUtils.log("ADMIN File Exists-------------->>>>" + filename);
                            } else {
                                //Send API Request
                                DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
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
                    case "REJECTED":
                        memberStatus = "Inactive";
                        break;
                }
            }

            tvMemberStatus.setText(memberStatus);
            ImageView profileImageView = (ImageView) memberRow.findViewById(R.id.memberProfileImage);
            DailygamesUtils.log("-------------------------------------------------------------------");
            DailygamesUtils.log("MEMBER STATUS 2: " + memberStatus);
            DailygamesUtils.log("-------------------------------------------------------------------");
            String filename;
            // Shows only a thumbnail already on disk as memberID-THUMB.png. A download started
            // above will not appear in this dialog, because the dialog is built immediately.
            if (memberID.length() > 0) {
                filename = memberID + "-THUMB.png";
                File file = new File(context.getFilesDir(), filename);
                DailygamesUtils.log("File Name: " + filename);
                if (file.exists()) {
                    //This will retrieve the bitmap from the file and will load to image view.
                    DailygamesUtils.log("File Exists-------------->>>> onCreate()");
                    InputStream is = openFileInput(filename);
                    Bitmap bit = BitmapFactory.decodeStream(is);
                    is.close();
                    profileImageView.setImageBitmap(bit);
                } else {
                    DailygamesUtils.log("Profile Image File Do NOT Exists ---------->>>> Member Details Popup");
                }
            }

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
            // Outside touches are ignored; the close button, whose listener dismisses the shared
            // dialog field, is the way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            DailygamesUtils.log("Exception while displaying member details: " + e.toString());
        }
    }

    /**
     * With a network, starts ApiService with GET_GROUP_STATUS_API and the request JSON as an
     * extra. Without one nothing happens, and the outer catch only logs.
     */
    public void pullStatusFromServer() {
        try {
            if (DailygamesUtils.checkNetworkStatus(this)) {
                try {
                    DailygamesUtils.log("<pullStatusFromServer>Going to call ApiService!");
                    JSONObject requestJSON = new JSONObject();
                    requestJSON.put("GROUP_UNIQUEID", "da513d69-7a2f-4d5f-a964-f95497c2ce7a");
                    requestJSON.put("CREATOR", uniqueID);
                    Intent intent = new Intent(this, ApiService.class);
                    intent.setAction("in.velravio.dailygames.API.action.GET_GROUP_STATUS_API");
                    intent.putExtra("in.velravio.dailygames.extra.STATUS_JSON", requestJSON.toString());
                    startService(intent);
                    DailygamesUtils.log("<pullStatusFromServer>Call Complete ApiService!");
                } catch (Exception e) {
                    DailygamesUtils.log("Error While calling pullStatusFromServer STATUS" + e.toString());
                }
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception 2 in <pullStatusFromServer> :" + e.toString());
        }
    }

    public void sendChatMessage(View view) {
        String groupID = "", userName = "", memberID = "", dateString = "";

        int currentPosition = groupFlipper.getDisplayedChild();
        EditText groupChatText = (EditText) groupFlipper.getCurrentView().findViewById(R.id.chatEditText);
        DailygamesUtils.log("Text Entered: " + groupChatText.getText());
        // Empty input is ignored.
        if (groupChatText.getText().length() > 0) {
            try {
                JSONObject groupObject = new JSONObject(groupListJsonArray.get(currentPosition).toString());
                if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                    groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                } else {
                    groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                }
                JSONObject userObject = new JSONObject(userProfileJSONString);
                userName = userObject.getString(DailygamesUtils.sharedPreferenceKey_SCREEN_NAME);
                memberID = userObject.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID);
                // Timestamp format: year, abbreviated month name, day, then a 12-hour clock with
                // an AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd hh:mm:ss a");
                Date now = new Date();
                dateString = sdf.format(now);

            } catch (Exception e) {
                DailygamesUtils.log("Exception 1 in <sendChatMessage> :" + e.toString());
            }
            ChatMessage cm = new ChatMessage();
            // Locally sent messages all use id 1, and photo and media ids hold the literal text
            // "null", the same shape as stored messages.
            cm.id = 1;
            cm.groupID = groupID;
            cm.memberID = memberID;
            cm.memberName = userName;
            cm.timeStamp = dateString;
            cm.photoID = "null";
            cm.mediaID = "null";
            cm.chatMessage = groupChatText.getText().toString();

            DailygamesUtils.log("ChatMessageBucet Size: " + chatMessageBucket.size());
            DailygamesUtils.log("Current Position: " + currentPosition);
            try {
                DailygamesUtils.log("CHAT Message bucket data: " + String.valueOf(chatMessageBucket.get(currentPosition)));
            } catch (Exception e) {
                DailygamesUtils.log(e.toString());
            }
            // The message is shown before it is stored or sent, so it appears even when the later
            // steps fail.
            chatMessageBucket.get(currentPosition).add(cm);
            chatAdapterBucket.get(currentPosition).notifyDataSetChanged();
            ListView currentListView = (ListView) groupFlipper.getCurrentView().findViewById(R.id.chatListView);
            // Scrolling to the adapter count moves the list to the newly added last row.
            currentListView.smoothScrollToPosition(currentListView.getAdapter().getCount());
            groupChatText.setText("");
            try {
                JSONObject newChatJSON = new JSONObject();
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID, cm.groupID);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID, cm.memberID);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME, cm.memberName);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP, cm.timeStamp);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE, cm.chatMessage);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_ID, String.valueOf(cm.id));
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID, "null");
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID, "null");
                // Saved locally before CREATOR is added, so the stored copy does not carry that
                // field.
                DailygamesUtils.setChatForGroupID(this, groupID, newChatJSON);
                if (DailygamesUtils.checkNetworkStatus(this)) {
                    try {
                        DailygamesUtils.log("<callAPIServiceToSendCHAT>Going to call ApiService!");
                        newChatJSON.put("CREATOR", uniqueID);
                        Intent intent = new Intent(this, ApiService.class);
                        intent.setAction("in.velravio.dailygames.API.action.SEND_CHAT");
                        intent.putExtra("in.velravio.dailygames.extra.CHAT_JSON", newChatJSON.toString());
                        startService(intent);
                        DailygamesUtils.log("<callAPIServiceToSendCHAT>Call Complete ApiService!");
                    } catch (Exception e) {
                        DailygamesUtils.log("Error While calling callAPIServiceToSEND CHAT" + e.toString());
                    }
                } else {
                    // With no network, the message is queued through Qutility.addChatToQ.
                    Qutility.addChatToQ(this, newChatJSON.toString());
                }
            } catch (Exception e) {
                DailygamesUtils.log("Exception 2 in <sendChatMessage> :" + e.toString());
            }
        }
    }

    public void attachPhoto(View v) {
        try {
            if (DailygamesUtils.checkNetworkStatus(this)) {
                // Keeps the next onResume from rebuilding pages, so the page shown when the image
                // comes back is still the one the user picked from. Request code 256 marks a
                // gallery result.
                noNeedToRefreshViewFlipper = true;
                chatImageBitMap = null;
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                startActivityForResult(galleryIntent, 256);
            } else {
                DailygamesUtils.toastMessage(this, "Please turn on net connection");
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <attachFile> :" + e.toString());
        }
    }

    public void attachCamera(View v) {
        try {
            if (DailygamesUtils.checkNetworkStatus(this)){
                // Unlike the gallery path, here the next onResume does rebuild, and this saved
                // position is what brings the user back to the same page. Request code 257 marks a
                // camera result.
                currentFlipperPosition = groupFlipper.getDisplayedChild();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output URI is kept in the application object and read back in
                // onActivityResult to find the saved photo.
                DailygamesApplication.setCameraCaptureUri(getOutputMediaFileUri(MEDIA_TYPE_IMAGE));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, DailygamesApplication.getCameraCaptureUri());
                startActivityForResult(cameraIntent, 257);
            } else {
                DailygamesUtils.toastMessage(this, "Please turn on net connection");
            }
        } catch (Exception e) {
            DailygamesUtils.log("Exception in <attachFile> :" + e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DailygamesUtils.log("REQUEST CODE: " + requestCode + " RESULT CODE: " + resultCode);
        // For both request codes a successful pick decodes the full image into chatImageBitMap,
        // then posts GET_IMAGE_ID to the base address plus "gpid". Here DATA carries the request
        // object as a serialized string. A cancelled pick is only logged.
        if (requestCode == 256) {
            if (resultCode == RESULT_OK) {
                // Get the Image from data
                try {
                    Uri imageUri = data.getData();
                    getRealPathFromURI(imageUri, context);
                    InputStream imageStream = getContentResolver().openInputStream(data.getData());
                    chatImageBitMap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    DailygamesUtils.log("Going to call ASYNC TASK for gpid! --->>> ");
                    String url = DailygamesUtils.getIPAddress(context) + "gpid";
                    JSONObject apiJSON = new JSONObject();
                    String uuid = DailygamesUtils.getUniqueID(this);
                    apiJSON.put("ACTION", "GET_IMAGE_ID");
                    apiJSON.put("EYECATCHER", "EYECATCHER_PLACEHOLDER");
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("CREATOR", uuid);
                    apiJSON.put("DATA", dataJSON.toString());
                    asyncTaskAction = "GET_IMAGE_ID";
                    myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), "GET_IMAGE_ID");
                    DailygamesUtils.log("After calling ASYNC TASK for gpid!");
                } catch (Exception e) {
                    DailygamesUtils.log("<Home><onActivityResult>Exception: " + e.toString());
                }
            } else {
                DailygamesUtils.log("GALLERY CANCELLED");
            }
        }
        if(requestCode == 257){
            if (resultCode == RESULT_OK){
                try {
                    DailygamesUtils.log("Image Saved to: " + DailygamesApplication.getCameraCaptureUri().toString());
                    // The camera writes to the file named by the stored URI, so the image is read
                    // from that path rather than from the returned intent.
                    File file = new File(DailygamesApplication.getCameraCaptureUri().getPath());
                    FileInputStream fileInputStream = new FileInputStream(file);
                    chatImageBitMap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                    DailygamesUtils.log("Going to call ASYNC TASK for gpid! --->>> ");
                    String url = DailygamesUtils.getIPAddress(context) + "gpid";
                    JSONObject apiJSON = new JSONObject();
                    String uuid = DailygamesUtils.getUniqueID(this);
                    apiJSON.put("ACTION", "GET_IMAGE_ID");
                    apiJSON.put("EYECATCHER", "EYECATCHER_PLACEHOLDER");
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("CREATOR", uuid);
                    apiJSON.put("DATA", dataJSON.toString());
                    asyncTaskAction = "GET_IMAGE_ID";
                    myAsyncTask = new MyAsyncTask().execute(url, apiJSON.toString(), "GET_IMAGE_ID");
                    DailygamesUtils.log("After calling ASYNC TASK for gpid!");
                } catch (Exception e){
                    DailygamesUtils.log("<Home><onActivityResult>Exception: " + e.toString());
                }
            } else {
                // User cancelled the image capture
                DailygamesUtils.log("CAMERA CANCELLED");
            }
        }
    }

    /**
     * Queries the DATA column and reads the first row. loadInBackground runs synchronously on the
     * calling thread here. An empty cursor makes getString throw after moveToFirst returns false.
     */
    private String getRealPathFromURI(Uri contentUri, Context mContext) {
        String [] proj={MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Maps EXIF rotate-90, -180 and -270 to those degrees; every other orientation gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

    /**
     * Called from onPostExecute once the image files are saved. It appends a photo message, with
     * an empty text and the server image id as photoID, to the displayed page's chat, stores it,
     * and sends or queues it like sendChatMessage. The text field is cleared afterwards, so any
     * typed text is discarded.
     */
    public void sendChatImage(String imageID) {
        String groupID = "", userName = "", memberID = "", dateString = "";

        int currentPosition = groupFlipper.getDisplayedChild();
        EditText groupChatText = (EditText) groupFlipper.getCurrentView().findViewById(R.id.chatEditText);
        DailygamesUtils.log("Text Entered: " + groupChatText.getText());
            try {
                JSONObject groupObject = new JSONObject(groupListJsonArray.get(currentPosition).toString());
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
            cm.photoID = imageID;
            cm.mediaID = "null";
            cm.chatMessage = "";

            DailygamesUtils.log("ChatMessageBucet Size: " + chatMessageBucket.size());
            DailygamesUtils.log("Current Position: " + currentPosition);
            try {
                DailygamesUtils.log("CHAT Message bucket data: " + String.valueOf(chatMessageBucket.get(currentPosition)));
            } catch (Exception e) {
                DailygamesUtils.log(e.toString());
            }
            chatMessageBucket.get(currentPosition).add(cm);
            chatAdapterBucket.get(currentPosition).notifyDataSetChanged();
            try {
                JSONObject newChatJSON = new JSONObject();
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID, cm.groupID);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID, cm.memberID);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME, cm.memberName);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP, cm.timeStamp);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE, cm.chatMessage);
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_ID, String.valueOf(cm.id));
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID, "null");
                // The image id is what links the chat entry to the files saved as
                // imageID-ORIGINAL.png and imageID-THUMB.png.
                newChatJSON.put(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID, imageID);
                DailygamesUtils.setChatForGroupID(this, groupID, newChatJSON);
                if (DailygamesUtils.checkNetworkStatus(this)) {
                    try {
                        DailygamesUtils.log("<callAPIServiceToSendCHAT>Going to call ApiService!");
                        newChatJSON.put("CREATOR", uniqueID);
                        Intent intent = new Intent(this, ApiService.class);
                        intent.setAction("in.velravio.dailygames.API.action.SEND_CHAT");
                        intent.putExtra("in.velravio.dailygames.extra.CHAT_JSON", newChatJSON.toString());
                        startService(intent);
                        DailygamesUtils.log("<callAPIServiceToSendCHAT>Call Complete ApiService!");
                    } catch (Exception e) {
                        DailygamesUtils.log("Error While calling callAPIServiceToSEND CHAT" + e.toString());
                    }
                } else {
                    Qutility.addChatToQ(this, newChatJSON.toString());
                }
            } catch (Exception e) {
                DailygamesUtils.log("Exception 2 in <sendChatMessage> :" + e.toString());
            }
        ListView currentListView = (ListView) groupFlipper.getCurrentView().findViewById(R.id.chatListView);
        currentListView.smoothScrollToPosition(currentListView.getAdapter().getCount());
        groupChatText.setText("");
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        // Passes the File from getOutputMediaFile to Uri.fromFile.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "DailyGames");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // Returns null when the Pictures/DailyGames folder is missing and cannot be created.
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Posts one request on a worker thread behind a modal spinner. GET_IMAGE_ID saves a scaled
     * image and thumbnail under the returned id; GET_GROUP_STATUS stores the returned status.
     * Either result leads to UI work in onPostExecute.
     */
    class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls
            progress = new ProgressDialog(context);
            // Not cancelable, so the UI stays blocked until onPostExecute dismisses the spinner.
            progress.setCancelable(false);
            progress.setMessage("Please wait...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }

        @Override
        protected String doInBackground(String... data) {
            String result = "";

            DailygamesUtils.log("Inside ASYNC TASK!");
            try {
                DailygamesUtils.log("ASYNC TASK ---> DATA: 0- " + data[0] + " 1- " + data[1] + " 2- " + data[2]);
                String apiResult = DailygamesUtils.executePostAPI(data[0], data[1]);
                DailygamesUtils.log(data[2] + " API" + " RESULT : " + apiResult);
                JSONObject apiResultJSON = new JSONObject(apiResult);
                // Any RETURN-CODE other than OK gives ERROR. Missing keys or a parse failure also
                // end as ERROR through the catch.
                if(apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK")){
                    if(asyncTaskAction.equalsIgnoreCase("GET_IMAGE_ID")) {
                        // Scale the image to fit 640 x 720 and also create a thumbnail that fits 200 x 200
                        imageUniqueID = apiResultJSON.getString("IMAGE_UNIQUE_ID");
                        int originalScaleX = 640;
                        int originalScaleY = 720;
                        int originalHeight = chatImageBitMap.getHeight();
                        int originalWidth = chatImageBitMap.getWidth();
                        // Fits the long side to 720 high or 640 wide. Example: 1500x3000 (w x h)
                        // gives X=(1500*720)/3000=360, so 360x720; 4000x3000 gives
                        // Y=(3000*640)/4000=480, so 640x480. The division is integer, so rounding
                        // sees a whole number. Smaller images are enlarged, for example 300x200
                        // becomes 640x426.
                        if (originalHeight > originalWidth) {
                            originalScaleY = 720;
                            double scaledWidth = (originalWidth * 720) / originalHeight;
                            originalScaleX = (int) Math.round(scaledWidth);
                        }
                        if (originalHeight <= originalWidth) {
                            originalScaleX = 640;
                            double scaledHeight = (originalHeight * 640) / originalWidth;
                            originalScaleY = (int) Math.round(scaledHeight);
                        }
                        chatImageBitMap = Bitmap.createScaledBitmap(chatImageBitMap, originalScaleX, originalScaleY, false);
                        String imageFileName = imageUniqueID + "-ORIGINAL.png";
                        DailygamesUtils.log("File Name: " + imageFileName);
                        // Written to the app's private files directory. PNG is lossless, so the
                        // quality value of 100 has no effect.
                        FileOutputStream originalOutStream = openFileOutput(imageFileName, Context.MODE_PRIVATE);
                        chatImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, originalOutStream);
                        originalOutStream.flush();
                        originalOutStream.close();
                        //generate thumb picture here
                        int thumbScaleX = 200;
                        int thumbScaleY = 200;
                        int thumbHeight = chatImageBitMap.getHeight();
                        int thumbWidth = chatImageBitMap.getWidth();
                        // Fits the long side to 200. Example: 360x720 gives X=(360*200)/720=100,
                        // so 100x200; 640x480 gives Y=150. A square image matches neither test and
                        // keeps the 200x200 default.
                        if (thumbHeight > thumbWidth) {
                            thumbScaleY = 200;
                            double thumbScaledWidth = (thumbWidth * 200) / thumbHeight;
                            thumbScaleX = (int) Math.round(thumbScaledWidth);
                        }
                        if (thumbHeight < thumbWidth) {
                            thumbScaleX = 200;
                            double thumbScaledHeight = (thumbHeight * 200) / thumbWidth;
                            thumbScaleY = (int) Math.round(thumbScaledHeight);
                        }
                        chatImageBitMap = Bitmap.createScaledBitmap(chatImageBitMap, thumbScaleX, thumbScaleY, false);
                        String imageThumbFileName = imageUniqueID + "-THUMB.png";
                        DailygamesUtils.log("File Name: " + imageThumbFileName);
                        FileOutputStream thumbOutStream = openFileOutput(imageThumbFileName, Context.MODE_PRIVATE);
                        chatImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, thumbOutStream);
                        thumbOutStream.flush();
                        thumbOutStream.close();
                        // After recycle the bitmap cannot be drawn again; attachPhoto resets the
                        // field before the next pick.
                        chatImageBitMap.recycle();
                        result = "SUCCESS";
                    }
                    if (asyncTaskAction.equalsIgnoreCase("GET_GROUP_STATUS")) {
                        // An empty STATUS_JSON leaves result as "", which onPostExecute reports as
                        // an error. Otherwise the raw string is stored under the group id it
                        // contains.
                        if(apiResultJSON.getString("STATUS_JSON").length() > 0) {
                            JSONObject statusJSON = new JSONObject(apiResultJSON.getString("STATUS_JSON"));
                            DailygamesUtils.log("Before SAVE STATUS FOR GROUP: " + statusJSON.getString("STATUS_GROUP_ID"));
                            DailygamesUtils.setStatusForGroupID(context, statusJSON.getString("STATUS_GROUP_ID"), apiResultJSON.getString("STATUS_JSON"));
                            DailygamesUtils.log("After SAVE STATUS FOR GROUP: " + statusJSON.getString("STATUS_GROUP_ID"));
                            result = "SUCCESS";
                        }
                    }
                }else{
                    DailygamesUtils.log("SERVER ERROR processing SEND_IMAGE_TO_SERVER" + apiResultJSON.toString());
                    result = "ERROR";
                }
            } catch (Exception e) {
                DailygamesUtils.log("Exception 2 while processing SEND_IMAGE_TO_SERVER" + e.toString());
                result = "ERROR";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can add the photo message or rebuild the pages
            // directly. The spinner is dismissed in every outcome.
            if (result.equalsIgnoreCase("SUCCESS")) {
                if (asyncTaskAction.equalsIgnoreCase("GET_IMAGE_ID")){
                    sendChatImage(imageUniqueID);
                }
                if(asyncTaskAction.equalsIgnoreCase("GET_GROUP_STATUS")) {
                    try {
                        DailygamesUtils.toastMessage(context, "Done Refresh!");
                        // Reopens the refreshed group's page, then clears the stored id.
                        refreshViewFlipper(getGroupStatusGroupID);
                        getGroupStatusGroupID = "";
                    } catch (Exception e) {
                        DailygamesUtils.log("EXCEPTION WHILE PROCESSING STATUS: " + e.toString());
                    }
                }
            } else {
                DailygamesUtils.toastMessage(context, "Error occured while commincating with server!");
            }
            try {
                progress.dismiss();
            } catch (Exception e) {
                DailygamesUtils.log("Exception while dismissing dialog: " + e.toString());
            }
        }

        @Override
        protected void onCancelled() {
            DailygamesUtils.log("Async Task Cancel Called");
        }
    }

    /**
     * Handles the local broadcasts listed in chatBroadcastIF, choosing a branch by action: it
     * appends an incoming chat to its page, rebuilds pages for group changes, or opens the
     * invitation screen.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DailygamesUtils.log("<BroadcastReceiver>---> Received broadcast!!! :)");
            String action = intent.getAction();
            int currentPosition = 99, i;
            //------------------- BELOW SECTION HANDLES CHAT BROADCAST------------------------------//
            if (action.equals("in.velravio.dailygames.intent.action.CHAT_BROADCAST")) {
                DailygamesUtils.log("<BroadcastReceiver>---> Received CHAT broadcast!!! :)");
                setResultCode(Activity.RESULT_OK);
                chatJSON = intent.getExtras().getString("chatJson");
                String groupID;
                try {
                    DailygamesUtils.log("<BroadcastReceiver>---> Received CHAT JSON: " + chatJSON);
                    JSONObject newChatJSON = new JSONObject(chatJSON);
                    ChatMessage cm = new ChatMessage();
                    cm.id = Integer.valueOf(newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_ID));
                    cm.groupID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_GROUP_ID);
                    cm.memberID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_ID);
                    cm.memberName = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEMBER_NAME);
                    cm.timeStamp = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_TIME_STAMP);
                    cm.photoID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_PHOTO_ID);
                    cm.mediaID = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MEDIA_ID);
                    cm.chatMessage = newChatJSON.getString(DailygamesUtils.sharedPreferenceKey_CHAT_MESSAGE);

                    // Groups are matched by GROUP_UNIQUEID only; a group without it throws and is
                    // skipped. If no page matches, currentPosition stays 99 and the message is not
                    // shown.
                    i = 0;
                    while (i < groupListJsonArray.length()) {
                        try {
                            JSONObject oneObject = new JSONObject(groupListJsonArray.get(i).toString());
                            DailygamesUtils.log("<BroadcastReceiver>---> Searching group List: " + oneObject );
                            groupID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                            if (groupID.length() > 0) {
                                if (groupID.equalsIgnoreCase(cm.groupID)) {
                                    currentPosition = i;
                                }
                            }
                        } catch (Exception er) {
                        }
                        i = i + 1;
                    }
                    DailygamesUtils.log("<BroadcastReceiver>---> Current Position: " + currentPosition);
                    if (currentPosition != 99) {
                        // The match index is used directly for both buckets and the flipper child,
                        // which relies on the three staying aligned with groupListJsonArray.
                        chatMessageBucket.get(currentPosition).add(cm);
                        chatAdapterBucket.get(currentPosition).notifyDataSetChanged();
                        View currentView = groupFlipper.getChildAt(currentPosition);
                        ListView currentListView = (ListView) currentView.findViewById(R.id.chatListView);
                        currentListView.smoothScrollToPosition(currentListView.getAdapter().getCount());
                        // The sound plays only when the message was added to a page.
                        DailygamesUtils.notificationSound(context);
                    }
                } catch (Exception pushReceiverException) {
                    DailygamesUtils.log("Exception in <onMessageReceived><pushListenerService><chatPushMessage> :" + pushReceiverException.toString());
                }
            }

            //------------------- BELOW SECTION HANDLES GROUP_INIT------------------------------//
            if (action.equals("in.velravio.dailygames.intent.action.NEW_GROUP_BROADCAST")) {
                String groupID = intent.getExtras().getString("GROUP_ID");
                // Rebuilds and opens the new group's page.
                refreshViewFlipper(groupID);
            }

            //------------------- BELOW SECTION HANDLES GROUP_STATUS------------------------------//
            if (action.equals("in.velravio.dailygames.intent.action.GROUP_STATUS_BROADCAST")) {
                String groupID = intent.getExtras().getString("GROUP_ID");
                refreshViewFlipper(groupID);
            }

            //------------------- BELOW SECTION HANDLES GROUP_INVITE------------------------------//
            if (action.equals("in.velravio.dailygames.intent.action.GROUP_INVITE_BROADCAST")) {
                String invitationJson = intent.getExtras().getString("invitationJson");
                // NEW_TASK is set on the launch intent for the invitation screen.
                Intent inviteIntent = new Intent(context, Invitation.class);
                inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inviteIntent.putExtra("invitationJson", invitationJson);
                inviteIntent.setAction("in.velravio.dailygames.INTENT.action.INVITATION_LIST");
                HomeBackup.this.startActivity(inviteIntent);
            }

            //------------------- BELOW SECTION HANDLES GROUP_DELETE------------------------------//
            if (action.equals("in.velravio.dailygames.intent.action.GROUP_DELETE_BROADCAST")) {
                DailygamesUtils.log("<BroadcastReceiver>---> GROUP_DELETE_BROADCAST");
                String groupID = intent.getExtras().getString("GROUP_ID");
                String displayedGroupID;
                String groupName;
                try {
                    int displayedPosition = groupFlipper.getDisplayedChild();
                    JSONObject groupObject = new JSONObject(groupListJsonArray.get(displayedPosition).toString());
                    if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                        displayedGroupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                    } else {
                        displayedGroupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                    }
                    groupName = intent.getExtras().getString("GROUP_NAME");
                    // If the deleted group is on screen, the rebuild has no target page. Otherwise
                    // it reopens the displayed group by id, because its index may shift. Example:
                    // pages [A,B,C] with C shown; deleting B rebuilds [A,C] and C is found at
                    // index 1.
                    if (groupID.equalsIgnoreCase(displayedGroupID)) {
                        refreshViewFlipper(null);
                    } else {
                        refreshViewFlipper(displayedGroupID);
                    }
                    DailygamesUtils.toastMessageLong(HomeBackup.this, "Unfortunately ADMIN deleted " + groupName + " group!");
                } catch (Exception refreshBroadcastException) {
                    DailygamesUtils.log("<BroadcastReceiver>---> REFRESH_BROADCAST EXCEPTION" + refreshBroadcastException.toString());
                }
            }

            //------------------- BELOW SECTION HANDLES REFRESH_BROADCAST------------------------------//
            if (action.equals("in.velravio.dailygames.intent.action.REFRESH_BROADCAST")) {
                DailygamesUtils.log("<BroadcastReceiver>---> REFRESH_BROADCAST");
                String groupID;
                try {
                    // Rebuilds every page and returns to the group that was on screen, found by
                    // its id rather than its index.
                    int displayedPosition = groupFlipper.getDisplayedChild();
                    JSONObject groupObject = new JSONObject(groupListJsonArray.get(displayedPosition).toString());
                    if (groupObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID)) {
                        groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
                    } else {
                        groupID = groupObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_ID);
                    }
                    refreshViewFlipper(groupID);
                } catch (Exception refreshBroadcastException) {
                    DailygamesUtils.log("<BroadcastReceiver>---> REFRESH_BROADCAST EXCEPTION" + refreshBroadcastException.toString());
                }
            }
        }
    };
}
