/*
 * Maps view type names from a scene description to the builder classes that build them, and hands
 * out a new builder instance per request. getInstance creates the single shared factory lazily,
 * and its constructor fills the map with the built-in names. addBuilder can then register more
 * names or replace existing ones. Callers can check a name with hasBuilderForViewName before
 * asking getBuilder, which returns null for unknown names and for classes that cannot be
 * instantiated.
 */
package co.midalor.xmlscene.view;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.constants.XMLSceneViewNames;
import co.midalor.xmlscene.view.impl.AFrameLayoutBuilder;
import co.midalor.xmlscene.view.impl.AHorizontalViewBuilder;
import co.midalor.xmlscene.view.impl.AScrollViewBuilder;
import co.midalor.xmlscene.view.impl.AViewBuilder;
import co.midalor.xmlscene.view.impl.PBarButtonItemBuilder;
import co.midalor.xmlscene.view.impl.PBorderViewBuilder;
import co.midalor.xmlscene.view.impl.PButtonBuilder;
import co.midalor.xmlscene.view.impl.PGridViewBuilder;
import co.midalor.xmlscene.view.impl.PHtmlLabelBuilder;
import co.midalor.xmlscene.view.impl.PImageViewBuilder;
import co.midalor.xmlscene.view.impl.PLabelViewBuilder;
import co.midalor.xmlscene.view.impl.PLinearLayoutBuilder;
import co.midalor.xmlscene.view.impl.PNavigationItemTitle;
import co.midalor.xmlscene.view.impl.PNavigationItemViewBuilder;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;
import co.midalor.xmlscene.view.impl.PSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PScrollViewBuilder;
import co.midalor.xmlscene.view.impl.PSpinnerViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewCellBuilder;
import co.midalor.xmlscene.view.impl.PTableViewHeaderBuilder;
import co.midalor.xmlscene.view.impl.PTextFieldBuilder;

import java.util.HashMap;

public class XMLSceneViewFactory {

	private static final String TAG = XMLSceneViewFactory.class.getSimpleName();
	private static XMLSceneViewFactory instance;

	/**
	 * Keys are matched exactly and case-sensitively, so "linearLayout" and "RelativeLayout" must
	 * be written with those capitals. Several names may share one builder class, as "view" and
	 * "RelativeLayout" do.
	 */
	private final HashMap<String, Class<? extends IXMLSceneConcreteViewBuilder>> buildersMap = new HashMap<String, Class<? extends IXMLSceneConcreteViewBuilder>>();

	private XMLSceneViewFactory() {
		buildersMap.put(XMLSceneViewNames.ANDROID_VIEW, AViewBuilder.class);
		buildersMap.put(XMLSceneViewNames.ANDROID_SCROLL_VIEW, AScrollViewBuilder.class);
		buildersMap.put(XMLSceneViewNames.ANDROID_HORIZONTAL_SCROLL_VIEW, AHorizontalViewBuilder.class);
		buildersMap.put(XMLSceneViewNames.ANDROID_FRAME_LAYOUT, AFrameLayoutBuilder.class);
		buildersMap.put("scene", PSceneViewBuilder.class);
		buildersMap.put("navigationitem", PNavigationItemViewBuilder.class);
		buildersMap.put("navigationitemtitle", PNavigationItemTitle.class);
		buildersMap.put("barbuttonitem", PBarButtonItemBuilder.class);
		buildersMap.put("view", PRelativeLayoutBuilder.class);
		buildersMap.put("scrollview", PScrollViewBuilder.class);
		buildersMap.put("linearLayout", PLinearLayoutBuilder.class);
		buildersMap.put("grid", PGridViewBuilder.class);
		buildersMap.put("label", PLabelViewBuilder.class);
		buildersMap.put("imageview", PImageViewBuilder.class);
		buildersMap.put("RelativeLayout", PRelativeLayoutBuilder.class);
		buildersMap.put("textfield", PTextFieldBuilder.class);
		buildersMap.put("button", PButtonBuilder.class);
		buildersMap.put("tableview", PTableViewBuilder.class);
		buildersMap.put("tableviewcell", PTableViewCellBuilder.class);
		buildersMap.put("spinner-view", PSpinnerViewBuilder.class);
		buildersMap.put("border-view", PBorderViewBuilder.class);
		buildersMap.put("htmllabel", PHtmlLabelBuilder.class);
		buildersMap.put("tableviewheader", PTableViewHeaderBuilder.class);
	}

	private static final Object syncObject = new Object();

	public static XMLSceneViewFactory getInstance() {
		// The second null check, made while holding syncObject, stops a thread that waited for the
		// lock from replacing a factory another thread just created.
		if (instance == null) {
			synchronized (syncObject) {
				if (instance == null) {
					instance = new XMLSceneViewFactory();
				}
			}
		}
		return instance;
	}

	public IXMLSceneConcreteViewBuilder getBuilder(String viewType) {
		final Class<? extends IXMLSceneConcreteViewBuilder> classForType = buildersMap.get(viewType);
		if (classForType == null) {
			return null;
		} else {
			try {
				// Each call builds a fresh builder through the class's no-argument constructor, so
				// registered classes need an accessible one, and this factory never hands out the
				// same builder twice.
				return classForType.newInstance();
			} catch (InstantiationException e) {
				// Instantiation failures are logged and fall through to the null return below, the
				// same result as an unknown name.
				RaveLog.e(TAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				RaveLog.e(TAG, e.getMessage(), e);
			}
		}


		return null;
	}

	public boolean hasBuilderForViewName(String viewType) {
		return buildersMap.containsKey(viewType);
	}

	/**
	 * Putting a name that already exists replaces its class, so later getBuilder calls for it
	 * build the new type; the map's own monitor is held while writing.
	 */
	public void addBuilder(String viewType, Class<? extends IXMLSceneConcreteViewBuilder> concreteViewBuilder) {
		synchronized (buildersMap) {
			buildersMap.put(viewType, concreteViewBuilder);
		}
	}


}
