package co.midalor.xmlscene;

import android.content.Context;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LayoutFactory {
    private static final String TAG = "LayoutFactory";

    /**
     * Creates a layout of BuildingResult by XML layout name.
     *
     * @param context    - Any context.
     * @param layoutName - layout name to build. Should be passed without xml extension.
     * @return Returns layout of BuildingResult.
     */
    public BuildingResult createLayout(Context context, String layoutName, IAssetsContext assetsContext) {
        // A null for any of the three arguments yields null instead of a layout.
        if (context == null || layoutName == null || assetsContext == null) {
            return null;
        }
        XMLSceneViewBuilder xmlSceneViewBuilder = createViewBuilder(context, layoutName, assetsContext);
        // The builder is built with no parent and no extra arguments, so the result is a top-level
        // layout.
        return xmlSceneViewBuilder.build(context, null, null);
    }

    /**
     * Creates an XMLSceneViewBuilder by its xml layout name.
     *
     * @param context    - Any context.
     * @param layoutName - layout name to build. Should be passed without xml extension.
     * @return Returns layout instance of XMLSceneViewBuilder of BuildingResult.
     */
    public XMLSceneViewBuilder createViewBuilder(Context context, String layoutName, IAssetsContext assetsContext) {
        // No null checks happen here, unlike createLayout. Lookup and caching are left entirely to
        // the assets context.
        return assetsContext.getXmlScene(context, layoutName);
    }
    
    private XMLSceneViewBuilder createViewBuilder(InputStream is, IAssetsContext assetsContext) {
        XMLSceneParseHandler postParseHandler = new XMLSceneParseHandler(assetsContext);

        try {
            // A new factory is made on each call, so the entity features set below apply only to
            // this parse.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            sp.parse(is, postParseHandler);
        } catch (Exception e) {
            RaveLog.e(TAG, e.getMessage(), e);
        }
        // The result has to be read before release, since release may clear the handler's state.
        XMLSceneViewBuilder builder = postParseHandler.getParseResult();
        postParseHandler.release();
        return builder;
    }


}
