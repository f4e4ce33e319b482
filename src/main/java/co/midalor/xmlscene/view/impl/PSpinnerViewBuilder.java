/*
 * Makes a PProgressBar for the spinner-view tag; it starts indeterminate with a default cycle of
 * 2000 ms.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import co.midalor.xmlscene.ui.view.PProgressBar;

/**
 * A busy indicator ("spinner-view"): a PProgressBar.
 */
public class PSpinnerViewBuilder extends AbsPConcreteViewBuilder<PProgressBar> {
    @Override
    protected PProgressBar createNewView(Context context) {
        return new PProgressBar(context);
    }
}
