/*
 * Shows the settings screen: onCreate builds a fixed list of SettingItem rows (language, video
 * location, feedback, rate us, version, user plan, privacy policy, user agreement), stores them in
 * `items`, and indexes them by id in `itemsById`. onItemSelected dispatches on a row id: it builds
 * and shows the language radio dialog or the feedback dialog, opens the store page, or starts
 * another screen. Most branches also send an analytics event. Persisting a newly chosen language
 * restarts HomeActivity and broadcasts a local "language changed" intent.
 */
package com.lanvolia.videoeditor.videocreator.main.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.prefs.AppPreferences;
import core.editor.app.main.common.util.AppInfoUtils;
import app.util.FeedbackClickListener;
import app.util.LanguageClickListener;
import core.editor.app.main.common.util.LanguageUtils;
import app.util.PrivacyPolicyClickListener;
import app.util.RateUsClickListener;
import app.util.StatusBarHelper;
import app.util.UserAgreementClickListener;
import app.util.UserExperienceClickListener;
import app.util.VideoUtils;
import app.settings.SettingsAdapter;
import app.settings.dialog.DialogConfig;
import app.settings.dialog.DialogItem;
import app.settings.dialog.StateListDialog;
import app.settings.item.OnItemSelectListener;
import app.settings.item.model.SettingItem;
import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.main.home.HomeActivity;
import com.lanvolia.videoeditor.videocreator.main.setting.debug.DebugActivity;
import com.lanvolia.videoeditor.videocreator.main.setting.item.UserPlanActivity;
import com.lanvolia.videoeditor.videocreator.module.webview.VMWebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Row actions reach this class through the OnItemSelectListener contract; each case in
 * onItemSelected keys on the same R.id value used to construct the row in onCreate.
 */
public class SettingActivity extends BaseActivity implements OnItemSelectListener {

  public RecyclerView recyclerView;
  public SettingsAdapter adapter;
  /**
   * Lookup of rows by their itemId, filled from `items` at the end of onCreate; both collections
   * are handed to the adapter.
   */
  public SparseArray<SettingItem> itemsById = new SparseArray<>();
  public List<SettingItem> items = new ArrayList<>();

  public static void launch(Context context) {
    context.startActivity(new Intent(context, SettingActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vids_settings_activity);
    StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.vids_white), true);
    StatusBarHelper.setTransparentStatusBar(this);

    ((TextView)findViewById(R.id.vids_white_title)).setText(R.string.vids_common_setting);
    findViewById(R.id.vids_white_back).setOnClickListener(v -> finish());

    recyclerView = findViewById(R.id.setting_content);
    // The adapter receives both collections while they are still empty; they are filled further
    // down through the aliases `data` and `dataById`.
    adapter = new SettingsAdapter(this, items, itemsById);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAnimation(null);
    // These are the same list and map objects passed to the adapter, not copies, so adding to them
    // adds to what the adapter was given.
    List<SettingItem> data = items;
    SparseArray<SettingItem> dataById = itemsById;

    Context context = getApplicationContext();
    List<SettingItem> newItems = new ArrayList<>();

    SettingItem languages = new SettingItem(R.id.setting_item_language);
    languages.iconRes = R.drawable.vids_setting_item_language_selector;
    languages.title = context.getString(R.string.vids_languages);
    languages.clickListener = new LanguageClickListener(this);

    newItems.add(languages);

    SettingItem videLocation = new SettingItem(R.id.setting_item_video_location);
    videLocation.iconRes = R.drawable.vids_settings_location_selector;
    videLocation.title = context.getString(R.string.vids_setting_video_location);
    videLocation.message = VideoUtils.getDefaultVideoDir();
    // Display-only row: its message is the default video directory, and it is marked not
    // clickable.
    videLocation.setClickable(false);

    newItems.add(videLocation);

    SettingItem feedback = new SettingItem(R.id.setting_item_feedback);
    feedback.iconRes = R.drawable.vids_settings_feedback_selector;
    feedback.title = context.getString(R.string.vids_feedback);
    feedback.clickListener = new FeedbackClickListener(this);

    newItems.add(feedback);

    SettingItem rateUs = new SettingItem(R.id.setting_item_rate_us);
    rateUs.iconRes = R.drawable.vids_settings_rate_us_selector;
    rateUs.title = context.getString(R.string.vids_setting_item_rate_us);
    rateUs.clickListener = new RateUsClickListener(this);

    newItems.add(rateUs);

