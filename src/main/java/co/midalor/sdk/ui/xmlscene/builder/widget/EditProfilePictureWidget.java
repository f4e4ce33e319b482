/*
 * The tap asks the scene context to start a picker with PICK_PICTURE_REQUEST_CODE, and the scene
 * must pass the result back to onActivityResult, which filters on that code. The copied file's
 * path goes to the listener, and the scene then gives that path to uploadPhoto. Without a scene
 * context the tap does nothing; without a listener the result is ignored.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The profile picture with an "add picture" button: the "addPicture" tap lets the user pick an
 * image, which is copied to a local file and handed to the listener; uploadPhoto then makes that
 * file the current user's profile picture.
 */
public class EditProfilePictureWidget extends AbsPWidgetBuilder {
    private static final String TAG = "EditProfilePictureWidget";
    public static final String PEGASUS_XML_TAG = "edit-profile-picture-widget";
    /**
     * The request code for the picker. onActivityResult ignores results that carry any other code.
     */
    public static final int PICK_PICTURE_REQUEST_CODE = 0x5e1f;

    private RaveSceneContext sceneContext;
    private ProfilePictureListener listener;

    public interface ProfilePictureListener {
        void onError(RaveException e);

        void profilePictureSelected(String localFilePath);
    }

    public EditProfilePictureWidget() {
        addOnTapListener("addPicture", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sceneContext != null) {
                    // GET_CONTENT with an image type lets any app that offers images answer, and
                    // the picked item comes back as a URI in the result data.
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    sceneContext.startActivityForResult(pick, PICK_PICTURE_REQUEST_CODE);
                }
            }
        });
    }

    public void setSceneContext(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;
    }

    public void setListener(ProfilePictureListener listener) {
        this.listener = listener;
    }

    /**
     * A picked image is copied into the app's cache, and the listener gets the copy's path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, a canceled pick, a missing URI or a missing listener all end
        // here with no callback.
        if (requestCode != PICK_PICTURE_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || listener == null) {
            return;
        }
        // The name is fixed, so each pick overwrites the previous copy.
        File file = new File(sceneContext.getContext().getCacheDir(), "profile_picture.jpg");
        // Both streams close when the block ends, even on failure.
        try (InputStream in = sceneContext.getContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the copy.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any read or write failure is logged and reported to the listener in place of a path.
            RaveLog.e(TAG, "Could not read the picked picture", e);
            listener.onError(new RaveException(e));
            return;
        }
        listener.profilePictureSelected(file.getAbsolutePath());
    }

    public void uploadPhoto(String localFilePath, RaveCompletionListener completionListener) {
        // The completion listener gets the upload's outcome from the users manager.
        MidaLor.usersManager.pushProfilePicture(localFilePath, completionListener);
    }
}
