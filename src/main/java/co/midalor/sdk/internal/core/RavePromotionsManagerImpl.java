/*
 * Provides recommended applications, with the data source chosen by login state: logged-in users
 * go through the me manager, others through the common manager. getRecommendedApps reads only the
 * chosen cache and wraps each DAO in a public object. updateRecommendedApps installs the listener
 * as that manager's callback, then requests recommendations with the same (0, 100) arguments the
 * read uses.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveApplication;
import co.midalor.sdk.core.RavePromotionsManager;
import co.midalor.sdk.internal.dao.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the promotions manager for the Rave Social library
 */
public class RavePromotionsManagerImpl extends RaveCoreSupport implements RavePromotionsManager
{
	private static final String TAG = "RavePromotionsManager";
	
	/**
	 * Creates the promotions manager
	 */
	public RavePromotionsManagerImpl(Context context)
	{
		super(context);
	}

	@Override
	public List<RaveApplication> getRecommendedApps() {
		RaveCoreSupport.assertInitialized();
		
		List<Application> applicationDAOs;
		
		if (MidaLor.isLoggedIn())
		{
			// Login state is checked on each call, so reads switch caches after a login or logout;
			// a null result from either cache gives an empty list.
			applicationDAOs = MidaLor.getManager().getMeManager().getCache().loadApps(0, 100);
		}
		else
		{
			applicationDAOs = MidaLor.getManager().getCommonManager().getCache().loadApps(0, 100);
		}
		
		// Turn our DAO objects into public API objects
		List<RaveApplication> resultList = new ArrayList<RaveApplication>();
		if (applicationDAOs != null)
		{
			for (Application application : applicationDAOs)
			{
				resultList.add(new RaveApplicationImpl(application));
			}
		}
		return resultList;
	}

	@Override
	public void updateRecommendedApps(RaveCompletionListener listener) {
		RaveCoreSupport.assertInitialized();
		
		if (MidaLor.isLoggedIn())
		{
			// The callback is set before the request starts, so the listener is attached when the
			// manager reports completion.
			MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
			MidaLor.getManager().getMeManager().getGameRecommendations(0, 100);
		}
		else
		{
			MidaLor.getManager().getCommonManager().setOperationCallback(createCompletionCallback(TAG, listener));
			MidaLor.getManager().getCommonManager().getGameRecommendations(0, 100);
		}
		
	}

}
