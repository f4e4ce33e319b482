/*
 * Lets the user set a profile picture from the gallery or the camera, and uploads it. Each tap
 * launches an external activity, and its request code tells onActivityResult which kind of result
 * it got. Each OK result is written to a new temp JPEG in the app cache directory. That file is
 * uploaded through pushProfilePicture and deleted when the upload finishes, whether it succeeds or
 * fails. A successful upload sets mWasPhotoUploaded. When the scene stops after finishing, that
 * flag is passed to the UploadPhotoSceneListener. Tapping signUp finishes the scene whether or not
 * anything was uploaded.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.scenes.UploadPhotoSceneListener;
import co.midalor.sdk.util.Files;
import co.midalor.util.logger.RaveLog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <h2>UploadProfilePhotoScene</h2>
 * <p/>
 * <p>
 * A scene defined in XML under raw/sceneXML named UploadProfilePhotoScene that allows user to upload a profile photo
 * </p>
 * <p/>
 * 
 * 
 */
@SuppressWarnings("javadoc")
public class UploadProfilePhotoScene extends ModalWindowScene {
  private static final String               TAG                               = UploadProfilePhotoScene.class.getSimpleName();
  public static final String                SCENE_NAME                        = "UploadPhoto";
  public static final String                FRAGMENT_TAG                      = "uploadphoto";

  /**
   * These two codes only need to differ from each other. onActivityResult branches on them.
   */
  protected static final int                CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
  protected static final int                GET_IMAGE_ACTIVITY_REQUEST_CODE   = 200;

  /**
   * Replaced on every OK result. The upload callback deletes whichever file the field holds when
   * it runs.
   */
  private File                              tempImgFile;

  private UploadPhotoSceneListener          uploadListener;
  private boolean                           mWasPhotoUploaded                 = false;

  public UploadProfilePhotoScene(Activity context) {
    super(context);
    // These listeners are registered in the constructor, before the view exists. Their names must
    // match tap handlers declared in UserPictureScene.xml.
    addOnTapListener("uploadPhoto", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        launchPhotoIntent();
      }
    });

    addOnTapListener("useCamera", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        launchCameraIntent();
      }
    });

    addOnTapListener("signUp", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  protected String getXmlResourceFileName() {
    return "UserPictureScene.xml";
  }

  @Override
  protected String getCSSResourceFileName() {
    return "UserPictureScene.css";
  }

  @SuppressWarnings("unused")
  @Override
  public void onSceneViewCreated(ViewGroup rootView) {
    // Intentionally blank
  }

  @SuppressWarnings("resource")
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that are cancelled or failed are ignored, so no temp file is created and nothing is
    // uploaded.
    if (resultCode == Activity.RESULT_OK) {
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;

      try {
        // The file is created before the request code is checked, so every OK result allocates
        // one, even if neither branch then writes to it.
        tempImgFile = File.createTempFile("IMG_", ".jpg", Files.getApplicationCacheDir(getActivity()));
        fos = new FileOutputStream(tempImgFile);
        bos = new BufferedOutputStream(fos);

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
          if (data != null && tempImgFile != null) {
            // The camera branch uses the bitmap in the intent extras under "data". It is shown in
            // the view and then compressed to JPEG at quality 90.
            Bitmap bmp = (Bitmap) data.getExtras().get("data");

            ImageView imageView = (ImageView) findViewByXMLId("user-picture-view");
            imageView.setImageBitmap(bmp);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            // The flush is needed because the upload starts here, while the streams are only
            // closed later in the finally block.
            bos.flush();

            uploadPhoto(tempImgFile.getPath());
          }
        } else if (requestCode == GET_IMAGE_ACTIVITY_REQUEST_CODE) {
          if (data != null) {
            Uri imageUri = data.getData();
            ImageView imageView = (ImageView) findViewByXMLId("user-picture-view");
            ImageLoader.getInstance().displayImage(imageUri.toString(), imageView);


            InputStream istream = null;

            try {
              istream = getActivity().getContentResolver().openInputStream(imageUri);
              // The picked image's bytes are copied straight to fos without the buffer, so they
              // reach the file before the upload reads it.
              IoUtils.copyStream(istream, fos);
            } finally {
              if (istream != null)
                istream.close();
            }

            uploadPhoto(tempImgFile.getPath());
          }
        }

      } catch (IOException e) {
        RaveLog.e(TAG, e.getMessage(), e);
      } finally {
        try {
          if (bos != null)
            bos.close();
          if (fos != null)
            fos.close();
        } catch (IOException e) {
          RaveLog.e(TAG, e.getMessage(), e);
        }
      }
    }


  }

  @Override
  public void onStop() {
    super.onStop();

    // Only reports completion once the scene is finished, not on every stop, such as when the
    // picker or camera activity covers it.
    if (isFinished()) {
      doCallback(mWasPhotoUploaded);
    }
  }

  private void launchPhotoIntent() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(intent, GET_IMAGE_ACTIVITY_REQUEST_CODE);
  }

  private void launchCameraIntent() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

  }

  private void uploadPhoto(String uploadSourcePath) {
    // A missing path finishes the scene instead of uploading.
    if (uploadSourcePath == null || uploadSourcePath.isEmpty()) {
      finish();
      return;
    }

    // The progress cannot be cancelled in any useful way. Its handler is empty, and it is
    // dismissed only when the upload completes.
    MidaLor.getProgress().show("Posting Profile Image", new RaveProgressDisplay.CancelHandler() {
      @Override
      public void onCancel() {}
    });
    MidaLor.usersManager.pushProfilePicture(uploadSourcePath, new RaveCompletionListener() {
      @Override
      public void onComplete(RaveException err) {
        MidaLor.getProgress().dismiss();

        if (err != null) {
          RaveLog.e(TAG, "Error posting profile photo", err);
          if (tempImgFile != null) {
            boolean isDeleted = tempImgFile.delete();
            RaveLog.d(TAG, isDeleted?"true":"false");
          }
        } else {
          RaveLog.i(TAG, "photo successfully posted");
          // Only this flag records success. The scene itself stays open until the user taps
          // signUp.
          mWasPhotoUploaded = true;
          if (tempImgFile != null) {
            boolean isDeleted = tempImgFile.delete();
            RaveLog.d(TAG, isDeleted?"true":"false");
          }
        }
      }
    });
  }
  /**
   * The generic listener added here always reports photo-uploaded as false with the scene's cancel
   * flag and error. The explicit doCallback passes the real upload flag instead.
   */
  public void setListener(UploadPhotoSceneListener listener) {
    uploadListener = listener;
    setListener(new RaveSceneListener() {
      @Override
      public void onSceneComplete(boolean didCancel, RaveException err) {
        listener.onSceneComplete(false, didCancel, err);
      }
    });
  }

  private void doCallback(boolean photoUploaded) {
    // Catches everything the listener throws and logs it, so that an error in the callback does
    // not escape from onStop.
    try {
      if (uploadListener != null) {
        uploadListener.onSceneComplete(photoUploaded, false, null);
      }
    } catch (Throwable t) {
      RaveLog.e(TAG,
          "An error occured inside the onSceneComplete() callback of " + uploadListener.getClass().getName() + " listening to " + getClass().getName(), t);
    }
  }

}
