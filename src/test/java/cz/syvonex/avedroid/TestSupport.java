package cz.syvonex.avedroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Button;
import android.widget.EditText;

import cz.syvonex.avedroid.screens.logon.LogonActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.AveServer;

/**
 * Shared by the tests: starts the server stand-in on a free port with a fresh copy of its data,
 * points the app at it, signs in through the launcher screen, and waits for the app's worker
 * threads and the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Base of the tests that talk to the server stand-in: a fresh one for each test. */
    @RunWith(RobolectricTestRunner.class)
    public abstract static class WithServer {
        protected AveServer server;

        @Before
        public void startServerStandIn() throws Exception {
            server = startServer();
        }

        @After
        public void stopServerStandIn() {
            server.stop();
        }
    }

    public static AveServer startServer() throws Exception {
        AveServer server = AveServer.start(0, Paths.get("stubs/server/data.json"));
        AveDroidApplication.serverApi.terminateSession();
        AveDroidApplication.propertyBag.clear();
        AveDroidApplication.instance.reloadInternetAveUrl(url(server));
        return server;
    }

    public static String url(AveServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Signs in on the launcher screen and gives the intent of the screen it opened next. */
    public static Intent signIn(String name, String password) throws Exception {
        ActivityController<LogonActivity> controller = Robolectric.buildActivity(LogonActivity.class).setup();
        final LogonActivity logon = controller.get();
        ((EditText) logon.findViewById(R.id.loginEditText)).setText(name);
        ((EditText) logon.findViewById(R.id.passwordEditText)).setText(password);
        ((Button) logon.findViewById(R.id.loginButton)).performClick();
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(logon).getNextStartedActivity();
            }
        });
    }

    /** Starts a screen as the app would (intent extras as given) and lets its first loads finish. */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(AveDroidApplication.getContext(), activityClass));
    }

    /** The text that the view with this id shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id in each row that the screen's list shows. */
    public static List<String> rows(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    /** Runs the main looper until it and the app's worker threads are done, up to 20 s. */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // after a pause, so a thread the idle just started shows its frames (or has posted)
            sleep();
            if (!appWorkerRunning() && shadowOf(Looper.getMainLooper()).isIdle()) return;
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("The app's worker threads did not finish");
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            sleep();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("Condition not met in time");
    }

    private static boolean appWorkerRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) continue;
            // a worker started but not yet scheduled has no frames (the JVM's own such threads are daemons)
            if (entry.getValue().length == 0 && !entry.getKey().isDaemon()) return true;
            for (StackTraceElement frame : entry.getValue())
                if (frame.getClassName().startsWith("cz.syvonex.avedroid") || frame.getClassName().startsWith("com.thin.downloadmanager"))
                    return true;
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
