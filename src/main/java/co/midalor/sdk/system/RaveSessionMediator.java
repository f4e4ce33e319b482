package co.midalor.sdk.system;

import android.content.Context;

import co.midalor.sdk.system.dao.DaoSession;
import co.midalor.sdk.system.net.action.v2.applications.pojo.ApplicationConfigEntity;
import co.midalor.sdk.system.net.action.v2.config.pojo.SdkConfigEntity;
import co.midalor.sdk.system.net.controllers.ManagersController;

/**
 * Holds the context, database session, configs and controller registry shared by the system
 * managers. Setters must run before the getters are used.
 */
public class RaveSessionMediator {

    private static final String TAG = "RaveSessionMediator";
	private Context mContext;
	private DaoSession mDaoSession;
	private ApplicationConfigEntity mAppConfig;
	private SdkConfigEntity mGlobalConfig;
	private ManagersController mManagerController;

    /**
     * @return the mManagerController
     */
    public ManagersController getManagerController() {
        return mManagerController;
    }

    /**
     * @param mgrController the mManagerController to set
     */
    public void setManagersController(ManagersController mgrController) {
        this.mManagerController = mgrController;
    }

    /**
     * Delegates to the ManagersController. Calling this before setManagersController throws a
     * NullPointerException.
     */
    public <T> T getApiController(Class<T> apiController) {
        return this.mManagerController.getController(apiController);
    }
	
	public Context getContext() {
		return mContext;
	}
	
	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setDaoSession(DaoSession daoSession) {
		this.mDaoSession = daoSession;
	}

	public void setApplicationConfig(ApplicationConfigEntity config){
	    this.mAppConfig = config;
	}

	public ApplicationConfigEntity getApplicationConfig() {
        return this.mAppConfig;
    }
	public SdkConfigEntity getGlobalConfig() {
		return mGlobalConfig;
	}

	public void setGlobalConfig(SdkConfigEntity mGlobalConfig) {
		this.mGlobalConfig = mGlobalConfig;
	}

}
