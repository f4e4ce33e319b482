/*
 * Offers to connect Facebook, Google+ and the phone book, showing only the options that are not
 * yet connected. When the scene view is created, the three connect widgets are looked up and
 * updateUI packs the unconnected ones into the top slots, hides the rest, and finishes the scene
 * when none remain. Taps on the toggle ids connect or disconnect a login provider or upload phone
 * book emails. One login listener, registered on every provider in onStart and removed in onStop,
 * refreshes the UI or opens account-conflict dialogs. The dismissProgress flag lets a conflict
 * dialog hand the closing of the progress display over to that listener.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.login.LoginProviderCallbackListener;
import co.midalor.sdk.login.LoginProviderProfile;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GPlusConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.PhoneBookConnectWidget;
import co.midalor.sdk.util.PhoneBookContactsHelper;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;

public class FindFriendsScene extends ModalWindowScene {
	public static final String SCENE_NAME = "FindFriends";
	private static final String TAG = FindFriendsScene.class.getSimpleName();
	public static final String FRAGMENT_TAG = FindFriendsScene.class.getName();
	/**
	 * XML ids of the slot containers, indexed by moveToSlot. At most three widgets are ever
	 * placed, so only indexes 0 to 2 are reached.
	 */
	private String[] slots = { "slot1", "slot2", "slot3", "slot4" };
	private FacebookConnectWidget facebookConnectWidget;
	private GPlusConnectWidget gPlusConnectWidget;
	private PhoneBookConnectWidget phoneBookWidget;
	private LoginProviderCallbackListener loginListener;
	/**
	 * Set to true by the conflict dialogs just before a reconnect. The login listener dismisses
	 * the progress display after handling the next result and then resets the flag.
	 */
	private boolean dismissProgress;

	public FindFriendsScene(Activity activity) {
		super(activity);

		// Tap listeners are keyed by XML id, so they are registered here before the scene view
		// exists.
		this.addOnTapListeners();
		this.initProviderLoginListener();
	}

	/**
	 * Returns true when any of the three options is unconnected. Google+ is checked by readiness
	 * alone, without the hasEnabledGoogleLogin test that updateUI applies.
	 */
	public static boolean shouldShow() {
		String raveId = MidaLor.getManager().getLoginManager()
				.getCachedRaveID();
		return !MidaLor.isProviderReady("Facebook")
				|| !MidaLor.isProviderReady("Google+")
				|| !PhoneBookContactsHelper.isPhoneBookConnected(raveId);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Listen to all providers
		for (LoginProvider p : MidaLor.getManager().getLoginProviders()) {
			p.addListener(this.loginListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop listening to all providers
		for (LoginProvider p : MidaLor.getManager().getLoginProviders()) {
			p.removeListener(this.loginListener);
		}
	}

	@Override
	protected String getXmlResourceFileName() {
		return "FindFriendsScene.xml";
	}

	@Override
	protected String getCSSResourceFileName() {
		// Styling comes from the ForceLoginScene stylesheet, not from one named after this scene.
		return "ForceLoginScene.css";
	}

	/**
	 * A View can have only one parent, so it is detached from its current parent before addView.
	 * A view detached by hideView() is shown again, and anything left in the target slot is cleared first.
	 */
	private void moveToSlot(int slot, View view) {
		// The slot index must be within the four entries of slots, or the array access throws.
		ViewGroup slotView = (ViewGroup) this.findViewByXMLId(this.slots[slot]);
		ViewGroup previousSlot = (ViewGroup) view.getParent();
		if (previousSlot != null) {
			previousSlot.removeView(view);
		}
		view.setVisibility(View.VISIBLE);
		slotView.removeAllViews();
		slotView.addView(view);
	}

	@Override
	public void onSceneViewCreated(ViewGroup view) {
		// A widget missing from the XML comes back here as null, and updateUI then skips it
		// entirely.
		this.facebookConnectWidget = this
				.findWidgetById("facebook-connect-widget",
						FacebookConnectWidget.class);
		this.gPlusConnectWidget = this.findWidgetById(
				"gplus-connect-widget", GPlusConnectWidget.class);
		this.phoneBookWidget = this.findWidgetById(
				"phone-book-connect-widget", PhoneBookConnectWidget.class);

		// If every option is already connected, this call finishes the scene right away.
		this.updateUI();
	}

	/**
	 * A view with no parent is left untouched, so hiding twice is harmless. moveToSlot later
	 * re-attaches the view and makes it visible again.
	 */
	private void hideView(View view) {
		ViewGroup parentView = (ViewGroup) view.getParent();

		if (parentView != null) {
			view.setVisibility(View.GONE);
			parentView.removeView(view);
			parentView.requestLayout();
		}
	}

	/**
	 * Slots fill from index 0 in a fixed order (Facebook, Google+, phone book), so only the
	 * unconnected options show and they pack to the top; Google+ only where it is registered. With
	 * all three unconnected, slots 0 to 2 are used and slot4 stays unused.
	 */
	private void updateUI() {
		// If either provider is NOT ready, but still exists, then move to the
		// next slot;
		// otherwise, kill the view and remove it from the hierarchy
		int currentSlot = 0;

		if (this.facebookConnectWidget != null) {
			if (!MidaLor.isProviderReady("Facebook")) {
				this.moveToSlot(currentSlot,
						this.facebookConnectWidget.getBuildingResultResult().view);
				currentSlot++;
			} else {
				this.hideView(this.facebookConnectWidget
						.getBuildingResultResult().view);
			}
		}

		if (this.gPlusConnectWidget != null) {
			// Google+ is hidden whenever Google login is not enabled, even if the provider is not
			// ready.
			if (hasEnabledGoogleLogin() && !MidaLor.isProviderReady("Google+")) {
				this.moveToSlot(currentSlot,
						this.gPlusConnectWidget.getBuildingResultResult().view);
				currentSlot++;
			} else {
				this.hideView(this.gPlusConnectWidget
						.getBuildingResultResult().view);
			}
		}

		if (this.phoneBookWidget != null) {
			// The connected state is stored per Rave ID, taken from the login manager's cached ID.
			if (!PhoneBookContactsHelper.isPhoneBookConnected(getCurrentUserRaveID())) {
				this.moveToSlot(currentSlot,
						this.phoneBookWidget.getBuildingResultResult().view);
				currentSlot++;
			} else {
				this.hideView(this.phoneBookWidget.getBuildingResultResult().view);
			}
		}

		// Example: Facebook and Google+ are both ready and the phone book is marked connected, so
		// no slot is filled, currentSlot stays 0 and the scene closes.
		if (currentSlot == 0)
			this.finish(); // Kill the scene
	}

	private void addOnTapListeners() {
		// The ids map to these handlers: toggleFacebook and toggleGPlus call toggleLoginProvider,
		// and toggleConnect runs the phone book toggle.
		this.addOnTapListener("toggleFacebook", this.getFacebookToggleListener());
		this.addOnTapListener("toggleGPlus", this.getGplusToggleListener());
		this.addOnTapListener("toggleConnect", this.getPhoneBookToggleListener());
	}

	private View.OnClickListener getGplusToggleListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the provider is never called; only the no-connection dialog
				// appears.
				if (MidaLor.isNetworkAvailable(FindFriendsScene.this
						.getActivity())) {
					FindFriendsScene.this.toggleLoginProvider("Google+");
				} else {
					FindFriendsScene.this.showNoConnectionDialog();
				}
			}
		};
	}

	private View.OnClickListener getFacebookToggleListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MidaLor.isNetworkAvailable(FindFriendsScene.this.getActivity())) {
					FindFriendsScene.this.toggleLoginProvider("Facebook");
				} else {
					FindFriendsScene.this.showNoConnectionDialog();
				}
			}
		};
	}

	/**
	 * A ready provider is disconnected, and the buttons are re-enabled when that finishes.
	 * Otherwise a connect is started, and its outcome arrives later through
	 * loginListener.onLoginResult.
	 */
	private void toggleLoginProvider(String type) {
		this.setAllConnectButtonsEnabled(false); // Only allow one of these
													// options at a time

		LoginProvider loginProvider = MidaLor.getManager().getLoginProvider(
				type);

		if (loginProvider.isReady()) {
			loginProvider
					.disconnectFromExistingRaveAccount(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException ex) {
							FindFriendsScene.this.setAllConnectButtonsEnabled(true);
						}
					});
		} else {
			// false here, unlike forceUserConnection, which passes true only after the user agrees
			// to take the account over from another Rave account.
			loginProvider.connectToExistingRaveAccount(false);
		}
	}
	
	private View.OnClickListener getPhoneBookToggleListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// When connecting, the flag is set to true and the UI refreshed before the
					// asynchronous upload finishes, so the widget hides at once.
					// postPhoneBookContacts clears the flag and refreshes again if the upload
					// fails. Disconnecting only stops auto-update and clears the flag, without
					// refreshing the UI.
					if (!PhoneBookContactsHelper.isPhoneBookConnected(getCurrentUserRaveID())){
						if (MidaLor.isNetworkAvailable(FindFriendsScene.this.getActivity())) {
							sendPhoneBookContacts();
							PhoneBookContactsHelper.setPhoneBookConnected(getCurrentUserRaveID(), true);
							updateUI();
						} else {
							showNoConnectionDialog();
						}
					}
					else{
						MidaLor.contactsManager.setPhoneBookAutoUpdate(false);
						PhoneBookContactsHelper.setPhoneBookConnected(getCurrentUserRaveID(), false);
					}
			}
		};
	}

	private String getCurrentUserRaveID() {
		return MidaLor.getManager().getLoginManager().getCachedRaveID();
	}

	private void sendPhoneBookContacts() {
		// The contacts query runs asynchronously. Its result comes back in onQueryComplete, which
		// then chooses between uploading and showing the message.
		PhoneBookContactsHelper.queryPhoneBookContacts(new AsyncQueryHandler(this.getActivity().getContentResolver()) {
	        @Override
	        protected void onQueryComplete(int token,
	                Object cookie, Cursor cursor) {
	            super.onQueryComplete(token, cookie, cursor);
	            
	            ArrayList<String> emails = PhoneBookContactsHelper.parseContactsCursor(cursor);
	            // With no emails, no upload is made and the success message is still shown. The
	            // connected flag set by the tap handler stays true.
	            if(emails.size() > 0){
	                postPhoneBookContacts(emails);
	            }
	            else{
	                showContactsAddedMessage(null);
	            }
	        }
	    });
	}
	
	private void postPhoneBookContacts(ArrayList<String> emails){
		// The cancel handler is empty, so cancelling the progress display leaves the upload
		// running.
		MidaLor.getProgress().show("Updating contacts", new RaveProgressDisplay.CancelHandler() {
            @Override
            public void onCancel() {
            }

        });
		MidaLor.contactsManager.addPhoneBookContactsByEmail(emails, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException ex) {
				// The progress display is dismissed before branching, so both success and failure
				// close it.
				MidaLor.getProgress().dismiss();
				if (ex != null) {
					RaveLog.e(TAG, "Error - " + ex.getMessage(), ex);
					// A failed upload clears the flag, and updateUI puts the phone book option
					// back into a slot.
					PhoneBookContactsHelper.setPhoneBookConnected(getCurrentUserRaveID(), false);
					updateUI();
				} else {
					showContactsAddedMessage(null);
					MidaLor.contactsManager.setPhoneBookAutoUpdate(true);
					PhoneBookContactsHelper.setPhoneBookConnected(getCurrentUserRaveID(), true);
				}
			}
		});
	}
	
	private void showContactsAddedMessage(final BigFishDialogScene.DismissHandler dismissHandler){
	    // The message text comes from the phone book widget and is localized before display.
	    this.showMessageAlertDialog(dismissHandler, this.getLocalizedString(this.phoneBookWidget.getContactsAddedMessage()));
	}
	
	private void setAllConnectButtonsEnabled(boolean isEnabled) {
		RaveLog.i(TAG, "setAllConnectButtonsEnabled " + isEnabled);
	}

	private void initProviderLoginListener() {
		this.loginListener = new LoginProviderCallbackListener() {

			@Override
			public void onProfileRetrieved(LoginProviderProfile profile) {
			}

			@Override
			public void onLoginResult(LoginProvider provider, LoginProvider.LoginResult loginResult, LoginProvider.PostLoginResult result) {
				// The handler stores the provider, but its onDismiss only re-enables the buttons.
				DialogDismissHandler dialogDismissHandler = new DialogDismissHandler(provider);

				// For ERROR or CANCELED, handleSocialProviderConfigError may handle the outcome
				// itself. It then returns true, and this method returns early, skipping the switch
				// and the progress dismissal. Any other login result refreshes the UI first, so a
				// newly connected provider's widget disappears.
				if (loginResult == LoginProvider.LoginResult.ERROR || loginResult == LoginProvider.LoginResult.CANCELED) {
					if (FindFriendsScene.this.handleSocialProviderConfigError(provider, dialogDismissHandler)) {
						return;
					}
				}
                else {
                    FindFriendsScene.this.updateUI();
                }

				switch (result) {
				case CONNECTED_TO_EXISTING_RAVE_ACCOUNT:
					break;
				case UNABLE_TO_CONNECT_TO_EXISTING_RAVE_ACCOUNT:
					FindFriendsScene.this.showErrorAlertDialog(
									dialogDismissHandler,
									"Error connecting to "
											+ provider.getType()
											+ ", try again later");
					break;

				case UNABLE_TO_CONNECT_USER_ALREADY_ASSOCIATED:
					// The RaveAllowForceDisconnect setting decides whether the user may take the
					// provider account over, or only sees an error.
					boolean allowForceDisconnect = RaveSettings
							.getAsBoolean("RaveAllowForceDisconnect");

					if (allowForceDisconnect) {
						FindFriendsScene.this.forceUserConnection(provider);
					} else {
						FindFriendsScene.this
								.showForceDisconnectIsNotAllowedDialog(provider);
					}
					break;

				// The Rave account is already linked to a different account of this provider, and
				// the user is asked to switch.
				case UNABLE_TO_CONNECT_RAVE_ALREADY_ASSOCIATED:
					FindFriendsScene.this
							.disassociateRaveConnection(provider);
					break;

				default:
					// Allow one of these options at a time
					FindFriendsScene.this.setAllConnectButtonsEnabled(true);
					break;
				}

				// The flag is only set by the Yes paths of the two conflict dialogs. Checking it
				// here closes the progress display once the reconnect's result has been processed.
				if (FindFriendsScene.this.dismissProgress == true) {
					MidaLor.getProgress().dismiss();
					FindFriendsScene.this.dismissProgress = false;
				}
			}
		};
	}

	/**
	 * Yes shows progress and unlinks the current provider account. On success it reconnects and
	 * leaves the dismissal to the listener through dismissProgress; on error it dismisses the
	 * progress display directly. No logs the provider out.
	 */
	protected void disassociateRaveConnection(
			final LoginProvider provider) {
		AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(
				this.getActivity());
		confirmDialogBuilder
				.setMessage(
						this.getLocalizedString("You previously logged in with a different")
								+ " "
								+ provider.getDisplayName()
								+ " "
								+ this.getLocalizedString("account")
								+ ".  "
								+ this.getLocalizedString("Do you want to connect this account instead?"))
				.setPositiveButton(this.getLocalizedString("Yes"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								MidaLor
										.getProgress()
										.show("Connecting your account",
												new RaveProgressDisplay.CancelHandler() {

													@Override
													public void onCancel() {
														RaveLog.i(TAG,
																"Unhandled cancel");
													}
												});

								provider.disconnectFromExistingRaveAccount(new RaveCompletionListener() {

									@Override
									public void onComplete(
											RaveException exception) {
										if (exception != null) {
											RaveLog.e(TAG, "Error - "
													+ exception.getMessage(),
													exception);
											MidaLor.getProgress().dismiss();
										} else {
											// The flag must be set before
											// connectToExistingRaveAccount, so that it is already
											// true when the listener handles the reconnect's
											// result.
											dismissProgress = true;
											provider.connectToExistingRaveAccount(false);
										}

										FindFriendsScene.this
												.setAllConnectButtonsEnabled(true);
									}
								});
							}
						})
				.setNegativeButton(this.getLocalizedString("No"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								provider.logOut();
								FindFriendsScene.this
										.setAllConnectButtonsEnabled(true);
							}
						});

		confirmDialogBuilder.create().show();
	}

	/**
	 * Yes reconnects with force set to true, moving the provider account onto this Rave account.
	 * No logs the provider out.
	 */
	protected void forceUserConnection(final LoginProvider provider) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(
				this.getLocalizedString("Your") + " "
						+ provider.getDisplayName() + " "
						+ this.getLocalizedString("account is already connected to a different Rave account") + ". "
						+ this.getLocalizedString("Would you like to connect it here instead?"))
				.setPositiveButton(this.getLocalizedString("Yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							FindFriendsScene.this.dismissProgress = true;
							provider.connectToExistingRaveAccount(true);
							FindFriendsScene.this.setAllConnectButtonsEnabled(true);
						}
					}
				).setNegativeButton(this.getLocalizedString("No"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							provider.logOut();
							FindFriendsScene.this.setAllConnectButtonsEnabled(true);
						}
					}
				);

		builder.create().show();
	}

	/**
	 * The message is chosen by provider type: Facebook and Google+ are matched exactly, and
	 * BigFish case-insensitively. Any other type keeps the localized "Error". Dismissing the
	 * dialog logs the provider out.
	 */
	protected void showForceDisconnectIsNotAllowedDialog(final LoginProvider provider) {
		CharSequence message = this.getLocalizedString("Error");
		String type = provider.getType();

		if (type.equals("Facebook")) {
			message = RaveAssetsContext.getInstance().getString(this.getActivity(), "FBAccountAlreadyConnectedToAnotherRaveAccount");
		} 
		else if (type.equals("Google+")) {
			message = RaveAssetsContext.getInstance().getString(this.getActivity(), "GPAccountAlreadyConnectedToAnotherRaveAccount");
		}
		else if (type.equalsIgnoreCase("BigFish")) {
			message = RaveAssetsContext.getInstance().getString(this.getActivity(), "BFAccountAlreadyConnectedToAnotherRaveAccount");
		}

		this.showErrorAlertDialog(new BigFishDialogScene.DismissHandler() {
			@Override
			public void onDismiss(boolean wasClosed) {
				provider.logOut();
				FindFriendsScene.this.setAllConnectButtonsEnabled(true);
			}
		}, message);
	}

	/**
	 * Dismiss handler for the login listener's error dialogs. It re-enables the connect buttons
	 * and does nothing else with the stored provider.
	 */
	class DialogDismissHandler implements BigFishDialogScene.DismissHandler {
		private LoginProvider provider;

		public DialogDismissHandler(LoginProvider loginProvider) {
			this.provider = loginProvider;
		}

		@Override
		public void onDismiss(boolean wasClosed) {
			FindFriendsScene.this.setAllConnectButtonsEnabled(true);
		}
	}
}
