package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFriend;

/**
 * A friend read from the cached friends list.
 */
public class RaveFriendImpl extends RaveRelationshipBase implements RaveFriend {
}
