package co.midalor.sdk.internal.scheduler;

/**
 * A task for RaveScheduler: it runs once its execution time has passed, and is found by its id.
 */
public interface ScheduledTask {

    long getExecutionTime();

    void doTask();

    int getTaskId();
}
