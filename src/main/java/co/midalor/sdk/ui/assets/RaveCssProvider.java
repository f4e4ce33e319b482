/*
 * Lazily parses CSS asset files into qualifier collections and caches one result per file name.
 * The public getCss finds or creates a per-file loader under the provider's lock, then hands off
 * to that loader, whose own synchronized getCss parses the file on the first successful call and
 * reuses the result afterwards. A missing or unparseable file yields null, and because null is not
 * cached, the next request tries again. reset drops every loader, so the next request for any file
 * parses it anew.
 */
package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;

import com.valrabex.cssengine.CSSParser;
import com.valrabex.cssengine.style.Qualifier;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class RaveCssProvider {

    private final RaveAssetsContext mContext;
    /**
     * Maps a file name to its loader; read and written only while holding the provider's monitor.
     */
    private final Map<String, RaveCssLoader> mCssCache;

    public RaveCssProvider(RaveAssetsContext context) {
        mContext = context;
        mCssCache = new HashMap<>();
    }

    public Collection<Qualifier> getCss(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        RaveCssLoader loader;
        // Only the lookup and insertion hold the provider lock, so parsing one file never blocks
        // requests for other files. Two threads asking for the same name get the same loader,
        // whose lock serializes the parse.
        synchronized (this) {
            loader = mCssCache.get(fileName);
            if (loader == null) {
                loader = new RaveCssLoader(mContext, fileName);
                mCssCache.put(fileName, loader);
            }
        }
        return loader.getCss(context);
    }

    public void reset() {
        synchronized (this) {
            mCssCache.clear();
        }
    }

    private static final class RaveCssLoader {
        private static final String TAG = RaveCssLoader.class.getSimpleName();

        private final RaveAssetsContext mContext;
        private final String mFileName;
        /**
         * Stays null until a load succeeds; while null, every getCss call attempts the load again.
         */
        private Collection<Qualifier> mQualifiers;

        public RaveCssLoader(RaveAssetsContext context, String filename) {
            mContext = context;
            mFileName = filename;
        }

        public synchronized Collection<Qualifier> getCss(Context context) {
            if (context == null) {
                return null;
            }
            RaveLog.d(TAG, "getCss: request css for path: \"" + mFileName + "\"");
            if (mQualifiers == null) {
                RaveLog.d(TAG, "getCss: load css for path: \"" + mFileName + "\"");
                mQualifiers = loadCss(context);
            } else {
                RaveLog.d(TAG, "getCss: reuse cached css for path: \"" + mFileName + "\"");
            }
            RaveLog.d(TAG, "getCss: provide css for path: \"" + mFileName + "\"");
            return mQualifiers;
        }

        private Collection<Qualifier> loadCss(Context context) {
            // A null stream means the assets context could not supply the file, and the caller
            // gets null without anything being cached.
            InputStream inputStream = mContext.getFile(context, mFileName);
            if (inputStream == null) {
                return null;
            }
            Collection<Qualifier> qualifiers = null;
            try {
                qualifiers = CSSParser.parseStream(inputStream);
            } catch (Exception e) {
                // a stream that fails to parse yields no qualifiers
                RaveLog.d(TAG, "loadCss: failed to parse css for path: \"" + mFileName + "\"", e);
            } finally {
                // Runs whether parsing succeeded or threw, so the stream is closed on every path
                // after it was opened.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    RaveLog.d(TAG, e.getMessage(), e);
                }
            }
            return qualifiers;
        }
    }

}
