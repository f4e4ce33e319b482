package co.midalor.sdk.internal.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A result sent to a ResultReceiver reaches it on the receiver's handler, as on a device.
 * Robolectric's own shadow runs onReceiveResult on the sending thread, so the action pipeline's
 * replies were processed on its service thread while the test's main thread read the store.
 * Registered for all tests in robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class ShadowResultReceiverOnHandler {

    @RealObject
    private ResultReceiver receiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler == null) {
            receive.run();
        } else {
            handler.post(receive);
        }
    }
}
