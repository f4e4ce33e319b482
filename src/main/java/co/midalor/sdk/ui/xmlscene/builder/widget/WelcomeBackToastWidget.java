package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.valrabex.cssengine.CSSEngine;

/**
 * The toast that greets the user (RaveToast): its views come from the skin's
 * WelcomeBackToastWidget scene; the message goes in the label "message-label", and the label
 * "welcome-back-label" shows only when a returning user is greeted by name.
 */
public class WelcomeBackToastWidget extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "welcome-back-toast-widget";

    private CSSEngine cssEngine;
    private View view;

    public void setCssEngine(CSSEngine cssEngine) {
        this.cssEngine = cssEngine;
    }

    @Override
    protected void onFinishedBuild(View view) {
        this.view = view;
    }

    public void setMessage(String message, boolean isWelcomeUser) {
        TextView messageLabel = (TextView) XMLSceneUtils.findXMLViewById(view, "message-label");
        if (messageLabel != null) {
            messageLabel.setText(message);
        }
        View welcomeBackLabel = XMLSceneUtils.findXMLViewById(view, "welcome-back-label");
        if (welcomeBackLabel != null) {
            welcomeBackLabel.setVisibility(isWelcomeUser ? View.VISIBLE : View.GONE);
        }
    }

    public void showWidget(Context context) {
        if (view == null) {
            return;
        }
        if (cssEngine != null) {
            cssEngine.applyToHierarchy(view);
        }
        // A toast still on screen holds the view; the message then shows in it.
        if (view.getParent() != null) {
            return;
        }
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
