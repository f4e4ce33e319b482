package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RaveAccountInfoScene  extends ModalWindowScene implements
		RaveUsersManager.RaveCurrentUserObserver {
	/**
	 * The scene name for this screen.
	 */
	public static final String SCENE_NAME = "AccountInfo";

	/**
	 * Logger tag
	 */
	private static final String TAG = RaveAccountInfoScene.class
			.getSimpleName();

	/**
	 * Color to be used for the label's text when enabled
	 */
	private static final int TEXT_ENABLED_COLOR = 0xFF666666;

	/**
	 * Flag set (on scene completion) to avoid sending another callback
	 * notification.
	 * 
	 */
	private boolean callbackDone = false;

	/**
	 * Flag set when pending updates have to be saved.
	 * 
	 */
	private boolean pendingSaveMode = false;

	/**
	 * Flag set while the fields are filled in programmatically, so that text
	 * change events are ignored.
	 * 
	 */
	private boolean ignoreTextChanges = false;

	/**
	 * Signup scene complete listener.
	 * 
	 */
	private BigFishSignUpListener signUpListener;

	/**
	 * UI: Root view of the scene.
	 */
	private ViewGroup rootView;

	/**
	 * UI: Email entry field.
	 */
	private EditText emailEdit;

	/**
	 * UI: Display name entry field.
	 */
	private EditText screenNameEdit;

	/**
	 * UI: Birthday entry field.
	 */
	private EditText birthdayEdit;

	private CharSequence birthdayHint;

	/**
	 * Formatter for changing date into a string
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy",
			Locale.getDefault());

	/**
	 * Profile picture editor widget
	 */
	private EditProfilePictureWidget profilePictureWidget;

	/**
	 * UI: Container with widgets for other connections (e.g., FB, G+)
	 */
	private Map<String, RaveConnectFriendsWidget> connectWidgets;

	/**
	 * UI: Log in button
	 */
	private Button loginButton;

	/**
	 * UI: Log out button
	 */
	private TextView logoutButton;

	/**
	 * Cached text value of "log out" button.
	 */

	private String logoutButtonText;

	/**
	 * UI: Save Changes button.
	 */
	private Button saveButton;

	/**
	 * UI: Cancel Save button
	 */
	private Button cancelButton;

	/**
	 * UI: Close profile button
	 */
	private Button closeButton;

	/**
	 * Flag for showing the friends connection screen on close; both paths of
	 * finishFlow() currently end the same way.
	 */
	private boolean showFindFriendsOnClose;

	/**
	 * Cache of user pending updates while leaving the window open.
	 */
	private Map<String, String> pendingFields;

	/**
	 * Controllers for social network plugins.
	 */
	private Map<String, RaveConnectFriendsController> connectControllers;

	/**
	 * Constructor for the account info scene screen.
	 * 
	 * @param activity
	 *            The activity where the scene will be attached and serve as the
	 *            context.
	 */
	public RaveAccountInfoScene(final Activity activity) {
		super(activity);
		addOnTapListeners();
		pendingFields = new HashMap<String, String>();
		connectControllers = new HashMap<String, RaveConnectFriendsController>();
		// These keys are shared with addOnTapListeners and addConnectWidget.
		this.addController("Facebook");
		this.addController("Google+");
		this.addController("Phonebook");
	}

	/**
	 * Sets up the connect widget for a social networking controller
	 * 
	 * @param key
	 */
	private void addConnectWidget(String key, String id) {
		final RaveConnectFriendsWidget widget = this.findWidgetById(id,
				RaveConnectFriendsWidget.class);
		if (widget != null) {
			// The view may be null, and the widget then gets no components.
			final View view = widget.getBuildingResultResult().view;
			ConnectWidgetComponents components = null;
			if (view != null) {
				components = new ConnectWidgetComponents(view);
			}
			// The controller exists because the constructor registered the same key. These keys
			// must match those in addController and the toggle listeners.
			widget.init(this, connectControllers.get(key), components);
			this.connectWidgets.put(key, widget);
		}
	}

	/**
	 * Adds a social networking controller
	 * 
	 * @param key
	 */
	private void addController(String key) {
		RaveConnectFriendsController conn = new RaveConnectFriendsController(key);
		conn.setCallback(new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException error) {
				// Errors other than these two are ignored.
				if (error instanceof RaveNoNetworkException) {
					showNoConnectionDialog();
				} else if (error instanceof RavePluginConfigurationException) {
					showErrorAlertDialog(error.getLocalizedMessage());
				}
			}
		});
		connectControllers.put(key, conn);
	}

	/**
	 * Register tap handlers
	 */
	private void addOnTapListeners() {
		// hook up a on tap listener for the sign out button
		addOnTapListener("handleSignOut", getLogoutListener());
		addOnTapListener("handleSignIn", getLoginListener());
		addOnTapListener("toggleFacebook", getWidgetToggleListener("Facebook"));
		addOnTapListener("toggleGPlus", getWidgetToggleListener("Google+"));
		addOnTapListener("togglePhoneBook",
				getWidgetToggleListener("Phonebook"));
		addOnTapListener("handleCancel", getCancelListener());
		addOnTapListener("handleSave", getSaveListener());
	}

	/**
	 * Triggers UI changes to allow personalization of the user
	 * 
	 * @param allow
	 */
	private void allowPersonalization(boolean allow) {
		saveButton.setEnabled(allow);

		// While personalization is locked, the birthday field shows this hint instead of its own.
		CharSequence hint = getLocalizedString("Email required to unlock");

		if (birthdayEdit != null) {
			birthdayEdit.setEnabled(allow);
			if (allow) {
				// This restores the layout hint captured in onSceneViewCreated.
				birthdayEdit.setHint(birthdayHint);
			} else {
				birthdayEdit.setHint(hint);
			}
		}
		setAddPictureVisibility(allow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Cancel UI changes
	 */
	private void cancel() {
		switchToPendingSaveMode(false);
		this.showFindFriendsOnClose = false;
		// This must be read before clear(), because the picture needs reloading only if a picked
		// one was on display.
		boolean refreshImage = pendingFields.containsKey("profilePicture");
		pendingFields.clear();
		updateLabels();

		if (refreshImage) {
			updateProfilePicture();
		}
		clearFocus();
		closeSoftKeyboard();
	}

	/**
	 * End the login flow, executing post events.
	 */
	private void finishFlow() {

		if (this.showFindFriendsOnClose) {
			doCallback(false, false);
			finish();
		} else {
			doCallback(false, false);
			finish();
		}

	}

	/**
	 * Date formatter helper.
	 * 
	 * It uses dateFormat, the format the field is parsed back in.
	 * 
	 * @param birthDate
	 *            The source date.
	 * @return The formatted text.
	 */
	private String formatBirthDate(Date birthDate) {
		return dateFormat.format(birthDate);
	}

	/**
	 * Creates the on tap listener for the login button.
	 * 
	 * @return The completion listener.
	 */
	private View.OnClickListener getLoginListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MidaLor.isNetworkAvailable(getActivity())) {
					RaveLoginScene scene = new RaveLoginScene(getActivity());
					scene.setListener(new BigFishSignUpListener() {
						@Override
						public void onSceneComplete(
								RaveCallbackResult result, 
								BigFishSignUpData data, 
								RaveException error) {
							if (signUpListener != null) {
								// Setting callbackDone keeps doCallback's wrapper and onDestroy
								// from reporting a second outcome. Only a successful login closes
								// this scene.
								callbackDone = true;
								signUpListener.onSceneComplete(result, data, error);
							}

							if (result == RaveCallbackResult.RESULT_SUCCESSFUL) {
								finish(false);
							} 
						}
					});
					scene.show();
				} else {
					showServerUnavailableDialog();
				}
			}

		};
	}

	/**
	 * Creates the on tap listener for the log out button.
	 * 
	 * @return The completion listener.
	 */
	private View.OnClickListener getLogoutListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping does nothing when no one is logged in.
				if (MidaLor.isLoggedIn()) {
					MidaLor.getProgress().show("Disconnecting...", null);
					MidaLor.logOut(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException error) {
							MidaLor.getProgress().dismiss();
							if (error != null) {
								Toast.makeText(v.getContext(),
										getLocalizedString("Error logging out"),
										Toast.LENGTH_SHORT).show();
							}
							// Completion is reported as a sign-out whether or not logOut returned
							// an error.
							doCallback(false, true);
							finish();
						}
					});
				}
			}

		};
	}

	/**
	 * Creates the on tap handler to toggle on/off the widget
	 * 
	 * @param key
	 *            Controller identifier.
	 * @return Handler code.
	 */
	private View.OnClickListener getWidgetToggleListener(final String key) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MidaLor.isNetworkAvailable(getActivity())) {
					RaveConnectFriendsWidget w = connectWidgets.get(key);
					w.toggle();
				} else {
					showNoConnectionDialog();
				}
			}

		};
	}

	/**
	 * Invalidates all the widgets
	 */
	private void refreshControls() {
		this.updateLabels();
		this.updateProfilePicture();
	}

	/**
	 * Hook for reverting user changes; currently does nothing.
	 */
	private void revertUser() {
	}

	/**
	 * Saves any changed values to the server.
	 */
	private void save() {
		if (!MidaLor.isNetworkAvailable(getActivity())) {
			showNoConnectionDialog();
		} else {
			RaveUser user = MidaLor.usersManager.getCurrent();
			String displayName = this.screenNameEdit.getText().toString()
					.trim();
			String email = null;
			if (emailEdit != null) {
				email = this.emailEdit.getText().toString();
			}
			String birthDate = null;
			if (this.birthdayEdit != null) {
				birthDate = this.birthdayEdit.getText().toString();
			}
			// A guest who leaves every field empty just closes the scene and nothing is pushed.
			if (user.isGuest() && displayName.isEmpty() && email.isEmpty()
					&& birthDate != null && birthDate.isEmpty()) {
				finish();
			} else {

				// An empty name is allowed and is simply not sent. Otherwise the trimmed name must
				// be 4 to 16 characters: "abc" (3) and a 17-character name are rejected, while
				// "abcd" passes.
				if (displayName.length() > 0 && displayName.length() < 4
						|| displayName.length() > 16) {
					showErrorAlertDialog(
							getLocalizedString("RSScreenNameLengthErrorStr"));
				} else {
					saveProfile();
				}
			}
		}
	}

	/**
	 * Performs the saving operation after client side input validation.
	 * 
	 * This handles any changes to user fields.
	 */
	private void saveProfile() {
		final RaveUsersManager.RaveUserChanges usersChanges = new RaveUsersManager.RaveUserChanges();

		// Get current user
		final RaveUser currentUser = MidaLor.getCurrentUser();
		// Get screen name
		final String displayName = this.screenNameEdit.getText().toString()
				.trim();
		String email = null;
		if (emailEdit != null) {
			email = this.emailEdit.getText().toString();
		}
		String birthDate = null;
		if (this.birthdayEdit != null) {
			birthDate = this.birthdayEdit.getText().toString();
		}

		if (!displayName.equals("")) {
			usersChanges.setDisplayName(displayName);
		}
		// An email is sent only while the account has none. updateLabels disables the email field
		// once the user has one.
		if (currentUser.getEmail() == null || currentUser.getEmail().isEmpty()) {
			if (email != null && !email.isEmpty()) {
				usersChanges.setEmail(email);
				// A name is derived from the email when the name field was left empty.
				if ("".equals(displayName)) {
					String newDisplayName = BigFishScenePack
							.getDisplayNameFromEmail(email);
					if (newDisplayName != null) {
						usersChanges.setDisplayName(newDisplayName);
					}
				}
			}
		}

		if (birthDate != null && !birthDate.isEmpty()) {
			try {
				// Only text matching MM/dd/yy parses; the date picker and updateLabels write this
				// exact format. A "yy" year is placed
				// within 80 years before and 20 after the moment the formatter was created: for
				// example, "03/15/85" becomes 15 March 1985.
				Date date = (Date) this.dateFormat.parseObject(birthDate);
				usersChanges.setBirthdate(date);
			} catch (ParseException e) {
				showErrorAlertDialog("Please input birthdate in MM/DD/YY format");
				revertUser();
				// On a bad date, onResume re-adds the observer and refreshes the fields from the
				// current user plus pendingFields. The early return skips the button lock and the
				// push, so Save stays usable.
				onResume();
				return;
			}
		} else {
			// An empty birthday field sends an explicit null birthdate.
			usersChanges.setBirthdate(null);
		}

		// Save and Cancel are locked while the push runs. The callback unlocks them before
		// branching, so the user can retry after an error.
		switchToUpdatePending(true);

		MidaLor.getProgress().show("Saving Profile", null);
		MidaLor.usersManager.pushUserChanges(usersChanges,
				new RaveCompletionListener() {

					@Override
					public void onComplete(
							RaveException pushLocalChangesError) {
						MidaLor.getProgress().dismiss();
						switchToUpdatePending(false);
						if (pushLocalChangesError == null) {
							// The picture is uploaded only after the field push succeeds, and
							// updateCurrent then reloads the user. The progress display stays open
							// across these stages and is dismissed on each error path.
							if (pendingFields
									.containsKey("profilePicture")) {
								MidaLor
										.getProgress()
										.show("Uploading Profile Picture",
												null);
								profilePictureWidget
										.uploadPhoto(
												pendingFields
														.get("profilePicture"),
												new RaveCompletionListener() {
													@Override
													public void onComplete(
															RaveException e) {
														if (e != null) {
															MidaLor
																	.getProgress()
																	.dismiss();
															if (e instanceof RaveNoNetworkException) {
																showNoConnectionDialog();
															} else {
																showErrorAlertDialog(e
																		.getLocalizedMessage());
															}
														} else {
															MidaLor
																	.getProgress()
																	.setMessage(
																			"Updating Profile");
															MidaLor.usersManager
																	.updateCurrent(new RaveCompletionListener() {
																		@Override
																		public void onComplete(
																				RaveException e) {
																			MidaLor
																					.getProgress()
																					.dismiss();
																			if (e == null) {
																				updateProfilePicture();
																				finishFlow();
																			} else {
																				if (e instanceof RaveNoNetworkException) {
																					showNoConnectionDialog();
																				} else {
																					showErrorAlertDialog(e
																							.getLocalizedMessage());
																				}
																			}
																		}
																	});
														}
													}
												});
							} else {
								finishFlow();
							}
						} else {
							if (pushLocalChangesError instanceof RaveNoNetworkException) {
								showNoConnectionDialog();
							} else {
								// Error code 440 is reported as a non-unique email when any server
								// message contains "email", and the first match wins. A 440
								// without such a message, and every other code, shows the server's
								// own message.
								if(pushLocalChangesError.getErrorCode() == 440){
									
									boolean duplicateEmail = false;
									// Check to see if the error is about email
									String[] errors =  pushLocalChangesError.getMessages();
									for(String s : errors){
										if( s.contains("email")){
											duplicateEmail = true;
											showErrorAlertDialog(getLocalizedString("RSEmailNotUnique"));
											break;
										}
									}
									
									if( duplicateEmail == false ){
										// We did not get any error related to duplicateEmail. 
										showErrorAlertDialog(pushLocalChangesError.getLocalizedMessage());
									}
									
								}else{
									showErrorAlertDialog(pushLocalChangesError.getLocalizedMessage());
								}
							}
							revertUser();
						}
					}
				});
	}

	/**
	 * Sets the visibility of add profile picture button in profile picture
	 * widget.
	 * 
	 * @param value
	 *            View.GONE or View.VISIBLE
	 */
	private void setAddPictureVisibility(int value) {
		if (profilePictureWidget != null) {
			ImageView addImageIcon = (ImageView) XMLSceneUtils.findXMLViewById(
					profilePictureWidget.getBuildingResultResult().view,
					"add-picture-image");
			if (addImageIcon != null) {
				addImageIcon.setVisibility(value);
			}

			Button btn = (Button) XMLSceneUtils.findXMLViewById(
					profilePictureWidget.getBuildingResultResult().view,
					"add-picture-button");
			if (btn != null) {
				btn.setVisibility(value);
			}
		}
	}

	/**
	 * Updates the log in/log out controls
	 * 
	 * @param isLoggedIn
	 *            Parameter set to true when user is not anonymous
	 */
	private void setLoggedInState(boolean isLoggedIn) {
		RaveLog.i(TAG,
				"setLoggedInState - " + (isLoggedIn ? "LOGGED IN"
						: "NOT LOGGED IN"));
		loginButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
		logoutButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

	}

	/**
	 * Toggles between the save/cancel buttons (pending changes) and the close
	 * button
	 * 
	 * @param pending
	 */
	private void switchToPendingSaveMode(final boolean pending) {
		pendingSaveMode = pending;
		if (pending) {
			saveButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
		} else {
			saveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Disables changes
	 * 
	 * @param lock
	 */
	private void switchToUpdatePending(boolean lock) {
		saveButton.setEnabled(!lock);
		cancelButton.setEnabled(!lock);
	}

	/**
	 * Changes profile picture
	 */
	private void updateProfilePicture() {
		// Callbacks can arrive after the scene has finished, so updates stop then.
		if (!isFinished() && profilePictureWidget != null) {
			ImageView iv = (ImageView) XMLSceneUtils.findXMLViewById(
					profilePictureWidget.getBuildingResultResult().view,
					"primary-profile-picture-view");
			String imageURL = null;
			if (pendingFields
					.containsKey("profilePicture")) {
				imageURL = "file://"
						+ pendingFields
								.get("profilePicture");
			}

			if (imageURL == null && MidaLor.getCurrentUser() != null) {
				imageURL = MidaLor.getCurrentUser().getPictureURL();
			}

			// With no image, the default icon is shown. The add-picture control appears only for a
			// non-guest user with a valid email.
			if (imageURL == null || imageURL.isEmpty()) {
				iv.setImageBitmap(RaveAssetsContext.getInstance().getImage(
						getContext(), "Images/profile_icon.png"));
				RaveUser user = MidaLor.getCurrentUser();
				setAddPictureVisibility((user != null
						&& !user.isGuest() && BFIDConnectPlugin
							.isValidEmail(user.getEmail())) ? View.VISIBLE
						: View.GONE);
			} else {
				ImageLoader.getInstance().displayImage(imageURL, iv);
				setAddPictureVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Updates information about the current user from the userManager
	 */
	private void updateUserInfo() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MidaLor.isLoggedIn()) {
					// The spinner shows only for a non-guest user with network access, but
					// updateCurrent is called regardless. With network access, cached data is
					// shown at once and then refreshed on success.
					if ((!isFinished())
							&& (MidaLor.getCurrentUser() == null || !MidaLor.getCurrentUser().isGuest())
							&& MidaLor.isNetworkAvailable(getActivity())) {
						MidaLor
								.getProgress()
								.show("Getting user info",
										new RaveProgressDisplay.CancelHandler() {
											@Override
											public void onCancel() {
											}
										});
					}

					MidaLor.usersManager
							.updateCurrent(new RaveCompletionListener() {
								@Override
								public void onComplete(RaveException error) {

									MidaLor.getProgress().dismiss();
									if (error != null) {
										RaveLog.e(TAG,
												"Error - " + error.getMessage(),
												error);
									} else {
										refreshControls();
									}
								}
							});
					if (MidaLor.isNetworkAvailable(getActivity())) {
						refreshControls();
					}
				} else {
					updateLabels();
				}
			}
		});
	}

	/**
	 * Notifies listener
	 * 
	 * @param cancelled
	 *            Set to true if action was cancel
	 * @param isSignOut
	 *            Set to true when called after the user signed out.
	 */
	protected void doCallback(boolean cancelled, boolean isSignOut) {
		// The flag is set before calling out, so the RaveSceneListener wrapper reached through
		// callbackSceneComplete skips its own report. Listener exceptions are logged, so
		// callbackSceneComplete still runs.
		callbackDone = true;
		if (this.signUpListener != null) {
			try {
				this.signUpListener
						.onSceneComplete(
								cancelled ? RaveCallbackResult.RESULT_CANCELED
										: RaveCallbackResult.RESULT_SUCCESSFUL,
								null, null);
			} catch (Throwable throwable) {
				RaveLog.e(TAG, "There was an error in the callback", throwable);
			}
		}

		callbackSceneComplete(cancelled);
	}

	@Override
	protected String getCSSResourceFileName() {
		return "AccountScene.css";
	}

	/**
	 * Gets the listener triggered on click of the cancel button.
	 * 
	 * @return the listener
	 */
	protected View.OnClickListener getCancelListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
	}

	/**
	 * Gets the listener triggered on click of the save button.
	 * 
	 * @return the listener
	 */
	protected View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		};
	}

	@Override
	protected String getXmlResourceFileName() {
		return "AccountInfoScene.xml";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (this.profilePictureWidget != null) {
			this.profilePictureWidget.onActivityResult(requestCode, resultCode,
					data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back with unsaved changes discards them instead of closing.
		if (this.pendingSaveMode) {
			cancel();
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// If the scene is destroyed without any completion report, it reports a non-cancelled
		// completion.
		if (!this.callbackDone) {
			callbackSceneComplete(false);
		}
	}

	@Override
	public void onPause() {
		RaveLog.i(TAG, "onPause");
		super.onPause();
		// This pairs with addCurrentUserObserver in onResume, so the scene receives user changes
		// only while resumed.
		MidaLor.usersManager.removeCurrentUserObserver(this);
		BFIDConnectPlugin plugin = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
		if( plugin != null ){
			plugin.setAuthenticator(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MidaLor.usersManager.addCurrentUserObserver(this);
		this.refreshControls();
		updateUserInfo();
	}

	@Override
	public void onSceneViewCreated(ViewGroup viewGroup) {
		// The flag is reset for each new view, so a rebuilt scene can report its completion again.
		this.callbackDone = false;
		this.rootView = viewGroup;
		emailEdit = (EditText) findViewByXMLId("email-label");
		if (emailEdit != null) {
			// This keeps the full-screen extract editor from covering the scene in landscape.
			emailEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
		screenNameEdit = (EditText) findViewByXMLId("display-name-label");
		// The OR keeps the input type from the layout and only adds the no-suggestions flag.
		screenNameEdit
				.setInputType(screenNameEdit.getInputType()
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		screenNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		birthdayEdit = (EditText) findViewByXMLId("birthday-label");
		if (birthdayEdit != null) {
			birthdayHint = birthdayEdit.getHint();
		}
		saveButton = (Button) findViewByXMLId("save-button");
		cancelButton = (Button) findViewByXMLId("cancel-button");
		closeButton = (Button) findViewByXMLId("close-button");

		generateDefaultImageStates(saveButton);
		generateDefaultImageStates(cancelButton);

		// Store the profile picture widget
		this.profilePictureWidget = this.findWidgetById(
				"profile-picture-widget", EditProfilePictureWidget.class);

		// Hook up the profile picture widget
		if (profilePictureWidget != null
				&& this.profilePictureWidget != null) {
			// Add listener
			this.profilePictureWidget.setSceneContext(this);
			this.profilePictureWidget
					.setListener(new EditProfilePictureWidget.ProfilePictureListener() {
						@Override
						public void onError(RaveException e) {
							if (e instanceof RaveNoNetworkException) {
								showNoConnectionDialog();
							} else if (e != null) {
								showErrorAlertDialog(e.getMessages());
							}
						}

						@Override
						public void profilePictureSelected(String localFilePath) {
							pendingFields
									.put("profilePicture",
											localFilePath);
							switchToPendingSaveMode(true);
							updateProfilePicture();
						}
					});
		}

		// Store the connect widgets
		this.connectWidgets = new HashMap<String, RaveConnectFriendsWidget>();
		// Get and setup each connect widget
		this.addConnectWidget("Facebook", "facebook-connect-widget");
		this.addConnectWidget("Google+", "gplus-connect-widget");
		this.addConnectWidget("Phonebook", "phone-book-connect-widget");

		loginButton = (Button) findViewByXMLId("signin-button");
		logoutButton = (TextView) findViewByXMLId("signout-button");
		// The text is cached with its "{user}" placeholder before updateLabels replaces it.
		logoutButtonText = logoutButton.getText().toString();
		if (emailEdit != null) {
			emailEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Requiring focus means only user typing marks changes as pending.
					// Programmatic fills are also skipped through ignoreTextChanges.
					if (!ignoreTextChanges && emailEdit.hasFocus()) {
						allowPersonalization(BFIDConnectPlugin
								.isValidEmail(s.toString()));
						switchToPendingSaveMode(true);
						pendingFields.put("email", s.toString());
					}
				}
			});
		}

		if (screenNameEdit != null) {
			screenNameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (!ignoreTextChanges && screenNameEdit.hasFocus()) {
						String txt = s.toString();
						// This uses the same 4–16 character range as save(), but here the text is
						// not trimmed.
						allowPersonalization(txt.length() > 3 && txt.length() < 17);
						switchToPendingSaveMode(true);
						pendingFields.put("screenName", txt);
					}
				}
			});
		}
		if (birthdayEdit != null) {
			birthdayEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ignoreTextChanges) {
						switchToPendingSaveMode(true);
						new DatePickerDialog(
								getActivity(),
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										Calendar c = new GregorianCalendar(
												year, monthOfYear, dayOfMonth);
										// The month is zero-based in both DatePicker and
										// GregorianCalendar. Picking 15 March 1990 gives
										// monthOfYear 2, which formats as "03/15/90", the form
										// save() parses.
										birthdayEdit.setText(dateFormat.format(c
												.getTime()));
										pendingFields.put("birthday",
												birthdayEdit.getText()
														.toString());
									}
								}, Calendar.getInstance().get(
										Calendar.YEAR) - 10,
								Calendar.getInstance().get(Calendar.MONTH),
								Calendar.getInstance().get(Calendar.DATE))
								.show();
					}
				}
			});
			// The field is not focusable, so a tap opens the picker instead of the keyboard.
			birthdayEdit.setFocusable(false);
		}

		// This reapplies the saved mode to the newly found buttons.
		this.switchToPendingSaveMode(this.pendingSaveMode);
		this.updateLabels();
		this.updateProfilePicture();
		// The fields are refreshed again once the server returns the current user, whether or not
		// that fails.
		MidaLor.usersManager
				.updateCurrent(new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException error) {
						updateLabels();
					}
				});
	}

	/**
	 * Sets the callback for scene completion.
	 * 
	 * @param complete
	 *            The complete listener.
	 */
	public void setListener(final BigFishSignUpListener complete) {
		this.signUpListener = complete;
		this.setListener(new RaveSceneListener() {
			@Override
			public void onSceneComplete(boolean cancelled, RaveException error) {
				// The result is reported only if no callback has run yet. A cancel maps to
				// RESULT_CANCELED, otherwise a non-null error maps to RESULT_ERROR.
				if (!callbackDone && RaveAccountInfoScene.this.signUpListener != null) {
					try {
						RaveCallbackResult result = RaveCallbackResult.RESULT_SUCCESSFUL;
						if (cancelled) {
							result = RaveCallbackResult.RESULT_CANCELED;
						} else {
							if( error == null ){
								result = RaveCallbackResult.RESULT_SUCCESSFUL;
							} else {
								result = RaveCallbackResult.RESULT_ERROR;
							}
						}
						RaveAccountInfoScene.this.signUpListener.onSceneComplete(
								result, null, error);
					} catch (Throwable throwable) {
						RaveLog.e(TAG,
								"There was an error in the callback",
								throwable);
					}

					// This is set even when the listener threw, so the outcome is never reported
					// twice.
					callbackDone = true;
				}
			}
		});

	}

	/**
	 * Defaults to calling setListener().
	 * 
	 * @param complete
	 */
	@Deprecated
	public void setSignUpListener(final BigFishSignUpListener complete) {
		setListener(complete);
	}

	/*
	 * Update screen elements based on user state.
	 */
	public void updateLabels() {
		String email = null;
		String displayName = null;
		Date birthday = null;

		// Make sure OnTextChanged does not fire
		ignoreTextChanges = true;
		RaveUser user = MidaLor.getCurrentUser();

		if (user != null) {
			if (emailEdit != null) {
				if (user.getEmail() == null
						|| "".equals(user.getEmail())) {
					emailEdit.setEnabled(true);
				} else {
					emailEdit.setEnabled(false);
				}
			}
			if (!user.isGuest()) {
				email = user.getEmail();
				displayName = user.getDisplayName();
				user.getThirdPartyId();
				birthday = user.getBirthdate();
			}
		} else {
			if (emailEdit != null) {
				emailEdit.setEnabled(false);
			}
		}
		if (emailEdit != null) {
			if (email != null && !email.isEmpty()) {
				emailEdit.setText(email);
				emailEdit.setTextColor(TEXT_ENABLED_COLOR);
			} else {
				emailEdit.setText("");
			}
		}

		if (displayName != null && !displayName.isEmpty()) {
			screenNameEdit.setText(displayName);
			screenNameEdit.setTextColor(TEXT_ENABLED_COLOR);
		} else {
			screenNameEdit.setText("");
		}

		if (birthday != null && birthdayEdit != null) {
			birthdayEdit.setText(this.formatBirthDate(birthday));
			birthdayEdit.setTextColor(TEXT_ENABLED_COLOR);
		} else {
			if (birthdayEdit != null) {
				birthdayEdit.setText("");
			}
		}

		// Strings for validation
		if (pendingFields.get("email") != null) {
			// Supplies pending updates
			if (emailEdit != null) {
				// Pending edits overwrite the server values just written, so a refresh from
				// userChanged or onResume keeps unsaved input. The values also feed the
				// personalization check below.
				email = pendingFields.get("email");
				emailEdit.setText(email);
			}
		}
		if (pendingFields.get("screenName") != null) {
			displayName = pendingFields.get("screenName");
			screenNameEdit.setText(displayName);
		}

		if (pendingFields.get("birthday") != null) {
			if (birthdayEdit != null) {
				birthdayEdit.setText(pendingFields.get("birthday"));
			}
		}

		// Manages action buttons
		this.setLoggedInState(!MidaLor.isAnonymous());
		int screenNameLength = 0;
		if (displayName != null) {
			// The placeholder is replaced in the cached original text, so later updates still find
			// "{user}".
			logoutButton.setText(logoutButtonText.replace("{user}",
					displayName));
			screenNameLength = displayName.length();
		}

		// Personalization is unlocked by a valid email or by a name of 4 to 16 characters.
		boolean allowPersonalization = BFIDConnectPlugin.isValidEmail(email)
				|| (screenNameLength > 3 && screenNameLength < 17);

		// Make sure the fields can be modified
		this.allowPersonalization(allowPersonalization);

		// No longer ignore events
		ignoreTextChanges = false;

	}

	@Override
	public void userChanged(Collection<String> fields) {
		this.refreshControls();
	}

	/**
	 * Handles view changes for connect widgets.
	 * 
	 * 
	 */
	protected static class ConnectWidgetComponents implements
			RaveConnectFriendsWidget.UIObserver {

		/**
		 * UI: "connected" icon
		 */
		private ImageView iconOn;

		/**
		 * UI: "not-connected" icon
		 */
		private ImageView iconOff;

		/**
		 * UI: Button that is displayed when checked.
		 */
		private Button switchOn;

		/**
		 * UI: Button that is displayed when unchecked.
		 */
		private Button switchOff;

		/**
		 * Creates a wrapper for widget UI elements.
		 * 
		 * @param v
		 *            The view to find elements in.
		 */
		public ConnectWidgetComponents(View v) {
			this.iconOn = (ImageView) XMLSceneUtils.findXMLViewById(v,
					"icon-on");
			this.iconOff = (ImageView) XMLSceneUtils.findXMLViewById(v,
					"icon-off");
			this.switchOn = (Button) XMLSceneUtils.findXMLViewById(v,
					"switch-on");
			this.switchOff = (Button) XMLSceneUtils.findXMLViewById(v,
					"switch-off");
		}

		/**
		 * Checks if the object was initialized correctly.
		 * 
		 * @return True if object is valid.
		 */
		public boolean isValid() {
			// Only the icons are checked, but onWidgetToggle also uses both switches.
			return this.iconOn != null && this.iconOff != null;
		}

		@Override
		public void onWidgetToggle(boolean isOn) {
			this.iconOn.setVisibility(isOn ? View.VISIBLE : View.GONE);
			this.iconOff.setVisibility(isOn ? View.GONE : View.VISIBLE);

			this.switchOn.setVisibility(isOn ? View.VISIBLE : View.GONE);
			this.switchOff.setVisibility(isOn ? View.GONE : View.VISIBLE);
		}
	}
	
}
