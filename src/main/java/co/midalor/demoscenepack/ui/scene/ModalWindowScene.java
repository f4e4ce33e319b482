/*
 * An abstract scene whose root view is built in two layers. A fixed modal-window XML/CSS frame
 * comes first; then its "content-view" container is filled with the subclass's own XML/CSS, and
 * onSceneViewCreated is called. Tapping "dismiss" calls finish(false), and "handleBack" calls
 * finish(true).
 */
package co.midalor.demoscenepack.ui.scene;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.List;

/**
 * Context for demo RaveSceneContext window
 */
public abstract class ModalWindowScene extends RaveSceneContext {

	private static final String TAG = ModalWindowScene.class.getSimpleName();

	public ModalWindowScene(Activity activity) {
		super(activity);
        addOnTapListener("dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
        addOnTapListener("handleBack", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
    }

	/**
	 * This returns the first builder registered under xmlId whose class equals widgetClass
	 * exactly; a subclass does not match. It returns null when none matches.
	 */
	public AbsPWidgetBuilder findWidgetById(String xmlId, Class widgetClass) {
		List<IXMLSceneConcreteViewBuilder> builders = (List<IXMLSceneConcreteViewBuilder>) (List) findBuildersById(xmlId);
		for (IXMLSceneConcreteViewBuilder builder : builders) {
			if (builder.getClass().equals(widgetClass)) {
				return (AbsPWidgetBuilder) builder;
			}
		}
		return null;
	}

	@Override
	public ViewGroup createDefaultRootView() {
		ViewGroup rootView = super.createDefaultRootView();

		// The frame must be loaded before the lookup below, since "content-view" comes from this
		// XML.
		loadSceneXML("demoscenepack/ModalWindowWidget.xml", rootView);

		applyCSS("demoscenepack/ModalWindowWidget.css", rootView);

		View contentViewEntry = findViewByXMLId("content-view");
		// When no ViewGroup has the id "content-view", neither onSetupContentView nor
		// onSceneViewCreated runs, and the root is returned holding only the frame.
		if (contentViewEntry instanceof ViewGroup) {
			ViewGroup contentView = (ViewGroup) contentViewEntry;
			onSetupContentView(contentView);

			onSceneViewCreated(contentView);
		}


		return rootView;
	}

	protected void onSetupContentView(ViewGroup contentView) {
		loadSceneXML(getXmlResourceFileName(), contentView);

		applyCSS(getCSSResourceFileName(), contentView);
	}

	protected abstract String getXmlResourceFileName();

	protected abstract String getCSSResourceFileName();

	/**
	 * This is called after the view heirarchy is set (inflated in XML, styles on views, etc)
	 */
	public abstract void onSceneViewCreated(ViewGroup rootView);

}
