package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed element of a scene file: its tag, attributes and child elements. A node is cached
 * with its file and makes a fresh concrete builder, and so fresh views, on every build.
 */
public class XMLSceneViewBuilder {
    private static final String TAG = "XMLSceneViewBuilder";

    private final String tagName;
    private final IAssetsContext assetsContext;
    private final List<IXMLSceneAttribute> attributes = new ArrayList<IXMLSceneAttribute>();
    private final List<XMLSceneViewBuilder> children = new ArrayList<XMLSceneViewBuilder>();

    public XMLSceneViewBuilder(String tagName, IAssetsContext assetsContext) {
        this.tagName = tagName;
        this.assetsContext = assetsContext;
    }

    public String getTagName() {
        return tagName;
    }

    public IAssetsContext getAssetsContext() {
        return assetsContext;
    }

    /**
     * An attribute of a class the node already has replaces that one, so code that adds an
     * attribute on every build (widgets, modal windows) does not pile them up on the cached node.
     */
    public synchronized void addAttribute(IXMLSceneAttribute attribute) {
        if (attribute == null) {
            return;
        }
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).getClass() == attribute.getClass()) {
                attributes.set(i, attribute);
                return;
            }
        }
        attributes.add(attribute);
    }

    public synchronized void addChildViewBuilder(XMLSceneViewBuilder child) {
        children.add(child);
    }

    /**
     * Builds this node as a top-level view: taps resolve through the given provider, and the
     * parent view (which may be null) is what parent-relative attributes refer to. The built view
     * is not added to the parent. Returns null for a tag that has no builder.
     */
    public BuildingResult build(Context context, IOnTapListenerProvider onTapListenerProvider, View parentView) {
        IXMLSceneConcreteViewBuilder builder = createConcreteViewBuilder(context, null, parentView, onTapListenerProvider);
        return builder == null ? null : builder.build(context);
    }

    /**
     * Makes the builder registered for this tag, set up with the parent, the parent's tap
     * provider, the attributes (after their asset hook) and the child nodes; null for an unknown
     * tag.
     */
    public IXMLSceneConcreteViewBuilder createConcreteViewBuilder(Context context, IXMLSceneConcreteViewBuilder parentBuilder, View parentView) {
        return createConcreteViewBuilder(context, parentBuilder, parentView,
                parentBuilder == null ? null : parentBuilder.getOnTapListenerProvider());
    }

    @SuppressWarnings("unchecked")
    private IXMLSceneConcreteViewBuilder createConcreteViewBuilder(Context context, IXMLSceneConcreteViewBuilder parentBuilder,
                                                                   View parentView, IOnTapListenerProvider onTapListenerProvider) {
        IXMLSceneConcreteViewBuilder builder = XMLSceneViewFactory.getInstance().getBuilder(tagName);
        if (builder == null) {
            RaveLog.w(TAG, "No builder for <" + tagName + ">");
            return null;
        }
        builder.setParentBuilder(parentBuilder);
        builder.setParentView(parentView);
        builder.setOnTapListenerProvider(onTapListenerProvider);
        List<IXMLSceneAttribute> nodeAttributes;
        List<XMLSceneViewBuilder> nodeChildren;
        synchronized (this) {
            nodeAttributes = new ArrayList<IXMLSceneAttribute>(attributes);
            nodeChildren = new ArrayList<XMLSceneViewBuilder>(children);
        }
        for (IXMLSceneAttribute attribute : nodeAttributes) {
            attribute.apply(context, this);
        }
        builder.addAttributes(nodeAttributes);
        builder.addChildViewBuilders(nodeChildren);
        return builder;
    }
}
