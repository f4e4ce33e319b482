package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;

/**
 * Scene for merging user profiles.
 * The caller needs to provide a {@link RaveMergePolicy.RaveMergeDecisionListener} that receives
 * the merge or cancel decision. The scene has 2 buttons to trigger such action: the "Merge"
 * button to merge the profiles and the "Cancel" button to cancel the profile merge.
 */
public class RaveDemoMergeDecisionScene extends DemoSceneContext {
    /** Name of the scene. */
    public static final String SCENE_NAME = "MergeDecision";

    private static final String TAG = "RaveDemoMergeDecisionScene";

    private UserProfilePictureWidget currentProfilePictureWidget = null;
    private RaveUser currentUser = null;

    private UserProfilePictureWidget otherProfilePictureWidget = null;
    private RaveUser otherUser = null;
    private UserProfilePictureWidget mergeProfilePictureWidget = null;

    private RaveMergePolicy.RaveMergeDecisionListener mergeDecisionListener = null;

    /**
     * Constructor.
     *
     * @param activity Parent activity for the scene.
     */
    public RaveDemoMergeDecisionScene(Activity activity) {
        super(activity);
        addOnTapListeners();
    }

    /**
     * Set the current user profile shown in the scene. Later calls do not refresh views that are
     * already built.
     */
    public void setCurrentUser(RaveUser currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Set the other user profile to merge.
     *
     * @param otherUser Other {@link RaveUser} profile to merge.
     */
    public void setOtherUser(RaveUser otherUser) {
        this.otherUser = otherUser;
    }

    /**
     * Set the listener that is called when the user decides whether to merge the profiles.
     *
     * @param mergeDecisionListener Listener interface to call when user takes the merge decision.
     */
    public void setMergeDecisionListener(RaveMergePolicy.RaveMergeDecisionListener mergeDecisionListener) {
        this.mergeDecisionListener = mergeDecisionListener;
    }

    /**
     * Called from the constructor, so both handlers are registered before any view exists. The
     * string keys identify each tap handler by name.
     */
    private void addOnTapListeners() {
        addOnTapListener("handleMerge", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scene is finished before the decision is reported, so the listener runs with
                // the scene already closed. mergeDecisionListener is called without a null check,
                // so it must be set before either button can be tapped.
                RaveDemoMergeDecisionScene.this.finish();
                mergeDecisionListener.mergeDecision(true);
            }
        });

        addOnTapListener("handleCancel", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as Merge: close the scene first, then report false to cancel the
                // merge.
                RaveDemoMergeDecisionScene.this.finish();
                mergeDecisionListener.mergeDecision(false);
            }
        });
    }

    /**
     * The users are read only here, so setCurrentUser and setOtherUser must be called before the
     * scene view is created. A null user leaves its views as laid out, and any widget or view not
     * found in the layout is skipped.
     */
    @Override
    public void onSceneViewCreated(ViewGroup parent) {
        if (null != currentUser) {
            currentProfilePictureWidget = (UserProfilePictureWidget)findWidgetById("current-user-profile", UserProfilePictureWidget.class);
            if (null != currentProfilePictureWidget) {
                currentProfilePictureWidget.setUser(currentUser);
            }

            TextView txtDisplayName = (TextView)findViewByXMLId("current-user-displayname");
            if (null != txtDisplayName)
                txtDisplayName.setText(currentUser.getDisplayName());

            TextView txtEmail = (TextView)findViewByXMLId("current-user-email");
            if (null != txtEmail)
                txtEmail.setText(currentUser.getEmail());
        }

        if (null != otherUser) {
            otherProfilePictureWidget = (UserProfilePictureWidget)findWidgetById("other-user-profile", UserProfilePictureWidget.class);
            if (null != otherProfilePictureWidget) {
                otherProfilePictureWidget.setUser(otherUser);
            }

            TextView txtDisplayName = (TextView)findViewByXMLId("other-user-displayname");
            if (null != txtDisplayName)
                txtDisplayName.setText(otherUser.getDisplayName());

            TextView txtEmail = (TextView)findViewByXMLId("other-user-email");
            if (null != txtEmail)
                txtEmail.setText(otherUser.getEmail());

            // The merge picture is filled only when otherUser is set.
            mergeProfilePictureWidget = (UserProfilePictureWidget)findWidgetById("merge-user-profile", UserProfilePictureWidget.class);
            if (null !=  mergeProfilePictureWidget) {
                mergeProfilePictureWidget.setUser(otherUser);
            }
        }
    }

    @Override
    protected String getCSSResourceFileName() {
        return "demoscenepack/MergeDecisionScene.css";
    }

    @Override
    protected String getXmlResourceFileName() {
        return "demoscenepack/MergeDecisionScene.xml";
    }
}
