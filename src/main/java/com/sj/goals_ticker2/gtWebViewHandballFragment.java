/*
 * Shows a handball scores web page in a WebView and drives it from four native tab buttons.
 * onCreateView inflates the layout and sets up the WebView. It then either loads a page URL built
 * from the time-zone argument and the language resource, or restores WebView state saved earlier
 * in onPause. Each tab button resets all four icons, highlights itself and calls the page's
 * showHandball JavaScript function with a filter word. WebView state is also written in
 * onSaveInstanceState and read back in onActivityCreated, and the page's stopScoresUpd function is
 * called when the fragment detaches.
 */
package com.sj.goals_ticker2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/* 	handball section */

public class gtWebViewHandballFragment extends Fragment {

	WebView myWebView;
	private Context myContext;
	
	protected ViewGroup myContainer;
	protected LayoutInflater myInflater;
	/**
	 * Base address of the handball page; onCreateView may swap it for the alternate host before
	 * the query string is appended.
	 */
	protected String BASE_WEB_URL = "https://www.scorefeed.example/_web-app--hand.php";
	/**
	 * Holds WebView state captured in onPause; while it is null, onCreateView loads the page fresh
	 * instead of restoring.
	 */
	private Bundle webViewBundle;
	private View rootView;
	private Button btnScores = null;
	private Button btnLive = null;
	private Button btnFixtures = null;
	private Button btnResults = null;
	private ProgressBar progressBar1 = null;
	private Boolean savedInstance;
	/**
	 * Time-zone value sent as the TZ query parameter; "2" stays only when the fragment has no
	 * arguments.
	 */
	String sTZ = "2";

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This context is later cast to MainActivity, so the fragment expects to be hosted in that
		// activity.
		myContext = container.getContext();
		myInflater = inflater;
		myContainer = container;
		myContainer.invalidate();

		rootView = inflater.inflate(R.layout.fragment_handball, container, false);
		
		Bundle extras = this.getArguments();		
		// When arguments exist, their "TZ" entry replaces the default, whatever value it holds.
		if (extras != null)		
			sTZ = extras.getString("TZ");		

		progressBar1 = (ProgressBar)rootView.findViewById(R.id.ProgressBar01);
		// Stays visible until onPageFinished hides it, covering the first page load.
		progressBar1.setVisibility(View.VISIBLE);

		myWebView = (WebView)rootView.findViewById(R.id.webViewHandball);
		myWebView.setBackgroundColor(Color.WHITE);
		
		WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setRenderPriority(RenderPriority.HIGH);
        // Page resources are fetched from the network rather than served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);		
        // Uses hardware layers on API 19 and above and software rendering on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setSupportZoom(false);
        // Fixes page text at 100 percent, so the device text-size setting does not scale it.
        webSettings.setTextZoom(100);
        CookieManager.getInstance().setAcceptCookie(true);
		
        
        myWebView.setWebViewClient(new WebViewClient() {
			
        	public boolean isPackageExisted(String targetPackage){
        	    final PackageManager pm = ((MainActivity)myContext).getPackageManager();
        	    try {
        	        pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        	    } catch (NameNotFoundException e) {
        	        return false;
        	    }
        	    return true;
        	}

        	
        	@Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        		
        	
    		@Override
    		public void onPageFinished(WebView view, String url){
    	        super.onPageFinished(view, url);
    	        // INVISIBLE hides the bar but keeps its layout space.
    	        progressBar1.setVisibility(View.INVISIBLE);
    		}
        		 
    		// Returning false lets the WebView load the URL itself, and returning true means the
    		// app handled it. For example, a URL containing "_web-app--" stays in the view and an
    		// https link elsewhere goes to an ACTION_VIEW intent. A null URL or a non-http scheme
    		// falls through to false.
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {    		
        	    // own pages stay in the WebView, other web links open externally
        	    if (url!=null && (url.contains("_web-app--") || url.contains("m.scorefeed.example")))
        	        return false;
        	    else if (url!=null && (url.startsWith("http://") || url.startsWith("https://"))) {
        	        view.getContext().startActivity(
        	                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        	        return true;
        	    }
        	    return false;
    		}
        });
        
		String sLang = getResources().getString(R.string.myLang);		 
        ((MainActivity)myContext).getIntent();
        // This must run before the URL is built, because only BASE_WEB_URL is swapped.
        if(MainActivity.AKT_USE_ALTERNATE_URLS)
        	BASE_WEB_URL = "https://scorefeed-alt.example/_web-app--hand.php"; 
        // With the default time zone this gives the base URL followed by "?TZ=2&passwirt=", the
        // passwirt value, "&lang=", the myLang string and "&androidpro=1".
        String url = BASE_WEB_URL + "?TZ=" + sTZ + "&passwirt=PASSWIRT_PLACEHOLDER&lang=" + sLang + "&androidpro=1";
		// If this fragment instance was paused before, its rebuilt view restores that saved state
		// rather than reloading the page.
		if(webViewBundle==null)
			myWebView.loadUrl(url);
        else
        	myWebView.restoreState(webViewBundle);
	        
	    btnScores = (Button) rootView.findViewById(R.id.btnScores);		
	    btnLive = (Button) rootView.findViewById(R.id.btnLive);
	    btnResults = (Button) rootView.findViewById(R.id.btnResults);
	    btnFixtures = (Button) rootView.findViewById(R.id.btnFixtures);
		if(btnScores!=null)
			btnScores.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Resetting first puts every tab back to its unselected icon, so the white
					// icon set next is the only highlighted one.
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.tab_handball_white);
					btnScores.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					// Runs the page's showHandball function with "ALL"; the other tabs pass
					// "LIVE", "RESULTS" and "FIXTURES".
					myWebView.loadUrl("javascript:showHandball('ALL');");
				}
			});

		if(btnLive!=null)
			btnLive.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.ic_label_outline_white_18dp);
					btnLive.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					myWebView.loadUrl("javascript:showHandball('LIVE');");
				}
			});
		if(btnResults!=null)
			btnResults.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.ic_alarm_white_18dp);
					btnResults.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					myWebView.loadUrl("javascript:showHandball('RESULTS');");
				}
			});
		if(btnFixtures!=null)
			btnFixtures.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.ic_today_white_18dp);
					btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					myWebView.loadUrl("javascript:showHandball('FIXTURES');");
				}
			});
		return rootView;
	}
	
	/**
	 * Gives each of the four buttons its unselected icon above the label; v is used only to reach
	 * the resources.
	 */
	private void resetButtons(View v, Button btnScores, Button btnLive, Button btnResults, Button btnFixtures) {
		Drawable icon;
		
		icon = v.getResources().getDrawable(R.drawable.tab_handball);
		btnScores.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		icon = v.getResources().getDrawable(R.drawable.ic_label_outline_grey600_18dp);
		btnLive.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		icon = v.getResources().getDrawable(R.drawable.ic_alarm_grey600_18dp);
		btnResults.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		icon = v.getResources().getDrawable(R.drawable.ic_today_grey600_18dp);
		btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	}
	
	
	/**
	 * Exposes the WebView so that other code can act on the loaded page.
	 */
	public WebView getMyWebView() {
	    return myWebView;
	}

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(myWebView!=null){
            // Writes the WebView's state into the fragment's saved-instance bundle, which
            // onActivityCreated reads back.
            myWebView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
       
        // Restores from the bundle that onSaveInstanceState filled; myWebView already exists
        // because onCreateView ran first.
        myWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A new bundle is made on every pause, so only the latest state is kept for the next
        // onCreateView.
        webViewBundle = new Bundle();
        myWebView.saveState(webViewBundle);
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onDetach() {
    	// Calls the page's stopScoresUpd script while the WebView still exists, before the
    	// fragment detaches.
    	myWebView.loadUrl("javascript:stopScoresUpd();");
    	super.onDetach();
    }	
}
