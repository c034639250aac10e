/*
 * Clickable text span that, when tapped, opens the user agreement screen through
 * VMWebViewActivity. It uses the GDPRActivity captured at construction as the launching activity.
 */
package app.gdpr.span;

import android.text.style.ClickableSpan;
import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.gdpr.GDPRActivity;
import com.lanvolia.videoeditor.videocreator.module.webview.VMWebViewActivity;

public class TermsOfServiceSpan extends ClickableSpan {

  public final GDPRActivity activity;

  public TermsOfServiceSpan(GDPRActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View widget) {
    VMWebViewActivity.openUserAgreement(activity);
  }
}
