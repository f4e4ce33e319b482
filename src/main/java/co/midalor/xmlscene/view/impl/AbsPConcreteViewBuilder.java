/*
 * Builds an Android view tree from scene attributes and child builders. build calls the start hook
 * and lets each sorted attribute prepare through onPreBuildView. It then creates the view through
 * the subclass, builds and inserts the children recursively, runs the finish hook, clears padding
 * and background, and applies the attributes to the wrapped result. Attributes live in an
 * insertion-ordered set whose add marks the cached sorted copy stale, so sorting happens again
 * only after a change. Child builders are turned into concrete builders against this builder and
 * the new view, so each child can reach its parent while it builds.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.AttributeComparator;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class AbsPConcreteViewBuilder<V extends View> implements IXMLSceneConcreteViewBuilder<V> {
	// -----------------------------------------
	// Initialization
	// -----------------------------------------
	private ArrayList<IXMLSceneAttribute> sortedAttributes;
	/**
	 * Set by the attribute set's add on every call, even for an element already present, and
	 * cleared when getSortedAttributes sorts again; starting false is enough because
	 * sortedAttributes starts null and forces the first sort.
	 */
	private boolean attributesListChanged = false;
	protected AbsPConcreteViewBuilder() {

	}

	// -----------------------------------------
	// IXMLSceneConcreteViewBuilder Methods
	// -----------------------------------------
	@Override
	public IXMLSceneConcreteViewBuilder<V> addAttributes(Collection<IXMLSceneAttribute> attributes) {
		// addAll on the underlying set goes through its overridden add, so the sorted cache is
		// marked stale; an attribute equal to one already held is dropped by the set.
		this.attributes.addAll(attributes);
		return this;
	}

	protected void applyAttribute(final IXMLSceneAttribute attribute, BuildingResult<V> result) {
		if (attribute != null && result != null && result.view != null) {
			attribute.apply((BuildingResult) result);
		}
	}

	@Override
	public IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders) {
		// Children are only stored here; they become concrete builders and are built during build,
		// in the order they were added.
		this.childViewBuilders.addAll(viewBuilders);
		return this;
	}
	@Override
	public final BuildingResult<V> build(Context context) {
		this.onStartBuild(context);

		// Pre-build hooks see the attributes in the same sorted order used when they are applied
		// later, with the parent builder as it was set before build.
		for(IXMLSceneAttribute attr : getSortedAttributes()) {
            attr.onPreBuildView(context, parentBuilder, this);
        }

		V view = createNewView(context);

		// Children are built only when a view exists; with a null view the result carries an empty
		// child list.
		List<BuildingResult> buildingResults = view != null ? insertChildViews(view, childViewBuilders) : new ArrayList<BuildingResult>();
		// The finish hook runs before the reset below and also when the view is null, so overrides
		// must accept null.
		onFinishedBuild(view);

		// The reset also wipes padding or background set in createNewView or onFinishedBuild, and
		// it comes before applyAttributes, so values set by attributes are not cleared.
		if (view != null) {
			// Reset padding and background
			view.setPadding(0, 0, 0, 0);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			RaveLog.e(this.getClass().getName(), "null view created for " + this.getClass().getName());
		}

		// The result is created even for a null view; applyAttribute then skips every attribute
		// because it requires a view.
		final BuildingResult res = new BuildingResult(this, view, buildingResults);
		applyAttributes(res);

		return (BuildingResult<V>)res;
	}
	
	protected List<BuildingResult> insertChildViews(final View view, final Collection<XMLSceneViewBuilder> childViewBuilders) {
		return insertChildViews(view, childViewBuilders, true);
	}
	
	/**
	 * Each child gets a concrete builder created with this builder as parent and view as parent
	 * view. A child that yields no builder is skipped, so the returned list can be shorter than
	 * childViewBuilders. With insert false the caller must add the child views itself, as the
	 * layout builders do after running a strategy.
	 */
	protected List<BuildingResult> insertChildViews(final View view, final Collection<XMLSceneViewBuilder> childViewBuilders, final boolean insert) {
		Context context = view.getContext();
		ArrayList<BuildingResult> childBuildingResults = new ArrayList<BuildingResult>(childViewBuilders.size());
        for (XMLSceneViewBuilder builder : childViewBuilders) {
            IXMLSceneConcreteViewBuilder childBuilder = builder.createConcreteViewBuilder(context, this, view);
            if (childBuilder != null) {
                BuildingResult buildingResult = childBuilder.build(context);
                if (insert) {
                	insertView(view, buildingResult.view);
                }
                childBuildingResults.add(buildingResult);
            }
        }
		
        return childBuildingResults;
	}
	
	/**
	 * Only a ViewGroup parent accepts children; a null child or a parent that is not a group is
	 * ignored without notice.
	 */
	protected void insertView(View parentView, final View viewToInsert) {
		if(viewToInsert != null && parentView != null && parentView instanceof ViewGroup) {
			((ViewGroup)parentView).addView(viewToInsert);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
    public void applyAttributes(BuildingResult<V> buildingResult) {
		// attributes is assigned once at construction, so in practice the non-null result decides
		// whether anything is applied.
		if(attributes != null && buildingResult != null) {
			Collection<IXMLSceneAttribute> sortedAttributes = getSortedAttributes();
			for(IXMLSceneAttribute attribute : sortedAttributes) {
				applyAttribute(attribute, buildingResult);
			}	
		}
    }

	/**
	 * Returns the shared cached list, not a copy. It is rebuilt from a snapshot of the set and
	 * sorted in reverse AttributeComparator order whenever something was added to the set since
	 * the last sort.
	 */
	private ArrayList<IXMLSceneAttribute> getSortedAttributes() {
		if (sortedAttributes != null && !attributesListChanged) {
			return sortedAttributes;
		}
		attributesListChanged = false;
		sortedAttributes = new ArrayList<IXMLSceneAttribute>(this.attributes);
		Collections.sort(sortedAttributes, attributeComparator);

		return sortedAttributes;
	}

	@Override
	public PSizeDimension getWidth() {
		return width;
	}

	@Override
	public void setWidth(PSizeDimension width) {
		this.width = width;
	}

	@Override
	public PSizeDimension getHeight() {
		return height;
	}

	@Override
	public void setHeight(PSizeDimension height) {
		this.height = height;
	}
	
	@Override
	public IXMLSceneConcreteViewBuilder getParentBuilder() {
		return parentBuilder;
	}
	
	@Override
	public void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder) {
		this.parentBuilder = parentBuilder;
	}
	
	@Override
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}
	
	@Override
	public View getParentView() {
		return this.parentView;
	}
	@Override
	public void setOnTapListenerProvider(IOnTapListenerProvider onTapListener) {
		this.onTapListenerProvider = onTapListener;
	}

	@Override
	public IOnTapListenerProvider getOnTapListenerProvider() {
		return this.onTapListenerProvider;
	}

	@Override
	public Collection<IXMLSceneAttribute> getAttributes() {
		// Hands out a copy, so callers cannot change the builder's attributes or bypass the stale
		// flag through it.
		return new ArrayList<IXMLSceneAttribute>(this.attributes);
	}

	@Override
	public Collection<XMLSceneViewBuilder> getChildViewBuilders() {
		return new ArrayList<XMLSceneViewBuilder>(this.childViewBuilders);
	}

	// -----------------------------------------
	// Protected Methods
	// -----------------------------------------
	protected abstract V createNewView(Context context);
	/**
	 * Hooks with empty defaults; onStartBuild runs before any attribute pre-build step.
	 */
	protected void onStartBuild(Context context) {};
	protected void onFinishedBuild(V view) {};
	// -----------------------------------------
	// Private Fields
	// -----------------------------------------
	private PSizeDimension width = new PSizeDimension(PDimension.DimensionType.WIDTH, -2.0F);
	private PSizeDimension height = new PSizeDimension(PDimension.DimensionType.HEIGHT, -2.0F);
	/**
	 * Reversed, so the attributes that AttributeComparator ranks highest are pre-built and applied
	 * first.
	 */
	private Comparator<IXMLSceneAttribute> attributeComparator = Collections.reverseOrder(new AttributeComparator());
	/**
	 * Synchronized wrapper over an insertion-ordered set; the anonymous subclass overrides add to
	 * invalidate the sorted cache.
	 */
	private Collection<IXMLSceneAttribute> attributes = Collections.synchronizedSet(new LinkedHashSet<IXMLSceneAttribute>() {
		@Override
		public boolean add(IXMLSceneAttribute iXMLSceneAttribute) {
			attributesListChanged = true;
			return super.add(iXMLSceneAttribute);
		}
	});
	private Collection<XMLSceneViewBuilder> childViewBuilders = Collections.synchronizedList(new ArrayList<XMLSceneViewBuilder>());
	private IXMLSceneConcreteViewBuilder parentBuilder;
	private View parentView;
	private IOnTapListenerProvider onTapListenerProvider;
}
