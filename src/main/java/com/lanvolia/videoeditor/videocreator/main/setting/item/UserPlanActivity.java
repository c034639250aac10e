/*
 * Shows a screen where the user switches one consent flag on or off. The stored "k_upn" boolean,
 * defaulting to true, is read when the screen is created, each toggle tap flips it and updates the
 * toggle and text, and the current value is written back whenever the activity pauses.
 */
package com.lanvolia.videoeditor.videocreator.main.setting.item;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.gdpr.span.GdprPreferences;

import com.lanvolia.videoeditor.videocreator.R;

public class UserPlanActivity extends BaseActivity {

  public ImageView toggleView;
  public TextView contentView;

  public boolean agreed = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vids_gdpr_activity_user_plan_custom);

    toggleView = (ImageView) findViewById(R.id.iv_toggle);
    contentView = (TextView) findViewById(R.id.tv_content);

    SharedPreferences pref = GdprPreferences.getInstance(this).getPreferences();
    boolean upn = pref.getBoolean("k_upn", true);

    updateView(upn);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The flag is saved on pause, not on each tap.
    GdprPreferences.getInstance(this).putBoolean2("k_upn", agreed);
  }

  /**
   * Keeps the field, the toggle's selected state and the text in step; onPause saves whatever this
   * field holds.
   */
  public final void updateView(boolean agreed) {
    this.agreed = agreed;
    toggleView.setSelected(this.agreed);
    contentView.setText(agreed ? R.string.gdpr_user_plan_content : R.string.gdpr_user_plan_content_deny);
  }

  public void onClickBack(View v) {
    finish();
  }

  public void onClickToggle(View v) {
    updateView(!this.agreed);
  }

}
