package app.work.executor;

/**
 * Owner of the worker threads WorkerThreadFactory makes: it keeps the newest one.
 */
public class WorkManagerTaskExecutor {
    public volatile Thread workerThread;
}
