/*
 * Tests the alarms kept for each group: the reminder that opens the answer dialog, its snooze, and
 * the reset that sets answers back to NO. It also tests how they are set again after a boot, and
 * the trigger times worked out from the play time and the reminder lead. Before each test the
 * default zone is shifted so that local time reads 10 in the morning, which fixes the expected
 * times, and it is restored afterwards. alarm finds a group's alarm by its intent action, gid plus
 * a suffix, and ring fires it and runs whatever it started.
 */
package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

public class ReminderTest extends GroupHost {
    private TimeZone zone;

    /** The phone's clock reads 10 o'clock in the morning, whatever the time of the run. */
    @Before
    public void tenInTheMorning() {
        shadowOf(alarms()); // its resetter sets back the zone that was the default when it was loaded
        zone = TimeZone.getDefault();
        // The offset is the hours from now in UTC to 10 o'clock; at 23 UTC it is -13, which is no
        // valid zone, so 24 is added to give +11, which still reads 10, though on the next date.
        int offset = 10 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset < -12 ? offset + 24 : offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static String today() {
        // The English weekday name cut to two letters, such as Mo, matches the play-day codes.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(System.currentTimeMillis()).substring(0, 2);
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    ScheduledAlarm alarm(String suffix) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Actions are gid plus a suffix such as -REMINDER, -SNOOZE or -RESET; null means no
            // such alarm is set.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(gid + suffix)) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm clock fires the group's alarm with this suffix. */
    void ring(String suffix) throws Exception {
        // Sends the pending intent as the alarm clock would, then lets the main looper and the
        // started services run so their effects can be seen.
        alarm(suffix).operation.send();
        idle();
        runServices();
    }

    void answer(String button, String answer) throws Exception {
        ring("-REMINDER");
        next(reminder.class);
        press(button);
        runServices();
        // Each answer must land in the stored status under this user.
        assertEquals(answer, new JSONObject(status().getString("STATUS_MEMBER_LIST")).getString("Ravi"));
    }

    @Test
    public void reminderOnAPlayDayTakesTheAnswersSnoozesAndResets() throws Exception {
        joined("Mo,Tu,We,Th,Fr,Sa,Su", "11:59 AM");
        String me = DailygamesUtils.getUniqueID(app);
        answer("No", "NO");
        answer("Late", "LATE");
        assertEquals("LATE", server.answers(gid).get(me));
        assertEquals("1", status().getString("LATE_COUNT"));
        // Answering YES after LATE moves the user between counts, so LATE_COUNT falls back to 0 as
        // YES_COUNT becomes 1.
        answer("Yes", "YES");
        assertEquals("YES", server.answers(gid).get(me));
        assertEquals("1", status().getString("YES_COUNT"));
        assertEquals("0", status().getString("LATE_COUNT"));

        network(false);
        // Offline, the LATE answer is queued and the server keeps YES.
        answer("Late", "LATE");
        assertTrue(Qutility.getGameChangeFromQ(app).contains("LATE"));
        assertEquals("YES", server.answers(gid).get(me));
        network(true);

        ring("-REMINDER");
        next(reminder.class);
        assertEquals("Are you going for Tennis at 11:59 AM ?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString());
        long now = System.currentTimeMillis();
        press("Snooze");
        // Snooze must set the -SNOOZE alarm ten minutes ahead, with five seconds of slack for the
        // time the press takes.
        assertEquals(now + 10 * 60000, alarm("-SNOOZE").triggerAtTime, 5000);
        ring("-SNOOZE");
        next(reminder.class);

        // The reset alarm sets this user's answer back to NO both locally and on the server.
        ring("-RESET");
        assertEquals("NO", new JSONObject(status().getString("STATUS_MEMBER_LIST")).getString("Ravi"));
        assertEquals("NO", server.answers(gid).get(me));
    }

    @Test
    public void afterABootTheAlarmsAreSetAgainAndRingOnlyOnPlayDays() throws Exception {
        // The play days are chosen to leave out today, so the reminder fired below opens no
        // screen.
        joined(today().equals("Mo") ? "Tu,We" : "Mo", "11:59 AM");
        long reminder = alarm("-REMINDER").triggerAtTime, reset = alarm("-RESET").triggerAtTime;
        // Every alarm is cancelled, leaving none, as after a restart, so the boot broadcast has to
        // set them all again.
        for (ScheduledAlarm lost : shadowOf(alarms()).getScheduledAlarms()) {
            alarms().cancel(lost.operation);
        }
        assertNull(alarm("-REMINDER"));
        boot();
        // Times are compared in whole seconds, since setting them again may land on a different
        // millisecond.
        assertEquals(reminder / 1000, alarm("-REMINDER").triggerAtTime / 1000);
        assertEquals(reset / 1000, alarm("-RESET").triggerAtTime / 1000);

        ring("-REMINDER");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runServices();
    }

    @Test
    public void aReminderTurnedOffGetsNoAlarmFromABoot() throws Exception {
        joined("Mo,Tu,We,Th,Fr,Sa,Su", "11:59 AM");
        Groupdetails page = start(Groupdetails.class, new Intent(app, Groupdetails.class).putExtra("GROUP-ID", gid));
        click(page, "Edit group");
        GroupAdd edit = follow(page, GroupAdd.class);
        // The toggle turns the reminder off, stored as REMINDER_FLAG NO, so a boot must set
        // neither the reminder nor the reset.
        edit.findViewById(R.id.toggleButton).performClick();
        click(edit, "Save");
        settle();
        assertEquals("NO", stored().getString("REMINDER_FLAG"));
        boot();
        assertNull(alarm("-REMINDER"));
        assertNull(alarm("-RESET"));
    }

    @Test
    public void theReminderOfEachPlayDayIsFollowedByItsReset() throws Exception {
        joined("Mo,Tu,We,Th,Fr,Sa,Su", "11:59 AM");
        // The reset is fired and then cancelled, leaving none; the next reminder must set the
        // reset for its own game.
        ring("-RESET"); // the first game's reset is spent
        alarms().cancel(alarm("-RESET").operation);
        ring("-REMINDER"); // the next play day
        // The reset falls three hours after the 11:59 play time, at 14:59 today.
        assertEquals(at(0, 14, 59), alarm("-RESET").triggerAtTime / 1000);
    }

    /** Today at the given time, or tomorrow, in seconds. */
    static long at(int day, int hour, int minute) {
        // Uses the default zone set before the test, so hour 14 means 14 on the shifted local
        // clock.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void theReminderIsTodayBeforeThePlayTimeAndTomorrowAfterIt() throws Exception {
        // Each pair is a group id and its play time; every group gets a 01:30 reminder lead, and
        // the clock reads 10:00.
        String[][] groups = {{"ahead", "11:59 AM"}, {"past", "9:59 AM"}, {"evening", "6:5 PM"}, {"none", "00:00"}, {"night", "2:30 AM"}, {"noon", "12:30 PM"}};
        for (String[] g : groups) {
            // Play days are Mo and Fr, yet the expected times are today or tomorrow on any
            // weekday; the play day only decides whether a ringing alarm opens anything.
            DailygamesUtils.addNewGroupFromString(app, new JSONObject().put("GROUP_ID", g[0]).put("GROUP_UNIQUEID", g[0])
                    .put("GROUP_NAME", g[0]).put("SPORTS_NAME", "Chess").put("PLAY_DAYS", "Mo,Fr").put("PLAY_TIME", g[1])
                    .put("REMINDER_FLAG", "YES").put("REMINDER_TIME", "01:30").put("SNOOZE_TIME", "00:00").toString());
            gid = g[0];
            DailygamesUtils.setAlarmForGroup(app, gid);
        }
        gid = "ahead";
        // 11:59 less 1:30 is 10:29, still after 10:00, so the reminder is today and repeats daily.
        assertEquals(at(0, 10, 29), alarm("-REMINDER").triggerAtTime / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("-REMINDER").interval);
        assertEquals(at(0, 14, 59), alarm("-RESET").triggerAtTime / 1000);
        gid = "past";
        // 9:59 less 1:30 is 8:29, already past, so the reminder is tomorrow.
        assertEquals(at(1, 8, 29), alarm("-REMINDER").triggerAtTime / 1000);
        gid = "evening";
        // 6:5 PM reads as 18:05, so the reminder is 1:30 earlier at 16:35 and the reset three
        // hours later at 21:05.
        assertEquals(at(0, 16, 35), alarm("-REMINDER").triggerAtTime / 1000);
        assertEquals(at(0, 21, 5), alarm("-RESET").triggerAtTime / 1000);
        gid = "none";
        // A 00:00 play time gets no reminder.
        assertNull(alarm("-REMINDER"));
        gid = "night";
        // 2:30 AM is already past, so the reset three hours after it is at 5:30 tomorrow.
        assertEquals(at(1, 5, 30), alarm("-RESET").triggerAtTime / 1000);
        gid = "noon";
        // 12:30 PM stays 12:30, not 0:30, so the reminder is at 11:00 and the reset at 15:30.
        assertEquals(at(0, 11, 0), alarm("-REMINDER").triggerAtTime / 1000);
        assertEquals(at(0, 15, 30), alarm("-RESET").triggerAtTime / 1000);
    }
}
