/*
 * Checks WatchDogService under Robolectric against the fixture server from TestSupport.WithServer,
 * with the watchDogEnabled preference set before each test. One test waits for notification 702
 * and checks its counts against the server's servers list. It then sets every server online,
 * starts the service again and waits for the notice to go. The other test checks that destroy()
 * lets the timer thread count fall back.
 */
package cz.syvonex.avedroid.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class WatchDogServiceTest extends TestSupport.WithServer {
    /**
     * Notification id that is looked up in the shadow notification manager.
     */
    private static final int SERVER_DOWN = 702;

    @Before
    public void setUp() throws Exception {
        // commit() writes at once, so the service created later in the test reads true.
        PreferenceManager.getDefaultSharedPreferences(AveDroidApplication.instance).edit().putBoolean("watchDogEnabled", true).commit();
    }

    @Test
    public void serverOfflinePostsNotificationAndAllOnlineClearsIt() throws Exception {
        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                AveDroidApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE));
        // Expected counts come from the same fixture the service reads; e.g. 3 of 5 online formats
        // as 3, 2, 5.
        int online = 0;
        for (ObjectNode s : server.list("servers"))
            if (s.path("online").asBoolean()) online++;
        int count = server.list("servers").size();

        // each service start runs one check at once, without a session
        Robolectric.buildService(WatchDogService.class).create();
        // The notification is looked up through waitFor, as it may appear only after create()
        // returns.
        Notification notification = TestSupport.waitFor(new Callable<Notification>() {
            @Override
            public Notification call() {
                return notifications.getNotification(SERVER_DOWN);
            }
        });
        assertEquals(String.format(AveDroidApplication.instance.getString(R.string.watchdog_server_down_info), online, count - online, count),
                shadowOf(notification).getContentText().toString());

        // Holds the server's monitor while changing its shared fixture data.
        synchronized (server) {
            for (ObjectNode s : server.list("servers"))
                s.put("online", true);
        }
        Robolectric.buildService(WatchDogService.class).create();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.getNotification(SERVER_DOWN) == null;
            }
        });
    }

    @Test
    public void destroyStopsTheTimer() throws Exception {
        final int running = timerThreads();
        Robolectric.buildService(WatchDogService.class).create().destroy();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // <= so that timer threads of earlier tests ending meanwhile can't fail the check.
                return timerThreads() <= running;
            }
        });
    }

    /**
     * Matched by class name, as java.util.TimerThread is package-private and can't be named in
     * code.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().equals("java.util.TimerThread")) count++;
        return count;
    }
}
