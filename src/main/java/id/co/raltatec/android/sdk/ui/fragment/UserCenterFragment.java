/*
 * Shows the user's account panel inside a navigation drawer. onCreateView binds the views and
 * fills the name, platform header and a rounded profile picture from SharedPreferencesManager, and
 * it loads the leaderboard list. onResume then decides which buttons show from guest status,
 * Google Play Games support, leaderboard count and pending transactions. One shared click listener
 * sends each button to a RaltatecAndroidSdk call or to the GooglePlayGameServicesExecutor. The
 * host activity must call setUp once the view exists, to attach the DrawerLayout and the character
 * id. The executor's sign-in and sign-out callbacks rewrite the sign-in label, and the click
 * listener reads that label back to choose between signIn and signOut.
 */
package id.co.raltatec.android.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MGooglePlayGameServicesExecutorListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SLeaderboard;
import id.co.raltatec.android.sdk.core.model.SLeaderboardList;
import id.co.raltatec.android.sdk.core.model.STransaction;

import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class UserCenterFragment extends Fragment implements MGooglePlayGameServicesExecutorListener {
    private final String KTag = "UserCenterFragment";
    //--- Variable from XML
    private static final int mImgProfilePictureId          = ViewUtil.getId("imgProfile");
    /**
     * These ids, like the one above, are looked up once through ViewUtil.getId when the class
     * loads; onCreateView passes them to findViewById on the inflated layout.
     */
    private static final int mTxtWelcomeLabelId	 	 	 = ViewUtil.getId("txtWelcomeLabel");
    private static final int mTxtUsernameLabelId	 	 = ViewUtil.getId("txtUsernameValue");
    private static final int mImgVerifiedIconId        = ViewUtil.getId("imgVerified");
    private static final int mTxtAccountHeaderId   	 = ViewUtil.getId("txtAccountHeader");
    private static final int mBtnVerifyUserId          = ViewUtil.getId("btnVerifyUserAccount");
    private static final int mllVerifyUserId           = ViewUtil.getId("llVerifyUserAccount");
    private static final int mBtnDisplayUserProfileId  = ViewUtil.getId("btnDisplayUserProfile");
    private static final int mBtnGPGSAchievementId     = ViewUtil.getId("btnGPGSAchievement");
    private static final int mBtnSigninGooglePlayGamesId = ViewUtil.getId("btnSigninGooglePlayGames");
    private static final int mTxtSigninGooglePlayGamesId = ViewUtil.getId("txtSigninGooglePlayGames");
    private static final int mBtnContactUsId           = ViewUtil.getId("btnContactUs");
    private static final int mBtnAboutId               = ViewUtil.getId("btnAbout");
    private static final int mBtnTopupHistoryId        = ViewUtil.getId("btnTopupHistory");
    private static final int mBtnAppInvitesId          = ViewUtil.getId("btnAppInvites");
    private static final int mBtnReprocessTransactionId= ViewUtil.getId("btnReprocessTransaction");
    private static final int mBtnGPGSLeaderboardId     = ViewUtil.getId("btnGPGSLeaderboard");

    //---
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Assigned only in setUp and set back to null in onDestroyView; isDrawerOpen, closeDrawer and
     * openDrawer return false or do nothing while it is null.
     */
    private DrawerLayout mDrawerLayout;
    private ImageView imgProfilePicture;
	private TextView  txtWelcomeLabel;
	private TextView  txtUsernameLabel;
	private ImageView imgVerifiedIcon;
	private TextView  txtAccountHeader;
	private LinearLayout mllVerifyUser;
	private RelativeLayout btnVerifyUser;
	private RelativeLayout btnDisplayUserProfile;
    private TextView txtSigninGooglePlayGames;
    private RelativeLayout btnGPGSAchievement;
    private RelativeLayout btnSigninGooglePlayGames;
	private RelativeLayout btnContactUs;
	private RelativeLayout btnAbout;
	/**
	 * The drawer's own view, found in the activity by the id given to setUp; isDrawerOpen and
	 * closeDrawer act on it, while openDrawer opens by START gravity instead.
	 */
	private View mFragmentContainerView;
	private RelativeLayout    btnTopupHistory;
	private RelativeLayout    btnAppInvites;
	private RelativeLayout    btnReprocessTransaction;
	private RelativeLayout    btnGPGSLeaderboard;
    private SharedPreferencesManager mSharedPref;
    /**
     * Created only when the manifest reports Google Play Games support, so it stays null
     * otherwise; onActivityResult checks for null, and onResume hides every button whose click
     * uses it in that case.
     */
    private GooglePlayGameServicesExecutor mGPGSExecutor;
    /**
     * Loaded in onCreateView and read by onResume, which uses it to hide the leaderboard button,
     * and by the leaderboard click.
     */
    private SLeaderboardList leaderboardList;
    /**
     * Comes from setUp and is only passed on to openAppInvites.
     */
    private String mCharId;

    /**
     * @param savedInstanceState State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as mCharId and
        // leaderboardList survive, while onCreateView still runs for each new view.
        setRetainInstance(true);
    }

    /**
     * @param inflater          Inflater.
     * @param container         Container.
     * @param savedInstanceState    State.
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by resource name through ViewUtil rather than by a generated R
        // constant.
        int idFragmentUserCenterLayout = ViewUtil.getLayoutId(getActivity(), "fragment_user_center");
        View rootView = inflater.inflate(idFragmentUserCenterLayout, container, false);
		mSharedPref = SharedPreferencesManager.getInstance(getActivity());

        imgProfilePicture= (ImageView) rootView.findViewById(mImgProfilePictureId);
		txtWelcomeLabel	 = (TextView)  rootView.findViewById(mTxtWelcomeLabelId);
		txtUsernameLabel	 = (TextView)  rootView.findViewById(mTxtUsernameLabelId);
		imgVerifiedIcon  = (ImageView) rootView.findViewById(mImgVerifiedIconId);
		txtAccountHeader = (TextView) rootView.findViewById(mTxtAccountHeaderId);

		mllVerifyUser	 = (LinearLayout) rootView.findViewById(mllVerifyUserId);
		btnVerifyUser   = (RelativeLayout) rootView.findViewById(mBtnVerifyUserId);
		btnDisplayUserProfile = (RelativeLayout) rootView.findViewById(mBtnDisplayUserProfileId);
		btnGPGSAchievement    = (RelativeLayout) rootView.findViewById(mBtnGPGSAchievementId);
		btnSigninGooglePlayGames = (RelativeLayout) rootView.findViewById(mBtnSigninGooglePlayGamesId);
        txtSigninGooglePlayGames = (TextView) rootView.findViewById(mTxtSigninGooglePlayGamesId);
		btnContactUs    = (RelativeLayout) rootView.findViewById(mBtnContactUsId);
		btnAbout        = (RelativeLayout) rootView.findViewById(mBtnAboutId);
		btnTopupHistory = (RelativeLayout) rootView.findViewById(mBtnTopupHistoryId);
		btnAppInvites = (RelativeLayout) rootView.findViewById(mBtnAppInvitesId);
		btnReprocessTransaction = (RelativeLayout) rootView.findViewById(mBtnReprocessTransactionId);
		btnGPGSLeaderboard  = (RelativeLayout) rootView.findViewById(mBtnGPGSLeaderboardId);

		// Starts as the bare stored full name; after a successful guest verification,
		// onActivityResult replaces it with the formatted welcome string.
		txtWelcomeLabel.setText(mSharedPref.loadLastFullname());
		String platformName = ManifestData.getPlatform(getActivity()).getName();
        // A null or empty platform name becomes an empty string, so String.format below does not
        // insert the text "null" into the header.
        if(platformName==null||platformName.isEmpty()){
            platformName ="";
        }

        txtAccountHeader.setText(String.format(getString(SdkUtils.lblPlatformAccount), platformName));
		txtUsernameLabel.setText(String.format(getString(SdkUtils.lblWelcomeUsername), mSharedPref.loadLastUsername()));

		btnVerifyUser.setOnClickListener(mClickHandler);
		btnDisplayUserProfile.setOnClickListener(mClickHandler);
		btnContactUs.setOnClickListener(mClickHandler);
		btnGPGSAchievement.setOnClickListener(mClickHandler);
		btnSigninGooglePlayGames.setOnClickListener(mClickHandler);
		btnAbout.setOnClickListener(mClickHandler);
		btnTopupHistory.setOnClickListener(mClickHandler);
		btnAppInvites.setOnClickListener(mClickHandler);
		btnReprocessTransaction.setOnClickListener(mClickHandler);
		btnGPGSLeaderboard.setOnClickListener(mClickHandler);


        // Label and visibility follow the sign-in state here, but onResume runs afterwards and,
        // with GPGS supported, makes achievements visible again whatever the state.
        if (ManifestData.isGpgsSupported(getActivity())) {
            mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(getActivity(), this);
            txtSigninGooglePlayGames.setText(mGPGSExecutor.isSignedIn()?getString(SdkUtils.lblSignoutGPGS):getString(SdkUtils.lblSigninGPGS));
            btnGPGSAchievement.setVisibility(mGPGSExecutor.isSignedIn()?View.VISIBLE: View.GONE);

            btnGPGSLeaderboard.setVisibility(mGPGSExecutor.isSignedIn()?View.VISIBLE: View.GONE);

        }


        //--- Starting set profile picture
		String filename = SdkUtils.getFileNameFromUrl(mSharedPref.loadLastProfileImageUrl());
        NLog.d(KTag, "Picture name = " + filename);
		Bitmap profilebitmap = null;
		// Uses the cached file only when a name came out of the stored image URL and that file
		// exists; otherwise it decodes the bundled sample drawable.
		if (filename != null && !filename.isEmpty() && SdkUtils.isFileExist(getActivity(), filename)){
			profilebitmap = SdkUtils.getImageBitmapFromFile(getActivity(), filename);
		} else {
            NLog.e(KTag, "User does not have profile picture. Using default image.");
            profilebitmap = BitmapFactory.decodeResource(getResources(), ViewUtil.getDrawableId("ic_profile_sample"));
        }
		// The rounding value scales with width: a 200-pixel-wide bitmap gives 200 / 8 = 25, and
		// anything under 8 pixels wide gives 0.
		int roundedPixel = profilebitmap.getWidth() / 8;
        NLog.d(KTag, "roundedPixel = " + roundedPixel);
        imgProfilePicture.setImageBitmap(SdkUtils.getRoundedCornerBitmap(profilebitmap, roundedPixel));

        // Fetched once per created view; it is not reloaded on resume.
        leaderboardList = SdkUtils.getLeaderboards(getActivity(), SdkUtils.mgGpgsLeaderboard);

        return rootView;
    }


    
    /**
     * A single listener tells buttons apart by identity against the bound fields, so a click on
     * any other view falls through and does nothing.
     */
    View.OnClickListener mClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnVerifyUser){
                NLog.d(KTag, "btnVerifyUser");
				RaltatecAndroidSdk.getInstance(getActivity()).verifyGuestAccount();
				return;
				
			} else if (v == btnDisplayUserProfile){
				RaltatecAndroidSdk.getInstance(getActivity()).displayUserProfile();
                return;
				
			} else if (v==btnContactUs){
				RaltatecAndroidSdk.getInstance(getActivity()).displayContactSupport();
                return;
				
			} else if (v==btnAbout){
				RaltatecAndroidSdk.getInstance(getActivity()).openAbout();
                return;
				
			} else if (v==btnTopupHistory){
				RaltatecAndroidSdk.getInstance(getActivity()).displayTopupHistory();
                return;

            } else if (v==btnAppInvites){
                RaltatecAndroidSdk.getInstance(getActivity()).openAppInvites(getActivity(), mCharId, null);
                return;

            } else if (v==btnReprocessTransaction){
				// Pending transactions are read fresh from preferences on each click, not from
				// what onResume saw.
				java.util.List<STransaction> pendingTransaction = SharedPreferencesManager.getInstance(getActivity()).loadPendingTransactions();
				if (pendingTransaction!=null && pendingTransaction.size()>0){
					// Only the first pending transaction is retried per click; e.g. with three
					// pending, one click retries the first and leaves the other two.
					STransaction trans = pendingTransaction.get(0);
					// Retries with the SKU, point amount and extra parameter stored on that
					// transaction, passing -1 as the first argument.
					RaltatecAndroidSdk.getInstance(getActivity()).purchase(-1, trans.getSku(), trans.getPointAmount(), trans.getOtherParam());
				}
                return;

            } else if (v==btnGPGSAchievement){
                // The achievement and leaderboard buttons are visible only when GPGS is supported,
                // which is also the only case where mGPGSExecutor is set.
                mGPGSExecutor.displayAchievements();
                return;

            } else if (v==btnGPGSLeaderboard){
                // Only the first leaderboard's id is shown; with an empty or missing list the
                // click does nothing.
                if (leaderboardList!=null && leaderboardList.getLeaderboards()!=null && leaderboardList.getLeaderboards().size()>0) {
                    SLeaderboard leaderboard = leaderboardList.getLeaderboards().get(0);
                    mGPGSExecutor.displayLeaderboards(leaderboard.getLeaderboardId());
                }
                return;

            } else if (v == btnSigninGooglePlayGames){
                // The button's current label stands in for the sign-in state: the sign-in label
                // calls signIn and any other text calls signOut. A failed sign-in leaves the label
                // unchanged, so the next click tries signIn again.
                if (txtSigninGooglePlayGames.getText().equals(getActivity().getString(SdkUtils.lblSigninGPGS))) {
                    mGPGSExecutor.signIn();

                } else {
                    mGPGSExecutor.signOut();
                }
                return;
            }
		}
	};


    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView() called");
        mFragmentContainerView = null;
        // Empties the drawer and drops the reference, so the drawer methods stop acting on it
        // until setUp runs again.
        mDrawerLayout.removeAllViews();
        mDrawerLayout = null;
        super.onDestroyView();
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param aCharId      Character id passed on to app invites.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, String aCharId) {
        // The activity's layout must already contain this id when setUp runs; otherwise the
        // container view is null and isDrawerOpen and closeDrawer pass null to the DrawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mCharId = aCharId;
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(SdkUtils.bgDrawerShadowId, Gravity.START);
            // The toggle icon is picked per platform by drawable name, e.g. a platform key "abc"
            // resolves "ic_icon_abc".
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                    mDrawerLayout,
                    ViewUtil.getDrawableId("ic_icon_" + ManifestData.getPlatform(getActivity()).getKey()), // Drawable menu icon.
                    SdkUtils.msgConnecting, // "open drawer" description for accessibility
                    SdkUtils.lblClose) // "close drawer" description for accessibility
            {
                public void onDrawerClosed(View drawerView) {
                    // Drawer events can arrive after the fragment is detached, when getActivity
                    // would return null.
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                    // Closing the drawer ends the hosting activity, so dismissing this panel
                    // leaves the screen.
                    getActivity().finish();
                }

                public void onDrawerOpened(View drawerView) {
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            };
        
            // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onResume() {
        NLog.d(KTag, "onResume() called");
        // Temporary guests get the verify block and no profile button; verified users get the
        // verified badge and the profile button.
        if (mSharedPref.loadIsTemporaryGuest()) {
            mllVerifyUser.setVisibility(View.VISIBLE);
            imgVerifiedIcon.setVisibility(View.GONE);
            btnTopupHistory.setVisibility(View.GONE);
            btnDisplayUserProfile.setVisibility(View.GONE);

        } else {
            mllVerifyUser.setVisibility(View.GONE);
            imgVerifiedIcon.setVisibility(View.VISIBLE);
            // The top-up history button stays hidden in both branches.
            btnTopupHistory.setVisibility(View.GONE);
            btnDisplayUserProfile.setVisibility(View.VISIBLE);
        }

        // Runs after onCreateView, so with GPGS supported this overrides the sign-in-based
        // visibility set there.
        if (!ManifestData.isGpgsSupported(getActivity())) {
            btnGPGSLeaderboard.setVisibility(View.GONE);
            btnGPGSAchievement.setVisibility(View.GONE);
            btnSigninGooglePlayGames.setVisibility(View.GONE);
        } else {
            btnGPGSAchievement.setVisibility(View.VISIBLE);
            btnGPGSLeaderboard.setVisibility(View.VISIBLE);
        }

        //--- Watch for Leaderboard
        if (leaderboardList==null||leaderboardList.getLeaderboards()==null||leaderboardList.getLeaderboards().size()==0) {
            // The empty-list check comes last so it wins over the GPGS branch above; without
            // leaderboards the button stays hidden.
            btnGPGSLeaderboard.setVisibility(View.GONE);
        }

        // The app invites button is always hidden here, on every resume.
        btnAppInvites.setVisibility(View.GONE);
        java.util.List<STransaction> pendingTransaction = SharedPreferencesManager.getInstance(getActivity()).loadPendingTransactions();
        // Shown only when at least one pending transaction exists, matching the click handler,
        // which retries the first entry.
        if (pendingTransaction!=null && pendingTransaction.size()>0){
            btnReprocessTransaction.setVisibility(View.VISIBLE);
        } else {
            btnReprocessTransaction.setVisibility(View.GONE);
        }

        super.onResume();
    }

    

    // **** Public Function ****
    public boolean isDrawerOpen() {
        // True only after setUp has supplied a DrawerLayout and the container view is open; false
        // before setUp and after onDestroyView.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView))
            return true;
        else
            return false;
    }

    public void closeDrawer() {
        NLog.d(KTag, "closeDrawer()");
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public void openDrawer(){
        NLog.d(KTag, "openDrawer()");
        if (mDrawerLayout!=null) {
            // Opens by START gravity rather than by the container view used by closeDrawer.
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
        NLog.d(KTag, "onSignedIn()");
        // On success only the label changes; achievement and leaderboard visibility is left as
        // onResume set it.
        if (aError==TError.KErrNone) {
            NLog.d(KTag, "success sign in()");

            if (isAdded()) {
                txtSigninGooglePlayGames.setText(getString(SdkUtils.lblSignoutGPGS));
            }

        } else {
            NLog.d(KTag, "failed sign in()");
            if (isAdded()) {
                // On failure the label keeps its sign-in text and the executor's message is shown
                // as a toast.
                SdkUtils.showBelowToast(getActivity(), aMessage);
            }

        }
    }

    @Override
    public void onSignedOut(TError aError) {
        NLog.d(KTag, "onSignedOut()");
        // Like signing in, signing out can be reported after the fragment is detached.
        if (isAdded()) {
            txtSigninGooglePlayGames.setText(getString(SdkUtils.lblSigninGPGS));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(KTag, "onActivityResultt()");
        // Request code 5 is the guest account verification flow
        if (requestCode == Constants.KMgVerifyGuestAccountRequestCode) {
            NLog.d(KTag, "Coming from verifyGuestAccount()");
            if (resultCode==Activity.RESULT_OK){
                // Only a successful result refreshes the label, now wrapped in the welcome format
                // rather than the bare name shown at creation.
                txtWelcomeLabel.setText(String.format(getString(SdkUtils.lblWelcomeFullname), mSharedPref.loadLastFullname()));
            }

        } else {
            // Any request code other than 5 is handed to the GPGS executor first, when GPGS is
            // supported, then to the default handling.
            if (mGPGSExecutor != null) {
                // mGPGSExecutor is non-null only when GPGS was supported at view creation;
                // otherwise the result goes straight to the default handling.
                mGPGSExecutor.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }




}
