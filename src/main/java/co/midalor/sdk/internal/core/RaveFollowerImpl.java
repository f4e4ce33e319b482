package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFollower;

/**
 * A user read from a cached followers or following list.
 */
public class RaveFollowerImpl extends RaveRelationshipBase implements RaveFollower {
}
