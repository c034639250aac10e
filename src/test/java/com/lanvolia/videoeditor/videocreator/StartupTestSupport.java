package com.lanvolia.videoeditor.videocreator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.gdpr.span.GdprPreferences;
import app.prefs.AppPreferences;
import app.report.EventReporter;
import app.settings.prefs.DebugPrefs;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Shared helpers of the start-up, home and settings job tests (J01-J08, J13-J18). */
final class StartupTestSupport {
    private StartupTestSupport() {
    }

    /** The app's preference singletons keep the first context they get: start each test afresh. */
    static void resetSingletons() {
        AppPreferences.instance = null;
        GdprPreferences.instance = null;
        DebugPrefs.instance = null;
        EventReporter.instance = null;
    }

    /**
     * Fresh preference singletons at a test's start, and at its end again with the US locale back, so that the
     * language a test stored does not reach later tests (the language tests).
     */
    static final class FreshLanguage extends ExternalResource {
        @Override
        protected void before() {
            resetSingletons();
        }

        @Override
        protected void after() {
            resetSingletons();
            Locale.setDefault(Locale.US);
        }
    }

    /** Lays the list out tall enough for every row and returns the row view at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An EventReporter that records what reaches it as "key page/btn". */
    static class RecordingReporter extends EventReporter {
        final List<String> events = new ArrayList<>();

        RecordingReporter(Context context) {
            super(context);
        }

        @Override
        public void reportEvent(String eventKey, JSONObject data) {
            String btn = data.optString("btn");
            events.add(eventKey + " " + data.optString("page") + (btn.isEmpty() ? "" : "/" + btn));
        }

        @Override
        public void reportAlive() {
            events.add("alive");
        }
    }
}
