/*
 * Subclasses pass only the plugin key, and the constructor wires the tap. The completion listener
 * is read when the login completes, not at the tap, so it can be set at any time before then.
 */
package co.midalor.sdk.ui.widget;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * A sign-in button for one connect plugin: its content's "login" tap logs in with the plugin and
 * hands the result to the completion listener.
 */
public abstract class PluginLoginWidgetBuilder extends AbsPWidgetBuilder {
    public static final String LOGIN_ACTION = "login";

    /**
     * May stay null, in which case the login result is dropped.
     */
    private RaveCompletionListener completionListener;

    protected PluginLoginWidgetBuilder(final String pluginKeyName) {
        addOnTapListener(LOGIN_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MidaLor.authenticationManager.loginWith(pluginKeyName, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        if (completionListener != null) {
                            completionListener.onComplete(error);
                        }
                    }
                });
            }
        });
    }

    public void setCompletionListener(RaveCompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
