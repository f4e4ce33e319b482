/*
 * Wraps a single content element. The first child builder becomes the content, and the view this
 * builder returns is the view built by that content's concrete builder. Size, position and frame
 * attributes go to the content builder, while other attributes stay with the widget and are
 * applied to the shared result. The content is built once and cached in result, so repeated builds
 * reuse the same view until resetPreviousBuildingResult clears it. Click listeners are kept in a
 * map and looked up by name.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PFrameAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.attr.impl.PViewPositionAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.IXMLSceneWidgetBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class AbsPWidgetBuilder extends AbsPConcreteViewBuilder<View> implements IXMLSceneWidgetBuilder<View> {
    /**
     * Keyed by name; adding under an existing name replaces the listener and returns the old one.
     */
    private final HashMap<String, View.OnClickListener> onTapListeners = new HashMap<String, View.OnClickListener>();
    private IXMLSceneConcreteViewBuilder concreteBuilder;
    private XMLSceneViewBuilder contentViewBuilder;
    /**
     * Content attributes waiting for a content builder; set to null once they are handed over.
     */
    private ArrayList<IXMLSceneAttribute> contentViewBuilderAttributes;
	private BuildingResult result;

	@Override
    protected View createNewView(Context context) {
        if(contentViewBuilder == null) {
            return null;
        }
        if(concreteBuilder == null) {
            // Created once, with this widget as parent builder, and reused on later builds.
            concreteBuilder = contentViewBuilder.createConcreteViewBuilder(context, this, getParentView());
        }

		// A cached result is returned as is, so a second build does not rebuild the content.
		if(result == null && concreteBuilder!= null) {
			result = concreteBuilder.build(context);
		}
		// A content element without a builder (unknown tag) gives no view.
		return result == null ? null : result.view;
    }

	@SuppressWarnings("unchecked")
    @Override
    public IXMLSceneConcreteViewBuilder<View> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders) {

        // Only the first builder of the collection is used, and only until the concrete builder
        // exists; the base child list stays empty, so the base class never builds children for
        // this widget.
        if (this.concreteBuilder == null && viewBuilders.size() > 0) {
            contentViewBuilder = viewBuilders.iterator().next();
            setupContentViewBuilderAttributes();
        }

        return this;
    }

    @Override
    public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> attributes) {
        if (attributes == null) {
            return this;
        }
        // Each call starts a new pending list, replacing any content attributes not yet handed to
        // a content builder.
        contentViewBuilderAttributes = new ArrayList<IXMLSceneAttribute>();
        ArrayList<IXMLSceneAttribute> selfAttributes = new ArrayList<IXMLSceneAttribute>(attributes.size());
        for (IXMLSceneAttribute attr : attributes) {
            if (isContentAttribute(attr)) {
                contentViewBuilderAttributes.add(attr);
            }
            else {
                selfAttributes.add(attr);
            }
        }
        // Hands the content attributes over now if the content builder is already known; otherwise
        // addChildViewBuilders does it later.
        setupContentViewBuilderAttributes();

        return super.addAttributes(selfAttributes);
    }

	@Override
	protected void applyAttribute(final IXMLSceneAttribute attribute, BuildingResult<View> result) {
		if (result != null && result.builder != null) {
			// Each attribute is applied first to a copy of the result without a view, then through
			// the base method with the view, which the base method skips when the view is null.
			attribute.apply(new BuildingResult(result.builder, null, result.children));
			super.applyAttribute(attribute, result);
		}
	}

    private void setupContentViewBuilderAttributes() {
        // Set attributes of the contentViewBuilder
        if (contentViewBuilder != null && contentViewBuilderAttributes != null) {
            for (IXMLSceneAttribute attr : contentViewBuilderAttributes) {
                contentViewBuilder.addAttribute(attr);
            }
            contentViewBuilderAttributes = null;
        }
    }


    /**
     * Content attributes are the size, view-position and frame attribute types, including any
     * subclass of them.
     */
    private static boolean isContentAttribute(IXMLSceneAttribute attribute) {
        return attribute instanceof PSizeAttribute
                || attribute instanceof PViewPositionAttribute
                || attribute instanceof PFrameAttribute;
    }

    @Override
    public View.OnClickListener getOnTapListenerByName(String name) {
        return onTapListeners.get(name);
    }

    @Override
    public View.OnClickListener addOnTapListener(String name, View.OnClickListener onTapListener) {
        return onTapListeners.put(name, onTapListener);
    }

    @Override
    public View.OnClickListener removeOnTapListener(String name) {
        return onTapListeners.remove(name);
    }

    @Override
    protected List<BuildingResult> insertChildViews(View view, Collection<XMLSceneViewBuilder> childViewBuilders) {
        // The content view is this widget's own view and is already built, so nothing is inserted
        // and the cached result is reported as the only child; build calls this only for a
        // non-null view, which means result is set.
        return new ArrayList<BuildingResult>(1){{
            add(AbsPWidgetBuilder.this.result);
        }};
    }

    @Override
    public void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder) {
        super.setParentBuilder(parentBuilder);
        if (parentBuilder != null) {
            // Replaces the default -2.0F dimensions with the parent builder's dimensions.
            setWidth(parentBuilder.getWidth());
            setHeight(parentBuilder.getHeight());
        }
    }


	public BuildingResult getBuildingResultResult() {
		return result;
	}
	protected void resetPreviousBuildingResult() {
		result = null;
	}
}
