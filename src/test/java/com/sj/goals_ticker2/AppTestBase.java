/*
 * Shared Robolectric base for the app's tests. Before each test it registers Firebase's init
 * provider so MainActivity can start. After each test it puts back the MainActivity and fragment
 * statics the tests change, because those statics live on between tests in one process. Helpers
 * launch the activity with a launcher intent, tap and read drawer rows, read a WebView's last
 * loaded URL or its client, read a tab button's top icon, and run pending main-looper work.
 */
package com.sj.goals_ticker2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDrawable;

/** Starts MainActivity as the launcher does, and resets the statics that outlive a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are read when the class loads, before any test rewrites the feed URLs, so resetStatics
     * can restore the original values.
     */
    static final String PRIMARY = MainActivity.BASE_WEB_URL_SOCCER;
    static final String PROBE = MainActivity.BASE_WEB_URL_SOCCER_TEST;

    @Before
    public void installFirebase() {
        // Registering the provider creates the default FirebaseApp, which resetStatics later
        // clears with clearInstancesForTest.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.sj.goals_ticker2.firebaseinitprovider");
    }

    @After
    public void resetStatics() {
        MainActivity.BASE_WEB_URL_SOCCER = PRIMARY;
        MainActivity.BASE_WEB_URL_SOCCER_TEST = PROBE;
        MainActivity.AKT_USE_ALTERNATE_URLS = false;
        MainActivity.bIsTablet = false;
        MainActivity.vibrateStatus = true;
        MainActivity.gsoundStatus = false;
        MainActivity.pushStatus = true;
        gtWebViewFragment.media = null;
        FirebaseApp.clearInstancesForTest();
    }

    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sj.goals_ticker2");
        // setup() runs create, start, postCreate, resume and visible, so the controller returned
        // here holds a resumed activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity start() {
        return launch().get();
    }

    /** Taps a drawer entry the way the user does. */
    static void choose(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.left_drawer);
        // performItemClick needs a row view, so one is built fresh from the adapter. idle() then
        // runs whatever the click posted to the main looper.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String label(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.left_drawer);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    static WebView web(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /** The drawable id of a tab button's icon. */
    static int icon(MainActivity activity, int buttonId) {
        TextView button = activity.findViewById(buttonId);
        // Index 1 of getCompoundDrawables is the top drawable. Its shadow records the resource id
        // the drawable was created from, so tests compare drawable ids instead of images.
        return ((ShadowDrawable) shadowOf(button.getCompoundDrawables()[1])).getCreatedFromResId();
    }

    static void idle() {
        // Runs the tasks that are due on the main looper, such as posted UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
