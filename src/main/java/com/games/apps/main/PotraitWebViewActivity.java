/*
 * Shows an HTML interstitial full screen in portrait orientation, with a close button. The HTML
 * comes from the intent extra "data". onCreate records the instance in the static fields ctx and
 * activity, so other code can reach it through getInstance or close it through DismissListener.
 * Link taps inside the WebView open in an external viewer through ACTION_VIEW and then close the
 * activity. touch_Listener does the same with the "url" extra, or with defaultAd_ClickUrl when
 * that extra is missing. Without extras, the layout is shown but the WebView is neither configured
 * nor loaded.
 */
package com.games.apps.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class PotraitWebViewActivity extends Activity {
    /**
     * Hold the most recently created instance; both are set in onCreate.
     */
    public static Context ctx;
    public static Activity activity;
    private String url = null;
    private String data = null;
    public String defaultAd_ClickUrl = "http://www.adpublisher.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // requestWindowFeature has to run before setContentView, or the framework throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout and view ids are looked up by resource name and type through
        // AppStatic.getIdentifier, not through generated R constants.
        setContentView(AppStatic.getIdentifier(this, "vertical_layout", "layout"));
        ctx = this;
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
                data = bundle.getString("data");
                WebView interstitialWebView = findViewById(AppStatic.getIdentifier(PotraitWebViewActivity.this, "webView_intertital", "id"));
                interstitialWebView.setVisibility(View.VISIBLE);
                configure_interstitalWebViews(interstitialWebView);
                // A null base URL means the HTML string is loaded as is, with no site to resolve
                // relative links against.
                interstitialWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                Button close = findViewById(AppStatic.getIdentifier(PotraitWebViewActivity.this, "closebutton", "id"));
                close.setOnTouchListener(closeListener);
            }
        } catch (Exception e) {
            // Any failure while setting up, such as a missing view id, closes the activity instead
            // of showing a broken screen.
            finish();
        }
    }

    /**
     * Casts the static ctx, so this returns null before the first onCreate.
     */
    public static PotraitWebViewActivity getInstance() {
        return ((PotraitWebViewActivity) ctx);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On ACTION_DOWN, opens the click URL in an external viewer and finishes. It returns true for
     * every event, so this view consumes all touches.
     */
    public View.OnTouchListener touch_Listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    String ad_ClickUrl;
                    if (url != null)
                        ad_ClickUrl = url;
                    else
                        ad_ClickUrl = defaultAd_ClickUrl;

                    Intent URLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_ClickUrl));
                    startActivity(URLIntent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };

    /**
     * Finishes on the first touch event of any kind, then hands the event to the view's own
     * handling.
     */
    public View.OnTouchListener closeListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            finish();
            return v.onTouchEvent(event);
        }
    };

    /**
     * Opens each navigation request externally and closes the activity. Returning true stops the
     * WebView from loading the link itself.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Intent URLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(URLIntent);
                finish();
            } catch (Exception e) {
            }
            return true;
        }
    }

    /**
     * JavaScript is enabled and caching is off. The custom client is installed only above KITKAT
     * (API 20 and up), so on older devices the WebView keeps its default link handling. Software
     * layering applies from API 11.
     */
    private void configure_interstitalWebViews(WebView webView) {
        @SuppressWarnings("deprecation")
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.setWebViewClient(new webViewClient());
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Closes the recorded activity from static code; errors are ignored.
     */
    public static void DismissListener() {
        try {
            if (activity != null)
                activity.finish();
        } catch (Exception e) {
        }
    }
}
