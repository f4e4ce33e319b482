/*
 * Builds Apache HTTP requests for the Rave server from the action held by the base class. The URL
 * is the host, scheme and port of the RaveServerURL setting plus a versioned path and the action's
 * query. The body is the action's entity, sent either as JSON or as a multipart upload of an image
 * file. Fixed headers carry the session, a timestamp, the app id, the locale and a device user
 * agent. getRequestMethod is the entry point: it reads the image file when one is needed and hands
 * off to initHttpMethod, which calls initEntity for every method that carries a body.
 */
package co.midalor.sdk.internal.net.servers.rave;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction.ActionMethod;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction.ContentType;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class RaveServer extends AbsServer {
	
    public static final String TAG_SIG = "SIG";
	private static final String TAG = RaveServer.class.getSimpleName();
	private static final String HMAC_SHA1_ALGORITHM  = "HmacSHA1";
	private static final String SIG_PATTERN = "%s\n%d\n%s\n%s";
	private static final int DEF_KEY_LEN = 128;
	private static final int DEF_TIMEOUT = 30000;
	/**
	 * Filled in by the constructor with the SDK version, OS release, screen density, model,
	 * manufacturer and the screen size in pixels.
	 */
	private static final String USER_AGENT_PATTERN = "MidaLor/%s;Android/%s;Density/%s;Device/%s;Manufacturer/%s;ScreenWidth/%d;ScreenHeight/%d";
	private final String mHost;
	private final String mVersion;
	private final String mScheme;
    private String raveAppId;	
	private final int mPort;
	private Locale mLocale;
	private String mUserAgent;
	
	public RaveServer(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;

		// With metrics of 1920x1080 at ROTATION_90, the swap makes the agent report
		// ScreenWidth/1080 and ScreenHeight/1920, the same values as 1080x1920 at ROTATION_0.
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			displayWidth = metrics.heightPixels;
			displayHeight = metrics.widthPixels;
		}

		// Every space becomes an underscore, so a model named "A B" appears as Device/A_B.
		mUserAgent = String.format(USER_AGENT_PATTERN, "3.12.2", Build.VERSION.RELEASE, metrics.density, Build.MODEL, Build.MANUFACTURER, displayWidth, displayHeight).replace(' ', '_');
		RaveLog.d(TAG, "User Agent:" + mUserAgent);
        
		String urlStr = RaveSettings.get("RaveServerURL");
		URL url = null;
		try {
			// A malformed RaveServerURL makes construction fail with a RuntimeException. Only
			// host, scheme and port are kept, so any path in the setting is dropped.
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			throw new RuntimeException("RaveServerURL ["+urlStr+"] malformed");
		}
		mHost = url.getHost();
		// Every request path starts with this API version.
		mVersion = "v5";
		mScheme = url.getProtocol();
		// getPort returns -1 when the setting names no port, and URIUtils.createURI then writes no
		// port into the URL.
		mPort = url.getPort();
		mLocale = Locale.getDefault();
        raveAppId = RaveSettings.get("RaveApplicationID");
	}

    @Override
    protected void initJsonMixInRegistry() {
        RaveJsonMixInRegistry.instance().configure(pObjMapper);
    }

    /**
     * Joins the version, endpoint and action path with slashes and skips any part that is empty or
     * null. ("v5", "users", "me") gives "v5/users/me", and ("v5", null, "me") gives "v5/me".
     */
    private String getPath(String apiVersion, String endpoint, String actionPath) {
		StringBuilder builder = new StringBuilder();
		builder.append(apiVersion);
		if (!TextUtils.isEmpty(endpoint)) {
			builder.append('/');
			builder.append(endpoint);
		}
		if (!TextUtils.isEmpty(actionPath)) {
			builder.append('/');
			builder.append(actionPath);
		}
		return builder.toString();
	}

    protected String getUrl(String endpoint, IAction<?> action) throws URISyntaxException {
		// Characters a path may not hold (a space in a key) are escaped; the query comes encoded.
		String path = new URI(null, null, "/" + getPath(mVersion, endpoint, action.getPath()), null).getRawPath();
		// For endpoint "users" and action path "my key" the path is /v5/users/my%20key. Here it is
		// joined with the scheme, host, port and the action's query parameters.
		URI uri = URIUtils.createURI(mScheme, mHost, mPort, path, action.getQueryParams(), null);
		return uri.toString();
	}

    /**
     * Sets the request body and returns the text that is logged as the body. For JSON and any
     * other type that is the JSON of data[0]. For IMAGE it is the JSON of the entity, or empty
     * when the entity is null, while the multipart parts carry the payload. IMAGE expects data to
     * hold the entity, the image path and the file bytes, in that order.
     */
    private String initEntity(HttpEntityEnclosingRequestBase method, ContentType ct, Object... data) throws Exception {
		String reqData = new String();
		switch(ct) {
		case IMAGE:
			RaveLog.d(TAG, "initEntity entity:" + Arrays.toString(data));

			String imageUrl = (String) data[1];

			// Only a three-letter extension at the very end is used. "a/photo.jpg" gives jpg,
			// while "a/photo.jpeg" or a path without a dot falls back to png.
			int dotPos = imageUrl.lastIndexOf('.');
			String fileType = "png";
			if (dotPos != -1 && dotPos + 4 == imageUrl.length()) {
				fileType = imageUrl.substring(dotPos + 1);
			}
			RaveLog.d(TAG, "imageUrl:" + imageUrl + " fileType:" + fileType);

			MultipartEntity entity = new MultipartEntity();

			entity.addPart("picture", new ByteArrayBody((byte[])data[2], "image/" + fileType, imageUrl));

			if (data[0] != null) {
				reqData = pObjMapper.writeValueAsString(data[0]);

				// Each top-level field of the serialized entity becomes its own text part, and
				// fields whose string value is empty are left out.
				JSONObject obj = new JSONObject(reqData);

				Iterator<String> iter = obj.keys();
				while(iter.hasNext()) {
					String key = iter.next();
					String value = obj.getString(key);
					RaveLog.d(TAG, "string entity key:" + key + " value:" + value);

					if (!TextUtils.isEmpty(value)) {
						entity.addPart(key, new StringBody(value));
					}
				}
				String pictureValue = new URI(imageUrl).getRawAuthority();

				RaveLog.d(TAG, "string picture value:"+pictureValue);

				if (!TextUtils.isEmpty(pictureValue)) {
					entity.addPart("picture", new StringBody(pictureValue));
				}
			}
			method.setEntity(entity);

			// The multipart entity supplies its own Content-Type, which includes the boundary;
			// that is why initHttpMethod skips this header for IMAGE.
			method.setHeader(entity.getContentType());
			break;
		case JSON:
		default:
			reqData = pObjMapper.writeValueAsString(data[0]);
			StringEntity reqEnt = new StringEntity(reqData);
			method.setEntity(reqEnt);
			break;
		}
		GGTextUtils.print(TAG, "REQUEST BODY:", reqData);
		return reqData;
	}

    /**
     * GET and the default case get no body and ignore data, while POST, PUT and DELETE get one
     * from initEntity. DELETE uses the local subclass so that it can carry an entity.
     */
    private HttpRequestBase initHttpMethod(String url, ActionMethod am, ContentType ct, String sid, Object... data) throws Exception {		
		HttpRequestBase ret;
		switch(am) {
		case GET: ret = new HttpGet(url); break;
		case POST:
			HttpPost post = new HttpPost(url);
			ret = post;
			initEntity(post, ct, data);
			break;
		case PUT:
			HttpPut put = new HttpPut(url);
			ret = put;
			initEntity(put, ct, data);
			break;
		case DELETE:
			HttpDeleteWithBody delete = new HttpDeleteWithBody(url);
			ret = delete;
			initEntity(delete, ct, data);

			break;
		default: ret = new HttpGet(url); break;
		}
		if (ct != ContentType.IMAGE) {
			ret.setHeader("Content-type", ct.getContentType());
		}
		// Session headers are only sent when a sid is present
		if(!TextUtils.isEmpty(sid)) {
			RaveLog.d(TAG, "SID=" + sid);
			ret.setHeader("Sid", sid);
			ret.setHeader("Use-Token", "True");
		}
		// Whole seconds since the epoch, narrowed to int: 1,700,000,000,123 ms becomes
		// "1700000000".
		int time = (int) (Calendar.getInstance().getTimeInMillis()/1000L);
		ret.setHeader("Timestamp", Integer.toString(time));
		ret.setHeader("Rave-App-UUID", raveAppId);

		// Uses addHeader rather than setHeader, so this value is appended beside any header of the
		// same name.
		ret.addHeader("Rave-FB-GA", "2.0");
		return ret;
	}

    @Override
    @SneakyThrows
    public HttpRequestBase getRequestMethod(Bundle extra) {
		// Runs before pAction and pRequestEntity are read below.
		super.setupInitData(extra);
		HttpRequestBase ret = null;
		try {
			String url = getUrl(extra.getString("API_PATH_PARAM"), pAction);
			RaveLog.d(TAG, "Request url:"+url);
			if (pAction.getContentType() == ContentType.IMAGE) {
				AbsActionWithImage action = (AbsActionWithImage)pAction;
				
				String imageUrl = action.getImageUrl();
				
				RaveLog.d(TAG, "imageUrl:" + imageUrl);

				byte[] fileByteArray = null;
				File file = new File(imageUrl);
				// If the file is absent, the error is logged, only the entity is passed on, and
				// the request is still built.
				if (file.exists()) {
					RaveLog.d(TAG, "imageUrl:" + imageUrl + " exists");

					int bytes = (int)file.length();
					fileByteArray = new byte[bytes];
					RaveLog.d(TAG, "fileByteArray:"+bytes);

					FileInputStream in = null;
					try {
						in = new FileInputStream(file);
						in.read(fileByteArray);

					} catch (IOException e) {
						RaveLog.e(TAG, null, e);
					} finally {
						if (in != null) {
							in.close();
						}
					}
					RaveLog.d(TAG, "imageUrl:" + imageUrl + " bytes:" + bytes);
					ret = initHttpMethod(url, pAction.getMethod(), pAction.getContentType(), extra.getString("SID_PARAM"), pRequestEntity, imageUrl, fileByteArray);
				} else {
					RaveLog.e(TAG, "No image file found at "+imageUrl);
					ret = initHttpMethod(url, pAction.getMethod(), pAction.getContentType(), extra.getString("SID_PARAM"), pRequestEntity);
				}
			} else {
				ret = initHttpMethod(url, pAction.getMethod(), pAction.getContentType(), extra.getString("SID_PARAM"), pRequestEntity);
			}
			// Accept-Language uses the locale captured in the constructor, in Locale.toString form
			// such as en_US.
			ret.addHeader("Accept-Language", mLocale.toString());
			ret.addHeader("User-Agent", mUserAgent);
		} catch (Exception e) {
			RaveLog.e(TAG, "Error performing HTTP request", e);
		}
		return ret;
	}
	
	/**
	 * Apache's HttpDelete cannot carry an entity. This subclass of the entity-enclosing base
	 * reports DELETE as its method, which lets initEntity attach a body.
	 */
	private class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
		public static final String METHOD_NAME = "DELETE";
		
		public HttpDeleteWithBody(final String uri) {
			super();
			setURI(URI.create(uri));
		}
		public HttpDeleteWithBody(final URI uri) {
			super();
			setURI(uri);
		}
		public HttpDeleteWithBody() {
			super();
		}
		
		@Override
		public String getMethod() {
			return METHOD_NAME;
		}
	}
}
