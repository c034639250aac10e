/*
 * Shows a consent screen whose explanatory text carries two tappable spans, one over the privacy
 * policy label and one over the terms label, each given this activity. Tapping the agree button
 * records a true flag in GdprPreferences, opens HomeActivity and finishes this screen.
 */
package com.lanvolia.videoeditor.videocreator.module.gdpr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.gdpr.span.GdprPreferences;
import app.gdpr.span.PrivacyPolicySpan;
import app.gdpr.span.TermsOfServiceSpan;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.FontTextView;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;

public class GDPRActivity extends AppCompatActivity implements View.OnClickListener {

    public FontTextView agreeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vids_activity_gdpr);

        agreeButton = findViewById(R.id.gdpr_agree_button);
        agreeButton.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.gdpr_privacy_policy_privacy_text);
        String privacyString = getString(R.string.vids_privacy_policy);
        String termsString = getString(R.string.vids_about_protocol);
        // The two labels are formatted into the surrounding sentence, so their positions are found
        // afterwards by searching the finished text for each label.
        String privacyTerms = getString(R.string.vids_about_copy_right, privacyString, termsString);
        SpannableStringBuilder ssb = new SpannableStringBuilder(privacyTerms);
        PrivacyPolicySpan privacySpan = new PrivacyPolicySpan(this);
        // indexOf gives the first match, and the span runs from there for the label's length with
        // both ends exclusive; for the text "Read A and B" with label "A" it covers index 5 only.
        int privacyStart = privacyTerms.indexOf(privacyString);
        ssb.setSpan(privacySpan, privacyStart, privacyStart + privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TermsOfServiceSpan termsSpan = new TermsOfServiceSpan(this);
        int termsStart = privacyTerms.indexOf(termsString);
        ssb.setSpan(termsSpan, termsStart, termsStart + termsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
        // A transparent highlight keeps a tapped span from flashing the default selection colour.
        textView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod routes taps on the text to the clickable spans in it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GDPRActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            // Agreement is stored before HomeActivity opens, and this screen then finishes, which
            // removes it from the back stack so back from the home screen does not return here.
            GdprPreferences.getInstance(this).putBoolean2("k_aepy", true);
            HomeActivity.start(this);
            finish();
        }
    }
}
