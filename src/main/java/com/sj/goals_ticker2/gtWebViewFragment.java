/*
 * Hosts a WebView that shows a soccer scores page, with a row of native buttons that drive the
 * page by loading javascript: URLs that call the page's own functions. onCreateView inflates the
 * layout, configures the WebView, and installs a client that keeps app-host links inside the view
 * and hands other http(s) links to an external viewer. It then wires the buttons and either loads
 * the base URL with the buttons disabled or restores the state bundle saved in onPause. Each
 * finished page load re-enables the buttons and pushes the token and push setting into the page.
 * The page calls back through the interface registered as "MyHandlerS" to play the goal alert and
 * to switch the filter icon, whose state AKT_FILTER_ACTIVE is shared with resetButtons.
 */
package com.sj.goals_ticker2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Every public method that touches myWebView or the buttons depends on onCreateView having run
 * first, because that is where they are assigned; before that they are null.
 */
public class gtWebViewFragment extends Fragment {

    protected LayoutInflater myInflater;
    protected ViewGroup myContainer;
    /**
     * Static, so the one reference is shared by all instances; goalSignal releases whatever player
     * is held here before creating the next one.
     */
    protected static MediaPlayer media = null;

    private View        rootView;
    /**
     * Filled in onPause and read by the next onCreateView of this same object; a non-null value
     * makes the view restore the page instead of reloading it, and it does not survive if the
     * fragment object itself is recreated.
     */
    private Bundle      webViewBundle;
    WebView             myWebView;
    /**
     * Written by the JavaScript interface on a WebView thread and read by resetButtons on the UI
     * thread to choose between the plain and the "applied" filter icon.
     */
    private boolean     AKT_FILTER_ACTIVE = false;

    /**
     * Holds only the most recently started icon-update thread; each vfAddFilter or vfResetFilter
     * call replaces it.
     */
    private Thread thread;

    private Button btnScores = null;
    private Button btnLive = null;
    private Button btnFixtures = null;
    private Button btnResults = null;
    private Button btnStandings = null;
    private Button btnFavs = null;
    private Button btnFilter = null;

    private ProgressBar         progressBar1 = null;

    private Context myContext;

    private Boolean savedInstance;

    /**
     * Runs the same page function as the Standings button, but leaves the button icons unchanged.
     */
    public void loadStandings (){
        myWebView.loadUrl("javascript:prepareStandingsSel();");
    }

