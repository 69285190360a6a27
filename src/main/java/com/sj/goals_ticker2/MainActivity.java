/*
 * Hosts the app's single screen: a side drawer of nine entries and a frame that shows one web view
 * fragment at a time. onCreate loads the three saved toggles from shared preferences, fixes
 * language, app version, time zone and Firebase token, wires the drawer toggle and probes the
 * primary feed before refreshNewMenu builds the drawer and loads the default fragment. Drawer taps
 * go through selectItem, which either swaps in a sport fragment or flips a static toggle and
 * relabels its row. onPause writes the toggles back. Public static fields carry language, geo,
 * token, base URL and toggles to any code in the same process.
 */
package com.sj.goals_ticker2;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the FetchDataListener for fetch callbacks: a failure only clears bLoadingDlg, and a
 * completed fetch is ignored.
 */
public class MainActivity extends FragmentActivity implements FetchDataListener {
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    private FrameLayout frame;
    protected ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Rows backing the drawer in display order. Each row's url string, not its position, decides
     * what selectItem does.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;
    private String[] mMenuTexts;
    /**
     * Filled from R.array.nav_drawer_urls and indexed 0 to 8 in refreshNewMenu, so the array needs
     * at least nine entries or that method throws ArrayIndexOutOfBoundsException.
     */
    private String[] mMenuUrls;
    private TypedArray navMenuIcons;
    private NavDrawerListAdapter adapter;
    /**
     * The fragment most recently put into frame_container. selectItem replaces it on sport taps
     * and forwards the push toggle to it.
     */
    protected Fragment fragment;
    protected Context myContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    private String serverDate;
    private float lastTranslate = 0.0f;
    public boolean bStartup = true;
    /**
     * Time zone string passed to sport fragments as the "TZ" argument. It holds "2" only until
     * onCreate replaces it with Helper.timeZone().
     */
    public String AKT_TZ = "2";
    public static String AKT_GEO = "";
    public static int AKT_APP_VERSION = 0;
    public static boolean AKT_USE_ALTERNATE_URLS = false;
    public static String AKT_LANGUAGE = "en";
    /**
     * Can hold null after onCreate if no token is ready yet and the asynchronous lookup fails or
     * has not finished, so readers must handle null as well as the empty start value.
     */
    public static String AKT_FIREBASE_TOKEN = "";

    /**
     * Not final: the startup probe in onCreate can overwrite it with BASE_WEB_URL_SOCCER_2, and
     * every later reader in the process then gets the mirror.
     */
    protected static String BASE_WEB_URL_SOCCER = "https://m.sportsfeed.example/?android=1";
    protected static String BASE_WEB_URL_SOCCER_2 = "https://mirror.sportsfeed.example/?android=1";
    /**
     * Endpoint used only by the startup probe, which looks for "Ti" in its body.
     */
    protected static String BASE_WEB_URL_SOCCER_TEST = "https://m.sportsfeed.example/gtJsonSrvOpt.php?getTi=1";

    /**
     * Only onCreate writes this, and only to true when R.bool.portrait_only is false. Being static
     * and volatile, the value is shared by every thread in the process.
     */
    public static volatile boolean bIsTablet = false;

    /**
     * Start values match the defaults onCreate uses when the preferences hold no stored value.
     */
    public static boolean gsoundStatus = false;
    public static boolean pushStatus = true;
    public static boolean vibrateStatus = true;

    /**
     * Seconds to add to device time to reach server time; zero means no correction.
     */
    public int iServerTimeDiff = 0;
    public int iServerTime = 0;

    /**
     * Set in onCreate and cleared by the first onFetchFailure.
     */
    protected boolean bLoadingDlg = true;

    public void setServerDate(String sDate) {
        this.serverDate = sDate;
    }

