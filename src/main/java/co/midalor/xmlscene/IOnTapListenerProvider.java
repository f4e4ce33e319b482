package co.midalor.xmlscene;

import android.view.View;

/**
 * Gives the listener registered for an onTap action name.
 */
public interface IOnTapListenerProvider {
    View.OnClickListener getListenerByName(String name);
}
