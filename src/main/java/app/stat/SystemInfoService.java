package app.stat;

import android.content.Context;

import app.editor.timeline.ClipUtils;

public class SystemInfoService
{
    public static String tag = "stat.SystemInfoService";

    public Context context;
    public ServiceConfig reporter;

    public SystemInfoService(Context ctx)
    {
        context = ctx;

        String deviceKey = ConfigLoader.get("sys", ClipUtils.key(), "default_input");
        reporter = new ServiceConfig(1, 8, 0, deviceKey, 3);
    }
}
