/*
 * Launches Home through the launcher intent, using the empty app state that Robolectric gives each
 * test. It then follows the activity Home started and checks that Registration opens on its
 * screen-name step, with the country code container hidden.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserLandsOnRegistrationScreenNameStep() {
        Activity home = Robolectric.buildActivity(Home.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // getNextStartedActivity returns the intent Home passed to startActivity during setup().
        // If Home started nothing it returns null, and the next line then throws a
        // NullPointerException rather than failing the assertion.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());
        // Registration is built from that same intent, so it sees any extras Home put on it.
        Registration registration = Robolectric.buildActivity(Registration.class, next).setup().get();
        assertEquals("SCREEN_NAME", registration.currentScreen);
        assertTrue(((TextView) registration.findViewById(R.id.registrationMessage)).getText().toString().contains("SCREEN NAME"));
        assertEquals(View.GONE, registration.findViewById(R.id.countryCodeContainer).getVisibility());
    }
}
