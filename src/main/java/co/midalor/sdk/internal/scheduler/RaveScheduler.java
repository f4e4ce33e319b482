package co.midalor.sdk.internal.scheduler;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks stay listed after they run, so a due task runs again on every check until it is removed.
 */
public class RaveScheduler {
    private static final String TAG = "RaveScheduler";

    private List<ScheduledTask> scheduledTasksList = new ArrayList<ScheduledTask>();

    /**
     * Executes all current tasks in task list, if and only if task is scheduled to run.
     */
    public void checkTasksAndExecute() {
        synchronized (this) {
            for (ScheduledTask task : scheduledTasksList) {
                if (task.getExecutionTime() <= System.currentTimeMillis()) {
                    RaveLog.i(TAG, "Executing task " + task.getClass().getSimpleName());
                    // doTask runs under the lock while the list is being iterated, so it must not
                    // add or remove tasks on this scheduler.
                    task.doTask();
                }
            }
        }
    }

    /**
     * Adds a task
     * @param task task to add
     */
    public void addTask(ScheduledTask task) {
        synchronized (this) {
            scheduledTasksList.add(task);
        }
    }

    /**
     * Removes a task
     * @param task task to remove
     */
    public void removeTask(ScheduledTask task) {
        synchronized (this) {
            scheduledTasksList.remove(task);
        }
    }

    /**
     * Removes a task
     * @param taskId task id to remove
     * @return true if task is removed
     */
    public boolean removeTask(int taskId) {
        synchronized (this) {
            for (ScheduledTask task : scheduledTasksList) {
                if (task.getTaskId() == taskId) {
                    // Returning at once ends the iteration right after this removal. Only the
                    // first task with a matching id is removed.
                    return scheduledTasksList.remove(task);
                }
            }
        }
        return false;
    }
}
