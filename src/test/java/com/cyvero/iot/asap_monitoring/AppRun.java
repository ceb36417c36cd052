/*
 * Starts the splash screen as a launcher would, waits for it to finish, then builds the main
 * screen from the intent the splash started. For the number of seconds in the seconds system
 * property, it idles the main looper every 200 ms and builds a text snapshot of the screen. Each
 * time the snapshot changes, it prints the snapshot and saves a picture of the window. It pauses
 * the main screen at the end, so the last print shows what the app posts once it is no longer in
 * front.
 */
package com.cyvero.iot.asap_monitoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start, not a test: runs the app under Robolectric as a launcher does, for
 * -Dseconds, and prints what the screen shows and the notifications posted whenever they change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls every 100 ms without idling the looper, so the loop ends only when the splash
        // marks itself finishing on its own.
        while (!splash.isFinishing()) {
            Thread.sleep(100);
        }
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        File picture = new File("target/screen.png");
        String shown = "";
        // With -Dseconds=60 the loop runs for 60000 ms; the sleep in the update clause runs after
        // each pass.
        for (long end = System.currentTimeMillis() + Long.getLong("seconds", 30) * 1000;
                System.currentTimeMillis() < end; Thread.sleep(200)) {
            // Runs work queued on the main thread, such as database callbacks, so the views are
            // current before the snapshot is read.
            shadowOf(Looper.getMainLooper()).idle();
            String now = screen(main.get());
            // The snapshot always starts with "date: ", so it never equals the empty initial value
            // and the first pass always prints.
            if (!now.equals(shown)) {
                System.out.println(shown = now);
                View root = main.get().getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero
                // width or height, so this relies on setup having laid out the window.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The same file is overwritten on every change, so only the latest frame is kept.
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen: " + picture.getAbsolutePath());
            }
        }
        main.pause();
        System.out.println("paused\n" + screen(main.get()));
    }

    private static String screen(MainActivity a) {
        StringBuilder s = new StringBuilder("date: " + text(a, R.id.tvDayDate));
        // The gauge is read from the app's log rather than from a view: the last line under this
        // tag is taken, or nothing if none was logged.
        List<ShadowLog.LogItem> gauge = ShadowLog.getLogsForTag("MainActivity");
        s.append("\ngauge: ").append(gauge.isEmpty() ? "" : gauge.get(gauge.size() - 1).msg)
                .append("\nmq2-in: ").append(text(a, R.id.tvMq2in))
                .append("  mq2-out: ").append(text(a, R.id.tvMq2out)).append("  mq7-in: ")
                .append(text(a, R.id.tvMq7in)).append("  mq7-out: ").append(text(a, R.id.tvMq7out))
                .append("\nfan: ").append(text(a, R.id.tvStatus));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            // A missing title or text extra is appended as the word null.
            s.append("\nnotification ").append(n.getId()).append(": ")
                    .append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return s.toString();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
