/*
 * Reads SDK settings from the app's manifest metadata through the inherited ManifestReader helpers
 * and caches each one in a static field. Most keys are built from the SDK package prefix plus a
 * suffix, while the market, GPGS and LINE channel keys are read under their own names. A getter
 * reads only while its cache is null; the id, secret and key getters also reread while the cached
 * string is empty. The Context is used only on a read, so calls after a setting is cached ignore
 * it.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

public class ManifestData extends ManifestReader {

	private static final String KTag = "ManifestData"; // Set tag string for this class
	
	/**
	 * Prefix for most metadata keys; a suffix such as ".APP_ID" is appended to form the full key.
	 */
	private static final String MG_PACKAGE_NAME = "id.co.raltatec.android.sdk";
	/**
	 * These three names are passed as the fallback argument of the three-argument getString for
	 * the landscape background, the portrait background and the logo.
	 */
	private static final String DEFAULT_BG_LANDSCAPE = "bg_full_landscape";
	private static final String DEFAULT_BG_PORTRAIT = "bg_full_portrait";
	private static final String DEFAULT_IMG_GAME_LOGO = "ic_game_logo";
	
	/**
	 * Boxed caches: null means not read yet, which lets a primitive result such as -1 or false be
	 * cached as a real value.
	 */
	private static Long mProductId;
	private static String mAppId;
	private static String mAppSecret;
	private static String mGplusLicenseKey;
	private static Integer mPlatformIndex;
	private static String mGameName;
	private static Integer mTopupChannelLevel;
	private static Boolean mEnableGoogleWallet;
	private static String mLandscapeBackgroundImg;
	private static String mPortraitBackgroundImg;
	private static String mGameLogoImg;
	private static Integer mOpenRatingLevel;
	private static Integer mOpenRatingLogin;
	private static Integer mMinRatingForGoogle;
	private static Boolean mLoginGpgsAtBeginning;
	private static String mMarket;
	private static Boolean mIsGpgsSupported;
	private static String mLineAppId;
	private static String mLineChannelId;
	
	public static Long getProductId(Context aContext) {
		// No fallback is passed, so whatever getLong yields for this key is cached; if that is
		// null, the next call reads again.
		if (mProductId == null) {
			mProductId = getLong(aContext, MG_PACKAGE_NAME + ".PRODUCT_ID");
		}
		
		return mProductId;
	}
	
	public static String getAppId(Context aContext) {
		// An empty cached string counts as unset, so each call reads again until a non-empty value
		// is cached.
		if (mAppId == null || mAppId.length() == 0) {
			mAppId = getString(aContext, MG_PACKAGE_NAME + ".APP_ID");
		}
		
		return mAppId;
	}
	
	public static String getAppSecret(Context aContext) {
		if (mAppSecret == null || mAppSecret.length() == 0) {
			mAppSecret = getString(aContext, MG_PACKAGE_NAME + ".APP_SECRET");
		}
		
		return mAppSecret;
	}
	
	public static String getGplusLicenseKey(Context aContext) {
		if (mGplusLicenseKey == null || mGplusLicenseKey.length() == 0) {
			mGplusLicenseKey = getString(aContext, MG_PACKAGE_NAME + ".google.plus.LICENSE_KEY");
		}
		
		return mGplusLicenseKey;
	}

	public static SupportedPlatforms.Platform getPlatform(Context aContext) {
		// Only the raw integer is cached; the platform object is looked up again through
		// SupportedPlatforms on every call.
		if (mPlatformIndex == null) {
			mPlatformIndex = getInt(aContext, MG_PACKAGE_NAME + ".PLATFORM");
		}

		return SupportedPlatforms.getPlatform(SupportedPlatforms.PlatformType.fromValue(mPlatformIndex));
	}
	
	public static String getGameName(Context aContext) {
		// Unlike the id getters, only null triggers a reread, so an empty game name stays cached.
		if (mGameName == null) {
			mGameName = getString(aContext, MG_PACKAGE_NAME + ".GAME_NAME");
		}
		
		return mGameName;
	}
	
	public static int getTopupChannelLevel(Context aContext) {
		if(mTopupChannelLevel == null) {
			// Passes -1 as the fallback value; the cached Integer is unboxed to int on return.
			mTopupChannelLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_CHANNEL_LEVEL", -1);
		}

		return mTopupChannelLevel;
	}
	
	public static boolean getEnableGoogleWallet(Context aContext) {
		if (mEnableGoogleWallet == null) {
			// Passes true as the fallback value for the Google Wallet flag.
			mEnableGoogleWallet = getBoolean(aContext, MG_PACKAGE_NAME + ".ENABLE_GW", true);
		}
		
		return mEnableGoogleWallet;
	}
	
	public static String getFullLandscapeBackgroundImg(Context context){
		if(mLandscapeBackgroundImg == null){
			mLandscapeBackgroundImg = getString(context, MG_PACKAGE_NAME + ".LANDSCAPE_BACKGROUND", DEFAULT_BG_LANDSCAPE);
		}
		
		return mLandscapeBackgroundImg;
	}
	
	public static String getFullPortraitBackgroundImg(Context context){
		if(mPortraitBackgroundImg == null){
			mPortraitBackgroundImg = getString(context, MG_PACKAGE_NAME + ".PORTRAIT_BACKGROUND", DEFAULT_BG_PORTRAIT);
		}
		
		return mPortraitBackgroundImg;
	}
	
	public static String getGameLogoImg(Context context){
		if(mGameLogoImg == null){
			mGameLogoImg = getString(context, MG_PACKAGE_NAME + ".GAME_LOGO", DEFAULT_IMG_GAME_LOGO);
		}
		
		return mGameLogoImg;
	}
	
	public static int getOpenRatingLogin(Context aContext) {
		// The three rating getters share this pattern: a -1 fallback and an unboxed int result.
		if (mOpenRatingLogin == null) {
			mOpenRatingLogin = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LOGIN", -1);
		}
		
		return mOpenRatingLogin.intValue();
	}
	
	public static int getOpenRatingLevel(Context aContext) {
		if (mOpenRatingLevel == null) {
			mOpenRatingLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LEVEL", -1);
		}
		
		return mOpenRatingLevel.intValue();
	}
	
	public static int getMinimumRatingForGoogle(Context aContext) {
		if (mMinRatingForGoogle == null) {
			mMinRatingForGoogle = getInt(aContext, MG_PACKAGE_NAME + ".MIN_RATING_FOR_GOOGLE", -1);
		}
		
		return mMinRatingForGoogle.intValue();
	}
	
	public static boolean mgLoginGpgsAtBeginning(Context aContext) {
		if (mLoginGpgsAtBeginning == null) {
			mLoginGpgsAtBeginning = getBoolean(aContext, MG_PACKAGE_NAME + ".LOGIN_GPGS_AT_BEGINNING", false);
		}
		
		return mLoginGpgsAtBeginning.booleanValue();
	}
	
	public static String getMarket(Context context) {
		if (mMarket == null) {
			// The key has no SDK prefix, and "default" is the fallback market name.
			mMarket = getString(context, "AF_PRE_INSTALL_NAME", "default");
		}
		
		return mMarket;
	}
	
	public static boolean isGpgsSupported(Context aContext) {
		if (mIsGpgsSupported == null) {
			// Only the derived yes-or-no answer is cached, not the Google Play Games app id
			// itself, so the id is read just once.
			String gpgsAppId = getString(aContext, "com.google.android.gms.games.APP_ID");
			
			// If APP ID is missing or blank, then don't use GPGS.
			if (gpgsAppId != null && gpgsAppId.trim().length() > 0) {
				NLog.d(KTag, "GPGS supported. ID: " + gpgsAppId);
				mIsGpgsSupported = true;
			} else {
				NLog.d(KTag, "GPGS unsupported");
				mIsGpgsSupported = false;
			}
		}
		
		return mIsGpgsSupported.booleanValue();
	}
	
	public static String getLineAppId(Context aContext) {
		if (mLineAppId == null || mLineAppId.length() == 0) {
			mLineAppId = getString(aContext, MG_PACKAGE_NAME + ".line.APP_ID");
		}
		
		return mLineAppId;
	}
	
	public static String getLineChannelId(Context aContext) {
		if (mLineChannelId == null || mLineChannelId.length() == 0) {
			// Unlike getLineAppId, this key has no SDK prefix; both getters read again while the
			// cached value is empty.
			mLineChannelId = getString(aContext, "jp.line.sdk.ChannelId");
		}
		
		return mLineChannelId;
	}
	
}
