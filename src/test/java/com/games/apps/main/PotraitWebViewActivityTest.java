/*
 * Robolectric tests of PotraitWebViewActivity, which shows the HTML passed in its Intent in a
 * portrait WebView. Each test builds the activity through its whole start-up, then checks what the
 * WebView shows or whether the activity is finishing. The triggers are a touch on the close
 * button, a followed link and the static DismissListener call. The WebView and the button are
 * found by resource names resolved at run time through AppStatic.getIdentifier, so the names must
 * match the layout as spelled there.
 */
package com.games.apps.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PotraitWebViewActivityTest {
    private static final String HTML = "<a href='https://games.example/offer'>Play now</a>";

    /**
     * setup() drives create, start, post-create, resume and visible, so the views and the
     * WebViewClient exist before any check.
     */
    private PotraitWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(PotraitWebViewActivity.class, intent).setup().get();
    }

    private PotraitWebViewActivity openAd() {
        return open(new Intent().putExtra("data", HTML).putExtra("url", "https://games.example/offer"));
    }

    private static WebView webView(PotraitWebViewActivity activity) {
        return activity.findViewById(AppStatic.getIdentifier(activity, "webView_intertital", "id"));
    }

    @Test
    public void showsTheHtmlInPortraitAndTheCloseButtonFinishes() {
        PotraitWebViewActivity activity = openAd();
        WebView web = webView(activity);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The shadow records the last loadDataWithBaseURL call, so this proves the exact HTML of
        // the "data" extra was loaded.
        assertEquals(HTML, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the close must happen on the touch
        // itself; a click listener would need the up event.
        activity.findViewById(AppStatic.getIdentifier(activity, "closebutton", "id"))
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followedLinkOpensInTheBrowserAndFinishes() {
        PotraitWebViewActivity activity = openAd();
        WebView web = webView(activity);
        // Calling the installed WebViewClient directly plays the part of the user following the
        // link; true means the WebView does not load the URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://games.example/offer"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://games.example/offer", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissListenerClosesIt() {
        PotraitWebViewActivity activity = openAd();
        // DismissListener is static and takes no activity, so it reaches the open one through
        // state kept in the class; the test relies on openAd having run first.
        PotraitWebViewActivity.DismissListener();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExtrasNothingIsShown() {
        WebView web = webView(open(new Intent()));
        // With neither extra the WebView stays INVISIBLE and loadDataWithBaseURL is never called,
        // so the shadow has nothing recorded.
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
    }
}
