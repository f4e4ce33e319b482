package co.midalor.sdk.internal;

import android.content.Context;
import android.net.Uri;

import co.midalor.sdk.RaveSettings;

public class Constants {
	private static final String TAG = "Constants";
	
	public static final boolean VERBOSE_LOGGING = false;
	public static final String VERSION = "3.12.2";
	public static final String CORE_PROTOCOL_VERSION = "v5";
	
	public static final String CONFIG_RAW_FILE_TYPE = "raw";
	public static final String CONFIG_RAW_FILE_NAME = "config";
	
	/**
	 * These are fully qualified class names held as strings. Renaming or moving one of these
	 * classes is not caught at compile time.
	 */
	public static final String INTERNAL_DEFAULT_PLUGIN_FACEBOOK_CLASS = "co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin";
	public static final String INTERNAL_DEFAULT_PLUGIN_TWITTER_CLASS = "co.midalor.sdk.internal.plugin.RaveTwitterConnectPlugin";
	public static final String INTERNAL_DEFAULT_PLUGIN_PHONEBOOK_CLASS = "co.midalor.sdk.internal.plugin.RavePhonebookConnectPlugin";
	public static final String INTERNAL_DEFAULT_PLUGIN_GOOGLEPLUS_CLASS = "co.midalor.sdk.internal.plugin.RaveGplusConnectPlugin";
	public static final String INTERNAL_DEFAULT_PLUGIN_GOOGLE_CLASS = "co.midalor.sdk.internal.plugin.RaveGoogleConnectPlugin";

	public static final String SETTINGS_CACHE_PREFERENCES_KEY = "settings_cache";
	public static final String LAST_USED_EMAIL_PREFERENCES_KEY = "LastUsedEmail";
	public static final String IS_CONTACTS_CONNECTED_PREFERENCES_KEY = "IsContactsConnected";

    public static final String SHARED_DATA_DIRECTORY  = ".midalor";

	/** the default directory name for the scene server skin **/
	public static final String SKIN_SCENE_SERVER = "scene_server_skin";

	/** the default directory name for the default skin **/
	public static final String SKIN_DEFAULT_DIRECTORY = "gg_skin_default";
	
	/** The key to use for a bundle object which stores the 
	 * file path where the skin that was downloaded is located.
	 */
	public static final String SKIN_FILE_PATH_BUNDLE_KEY = "gg_skin_file_path_bundle_key";

	// name of the skin preferences file
	public static final String SKIN_PREFERENCES_FILE_NAME = "skin_preferences";
	/**
	 * Key for download skin over Wi-Fi shared preference
	 */
	public static final String SKIN_DOWNLOAD_OVER_WIFI_PREFERENCES_KEY = "download_skin_over_wifi_preferences_key";

	/**
	 * Key for download skin over mobile shared preference
	 */
	public static final String SKIN_DOWNLOAD_OVER_MOBILE_PREFERENCES_KEY = "download_skin_over_mobile_preferences_key";
	
	/**
	 * Key for download skin over roaming shared preference
	 */
	public static final String SKIN_DOWNLOAD_OVER_ROAMING_PREFERENCES_KEY = "download_skin_over_roaming_preferences_key";

	/**
	 * The mime-type for skin downloads
	 */
	public static final String SKIN_DOWNLOAD_MIME_TYPE = "gg/skin/mime/type";

	/**
	 * The broadcast action for when the skin download is complete
	 */
	public static final String SKIN_DOWNLOAD_COMPLETE_BROADCAST_ACTION = "co.midalor.sdk.net.action.DOWNLOAD_COMPLETE";

	/**
	 * Default value for allow download over Wi-Fi preference.
	 */
	public static final boolean SKIN_DOWNLOAD_OVER_WIFI_DEFAULT_VALUE = true;
	/**
	 * Default value for allow download over mobile preference.
	 */
	public static final boolean SKIN_DOWNLOAD_OVER_MOBILE_DEFAULT_VALUE = false;
	
	/**
	 * Default value for allow download over Roaming preference.
	 */
	public static final boolean SKIN_DOWNLOAD_OVER_ROAMING_DEFAULT_VALUE = false;
	
	public static final String SKIN_DOWNLOAD_DEFAULT_CACHE_DIRECTORY_PATH = "gg_skin";
	
	@Deprecated
	public static final String SOCIAL_PROVIDER_FACEBOOK  = "Facebook";
	@Deprecated
	public static final String SOCIAL_PROVIDER_TWITTER   = "Twitter";
	@Deprecated
	public static final String SOCIAL_PROVIDER_PHONEBOOK = "Phonebook";
	@Deprecated
	public static final String SOCIAL_PROVIDER_GPLUS		 = "Google+";
	
	/**
	 * The first computed path is cached for the life of the process. Later calls return it
	 * whatever context or directory they pass. Nothing synchronizes access to this field.
	 */
	private static String skinPath = null;
	public static String getSkinDefaultDirectoryPath(Context context)
	{
		return getSkinDefaultDirectoryPath(context, null);
	}
	
	/**
	 * Returns the default directory path for the skin, caching it after the first call.
	 * Defaults to the application's files directory when no directory path is given.
	 * @return a string of a file path to the default skin.
	 */
	public static String getSkinDefaultDirectoryPath(Context context, String directoryPath)
	{
		// Once the path is cached, a different directoryPath or a changed SceneServerHost setting
		// no longer has any effect.
		if (skinPath != null)
			return skinPath;
		
		
		// When no directory is given, the application's private files directory is used.
		if (directoryPath == null) {
		    directoryPath = context.getFilesDir().getAbsolutePath();
		}

		// The directory is parsed as a URI, so it should not contain '?' or '#', which the parser
		// would treat as query or fragment markers.
		Uri baseUri = Uri.parse(directoryPath);
		Uri builtUri = null;
		// With a scene server host configured, the skin subdirectory is scene_server_skin,
		// otherwise gg_skin_default. For example, base /x/files gives /x/files/gg_skin_default.
		if (RaveSettings.get(RaveSettings.General.SceneServerHost) != null)
			builtUri = baseUri.buildUpon().appendPath(SKIN_SCENE_SERVER).build();
		else
			builtUri = baseUri.buildUpon().appendPath(SKIN_DEFAULT_DIRECTORY).build();

		if (builtUri != null)
		    skinPath = builtUri.getPath();
		return skinPath;
	}
}
