/*
 * Shows live sensor readings on one screen. onCreate sets up the date header, a circular gauge and
 * an about button. updateData then attaches six realtime-database listeners, whose callbacks write
 * into the text views, the gauge and the fields nilaiSuhu, mq2in, mq7in and mq7out. cekSuhu and
 * cekMq read those fields and post or cancel notifications under ids 0 and 1. The callbacks rerun
 * the checks on new values, onResume clears both notifications, and onPause re-checks so alerts
 * reappear once the screen is left. onDestroy detaches the listeners that updateData registered,
 * so updateData must have run first.
 */
package com.cyvero.iot.asap_monitoring;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.UnitPosition;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private final static String TAG = "MainActivity";
    /**
     * Last value from the temp path. It starts at 0 so the gauge and cekSuhu have a defined value
     * before the first callback arrives.
     */
    float nilaiSuhu=0.0f;
    /**
     * Readings parsed as floats and truncated to int. Only mq2in and mq7in drive cekMq, and their
     * starting 0 keeps both below the 200 threshold until data arrives.
     */
    int mq2in=0, mq7in=0, mq7out=0;
    TextView tvDayDate;
    NotificationManager notificationManager;
    CircleProgressView mCircleView;

    ImageButton ibAbout;

    //Firebase
    private Firebase mRef1, mRef2, mRef3, mRef4, mRef5, mRef6;
    /**
     * Each listener is kept alongside its reference so onDestroy can detach exactly that listener.
     */
    private ValueEventListener mListener1, mListener2, mListener3, mListener4, mListener5, mListener6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any Firebase reference is built in updateData.
        Firebase.setAndroidContext(getBaseContext());

        this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        //Tanggal
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd-MM-yyyy", Locale.US);
        Date date = new Date();
        String now = sdf.format(date);
        tvDayDate = findViewById(R.id.tvDayDate);
        tvDayDate.setText(now);


        mCircleView = findViewById(R.id.circleView);
        mCircleView
                .setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(float value) {
                        Log.d(TAG, "Progress Changed: " + value);

                    }
                });

        ibAbout = findViewById(R.id.ibAbout);
        ibAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(i);
            }
        });

        // The gauge range is 0 to 100, so a reading above 100 runs past the scale. It starts at
        // nilaiSuhu, which is still 0 at this point.
        mCircleView.setMaxValue(100.0f);
        mCircleView.setValueAnimated(nilaiSuhu);
        mCircleView.setUnit("°C");
        mCircleView.setUnitVisible(true);
        mCircleView.setAutoTextSize(true);
        mCircleView.setUnitScale(0.9f);
        mCircleView.setUnitPosition(UnitPosition.RIGHT_TOP);

        // With both values at 0 this takes the cancel path, clearing any leftover id-1
        // notification before data arrives.
        cekMq();
        updateData();

    }

    /**
     * Each listener fires once with the current value and again on every change, until onDestroy
     * removes it.
     */
    protected void updateData() {

        final TextView sensor2In = findViewById(R.id.tvMq2in);
        final TextView sensor2Out = findViewById(R.id.tvMq2out);
        final TextView sensor7In = findViewById(R.id.tvMq7in);
        final TextView sensor7Out = findViewById(R.id.tvMq7out);
        final TextView sensorFan = findViewById(R.id.tvStatus);

        mRef1 = new Firebase("https://sensor-monitor.example/mq2-in/value");
        mListener1 = mRef1.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String newCond = (String)dataSnapshot.getValue();

                // Parsed from the full string and truncated, so "250.9" gives 250, before the
                // display copy is trimmed.
                mq2in=(int) Float.parseFloat(newCond);

                // Drops the last character for display only; the stored number came from the
                // untrimmed text.
                newCond = newCond.substring(0,newCond.length()-1);
                sensor2In.setText(newCond);
                // Re-evaluates the smoke and CO alert right after each update to this value.
                cekMq();

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });

        mRef2 = new Firebase("https://sensor-monitor.example/mq2-out/value");
        mListener2 = mRef2.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String newCond = (String)dataSnapshot.getValue();
                newCond = newCond.substring(0,newCond.length()-1);
                sensor2Out.setText(newCond);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });

        mRef3 = new Firebase("https://sensor-monitor.example/mq7-in/value");
        mListener3 = mRef3.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String newCond = (String)dataSnapshot.getValue();

                mq7in=(int) Float.parseFloat(newCond);

                newCond = newCond.substring(0,newCond.length()-1);
                sensor7In.setText(newCond);
                // Same re-check as the first listener, so an update to either value can raise or
                // clear notification id 1.
                cekMq();

            }
            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });

        mRef4 = new Firebase("https://sensor-monitor.example/mq7-out/value");
        mListener4 = mRef4.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String newCond = (String)dataSnapshot.getValue();

                mq7out=(int) Float.parseFloat(newCond);

                newCond = newCond.substring(0,newCond.length()-1);
                sensor7Out.setText(newCond);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });

        mRef5 = new Firebase("https://sensor-monitor.example/fan-1/value");
        mListener5 = mRef5.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String newCond = (String)dataSnapshot.getValue();
                // Maps "1" to ON, "0" to OFF and any other integer, such as "2", to ERROR.
                int fanStatus = Integer.parseInt(newCond);
                String changeVal;
                if (fanStatus == 1){
                    changeVal = "ON";
                }else{
                    if(fanStatus == 0){
                        changeVal = "OFF";
                    }else{changeVal = "ERROR";
                    }
                }
                sensorFan.setText(changeVal);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });

        mRef6 = new Firebase("https://sensor-monitor.example/temp/value");
        mListener6 = mRef6.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value arrives as text and is parsed to a float before it animates the gauge
                // and is checked against the limit of 50.
                nilaiSuhu = Float.parseFloat((String) dataSnapshot.getValue());

                mCircleView.setValueAnimated(nilaiSuhu);
                cekSuhu();
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });

    }


    @Override
    protected void onPause() {
        // Re-posts any notification still warranted, because onResume cleared them. The listeners
        // stay attached while paused and keep calling the checks.
        cekSuhu();
        cekMq();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ids 0 and 1 match the notifications posted by cekSuhu and cekMq. They are cleared
        // because the readings are now on screen.
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

    @Override
    protected void onDestroy() {
        // Without these removals the callbacks would keep updating the views of a destroyed
        // activity.
        mRef1.removeEventListener(mListener1);
        mRef2.removeEventListener(mListener2);
        mRef3.removeEventListener(mListener3);
        mRef4.removeEventListener(mListener4);
        mRef5.removeEventListener(mListener5);
        mRef6.removeEventListener(mListener6);
        super.onDestroy();
    }

    /**
     * Posts an ongoing, high-priority warning under id 0 when the value is 50 or more. For
     * example, 50.0 warns and 49.9 cancels.
     */
    public void cekSuhu(){
        if (nilaiSuhu>=50){
            Intent notifIntent = new Intent(this.getBaseContext(), MainActivity.class);
            // Request code 0 keeps this PendingIntent separate from the request code 1 used in
            // cekMq.
            PendingIntent pIntent = PendingIntent.getActivity(this.getBaseContext(), 0, notifIntent, 0);

            Notification mNotif = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle("Peringatan!")
                    .setContentText("Suhu terlalu tinggi, "+nilaiSuhu+"°C")
                    .setSmallIcon(R.mipmap.logo)
                    .setContentIntent(pIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setShowWhen(true)//tampilkan jam
                    .build();
            mNotif.flags |= Notification.FLAG_SHOW_LIGHTS;
            notificationManager.notify(0, mNotif);

        } else {
            notificationManager.cancel(0);
        }
    }

    /**
     * Either value at 400 or more gives "Siaga!"; otherwise either value at 200 or more gives
     * "Waspada!"; otherwise the notification is cancelled.
     */
    public void cekMq(){
        // For example, mq2in 250 with mq7in 100 matches this branch, while 450 in either value
        // falls through to the Siaga branch.
        if ((mq2in>= 200 || mq7in >= 200) && mq2in < 400 && mq7in < 400) {
            Intent notifIntent = new Intent(this.getBaseContext(), MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(this.getBaseContext(), 1, notifIntent, PendingIntent.FLAG_ONE_SHOT);
            Notification Notif = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle("Waspada!")
                    .setContentText("Smoke = " + mq2in + " | CO = " + mq7in)
                    .setSmallIcon(R.mipmap.logo)
                    .setContentIntent(pIntent)
                    .setOnlyAlertOnce(true)
                    .setOngoing(false)
                    .setShowWhen(true)
                    .setLights(4, 300, 1000)
                    .setVibrate(new long[]{0, 100})
                    .build();
            // Assigning defaults directly replaces any builder defaults with sound only.
            Notif.defaults = Notification.DEFAULT_SOUND;
            Notif.flags |= Notification.FLAG_SHOW_LIGHTS;
            // Shares id 1 with the Siaga notification, so moving between levels replaces the
            // previous notification instead of stacking a second one.
            notificationManager.notify(1, Notif);
        } else {
            if (mq2in < 400 && mq7in < 400){
                notificationManager.cancel(1);
            }
            else {
                // Reached only when at least one value is 400 or more. It is ongoing and high
                // priority, unlike the dismissible "Waspada!".
                Intent notifIntent = new Intent(this.getBaseContext(), MainActivity.class);
                PendingIntent pIntent = PendingIntent.getActivity(this.getBaseContext(), 1, notifIntent, PendingIntent.FLAG_ONE_SHOT);
                Notification Notif = new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentTitle("Siaga!")
                        .setContentText("Smoke = " + mq2in + " | CO = " + mq7in)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentIntent(pIntent)
                        .setOnlyAlertOnce(true)
                        .setOngoing(true)
                        .setShowWhen(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setLights(4, 300, 1000)
                        .setVibrate(new long[]{0, 100, 200, 300})
                        .build();
                Notif.defaults = Notification.DEFAULT_SOUND;
                Notif.flags |= Notification.FLAG_SHOW_LIGHTS;
                notificationManager.notify(1, Notif);
            }
        }
    }
}
