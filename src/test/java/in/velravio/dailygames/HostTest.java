package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import dailygames.server.ReplacementServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the tests: the server replacement on this machine, the phone's network
 * country, the services that the app starts, and the main looper that AsyncTasks post back to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected ReplacementServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = ReplacementServer.start();
        System.setProperty("dailygames.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
    }

    @After
    public void stopHost() throws ReflectiveOperationException {
        server.stop();
        // The support library keeps its broadcast manager in a static that outlives the test's
        // application; each test is a new process, so it starts without one.
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Switches the phone's active network on or off. */
    protected void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs each service that the app started, as the phone would, until none is left. */
    protected void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                if (service instanceof IntentService) {
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } else {
                    service.onStartCommand(intent, 0, 1);
                }
                service.onDestroy();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Pauses the screen and brings it back at once; tells whether its banner still turns every ten seconds. */
    protected boolean bannerTurnsAfterAQuickReturn(Activity screen, int bannerId) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        WebView banner = screen.findViewById(bannerId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String before = shadowOf(banner).getLastLoadData().data;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return !before.equals(shadowOf(banner).getLastLoadData().data);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app work (main looper, started services, AsyncTasks) until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets AsyncTasks and services finish when there is nothing particular to wait for. */
    protected void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The view under root whose text is the given one, as a user finds a button. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equalsIgnoreCase(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, checking that it is of the given type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected Home launch() {
        return start(Home.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Registers as a new user would: screen name, the country from the list and the number, then
     * the code that the server sent by SMS. Returns the Home screen that opens.
     */
    protected Home register(String screenName, String country, String number) {
        Registration registration = codeStep(screenName, country, number);
        type(registration, R.id.registrationData, server.lastCode(DailygamesUtils.getRegistrationDataMobileNo(app)));
        click(registration, "Submit");
        waitFor(registration::isFinishing);
        return follow(registration, Home.class);
    }

    /** Registration up to the step that asks for the SMS code. */
    protected Registration codeStep(String screenName, String country, String number) {
        Registration registration = follow(launch(), Registration.class);
        type(registration, R.id.registrationData, screenName);
        click(registration, "Submit");
        waitFor(() -> registration.currentScreen.equals("MOBILE_NUMBER"));
        String[] countries = app.getResources().getStringArray(R.array.country_name_array);
        ((Spinner) registration.findViewById(R.id.countryList)).setSelection(Arrays.asList(countries).indexOf(country));
        idle();
        type(registration, R.id.registrationData, number);
        click(registration, "Submit");
        waitFor(() -> registration.currentScreen.equals("VERIFICATION_CODE"));
        return registration;
    }

    /** Posts to the server as another phone would, through the app's own executePostAPI. */
    protected JSONObject post(String path, String action, JSONObject data) throws JSONException {
        String body = new JSONObject().put("ACTION", action).put("EYECATCHER", "TEST").put("DATA", data.toString()).toString();
        return new JSONObject(DailygamesUtils.executePostAPI(server.baseUrl() + path, body));
    }

    /** An account that another phone made on the server (screen name, number, SMS code); returns its UUID. */
    protected String serverAccount(String screenName, String number) throws JSONException {
        String uuid = post("register", "REGISTER", new JSONObject().put("SCREEN_NAME", screenName)).getString("UUID");
        JSONObject data = new JSONObject().put("MOBILE_NUMBER", number).put("TOKEN", uuid);
        post("vmn", "VALIDATE_MOBILE_NUMBER", data);
        post("vmn", "VERIFY_MOBILE_NUMBER", data.put("VERIFICATION_CODE", server.lastCode(number)));
        return uuid;
    }

    /** A 1x1 PNG, Base64, as a phone sends a picture. */
    protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A group with a picture that the account made from another phone: played daily at 6:30 PM, reminder 2 hours before. */
    protected String serverGroup(String creator, String name) throws JSONException {
        JSONObject group = new JSONObject().put("GROUP_ID", name + "-1").put("GROUP_NAME", name).put("SPORTS_NAME", "Cricket")
                .put("PLAY_DAYS", "Mo,Tu,We,Th,Fr,Sa,Su").put("PLAY_TIME", "6:30 PM").put("REMINDER_FLAG", "YES")
                .put("REMINDER_TIME", "02:00").put("SNOOZE_TIME", "00:10").put("GROUP_MEMBERS", "[]").put("CREATOR", creator);
        String gid = post("ag", "ADD_GROUP_API", group).getString("UNIQUE_ID");
        post("ugi", "UPLOAD_GROUP_PICTURE", new JSONObject().put("CREATOR", creator).put("GROUP_ID", gid).put("GROUP_IMAGE", PNG));
        return gid;
    }

    /** The push service delivers a message: a Bundle of the given key, value pairs. */
    protected void push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(pushListenerService.class).create().get().onMessageReceived("server", data);
        idle();
        runServices();
    }

    /** The text of the latest toast (the app's toasts are its toastview layout), "" when none. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** Another app's data (contacts, the gallery): one row for any query, and the file it names. */
    public static class HostProvider extends ContentProvider {
        final Map<String, String> row = new HashMap<>();
        File file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    protected HostProvider provider(String authority) {
        return Robolectric.setupContentProvider(HostProvider.class, authority);
    }

    /** The gallery app answers the pick that the activity started: a picture this run wrote, and its MediaStore row. */
    protected void pickInGallery(Activity activity, int width, int height) throws IOException {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        HostProvider gallery = provider(MediaStore.AUTHORITY);
        gallery.file = new File(app.getCacheDir(), "IMG_" + width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", gallery.file);
        gallery.row.put(MediaStore.Images.Media._ID, "7");
        gallery.row.put(MediaStore.Images.Media.DATA, gallery.file.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        idle();
    }
}
