/*
 * Hosts the user center as a navigation drawer. It inflates its layout by name, makes the window
 * transparent and fullscreen, and reads an optional character id from the intent. It then hands
 * the drawer layout and that id to the embedded fragment and opens the drawer just before the
 * first draw. The back key closes an open drawer before it leaves the screen, and activity results
 * go to the fragment.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

public class RaltatecUserCenterActivity extends FragmentActivity {

	public static final String KTag = "UserCenterActivity";

	/**
	 * Both ids are resolved by name once, when the class loads, and are shared by every instance.
	 */
	private static final int mDrawerId = ViewUtil.getId("drawer_layout");
	private static final int mNavigationDrawer = ViewUtil.getId("navigation_drawer");

	private DrawerLayout mDrawerLayout;
	private UserCenterFragment mUserCenterFragment;
	
	/**
	 * Stays null when the intent has no extras or lacks the key.
	 */
	private String mCharId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int activityUserCenterLayoutId = ViewUtil.getLayoutId(this, "activity_user_center");
		setContentView(activityUserCenterLayoutId);
		
		// Transparent window background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		if( intent != null && intent.getExtras() != null ) {
			mCharId = intent.getStringExtra("id.co.raltatec.android.sdk.usercenter.characterId");
		}

		mDrawerLayout = (DrawerLayout) findViewById(mDrawerId);
		// The layout must contain this fragment under the drawer container id; a null result fails
		// at the setUp call below.
		mUserCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(mNavigationDrawer);
		
		mUserCenterFragment.setUp(mNavigationDrawer, mDrawerLayout, mCharId);
		
		// Open the drawer once, right before the first draw.
		mDrawerLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// The listener removes itself first, so the drawer opens only on the first
						// pre-draw and not on every frame; returning true lets that draw go ahead.
						if( mDrawerLayout != null ) {
							ViewTreeObserver vto = mDrawerLayout.getViewTreeObserver();
						    if( vto != null ) {
							    vto.removeOnPreDrawListener(this);
						    }
						}
						mDrawerLayout.openDrawer(Gravity.START);
						return true;
					}
					
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {

		// A first back press only closes an open drawer, and the activity finishes on a press when
		// the drawer is already closed.
		if( mUserCenterFragment.isDrawerOpen() ) {
			mUserCenterFragment.closeDrawer();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {

		// The fragment sees the result before the superclass handling runs.
		mUserCenterFragment.onActivityResult(aRequestCode, aResultCode, aData);

		super.onActivityResult(aRequestCode, aResultCode, aData);
	}
	
}
