/*
 * Runs a background watchdog that once a minute, when the "watchDogEnabled" preference is true,
 * checks server status through AveDroidApplication.serverApi on a fresh thread. It then either
 * posts or cancels a single notification about offline servers. The Timer is created on the first
 * onCreate or onStartCommand, later starts reuse it, and onDestroy cancels it.
 */
package cz.syvonex.avedroid.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.system.SystemInfo;
import cz.syvonex.avedroid.screens.home.HomeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WatchDogService extends Service {
    protected Timer timer;
    /**
     * createNotification and clearNotifications share this id, so a new alert replaces the
     * previous one and a cancel removes it.
     */
    final int SERVER_DOWN = 702;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        initializeTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onCreate has usually built the timer already, so this call does nothing; START_STICKY
        // asks the system to restart the service if it is killed.
        initializeTimer();
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    protected void initializeTimer()
    {
        if (timer == null) {
            timer = new Timer();
            // The first tick runs immediately, and later ticks follow every 60 000 ms at a fixed
            // rate.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    try {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The preference defaults to false, so checks stay off until it is set. If
                        // reading it throws, the exception is only printed and the check still
                        // runs.
                        if (!preferences.getBoolean("watchDogEnabled", false))
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Starting a new thread on each tick keeps the network call off the Timer
                    // thread, but checks can overlap if one takes longer than a minute.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                checkAveServers();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.setPriority( Thread.NORM_PRIORITY );
                    thread.start();
                }

            }, 0, 60 * 1000);
        }
    }

    /**
     * When the API is missing, there is no connection, the info is null or no servers are
     * reported, this returns without touching an existing notification. For example, 3 servers
     * with 1 offline formats the message with 2, 1 and 3.
     */
    private void checkAveServers() throws Exception {
        if (AveDroidApplication.serverApi == null)
            return;

        if (isNoInternetConnection())
            return;

        SystemInfo systemInfo = AveDroidApplication.serverApi.getSystemInfoForWatchDog();
        if (systemInfo == null)
            return;

        if (systemInfo.serversCount == 0)
            return;

        // Once every server is back online, any posted alert is removed.
        if (systemInfo.serversOffline == 0) {
            clearNotifications();
            return;
        }

        String notificationMessage = String.format(getString(R.string.watchdog_server_down_info),
                systemInfo.serversOnline, systemInfo.serversOffline, systemInfo.serversCount);
        createNotification(notificationMessage);
    }

    private void clearNotifications() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(SERVER_DOWN);
    }

    protected boolean isNoInternetConnection() {
        return new ConnectivityService(this).noInternetConnection();
    }

    public void createNotification(String messageText) {

        Intent intent = new Intent(this, HomeActivity.class);
        // Tapping the alert opens HomeActivity, and FLAG_UPDATE_CURRENT reuses the pending intent
        // for request code 0.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = this.getResources();
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Because the alert is reposted every minute under the same id, setOnlyAlertOnce lets the
        // sound play only on the first post. setAutoCancel(false) keeps the alert after a tap,
        // until clearNotifications removes it.
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.watchdog_server_down_title))
                .setContentText(messageText)
                .setSound(alarmSound)
                .setSmallIcon(R.drawable.ic_stat_notify_ave)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_stat_notify_server_down))
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pIntent).getNotification();

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        mNotificationManager.notify(SERVER_DOWN, notification);
    }

}
