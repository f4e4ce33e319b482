package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Applications recommended to the user. getRecommendedApps reads the local cache;
 * updateRecommendedApps refreshes it from the server.
 */
public interface RavePromotionsManager {

	public List<RaveApplication> getRecommendedApps();

	public void updateRecommendedApps(RaveCompletionListener listener);
}
