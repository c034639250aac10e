/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

public class PushChannelImpl implements PushChannel {
    public int lastStatus;
    public byte[] lastData;

    public void handlePullData(int status, byte[] data) {
        lastStatus = status;
        lastData = data;
    }
}
