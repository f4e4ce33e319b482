package co.midalor.sdk.core;

/**
 * Asks whether the current account is merged into another account that a connect plugin
 * belongs to.
 */
public interface RaveMergePolicy {

	public interface RaveMergeDecisionListener {
		public void mergeDecision(boolean doMerge);
	}

	public void makeUserMergeDecision(RaveMergeUser otherUser, RaveMergeDecisionListener listener);
}
