/*
 * Drives MainActivity under Robolectric and checks what it shows and sets. The checks cover
 * start-up state and drawer labels, and the feed probe that picks the primary or mirror URLs. They
 * also cover the vibration, goal sound and push toggles and how they persist, plus sharing, back
 * navigation, time-zone results, language choice, drawer and menu, orientation, the server clock
 * gap, network checks and the fetch callbacks. Probe tests point BASE_WEB_URL_SOCCER_TEST at a
 * local server built by feed(), and resetStatics undoes these changes after each test.
 */
package com.sj.goals_ticker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimeZone;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsActionBarDrawerAndSoccerPage() {
        MainActivity activity = start();
        assertTrue(activity.getActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(Helper.timeZone(), activity.getAktTimezone());
        assertEquals(1, MainActivity.AKT_APP_VERSION);
        // There are nine rows in this order. Each toggle row names the action a tap would take, so
        // with the defaults (vibration and push on, sound off) they read "Vibration off", "Goal
        // sound on" and "Push off".
        String[] labels = {"Soccer", "Tennis", "Basketball", "Hockey", "Handball", "Vibration off", "Goal sound on", "Push off", "Share"};
        ListView list = activity.findViewById(R.id.left_drawer);
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], label(activity, i));
        }
        // With an English device locale, the soccer page is the primary feed URL followed by
        // lang=en, noad=1 and ver=1.
        assertEquals(MainActivity.BASE_WEB_URL_SOCCER + "&lang=en&noad=1&ver=1", url(web(activity, R.id.webViewSoccer)));
    }

    /**
     * Starts a local HTTP server that answers every path with the given status and body after
     * delayMillis, and points the probe URL at it. The caller must stop the server.
     */
    private static HttpServer feed(int status, String body, long delayMillis) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The delay lets a test make the answer arrive late. The second probe case below
                // uses 6000 ms, and the activity then treats the answer as a failure.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Binding to port 0 let the OS choose a free port, and the port actually assigned is read
        // back here.
        MainActivity.BASE_WEB_URL_SOCCER_TEST = "http://127.0.0.1:" + server.getAddress().getPort() + "/probe";
        return server;
    }

    @Test
    public void probeKeepsPrimaryFeedOnlyOnTiAnswer() throws Exception {
        // A JSON body carrying a Ti field is the only answer shown to keep the primary feed.
        HttpServer server = feed(200, "{\"Ti\":1700000000}", 0);
        try {
            MainActivity activity = start();
            assertEquals(PRIMARY, MainActivity.BASE_WEB_URL_SOCCER);
            assertFalse(MainActivity.AKT_USE_ALTERNATE_URLS);
            choose(activity, 1);
            // The Tennis page then comes from the primary host set, which its URL prefix shows.
            assertTrue(url(web(activity, R.id.webViewTennis)).startsWith("https://www.scoresapp.example/_web-app--tennis.php?TZ="));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void probeSwitchesToMirrorOnOtherAnswerLateAnswerOrClosedPort() throws Exception {
        // Three cases, each on a fresh start: a body without Ti, a Ti answer 6 s late, and a port
        // nothing listens on. Every one of them must switch to the mirror URLs.
        HttpServer server = feed(200, "maintenance", 0);
        try {
            start();
            assertEquals(MainActivity.BASE_WEB_URL_SOCCER_2, MainActivity.BASE_WEB_URL_SOCCER);
            assertTrue(MainActivity.AKT_USE_ALTERNATE_URLS);
        } finally {
            server.stop(0);
        }
        // The statics and Firebase are reset by hand because the next start happens inside the
        // same test, before @After runs.
        resetStatics();
        installFirebase();
        server = feed(200, "{\"Ti\":1700000000}", 6000);
        try {
            start();
            assertTrue(MainActivity.AKT_USE_ALTERNATE_URLS);
        } finally {
            server.stop(0);
        }
        resetStatics();
        installFirebase();
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port with no listener, so a
        // connect to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MainActivity.BASE_WEB_URL_SOCCER_TEST = "http://127.0.0.1:" + closedPort + "/probe";
        MainActivity activity = start();
        assertTrue(MainActivity.AKT_USE_ALTERNATE_URLS);
        // After the switch, BASE_WEB_URL_SOCCER is the mirror URL, and the other sports load from
        // their alternate hosts as well.
        assertTrue(url(web(activity, R.id.webViewSoccer)).startsWith(MainActivity.BASE_WEB_URL_SOCCER_2 + "&lang="));
        choose(activity, 2);
        assertTrue(url(web(activity, R.id.webViewBasketball)).startsWith("https://sportsfeed-alt.example/_web-app--basket.php?TZ="));
    }

    @Test
    public void togglesFlipOwnFlagAndLabelAndKeepPage() {
        MainActivity activity = start();
        WebView soccer = web(activity, R.id.webViewSoccer);
        // The URL is kept to show that the sound and vibration toggles do not reload the soccer
        // page.
        String page = url(soccer);

        // Position 5 is vibration, 6 is goal sound and 7 is push. Each tap flips only its own flag
        // and label, which is checked against a neighbouring row.
        choose(activity, 5);
        assertFalse(MainActivity.getActVibStatus());
        assertEquals("Vibration on", label(activity, 5));
        assertEquals("Goal sound on", label(activity, 6));
        choose(activity, 5);
        assertTrue(MainActivity.getActVibStatus());
        assertEquals("Vibration off", label(activity, 5));

        choose(activity, 6);
        assertTrue(MainActivity.getGSoundStatus());
        assertEquals("Goal sound off", label(activity, 6));
        assertEquals("Vibration off", label(activity, 5));
        choose(activity, 6);
        assertFalse(MainActivity.getGSoundStatus());
        assertEquals("Goal sound on", label(activity, 6));
        assertEquals(page, url(soccer));

        choose(activity, 7);
        assertFalse(MainActivity.getActPushStatus());
        assertEquals("Push on", label(activity, 7));
        // Unlike the other two toggles, push also passes the new state to the loaded page through
        // a script call.
        assertEquals("javascript:setPushEnabled(false);", url(soccer));
        choose(activity, 7);
        assertTrue(MainActivity.getActPushStatus());
        assertEquals("Push off", label(activity, 7));
        assertEquals("javascript:setPushEnabled(true);", url(soccer));
        assertEquals("Goal sound on", label(activity, 6));
        // The WebView is the same instance, so toggling did not rebuild the soccer fragment.
        assertEquals(soccer, web(activity, R.id.webViewSoccer));
    }

    @Test
    public void shareOpensChooserForPlainTextStoreLink() {
        MainActivity activity = start();
        choose(activity, 8);
        // The share entry starts a chooser that wraps a plain-text ACTION_SEND, whose text ends
        // with the details query for this package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.sj.goals_ticker2"));
    }

    @Test
    public void togglesAreWrittenOnPauseAndReadAtNextStart() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        choose(activity, 5);
        choose(activity, 6);
        choose(activity, 7);
        // Pausing writes the toggles to private preferences named after the package; doSound is
        // read back directly as one of them.
        controller.pause().stop().destroy();
        assertTrue(activity.getSharedPreferences("com.sj.goals_ticker2", Context.MODE_PRIVATE).getBoolean("doSound", false));

        // The statics are put back to their defaults, so the values the next start shows can only
        // come from the preferences.
        MainActivity.vibrateStatus = true;
        MainActivity.gsoundStatus = false;
        MainActivity.pushStatus = true;
        MainActivity next = start();
        assertFalse(MainActivity.getActVibStatus());
        assertTrue(MainActivity.getGSoundStatus());
        assertFalse(MainActivity.getActPushStatus());
        assertEquals("Vibration on", label(next, 5));
        assertEquals("Goal sound off", label(next, 6));
        assertEquals("Push on", label(next, 7));
    }

    @Test
    public void backWalksPageHistoryThenLeaves() {
        MainActivity activity = start();
        WebView soccer = web(activity, R.id.webViewSoccer);
        // With two history entries, the first back goes back one page instead of leaving. The
        // second back finds no earlier page and finishes the activity.
        shadowOf(soccer).pushEntryToHistory("https://mirror.sportsfeed.example/?android=1&a");
        shadowOf(soccer).pushEntryToHistory("https://mirror.sportsfeed.example/?android=1&b");
        activity.onBackPressed();
        assertEquals(1, shadowOf(soccer).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returnedResultSetsOrResetsTimeZone() {
        MainActivity activity = start();
        // RESULT_OK with an AKTTZ extra sets the zone, while an empty AKTTZ leaves the previous
        // value in place.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("AKTTZ", "-7"));
        assertEquals("-7", activity.getAktTimezone());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("AKTTZ", ""));
        assertEquals("-7", activity.getAktTimezone());
        choose(activity, 3);
        // The chosen zone reaches the sport URLs as the TZ parameter, here TZ=-7.
        assertTrue(url(web(activity, R.id.webViewHockey)).contains("?TZ=-7&"));

        // A result code other than OK (90 here, later RESULT_CANCELED with null data) resets the
        // zone to the device's, as Helper.timeZone() gives it.
        activity.onActivityResult(1, 90, new Intent().putExtra("AKTTZ", "-7"));
        assertEquals(Helper.timeZone(), activity.getAktTimezone());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("AKTTZ", "-7"));
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(Helper.timeZone(), activity.getAktTimezone());
    }

    @Test
    @Config(qualifiers = "de")
    public void germanDeviceGivesGermanPages() {
        MainActivity activity = start();
        // A German locale selects de. The Portuguese locale in the next test falls back to en.
        assertEquals("de", MainActivity.AKT_LANGUAGE);
        assertTrue(url(web(activity, R.id.webViewSoccer)).endsWith("&lang=de&noad=1&ver=1"));
        choose(activity, 4);
        // Handball pages end with lang and androidpro=1, whereas the soccer page ends with noad
        // and ver.
        assertTrue(url(web(activity, R.id.webViewHandball)).endsWith("&lang=de&androidpro=1"));
    }

    @Test
    @Config(qualifiers = "pt")
    public void unlistedLanguageGivesEnglish() {
        MainActivity activity = start();
        assertEquals("en", MainActivity.AKT_LANGUAGE);
        assertTrue(url(web(activity, R.id.webViewSoccer)).contains("&lang=en&"));
    }

    /** Runs the drawer's slide to its end, as the frames of a device's screen do. */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms come to about one second, which lets the drawer's slide finish.
        // computeScroll advances the scroller on each frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(drawer.getContext().getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void homeButtonTogglesDrawerSlideShiftsContentMenuHidesSettings() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View list = activity.findViewById(R.id.left_drawer);
        View content = activity.findViewById(R.id.frame_container);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(list.getWidth() > 0);
        // While the drawer is open, the content frame is translated by minus the drawer's width,
        // and it returns to 0 once the drawer closes.
        assertEquals(-list.getWidth(), content.getTranslationX(), 0.01f);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0f, content.getTranslationX(), 0.01f);

        final Menu[] opened = new Menu[1];
        final Window.Callback callback = activity.getWindow().getCallback();
        // The window callback is wrapped in a proxy that records the Menu passed to onMenuOpened
        // and forwards every call unchanged. This lets the test inspect the menu the key opens.
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuOpened")) opened[0] = (Menu) args[1];
                    return method.invoke(callback, args);
                }));
        // The menu key opens the options menu, and in it the settings item must be hidden.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(opened[0].findItem(R.id.settings).isVisible());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLeavesRotationToUser() {
        MainActivity activity = start();
        // The sw600dp qualifier makes the device a tablet, which leaves orientation to the user;
        // phoneStaysPortrait shows a phone locked to portrait.
        assertTrue(MainActivity.bIsTablet);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void phoneStaysPortrait() {
        MainActivity activity = start();
        assertFalse(MainActivity.bIsTablet);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void serverClockKeepsSignedGap() {
        MainActivity activity = start();
        // Times are in seconds since the epoch. setServerTime keeps a signed gap to the local
        // clock, so now+100 reads back as about 100 s ahead and now-100 as 100 s behind. A value
        // of 0 gives no gap, and 2 s of slack covers time that passes during the test.
        int now = (int) (System.currentTimeMillis() / 1000);
        activity.setServerTime(now + 100);
        assertEquals(100, activity.getServerTime() - now, 2);
        activity.setServerTime(now - 100);
        assertEquals(-100, activity.getServerTime() - now, 2);
        activity.setServerTime(0);
        assertEquals(0, activity.getServerTime() - now, 2);
    }

    @Test
    public void networkNeedsActiveNetworkAndReachableFeed() throws Exception {
        MainActivity activity = start();
        // A bound ServerSocket accepts a connect through its backlog without calling accept(), so
        // isInetConnActive succeeds. After the socket closes, the same port refuses the connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            MainActivity.BASE_WEB_URL_SOCCER = "http://127.0.0.1:" + socket.getLocalPort() + "/?android=1";
            assertTrue(Helper.isInetConnActive());
            assertTrue(activity.isNetworkAvailable());
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // isNetworkAvailable also needs an active network, which clearing the network info
            // shows.
            shadowOf(manager).setActiveNetworkInfo(null);
            assertFalse(activity.isNetworkAvailable());
        }
        assertFalse(Helper.isInetConnActive());
    }

    @Test
    public void timeZoneTakesFeedForm() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Fixed-offset zones give both forms the feed takes: a whole "-5", and "5.5" for a
            // half-hour offset.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            assertEquals("-5", Helper.timeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            assertEquals("5.5", Helper.timeZone());
        } finally {
            // The default zone applies to the whole JVM, so it is restored for later tests.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void fetchFailureClearsLoadingFlagCompleteDoesNothing() {
        MainActivity activity = start();
        // onFetchComplete leaves bLoadingDlg as it was (true after start), while onFetchFailure
        // clears it.
        activity.onFetchComplete(3, true);
        assertTrue(activity.bLoadingDlg);
        activity.onFetchFailure("timeout");
        assertFalse(activity.bLoadingDlg);
    }
}
