/*
 * The starting intent carries a request code and either an intent, or an intent sender with a
 * fill-in intent and three flags. onCreate launches whichever is present. onActivityResult
 * forwards the outcome to RaveSceneContext and closes the proxy.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.util.logger.RaveLog;

/**
 * An invisible activity that starts an activity or intent sender for a result on behalf of code
 * that is no activity, and hands the result to RaveSceneContext's proxy result listeners.
 */
public class RaveProxyActivity extends Activity {
    private static final String TAG = "RaveProxyActivity";

    public static final String EXTRA_INTENT = "co.midalor.sdk.proxy.intent";
    public static final String EXTRA_INTENT_SENDER = "co.midalor.sdk.proxy.intentsender";
    public static final String EXTRA_REQUEST_CODE = "co.midalor.sdk.proxy.requestcode";
    public static final String EXTRA_FILL_IN_INTENT = "co.midalor.sdk.proxy.fillin";
    public static final String EXTRA_FLAGS = "co.midalor.sdk.proxy.flags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated proxy has already launched its target, so it only waits for the result and
        // does not start a second one.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        IntentSender sender = intent.getParcelableExtra(EXTRA_INTENT_SENDER);
        if (sender != null) {
            // The array's first three entries are the flag mask, the flag values and the extra
            // flags, in the order startIntentSenderForResult takes them.
            int[] flags = intent.getIntArrayExtra(EXTRA_FLAGS);
            try {
                startIntentSenderForResult(sender, requestCode, (Intent) intent.getParcelableExtra(EXTRA_FILL_IN_INTENT), flags[0], flags[1], flags[2]);
            } catch (IntentSender.SendIntentException e) {
                RaveLog.e(TAG, "Could not send the intent", e);
                // A failed send is reported as a cancel with no data. This also finishes the
                // proxy.
                onActivityResult(requestCode, RESULT_CANCELED, null);
            }
        } else {
            startActivityForResult((Intent) intent.getParcelableExtra(EXTRA_INTENT), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed on before the proxy finishes, so one proxy serves exactly one
        // request.
        RaveSceneContext.dispatchProxyResult(requestCode, resultCode, data);
        finish();
    }
}
