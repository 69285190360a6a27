/*
 * Shows basketball scores in a WebView whose start URL is built from a base address, a time-zone
 * argument and the app's language string. onCreateView sets up the WebView, its link routing and
 * four filter buttons; each button swaps the icons and calls the page's showBasketball script with
 * a filter instead of reloading. The WebView state saved in onPause is kept in webViewBundle, so a
 * later onCreateView restores it rather than loading again. onActivityCreated, onPause and
 * onDetach all use myWebView, so they rely on onCreateView having run first. onDetach tells the
 * page to stop its score updates.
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

public class gtWebViewBasketFragment extends Fragment {

    /**
     * Replaced by the alternate host in onCreateView when MainActivity.AKT_USE_ALTERNATE_URLS is
     * set.
     */
    protected String BASE_WEB_URL = "https://www.sportsfeed.example/_web-app--basket.php";

    protected LayoutInflater myInflater;
    protected ViewGroup myContainer;

    /**
     * Time-zone value sent as the TZ query parameter; "2" is used only when the fragment has no
     * arguments.
     */
    String sTZ = "2";

    WebView myWebView;
    private ProgressBar progressBar1=null;
    private View rootView;
    private Bundle webViewBundle;
    private Boolean savedInstance;
    private Context myContext;




    private android.widget.Button btnScores = null;
    private android.widget.Button btnLive = null;
    private android.widget.Button btnFixtures = null;
    private android.widget.Button btnResults = null;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The context is later cast to MainActivity, so this fragment must be hosted by that
        // activity.
        myContext = container.getContext();
        myInflater = inflater;
        myContainer = container;
        container.invalidate();

        rootView = inflater.inflate(R.layout.fragment_basketball, container, false);

        Bundle arguments = this.getArguments();
        if (arguments != null){
            // If arguments exist but hold no "TZ" key, getString returns null, and string
            // concatenation writes the text null into the query.
            sTZ=arguments.getString("TZ");
        }

        progressBar1 = (ProgressBar)rootView.findViewById(R.id.ProgressBar01);
        // Shown once here and hidden after each finished page load, so later navigations show no
        // spinner.
        progressBar1.setVisibility(View.VISIBLE);

        myWebView = (WebView)rootView.findViewById(R.id.webViewBasketball);
        myWebView.setBackgroundColor(Color.WHITE);

        WebSettings websettings = myWebView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setAppCacheEnabled(true);
        websettings.setLoadsImagesAutomatically(true);
        websettings.setDatabaseEnabled(false);
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Every load goes to the network, so scores are never served from the WebView cache.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // KitKat and later render on a hardware layer; older versions fall back to software.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //hardware accelerated rendering
            myWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }else {
            myWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        websettings.setSupportZoom(false);
        websettings.setTextZoom(100);


        CookieManager.getInstance().setAcceptCookie(true);

        myWebView.setWebViewClient(new WebViewClient() {
            public boolean isPackageExisted(String targetPackage){
                PackageManager pm=((MainActivity)myContext).getPackageManager();
                try {
                    pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                return true;
            }
            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError (view, errorCode, description, failingUrl);
            }
            @Override
            public void onPageFinished (WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar1.setVisibility(View.INVISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){

                // Own web-app pages stay in the WebView, other web links open externally
                if (url != null && (url.contains("_web-app--") || url.contains("m.sportsfeed.example") )) {
                    return false;
                } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                return false;
            }

        });

        String sLang = this.getResources().getString(R.string.myLang);
        ((MainActivity)myContext).getIntent();
        // A static switch on MainActivity chooses between the two hosts.
        if (MainActivity.AKT_USE_ALTERNATE_URLS)
        {
            BASE_WEB_URL = "https://sportsfeed-alt.example/_web-app--basket.php";
        }

        // With the default TZ this gives BASE_WEB_URL + "?TZ=2&passwirt=...&lang=" followed by the
        // myLang resource and "&androidpro=1".
        String sURL = BASE_WEB_URL + "?TZ=" + sTZ + "&passwirt=YOUR_PASSWIRT" + "&lang=" + sLang + "&androidpro=1";

        // webViewBundle is null on first creation; after onPause it holds the WebView state, so a
        // re-created view restores the page instead of loading it again.
        if (webViewBundle == null) {

                myWebView.loadUrl(sURL);

        } else {
            myWebView.restoreState(webViewBundle);
        }

        btnScores = (android.widget.Button)rootView.findViewById(R.id.btnScores);
        btnLive = (android.widget.Button)rootView.findViewById(R.id.btnLive);
        btnResults = (android.widget.Button)rootView.findViewById(R.id.btnResults);
        btnFixtures = (android.widget.Button)rootView.findViewById(R.id.btnFixtures);

        // Each listener is attached only if the layout contains that button.
        if (btnScores != null) {
            btnScores.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
                    Drawable img = v.getResources().getDrawable(R.drawable.basketball32_white);
                    btnScores.setCompoundDrawablesWithIntrinsicBounds(null,img, null, null);
                    // A javascript: URL runs the page's showBasketball function with the ALL
                    // filter in the page already loaded.
                    myWebView.loadUrl("javascript:showBasketball('ALL');");
                }
            });
        }
        if (btnLive != null) {
            btnLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button follows the same order: reset all four icons to grey, then set
                    // its own white icon.
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);

                    Drawable img = v.getResources().getDrawable(R.drawable.ic_label_outline_white_18dp);
                    btnLive.setCompoundDrawablesWithIntrinsicBounds(null,img, null, null);
                    myWebView.loadUrl("javascript:showBasketball('LIVE');");
                }
            });
        }
        if (btnResults != null) {
            btnResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
                    Drawable img = v.getResources().getDrawable(R.drawable.ic_alarm_white_18dp);
                    btnResults.setCompoundDrawablesWithIntrinsicBounds(null,img, null, null);
                    myWebView.loadUrl("javascript:showBasketball('RESULTS');");
                }
            });
        }
        if (btnFixtures != null) {
            btnFixtures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
                    Drawable img = v.getResources().getDrawable(R.drawable.ic_today_white_18dp);
                    btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null,img, null, null);
                    myWebView.loadUrl("javascript:showBasketball('FIXTURES');");
                }
            });
        }

        return rootView;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
    /**
     * The parameters shadow the fields of the same names. Each button gets its inactive grey icon
     * (the scores button gets the plain basketball icon), drawn above the text.
     */
    private void resetButtons(View v, android.widget.Button btnScores, android.widget.Button btnLive, android.widget.Button btnResults, android.widget.Button btnFixtures) {
        Drawable img = v.getResources().getDrawable(R.drawable.basketball32);
        btnScores.setCompoundDrawablesWithIntrinsicBounds(null,img, null, null);
        img = v.getResources().getDrawable(R.drawable.ic_label_outline_grey600_18dp);
        btnLive.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        img = v.getResources().getDrawable(R.drawable.ic_alarm_grey600_18dp);
        btnResults.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        img = v.getResources().getDrawable(R.drawable.ic_today_grey600_18dp);
        btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }

    public WebView getMyWebView(){
        return myWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when the view was never created.
        if(myWebView != null)
            myWebView.saveState(outState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-applies the WebView state that onSaveInstanceState wrote into the same bundle.
        myWebView.restoreState(savedInstanceState);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Save the state of the WebView
        webViewBundle = new Bundle();
        // onCreateView reads this bundle the next time the view is built.
        myWebView.saveState(webViewBundle);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        // Sent before super.onDetach so the loaded page can stop its score updates while the
        // WebView still exists.
        myWebView.loadUrl("javascript:stopScoresUpd();");
        super.onDetach();
    }
}
