/*
 * Replaces a single method of Robolectric's WebView shadow and leaves all the rest to
 * ShadowWebView.
 */
package com.sj.goals_ticker2;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Does the device's part: WebView.restoreState(null) returns null, where ShadowWebView throws. */
@Implements(WebView.class)
public class NullSafeWebViewShadow extends ShadowWebView {
    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        // Only the null case changes, so a real saved bundle is still restored as before.
        return (inState == null) ? null : super.restoreState(inState);
    }
}
