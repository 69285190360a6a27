package com.sj.goals_ticker2;

import org.junit.Test;

/**
 * Starts the app as Android does, with Robolectric as the host (AppTestBase installs the
 * manifest's FirebaseInitProvider and creates MainActivity from the launcher intent), and prints
 * what the screen then holds. Run it with: mvn test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestBase {
    @Test
    public void printScreen() {
        MainActivity activity = start();
        idle();

        System.out.println("Action bar shown: " + activity.getActionBar().isShowing());
        for (int i = 0; i < 9; i++) {
            System.out.println("Drawer item " + (i + 1) + ": " + label(activity, i));
        }
        System.out.println("Feed: " + MainActivity.BASE_WEB_URL_SOCCER);
        System.out.println("Soccer page: " + url(web(activity, R.id.webViewSoccer)));
    }
}
