package co.midalor.xmlscene.view;

import android.view.View;

/**
 * A builder that keeps its own onTap listeners, found before the scene's.
 */
public interface IXMLSceneWidgetBuilder<V extends View> extends IXMLSceneConcreteViewBuilder<V> {
    View.OnClickListener getOnTapListenerByName(String name);

    View.OnClickListener addOnTapListener(String name, View.OnClickListener onTapListener);

    View.OnClickListener removeOnTapListener(String name);
}
