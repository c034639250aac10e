/*
 * ThreadFactory that creates threads through the default factory, names each one with a running
 * count, and records the newest thread on the owning WorkManagerTaskExecutor.
 */
package app.work.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory
{

    public final WorkManagerTaskExecutor owner;
    public int threadCount;

    public WorkerThreadFactory(WorkManagerTaskExecutor workmanagertaskexecutor)
    {
        owner = workmanagertaskexecutor;
        threadCount = 0;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setName((new StringBuilder()).append("WorkManager-WorkManagerTaskExecutor-thread-").append(threadCount).toString());
        // The count goes up after naming, so the first thread's name ends in 0 and the next in 1.
        threadCount = threadCount + 1;
        owner.workerThread = thread;
        return thread;
    }
}
