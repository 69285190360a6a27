/*
 * Checks the soccer page through Robolectric. Tab buttons stay disabled until the page finishes
 * loading, then run page scripts and move the white selected icon. Other checks cover the page's
 * filter callbacks, the scripts sent when a page finishes, link routing and errors, the goal
 * signal's sound and vibration, restore after a pause, and the scripts sent when leaving a page.
 * The page's JavaScript bridge, registered as MyHandlerS, is taken from the WebView shadow and
 * called directly, as the page itself would call it.
 */
package com.sj.goals_ticker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SoccerPageTest extends AppTestBase {
    /**
     * The unselected icon array below is indexed in this same button order.
     */
    private static final int[] TABS = {R.id.btnScores, R.id.btnLive, R.id.btnResults, R.id.btnFixtures, R.id.btnFilter, R.id.btnStandings, R.id.btnFavorites};

    @Test
    public void tabsWaitForPageThenRunScriptAndMoveSelectedIcon() {
        MainActivity activity = start();
        WebView soccer = web(activity, R.id.webViewSoccer);
        for (int id : TABS) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        // Simulating the finished page load is what enables the tabs.
        client(soccer).onPageFinished(soccer, url(soccer));
        for (int id : TABS) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        // Each row holds a button, its white icon when selected, and the script its tap loads.
        // Scores comes last, so the loop ends on the default tab.
        Object[][] tabs = {
                {R.id.btnLive, R.drawable.ic_label_outline_white_18dp, "javascript:changeSoccerSel('live', null, 0);"},
                {R.id.btnResults, R.drawable.ic_alarm_white_18dp, "javascript:changeSoccerSel('archiv', null, 1);"},
                {R.id.btnFixtures, R.drawable.ic_today_white_18dp, "javascript:changeSoccerSel('fixtures', null, -1);"},
                {R.id.btnStandings, R.drawable.ic_view_list_white_18dp, "javascript:prepareStandingsSel();"},
                {R.id.btnFavorites, R.drawable.ic_star_rate_white_24dp, "javascript:changeSoccerSel('favorites');"},
                {R.id.btnScores, R.drawable.fuasboi_white, "javascript:changeSoccerSel('alle', null, 0);"},
        };
        // These are the icons every button except the tapped one must show, indexed like TABS.
        int[] unselected = {R.drawable.fuasboi, R.drawable.ic_label_outline_grey600_18dp, R.drawable.ic_alarm_grey600_18dp,
                R.drawable.ic_today_grey600_18dp, R.drawable.ic_search_grey600_18dp, R.drawable.ic_view_list_grey600_18dp, R.drawable.ic_star_rate_grey600_24dp};
        for (Object[] tab : tabs) {
            activity.findViewById((int) tab[0]).performClick();
            assertEquals(tab[2], url(soccer));
            for (int i = 0; i < TABS.length; i++) {
                // After each tap, exactly one button shows its selected icon.
                assertEquals(TABS[i] == (int) tab[0] ? (int) tab[1] : unselected[i], icon(activity, TABS[i]));
            }
        }
        // Filter is tapped outside the loop, and only its script is checked.
        activity.findViewById(R.id.btnFilter).performClick();
        assertEquals("javascript:prepareFilterSel();", url(soccer));
    }

    private static void awaitFilterIcon(MainActivity activity, int drawable) throws InterruptedException {
        // Polls up to 50 times, 50 ms apart (2.5 s in all), draining the main looper after each
        // sleep so the icon update can run, and then asserts.
        for (int i = 0; i < 50 && icon(activity, R.id.btnFilter) != drawable; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(drawable, icon(activity, R.id.btnFilter));
    }

    @Test
    public void pageFilterCallsSwitchFilterIconAndTabsKeepIt() throws Exception {
        MainActivity activity = start();
        WebView soccer = web(activity, R.id.webViewSoccer);
        client(soccer).onPageFinished(soccer, url(soccer));
        gtWebViewFragment.WebViewJavaScriptInterface page = (gtWebViewFragment.WebViewJavaScriptInterface) shadowOf(soccer).getJavascriptInterface("MyHandlerS");

        // addFilter switches the filter icon to the applied drawable, and a later tab tap must not
        // reset it. resetFilter brings back the grey search icon.
        page.addFilter();
        awaitFilterIcon(activity, R.drawable.filter_applied);
        activity.findViewById(R.id.btnLive).performClick();
        assertEquals(R.drawable.filter_applied, icon(activity, R.id.btnFilter));

        page.resetFilter();
        awaitFilterIcon(activity, R.drawable.ic_search_grey600_18dp);
        activity.findViewById(R.id.btnScores).performClick();
        assertEquals(R.drawable.ic_search_grey600_18dp, icon(activity, R.id.btnFilter));
    }

    /** A WebView that keeps every URL it is asked to load. */
    private static WebView recorder(Context context, final List<String> loads) {
        // loadUrl records the URL instead of loading it, so the client's script calls can be
        // counted.
        return new WebView(context) {
            @Override
            public void loadUrl(String url) {
                loads.add(url);
            }
        };
    }

    @Test
    public void finishedPageGetsTokenOnlyOnAppUrlsAndPushStatusAlways() {
        MainActivity activity = start();
        WebViewClient client = client(web(activity, R.id.webViewSoccer));
        List<String> loads = new ArrayList<>();
        WebView view = recorder(activity, loads);

        // Both URLs here get a setAppToken call followed by setPushEnabled, so two pages give 4
        // loads.
        client.onPageFinished(view, "https://mirror.sportsfeed.example/?android=1&lang=en");
        client.onPageFinished(view, "https://m.scores-app.example/live");
        assertEquals(4, loads.size());
        assertTrue(loads.get(0).startsWith("javascript:setAppToken('"));
        assertEquals("javascript:setPushEnabled(true);", loads.get(1));
        assertTrue(loads.get(2).startsWith("javascript:setAppToken('"));

        loads.clear();
        // The other host and about:blank get no token, only the push state, which is now false.
        MainActivity.setActPushStatus(false);
        client.onPageFinished(view, "https://news.other.example/story");
        client.onPageFinished(view, "about:blank");
        assertEquals(2, loads.size());
        assertEquals("javascript:setPushEnabled(false);", loads.get(0));
        assertEquals("javascript:setPushEnabled(false);", loads.get(1));
    }

    @Test
    public void linksStayInsideOrOpenOutsideAndErrorsShowBlank() {
        MainActivity activity = start();
        WebView soccer = web(activity, R.id.webViewSoccer);
        WebViewClient client = client(soccer);

        // Mirror and mobile-site links and a mailto link stay in the WebView: the method returns
        // false and no intent starts. An unrelated host is handed to an ACTION_VIEW intent
        // instead.
        assertFalse(client.shouldOverrideUrlLoading(soccer, "https://mirror.sportsfeed.example/?android=1&match=7"));
        assertFalse(client.shouldOverrideUrlLoading(soccer, "https://m.scores-app.example/table"));
        assertFalse(client.shouldOverrideUrlLoading(soccer, "mailto:desk@news.example"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(soccer, "https://news.other.example/story"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.other.example/story", view.getDataString());

        // A load error replaces the page with about:blank.
        client.onReceivedError(soccer, -2, "host lookup", "https://mirror.sportsfeed.example/?android=1");
        assertEquals("about:blank", url(soccer));
    }

    @Test
    public void goalSignalPlaysSoundAndVibratesAsSet() {
        MainActivity activity = start();
        WebView soccer = web(activity, R.id.webViewSoccer);
        gtWebViewFragment.WebViewJavaScriptInterface page = (gtWebViewFragment.WebViewJavaScriptInterface) shadowOf(soccer).getJavascriptInterface("MyHandlerS");
        // Registers a 300 ms duration for the goal sound resource so that ShadowMediaPlayer can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.sj.goals_ticker2/" + R.raw.goalsound), new ShadowMediaPlayer.MediaInfo(300, 0));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // With sound off (the default) and vibration off, nothing plays and media stays null.
        MainActivity.setActVibStatus(false);
        page.goalSignal();
        assertNull(gtWebViewFragment.media);
        assertFalse(shadowOf(vibrator).isVibrating());

        // With sound on and vibration off, the player starts without any vibration.
        MainActivity.setGSoundStatus(true);
        page.goalSignal();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(gtWebViewFragment.media).getState());
        assertFalse(shadowOf(vibrator).isVibrating());

        MainActivity.setActVibStatus(true);
        page.goalSignal();
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration lasts 240 ms; idling one second lets it end before the next case.
        assertEquals(240, shadowOf(vibrator).getMilliseconds());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        MainActivity.setGSoundStatus(false);
        // With sound off, the static player is left untouched rather than replaced, while the
        // vibration still fires.
        Object player = gtWebViewFragment.media;
        page.goalSignal();
        assertSame(player, gtWebViewFragment.media);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void pausedPageIsRestoredNotReloaded() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // This history entry is what the page saves on pause. Detaching and attaching the fragment
        // rebuilds the WebView, which must show the saved URL instead of reloading the start page,
        // with the tabs already enabled.
        shadowOf(web(activity, R.id.webViewSoccer)).pushEntryToHistory("https://mirror.sportsfeed.example/?android=1&match=7");
        controller.pause().resume();

        Fragment page = activity.getVisibleFragment();
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        WebView rebuilt = web(activity, R.id.webViewSoccer);
        assertEquals("https://mirror.sportsfeed.example/?android=1&match=7", url(rebuilt));
        assertTrue(((Button) activity.findViewById(R.id.btnScores)).isEnabled());
    }

    @Test
    public void leavingPagesStopsTheirUpdates() {
        MainActivity activity = start();
        WebView soccer = web(activity, R.id.webViewSoccer);
        // Switching sport runs clearAllTimeouts on the soccer page, and leaving tennis runs
        // stopScoresUpd. Coming back to soccer builds a new WebView.
        choose(activity, 1);
        assertEquals("javascript:clearAllTimeouts();", url(soccer));
        WebView tennis = web(activity, R.id.webViewTennis);
        choose(activity, 0);
        assertEquals("javascript:stopScoresUpd();", url(tennis));
        assertNotSame(soccer, web(activity, R.id.webViewSoccer));
    }
}
