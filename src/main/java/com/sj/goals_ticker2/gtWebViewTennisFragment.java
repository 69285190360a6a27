/*
 * Shows a tennis scores web page inside a WebView and drives it from four native tab buttons.
 * onCreateView inflates the layout, configures the WebView, and builds the page URL from the
 * time-zone argument, a language resource and a base address. It then either loads that URL or
 * restores the state saved in onPause. Each button swaps the tab icons and calls a script function
 * in the loaded page to change what it shows. Before detaching, the fragment calls another page
 * function to stop score updates.
 */
package com.sj.goals_ticker2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class gtWebViewTennisFragment extends Fragment {
    protected ViewGroup myContainer;
    protected LayoutInflater myInflater;
    /**
     * Replaced by the alternate address in onCreateView when MainActivity.AKT_USE_ALTERNATE_URLS
     * is set.
     */
    protected String BASE_WEB_URL_TENNIS = "https://www.scoresapp.example/_web-app--tennis.php";
    private Context myContext;
    /**
     * Null until the first onPause. After that it holds the WebView state, so a later onCreateView
     * restores the page instead of loading it again.
     */
    private Bundle webViewBundle;
    private Boolean savedInstance;
    WebView myWebView;
    private View rootView;
    private Button btnScores = null;
    private Button btnLive = null;
    private Button btnFixtures = null;
    private Button btnResults = null;
    private ProgressBar progressBar1 = null;
    /**
     * Time-zone value sent as the TZ query parameter. It stays "2" unless the fragment arguments
     * supply a TZ entry.
     */
    String sTZ = "2";

    /**
     * Left empty, so a configuration change delivered here triggers no reload or relayout in this
     * fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The context comes from the container and is later cast to MainActivity, so this fragment
        // must be hosted by that activity.
        myContext = container.getContext();
        myInflater = inflater;
        myContainer = container;
        container.invalidate();

        rootView = inflater.inflate(R.layout.fragment_tennis, container, false);

        Bundle bndl = getArguments();
        // Without arguments the default time zone is kept. With arguments, whatever is stored
        // under "TZ" replaces it.
        if (bndl != null) {
            sTZ = bndl.getString("TZ");
        }

        progressBar1 = (ProgressBar) rootView.findViewById(R.id.ProgressBar01);
        //set the ProgressBarVisibility to visible
        progressBar1.setVisibility(View.VISIBLE);
        myWebView = (WebView) rootView.findViewById(R.id.webViewTennis);
        myWebView.setBackgroundColor(Color.WHITE);

        WebSettings webSetting = myWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDatabaseEnabled(false);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Skips cached copies, so each load fetches current scores from the network.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Uses hardware layers from KitKat on and software rendering on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webSetting.setSupportZoom(false);
        // Pins text scaling at 100 percent so the page layout does not change with zoom.
        webSetting.setTextZoom(100);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        myWebView.setWebViewClient(new WebViewClient() {
            public boolean isPackageExisted(String targetPackage) {

                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which is mapped to false.
                PackageManager pm = ((MainActivity) myContext).getPackageManager();
                try {
                    pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE rather than GONE keeps the bar's layout space, so the views around it
                // do not shift.
                progressBar1.setVisibility(View.INVISIBLE);
            }

            // App pages stay in the WebView; other web links open externally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && (url.contains("_web-app--") || url.contains("m.scoresapp.example"))) {
                    return false;
                } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });

        String mlang = getResources().getString(R.string.myLang);
        ((MainActivity)myContext).getIntent();

        if (MainActivity.AKT_USE_ALTERNATE_URLS) {
            BASE_WEB_URL_TENNIS = "https://scoresapp-alt.example/_web-app--tennis.php";
        }

        // With sTZ "2" and a language resource of "en", the query becomes
        // ?TZ=2&passwirt=...&lang=en&androidpro=1 after the base address.
        final String mURL = BASE_WEB_URL_TENNIS + "?TZ=" + sTZ + "&passwirt=YOUR_PASSWIRT_KEY&lang=" + mlang + "&androidpro=1";

        // The first creation loads the URL. A view rebuilt after onPause restores the saved
        // history and page instead.
        if (webViewBundle == null) {
            myWebView.loadUrl(mURL);
        } else {
            myWebView.restoreState(webViewBundle);
        }

        btnScores = (Button) rootView.findViewById(R.id.btnScores);
        btnLive = (Button) rootView.findViewById(R.id.btnLive);
        btnResults = (Button) rootView.findViewById(R.id.btnResults);
        btnFixtures = (Button) rootView.findViewById(R.id.btnFixtures);
        // Listeners are attached only to buttons found in the layout. resetButtons, however,
        // dereferences all four, so the layout must contain every one of them.
        if (btnScores != null)
            btnScores.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every tab to its unselected icon first, then marks only the clicked
                    // tab with its white icon.
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
                    Drawable img = v.getResources().getDrawable(R.drawable.tennis1_white);
                    btnScores.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    // A javascript: URL runs in the currently loaded page, so showTennis must
                    // already be defined there. The argument picks the filter; the other buttons
                    // pass LIVE, RESULTS or FIXTURES.
                    myWebView.loadUrl("javascript:showTennis('ALL');");
                }
            });
        if (btnLive != null)
            btnLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
                    Drawable img = v.getResources().getDrawable(R.drawable.ic_label_outline_white_18dp);
                    btnLive.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    myWebView.loadUrl("javascript:showTennis('LIVE');");
                }
            });
        if (btnResults != null)
            btnResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
                    Drawable img = v.getResources().getDrawable(R.drawable.ic_alarm_white_18dp);
                    btnResults.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    myWebView.loadUrl("javascript:showTennis('RESULTS');");
                }
            });
        if (btnFixtures != null)
            btnFixtures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
                    Drawable img = v.getResources().getDrawable(R.drawable.ic_today_white_18dp);
                    btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    myWebView.loadUrl("javascript:showTennis('FIXTURES');");
                }
            });

        return rootView;

    }

    /**
     * Restores the unselected icon on each of the four tabs. The View argument is used only to
     * reach the resources.
     */
    private void resetButtons(View v, Button btnScores, Button btnLive, Button btnResults, Button btnFixtures) {
        Drawable img = v.getResources().getDrawable(R.drawable.tennis1);
        btnScores.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        img = v.getResources().getDrawable(R.drawable.ic_label_outline_grey600_18dp);
        btnLive.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        img = v.getResources().getDrawable(R.drawable.ic_alarm_grey600_18dp);
        btnResults.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        img = v.getResources().getDrawable(R.drawable.ic_today_grey600_18dp);
        btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }

    /**
     * Returns null until onCreateView has run.
     */
    public WebView getMyWebView() {

        return myWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's back/forward state into the bundle the system keeps.
        // onActivityCreated reads it back.
        if (myWebView != null) {
            myWebView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fresh bundle each pause replaces the previous snapshot, so onCreateView restores the
        // most recent state.
        webViewBundle = new Bundle();
        myWebView.saveState(webViewBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Runs the page's stopScoresUpd before the fragment detaches, so the page stops refreshing
        // scores while no longer shown.
        myWebView.loadUrl("javascript:stopScoresUpd();");
        super.onDetach();
    }
}
