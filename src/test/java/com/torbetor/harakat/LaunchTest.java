/*
 * Follows a first launch from the launcher intent. FirstRunActivity shows the version, and its
 * start button clears the first-run flag and starts TranslateActivity, which opens on the Harakat
 * screen with the tabs visible. A later launch through the same intent is expected to forward
 * straight to TranslateActivity and finish the intro.
 */
package com.torbetor.harakat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torbetor.harakat.ui.activities.FirstRunActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.ui.fragments.HarakatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunShowsIntroThenStartOpensHarakatAndLaterLaunchesSkipIt() {
        // The launcher activity is taken from the package manager, so the test follows the
        // manifest rather than assuming a class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torbetor.harakat");
        assertEquals(FirstRunActivity.class.getName(), launcher.getComponent().getClassName());

        FirstRunActivity intro = Robolectric.buildActivity(FirstRunActivity.class, launcher).setup().get();
        assertEquals("Version 2.0.2", ((TextView) intro.findViewById(R.id.version)).getText().toString());

        intro.findViewById(R.id.start).performClick();
        assertFalse(HarakatApplication.getPref().isFirstRun());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), next.getComponent().getClassName());

        TranslateActivity main = Robolectric.buildActivity(TranslateActivity.class, next).setup().get();
        // Idling runs work posted during setup, such as fragment transactions, before the
        // container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mFragmentManager.findFragmentById(R.id.container) instanceof HarakatFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals("Harakat", ((TextView) main.findViewById(R.id.history_title)).getText().toString());

        // The first-run flag is now false, so the same launcher intent is expected to start
        // TranslateActivity at once and finish the intro.
        Activity again = Robolectric.buildActivity(FirstRunActivity.class, launcher).setup().get();
        assertEquals(TranslateActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
