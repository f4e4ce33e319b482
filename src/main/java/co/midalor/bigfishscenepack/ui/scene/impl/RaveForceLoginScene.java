/*
 * A login scene that cannot be dismissed. Back is ignored, and after a successful login it first
 * makes the user supply an email if the current user has none.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveSceneListener;

public class RaveForceLoginScene extends RaveLoginScene {

  public RaveForceLoginScene(Activity context) {
    super(context);
    // Set in the constructor so that it is in place before the scene's view is built.
    this.forced = true;
  }

  @Override
  protected String getXmlResourceFileName() {
    return "ForceLoginScene.xml";
  }

  @Override
  public void onBackPressed() {
    // Left blank intentionally. The user MUST log in. It is not optional!
  }

  @Override
  protected void callbackSuccess(final String providerType, final boolean accountCreated) {
    // Treats a null or empty email as missing. In that case the parent's success callback waits
    // until the email scene completes. It then runs whatever that scene reports, including cancel
    // or error.
    if ((MidaLor.usersManager.getCurrent().getEmail() == null) || (MidaLor.usersManager.getCurrent().getEmail().isEmpty())) {

      RaveSceneContext scene = new RaveForceEmailScene(this.getActivity());
      scene.setListener(new RaveSceneListener() {
        @Override
        public void onSceneComplete(boolean didCancel, RaveException err) {
          RaveForceLoginScene.super.finish();
          RaveForceLoginScene.super.callbackSuccess(providerType, accountCreated);
        }
      });
      scene.show();

    } else {
      super.callbackSuccess(providerType, accountCreated);
    }
  }
}
