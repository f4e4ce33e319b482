/*
 * Lazily parses XML scene files into view builders and caches one builder per file name.
 * getXmlScene finds or creates a per-file loader under the provider's lock, then calls the
 * loader's synchronized getXmlScene, which parses on first use and reuses the builder later.
 * Parsing runs the file through a SAX parser that feeds an XMLSceneParseHandler built with the
 * same assets context. A null result is not cached, so a later request retries. reset empties the
 * cache, forcing fresh parses.
 */
package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.XMLSceneParseHandler;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class RaveXmlSceneProvider {

    private final RaveAssetsContext mContext;
    private final Map<String, RaveXmlSceneLoader> mXMLCache;

    public RaveXmlSceneProvider(RaveAssetsContext context) {
        mContext = context;
        mXMLCache = new HashMap<>();
    }

    public XMLSceneViewBuilder getXmlScene(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        RaveXmlSceneLoader loader;
        // The lock covers only the map access; the parse itself runs under the per-file loader's
        // lock, so different files can load concurrently.
        synchronized (this) {
            loader = mXMLCache.get(fileName);
            if (loader == null) {
                loader = new RaveXmlSceneLoader(mContext, fileName);
                mXMLCache.put(fileName, loader);
            }
        }
        return loader.getXmlScene(context);
    }

    public void reset() {
        synchronized (this) {
            mXMLCache.clear();
        }
    }

    private static final class RaveXmlSceneLoader {
        private static final String TAG = RaveXmlSceneLoader.class.getSimpleName();

        private final RaveAssetsContext mContext;
        private final String mFileName;
        /**
         * Null until a load returns a builder; a null load result leaves it null, so the next call
         * loads again.
         */
        private XMLSceneViewBuilder mBuilder;

        public RaveXmlSceneLoader(RaveAssetsContext context, String filename) {
            mContext = context;
            mFileName = filename;
        }

        public synchronized XMLSceneViewBuilder getXmlScene(Context context) {
            if (context == null) {
                return null;
            }
            RaveLog.d(TAG, "getXmlScene: request xml scene for path: \"" + mFileName + "\"");
            if (mBuilder == null) {
                RaveLog.d(TAG, "getXmlScene: load xml scene for path: \"" + mFileName + "\"");
                mBuilder = loadXmlScene(context);
            } else {
                RaveLog.d(TAG, "getXmlScene: reuse cached xml scene for path: \"" + mFileName + "\"");
            }
            RaveLog.d(TAG, "getXmlScene: provide xml scene for path: \"" + mFileName + "\"");
            return mBuilder;
        }

        private XMLSceneViewBuilder loadXmlScene(Context context) {
            InputStream inputStream = mContext.getFile(context, mFileName);
            if (inputStream == null) {
                return null;
            }
            XMLSceneParseHandler handler = new XMLSceneParseHandler(mContext);
            // Any exception from factory setup or parsing is logged at error level and swallowed,
            // and execution continues to read the handler's result.
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                parser.parse(inputStream, handler);
            } catch (Exception e) {
                RaveLog.e(TAG, e.getMessage(), e);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    RaveLog.d(TAG, e.getMessage(), e);
                }
            }
            // Read even after a failed parse, so whatever the handler holds at that point is
            // returned and, if non-null, cached. The handler is released only after its result has
            // been taken.
            XMLSceneViewBuilder result = handler.getParseResult();
            handler.release();
            return result;
        }
    }

}
