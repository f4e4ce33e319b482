package co.midalor.demoscenepack;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthenticationManager;

/**
 * Resolves only a plugin-already-in-use conflict, by forcing a Facebook connect. Every other
 * conflict type goes to the SDK's default policy with the same callback.
 */
public class BossFightConflictResolutionPolicy implements RaveAuthenticationManager.RaveConflictResolutionPolicy {
    @Override
    public void onConnectConflict(String accountId,
                                  RaveAuthenticationManager.RaveConflictResolutionPolicy.ConflictType type,
                                  RaveException error,
                                  final RaveAuthenticationManager.RaveConflictResolutionCallback callback) {
        // If the plugin is already in use for another account, force a connect.
        if(type == RaveAuthenticationManager.RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyInUse) {

            // Forcing a connect is the chosen resolution.  During the execution of forceConnectTo the
            // spinner should keep spinning until all the connect operations have completed.
            // Due to this, conflictHandlingComplete can't be called synchronously.  This waits asynchronously for
            // either the successful connect, or cancelling of the force connect and then notifies the sdk that conflict
            // handling is complete.
            MidaLor.authenticationManager.forceConnectTo("Facebook", new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException error) {
                    if (null != callback) {
                        // The callback is optional. The error from forceConnectTo is passed on
                        // unchanged, so the SDK sees whether the forced connect finished or was
                        // cancelled.
                        callback.conflictHandlingComplete(error);
                    }
                }
            });
        // Use the default conflict resolution policy for any other conflicts.
        } else {
            // All four arguments pass through unchanged, so the default policy owns the callback
            // for these conflicts.
            MidaLor.authenticationManager.getDefaultConflictResolutionPolicy().onConnectConflict(accountId, type, error, callback);
        }
    }
}
