/*
 * Drives BootActivity through Robolectric and AppHost, covering first start, device registration,
 * login with a right and a wrong password, and a restart that uses the stored token. Every test
 * starts from cleared singletons, so in-memory AuthorizationManager state from one test never
 * reaches the next.
 */
package com.zaldelin.pure_sweat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldelin.pure_sweat.activities.BootActivity;
import com.zaldelin.pure_sweat.activities.MainActivity;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start, registration and login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    /**
     * Must run before any app code asks for the singletons.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheBootScreen() {
        Activity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
        // Checked before any settle, so this is the screen as first built.
        assertEquals(activity.getString(R.string.boot_text_2), text(activity, R.id.boot_text));
    }

    @Test
    public void firstStartRegistersTheDeviceAndShowsLogin() {
        Activity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
        // settle runs the registration service; only after it finishes does the login button show.
        AppHost.settle();
        assertTrue(AuthorizationManager.getInstance(activity).registered());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void loginOpensMainActivity() {
        // Someone else's id from an earlier login is replaced by this login's.
        AuthorizationManager.getInstance(RuntimeEnvironment.getApplication()).saveUserId("someone-before");
        // Reading the id before logging in makes the check below cover an id that was already
        // read, not only one that was written.
        AuthorizationManager.getInstance(RuntimeEnvironment.getApplication()).getUserId();
        Activity activity = AppHost.logIn("sweat123");
        // The seeded user's id must have replaced "someone-before".
        assertEquals("6f1c2a3e-0000-4000-8000-000000000001", AuthorizationManager.getInstance(activity).getUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // BootActivity has to finish itself after starting MainActivity.
        assertTrue(activity.isFinishing());
        assertTrue(AuthorizationManager.getInstance(activity).loggedIn());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithError() {
        Activity activity = AppHost.logIn("wrong");
        // No activity is started, and the error view shows login_error_text.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.login_error_text), text(activity, R.id.error_text));
    }

    @Test
    public void storedTokenGoesStraightToMainActivity() throws Exception {
        AppHost.logIn("sweat123");
        // reset drops only in-memory singletons, so the second start must find the token in
        // persistent storage. No service being started shows that it neither registers nor logs in
        // again.
        AppHost.reset();
        Activity second = Robolectric.buildActivity(BootActivity.class).setup().get();
        AppHost.settle();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
