/*
 * Base class for Robolectric screen tests that run the app's real screens and tasks against the
 * web service at STANDIN. Before each test it grants permissions and sends a reset control call.
 * Tests then drive screens through start or tapDrawer and read results with the await helpers.
 * Those helpers all spin the main looper through poll, so AsyncTask results posted from worker
 * threads get delivered. The shared state is app, set per test, plus the service's delay, which
 * assertMainThreadFree changes and restores.
 */
package br.com.renvitix.sercomtelrecargaapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.activity.MenuNovoActivity;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.UserDataTask;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the screen tests: the stand-in web service (reset before each test, its control
 * calls), the permissions a user grants, waiting for the screens' worker threads, and reading
 * what a screen or dialog shows.
 */
public abstract class AppTestCase {

    public static final String STANDIN = "https://app.operadora.example/ponteAppWS/";

    /**
     * Set by resetStandIn before each test; the instance helpers read resources and started
     * activities through it.
     */
    protected Application app;

    @Before
    public void resetStandIn() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric grants these to the app, so screens that check a permission find it granted
        // and don't ask.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        standIn("POST", "stub/reset");
    }

    /** A control call of the stand-in web service (tests only); returns the body. */
    public static String standIn(String method, String pathAndQuery) {
        try {
            // The cast holds because STANDIN is an https URL; nothing is sent until getInputStream
            // opens the connection.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(STANDIN + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            // getInputStream throws for a 4xx or 5xx status, so a refused control call fails the
            // test instead of returning an error page.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // An AssertionError fails the test at the caller and names the path, with the cause
            // kept.
            throw new AssertionError("stand-in web service: " + pathAndQuery, e);
        }
    }

    /** An access token from the app's own GeraTokenTask, as the screens get one. */
    public String token() throws Exception {
        // get() blocks the test thread until the task's background work returns the token string.
        return new GeraTokenTask().execute(app.getString(R.string.token_grant_type), app.getString(R.string.token_client_id),
                app.getString(R.string.token_client_secret), app.getString(R.string.token_username),
                app.getString(R.string.token_password)).get();
    }

    /** The user the app's UserDataTask gets for a login (tipo T: phone, I, F, J), as Splash does. */
    public Usuario usuario(String login, String tipo) throws Exception {
        // Fetches a new token for every call, so each user lookup makes two requests to the
        // service.
        return new UserDataTask().execute(login, tipo, app.getString(R.string.origem), token()).get();
    }

    /** The main menu of the user signed in with this phone, after a tap on an item of its drawer. */
    public MenuNovoActivity tapDrawer(String telefone, int itemId) throws Exception {
        // The user travels in the usuarioLogado extra; setup() takes the activity through create,
        // start and resume.
        MenuNovoActivity menu = start(MenuNovoActivity.class,
                new Intent(app, MenuNovoActivity.class).putExtra("usuarioLogado", usuario(telefone, "T")));
        // Calls the listener directly, so the drawer never has to open; itemId must be in
        // nav_view's menu, or findItem returns null.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        return menu;
    }

    /** Clicks a view and waits for the dialog the click ends with, past any progress dialog; returns its texts. */
    public static String clickForDialog(View view) {
        // Captured before the click so a dialog already on screen is not mistaken for the reply.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        return awaitMessage(before);
    }

    /** Waits for a dialog newer than the given one that is not a progress dialog; returns its texts. */
    public static String awaitMessage(Dialog before) {
        // Compares by identity and skips ProgressDialog, so the wait goes past the loading dialog
        // to the message shown after it.
        waitUntil("a message", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Clicks the view that shows this text (a button, a dialog's button) in a view tree. */
    public static void click(View root, String text) {
        // contentEquals is an exact, case-sensitive match on the whole text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            // The search goes on after a match, so every view with this text in the tree gets
            // clicked.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Clicks the button with this text in the newest dialog; its listener runs (main looper idled). */
    public static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting the screens' worker threads post back, until done holds. */
    public static void waitUntil(String what, BooleanSupplier done) {
        // The 20000 ms limit is real time, so a service that never answers fails the test after 20
        // s.
        if (!poll(20000, done)) {
            fail("timed out waiting for " + what);
        }
    }

    /**
     * Runs the main looper for at most millis until done holds; tells whether it did. The
     * looper's clock moves on with the time waited, so delayed posts run as on a device.
     */
    public static boolean poll(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles before the first check, so work already posted runs before done is asked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            // Checked after done, so a condition met in the last round still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real sleep lets worker threads finish their requests and post results before
                // the next idle.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs a step (a click, a screen's start) while the stand-in web service answers each call
     * only after three seconds, then runs the main looper for as long; fails when the step or a
     * run of the looper holds the main thread on the network. The delay ends before it returns.
     */
    public static void assertMainThreadFree(Runnable step) {
        // Set before the step so every request it starts waits 3000 ms for its reply.
        standIn("POST", "stub/atraso?ms=3000");
        try {
            long end = System.currentTimeMillis() + 3000;
            long before = System.currentTimeMillis();
            step.run();
            // before is reset before each idle, so the condition measures one step or one looper
            // run. Example: a step that waits on the network takes about 3000 ms, 3000 is at least
            // 1500, the loop ends at once and the test fails. A 100 ms step lets the loop idle in
            // short rounds until end passes and then return.
            while (System.currentTimeMillis() - before < 1500) {
                if (System.currentTimeMillis() > end) {
                    return;
                }
                before = System.currentTimeMillis();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Reached only when a run took 1500 ms or more; before marks its start, so the figure
            // is about that run's length.
            fail("the main thread waited " + (System.currentTimeMillis() - before) + " ms for the web service");
        } finally {
            // In finally, so the delay is lifted even when the step throws or fail is raised, and
            // later tests get prompt replies.
            standIn("POST", "stub/atraso?ms=0");
        }
    }

    /** Starts an activity as Android does for the intent, through its whole start. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity a screen started, or null. */
    public Intent nextStarted() {
        // Each call takes one intent off Robolectric's queue of started activities, so a second
        // call returns the next one or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next activity a screen starts. */
    public Intent awaitStarted() {
        // A one-element array lets the lambda keep the intent it took, since a lambda can't assign
        // a local variable.
        Intent[] started = new Intent[1];
        // The intent is stored inside the condition because nextStarted consumes it; asking again
        // would give the next one.
        waitUntil("a screen to open", () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Waits for a dialog newer than the given one (null: any) and returns its texts. */
    public static String awaitDialog(Dialog before) {
        // Unlike awaitMessage, a progress dialog counts here, and the null check covers a test
        // with no dialog yet.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Every text a view tree shows, one a line. */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view is skipped with all its children, so text the screen hides is not
        // reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so empty fields add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
