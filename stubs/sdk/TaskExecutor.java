/*
 * Stand-in for the in-house stats SDK (package sdk), which cannot be had: it keeps what it is
 * given and sends nothing.
 */
package sdk;

import java.util.ArrayList;
import java.util.List;

public class TaskExecutor {
    public static final List<Runnable> tasks = new ArrayList<>();

    public static void execute(StartupTask task) {
        tasks.add(task);
        task.run();
    }
}
