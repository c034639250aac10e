package com.lanvolia.videoeditor.videocreator;

import android.os.Bundle;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.module.gdpr.GDPRActivity;

import java.util.concurrent.TimeUnit;

import app.base.BaseActivity;
import app.util.StatusBarHelper;
import lib.app.editor.core.module.gdpr.GdprConsentChecker;
import app.gdpr.span.GdprPreferences;

public class SplashActivity extends BaseActivity {
    public e.a.b.b_2 timeoutDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.apply(this, 1073741824, false);
        setContentView(R.layout.vids_activity_splash_layout);

        // After two seconds, opens the consent screen only when the stored "k_aepy" flag is false
        // and GdprConsentChecker requires it; otherwise opens home. Either way the splash
        // finishes.
        timeoutDisposable = e.a.b_2.b(2L, TimeUnit.SECONDS)
                .a(aLong -> {
                    boolean isRequired = false;
                    if (!GdprPreferences.getInstance(this).getPreferences().getBoolean("k_aepy", false)) {
                        isRequired = GdprConsentChecker.isRequired(this);
                    }
                    if (isRequired) {
                        GDPRActivity.start(this);
                    } else {
                        HomeActivity.start(this);
                    }
                    finish();
                })
                .a();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeoutDisposable != null) {
            timeoutDisposable.a();
            // Cleared so a later onDestroy call does not use it again.
            timeoutDisposable = null;
        }
    }
}
