/*
 * Shows the signed-in user's account details and connect toggles for "Facebook", "Google" and
 * "Phonebook", but only in landscape: in portrait no layout is loaded, and onSceneViewCreated and
 * onResume return early. The constructor creates one connect controller per plugin key and
 * registers tap handlers by action name. onSceneViewCreated then binds each connect widget found
 * in the layout to its controller and the shared click group, and stores it under the same key for
 * the toggle handlers. onStart fills the labels from the cached user, and onResume refreshes them
 * from the backend and re-enables the click group. callbackDone makes onDestroy report failure
 * only when no completion was reported before.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.demoscenepack.BossFightConflictResolutionPolicy;
import co.midalor.demoscenepack.R;
import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.RaveClickGroup;
import co.midalor.sdk.ui.RaveConnectController;
import co.midalor.sdk.ui.scenes.AccountInfoSceneListener;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

public class RaveAccountInfoScene extends DemoSceneContext
{
	public static final String SCENE_NAME = "AccountInfo";
	private static final String TAG = "RaveAccountInfoScene";

	private boolean isDebugMode = MidaLor.isDebugMode();
	/**
	 * Set by callbackSceneComplete and reset in onSceneViewCreated; onDestroy reads it to decide
	 * whether a failure callback is still owed.
	 */
	private boolean callbackDone = false;
	protected boolean dismissProgress;
	protected TextView emailView;

	private TextView myDisplayNameView;
	private View userInfoView;
	private AccountInfoSceneListener accountInfoListener;
	private View signInView;
	private ImageView mProfileImageView;
	private View activeInfoView;
	private Switch switchDebugModeView;
	/**
	 * One group shared by all connect widgets; the toggle handlers ignore taps while it is
	 * disabled, and onResume enables it again.
	 */
	private RaveClickGroup clickGroup = new RaveClickGroup();
	/**
	 * Filled only for widgets actually present in the layout, keyed by plugin name, and read by
	 * the toggle tap handlers.
	 */
	private HashMap<String, RaveConnectWidget> connectWidgets = new HashMap<String, RaveConnectWidget>();
	private HashMap<String, RaveConnectController> connectControllers = new HashMap<String, RaveConnectController>();

	public RaveAccountInfoScene(Activity activity)
	{
		super(activity);
		// The keys must match those used in addOnTapListeners and onSceneViewCreated, since
		// widgets and toggle handlers look controllers and widgets up by these strings.
		connectControllers.put("Facebook", new RaveConnectController("Facebook"));
		connectControllers.put("Google", new RaveConnectController("Google"));
		connectControllers.put("Phonebook", new RaveConnectController("Phonebook"));
		addOnTapListeners();
	}

	private void addOnTapListeners()
	{
		// The three toggle actions share one listener factory, parameterised by the plugin key
		// whose widget they toggle.
		addOnTapListener("handleSignOut", getLogoutListener());
		addOnTapListener("toggleFacebook", getPluginToggleListener("Facebook"));
		addOnTapListener("toggleGoogle", getPluginToggleListener("Google"));
		addOnTapListener("togglePhonebook", getPluginToggleListener("Phonebook"));
	}

	@Override
	protected String getCSSResourceFileName()
	{
		return "demoscenepack/AccountInfoScene.css";
	}

	@Override
	protected String getXmlResourceFileName()
	{
		// Class.forName throws ClassNotFoundException when the Google client class is absent and
		// can throw NoClassDefFoundError when it is present but cannot be loaded; either way the
		// layout without the Google section is chosen. For example, without Play services on the
		// class path, AccountInfoSceneNoGoogle.xml is loaded and the Google widget lookup later
		// finds nothing.
		boolean isGoogleSDKInTheClassePath = true;
		try
		{
			Class.forName("com.google.android.gms.common.api.GoogleApiClient");
		}
		catch (NoClassDefFoundError e)
		{
			isGoogleSDKInTheClassePath = false;
		}
		catch (ClassNotFoundException e)
		{
			isGoogleSDKInTheClassePath = false;
		}

		if (isGoogleSDKInTheClassePath == false)
		{
			return "demoscenepack/AccountInfoSceneNoGoogle.xml";
		}
		return "demoscenepack/AccountInfoScene.xml";
	}

	@Override
	protected void onSetupContentView(ViewGroup rootView)
	{
		// Nothing is inflated in portrait, so every later view lookup in this scene would find
		// nothing; the other lifecycle methods repeat this check.
		if (!isLandscape())
		{
			return;
		}
		else
		{
			loadSceneXML(getXmlResourceFileName(), rootView);
			applyCSS(getCSSResourceFileName(), rootView);
		}
	}

	@Override
	public void onSceneViewCreated(ViewGroup content)
	{
		RaveLog.d(TAG, "onSceneViewCreated");

		if (!isLandscape())
		{
			return;
		}

		// Installed only while this scene's view exists; onDestroy sets the Facebook policy back
		// to null.
		MidaLor.authenticationManager.setConflictResolutionPolicyFor("Facebook", new BossFightConflictResolutionPolicy());

		emailView = (TextView) findViewByXMLId("email-label");
		myDisplayNameView = (TextView) findViewByXMLId("display-name-label");
		signInView = findViewByXMLId("sign-in-view");
		// Both fields refer to the same info view.
		activeInfoView = userInfoView = findViewByXMLId("info-view");
		mProfileImageView = (ImageView) findViewByXMLId("profile-image-view");
		View switchDebugMode = findViewByXMLId("force-disconnect-switch");

		// Switch exists only from API 14; the instanceof check also covers a missing view or a
		// view of another type, leaving the field null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && switchDebugMode instanceof Switch)
		{
			switchDebugModeView = (Switch) switchDebugMode;
		}

		DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
		imageOptionsBuilder.showImageOnLoading(R.drawable.user_default);
		imageOptionsBuilder.showImageOnFail(R.drawable.user_default);
		imageOptionsBuilder.showImageForEmptyUri(R.drawable.user_default);
		// The placeholder drawable covers the loading, failed and empty-URL cases, and the
		// displayer rounds corners with a radius of 138.
		imageOptionsBuilder.displayer(new RoundedBitmapDisplayer(138));
		DisplayImageOptions options = imageOptionsBuilder.build();
		// A current user is expected here, since its picture URL is read without a null check.
		ImageLoader.getInstance().displayImage(MidaLor.getCurrentUser().getPictureURL(), mProfileImageView, options);

		// A widget missing from the layout, such as Google in the no-Google layout, is skipped and
		// gets no entry in connectWidgets.
		configureConnectWidget("Facebook", "facebook-connect-widget");

		configureConnectWidget("Google", "google-connect-widget");

		configureConnectWidget("Phonebook", "phonebook-connect-widget");

		View gameCenterRoot = findViewByXMLId("game-center-root");
		if (gameCenterRoot != null)
		{
			gameCenterRoot.setVisibility(View.GONE);
		}

		removeIOsSpecificView();

		// Each fresh view starts with no completion reported, so a later onDestroy will report
		// failure unless sign-out reports first.
		callbackDone = false;
	}

	private void configureConnectWidget(final String pluginName, final String tagName)
	{
		// The widget is marked with its plugin key and connected-message key, then bound to the
		// controller of the same key. Its observer receives the message read back from the widget,
		// and the widget joins the shared click group.
		final RaveConnectWidget widget = (RaveConnectWidget) findWidgetById(tagName, RaveConnectWidget.class);
		if (widget != null)
		{
			widget.setPluginKeyName(pluginName);
			widget.setConnectedMessage("RSConnectedStr");
			widget.init(this, connectControllers.get(pluginName), getConnectMessageObserver(widget.getConnectedMessage()));
			widget.setClickGroup(clickGroup);
			connectWidgets.put(pluginName, widget);
		}
	}

	protected RaveConnectWidget.RaveConnectWidgetUIObserver getConnectMessageObserver(final String message)
	{
		// Only a switch to the connected state shows the localized message; disconnecting shows
		// nothing.
		return new RaveConnectWidget.RaveConnectWidgetUIObserver()
		{
			@Override
			public void onWidgetToggle(boolean isConnected)
			{
				if (isConnected)
				{
					showMessageAlertDialog(getLocalizedString(message));
				}
			}
		};
	}

	protected View.OnClickListener getLogoutListener()
	{
		// When logged in, this logs out; otherwise it logs in as a guest. Each callback refreshes
		// user info on success or shows a toast on error.
		return new View.OnClickListener()
		{

			@Override
			public void onClick(final View view)
			{
				if (MidaLor.isLoggedIn() )
				{
					MidaLor.logOut(new RaveCompletionListener()
					{
						@Override
						public void onComplete(RaveException ex)
						{
							if (ex != null)
							{
								Toast.makeText(view.getContext(), getLocalizedString("Error logging out"),
											   Toast.LENGTH_SHORT).show();
							}
							else
							{
								updateUserInfo();
							}
						}
					});
				}
				else
				{
					MidaLor.loginAsGuest(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException ex) {
							if (ex != null)
							{
								Toast.makeText(view.getContext(), getLocalizedString("Error logging in as guest"),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								updateUserInfo();
							}
						}
					});
				}

				// These run outside the callbacks, so success is reported and the scene finishes
				// whatever the callbacks' outcome.
				callbackSceneComplete(true);
				finish();
			}
		};

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void removeIOsSpecificView()
	{
		// The bottom container is set to wrap its content. Only when all three child views exist
		// is the sign-out container re-anchored below the social networks view with no top margin,
		// and the iOS view removed.
		View view = findViewByXMLId("bottom-view");
		if (view instanceof ViewGroup)
		{
			ViewGroup bottomContainer = (ViewGroup) view;
			ViewGroup.LayoutParams params = bottomContainer.getLayoutParams();
			if (params != null)
			{
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			View socialNetworks = findViewByXMLId("common-social-networks");
			View iosSpecific = findViewByXMLId("ios-specific-view");
			View signOutButtonContainer = findViewByXMLId("sign-out-button-container");
			if (socialNetworks != null && iosSpecific != null && signOutButtonContainer != null)
			{
				ViewGroup.LayoutParams linearParams = signOutButtonContainer.getLayoutParams();
				if (linearParams instanceof PCustomLayout.LayoutParams)
				{
					PCustomLayout.LayoutParams lp = (PCustomLayout.LayoutParams) linearParams;
					// place the sign-out container below the social networks view
					lp.addRule(RelativeLayout.BELOW, socialNetworks.getId());
					lp.topMargin = 0;
				}
				// The iOS view is removed even when the sign-out container's layout params are not
				// PCustomLayout params and so are not re-anchored.
				bottomContainer.removeView(iosSpecific);
			}
		}
	}

	public void updateLabels()
	{
		// The labels change only while logged in: a guest gets both labels blanked, and any other
		// user gets their email and display name.
		if (MidaLor.isLoggedIn())
		{
			if (MidaLor.getCurrentUser() != null)
			{
				if (MidaLor.getCurrentUser().isGuest())
				{
					emailView.setText("");
					myDisplayNameView.setText("");
				}
				else
				{
					emailView.setText(MidaLor.getCurrentUser().getEmail());
					myDisplayNameView.setText(MidaLor.getCurrentUser().getDisplayName());
				}
			}
			setProfilePicture();
		}
	}

	private void setProfilePicture()
	{
		if (isFinished()) return;
	}

	protected void fillInDataFromCache()
	{
		// Unlike updateLabels, this checks neither login nor guest status and shows whatever the
		// cached user holds.
		RaveUser user = MidaLor.getCurrentUser();
		if (user != null)
		{
			emailView.setText(user.getEmail());
			myDisplayNameView.setText(user.getDisplayName());
		}
		setProfilePicture();
	}

	@Override
	protected void showBusy(boolean busy)
	{
		// The view is looked up on every call; in portrait nothing is loaded, so the null check
		// makes this a no-op.
		ProgressBar busyView = (PProgressBar) findViewByXMLId("busy");
		if (busyView != null )
		{
			busyView.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
		}
	}

	protected View.OnClickListener getPluginToggleListener(final String pluginKeyName)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps are dropped while the shared click group is disabled. Without a network the
				// no-connection dialog is shown instead of toggling.
				if (!clickGroup.isEnabled) return;

				final boolean isNetworkAvailable = MidaLor.isNetworkAvailable();

				if (isNetworkAvailable)
				{
					connectWidgets.get(pluginKeyName).toggle();
				}
				else
				{
					showNoConnectionDialog();
				}
			}
		};
	}

	@Override
	public void onStart()
	{
		super.onStart();
		fillInDataFromCache();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the policy installed in onSceneViewCreated.
		MidaLor.authenticationManager.setConflictResolutionPolicyFor("Facebook", null);
		if (!callbackDone)
		{
			callbackSceneComplete(false);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!isLandscape())
		{
			return;
		}
		// The labels are first filled from local state, then updateUserInfo pulls fresh data, and
		// the connect toggles are re-enabled last.
		updateLabels();
		updateUserInfo();
		clickGroup.enable();
	}

	protected void updateUserInfo()
	{
		if (MidaLor.isLoggedIn())
		{
			// The spinner is shown only if the scene is still active, the user is missing or not a
			// guest, and the network is up. A guest therefore gets the fetch without a spinner.
			if (isFinished() == false // if the scene is finishing, we should not try to show something
				&& (MidaLor.getCurrentUser() == null || MidaLor.getCurrentUser().isGuest() == false) // as we are not logged in as guest
				&& MidaLor.isNetworkAvailable() // and if the network is available
					)
			{
				showBusy(true);
			}
			//pull RaveUser info from backend
			MidaLor.usersManager.updateCurrent(new RaveCompletionListener()
			{
				@Override
				public void onComplete(RaveException exception)
				{
					if (exception != null)
					{
						RaveLog.e(TAG, "Error - " + exception.getMessage(), exception);
						showBusy(false);
					}
					else
					{
						onNewMe();
					}
				}

			});

			// network is available
			if (MidaLor.isNetworkAvailable())
			{
				refreshControls();
			}
		}
		else
		{
			updateLabels();
		}
	}

	protected void refreshControls()
	{
		// The labels are updated at once from the cached user, then again after a successful
		// fetch; a failed fetch leaves them as they are.
		updateLabels();

		MidaLor.usersManager.updateCurrent(new RaveCompletionListener()
		{
			@Override
			public void onComplete(RaveException e)
			{
				if (e == null)
				{
					updateLabels();
				}
			}
		});
	}

	private void onNewMe()
	{
		showBusy(false);
		updateLabels();
		// Also dismisses the SDK's global progress indicator, besides this scene's busy view.
		MidaLor.getProgress().dismiss();
	}

	public void setListener(AccountInfoSceneListener accountInfoSceneListener)
	{
		this.accountInfoListener = accountInfoSceneListener;
	}

	@Override
	protected void callbackSceneComplete(boolean success)
	{
		// The flag is set before the listener runs, so onDestroy sends no second completion even
		// if the listener throws.
		callbackDone = true;
		if (accountInfoListener != null)
		{
			// A Throwable thrown by the listener is logged with its class name and the scene name,
			// and is not passed back to the caller.
			try
			{
				accountInfoListener.onSceneComplete(success, false, null);
			}
			catch (Throwable t)
			{
				RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of " + accountInfoListener.getClass().getName() + " listening to " + SCENE_NAME, t);
			}
		}
	}
}
