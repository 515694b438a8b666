/*
 * Runs the app inside Robolectric as if on a device and drives it from text commands. main hands
 * this class to JUnitCore so that RobolectricTestRunner builds the Android environment before the
 * single test, run, starts. run keeps a stack of activity controllers whose last entry is the
 * screen on top. It acts on one input line at a time against that screen, then calls settle and
 * show in that order. settle is where the stack changes: it opens what the app started, drops what
 * finished using the static flag AffinityShadow sets, and resumes whatever ends up uncovered.
 */
package com.evnetec.hahugame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric as the device that hosts the app. It opens the manifest's launcher
 * activity and then acts on one command a line from standard input: tap ID, hold ID, type ID TEXT,
 * back, wait N (seconds). After each it prints the screen on top, each shown view's id and text,
 * and any new toast. Activities the app starts are opened on top of a back stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AffinityShadow.class)
public class Device {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric finishes only the calling activity; Android finishes the whole task. */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        /**
         * Static because settle has no handle on the shadow instance; settle reads it to remove
         * the whole stack and then clears it.
         */
        static boolean called;

        @Implementation
        protected void finishAffinity() {
            super.finishAffinity();
            called = true;
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toasts;

    @Test
    public void run() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            // The limit of 3 keeps spaces in typed text: "type name Ann Lee" splits into type,
            // name and "Ann Lee".
            String[] words = line.trim().split(" ", 3);
            Activity top = top().get();
            View view = words.length > 1 ? find(top, words[1]) : null;
            try {
                if (words[0].equals("back")) {
                    top.onBackPressed();
                } else if (words[0].equals("wait")) {
                    // A missing or non-numeric count throws here and is answered as unreadable by
                    // the catch below.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                } else if (!words[0].matches("tap|hold|type") || words.length < 2) {
                    System.out.println("can't read: " + line);
                    continue;
                } else if (view == null) {
                    System.out.println("no view " + words[1] + " on this screen");
                    continue;
                } else if (words[0].equals("type")) {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                } else {
                    // 1000 ms stays down past the platform's long-press timeout, so the view sees
                    // a long press; 50 ms lifts before it and counts as a tap.
                    touch(view, words[0].equals("hold") ? 1000 : 50);
                }
            } catch (RuntimeException e) {
                System.out.println("can't read: " + line);
                continue;
            }
            settle();
            if (!stack.isEmpty()) {
                show();
            }
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * getIdentifier gives 0 for a name with no id resource. A view that exists but is not shown is
     * treated as absent, as it would be to a finger.
     */
    private static View find(Activity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View view = res == 0 ? null : activity.findViewById(res);
        return view != null && view.isShown() ? view : null;
    }

    /** A finger put down on the view, held for the given time, and lifted. */
    private static void touch(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // idleFor moves Robolectric's clock on, so delayed work such as the long-press check runs
        // between down and up, and the up event is stamped later by millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            // The covered screen is paused and stopped first, as Android does before showing
            // another; setup then takes the new one through create, start and resume.
            top().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs what is due, opens what the app started and closes what it finished. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Drains every start request queued since the last settle. For example, starting A then B
        // gives B, A here, which is reversed to A, B so that B ends on top.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, intent); // Robolectric gives the newest first
        }
        for (Intent intent : started) {
            open(intent);
        }
        // Taken after the openings, so it is the only resumed controller; the rest were stopped
        // when covered and only need destroying.
        ActivityController<? extends Activity> top = top();
        stack.removeIf(controller -> {
            if (!AffinityShadow.called && !controller.get().isFinishing()) {
                return false;
            }
            if (controller == top) {
                controller.pause().stop();
            }
            controller.destroy();
            return true;
        });
        AffinityShadow.called = false;
        if (!stack.isEmpty() && top() != top) {
            // The uncovered screen had been stopped, so it goes through restart and resume;
            // nothing happens when the top was not removed.
            top().restart().resume();
        }
    }

    private void show() {
        Activity activity = top().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content));
        // The counter means each toast is printed once; if two came since the last screen, only
        // the latest text appears.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // Views with View.NO_ID (-1) and the content frame itself are not listed, but their
        // children are still walked.
        if (view.getId() > 0 && view.getId() != android.R.id.content) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + text
                    + (view.isEnabled() ? "" : " (off)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
