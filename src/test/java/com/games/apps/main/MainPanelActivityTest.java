/*
 * Tests that starting MainPanelActivity creates its GooglePlay and PhotoSelect objects, stores the
 * app name in prefs, becomes UnityPlayer.currentActivity and sets AppStatic.appForeground while
 * resumed, and that hideGButton switches the pluslayout view between GONE and VISIBLE.
 */
package com.games.apps.main;

import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainPanelActivityTest {

    @Test
    public void startCreatesThePluginAndFollowsTheForeground() {
        ActivityController<MainPanelActivity> controller = Robolectric.buildActivity(MainPanelActivity.class).setup();
        MainPanelActivity activity = controller.get();
        assertNotNull(activity.googlePlay);
        assertNotNull(activity.photoSelect);
        assertEquals("Games", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_APP));
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(AppStatic.appForeground);
        // appForeground is read through the class, so it follows the latest pause or resume of the
        // controlled activity.
        controller.pause();
        assertFalse(AppStatic.appForeground);
        controller.resume();
        assertTrue(AppStatic.appForeground);
    }

    @Test
    public void hideGButtonHidesAndShowsThePlusArea() {
        MainPanelActivity activity = Game.start();
        // The view is found by resource name at run time through AppStatic.getIdentifier.
        View plus = activity.findViewById(AppStatic.getIdentifier(activity, "pluslayout", "id"));
        activity.googlePlay.hideGButton(true);
        assertEquals(View.GONE, plus.getVisibility());
        activity.googlePlay.hideGButton(false);
        assertEquals(View.VISIBLE, plus.getVisibility());
    }
}
