/*
 * Builds and holds the SDK's runtime pieces. The constructor opens the local database and fills
 * one RaveSessionMediator that every API manager shares; one RaveMeCache is shared by the me,
 * common and groups managers. The static createManagers runs once. It registers the scene tags and
 * fills MidaLor's public manager fields. initialize then starts each of those managers, so
 * createManagers must have run first. The authentication manager's completion starts config
 * polling and the scene client and reaches the caller. onStart and onStop track the current
 * activity, and the login-provider methods map connect plugins to cached LoginProvider objects on
 * demand.
 */
package co.midalor.sdk.internal;

import android.app.Activity;
import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.cache.RaveCachePolicy;
import co.midalor.sdk.internal.core.RaveAppDataKeysManagerImpl;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveContactsManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreManager;
import co.midalor.sdk.internal.core.RaveFollowersManagerImpl;
import co.midalor.sdk.internal.core.RaveFriendsManagerImpl;
import co.midalor.sdk.internal.core.RaveGiftsManagerImpl;
import co.midalor.sdk.internal.core.RaveGroupsManagerImpl;
import co.midalor.sdk.internal.core.RaveLeaderboardsManagerImpl;
import co.midalor.sdk.internal.core.RavePromotionsManagerImpl;
import co.midalor.sdk.internal.core.RaveSharingManagerImpl;
import co.midalor.sdk.internal.core.RaveTwoFactorAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveUsersManagerImpl;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.sdk.ui.RaveSceneClient;
import co.midalor.sdk.ui.RaveSceneViewManager;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.google.GoogleLoginWidgetBuilder;
import co.midalor.sdk.ui.xmlscene.attr.CSSFilesAttribute;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GPlusConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.PhoneBookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwoFactorAuthenticationWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrabex.cssengine.CSSEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What MidaLor.getManager() returns once the SDK is started: the local store, the server gateway,
 * the managers of the action pipeline, the cache policy and the activity the SDK shows its dialogs
 * on. It also makes the public managers (MidaLor's fields) and initializes them.
 */
public class RaveSystemManager {
    private static final String TAG = "RaveSystemManager";

    /**
     * File name of the SQLite store opened through DevOpenHelper; a different name opens a
     * different, empty store.
     */
    private static final String DATABASE_NAME = "midalor.db";

    /**
     * Static, so it is shared by every instance and outlives this object. initialize sets it and
     * nothing in this class clears it. onStart reads it to decide whether the session is checked.
     */
    private static boolean initializedInternal;

    private final Context context;
    /**
     * Null from the stop of the current activity until the next onStart.
     */
    private Activity currentActivity;
    private final RaveSessionMediator mediator;
    private final RaveServerGateway serverGateway;
    private final RaveApplicationManager applicationManager;
    private final RaveMeManager meManager;
    private final RaveCommonManager commonManager;
    private final RaveGroupsApiManager groupsApiManager;
    private final RaveUsersApiManager usersManager;
    private final RaveCachePolicy cachePolicy;
    private final RaveSceneViewManager sceneViewManager;
    private final RaveConfigManager configManager;
    /**
     * Set once by startConfigPolling, so later initialize calls do not start a second alarm
     * service.
     */
    private boolean pollingStarted;
    /**
     * Stays null until authentication completes with a SceneServerHost setting present.
     */
    private RaveSceneClient sceneClient;
    /**
     * Keyed by plugin key name when filled through getLoginProvider, and by provider type through
     * addLoginProvider; the synchronized methods guard this HashMap.
     */
    private final Map<String, LoginProvider> loginProviders = new HashMap<String, LoginProvider>();

    public RaveSystemManager(Context context) {
        this.context = context;

        // The mediator gets its context, DAO session and controller before any API manager is
        // built on it, so every manager sees the same store and controller.
        mediator = new RaveSessionMediator();
        mediator.setContext(context);
        // getWritableDatabase creates or opens the file on the calling thread when this object is
        // constructed.
        mediator.setDaoSession(new DaoMaster(new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null).getWritableDatabase()).newSession());
        serverGateway = new RaveServerGateway(context);
        mediator.setManagersController(new ManagersController(context));
        applicationManager = new RaveApplicationManager(mediator);
        // One cache instance is passed to three managers, so a change made through one of them is
        // seen by the other two.
        RaveMeCache cache = new RaveMeCache(mediator);
        meManager = new RaveMeManager(mediator, cache);
        commonManager = new RaveCommonManager(mediator, cache);
        groupsApiManager = new RaveGroupsApiManager(mediator, cache);
        usersManager = new RaveUsersApiManager(mediator);
        cachePolicy = new RaveCachePolicy(context);
        sceneViewManager = new RaveSceneViewManager(context);
        configManager = new RaveConfigManager();
    }

    /**
     * Makes the public managers once, in the order their constructors need: the users manager
     * first, because the app data keys manager observes the current user. They exist from the
     * first activity start on; the SDK itself starts with initializeRaveWithConfig.
     */
    public static synchronized void createManagers(Context context) {
        // Makes repeat calls do nothing; the method is synchronized, so a concurrent second caller
        // waits and then returns here.
        if (MidaLor.usersManager != null) {
            return;
        }
        // Scenes and their stylesheets come from the SDK's skin.
        CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());
        // The welcome-back toast tag is registered here, apart from the tags in
        // registerSceneExtensions.
        XMLSceneViewFactory.getInstance().addBuilder(WelcomeBackToastWidget.PEGASUS_XML_TAG, WelcomeBackToastWidget.class);
        registerSceneExtensions();
        // Leaves alone an image loader the host app has already configured; the default
        // configuration is used only when none exists.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        MidaLor.usersManager = new RaveUsersManagerImpl(context);
        MidaLor.authenticationManager = new RaveAuthenticationManagerImpl(context);
        MidaLor.friendsManager = new RaveFriendsManagerImpl(context);
        MidaLor.followersManager = new RaveFollowersManagerImpl(context);
        MidaLor.groupsManager = new RaveGroupsManagerImpl(context);
        MidaLor.contactsManager = new RaveContactsManagerImpl(context);
        MidaLor.sharingManager = new RaveSharingManagerImpl(context);
        MidaLor.giftsManager = new RaveGiftsManagerImpl(context);
        MidaLor.leaderboardsManager = new RaveLeaderboardsManagerImpl(context);
        MidaLor.twoFactorAuthenticationManager = new RaveTwoFactorAuthenticationManagerImpl(context);
        MidaLor.appDataKeysManager = new RaveAppDataKeysManagerImpl(context);
        MidaLor.promotionsManager = new RavePromotionsManagerImpl(context);
    }

    /**
     * The SDK's own tags and attributes, which its scene files and the scene packs' files use.
     */
    private static void registerSceneExtensions() {
        // Registers the attribute that names a scene's stylesheet files, so that scene XML can use
        // it.
        XMLSceneAttributeFactory.getInstance().addAttribute(CSSFilesAttribute.ATTRIBUTE_NAME, CSSFilesAttribute.class);
        XMLSceneViewFactory factory = XMLSceneViewFactory.getInstance();
        // Each builder is keyed by its class's PEGASUS_XML_TAG, and the factory builds that class
        // for a scene element with that tag.
        factory.addBuilder(RaveConnectFriendsWidget.PEGASUS_XML_TAG, RaveConnectFriendsWidget.class);
        factory.addBuilder(TwoFactorAuthenticationWidget.PEGASUS_XML_TAG, TwoFactorAuthenticationWidget.class);
        factory.addBuilder(FacebookLoginWidgetBuilder.PEGASUS_XML_TAG, FacebookLoginWidgetBuilder.class);
        factory.addBuilder(GoogleLoginWidgetBuilder.PEGASUS_XML_TAG, GoogleLoginWidgetBuilder.class);
        factory.addBuilder(UserProfilePictureWidget.PEGASUS_XML_TAG, UserProfilePictureWidget.class);
        factory.addBuilder(EditProfilePictureWidget.PEGASUS_XML_TAG, EditProfilePictureWidget.class);
        factory.addBuilder(FacebookConnectWidget.PEGASUS_XML_TAG, FacebookConnectWidget.class);
        factory.addBuilder(GPlusConnectWidget.PEGASUS_XML_TAG, GPlusConnectWidget.class);
        factory.addBuilder(PhoneBookConnectWidget.PEGASUS_XML_TAG, PhoneBookConnectWidget.class);
        factory.addBuilder(RaveConnectWidget.PEGASUS_XML_TAG, RaveConnectWidget.class);
    }

    /**
     * True once the SDK's initialization has begun: the store is open and the managers exist.
     */
    public static boolean isInitializedInternal() {
        return initializedInternal;
    }

    /**
     * Initializes every manager; the authentication manager gets the session, and its result is
     * the listener's. Then the config polling starts, when RaveConfigUpdateInterval is set.
     */
    public void initialize(final RaveCompletionListener listener) {
        // Set before any manager starts, so an onStart arriving while initialization is still
        // running already triggers the session check.
        initializedInternal = true;
        // The authentication manager is left out of this list; it is started separately below,
        // because its listener decides when the SDK start completes.
        Object[] managers = {MidaLor.usersManager, MidaLor.friendsManager, MidaLor.followersManager, MidaLor.groupsManager,
                MidaLor.contactsManager, MidaLor.sharingManager, MidaLor.giftsManager, MidaLor.leaderboardsManager,
                MidaLor.twoFactorAuthenticationManager, MidaLor.appDataKeysManager, MidaLor.promotionsManager};
        // Each manager gets a null listener, so none of their results is awaited before
        // authentication starts.
        for (Object manager : managers) {
            ((RaveCoreManager) manager).onRaveInit(null);
        }
        ((RaveCoreManager) MidaLor.authenticationManager).onRaveInit(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                // Runs whether or not authentication failed; the error is only handed on to the
                // caller's listener.
                startConfigPolling();
                startSceneClient();
                if (listener != null) {
                    listener.onComplete(error);
                }
            }
        });
    }

    /**
     * With a scene server set (SceneServerHost), the skin follows the files it serves.
     */
    private void startSceneClient() {
        // The null check keeps a repeated initialize from making a second client, and no client is
        // made without a scene server host.
        if (sceneClient == null && RaveSettings.get(RaveSettings.General.SceneServerHost) != null) {
            sceneClient = new RaveSceneClient(context);
            sceneClient.start();
        }
    }

    private void startConfigPolling() {
        // A zero or negative interval turns polling off. For example, an interval of 0 returns
        // here and leaves pollingStarted false, so a later call rechecks the setting.
        if (pollingStarted || RaveSettings.getAsInteger("RaveConfigUpdateInterval") <= 0) {
            return;
        }
        // Set before the start attempt, so if the alarm service throws, the failure is only logged
        // and later calls do not try again.
        pollingStarted = true;
        ConfigAlarmServiceController service = ConfigAlarmServiceController.getInstance();
        // The service gets its mediator and config manager before it is started.
        service.initService(context, mediator, configManager);
        try {
            service.startAlarmService(context);
        } catch (Exception e) {
            RaveLog.e(TAG, "Could not start the config polling", e);
        }
    }

    /**
     * The SDK follows the started activity: its scenes and the connect plugins move to it, and the
     * session is checked.
     */
    public void onStart(Activity activity) {
        // The activity is stored even before initialization, so dialogs have a host as soon as the
        // SDK starts.
        currentActivity = activity;
        sceneViewManager.onStart(activity);
        // Before initialize has run there is no session to check, so only the scene view manager
        // follows the activity.
        if (initializedInternal) {
            ((RaveCoreAuthentication) MidaLor.authenticationManager).onStart(null);
        }
    }

    /**
     * A stopped activity is no longer the one the SDK shows its dialogs on.
     */
    public void onStop(Activity activity) {
        // Only a stop of the tracked activity, or a null argument, clears it. For example, if A
        // starts, then B starts, then A stops, B stays current.
        if (activity == null || activity == currentActivity) {
            sceneViewManager.onStop();
            currentActivity = null;
        }
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public RaveSessionMediator getMediator() {
        return mediator;
    }

    public RaveServerGateway getServerGateway() {
        return serverGateway;
    }

    public RaveApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public RaveMeManager getMeManager() {
        return meManager;
    }

    public RaveCommonManager getCommonManager() {
        return commonManager;
    }

    public RaveGroupsApiManager getGroupsApiManager() {
        return groupsApiManager;
    }

    public RaveUsersApiManager getUsersManager() {
        return usersManager;
    }

    /**
     * The scene server's client, or null when no SceneServerHost is set.
     */
    public RaveSceneClient getSceneClient() {
        return sceneClient;
    }

    public RaveSceneViewManager getSceneViewManager() {
        return sceneViewManager;
    }

    public RaveCachePolicy getCachePolicy() {
        return cachePolicy;
    }

    /**
     * The older login-provider API: the login of the registered connect plugin, or null when no
     * plugin has that key.
     */
    public synchronized LoginProvider getLoginProvider(String pluginKeyName) {
        // Providers are made on first request and cached, so repeated calls for one key return the
        // same object.
        LoginProvider provider = loginProviders.get(pluginKeyName);
        // No provider is made, and null is returned, for a key with no registered connect plugin.
        if (provider == null && MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) != null) {
            provider = new LoginProvider(pluginKeyName);
            loginProviders.put(pluginKeyName, provider);
        }
        return provider;
    }

    /** The logins of all registered connect plugins. */
    public List<LoginProvider> getLoginProviders() {
        List<LoginProvider> providers = new ArrayList<LoginProvider>();
        // Yields one entry per registered plugin, in the order getConnectPlugins returns them,
        // each taken through the cache in getLoginProvider.
        for (Object plugin : MidaLor.authenticationManager.getConnectPlugins()) {
            providers.add(getLoginProvider(((RaveConnectPlugin) plugin).getKeyName()));
        }
        return providers;
    }

    /** Gives a plugin's login a provider of its own kind. */
    public synchronized void addLoginProvider(LoginProvider provider) {
        // Replaces any provider already cached under the same type, including one made on demand
        // by getLoginProvider.
        loginProviders.put(provider.getType(), provider);
    }

    public RaveCoreAuthentication getLoginManager() {
        return (RaveCoreAuthentication) MidaLor.authenticationManager;
    }

    /**
     * Logs the plugin out on the device; the server's link to it stays.
     */
    public void logOutOfPlugin(String pluginKeyName, RaveCompletionListener listener) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        RaveException error = null;
        // An unknown key is reported through the listener as an error rather than thrown.
        if (plugin == null) {
            error = new RaveException("No connect plugin " + pluginKeyName);
        } else {
            plugin.logOut();
        }
        // The listener runs on the calling thread before this method returns.
        if (listener != null) {
            listener.onComplete(error);
        }
    }
}
