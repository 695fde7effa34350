/*
 * Robolectric tests for the quick-share buttons on Home, and for Home opening the share web page
 * straight from its launch intent. openHub() stores user_q, launches Home and taps the quick-share
 * button. Each test then taps one share button and checks either the URL the web sharing
 * fragment's WebView last loaded, or the intent wrapped inside the chooser Home started. LINK is
 * the referral link expected to be built from user_q q-ada.
 */
package com.zalbezo.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbezo.AppTestCase;
import com.zalbezo.thegateconsult.Home;
import com.zalbezo.thegateconsult.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QuickshareTest extends AppTestCase {
    private static final String LINK = "http://portal.example/overview?q=q-ada";
    private Home home;

    private void openHome(Intent intent) {
        home = Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    private void openHub() {
        prefs().edit().putString("user_q", "q-ada").commit();
        openHome(new Intent(RuntimeEnvironment.getApplication(), Home.class));
        tap(R.id.btnQuickShare);
    }

    /**
     * 300 ms of main-looper time lets the click's fragment transaction or activity start settle
     * before the checks.
     */
    private void tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String loadedUrl() {
        Fragment_WebSharing sharing = (Fragment_WebSharing) home.getFragmentManager().findFragmentById(R.id.frame);
        // Reads the last URL through the WebView's shadow, which records the address without
        // fetching a page.
        return shadowOf((WebView) sharing.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The intent the chooser just started offers. */
    private Intent chosen() {
        // Takes the next started activity off the shadow's queue, so every tap that opens a
        // chooser needs exactly one call here.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void facebookOpensWebSharingWithTheUsersLink() {
        openHub();
        tap(R.id.btnFacebook);
        assertEquals("http://www.facebook.com/share.php?u=http://portal.example/?q=q-ada", loadedUrl());
    }

    @Test
    public void googleSharesTheLinkThroughShareable() {
        openHub();
        tap(R.id.btnGoogle);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkedinAndTwitterSendTheirChooserIntents() {
        openHub();
        tap(R.id.btnLinkedin);
        // Before any launcher activity is registered, each button's chooser wraps an intent whose
        // data URI carries LINK as its text.
        assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=" + LINK), chosen().getData());
        tap(R.id.btnTwitter);
        assertEquals(Uri.parse("whatsapp://send?text=" + LINK), chosen().getData());

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.StartActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for that package changes what the same button sends: the
        // chooser now wraps an intent aimed at a component in that package, with LINK as
        // EXTRA_TEXT.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(twitter, launcher);
        tap(R.id.btnLinkedin);
        Intent post = chosen();
        assertEquals("com.twitter.android.PostActivity", post.getComponent().getClassName());
        assertEquals(LINK, post.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeWithFacebookShareOpensWebSharing() {
        // With facebook_share set and a user_token extra, Home opens the web sharing page on
        // launch, and the address is built from the token tok7 rather than from user_q.
        prefs().edit().putBoolean("facebook_share", true).commit();
        openHome(new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("user_token", "tok7"));
        assertEquals("http://www.facebook.com/share.php?u=http://shop.example/?q=tok7", loadedUrl());
        assertEquals("CONNECTION HUB", ((TextView) home.findViewById(R.id.title_message)).getText().toString());
    }
}
