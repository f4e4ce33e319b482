/*
 * Each entry point runs its work on the UI thread of Unity's current activity and reports back to
 * Unity only the exception that a scene or the scene pack hands over. Every other listener
 * argument is dropped. Initialization is the one step that also does synchronous work on the
 * calling thread, since the SDK pre-init runs before anything is posted to the UI thread.
 */
package co.midalor.unity;

import android.app.Activity;

import co.midalor.demoscenepack.RaveDemoScenePack;
import co.midalor.demoscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.demoscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.ui.scenes.AccountInfoSceneListener;
import co.midalor.sdk.ui.scenes.LoginSceneListener;

import com.unity3d.player.UnityPlayer;

/**
 * These are static entry points called from Unity. Each one takes module, completion and pid only
 * to pass them back through MidaLorStatics, so the result reaches the right Unity callback.
 */
public class RaveDemoStatics {

    public static void RaveDemoInitialize(final String module,
                                          final String completion,
                                          final String pid) {
        try {
            // Runs on the caller's thread. If it throws, the failure goes straight to Unity and
            // the scene pack is never initialized.
            MidaLorStatics.MidaLorPreInit();
        } catch (RaveException pie) {
            MidaLorStatics.UnityCompletionCallback(module, completion, pid, pie);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The scene pack gets the application context. Its listener forwards whatever
                // exception it receives, null or not, to the same Unity callback that the pre-init
                // failure uses.
                RaveDemoScenePack.initializeScenePack(
                        UnityPlayer.currentActivity.getApplicationContext(),
                        new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException e) {
                                MidaLorStatics.UnityCompletionCallback(module, completion, pid, e);
                            }
                        });
            }
        });
    }

    public static void RaveDemoShowLoginScene(final String module,
                                              final String completion,
                                              final String pid) {
        // Captured once so the scene is built from the same activity whose UI thread runs it.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final RaveLoginScene loginScene = new RaveLoginScene(activity);
                loginScene.setListener(new LoginSceneListener() {
                    @Override
                    public void onSceneComplete(boolean didLogin,
                                                boolean didClickSignUp,
                                                String emailEntered,
                                                boolean didClickRequestPassword,
                                                RaveException raveIdentityException) {

                        // Only the exception is forwarded. The login, sign-up and password-request
                        // flags and the entered email are dropped, so Unity cannot tell those
                        // outcomes apart from this callback.
                        MidaLorStatics.UnityCompletionCallback(module,
                                completion,
                                pid,
                                raveIdentityException);


                    }

                });
                // Called after setListener, so the listener is already attached by the time the
                // scene is shown.
                loginScene.show();
            }
        });
    }

    public static void RaveDemoShowAccountInfoScene(final String module,
                                                    final String completion,
                                                    final String pid) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final RaveAccountInfoScene accountInfoScene = new RaveAccountInfoScene(activity);
                accountInfoScene.setListener(new AccountInfoSceneListener() {
                    @Override
                    public void onSceneComplete(boolean needsReload, boolean didLogout, RaveException raveIdentityException) {
                        // As with the login scene, the reload and logout flags are not passed on
                        // to Unity.
                        MidaLorStatics.UnityCompletionCallback(module,
                                completion,
                                pid,
                                raveIdentityException);
                    }
                });
                accountInfoScene.show();
            }
        });
    }

    public static void MidaLorCheckCrossAppLogin(final String module,
                                                    final String completion,
                                                    final String pid) {

        // Read on the calling thread and used only to post the check to its UI thread.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The check runs on the UI thread. Its result goes through the completion adapter
                // from MidaLorStatics instead of UnityCompletionCallback.
                RaveDemoScenePack.checkCrossAppLogin(
                        MidaLorStatics.CompletionCallback(module, completion, pid));
            }
        });
    }
}
