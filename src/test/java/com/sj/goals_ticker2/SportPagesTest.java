/*
 * For each of the four non-soccer sports, opens it from the drawer and checks its URL, its four
 * tab buttons and its link routing. SPORTS holds the expected values for each sport, and TABS and
 * FILTERS pair each button with the argument its script receives.
 */
package com.sj.goals_ticker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

public class SportPagesTest extends AppTestBase {
    private static final int[] TABS = {R.id.btnScores, R.id.btnLive, R.id.btnResults, R.id.btnFixtures};
    private static final String[] FILTERS = {"ALL", "LIVE", "RESULTS", "FIXTURES"};

    /** Drawer position, WebView, alternate page, script, own host, Scores icon unselected and selected. */
    private static final Object[][] SPORTS = {
            {1, R.id.webViewTennis, "https://scoresapp-alt.example/_web-app--tennis.php", "showTennis", "m.scoresapp.example", R.drawable.tennis1, R.drawable.tennis1_white},
            {2, R.id.webViewBasketball, "https://sportsfeed-alt.example/_web-app--basket.php", "showBasketball", "m.sportsfeed.example", R.drawable.basketball32, R.drawable.basketball32_white},
            {3, R.id.webViewHockey, "https://scorefeed-alt.example/_web-app--hockey.php", "showHockey", "m.scorefeed.example", R.drawable.hockey5, R.drawable.hockey5_white},
            {4, R.id.webViewHandball, "https://scorefeed-alt.example/_web-app--hand.php", "showHandball", "m.scorefeed.example", R.drawable.tab_handball, R.drawable.tab_handball_white},
    };

    @Test
    public void eachSportLoadsItsPageRunsItsTabsAndKeepsOwnLinks() {
        MainActivity activity = start();
        for (Object[] sport : SPORTS) {
            choose(activity, (int) sport[0]);
            WebView page = web(activity, (int) sport[1]);
            // Cut at the first '&', the URL must be exactly the sport's page plus ?TZ= and the
            // current zone, and its tail must end with lang=en&androidpro=1.
            assertEquals(sport[2] + "?TZ=" + activity.getAktTimezone(), url(page).substring(0, url(page).indexOf('&')));
            assertTrue(url(page).endsWith("&lang=en&androidpro=1"));

            int[] unselected = {(int) sport[5], R.drawable.ic_label_outline_grey600_18dp, R.drawable.ic_alarm_grey600_18dp, R.drawable.ic_today_grey600_18dp};
            int[] selected = {(int) sport[6], R.drawable.ic_label_outline_white_18dp, R.drawable.ic_alarm_white_18dp, R.drawable.ic_today_white_18dp};
            // Taps run from Fixtures down to Scores, so each sport ends on its default tab. Each
            // tap loads the sport's script with the tab's filter, for example showTennis('LIVE')
            // for Live.
            for (int tab = 3; tab >= 0; tab--) {
                activity.findViewById(TABS[tab]).performClick();
                assertEquals("javascript:" + sport[3] + "('" + FILTERS[tab] + "');", url(page));
                for (int i = 0; i < TABS.length; i++) {
                    assertEquals(i == tab ? selected[i] : unselected[i], icon(activity, TABS[i]));
                }
            }

            WebViewClient client = client(page);
            // The sport's own page with other parameters and a link on its own host both stay in
            // the WebView, while a foreign host opens through ACTION_VIEW.
            assertFalse(client.shouldOverrideUrlLoading(page, sport[2] + "?TZ=2&day=1"));
            assertFalse(client.shouldOverrideUrlLoading(page, "https://" + sport[4] + "/match/9"));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(client.shouldOverrideUrlLoading(page, "https://news.other.example/story"));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://news.other.example/story", view.getDataString());
        }
    }
}