    /**
     * Called from addFilter on a WebView thread, where views may not be touched, so it starts a
     * thread that pauses 100 ms and then posts the icon change to the UI thread.
     */
    public void vfAddFilter(){
        thread = new Thread(){
            @Override
            public void run() {
                try {
                    // Object.wait requires holding the monitor of the object waited on, here the
                    // thread itself, so wait(100) simply acts as a 100 ms delay; any exception,
                    // including a null activity after detach, lands in the empty catch and leaves
                    // the icon unchanged.
                    synchronized (this) {
                        wait(100);

                        // update the screen on the main thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The button is looked up again from rootView so the change
                                // applies to the view that is current when the runnable executes.
                                btnFilter = (Button) rootView.findViewById(R.id.btnFilter);
                                Drawable myImg = getResources().getDrawable(R.drawable.filter_applied);
                                btnFilter.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                            }
                        });
                    }//end synchronized
                } catch (Exception ex) {
                }
            }
        };
        thread.start();
    }

    /**
     * Mirror of vfAddFilter: same delay and UI-thread hop, but it restores the plain search icon;
     * called from resetFilter.
     */
    public void vfResetFilter(){
        thread = new Thread(){
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        wait(100);

                        // update the screen on the main thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnFilter = (Button) rootView.findViewById(R.id.btnFilter);
                                Drawable myImg = getResources().getDrawable(R.drawable.ic_search_grey600_18dp);
                                btnFilter.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                            }
                        });
                    }//end synchronized
                } catch (Exception ex) {
                }
            }
        };
        thread.start();
    }

    /**
     * Maps the flag to a literal in the script, e.g. setPushStatus(false) loads
     * javascript:setPushEnabled(false);.
     */
    public void setPushStatus(boolean bState){
        if (bState){
            myWebView.loadUrl("javascript:setPushEnabled(true);");
        }
        else{
            myWebView.loadUrl("javascript:setPushEnabled(false);");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The container must be non-null; its context is kept and later used for the sound, the
        // vibrator and the package lookup.
        myContext = container.getContext();

        //set layout direction
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        myInflater = inflater;
        myContainer = container;

        container.invalidate();
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        //get parameters
        getArguments();

        //prepare WebView
        myWebView  = (WebView) rootView.findViewById(R.id.webViewSoccer);
        myWebView.setBackgroundColor(Color.WHITE);

        //progressbar
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.ProgressBar01);
        progressBar1.setVisibility(View.VISIBLE);

        myWebView.getSettings().setJavaScriptEnabled(true);
        WebViewJavaScriptInterface wvjsi = new WebViewJavaScriptInterface(getActivity());
        // Methods marked @JavascriptInterface on this object become callable from page script
        // through the global name MyHandlerS; JavaScript has to be enabled for this to have any
        // effect.
        myWebView.addJavascriptInterface(wvjsi, "MyHandlerS");

        final WebSettings settings = myWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDatabaseEnabled(false);
        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load go to the network, so scores are not served from a stored
        // copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //hardware accelleration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else{
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        settings.setSupportZoom(false);
        // Fixing text zoom at 100% keeps the system font-size setting from rescaling the page.
        settings.setTextZoom(100);

        //accept all cookies
        CookieManager.getInstance().setAcceptCookie(true);

        myWebView.setWebViewClient(new WebViewClient() {
            // Looks up the package by name; getPackageInfo throws NameNotFoundException when it is
            // not installed, which turns into false. The context must be a MainActivity for the
            // cast to succeed.
            public boolean isPackageExisted(String targetPackage){
                PackageManager pm=((MainActivity)myContext).getPackageManager();
                try {
                    pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                return true;
            }//isPackageExisted
            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description , failingUrl);

                // Replaces the failed page with a blank one instead of leaving the WebView's error
                // content on screen.
                view.loadUrl("about:blank");
            }//onReceivedError

            @Override
            public void onPageFinished (WebView view, String url){
                super.onPageFinished( view, url);
                // Runs after every finished load, not only the first, and undoes the disabling
                // done for a fresh load in onCreateView.
                progressBar1.setVisibility(View.INVISIBLE);

                btnScores.setEnabled(true);
                btnLive.setEnabled(true);
                btnResults.setEnabled(true);
                btnFixtures.setEnabled(true);
                btnFilter.setEnabled(true);
                btnFavs.setEnabled(true);
                btnStandings.setEnabled(true);

                // The push token is only handed to pages on app hosts; with a token value abc the
                // injected script is javascript:setAppToken('abc');.
                if (isAppUrl(url)) {
                    view.loadUrl("javascript:setAppToken('" + MainActivity.AKT_FIREBASE_TOKEN + "');");
                }

                //set push status
                if(MainActivity.getActPushStatus()) {
                    view.loadUrl("javascript:setPushEnabled(true);");
                }
                else {
                    view.loadUrl("javascript:setPushEnabled(false);");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //keep app pages inside the WebView
                if(isAppUrl(url)){
                    return false;
                }

                // Any other http or https link opens through an ACTION_VIEW intent and returning
                // true stops the WebView from loading it; links with other schemes, or a null URL,
                // fall through to the WebView.
                if(url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                else{
                    return false;
                }
            }//shouldOverrideUrlLoading
        });//webViewClient

        //call WebView

        final String myLang = getResources().getString(R.string.myLang);
        // Parameters are appended with '&', so the base URL is expected to already carry a query
        // string; the result adds the language resource, noad=1 and the app version.
        String baseURL = MainActivity.BASE_WEB_URL_SOCCER + "&lang=" + myLang + "&noad=1&ver=" + String.valueOf(MainActivity.AKT_APP_VERSION);

        // Buttons are found before the first load starts at the bottom of this method, which
        // onPageFinished relies on because it enables them without null checks.
        btnScores = (Button) rootView.findViewById(R.id.btnScores);
        btnLive = (Button) rootView.findViewById(R.id.btnLive);
        btnResults = (Button) rootView.findViewById(R.id.btnResults);
        btnFixtures = (Button) rootView.findViewById(R.id.btnFixtures);
        btnFilter = (Button) rootView.findViewById(R.id.btnFilter);
        btnStandings = (Button) rootView.findViewById(R.id.btnStandings);
        btnFavs = (Button) rootView.findViewById(R.id.btnFavorites);

        //click listener
        if (btnScores != null)
            btnScores.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // resetButtons puts every button back to its grey
                                                 // icon, then only the tapped one gets its white
                                                 // icon, so exactly one tab looks selected.
                                                 resetButtons(v, btnScores, btnLive, btnResults, btnFixtures, btnFilter, btnFavs, btnStandings);
                                                 Drawable myImg = v.getResources().getDrawable(R.drawable.fuasboi_white);
                                                 btnScores.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                                                 //load scores
                                                 myWebView.loadUrl("javascript:changeSoccerSel('alle', null, 0);");
                                             }
                                         }
            );

        if (btnLive != null)
            btnLive.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               resetButtons(v, btnScores, btnLive, btnResults, btnFixtures, btnFilter, btnFavs, btnStandings);
                                               Drawable myImg = v.getResources().getDrawable(R.drawable.ic_label_outline_white_18dp);
                                               btnLive.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                                               //load live scores
                                               myWebView.loadUrl("javascript:changeSoccerSel('live', null, 0);");
                                           }
                                       }
            );

        if (btnResults != null)
            btnResults.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  resetButtons(v, btnScores, btnLive, btnResults, btnFixtures, btnFilter, btnFavs, btnStandings);
                                                  Drawable myImg = v.getResources().getDrawable(R.drawable.ic_alarm_white_18dp);
                                                  btnResults.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                                                  //load recent scores
                                                  myWebView.loadUrl("javascript:changeSoccerSel('archiv', null, 1);");
                                              }
                                          }
            );

        if (btnFixtures != null)
            btnFixtures.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   resetButtons(v, btnScores, btnLive, btnResults, btnFixtures, btnFilter, btnFavs, btnStandings);
                                                   Drawable myImg = v.getResources().getDrawable(R.drawable.ic_today_white_18dp);
                                                   btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                                                   //load fixtures
                                                   myWebView.loadUrl("javascript:changeSoccerSel('fixtures', null, -1);");
                                               }
                                           }
            );

        // The filter button does not call resetButtons, so the selected tab keeps its highlight;
        // its own icon changes only when the page calls addFilter or resetFilter.
        if (btnFilter != null)
            btnFilter.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 //don't reset filter buttons
                                                 //load filter selection
                                                 myWebView.loadUrl("javascript:prepareFilterSel();");
                                             }
                                         }
            );

        if (btnStandings != null)
            btnStandings.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    resetButtons(v, btnScores, btnLive, btnResults, btnFixtures, btnFilter, btnFavs, btnStandings);
                                                    Drawable myImg = v.getResources().getDrawable(R.drawable.ic_view_list_white_18dp);
                                                    btnStandings.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                                                    //load standings
                                                    myWebView.loadUrl("javascript:prepareStandingsSel();");
                                                }
                                            }
            );

        if (btnFavs != null)
            btnFavs.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               resetButtons(v, btnScores, btnLive, btnResults, btnFixtures, btnFilter, btnFavs, btnStandings);
                                               Drawable myImg = v.getResources().getDrawable(R.drawable.ic_star_rate_white_24dp);
                                               btnFavs.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
                                               // Unlike the other tabs, the favorites selector is
                                               // called with just the mode name.
                                               myWebView.loadUrl("javascript:changeSoccerSel('favorites');");
                                           }
                                       }
            );

        // On a fresh load the buttons stay disabled until onPageFinished, so no tab script is
        // injected into a page that has not loaded yet.
        if(webViewBundle == null) {
            btnScores.setEnabled(false);
            btnLive.setEnabled(false);
            btnResults.setEnabled(false);
            btnFixtures.setEnabled(false);
            btnFilter.setEnabled(false);
            btnFavs.setEnabled(false);
            btnStandings.setEnabled(false);

            myWebView.loadUrl(baseURL);
        }
        else {
            // A restored state already holds the loaded page, so the buttons are enabled straight
            // away instead of waiting for a load to finish.
            myWebView.restoreState(webViewBundle);
            btnScores.setEnabled(true);
            btnLive.setEnabled(true);
            btnResults.setEnabled(true);
            btnFixtures.setEnabled(true);
            btnFilter.setEnabled(true);
            btnFavs.setEnabled(true);
            btnStandings.setEnabled(true);
        }

        return rootView;
    }//onCreateView

    /**
     * Returns false for a null URL, a missing host or any scheme other than http/https; otherwise
     * the host matches, ignoring case, either the fixed app host or the host of
     * BASE_WEB_URL_SOCCER. For example, the fixed host written in upper case over HTTPS returns
     * true, while a javascript: URL returns false.
     */
    private static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        String baseHost = Uri.parse(MainActivity.BASE_WEB_URL_SOCCER).getHost();
        return host.equalsIgnoreCase("m.scores-app.example")
                || (baseHost != null && host.equalsIgnoreCase(baseHost));
    }

    /**
     * The parameter order is scores, live, results, fixtures, filter, favorites, standings; v is
     * used only to reach resources. The filter slot gets the "applied" icon while
     * AKT_FILTER_ACTIVE is true, so an active filter stays visible across tab changes.
     */
    private void resetButtons(View v, Button bS, Button bL, Button bR, Button bF, Button bFl, Button bFv, Button bSt){
        Drawable myImg = v.getResources().getDrawable(R.drawable.fuasboi);
        bS.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
        myImg = v.getResources().getDrawable(R.drawable.ic_label_outline_grey600_18dp);
        bL.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
        myImg = v.getResources().getDrawable(R.drawable.ic_alarm_grey600_18dp);
        bR.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
        myImg = v.getResources().getDrawable(R.drawable.ic_today_grey600_18dp);
        bF.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);

        myImg = !AKT_FILTER_ACTIVE ? v.getResources().getDrawable(R.drawable.ic_search_grey600_18dp) : v.getResources().getDrawable(R.drawable.filter_applied);
        bFl.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
        myImg = v.getResources().getDrawable(R.drawable.ic_star_rate_grey600_24dp);
        bFv.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
        myImg = v.getResources().getDrawable(R.drawable.ic_view_list_grey600_18dp);
        bSt.setCompoundDrawablesWithIntrinsicBounds(null, myImg, null, null);
    }//resetButtons

    /**
     * Returns null if called before onCreateView.
     */
    public WebView getMyWebView(){
        return myWebView;
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(myWebView != null) {
            myWebView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so myWebView is set, and the restore takes effect after the
        // load or restore already started there.
        myWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new bundle is made on every pause, replacing the previous one, so onCreateView always
        // restores the latest page state.
        webViewBundle = new Bundle();
        myWebView.saveState(webViewBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        //cancel JS timeouts
        myWebView.loadUrl("javascript:clearAllTimeouts();");

        super.onDetach();
    }

    /**
     * Non-static inner class so its callbacks can update the fragment's AKT_FILTER_ACTIVE and use
     * myContext.
     */
    public class WebViewJavaScriptInterface{

        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }
        /*
         * Called from JavaScript.
         */
        @JavascriptInterface
        public void goalSignal(){
            // The sound and the vibration are checked separately, so either, both or neither can
            // run for one signal.
            if (MainActivity.getGSoundStatus()) {
                if (media != null) {
                    // The previous player is reset and released before the static reference is
                    // overwritten, so its resources are freed; if create fails and returns null,
                    // the resulting exception is swallowed and no sound plays.
                    media.reset();
                    media.release();
                }
                try {
                    media = MediaPlayer.create(myContext, R.raw.goalsound);
                    media.start();
                } catch (Exception e) {
                }
            }
            if (MainActivity.getActVibStatus()){
                // Vibrates once for 240 ms using the fragment's stored context.
                Vibrator v = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 240 milliseconds
                v.vibrate(240);
            }
        }

        /*
        * Called from JavaScript.
        */
        @JavascriptInterface
        public void resetFilter(){
            // The flag is set before the delayed icon update is scheduled, so a tab tap in between
            // already makes resetButtons pick the plain icon.
            AKT_FILTER_ACTIVE = false;
            gtWebViewFragment.this.vfResetFilter();
        }

        /*
       * Called from JavaScript.
       */
        @JavascriptInterface
        public void addFilter(){
            // The flag is set before scheduling the icon change, so a resetButtons call during the
            // 100 ms delay already shows the "applied" filter icon.
            AKT_FILTER_ACTIVE = true;
            gtWebViewFragment.this.vfAddFilter();
        }
    }//webviewjsinterface class

}//fragment class
