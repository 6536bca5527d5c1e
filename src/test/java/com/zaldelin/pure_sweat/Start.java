/*
 * A driver run as a single test: it starts BootActivity, plays the steps from the "steps" system
 * property one by one, and after each step follows activity starts and finishes, saves a
 * screenshot and prints the screen's text. mStack works as a back stack of activity controllers.
 * show() pushes started activities and pops finished ones, and play() sends each step to the top
 * activity's window or the dialog over it. The step number n matches the screen-N.png file.
 */
package com.zaldelin.pure_sweat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaldelin.pure_sweat.activities.BootActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: launches BootActivity as Android would, with AppHost doing the host's part,
 * then plays the user's steps from -Dsteps (separated by ';'): "type ID TEXT", "click ID", "select ID N" (row N of a spinner,
 * or value N of a picker), "tap TEXT" (the view or list row showing TEXT), "menu ID", "tab N", "back", "wait SECONDS",
 * "alarm" (the next alarm goes off); a dialog showing over the activity on screen takes the steps, back too. After each step it
 * prints the screen's texts and saves target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The top is the activity on screen; the controllers are kept so that popping and pushing can
     * drive each activity's lifecycle.
     */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        mStack.push(Robolectric.buildActivity(BootActivity.class).setup());
        show(0, "start");
        // The empty default splits to a single empty string, which is skipped like the blanks
        // between ";;"; n counts only steps that were played.
        String steps = System.getProperty("steps", "");
        int n = 1;
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                play(step.trim());
                show(n++, step.trim());
            }
        }
    }

    private Activity current() {
        return mStack.peek().get();
    }

    /** The latest dialog showing over the activity on screen, or null: a finished activity's are gone. */
    private android.app.Dialog dialog() {
        android.app.Dialog top = null;
        // Shown dialogs are scanned in order and the last one that matches wins. Each dialog's
        // context is unwrapped through ContextWrapper layers to its activity, so dialogs of
        // activities lower in the stack are ignored.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == current()) {
                top = dialog;
            }
        }
        return top;
    }

    /** The window that takes the user's steps: the dialog's when one shows, else the activity's. */
    private android.view.Window window() {
        android.app.Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow() : current().getWindow();
    }

    private void play(String step) throws Exception {
        // The limit of 3 keeps spaces inside TEXT for "type ID TEXT"; "tap" instead takes
        // everything after its first four characters.
        String[] w = step.split(" ", 3);
        Activity activity = current();
        switch (w[0]) {
            case "type":
                ((TextView) window().findViewById(id(w[1]))).setText(w[2]);
                break;
            case "click":
                window().findViewById(id(w[1])).performClick();
                break;
            case "select":
                View view = window().findViewById(id(w[1]));
                if (view instanceof android.widget.NumberPicker) {
                    ((android.widget.NumberPicker) view).setValue(Integer.parseInt(w[2]));
                } else {
                    ((AdapterView<?>) view).setSelection(Integer.parseInt(w[2]));
                }
                break;
            case "tap":
                tap(window().getDecorView(), step.substring(4));
                break;
            case "menu":
                // Menu items always go through the activity's options panel, even while a dialog
                // shows.
                activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, id(w[1]), 0);
                break;
            case "tab":
                activity.getActionBar().selectTab(activity.getActionBar().getTabAt(Integer.parseInt(w[1])));
                break;
            case "wait":
                // Sleeps in real time and then idles the main looper for the same span, so real
                // timers and looper-scheduled work both move on; "wait 5" does 5 s of each.
                Thread.sleep(Long.parseLong(w[1]) * 1000);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(w[1])));
                break;
            case "alarm":
                android.app.AlarmManager alarms = (android.app.AlarmManager)
                        activity.getSystemService(android.content.Context.ALARM_SERVICE);
                // Throws if no alarm is scheduled; otherwise fires the next alarm's PendingIntent.
                shadowOf(alarms).peekNextScheduledAlarm().operation.send();
                break;
            case "back":
                // A showing dialog gets the back key first, as on Android: a cancelable one is cancelled.
                android.app.Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    /**
     * Looks the name up in the app's R.id first, then in android.R.id; a name in neither lets the
     * second NoSuchFieldException escape.
     */
    private static int id(String name) throws Exception {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (NoSuchFieldException e) {
            return android.R.id.class.getField(name).getInt(null);
        }
    }

    /**
     * Depth-first search that skips invisible subtrees. On the first TextView with exactly the
     * given text, it walks up from that view: an AdapterView parent gets an item click at the
     * view's position, otherwise the nearest clickable view is clicked. If neither is found, the
     * search goes on to the remaining children.
     */
    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void show(int n, String step) throws Exception {
        // Five rounds let a chain of starts, such as one activity starting the next, be followed;
        // each round handles at most one started activity. A finishing activity is destroyed when
        // it is replaced, otherwise it is stopped and kept below. With no start, a finished top
        // activity is popped and the one below restarted, but the last one is never popped.
        for (int i = 0; i < 5; i++) {
            AppHost.settle();
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                if (current().isFinishing()) {
                    mStack.pop().pause().stop().destroy();
                } else {
                    mStack.peek().pause().stop();
                }
                mStack.push(Robolectric.buildActivity(cls, next).setup());
            } else if (current().isFinishing() && mStack.size() > 1) {
                mStack.pop().pause().stop().destroy();
                mStack.peek().restart().start().resume();
            }
        }
        // Lets the screen transitions finish, as half a second on a device would.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        new File("target").mkdirs();
        String png = "target/screen-" + n + ".png";
        // The screenshot is of the dialog's window when one shows; the printout adds the dialog's
        // text after the activity's.
        AppHost.screenshot(window(), png);
        System.out.println("== " + n + ": " + step + " -> " + current().getClass().getSimpleName()
                + " (" + png + ")\n" + AppHost.screenText(current().getWindow())
                + (window() != current().getWindow() ? "-- dialog --\n" + AppHost.screenText(window()) : ""));
    }
}
