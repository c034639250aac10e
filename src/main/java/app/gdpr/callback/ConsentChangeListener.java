/*
 * Callback interface that receives a flag saying whether the consent changed.
 */
package app.gdpr.callback;

public interface ConsentChangeListener {
  void onConsentChanged(boolean consentChanged);
}
