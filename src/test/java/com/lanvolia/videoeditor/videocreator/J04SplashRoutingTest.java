/*
 * Drives SplashActivity under Robolectric, with RxJava's computation scheduler swapped for one
 * virtual clock so the splash delay passes only when the test advances it. Each scenario first
 * sets the simulated network operator, and in one case a stored consent flag. It then builds a new
 * splash, advances two seconds and reads the activity the splash started. The last scenario
 * destroys the splash before the clock moves and expects nothing to start. The Rx hook is
 * installed in setUp and removed in tearDown, so the swapped scheduler does not reach other test
 * classes.
 */
package com.lanvolia.videoeditor.videocreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.gdpr.span.GdprPreferences;

import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.module.gdpr.GDPRActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * J04: after the 2 s timer the splash opens the consent screen on a first start in the EU, Home
 * outside the EU or once consent is stored, and finishes; closed before the timer it opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class J04SplashRoutingTest {
    /**
     * One virtual clock shared by every splash built in the test: advancing it runs each pending
     * task due by the new time, and the time it has advanced adds up across scenarios, so the
     * second splash's timer is due at 4 s, the third at 6 s and so on.
     */
    private final TestScheduler timer = new TestScheduler();

    @Before
    public void setUp() {
        StartupTestSupport.resetSingletons();
        // Every lookup of the computation scheduler now returns the virtual clock, so a timer
        // created on it waits for advanceTimeBy instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
        Context app = RuntimeEnvironment.getApplication();
        // A German network: consent is required.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");
    }

    @After
    public void tearDown() {
        // Removes the handler so later tests get RxJava's real schedulers again.
        RxJavaPlugins.reset();
    }

    @Test
    public void splashRouting() {
        Context app = RuntimeEnvironment.getApplication();

        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started before the clock moves, which shows the routing waits for the timer.
        assertNull(shadowOf(first).getNextStartedActivity());
        // Two seconds is the whole delay; advanceTimeBy runs tasks due at or before the new time,
        // so the splash's route fires here.
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        Intent consent = shadowOf(first).getNextStartedActivity();
        assertEquals(GDPRActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // No consent stored, but a US network: consent is not required, so Home.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
        // The clock already stands at 2 s, so this splash's timer falls due at 4 s, which the next
        // advance reaches.
        SplashActivity outside = Robolectric.buildActivity(SplashActivity.class).setup().get();
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(outside).getNextStartedActivity().getComponent().getClassName());

        // Back on the German network, so only the stored flag below can explain why Home opens
        // instead of the consent screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");
        // Same flag and key that the agree button stores in J05.
        GdprPreferences.getInstance(app).putBoolean2("k_aepy", true);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(again.isFinishing());

        // The controller is kept so the splash can be taken through pause, stop and destroy before
        // its timer is due.
        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
        closed.pause().stop().destroy();
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        // No start after the timer's due time shows that a splash closed early opens nothing.
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }
}
