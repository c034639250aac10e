/*
 * Shows the splash layout, then after a two-second timer opens GDPRActivity when consent is
 * required or HomeActivity otherwise, and finishes itself.
 */
package com.lanvolia.videoeditor.videocreator;

import android.os.Bundle;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.module.gdpr.GDPRActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import app.base.BaseActivity;
import app.util.StatusBarHelper;
import lib.app.editor.core.module.gdpr.GdprConsentChecker;
import app.gdpr.span.GdprPreferences;

public class SplashActivity extends BaseActivity {
    public Disposable timeoutDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.apply(this, 1073741824, false);
        setContentView(R.layout.vids_activity_splash_layout);

        // Observable.timer emits once on RxJava's computation scheduler, and with no observeOn the
        // callback runs there rather than on the main thread.
        timeoutDisposable = Observable.timer(2L, TimeUnit.SECONDS)
                .doOnNext(aLong -> {
                    boolean isRequired = false;
                    // When the stored "k_aepy" flag is true, the consent check is skipped and home
                    // opens; a missing flag reads as false.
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
                .subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels a timer that has not fired, so leaving within two seconds starts
        // neither screen.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }
}