    SettingItem versionCode = new SettingItem(R.id.setting_item_version);
    versionCode.iconRes = R.drawable.vids_settings_update_selector;
    versionCode.title = context.getString(R.string.vids_update_version);
    // The version name is looked up once and cached
    String version = AppInfoUtils.versionName;
    // A null static cache triggers a PackageManager lookup. If the package is not found, the row
    // shows "" and the cache stays null, so the next onCreate tries again.
    if (version == null) {
      version = "";
      try {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        version = info.versionName;
        AppInfoUtils.versionName = version;
      } catch (PackageManager.NameNotFoundException e) {
      }
    }
    versionCode.version = String.valueOf(version);
    // Version row is informational only.
    versionCode.setClickable(false);

    newItems.add(versionCode);

    SettingItem userPlanItem = new SettingItem(R.id.setting_item_user_experience);
    userPlanItem.iconRes = R.drawable.vids_setting_item_user_experience_selector;
    userPlanItem.title = context.getString(R.string.gdpr_user_plan_title);
    userPlanItem.clickListener = new UserExperienceClickListener(this);

    newItems.add(userPlanItem);

    SettingItem privacyPolicy = new SettingItem(R.id.setting_item_privacy_policy);
    privacyPolicy.iconRes = R.drawable.vids_setting_item_privacy_policy_selector;
    privacyPolicy.title = context.getString(R.string.vids_privacy_policy);
    privacyPolicy.clickListener = new PrivacyPolicyClickListener(this);

    newItems.add(privacyPolicy);

    SettingItem about = new SettingItem(R.id.setting_item_user_agreement);
    about.iconRes = R.drawable.vids_setting_item_user_agreement_selector;
    about.title = context.getString(R.string.vids_about_protocol);
    about.clickListener = new UserAgreementClickListener(this);

    newItems.add(about);

