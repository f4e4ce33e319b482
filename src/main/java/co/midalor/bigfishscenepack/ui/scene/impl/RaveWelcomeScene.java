/*
 * Shows the modal scene that follows sign-up. It shows either a COPPA failure message or a success
 * panel with the user's name, profile picture and a Facebook connect prompt, and the prompt gives
 * way to a done section once the account is connected. The same class also serves a
 * newsletter-completion variant, selected by a flag that switches the XML and CSS resources and
 * skips the user-detail views. The constructor registers tap handlers keyed by action names from
 * the scene XML; most of them log the tap, then finish and dismiss. Two static flags carry the
 * Facebook connect state between the tap handler, the connect callback, doPostLogin and onResume.
 * When the callback arrives while activities are not resumed, the post-login refresh is deferred
 * and replayed on the next resume.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishProfilePictureLoader;
import co.midalor.bigfishscenepack.BigFishScenePackUtils;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.util.logger.RaveLog;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgutils.HtmlTextView;
import com.telvator.bfglib.bfgutils.bfgLog;

public class RaveWelcomeScene extends ModalWindowScene
{
    /**
     * Log tag for the SDK logger and the library logger.
     */
    private static final String TAG = RaveWelcomeScene.class.getSimpleName();

    private static final String DEFAULT_WELCOME_XML_RESOURCE_NAME = "SignUpLandingScene.xml";
    private static final String DEFAULT_WELCOME_CSS_RESOURCE_NAME = "SignUpLandingScene.css";
    private static final String NEWSLETTER_WELCOME_XML_RESOURCE_NAME = "NewsletterCompletionScene.xml";
    private static final String NEWSLETTER_WELCOME_CSS_RESOURCE_NAME = "NewsletterCompletionScene.css";

    private static final String ACTION_DONE = "done";
    private static final String ACTION_CLOSE = "handleClose";
    private static final String ACTION_CONNECT_TO_FACEBOOK = "connectToFacebook";
    private static final String ACTION_NOT_NOW = "handleNotNow";

    private TextView mUserIdLabel;
    private ImageView mProfilePicHolder;
    private View mConnectToFacebookOptions;
    private View mSignUpDone;

    /**
     * Defaults to false; while false, onSceneViewCreated binds the user label, picture and connect
     * views that updateViews writes to.
     */
    private boolean mIsNewsletterLandingScene; //True if this is used for newsletter signup completion
    /**
     * Set only by the constructor; it selects the COPPA error panel in onSceneViewCreated and the
     * alternate path in onBackPressed.
     */
    private boolean mSignUpFailed = false;
    private RaveUser mCurrentUser = null;

    /**
     * Static, so the values survive a scene instance being recreated; this one is set when a
     * connect starts and cleared by the connect callback or by the onResume timer.
     */
    private static boolean sFacebookConnectInitiated = false;
    /**
     * Set by doPostLogin when the connect result arrives while activities are not resumed;
     * onResume then replays doPostLogin.
     */
    private static boolean sFacebookConnectCallbackPending = false;

	public RaveWelcomeScene(Activity activity)
	{
		this(activity, false);
	}
	
	/**
	 * Tap listeners are registered here, before the scene view exists, so they are bound by action
	 * name rather than to views.
	 */
	public RaveWelcomeScene(Activity activity, boolean signUpFailed)
	{
		super(activity);
		
        mSignUpFailed = signUpFailed;

        addOnTapListeners();
	}
	
    @Override
    protected String getCSSResourceFileName() 
    {
        // Both resource getters read the newsletter flag, so setIsNewsletterLandingScene has to
        // run before the scene asks for its resource names.
        return mIsNewsletterLandingScene ? NEWSLETTER_WELCOME_CSS_RESOURCE_NAME : DEFAULT_WELCOME_CSS_RESOURCE_NAME;
    }

	@Override
    protected String getXmlResourceFileName() 
    {
	    return mIsNewsletterLandingScene ? NEWSLETTER_WELCOME_XML_RESOURCE_NAME : DEFAULT_WELCOME_XML_RESOURCE_NAME;
    }
    
    @Override
    public void onBackPressed()
    {
        // On the success panel, back is reported as a tap on "close"; on the failure panel the
        // scene is finished with true, dismissed, and the press is also passed to the base class.
        if (!mSignUpFailed)
        {
            //Simulate a tap on the "close" button
            getAuthFlowReporting().logUserTap(getCurrentSceneName(), "close");
            finish();
            dismissAll();
        }
        else
        {
            finish(true);
            dismissAll();
            super.onBackPressed();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only the success, non-newsletter layout binds mUserIdLabel and the other detail views,
        // so the other variants must not refresh them.
        if (!mSignUpFailed && !mIsNewsletterLandingScene)
            updateViews();

        // A connect that was started but has no pending callback shows the cancel button after
        // 4000 ms; clearing the flag inside the runnable stops later resumes from posting the
        // timer again.
        if (sFacebookConnectInitiated && !sFacebookConnectCallbackPending)
        {
            //Facebook connect is still in progress, so show the "cancel" button
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    updateCancelButtonVisibility(View.VISIBLE);
                    sFacebookConnectInitiated = false;
                }
            }, 4000); //Wait 4 secs before showing the cancel button
        }
        else if (sFacebookConnectCallbackPending)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    dismissRaveProgressDialog();
                    doPostLogin();
                }
            }, 1000);
        }
    }

    @Override
	public void onSceneViewCreated(ViewGroup sceneView)
	{
	    // Both panels exist in the layout; exactly one is made visible, depending on the failure
	    // flag.
	    View coppaError = findViewByXMLId("sign-up-coppa-failure");
	    View signupSuccess = findViewByXMLId("sign-up-successful");

	    if (mSignUpFailed)
	    {
	        coppaError.setVisibility(View.VISIBLE);
	        signupSuccess.setVisibility(View.GONE);

	        // Links inside the COPPA error text are routed to the in-app web browser.
	        interceptHyperlink("coppa-eligibility-error-hyperlink");
	    }
	    else
	    {
	        coppaError.setVisibility(View.GONE);
	        signupSuccess.setVisibility(View.VISIBLE);

	        // The newsletter layout skips the user label, profile picture and connect options;
	        // those fields stay null.
	        if (!mIsNewsletterLandingScene)
	        {
    	        mUserIdLabel = (TextView)findViewByXMLId("user-id-label");
    	        mUserIdLabel.setMaxLines(2);
    	        mUserIdLabel.setEllipsize(TextUtils.TruncateAt.END);
    	        mProfilePicHolder = (ImageView)findViewByXMLId("profile-pic");
    	        mConnectToFacebookOptions = findViewByXMLId("connect-to-facebook-options");
	        }

	        // The done section is looked up for both variants, but only updateViews toggles it.
	        mSignUpDone = findViewByXMLId("sign-up-done");
	        if (!mIsNewsletterLandingScene)
	            updateViews();
	    }
	    
	    addAutomationSupport();
	}
	
	private void addAutomationSupport()
	{
	}
	
    private void addOnTapListeners()
    {
        addOnTapListener(ACTION_CONNECT_TO_FACEBOOK, new View.OnClickListener() {
            
            @Override
            public void onClick(View view)
            {
                // When offline, no connect is started and the static flags are left unchanged.
                if (!MidaLor.isNetworkAvailable(view.getContext()))
                {
                    RaveLog.e(TAG, "Unable to connect to Facebook. Device has no internet connection");
                    showNoConnectionDialog();
                }
                else
                {
                    // Set before the connect call so that onResume can tell a connect is
                    // outstanding when the user comes back from it.
                    sFacebookConnectInitiated = true;
                    getAuthFlowReporting().logUserTap("joinBFG welcome", "connect to FB");
                    MidaLor.connectTo("Facebook", new RaveCompletionListener()
                    {
                        @Override
                        public void onComplete(RaveException exception)
                        {
                            // Cleared on every outcome, so a later resume no longer schedules the
                            // cancel-button timer.
                            sFacebookConnectInitiated = false;

                            if(exception == null)
                            {
                                doPostLogin();
                            }
                            else
                            {
                                if (BigFishScenePackUtils.getInstance().isNoNetworkRaveException(exception))
                                {
                                    // The no-network alert is posted through a Handler instead of
                                    // being shown directly inside the callback.
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            showErrorAlertDialog(getActivity().getString(R.string.error_no_network_dialog_message));
                                        }
                                    });
                                }
                                else if (exception instanceof RaveCanceledException)
                                    bfgLog.debug(TAG, "Connecting to Facebook cancelled by user");
                                else if (exception instanceof RavePluginConfigurationException)
                                {
                                    //Bad plugin config
                                    bfgLog.e(TAG, "RavePluginConfigurationException: " + exception.getMessage());
                                    showErrorAlertDialog(getLocalizedString("Unknown error occured. Please contact developers."));
                                }
                                else if (exception.getErrorCode() == 442 || exception.getErrorCode() == 445)
                                {
                                    showErrorAlertDialog(new BigFishDialogScene.DismissHandler()
                                    {
                                        @Override
                                        public void onDismiss(boolean dismissClicked)
                                        {
                                            setSceneIsBusy(false);

                                            //Log out of the BigFish connect plugin before continuing
                                            RaveConnectPlugin connectPlugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("BigFish");
                                            connectPlugin.logOut();
                                            doPostLogin();
                                        }
                                    }, getLocalizedString("BFAccountAlreadyConnectedToAnotherRaveAccount"));
                                }
                            }
                        }
                    });
                }
            }
        });

        addOnTapListener(ACTION_DONE, new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
               // The newsletter variant reports the tap under its own scene name together with the
               // action; the default variant reports only the action name.
               if (mIsNewsletterLandingScene)
                   getAuthFlowReporting().logUserTap("newsletter subscribed", "done");
               else
                   getAuthFlowReporting().logUserTap(ACTION_DONE);
                 
               finish();
               dismissAll();
            }
        });
        
        addOnTapListener(ACTION_CLOSE, new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                resetErrorFlags();
                getAuthFlowReporting().logUserTap("close");
                // The newsletter variant only dismisses and does not finish; the same rule holds
                // in the "dismiss" listener.
                if (!mIsNewsletterLandingScene) {
                    finish();
                }
                dismissAll();
            }
        });
        
        addOnTapListener(ACTION_NOT_NOW, new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                getAuthFlowReporting().logUserTap("not now");
                finish();
                dismissAll();
            }
        });
        
        // Shared by the "dismiss" action. It logs the scene name only when that name is non-empty,
        // then closes the scene like handleClose.
        View.OnClickListener closeButtonTapListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                String currentSceneName = getCurrentSceneName();
                if (!TextUtils.isEmpty(currentSceneName)) {
                    getAuthFlowReporting().logUserTap(currentSceneName, "X close");
                }
                resetErrorFlags();
                if (!mIsNewsletterLandingScene) {
                    finish();
                }
                dismissAll();
            }
        };

        addOnTapListener("dismiss", closeButtonTapListener);
    }

    /**
     * Defers the post-login refresh through the pending flag while activities are not resumed.
     * Otherwise it clears the flag and posts a refresh that reloads the current user, the picture
     * and the connect-state views.
     */
    private void doPostLogin()
    {
        if (!bfgManagerInternal.activitiesStateResumed())
        {
            sFacebookConnectCallbackPending = true;
        }
        else
        {
            sFacebookConnectCallbackPending = false;
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    mCurrentUser = MidaLor.getCurrentUser();
                    updateProfilePicture(mCurrentUser.getPictureURL());
                    updateViews();
                }
            });
        }
    }

	private void interceptHyperlink(String sceneElementName)
	{
	    TextView textView = (TextView)findViewByXMLId(sceneElementName);
	    if (textView != null)
	    {
    	    HtmlTextView.prepareTextView(textView, new HtmlTextView.Callback()
            {
    	        
                @Override
                public boolean onClick(View widget, String link)
                {
                    // Returns true only for a non-null link, which marks the tap as handled after
                    // the browser has been opened.
                    boolean retVal = false;
                    if (link != null)
                    {
                        getAuthFlowReporting().logUserTap("need help");
                        Uri.parse(link).getPath();
                        bfgManager.sharedInstance().showWebBrowser(link);
                        retVal = true;
                    }
                    return retVal;
                }
            });
	    }
	}
    
    /**
     * Loader failures are caught and printed, so updateViews still goes on to fetch the connect
     * state after a picture error.
     */
    private void updateProfilePicture(String url)
    {
        try
        {
            BigFishProfilePictureLoader loader = new BigFishProfilePictureLoader(getActivity(), mProfilePicHolder);
            loader.loadProfilePicture(url);
        }
        catch (RaveException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The label falls back from display name to email to empty text. The Facebook connect state is
     * then fetched asynchronously: when connected, the done section replaces the connect options,
     * and otherwise the reverse. It needs the views bound for the success, non-newsletter layout.
     */
    private void updateViews()
    {
        mCurrentUser = MidaLor.getCurrentUser();

        if (!TextUtils.isEmpty(mCurrentUser.getDisplayName()))
        {
            mUserIdLabel.setText(mCurrentUser.getDisplayName());
        }
        else if (!TextUtils.isEmpty(mCurrentUser.getEmail()))
        {
            mUserIdLabel.setText(mCurrentUser.getEmail());
        }
        else
        {
            mUserIdLabel.setText("");
        }

        updateProfilePicture(mCurrentUser.getPictureURL());

        RaveAuthentication.fetchConnectStateOf("Facebook", new RaveAuthenticationManager.RaveConnectStateListener()
        {
            @Override
            public void onComplete(boolean isConnected, String connectType, RaveException exception)
            {
                bfgLog.debug(TAG, "User Facebook Connect State: " + isConnected);
                if (isConnected)
                {
                    mConnectToFacebookOptions.setVisibility(View.GONE);
                    mSignUpDone.setVisibility(View.VISIBLE);
                }
                else
                {
                    mConnectToFacebookOptions.setVisibility(View.VISIBLE);
                    mSignUpDone.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Changes both the resource names the scene loads and which views get bound, so it belongs
     * before view creation.
     */
    public void setIsNewsletterLandingScene(boolean isNewsletterLandingScene)
    {
        mIsNewsletterLandingScene = isNewsletterLandingScene;
    }
}
