/*
 * Builds one view from one parsed node. XMLSceneViewBuilder first sets the parent builder, the
 * parent view and the tap provider. It then adds the node's attributes and child nodes, and
 * build(Context) returns a BuildingResult holding the view. The two add methods return the builder
 * itself, so calls can be chained.
 */
package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;

import java.util.Collection;

/**
 * Builds one view of a given kind from a parsed node's attributes and children.
 */
public interface IXMLSceneConcreteViewBuilder<V extends View> {
    IXMLSceneConcreteViewBuilder<V> addAttributes(Collection<IXMLSceneAttribute> attributes);

    /**
     * Attributes may call this before the build to insert extra nodes, as a file include does.
     */
    IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders);

    BuildingResult<V> build(Context context);

    void applyAttributes(BuildingResult<V> buildingResult);

    PSizeDimension getWidth();

    void setWidth(PSizeDimension width);

    PSizeDimension getHeight();

    void setHeight(PSizeDimension height);

    IXMLSceneConcreteViewBuilder getParentBuilder();

    void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder);

    void setParentView(View parentView);

    View getParentView();

    void setOnTapListenerProvider(IOnTapListenerProvider onTapListenerProvider);

    IOnTapListenerProvider getOnTapListenerProvider();

    Collection<IXMLSceneAttribute> getAttributes();

    Collection<XMLSceneViewBuilder> getChildViewBuilders();
}