    /**
     * Stores the server clock in seconds and the signed gap to the device clock. With a server
     * time of 1000, a device at 990 gives 10 and a device at 1010 gives -10. A zero or negative
     * input clears the gap.
     */
    public void setServerTime(int iTi) {
        int iCurTi = 0;
        int iDiff = 0;
        if (iTi > 0) {
            this.iServerTime = iTi;
            Date date = new Date();
            // Milliseconds divided by 1000 and cast to int, giving whole seconds since the epoch
            // with the fraction dropped.
            iCurTi = (int)(date.getTime()/1000);
            iDiff = iTi - iCurTi;
            if (iDiff != 0) {
                this.iServerTimeDiff = iDiff;
            } else {
                this.iServerTimeDiff = 0;
            }
        } else {
            this.iServerTimeDiff = 0;
        }
    }
    public void setGeo(String sGeo) {
        // Writes a static field, so getGeo returns the same value from any caller in the process.
        AKT_GEO = sGeo;
    }
    public static String getGeo() {
        return AKT_GEO;
    }

    /**
     * Returns device time in whole seconds plus the stored gap. With the device at 990 and a gap
     * of 10, or at 1010 and a gap of -10, this returns 1000. With no gap stored, it returns device
     * time unchanged.
     */
    public int getServerTime() {
        Date date = new Date();
        int iCurTi = 0;
        iCurTi = (int)(date.getTime()/1000);
        if (iServerTimeDiff != 0) {
            iCurTi += iServerTimeDiff;
        }
        return iCurTi;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if ((data == null) || (resultCode == 90)) {
            AKT_TZ = Helper.timeZone();
        } else {
            if ((data.getStringExtra("AKTTZ") != null) && (data.getStringExtra("AKTTZ").length() > 0)) {
                AKT_TZ = data.getStringExtra("AKTTZ");
            }
        }
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu from the drawer callbacks, so the settings
        // item stays hidden on every redraw.
        menu.findItem(R.id.settings).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Sends the store link as plain text through a chooser titled with the app name.
     */
    protected void shareGt() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.sj.goals_ticker2");
        shareIntent.setType("text/plain");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /* prefer a Facebook app as share target if one is installed */
            PackageManager pm = getPackageManager();
            // On platforms older than LOLLIPOP, the packages that can take the send intent are
            // scanned for a name containing the fixed text, and the intent is pinned to that
            // package.
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
            // The loop does not stop at the first match. When several packages match, the last one
            // in query order is the one set.
            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName).toLowerCase().contains("facebook")) {
                    shareIntent.setPackage(app.activityInfo.packageName);
                }
            }
        }

        startActivity(Intent.createChooser(shareIntent,getResources().getText(R.string.app_name)));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle subclass built in onCreate always returns false, so after it opens or
            // closes the drawer control still reaches the superclass call below.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // One-button dialog. okListener runs when OK is tapped, and the dialog is shown at once.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The checks short-circuit, so Helper.isInetConnActive runs only when the platform reports
        // an active network that is connected or connecting.
        if ((networkInfo == null) || (!networkInfo.isConnectedOrConnecting()) || (!Helper.isInetConnActive())) {
            return false;
        }
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden here and styled and shown again further down in this method.
        if (getActionBar() != null) getActionBar().hide();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            // A permit-all thread policy lets the synchronous feed probe at the end of onCreate
            // open a connection on the main thread without the platform rejecting it. On
            // GINGERBREAD and older this branch is skipped.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The resource value decides the layout mode: true locks the screen to portrait, false
        // allows user rotation and marks the device as a tablet.
        boolean portraitOnly = this.getResources().getBoolean(R.bool.portrait_only);
        if(portraitOnly)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            bIsTablet = true;
        }
        myContext = this;

        // Forces right-to-left layout on the whole window. GravityCompat.START then resolves to
        // the right edge, which fits the leftward content shift in onDrawerSlide.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one "event" with app_session set to "1" each time the activity is created,
        // including after a rotation recreates it.
        Bundle bundle = new Bundle();
        bundle.putString("app_session", "1");
        mFirebaseAnalytics.logEvent("event", bundle);

        // Same file and keys that onPause writes, so the toggles survive restarts. Defaults when
        // nothing is stored: vibrate on, sound off, push on.
        SharedPreferences settings = getSharedPreferences("com.sj.goals_ticker2", MODE_PRIVATE);
        vibrateStatus = settings.getBoolean("doVibrate", true);
        gsoundStatus = settings.getBoolean("doSound", false);
        pushStatus = settings.getBoolean("doPush", true);

        String myLang = this.getResources().getString(R.string.myLang);
        // Only the listed codes are kept. Any other value, such as "pt", falls back to "en".
        if (myLang.equals("de") || myLang.equals("zh") || myLang.equals("es") || myLang.equals("da") || myLang.equals("tr") || myLang.equals("fr")
                || myLang.equals("it") || myLang.equals("ru")|| myLang.equals("hr")) {
            AKT_LANGUAGE = myLang;
        } else {
            AKT_LANGUAGE = "en";
        }
        try {
            // If the package lookup fails, the exception is swallowed and AKT_APP_VERSION keeps
            // its previous value, 0 on a fresh process.
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            AKT_APP_VERSION = info.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {

        }

        AKT_TZ = Helper.timeZone();
        bStartup = true;
        new IntentFilter(Intent.ACTION_SCREEN_ON).addAction(Intent.ACTION_SCREEN_OFF);

        // The screen stays on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(null);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.show();
        LayoutInflater.from(this);

        // Home-as-up makes the home icon deliver android.R.id.home to onOptionsItemSelected, which
        // the toggle subclass below uses to open or close the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gt_header));
        bLoadingDlg = true;

        /* firebase init */
        AKT_FIREBASE_TOKEN = FirebaseInstanceId.getInstance().getToken();
        if (AKT_FIREBASE_TOKEN == null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new Instance ID token
                            AKT_FIREBASE_TOKEN = task.getResult().getToken();
                        }
                    });
        }

        // Looked up here only if still null. refreshNewMenu looks it up again regardless.
        if (mDrawerLayout == null)
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        frame = (FrameLayout) findViewById(R.id.frame_container);

        // The open and close callbacks call invalidateOptionsMenu so onPrepareOptionsMenu runs
        // again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, 0) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // A home tap flips the drawer from its current state. Other items are ignored, and
                // false is always returned.
                if (item != null) {
                    if (item.getItemId() == android.R.id.home) {
                        /* open and close the drawer manually */
                        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    }
                }
                return false;
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);

                // The content moves left by the drawer width times the slide fraction. With a 300
                // px drawer at offset 0.5, the frame's translationX is -150. At offset 0 it
                // returns to 0.
                float slideX = mDrawerList.getWidth() * slideOffset;
                float moveFactor = slideX * -1;

                frame.setTranslationX(moveFactor);
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Probes the primary feed once at startup. Success needs an HTTP 200 answer whose body
        // contains "Ti". Any other status, a body without it, a connect or read timeout of more
        // than 2.7 s, or any exception switches the process to the mirror. The fields are static,
        // so the choice holds for every later screen until the process ends.
        try {
            boolean bTestOk = false;
            // This request runs synchronously on the main thread, so onCreate cannot finish until
            // it succeeds or fails. A stalled server can hold startup for a connect timeout plus
            // at least one read timeout.
            HttpURLConnection con = (HttpURLConnection)(new URL(BASE_WEB_URL_SOCCER_TEST)).openConnection();
            con.setConnectTimeout(2700);
            con.setReadTimeout(2700);
            if ((con.getResponseCode() == 200)) {
                final String sInput = Helper.readStream(con.getInputStream());
                if (sInput.indexOf("Ti") > -1) bTestOk = true;
            }
            if (!bTestOk) {
                AKT_USE_ALTERNATE_URLS = true;
                BASE_WEB_URL_SOCCER = BASE_WEB_URL_SOCCER_2;
            }
        } catch (Exception e) {
            AKT_USE_ALTERNATE_URLS = true;
            BASE_WEB_URL_SOCCER = BASE_WEB_URL_SOCCER_2;
        }

        // An empty URL still attaches a "url" argument to the default fragment, unlike a null one.
        refreshNewMenu("");
    }


    /**
     * Rebuilds the drawer from resources and loads a fresh gtWebViewFragment into frame_container.
     * It returns early with nothing changed if either drawer view is missing from the layout. sUrl
     * becomes the fragment's "url" argument unless it is null, in which case no arguments are set.
     */
    protected void refreshNewMenu(final String sUrl) {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null) return;
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        if (mDrawerList == null) return;
        // Clears old row views before the new adapter is attached.
        if (mDrawerList != null) mDrawerList.removeAllViewsInLayout();

        navDrawerItems = new ArrayList<NavDrawerItem>();
        mTitle = mDrawerTitle = getTitle();

        // load slide menu texts
        mMenuTexts = getResources().getStringArray(R.array.itemtexts_array);

        // load slide menu items
        mMenuUrls = getResources().getStringArray(R.array.nav_drawer_urls);

        // nav drawer icons from resources
        navMenuIcons = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons);

        mMenuTexts = getResources().getStringArray(R.array.itemtexts_array);


        // getIdentifier resolves drawables by name at run time and yields 0 when no drawable has
        // that name.
        int iIconSoccer = getResources().getIdentifier("menu_soccer", "drawable", getPackageName());
        int iIconTennis = getResources().getIdentifier("menu_tennis", "drawable", getPackageName());
        int iIconBasket = getResources().getIdentifier("menu_basketball", "drawable", getPackageName());
        int iIconHockey = getResources().getIdentifier("menu_hockey", "drawable", getPackageName());
        int iIconHandball = getResources().getIdentifier("menu_handball", "drawable", getPackageName());
        int iIconVibra = getResources().getIdentifier("menu_vibra", "drawable", getPackageName());
        int iIconSound = getResources().getIdentifier("menu_sound", "drawable", getPackageName());
        int iIconPush = getResources().getIdentifier("menu_push", "drawable", getPackageName());
        int iIconShare = getResources().getIdentifier("menu_share", "drawable", getPackageName());

        // Each toggle label offers the opposite of the current state. With vibrate on, the row
        // reads item_vib_off.
        String sSoundTitle = (getGSoundStatus())?getResources().getString(R.string.item_sound_off):getResources().getString(R.string.item_sound_on);
        String sVibTitle = (getActVibStatus())?getResources().getString(R.string.item_vib_off):getResources().getString(R.string.item_vib_on);
        String sPushTitle = (getActPushStatus())?getResources().getString(R.string.item_push_off):getResources().getString(R.string.item_push_on);

        // Fixed order: five sports at positions 0 to 4, vibrate, sound and push at 5 to 7, share
        // at 8. Each row takes the matching index of mMenuUrls as its url.
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.item_menu_soccer), iIconSoccer, mMenuUrls[0]));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.item_menu_tennis), iIconTennis, mMenuUrls[1]));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.item_menu_basket), iIconBasket, mMenuUrls[2]));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.item_menu_hockey), iIconHockey, mMenuUrls[3]));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.item_menu_handball), iIconHandball, mMenuUrls[4]));
        navDrawerItems.add(new NavDrawerItem(sVibTitle, iIconVibra, mMenuUrls[5]));
        navDrawerItems.add(new NavDrawerItem(sSoundTitle, iIconSound, mMenuUrls[6]));
        navDrawerItems.add(new NavDrawerItem(sPushTitle, iIconPush, mMenuUrls[7]));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.item_menu_share), iIconShare, mMenuUrls[8]));

        // A new adapter is built over the new list each time, using the application context.
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerList.invalidate();
        mDrawerLayout.closeDrawer(mDrawerList);

        fragment = new gtWebViewFragment();
        if (sUrl != null) {
            Bundle args = new Bundle();
            args.putString("url", sUrl);
            fragment.setArguments(args);
        }
        // commitNow applies the replacement synchronously, so the new fragment is attached when
        // this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
    }


    /**
     * Slide menu item click listener
     * */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // display view for selected nav drawer item
            selectItem(position);
        }
    }
    /**
     * Selecting a new view
     * */
    private void selectItem(int position) {
        if (position < 0) return;
        Bundle args = new Bundle();
        if (navDrawerItems == null) return;
        // Positions above the list size return early, along with negative positions and a null
        // list.
        if (navDrawerItems.size() < position) return;
        String url = navDrawerItems.get(position).getUrl();
        // Icons are looked up again so a relabelled toggle row keeps its original icon.
        int iIconVibra = getResources().getIdentifier("menu_vibra", "drawable", getPackageName());
        int iIconSound = getResources().getIdentifier("menu_sound", "drawable", getPackageName());
        int iIconPush = getResources().getIdentifier("menu_push", "drawable", getPackageName());

        // The comparisons are exact and case-sensitive, so the strings in nav_drawer_urls must
        // match them character for character.
        if (url.equals("TENNIS")) {
            fragment = new gtWebViewTennisFragment();
        } else {
            if (url.equals("BASKET")) {
                fragment = new gtWebViewBasketFragment();
            } else {
                if (url.equals("HOCKEY")) {
                    fragment = new gtWebViewHockeyFragment();
                } else {
                    if (url.equals("HANDBALL")) {
                        fragment = new gtWebViewHandballFragment();
                    } else {
                        if (url.equals("SHARE")) {
                            shareGt();
                            return;
                        } else {
                            if (url.equals("VIBRA")) {
                                String sVibTitle = "";
                                // With vibrate on, the flag becomes false and the row's label
                                // becomes item_vib_on, offering to switch it back on.
                                if (getActVibStatus()) {
                                    setActVibStatus(false);
                                    sVibTitle = getResources().getString(R.string.item_vib_on);
                                } else {
                                    setActVibStatus(true);
                                    sVibTitle = getResources().getString(R.string.item_vib_off);
                                }
                                // The replacement row keeps the url "VIBRA", so the next tap on it
                                // reaches this branch again.
                                navDrawerItems.set(position, new NavDrawerItem(sVibTitle, iIconVibra, "VIBRA"));
                                // Rebuilding the adapter makes the list redraw with the new label
                                // before the drawer closes.
                                adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
                                mDrawerList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                mDrawerLayout.closeDrawer(mDrawerList);
                                return;
                            } else {
                                if (url.equals("SOUND")) {
                                    String sSoundTitle = "";
                                    if (getGSoundStatus()) {
                                        setGSoundStatus(false);
                                        sSoundTitle = getResources().getString(R.string.item_sound_on);
                                    } else {
                                        setGSoundStatus(true);
                                        sSoundTitle = getResources().getString(R.string.item_sound_off);
                                    }
                                    navDrawerItems.set(position, new NavDrawerItem(sSoundTitle, iIconSound, "SOUND"));
                                    adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
                                    mDrawerList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    mDrawerLayout.closeDrawer(mDrawerList);
                                    return;
                                } else {
                                    if (url.equals("PUSH")) {
                                        String sPushTitle = "";
                                        if (getActPushStatus()) {
                                            // Only a hosted gtWebViewFragment (or subtype) is told
                                            // about the push change. The static flag changes in
                                            // both cases.
                                            if ((fragment != null) && (fragment instanceof gtWebViewFragment)) {
                                                ((gtWebViewFragment)fragment).setPushStatus(false);
                                            }
                                            setActPushStatus(false);
                                            sPushTitle = getResources().getString(R.string.item_push_on);
                                        } else {
                                            if ((fragment != null) && (fragment instanceof gtWebViewFragment)) {
                                                ((gtWebViewFragment)fragment).setPushStatus(true);
                                            }
                                            setActPushStatus(true);
                                            sPushTitle = getResources().getString(R.string.item_push_off);
                                        }
                                        navDrawerItems.set(position, new NavDrawerItem(sPushTitle, iIconPush, "PUSH"));
                                        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
                                        mDrawerList.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        mDrawerLayout.closeDrawer(mDrawerList);
                                        return;
                                    } else {
                                        // Reached for the first row and any url not matched above.
                                        // The menu is rebuilt only if the list holds fewer than
                                        // nine rows.
                                        fragment = new gtWebViewFragment();
                                        if (navDrawerItems.size() < 9) {
                                            refreshNewMenu("");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The arguments are set while the fragment is still new, before the transaction attaches
        // it. This bundle replaces any the fragment had.
        args.putString("TZ", AKT_TZ);
        fragment.setArguments(args);

        // update selected item, then close the drawer
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitNow swaps the fragment synchronously, before the row is checked and the drawer
        // closes.
        transaction.replace(R.id.frame_container, fragment).commitNow();
        // Marks the tapped row as the checked item in the drawer list.
        if (mDrawerList != null) mDrawerList.setItemChecked(position, true);
        if (mDrawerLayout != null) {
            if (mDrawerList != null) mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title and also writes it to the action bar.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }
    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The hardware menu key opens the options menu, and the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onFetchFailure(String msg){
        // Only the first failure changes anything, and every failure after it leaves the state
        // untouched.
        if (bLoadingDlg) {
            bLoadingDlg = false;
        }
    }
    @Override
    public void onFetchComplete(int iAnzGes, boolean bVibrate) {
    }
    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences("com.sj.goals_ticker2", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("doVibrate", vibrateStatus);
        editor.putBoolean("doSound", gsoundStatus);
        editor.putBoolean("doPush", pushStatus);
        // Commit the edits!
        editor.commit();

    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Returns the zone string that selectItem passes to fragments as "TZ".
     */
    public String getAktTimezone() {
        return AKT_TZ;
    }

    /**
     * These static accessors share one flag per setting across the process. Nothing reaches
     * storage until onPause runs.
     */
    public static void setActVibStatus(boolean bStatus) {
        vibrateStatus = bStatus;
    }
    public static boolean getActVibStatus() {
        return vibrateStatus;
    }
    public static void setGSoundStatus(boolean bStatus) {
        gsoundStatus = bStatus;
    }
    public static boolean getGSoundStatus() {
        return gsoundStatus;
    }
    public static void setActPushStatus(boolean bStatus) {
        pushStatus = bStatus;
    }
    public static boolean getActPushStatus() {
        return pushStatus;
    }


    public View getActionBarView() {
        Window window = getWindow();
        View v = window.getDecorView();
        // Looks up the platform's own "action_bar_container" id by name in the "android" package,
        // then finds that view within this window's decor view.
        int resId = getResources().getIdentifier("action_bar_container", "id", "android");
        return v.findViewById(resId);
    }

    /**
     * Returns the first visible fragment in the manager's list order. It returns null when there
     * are no fragments, none is visible, or the lookup throws.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (getSupportFragmentManager() == null) return null;
        try {
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments == null) return null;
        for(Fragment fragment : fragments){
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The back key first steps back through the visible web view's history. Only a web view
        // with nothing to go back to lets the default handling run, which leaves the activity.
        // After two in-page navigations, two presses step back before a third leaves.
        Fragment curFragment = getVisibleFragment();
        WebView myWebView = null;
        // Each of the five web view fragment types is checked in turn for its WebView. Any other
        // fragment leaves myWebView null.
        if ((curFragment != null) && (curFragment instanceof gtWebViewFragment)) {
            myWebView = ((gtWebViewFragment) curFragment).getMyWebView();
        } else {
            if ((curFragment != null) && (curFragment instanceof gtWebViewTennisFragment)) {
              myWebView = ((gtWebViewTennisFragment) curFragment).getMyWebView();
            } else {
                if ((curFragment != null) && (curFragment instanceof gtWebViewBasketFragment)) {
                    myWebView = ((gtWebViewBasketFragment) curFragment).getMyWebView();
                } else {
                    if ((curFragment != null) && (curFragment instanceof gtWebViewHockeyFragment)) {
                        myWebView = ((gtWebViewHockeyFragment) curFragment).getMyWebView();
                    } else {
                        if ((curFragment != null) && (curFragment instanceof gtWebViewHandballFragment)) {
                            myWebView = ((gtWebViewHandballFragment) curFragment).getMyWebView();
                        }
                    }
                }
            }
        }
        if ((myWebView != null) && (myWebView.canGoBack())) {
            myWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
