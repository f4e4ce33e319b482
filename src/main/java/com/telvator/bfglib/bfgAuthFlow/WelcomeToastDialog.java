/*
 * Builds a short welcome popup for the signed-in user and shows it near the bottom of the screen,
 * then closes it 2200 ms later. showToast first stops with a logged error if there is no parent
 * view controller, if the user is neither logged in nor personalized, or if there is no current
 * user or display name. The view, fonts, greeting, name and avatar are set up at once on the
 * calling thread. Creating and showing the dialog is wrapped in a Runnable passed to
 * bfgManager.postRunnable, and closing it is scheduled inside that Runnable with
 * bfgManager.postDelayed.
 */
package com.telvator.bfglib.bfgAuthFlow;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishProfilePictureLoader;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgutils.bfgLog;

public class WelcomeToastDialog {

	public static final String TAG = "WelcomeToastDialog";
	
	/**
	 * Delay between the show attempt and the scheduled dismiss, so the popup stays up for about
	 * 2.2 seconds.
	 */
	private static final int WELCOME_TOAST_DISPLAY_TIME_IN_MS = 2200;
	/**
	 * Read from the parent controller's assets; the one Typeface is applied to both the greeting
	 * label and the user name.
	 */
	private static final String WELCOME_FONT_FILE_PATH = "resources/default/Fonts/MontserratAlternates-Medium.ttf";
	private static final String BFWELCOME = "BFWelcome";
	
	private static final int AVATAR_IMAGE_SIZE_DP = 42;   	
	
	@SuppressWarnings("deprecation")
	public static void showToast() {
		if (bfgManager.getParentViewController() == null) {
			bfgLog.e(TAG, "Cannot show welcome toast, parent view controller is null.");
			return;
		}
		
		// Both must be false to stop here: a user who is only logged in, or only personalized,
		// passes.
		if (!MidaLor.isLoggedIn() && !MidaLor.isPersonalized()) {
			bfgLog.e(TAG, "Cannot show welcome toast, user is not logged in or personalized.");
			return;
		}
		
		// The display name is required because it is the main text of the popup.
		if (MidaLor.getCurrentUser() == null || MidaLor.getCurrentUser().getDisplayName() == null) {
			bfgLog.e(TAG, "Cannot show welcome toast, user's display name is null.");
			return;
		}
		
		final LayoutInflater inflater = (LayoutInflater) bfgManager.getParentViewController().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent because the view is attached to the dialog later through
		// setView.
		final View welcomeView = inflater.inflate(R.layout.authflow_toast, null);
		Typeface typefaceMontserratAlternate = Typeface.createFromAsset(
				bfgManager.getParentViewController().getAssets(), WELCOME_FONT_FILE_PATH);
		
		TextView welcomeLabel = (TextView) welcomeView.findViewById(R.id.af_welcome_welcome_label);
		// Each view lookup is null-checked, so a layout lacking one of these ids still shows the
		// others.
		if (welcomeLabel != null) {
			welcomeLabel.setTypeface(typefaceMontserratAlternate);
			// The greeting is looked up under the key BFWELCOME; an empty result leaves the label
			// with its layout text.
			String welcomeText = RaveAssetsContext.getInstance().getString(bfgManager.getParentViewController(), BFWELCOME).toString();
			if (!TextUtils.isEmpty(welcomeText)) {
				welcomeLabel.setText(welcomeText);
			}
		}
		
		TextView userNameView = (TextView) welcomeView.findViewById(R.id.af_welcome_user_name);
		if (userNameView != null) {
			userNameView.setTypeface(typefaceMontserratAlternate);
			String displayName = MidaLor.getCurrentUser().getDisplayName();
			userNameView.setText(displayName == null ? "" : displayName);
		}
		
		ImageView avatarView = (ImageView) welcomeView.findViewById(R.id.af_welcome_avatar);
		if (avatarView != null) {
			// Raised so the avatar draws above any sibling views that overlap it.
			avatarView.bringToFront();
			String pictureURL = MidaLor.getCurrentUser().getPictureURL();
			// A RaveException from the loader only prints a stack trace; the popup is still shown,
			// without a loaded picture.
			try {
				BigFishProfilePictureLoader imageLoader = new BigFishProfilePictureLoader(
						bfgManager.getParentViewController(), avatarView);
				imageLoader.setImageSize(AVATAR_IMAGE_SIZE_DP);
				imageLoader.loadProfilePicture(pictureURL);
			} catch (RaveException e) {
				e.printStackTrace();
			}
		}
		
		Runnable setupAndShowToast = new Runnable() {
			public void run() {				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						bfgManager.getParentViewController(), R.style.TranslucentDialog);
				final AlertDialog welcomeToast = builder.create();
				// Zero spacing on all four sides lets the inflated layout fill the dialog with no
				// extra padding.
				welcomeToast.setView(welcomeView, 0, 0, 0, 0);
				
				Window window = welcomeToast.getWindow();
				if (window != null) {
					
					window.requestFeature(Window.FEATURE_NO_TITLE);
					// NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it,
					// and NOT_FOCUSABLE leaves input focus with the screen underneath, so the
					// popup does not block the app.
					window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					
					WindowManager.LayoutParams wlp = window.getAttributes();
					wlp.gravity = Gravity.BOTTOM;
					window.setAttributes(wlp);
					// Clearing the dim flag keeps the screen behind the popup at full brightness.
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					
					// A transparent window background means only the inflated layout is visible.
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// A failure to show is only logged; the dismiss below is still scheduled.
					try {
						welcomeToast.show();
					} catch (Exception e) {
						bfgLog.e(TAG, "Failed to show welcome toast: " + e);
					}

					// dismiss can throw IllegalArgumentException when the dialog's window is no
					// longer attached, for example after its activity has gone; that case is
					// ignored.
					bfgManager.postDelayed(new Runnable() {
						public void run() {
							try {
								welcomeToast.dismiss();
							} catch (IllegalArgumentException e) {
								return;
							}
						}
					}, WELCOME_TOAST_DISPLAY_TIME_IN_MS);
				} else {
					bfgLog.e(TAG, "Could not display welcome toast due to null window.");
				}
				
			}
		};

		bfgManager.postRunnable(setupAndShowToast);
	}
}
