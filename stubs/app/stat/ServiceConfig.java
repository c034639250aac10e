/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

public class ServiceConfig {
    public final int[] values;
    public final String deviceKey;

    public ServiceConfig(int first, int second, int third, String deviceKey, int fourth) {
        this.values = new int[]{first, second, third, fourth};
        this.deviceKey = deviceKey;
    }
}
