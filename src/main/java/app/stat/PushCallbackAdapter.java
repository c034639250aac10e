/*
 * Relays download callbacks to a push channel, forwarding only received data to handlePullData
 * with the result status and the bytes, while ack and error callbacks do nothing. The channel must
 * be a PushChannelImpl, or the cast throws ClassCastException.
 */
package app.stat;

import app.util.Logger;

import android.content.Context;

import app.media.text.CommonUtils;

public final class PushCallbackAdapter implements DownloadListener {
  public final PushChannel channel;

  public PushCallbackAdapter (PushChannel channel) {
    this.channel = channel;
  }

  @Override
  public void onReceiveAck(Context context, DownloadResult downloadResult, long time) {

  }

  @Override
  public void onReceiveData(Context context, DownloadResult downloadResult, byte[] bytes) {
    // The log records only whether bytes is non-null; null bytes are still passed on.
    if(DebugConfig.logEnabled) {
      Logger.debug(CommonUtils.builder("pull notify data succee=").append(bytes!=null).append(", status=").append(downloadResult.status).toString());
    }
    ((PushChannelImpl) channel).handlePullData(downloadResult.status, bytes);
  }

  @Override
  public void onReceiveError(Context context, DownloadResult downloadResult, long time) {
  }
}
