/*
 * Resolves a user merge by opening a merge decision scene on the current activity, loaded with the
 * remote user and the current user. The scene, not this method, reports the decision through the
 * listener.
 */
package co.midalor.demoscenepack;

import co.midalor.demoscenepack.ui.scene.impl.RaveDemoMergeDecisionScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;

public class RaveDemoMergePolicy implements RaveMergePolicy {

    @Override
    public void makeUserMergeDecision(RaveMergeUser remoteUser, RaveMergeDecisionListener listener) {
        RaveDemoMergeDecisionScene scene = new RaveDemoMergeDecisionScene(MidaLor.getManager().getCurrentActivity());
        scene.setOtherUser(remoteUser);
        scene.setCurrentUser(MidaLor.getCurrentUser());
        scene.setMergeDecisionListener(listener);
        scene.show();
    }
}
