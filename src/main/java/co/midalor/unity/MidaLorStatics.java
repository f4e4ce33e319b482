package co.midalor.unity;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The way back from the Java side to the game's Unity scripts: each result goes to the game object
 * (module) and method (completion) that the script named, as a JSON message carrying the script's
 * pid and, on failure, the error.
 */
public class MidaLorStatics {

    /**
     * Checks that the game's player activity is there before anything is started on its UI thread.
     */
    public static void MidaLorPreInit() {
        if (UnityPlayer.currentActivity == null) {
            throw new RaveException("The Unity player activity has not been created");
        }
    }

    /**
     * Sends {"pid": pid} to Unity, with "error" (the message) and "errorCode" when e is not null.
     */
    public static void UnityCompletionCallback(String module, String completion, String pid, RaveException e) {
        JSONObject message = new JSONObject();
        try {
            message.put("pid", pid);
            if (e != null) {
                message.put("error", String.valueOf(e.getMessage()));
                message.put("errorCode", e.getErrorCode());
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        UnityPlayer.UnitySendMessage(module, completion, message.toString());
    }

    public static RaveCompletionListener CompletionCallback(final String module, final String completion, final String pid) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                UnityCompletionCallback(module, completion, pid, e);
            }
        };
    }
}
