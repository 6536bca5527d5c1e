/*
 * Makes the app's asynchronous parts finish before a test checks them. Started services are taken
 * from Robolectric's queue and their onHandleIntent is run directly, and settle repeats this while
 * idling the main looper until the AsyncTask pools are quiet. It also clears the app's singletons,
 * rewrites the JVM hosts file to make the server reachable or not, logs in through the real
 * screens, and reads or draws the window for checks.
 */
package com.zaldelin.pure_sweat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part that Robolectric leaves out: runs each started service's intent through its
 * IntentService on this thread, lets loaders finish and delivers the resulting broadcasts.
 * The start and the tests share it.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Drops the app's process-wide singletons, which would keep the previous test's context. */
    public static void reset() throws Exception {
        // Class and field names are paired exactly as written. Renaming such a field in the app
        // makes getDeclaredField throw NoSuchFieldException. Only static fields are set, hence the
        // null target.
        String[][] singletons = {
            {"com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager", "mInstance"},
            {"com.zaldelin.pure_sweat.services.PuresweatServiceHelper", "sInstance"},
            {"com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory", "instance"},
        };
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Points the server's name at this machine, or at an address where nothing answers. */
    public static void setServerReachable(boolean reachable) throws java.io.IOException {
        // Overwrites the whole file named by the jdk.net.hosts.file property, which must be set
        // for this JVM. When that property is given, the JDK resolves names from the file instead
        // of the system resolver.
        java.nio.file.Files.write(java.nio.file.Paths.get(System.getProperty("jdk.net.hosts.file")),
                ((reachable ? "127.0.0.1" : "127.0.0.2") + " www.training-app.example\n").getBytes());
    }

    /** Starts BootActivity and logs in with the seeded user's email and the given password. */
    public static Activity logIn(String password) {
        Activity activity = Robolectric.buildActivity(
                com.zaldelin.pure_sweat.activities.BootActivity.class).setup().get();
        // settle lets the first start finish, for example device registration, before the login
        // fields are filled.
        settle();
        ((TextView) activity.findViewById(R.id.email_field)).setText("athlete@training-app.example");
        ((TextView) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // This settle runs the login request and delivers its result to the activity.
        settle();
        return activity;
    }

    /**
     * Runs started services and idles the main looper until nothing is left to do: no started
     * service, and no loader or AsyncTask still working on its background thread.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // Limited to 500 rounds. If work never stops, settle returns quietly after the last round
        // rather than failing.
        for (int round = 0; round < 500; round++) {
            boolean worked = false;
            Intent intent;
            // Drains every queued service, each run on this thread through runService. Services
            // started during those runs are picked up by the same loop.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                runService(intent);
                worked = true;
            }
            try {
                // The short sleep gives loader and AsyncTask threads time to finish and post their
                // results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // busy is sampled before idling. A task still running therefore keeps the loop going
            // until a later round has idled the result it posts.
            boolean busy = busy("android.support.v4.content.ModernAsyncTask") || busy("android.os.AsyncTask");
            shadowOf(Looper.getMainLooper()).idle();
            // Ends only when this round ran no service, no pool was busy, and idling started no
            // new service. round > 2 also demands at least four rounds: an idle round 0 still goes
            // on through round 3.
            if (!worked && !busy && round > 2 && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
        }
    }

    /**
     * Reads the executor from the named class's public static THREAD_POOL_EXECUTOR. It counts as
     * busy if a thread is running a task or a task is queued. A missing class or field ends the
     * run with IllegalStateException.
     */
    private static boolean busy(String asyncTaskClass) {
        try {
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor)
                    Class.forName(asyncTaskClass).getField("THREAD_POOL_EXECUTOR").get(null);
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void runService(Intent intent) {
        try {
            // The intent must name its component explicitly, because the class is taken from
            // getComponent.
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // create() runs the service's onCreate before any intent is handled, as the system
            // would.
            IntentService service = (IntentService) Robolectric
                    .buildService(cls.asSubclass(IntentService.class), intent).create().get();
            // onHandleIntent is protected, so it is reached by reflection. Calling it directly
            // runs the work on the calling thread instead of IntentService's worker thread. An
            // exception it throws arrives wrapped and is rethrown as IllegalStateException.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(cls.cast(service), intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the window shows, one per line, top to bottom. */
    public static String screenText(android.view.Window window) {
        StringBuilder out = new StringBuilder();
        collect(window.getDecorView(), out);
        return out.toString();
    }

    /**
     * Walks depth-first in child order, so texts come out in layout order. A view that is not
     * VISIBLE hides its whole subtree.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText contributes its hint in brackets, so an empty field with hint
            // Email gives "(Email)". An empty plain TextView adds nothing.
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText
                    ? "(" + tv.getHint() + ")" : tv.getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the window into a PNG file. Robolectric draws no frames, so views that slid out are
     * still waiting for their exit animation: they are cleared first, as the display would have.
     */
    public static void screenshot(android.view.Window window, String path) throws Exception {
        View root = window.getDecorView();
        clearDisappearing(root);
        // The size is at least 1×1, because createBitmap rejects a zero width or height, which a
        // window that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Clears pending exit animations at every level of the tree, not just the root.
     */
    private static void clearDisappearing(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                clearDisappearing(group.getChildAt(i));
            }
        }
    }
}
