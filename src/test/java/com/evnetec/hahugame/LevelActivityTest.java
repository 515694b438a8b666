/*
 * Tests the level picker. BUTTONS, LEVELS and LABELS are matched by index, so button i should
 * store level i and lead to a screen labelled with entry i. A click opens the game, a long press
 * opens only the score board with a temporary score of 0, and back goes to the rules screen.
 */
package com.evnetec.hahugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    private static final int[] BUTTONS = {R.id.play, R.id.play24, R.id.play40};
    private static final String[] LEVELS = {"easy", "hard", "normal"};
    private static final String[] LABELS = {"EASY: 24 OR 40", "HARD: 24", "NORMAL: 40"};

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", 0);
    /**
     * A field initialiser, so every test method gets a freshly created picker.
     */
    private final LevelActivity picker = Robolectric.buildActivity(LevelActivity.class).setup().get();

    private static String label(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.level)).getText().toString();
    }

    @Test
    public void aTapStoresTheLevelAndOpensItsGameAndBackOpensTheRules() {
        for (int i = 0; i < BUTTONS.length; i++) {
            picker.findViewById(BUTTONS[i]).performClick();
            assertEquals(LEVELS[i], prefs.getString("level", null));
            Intent started = shadowOf(picker).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
            // The started intent is fed to a new GameActivity, which shows the label for the level
            // just stored.
            assertEquals(LABELS[i], label(Robolectric.buildActivity(GameActivity.class, started).setup().get()));
        }
        picker.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongPressOpensOnlyTheLevelsBoard() {
        for (int i = 0; i < BUTTONS.length; i++) {
            View button = picker.findViewById(BUTTONS[i]);
            long down = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Held 100 ms past the long-press timeout, so the long-press callback runs before the
            // finger lifts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            // Runs what the up event posted.
            shadowOf(Looper.getMainLooper()).idle();

            Intent started = shadowOf(picker).getNextStartedActivity();
            assertEquals(ScoreActivity.class.getName(), started.getComponent().getClassName());
            // Nothing else was started, so the long press did not also count as a click.
            assertNull(shadowOf(picker).getNextStartedActivity());
            assertEquals("0", prefs.getString("savedScoreTemp", null));
            assertEquals(LABELS[i], label(Robolectric.buildActivity(ScoreActivity.class, started).setup().get()));
        }
    }
}
