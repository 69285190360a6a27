/*
 * Shows a hockey scores web page in a WebView with four native tab buttons that switch what the
 * page displays. onCreateView inflates the layout and configures the WebView. It then either loads
 * a URL combining the base address, the TZ argument and the language resource, or restores state
 * that onPause stored in webViewBundle. A tab click resets every tab icon, highlights the clicked
 * one and runs the page's showHockey function with ALL, LIVE, RESULTS or FIXTURES. State also
 * travels through onSaveInstanceState and onActivityCreated, and onDetach calls the page's
 * stopScoresUpd script.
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

/* 	hockey section */

public class gtWebViewHockeyFragment extends Fragment {

	WebView myWebView;
	private Context myContext;
	protected ViewGroup myContainer;
	protected LayoutInflater myInflater;
	/**
	 * Base address of the hockey page; it is replaced by the alternate host when MainActivity's
	 * flag is set.
	 */
	protected String BASE_WEB_URL = "https://www.scorefeed.example/_web-app--hockey.php";
	/**
	 * State saved in onPause; its presence decides between restoring and loading fresh in
	 * onCreateView.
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
	 * Sent as the TZ query parameter; "2" is used only when no arguments were supplied.
	 */
	String sTZ = "2";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cast to MainActivity further down, so the hosting activity is expected to be
		// MainActivity.
		myContext = container.getContext();
		myInflater = inflater;
		myContainer = container;
		myContainer.invalidate();

		rootView = inflater.inflate(R.layout.fragment_hockey, container, false);
		
		Bundle extras = this.getArguments();		
		// Any arguments bundle makes its "TZ" entry override the default.
		if (extras != null)		
			sTZ = extras.getString("TZ");		

		progressBar1 = (ProgressBar)rootView.findViewById(R.id.ProgressBar01);
		// Shown while the page loads; onPageFinished hides it again.
		progressBar1.setVisibility(View.VISIBLE);
		
		myWebView = (WebView)rootView.findViewById(R.id.webViewHockey);
		myWebView.setBackgroundColor(Color.WHITE);
		
		WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setRenderPriority(RenderPriority.HIGH);
        // Resources always come from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);		
        // Uses hardware layers from API 19 onward and software rendering below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setSupportZoom(false);
        // Keeps page text at 100 percent regardless of the system font scale.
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
    	        // Hidden after each finished load; INVISIBLE keeps its space in the layout.
    	        progressBar1.setVisibility(View.INVISIBLE);
    		}
        		 
    		// Pages whose URL contains "_web-app--" or the mobile site host return false and load
    		// in the WebView. Other http or https links start an ACTION_VIEW intent and return
    		// true. A null URL or any other scheme also returns false.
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
        // This has to run before the URL is built on the next lines, since the URL is assembled
        // from BASE_WEB_URL.
        if(MainActivity.AKT_USE_ALTERNATE_URLS)
        	BASE_WEB_URL = "https://scorefeed-alt.example/_web-app--hockey.php";         
        // With no arguments the query starts "?TZ=2", followed by the passwirt value, the lang
        // value from myLang and "&androidpro=1".
        String url = BASE_WEB_URL + "?TZ=" + sTZ + "&passwirt=PASSWIRT_PLACEHOLDER&lang=" + sLang + "&androidpro=1";
		// After an earlier pause this instance rebuilds its view from the saved state instead of
		// requesting the page again.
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
					// The reset comes first so that only the clicked tab ends up with a white
					// icon.
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.hockey5_white);
					btnScores.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					// Asks the page's showHockey function for the "ALL" view; the other tabs pass
					// "LIVE", "RESULTS" and "FIXTURES".
					myWebView.loadUrl("javascript:showHockey('ALL');");
				}
			});

		if(btnLive!=null)
			btnLive.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.ic_label_outline_white_18dp);
					btnLive.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					myWebView.loadUrl("javascript:showHockey('LIVE');");
				}
			});
		if(btnResults!=null)
			btnResults.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.ic_alarm_white_18dp);
					btnResults.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					myWebView.loadUrl("javascript:showHockey('RESULTS');");
				}
			});
		if(btnFixtures!=null)
			btnFixtures.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					resetButtons(v, btnScores, btnLive, btnResults, btnFixtures);
					Drawable icon = v.getResources().getDrawable(R.drawable.ic_today_white_18dp);
					btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					myWebView.loadUrl("javascript:showHockey('FIXTURES');");
				}
			});
		return rootView;
	}
	
	/**
	 * Sets the unselected icon on all four buttons, drawn above the text; v only supplies the
	 * resources.
	 */
	private void resetButtons(View v, Button btnScores, Button btnLive, Button btnResults, Button btnFixtures) {
		Drawable icon;
		
		icon = v.getResources().getDrawable(R.drawable.hockey5);
		btnScores.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		icon = v.getResources().getDrawable(R.drawable.ic_label_outline_grey600_18dp);
		btnLive.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		icon = v.getResources().getDrawable(R.drawable.ic_alarm_grey600_18dp);
		btnResults.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		icon = v.getResources().getDrawable(R.drawable.ic_today_grey600_18dp);
		btnFixtures.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	}

	/**
	 * Returns the WebView so that other code can work with the loaded page.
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
            // Stores the WebView's state in the outgoing bundle, which onActivityCreated reads
            // back.
            myWebView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
       
        // Runs after onCreateView, so myWebView is set when it restores from savedInstanceState.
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
        // Replaced on each pause, so onCreateView sees only the most recent state.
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
    	// The script is called before super.onDetach, while the WebView is still present.
    	myWebView.loadUrl("javascript:stopScoresUpd();");
    	super.onDetach();
    }	
}
