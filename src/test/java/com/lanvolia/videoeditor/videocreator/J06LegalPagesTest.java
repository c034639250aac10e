/*
 * Checks both places that open the legal pages: the two link spans in the consent text and
 * Settings rows 6 and 7. For each, a helper takes the started intent, checks its target and "url"
 * extra, then builds VMWebViewActivity from that same intent and checks the URL its WebView
 * loaded. A last case starts VMWebViewActivity with no extra and expects it to finish.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import app.gdpr.span.PrivacyPolicySpan;
import app.gdpr.span.TermsOfServiceSpan;

import com.lanvolia.videoeditor.videocreator.main.setting.SettingActivity;
import com.lanvolia.videoeditor.videocreator.module.gdpr.GDPRActivity;
import com.lanvolia.videoeditor.videocreator.module.webview.VMWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J06: the consent text's privacy and terms links and the Settings rows open the bundled legal
 * pages in VMWebViewActivity; without a URL the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class J06LegalPagesTest {
    /**
     * Bundled asset pages; both entry points must lead to these same two URLs.
     */
    private static final String PRIVACY = "file:///android_asset/privacy-policy.html";
    private static final String TERMS = "file:///android_asset/user-agreement.html";

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
    }

    @Test
    public void legalPagesOpenInWebView() {
        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        TextView text = gdpr.findViewById(R.id.gdpr_privacy_policy_privacy_text);
        Spanned spanned = (Spanned) text.getText();
        // Calls the first PrivacyPolicySpan's onClick directly, as a tap on the link would; index
        // 0 needs the text to hold at least one such span.
        spanned.getSpans(0, spanned.length(), PrivacyPolicySpan.class)[0].onClick(text);
        assertPageOpens(gdpr, PRIVACY);
        spanned.getSpans(0, spanned.length(), TermsOfServiceSpan.class)[0].onClick(text);
        assertPageOpens(gdpr, TERMS);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_content);
        // Rows 6 and 7 are the privacy and terms rows in the order J13 asserts.
        StartupTestSupport.row(list, 6).performClick();
        assertPageOpens(settings, PRIVACY);
        StartupTestSupport.row(list, 7).performClick();
        assertPageOpens(settings, TERMS);

        Context app = RuntimeEnvironment.getApplication();
        // An intent with no "url" extra: the page has nothing to load and finishes.
        VMWebViewActivity empty = Robolectric.buildActivity(VMWebViewActivity.class,
                new Intent(app, VMWebViewActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks only the page
     * opened by the latest click, and the web activity is built from that very intent.
     */
    private static void assertPageOpens(Activity from, String url) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VMWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        VMWebViewActivity page = Robolectric.buildActivity(VMWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        // The shadow WebView records the last URL passed to load, so this shows the extra reached
        // the page.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