    // Rows keep the order in which they were added to newItems above.
    data.addAll(newItems);
    // Keyed by itemId; if two rows shared an id, the later one would replace the earlier in the
    // map.
    for (SettingItem item : data) {
      dataById.put(item.itemId, item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Ids with no case, including any row created without a click action here, fall through to the
   * default branch and do nothing.
   */
  @Override public void onItemSelected(int itemId) {
    Intent intent;
    switch (itemId) {
      case R.id.setting_item_language:
        int dialogWidth = app.media.bytes.MediaUtils.getScreenWidth(this);
        DialogConfig dialog = new DialogConfig();
        // Runs when a language option is confirmed; `item.title` is the language string from the
        // first column of LanguageUtils.languages.
        dialog.listener = (v, position, item) -> {
          Context context = getApplicationContext();
          // Only a real change is persisted under "k_alang", applied, and followed by restarting
          // HomeActivity with NEW_TASK|CLEAR_TOP plus the local broadcast; picking the current
          // language does none of that.
          if (!TextUtils.equals(LanguageUtils.getLanguage(context), item.title)) {
            AppPreferences.getInstance(context)
                .putString2("k_alang", item.title);
            LanguageUtils.setLanguage(context, item.title);

            context = v.getContext();
            Intent homeIntent = new Intent();
            homeIntent.setClass(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.videocreator.LANGUAGE_CHANGED"));
          }
          // The confirm event is reported whether or not the language changed.
          CommonUtils.reportEvent("page", "choose_language_dialog", "btn", "confirm", "click");
        };
        // Option titles are the first element of each row of LanguageUtils.languages, in array
        // order.
        String[] data = new String[LanguageUtils.languages.length];
        for (int i = 0; i < data.length; i++) {
          data[i] = LanguageUtils.languages[i][0];
        }
        dialog.options = Arrays.asList(data);
        // The current language is stored as the subtitle and read back below as `selected` to mark
        // the checked option.
        dialog.subtitle = LanguageUtils.getLanguage(this);
        // Dialog width is three fifths of the screen width, in integer math: a 1080 px screen
        // gives 1080 * 3 / 5 = 648.
        dialog.typeCode = dialogWidth * 3 / 5;
        dialog.title = getString(R.string.vids_languages_dialog_title);

        // Build one option per entry, marking the current one as selected
        List<String> optionTitles = dialog.options;
        // optionPairs and hints are never assigned in this method, so both keep whatever
        // DialogConfig starts with.
        List subtitles = dialog.optionPairs;
        List<String> disabledOptions = dialog.hints;
        String selected = dialog.subtitle;
        List<DialogItem> radioOptions = new ArrayList<>();
        // The current language is marked selected. When disabledOptions is non-empty, other
        // options are either disabled or keep DialogItem's default state; they are set to
        // unselected only when there is no disabled list.
        if (optionTitles != null && optionTitles.size() > 0) {
          for (int i = 0; i < optionTitles.size(); i++) {
            DialogItem option = new DialogItem();
            option.title = optionTitles.get(i);
            if (TextUtils.equals(optionTitles.get(i), selected)) {
              option.state = DialogItem.ItemState.STATE_SELECTED;
            } else if (disabledOptions != null && disabledOptions.size() > 0) {
              if (disabledOptions.contains(optionTitles.get(i))) {
                option.state = DialogItem.ItemState.STATE_DISABLED;
              }
            } else {
              option.state = DialogItem.ItemState.STATE_UNSELECTED;
            }
            // Each subtitle entry must be a String[]; arrays of length 1 to 3 fill that many
            // subtitle lines, and other lengths leave none.
            if (subtitles != null && i < subtitles.size()) {
              String[] lines = (String[]) subtitles.get(i);
              if (lines != null) {
                if (lines.length == 1) {
                  option.subtitleOne = lines[0];
                } else if (lines.length == 2) {
                  option.subtitleOne = lines[0];
                  option.subtitleTwo = lines[1];
                } else if (lines.length == 3) {
                  option.subtitleOne = lines[0];
                  option.subtitleTwo = lines[1];
                  option.subtitleThree = lines[2];
                }
              }
            }
            radioOptions.add(option);
          }
        }
        StateListDialog radioDialog = new StateListDialog(dialog, this);
        radioDialog.extra = dialog.extraCode;
        radioDialog.itemListener = dialog.listener;
        // A layoutRes of 0 means none was chosen. The subhead layout is used only when subtitle
        // pairs exist, so here the choice depends on DialogConfig's default optionPairs.
        if (dialog.layoutRes == 0) {
          List subtitleList = dialog.optionPairs;
          dialog.layoutRes = subtitleList != null && subtitleList.size() > 0 ? R.layout.vids_settings_subhead_radiobtn
              : R.layout.vids_settings_radiobtn;
        }
        radioDialog.layoutRes = dialog.layoutRes;
        int width = dialog.typeCode;
        // Zero or negative width leaves the dialog at its own default size.
        if (width > 0) {
          radioDialog.setWidth(width);
        }
        radioDialog.items = radioOptions;
        radioDialog.setTitleText(dialog.title);
        radioDialog.show();
        Bundle languageBundle = new Bundle();
        languageBundle.putString("page", "setting_page");
        languageBundle.putString("btn" , "choose_language");
        app.media.bytes.MediaUtils.reportEvent("click", languageBundle );
        break;

      case R.id.setting_item_feedback:
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle2(R.string.vids_feedback);
        builder.messageText =
            getString(R.string.vids_feedback_dialog_message,
                getString(R.string.vids_feedback_email));
        builder.messageGravity = Gravity.LEFT;
        builder.closeButtonVisible = true;
        builder.cancelable = true;
        CustomDialog build = builder.create();
        // The cast requires the content panel's layout params to be MarginLayoutParams; zeroing
        // the top margin happens after create() and before show().
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) build.contentPanel.getLayoutParams();
        lp.topMargin = 0;
        build.show();
        Bundle feedBackBundle = new Bundle();
        feedBackBundle.putString("page" , "setting_page");
        feedBackBundle.putString("btn" , "feed_back");
        app.media.bytes.MediaUtils.reportEvent("click", feedBackBundle);
        break;
      case R.id.setting_item_rate_us:
        String url = CommonUtils.concat("market://details?id=", getPackageName());
        Intent openStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        openStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to the Play Store package makes startActivity throw when that app
        // is absent; the catch then falls back to openInBrowser with the same URL.
        openStore.setPackage("com.android.vending");
        try {
          startActivity(openStore);
        } catch (Exception ee) {
          try {
            AppInfoUtils.openInBrowser(this, url);
          } catch (AppInfoUtils.MarketException e) {
            // do nothing
          }
        }
        // Reported after both attempts, whether or not anything was opened.
        CommonUtils.reportEvent("page", "setting_page",
            "btn", "rate_us", "click");
        break;
      case R.id.setting_item_user_experience:
        startActivity(new Intent(this, UserPlanActivity.class));
        break;
      case R.id.setting_item_privacy_policy:
        VMWebViewActivity.openPrivacyPolicy(this);
        break;
      case R.id.setting_item_user_agreement:
        VMWebViewActivity.openUserAgreement(this);
        break;
      case R.id.setting_item_debug_entrance:
        intent = new Intent(this, DebugActivity.class);
        startActivity(intent);
        break;
      default:
        // do nothing
        break;
    }
  }
}
