/*
 * Reads one activity feed, whose kind is chosen by a FeedType set before getPath builds the path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * GET me/activities/<feed type>: an activity feed.
 */
public class GetActivities extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "activities";

    private FeedType feedType;

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    public GetActivities() {
        super(PATH, ActionMethod.GET, BaseResponseEntity.class);
    }

    @Override
    public String getPath() {
        // Uses the enum constant's name in lower case, so a constant named FOO_BAR would give
        // activities/foo_bar; a null feedType throws NullPointerException here.
        return PATH + "/" + feedType.name().toLowerCase();
    }
}
