package co.midalor.sdk.internal.net.action;

import android.os.ResultReceiver;

import co.midalor.sdk.internal.net.action.v2.IAction;

/**
 * Runs actions in the background and hands each result to its receiver.
 */
public interface IActionController {

    /**
     * @param requestCode  the action id; the receiver gets it back as the result code
     * @param action       the action to send
     * @param pathSegment  the controller's path segment
     * @param receiver     gets the result bundle
     * @param withoutSid   true to send it without the session id
     */
    void startAction(int requestCode, IAction<?> action, String pathSegment, ResultReceiver receiver,
                     boolean withoutSid);

    /**
     * Drops a started action that has not been sent yet.
     */
    void removeScheduledAction(int requestCode);
}
