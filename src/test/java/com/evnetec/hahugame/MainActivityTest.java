/*
 * Checks that the manifest's launcher entry is MainActivity, that it shows the rules text, that
 * its levels button starts LevelActivity, and that back finishes it rather than opening another
 * screen.
 */
package com.evnetec.hahugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsRulesOpensLevelsAndBackLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(((TextView) main.findViewById(R.id.text1)).getText().toString().startsWith("HAHU rules:"));
        main.findViewById(R.id.levels).performClick();
        // The intent is only recorded, so the next screen is not actually created.
        assertEquals(LevelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        // Back finishes the rules screen instead of opening another.
        assertTrue(main.isFinishing());
    }
}
