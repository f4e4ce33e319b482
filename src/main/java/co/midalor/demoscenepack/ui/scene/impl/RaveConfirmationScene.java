/*
 * Shows the signed-in user's picture and display name, and reports the sign-in result to the login
 * listener when the scene closes. setSceneParams stores the anonymity flag, account-created flag,
 * plugin key and listener; dismissAll passes them to the listener and then closes the scenes. The
 * close tap action calls dismissAll, so the parameters must be set before the user can close the
 * scene.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.demoscenepack.R;
import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.scenes.LoginSceneListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class RaveConfirmationScene extends DemoSceneContext
{

	private ImageView profileImageView;
	private TextView displayNameLabel;
	private LoginSceneListener mLoginSceneListener;
	private boolean isAnonymous;
	private boolean accountCreated;
	private String pluginKeyName;

	public RaveConfirmationScene(Activity activity)
	{
		super(activity);
		addOnTapListeners();
	}

	@Override
	public void dismissAll()
	{
		if(mLoginSceneListener != null)
		{
			// The listener is told first, then every scene is dismissed; with no listener set, the
			// scenes are simply closed.
			mLoginSceneListener.onSceneComplete(isAnonymous, accountCreated, pluginKeyName, false, null);
		}

		super.dismissAll();
	}

	@Override
	public void onSceneViewCreated(ViewGroup content)
	{
		profileImageView = (ImageView) findViewByXMLId("profile-image-view");
		displayNameLabel = (TextView) findViewByXMLId("display-name-label");

		DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
		imageOptionsBuilder.showImageOnLoading(R.drawable.user_default);
		imageOptionsBuilder.showImageOnFail(R.drawable.user_default);
		imageOptionsBuilder.showImageForEmptyUri(R.drawable.user_default);
		// The placeholder drawable stands in while loading, on failure and for an empty URL;
		// corners are rounded with a radius of 208.
		imageOptionsBuilder.displayer(new RoundedBitmapDisplayer(208));
		DisplayImageOptions options = imageOptionsBuilder.build();
		// A current user must exist when the view is created, as it is read here and below without
		// a null check.
		ImageLoader.getInstance().displayImage(MidaLor.getCurrentUser().getPictureURL(), profileImageView, options);

		displayNameLabel.setText(MidaLor.getCurrentUser().getDisplayName());
	}

	public void setSceneParams(boolean isAnonymous, boolean accountCreated, String pluginKeyName, LoginSceneListener loginSceneListener)
	{
		this.isAnonymous = isAnonymous;
		this.accountCreated = accountCreated;
		this.pluginKeyName = pluginKeyName;
		this.mLoginSceneListener = loginSceneListener;
	}

	private void addOnTapListeners()
	{
		addOnTapListener("handleClose", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismissAll();
			}
		});
	}

	@Override
	protected String getCSSResourceFileName()
	{
		return "demoscenepack/ConfirmationScene.css";
	}

	@Override
	protected String getXmlResourceFileName()
	{
		return "demoscenepack/ConfirmationScene.xml";
	}
}
