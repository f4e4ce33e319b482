package co.midalor.sdk.internal;

import android.content.Context;

import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.net.controllers.ManagersController;

/**
 * Holds the context, database session and controller registry shared by the managers. Setters must run before the getters are used.
 */
public class RaveSessionMediator {

    private static final String TAG = "RaveSessionMediator";
	private Context mContext;
	private DaoSession mDaoSession;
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

}
