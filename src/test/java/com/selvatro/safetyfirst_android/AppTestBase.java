package com.selvatro.safetyfirst_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvatro.backend.StandInBackend;
import com.selvatro.push.PushStandIn;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.services.DashboardAPIRequestService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program as a phone would: the stand-in back end on loopback, the app's settings
 * pointing at it (before APIConstants copies them), the application created by Robolectric from
 * the manifest, and screens started from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final int PORT = pickPort();
    protected StandInBackend backend;
    private boolean offline;
    private NetworkInfo network;

    private static int pickPort() {
        String port = System.getProperty("safetyfirst.test.port");
        if (port == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = String.valueOf(socket.getLocalPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("safetyfirst.test.port", port);
        }
        return Integer.parseInt(port);
    }

    @Before
    public void startBackend() throws Exception {
        backend = StandInBackend.start(PORT);
        System.setProperty("safetyfirst.domain", backend.domain());
        System.setProperty("safetyfirst.imageDomain", backend.imageDomain());
    }

    /**
     * Storage as on a phone: the public folders (Downloads) lie in the external storage, where
     * FileProvider's external root finds them. Each test is a new phone with new folders, but
     * FileProvider keeps those it resolved in a static cache of the shared class loader, emptied
     * here so they are found anew.
     */
    @Before
    public void phoneStorage() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopBackend() throws Exception {
        if (!offline)
            backend.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, where Volley delivers, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The launcher activity of the manifest, created, started and resumed, after the push
     * service's token event (a phone's push service sends it once the app is installed).
     */
    protected ActivityLogin launch() throws Exception {
        PushStandIn.sendTokenEvent(context());
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(ActivityLogin.class, launcher).setup().get();
    }

    /** Starts the next activity that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            fail("no activity was started by " + from.getClass().getSimpleName());
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the login screen and returns the screen it routed to. */
    protected <T extends Activity> T login(String email, String password) throws Exception {
        ActivityLogin login = launch();
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login routing", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for delayed posts such as animations. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * In the option picker that the host has open, waits for its list to load and chooses the row
     * at the position, as a user's tap does.
     */
    protected void choose(FragmentActivity host, int position) {
        idleFor(300);
        Fragment picker = host.getSupportFragmentManager().findFragmentByTag("create dialog");
        RecyclerView options = picker.getView().findViewById(R.id.rvOptions);
        waitFor("the options", () -> picker.getView().findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE
                && options.getAdapter().getItemCount() > position);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1920);
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(500);
    }

    /**
     * Runs the service that a screen started first (the main dashboard, at login), as the system
     * would, until it stops.
     */
    protected DashboardAPIRequestService runStartedService() {
        Intent started = application().getNextStartedService();
        assertEquals(DashboardAPIRequestService.class.getName(), started.getComponent().getClassName());
        DashboardAPIRequestService service = Robolectric.buildService(DashboardAPIRequestService.class, started)
                .create().startCommand(0, 1).get();
        waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** Taps the main dashboard's tile at the position and returns the screen it opens. */
    protected <T extends Activity> T openTile(ActivityMainDashboard main, int tile) {
        RecyclerView tools = main.findViewById(R.id.rvTools);
        tools.findViewHolderForAdapterPosition(tile).itemView.performClick();
        return next(main);
    }

    /** Whether a text view shown in the view's tree reads the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The phone loses its network: the back end can't be reached and no network is active. */
    protected void goOffline() throws Exception {
        offline = true;
        backend.stop();
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * The phone loses its network for a while: as goOffline(), but the back end keeps its data
     * and answers again after backOnline().
     */
    protected void loseNetwork() throws Exception {
        backend.pause();
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected void backOnline() throws Exception {
        backend.resume();
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    protected ShadowApplication application() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }
}
