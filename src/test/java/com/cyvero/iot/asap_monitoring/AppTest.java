/*
 * Checks each behaviour of the main and splash screens under Robolectric. JUnit builds a new
 * instance per test, so each test gets a freshly set-up main activity from the field. feed writes
 * a reading through the database client and then repeatedly idles the main looper until a
 * caller-given condition holds, failing after 10 s. The helpers read view texts and the
 * notifications posted under id 0 (temperature) and id 1 (gas).
 */
package com.cyvero.iot.asap_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Each job of the app, run as a launcher runs it, with readings fed through the real database client. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * feed appends the path and "/value", so "temp" is written to this base followed by
     * temp/value.
     */
    private static final String DB = "https://sensor-monitor.example/";

    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    /** Writes a reading as the sensor device does and runs the main looper until the app shows it. */
    private void feed(String path, String value, Callable<Boolean> shown) throws Exception {
        // The write completes asynchronously, which is why the condition is polled afterwards
        // instead of checked once.
        new Firebase(DB + path + "/value").setValue(value);
        for (long end = System.currentTimeMillis() + 10000; !shown.call(); Thread.sleep(10)) {
            // The condition is checked before each wait; once 10 s have passed, the failure
            // message names the path and value.
            assertTrue("not shown: " + path + " = " + value, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private String title(int id) {
        Notification n = notification(id);
        // Returns null when nothing is posted under the id, so conditions can test for presence
        // without throwing; content and ongoing assume the notification exists.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private String content(int id) {
        return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private boolean ongoing(int id) {
        return (notification(id).flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    @Test
    public void splashIsFullscreenThenOpensMainAndFinishes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash wait does not idle the looper, so the splash must finish without main-thread
        // help.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (long end = System.currentTimeMillis() + 10000; !splash.isFinishing(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void showsTodaysDate() {
        assertEquals(new SimpleDateFormat("EEEE, dd-MM-yyyy", Locale.US).format(new Date()), text(R.id.tvDayDate));
    }

    @Test
    public void temperatureSetsTheGauge() throws Exception {
        // The message is built from the float, so "37.5" must appear as "Progress Changed: 37.5".
        feed("temp", "37.5", () -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("Progress Changed: 37.5")));
    }

    @Test
    public void gasReadingsShowWithoutTheirLastCharacter() throws Exception {
        // Each shown text drops only the last character: "237.8" becomes "237." and "19" becomes
        // "1".
        feed("mq2-in", "237.8", () -> text(R.id.tvMq2in).equals("237."));
        feed("mq2-out", "12.5", () -> text(R.id.tvMq2out).equals("12."));
        feed("mq7-in", "88.1", () -> text(R.id.tvMq7in).equals("88."));
        feed("mq7-out", "19", () -> text(R.id.tvMq7out).equals("1"));
    }

    @Test
    public void fanShowsOnOffOrError() throws Exception {
        feed("fan-1", "1", () -> text(R.id.tvStatus).equals("ON"));
        feed("fan-1", "0", () -> text(R.id.tvStatus).equals("OFF"));
        // Any value other than 1 or 0, such as 7, shows ERROR.
        feed("fan-1", "7", () -> text(R.id.tvStatus).equals("ERROR"));
    }

    @Test
    public void temperatureWarnsFrom50AndCancelsBelow() throws Exception {
        // 50.0 already warns, 49.9 cancels; the text prints the value with one decimal, so "60"
        // shows as "60.0°C".
        feed("temp", "50.0", () -> title(0) != null && content(0).equals("Suhu terlalu tinggi, 50.0°C"));
        assertEquals("Peringatan!", title(0));
        assertTrue(ongoing(0));
        Intent open = shadowOf(notification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        feed("temp", "49.9", () -> notification(0) == null);
    }

    @Test
    public void gasWarnsByLevel() throws Exception {
        // CO is fed first so the gas warning can show it; the view shows "25" while the
        // notification shows the full 250.
        feed("mq7-in", "250", () -> text(R.id.tvMq7in).equals("25"));
        // "Siaga!".equals is placed first so content(1) only runs once a notification exists.
        feed("mq2-in", "450", () -> "Siaga!".equals(title(1)) && content(1).equals("Smoke = 450 | CO = 250"));
        assertTrue(ongoing(1));
        assertEquals(Notification.PRIORITY_HIGH, notification(1).priority);
        // Dropping CO to 0 changes only the text, so in these cases the level follows smoke alone:
        // 450 gives an ongoing high-priority Siaga, 300 a dismissible Waspada, and 199 cancels.
        feed("mq7-in", "0", () -> content(1).equals("Smoke = 450 | CO = 0"));
        assertEquals("Siaga!", title(1));
        feed("mq2-in", "300", () -> "Waspada!".equals(title(1)) && content(1).equals("Smoke = 300 | CO = 0"));
        assertTrue(!ongoing(1));
        feed("mq2-in", "199", () -> notification(1) == null);
    }

    @Test
    public void resumeClearsAndPausePostsBothAgain() throws Exception {
        feed("temp", "60", () -> title(0) != null && content(0).endsWith(" 60.0°C"));
        feed("mq2-in", "300", () -> title(1) != null && content(1).startsWith("Smoke = 300 "));
        // Resuming clears both notifications, and pausing again reposts them from the last
        // readings kept by the activity.
        main.pause().resume();
        assertNull(notification(0));
        assertNull(notification(1));
        main.pause();
        assertEquals("Suhu terlalu tinggi, 60.0°C", content(0));
        assertEquals("Waspada!", title(1));
    }

    @Test
    public void recreatedScreenLeavesTheOldOneUnfed() throws Exception {
        feed("fan-1", "0", () -> text(R.id.tvStatus).equals("OFF"));
        MainActivity old = main.get();
        // After recreation, only the new instance may receive readings; the old one must keep
        // showing OFF.
        main.recreate();
        feed("fan-1", "1", () -> text(R.id.tvStatus).equals("ON"));
        assertEquals("OFF", ((TextView) old.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void aboutButtonOpensAboutScreen() {
        main.get().findViewById(R.id.ibAbout).performClick();
        Intent about = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The first child of the content frame is the layout root, expected to be a TextView
        // showing the about string.
        TextView shown = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.about), shown.getText().toString());
    }
}
