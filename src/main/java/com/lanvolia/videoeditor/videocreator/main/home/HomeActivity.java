/*
 * Hosts the main screen: a ViewPager with two fragment pages bound to a TabLayout, a settings
 * button, and a local receiver for video-created broadcasts. onCreate builds the pages and hands
 * them to HomePagerAdapter, which serves as both the pager's adapter and its page listener. It
 * also gives each tab a custom icon-and-title view, registers the receiver, and sends show events
 * for the home page and the edit tab. onDestroy undoes the receiver and listener registrations.
 * Analytics go through MediaUtils.reportEvent with a page key, plus a btn key for clicks.
 */
package com.lanvolia.videoeditor.videocreator.main.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.StatusBarHelper;
import app.vids.maker.core.main.home.VideoCreatedReceiver;
import app.home.HomeFunctionFragment;
import app.localvideo.list.LocalVideosFragment;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These values are sent as the page parameter of show events when the matching tab becomes
     * visible.
     */
    private static final String VIDEO_TAB = "home_video_tab";
    private static final String EDIT_TAB = "home_edit_tab";

    public ImageView settingsButton;
    public ViewPager viewPager;
    public HomePagerAdapter pagerAdapter;

    /**
     * Created with this activity as its argument when the field is initialized. It is registered
     * in onCreate for the VIDEO_CREATED action and unregistered in onDestroy.
     */
    public BroadcastReceiver videoCreatedReceiver = new VideoCreatedReceiver(this);

    /**
     * Starts the activity with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Static accessor for the pager field. It returns null until onCreate has assigned it.
     */
    public static ViewPager getViewPager(HomeActivity activity) {
        return activity.viewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, 1073741824, false);
        setContentView(R.layout.activity_home_layout);

        settingsButton = findViewById(R.id.home_page_settings);
        settingsButton.setOnClickListener(this);

        viewPager = findViewById(R.id.home_page_viewpaper);
        TabLayout tabLayout = findViewById(R.id.home_page_tablayout);

        // Page order must match the tab setup below and the positions reported in
        // HomePagerAdapter.onPageSelected(int). Index 0 is the edit tab and index 1 is the videos tab.
        List<Fragment> pages = new ArrayList<>();
        pages.add(new HomeFunctionFragment());
        pages.add(new LocalVideosFragment());

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // This is paired with viewPager.removeOnPageChangeListener(pagerAdapter) in onDestroy.
        viewPager.addOnPageChangeListener(pagerAdapter);
        // With only two pages, this limit keeps both fragments' views alive while switching
        // between tabs.
        viewPager.setOffscreenPageLimit(2);

        // setupWithViewPager rebuilds the tabs from the adapter, so the adapter must be set first.
        // getTabAt can still return null, which is why the tab setup below checks for it.
        tabLayout.setupWithViewPager(viewPager);

        TabLayout.Tab functionTab = tabLayout.getTabAt(0);
        if (functionTab != null) {
            // Each tab inflates its own copy of home_tab_layout and fills in that tab's icon and
            // title.
            functionTab.setCustomView(R.layout.home_tab_layout);
            View functionTabView = functionTab.getCustomView();
            if (functionTabView != null) {
                ImageView icon = functionTabView.findViewById(R.id.home_tab_icon);
                TextView title = functionTabView.findViewById(R.id.home_tab_title);
                icon.setImageResource(R.drawable.home_tab_function_selector);
                title.setText(R.string.vids_common_edit);
            }
        }

        TabLayout.Tab videoTab = tabLayout.getTabAt(1);
        if (videoTab != null) {
            videoTab.setCustomView(R.layout.home_tab_layout);
            View functionTabView = videoTab.getCustomView();
            if (functionTabView != null) {
                ImageView icon = functionTabView.findViewById(R.id.home_tab_icon);
                TextView title = functionTabView.findViewById(R.id.home_tab_title);
                icon.setImageResource(R.drawable.home_tab_video_selector);
                title.setText(R.string.vids_common_videos);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.videocreator.action.VIDEO_CREATED");
        // Only VIDEO_CREATED broadcasts sent through LocalBroadcastManager in this process reach
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(videoCreatedReceiver, filter);

        Bundle initParams = new Bundle();
        initParams.putString("page", "home_page");

        // The edit tab event below is sent by hand because ViewPager does not call onPageSelected
        // for the first page shown.
        app.media.bytes.MediaUtils.reportEvent("show", initParams);

        // 当前为首页，发送编辑Tab页的展示埋点数据
        Bundle showParams = new Bundle();
        showParams.putString("page", EDIT_TAB);
        app.media.bytes.MediaUtils.reportEvent("show", showParams);
    }

    @Override
    public void onClick(View v) {
        // Opens settings first, then sends a click event with page set to home_page and btn set to
        // setting.
        if (v == settingsButton) {
            SettingActivity.launch(this);

            Bundle params = new Bundle();
            params.putString("page", "home_page");
            params.putString("btn", "setting");
            app.media.bytes.MediaUtils.reportEvent("click", params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered unconditionally. The null check only guards removing the
        // page listener when the pager was never assigned.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(videoCreatedReceiver);
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerAdapter);
        }
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the enclosing
     * HomeActivity.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public List<? extends Fragment> pages;

        /**
         * The list is kept by reference, so getCount() always reports its current size.
         */
        public HomePagerAdapter(FragmentManager fm, List<? extends Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the position. FragmentPagerAdapter calls this only
            // when it has no fragment for that position yet.
            return pages.get(position);
        }

        /**
         * Scroll progress and scroll state are ignored; only page selection is reported.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // reports which tab is shown
        @Override
        public void onPageSelected(int position) {
            // Selecting position 1 sends show with page home_video_tab. Positions other than 0 and
            // 1 send nothing.
            if (position == 0) {
                Bundle showParams = new Bundle();
                showParams.putString("page", EDIT_TAB);
                app.media.bytes.MediaUtils.reportEvent("show", showParams);
            } else if (position == 1) {
                Bundle showParams = new Bundle();
                showParams.putString("page", VIDEO_TAB);
                app.media.bytes.MediaUtils.reportEvent("show", showParams);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // moves menu and user visibility to the fragment now in front
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }
}
