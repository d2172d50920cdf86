/*
 * Stores and reads back a player's session, character, server, rating, invite, referral and
 * pending purchase data in one Android SharedPreferences file per product ID. A single
 * process-wide instance comes from getInstance, which builds every key name from the context's
 * product ID, and every other method depends on that having succeeded because they all go through
 * mSharedPrefs. Writes use an Editor followed by apply(), which updates the in-memory values at
 * once and writes to disk in the background. Reads pass a default for absent keys, and most of
 * them catch exceptions, such as a key holding another type, and return a fallback. Pending
 * transactions are kept as one Gson JSON string that is read whole and rewritten whole on each
 * change.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SListTransaction;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.STransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedPreferencesManager {
	/**
	 * Tag passed to NLog for this class's log lines.
	 */
	private static final String KTag = "SharedPreferences";
	/**
	 * Base of the per-product file name and of every key prefix built in initL.
	 */
	private static final String KName = "id.co.raltatec.android.sdk.shared_prefs";

	/**
	 * Shared instance handed out by getInstance; it is reset to null whenever initialization
	 * throws, so the next call builds a fresh one.
	 */
	private static SharedPreferencesManager mInstance = null;

	/**
	 * Context the keys were last built from; initL compares against it by reference to decide
	 * whether to rebuild.
	 */
	private Context mContext = null;
	private SharedPreferences mSharedPrefs = null;
	/**
	 * Preference file name, which is also the prefix of every key below.
	 */
	private String mName = null;
	/**
	 * These fields hold full key names, not values; they stay null until initL fills them from the
	 * product ID.
	 */
	private String mLastUserId;
	private String mLastUsername;
	private String mLastFullname;
	private String mLastEmail;
	private String mLastLevel;
	private String mLastVipServer;
	private String mLastCharId;
	private String mLastCharName;
	private String mLastServerId;
	private String mLastServerServerId;
	private String mLastServerNumber;
	private String mLastServerName;
	private String mLastServerUnderMaintenance;
	private String mLastServerAddress;
	private String mLastServerVersionCode;
	private String mMgToken;
	private String mLastActionId;
	private String mLastActionDetail;
	private String mIsVip;
	private String mRegisterTime;
	private String mIsTemporaryGuest;
	private String mPlayNowToken;
	private String mPlayNowIsTemporaryGuest;
	private String mIsLoginFromPlayNow;
	private String mLoginSourceTag;
	private String mHasGivenRating;
	private String mLastRatingValue;
	private String mLastRatingApkVersionNumber;
	private String mLoginRatingCounter;
	private String mIsFirstOpenApps;
	private String mProfileImageUrl;
	private String mOpenAppsCount;
	private String mAlreadyAskingForPermissions;
	private String mAppInvitePromotionCode;
	private String mDoneInvite;
	private String mLogToggle;
	private String mReferrer;
	private String mAdvertisingId;
	private String mHasSentInstallReferrer;
	private String mRewardTypes;
	private String mReceivedRewardMembers;

	/**
	 * Key whose value is the JSON of all pending transactions.
	 */
	private String mLastGoogleTransactions;

	/**
	 * In-memory copy of the open count, null until loadOpenCountApps first runs; it is what makes
	 * the stored count rise only once per instance.
	 */
	private Integer openAppsCount;

	/**
	 * Inner (non-static) holder for a string-to-string map with a getter and setter, so each
	 * instance needs an enclosing manager.
	 */
	public class MapWrapper {
		private HashMap<String, String> map;

		public HashMap<String, String> getMap() {
			return map;
		}

		public void setMap(HashMap<String, String> map) {
			this.map = map;
		}
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private SharedPreferencesManager() {
		// Do nothing.
	}

	/**
	 * Both failure paths throw NullPointerException, which getInstance catches, logs, and turns
	 * into a null instance.
	 */
	private void initL(Context aContext) {
		if (aContext == null) {
			NLog.d(KTag, "Null context passed to preference manager.");
			throw new NullPointerException("Context is not ready.");
		}
		// This is a reference comparison, so a different Context object for the same app still
		// rebuilds every key and reopens the file.
		if (aContext == mContext) {
			// Same context, nothing to be done.
		} else {
			mContext = aContext;
			Long productId = ManifestData.getProductId(mContext);
			if (productId == null) {
				// Without a product ID no file name can be formed, so initialization stops here
				// and mSharedPrefs stays null.
				throw new NullPointerException("Product ID is not specified.");
			} else {
				// Every key, and the file name, is built from the product ID. For product 42 the
				// file is "id.co.raltatec.android.sdk.shared_prefs.p42" and the user ID key is
				// "id.co.raltatec.android.sdk.shared_prefs.p42.last_user_id", so each product
				// keeps its own data.
				mName = String.format("%s.p%s", KName, productId);
				mLastUserId = String.format("%s.%s", mName, "last_user_id");
				mLastUsername = String.format("%s.%s", mName, "last_username");
				mLastFullname = String.format("%s.%s", mName, "last_fullname");
				mLastEmail = String.format("%s.%s", mName, "last_email");
				mLastLevel = String.format("%s.%s", mName, "last_level");
				mLastVipServer = String.format("%s.%s", mName, "last_vip_server");
				mLastCharId = String.format("%s.%s", mName, "last_char_id");
				mLastCharName = String.format("%s.%s", mName, "last_char_name");
				mLastServerId = String.format("%s.%s", mName, "last_server.id");
				mLastServerServerId = String.format("%s.%s", mName, "last_server.server_id");
				mLastServerNumber = String.format("%s.%s", mName, "last_server.number");
				mLastServerName = String.format("%s.%s", mName, "last_server.name");
				mLastServerUnderMaintenance = String.format("%s.%s", mName, "last_server.under_maintenance");
				mLastServerAddress = String.format("%s.%s", mName, "last_server.address");
				mLastServerVersionCode = String.format("%s.%s", mName, "last_server.version_code");
				mMgToken = String.format("%s.%s", mName, "mg_token");
				mLastActionId = String.format("%s.%s", mName, "last_action.id");
				mLastActionDetail = String.format("%s.%s", mName, "last_action.detail");
				mIsVip = String.format("%s.%s", mName, "is_vip");
				mRegisterTime = String.format("%s.%s", mName, "register_time");
				mIsTemporaryGuest = String.format("%s.%s", mName, "is_temporary_guest");
				mPlayNowToken = String.format("%s.%s", mName, "click_and_play_token");
				mPlayNowIsTemporaryGuest = String.format("%s.%s", mName, "click_and_play_is_temporary_guest");
				mIsLoginFromPlayNow = String.format("%s.%s", mName, "login_from_click_and_play");
				mLoginSourceTag = String.format("%s.%s", mName, "last_login_source");
				mHasGivenRating = String.format("%s.%s", mName, "has_given_rating");
				mLastRatingValue= String.format("%s.%s", mName, "last_rating_value");
				mLastRatingApkVersionNumber= String.format("%s.%s", mName, "last_rating_apk_version");
				mLoginRatingCounter = String.format("%s.%s", mName, "login_rating_counter");
				mIsFirstOpenApps = String.format("%s.%s", mName, "is_first_open_apps");
				mProfileImageUrl= String.format("%s.%s", mName, "profile_image_url");
				mOpenAppsCount = String.format("%s.%s", mName, "is_open_apps_count");

				mAlreadyAskingForPermissions = String.format("%s.%s", mName, "already_asking_for_permissions");
				mAppInvitePromotionCode = String.format("%s.%s", mName, "app_invite_promotion_code");
				mDoneInvite = String.format("%s.%s", mName, "has_done_invite");
				mLogToggle = String.format("%s.%s", mName, "log_toggle");
				mLastGoogleTransactions = String.format("%s.%s", mName, "last_google_transactions");
				mReferrer= String.format("%s.%s", mName, "install_referrer");
				mHasSentInstallReferrer= String.format("%s.%s", mName, "has_sent_install_referrer");
				mAdvertisingId= String.format("%s.%s", mName, "google_advertising_id");
				mRewardTypes=String.format("%s.%s", mName, "notify_reward_types");
				mReceivedRewardMembers=String.format("%s.%s", mName, "received_reward_members");

				// MODE_PRIVATE keeps the file readable only by this app's user ID.
				mSharedPrefs = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
			}
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Returns null for a null context or when initialization fails, so callers must check the
	 * result before use.
	 */
	public static SharedPreferencesManager getInstance(Context aContext) {
		if (aContext == null)
			return null;
		// The first call creates the instance; a failure here discards it rather than keeping a
		// half-initialized manager.
		if (mInstance == null) {
			mInstance = new SharedPreferencesManager();
			try {
				mInstance.initL(aContext);
			} catch (Exception e) {
				NLog.e(KTag, "Failed to instantiate preference manager.", e);
				mInstance = null;
			}
			return mInstance;
		} else {
			// Later calls re-run initL, which does nothing for the same context object and
			// rebuilds the keys for a new one; a failure drops the shared instance.
			try {
				mInstance.initL(aContext);
			} catch (Exception e) {
				NLog.e(KTag, "Failed to initialize preference manager.", e);
				mInstance = null;
			}
			return mInstance;
		}
	}

	/**
	 * The ID arrives as text but is stored as a long; a null or non-numeric aId makes
	 * Long.parseLong throw before anything is written.
	 */
	public void saveLastId(String aId)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putLong(mLastUserId, Long.parseLong(aId));
		_editor.apply();
	}

	/**
	 * A result of -1 means no user ID has been stored; the catch also covers a key holding a
	 * non-long value.
	 */
	public Long loadLastUserId()
	{
		try
		{
			return mSharedPrefs.getLong(mLastUserId, -1);
		}
		catch (Exception e)
		{
			return new Long(-1);
		}
	}

	/**
	 * All four values go into one editor, so they are applied together.
	 */
	public void saveLastChar(String aCharId, String aCharName, long aLevel, long aVipServer)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mLastCharId, aCharId);
		_editor.putString(mLastCharName, aCharName);
		_editor.putLong(mLastLevel, aLevel);
		_editor.putLong(mLastVipServer, aVipServer);
		_editor.apply();
	}

	public void saveLastLevel(long aLevel)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putLong(mLastLevel, aLevel);
		_editor.apply();
	}

	/**
	 * Reads return -1 when absent, matching the -1 that clearUserData writes.
	 */
	public Long loadLastVipServer()
	{
		try
		{
			return mSharedPrefs.getLong(mLastVipServer, -1);
		}
		catch (Exception e)
		{
			return new Long(-1);
		}
	}

	public String loadLastCharId()
	{
		try
		{
			return mSharedPrefs.getString(mLastCharId, "");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public String loadLastCharName()
	{
		try
		{
			return mSharedPrefs.getString(mLastCharName, "");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public Long loadLastLevel()
	{
		try
		{
			return mSharedPrefs.getLong(mLastLevel, -1);
		}
		catch (Exception e)
		{
			return new Long(-1);
		}
	}

	public void saveLastUsername(String aUsername)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mLastUsername, aUsername);
		_editor.apply();
	}

	/**
	 * Gives "" when nothing is stored but null when the read throws, so callers can receive either
	 * empty value.
	 */
	public String loadLastUsername()
	{
		try
		{
			return mSharedPrefs.getString(mLastUsername, "");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void saveLastFullname(String aFullname)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mLastFullname, aFullname);
		_editor.apply();
	}

	public String loadLastFullname()
	{
		try
		{
			return mSharedPrefs.getString(mLastFullname, "");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void saveLastEmail(String aEmail)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mLastEmail, aEmail);
		_editor.apply();
	}

	public String loadLastEmail()
	{
		try
		{
			return mSharedPrefs.getString(mLastEmail, "");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Writes ten member fields in a single apply; character and server keys are left untouched.
	 */
	public void saveMember(SMember aMember)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putLong(mLastUserId, aMember.getId());
		_editor.putString(mLastUsername, aMember.getUsername());
		_editor.putString(mLastFullname, aMember.getFullname());
		_editor.putString(mLastEmail, aMember.getEmail());
		_editor.putString(mMgToken, aMember.getToken());
		_editor.putBoolean(mIsVip, aMember.getIsVip());
		_editor.putLong(mRegisterTime, aMember.getRegisterTime());
		_editor.putBoolean(mIsTemporaryGuest, aMember.isTemporaryGuest());
		_editor.putString(mLoginSourceTag, aMember.getLoginSource());
		_editor.putString(mProfileImageUrl, aMember.getImageUrl());
		_editor.apply();
	}

	/**
	 * Rebuilds a member from the stored keys; two constructor arguments are fixed literals (false
	 * and 0) rather than stored values, and the guest flag comes from loadIsTemporaryGuest's
	 * e-mail check.
	 */
	public SMember loadLastMember()
	{
		return new SMember(
				loadLastUserId(),
				loadLastUsername(),
				loadLastFullname(),
				loadMgToken(), loadIsVip(),
				loadRegisterTime(),
				false,
				loadLastEmail(),
				loadIsTemporaryGuest(),
				loadLoginSource(),
				0,
				loadLastProfileImageUrl());
	}

	/**
	 * A null server writes sentinel values instead of removing the keys, and the id of -1 makes
	 * loadLastServer return null afterward.
	 */
	public void saveLastServer(SGameServer aServer)
	{
		SharedPreferences.Editor _editor;
		if (aServer != null)
		{
			_editor = mSharedPrefs.edit();
			_editor.putLong(mLastServerId, aServer.getId());
			_editor.putLong(mLastServerServerId, aServer.getServerId());
			_editor.putInt(mLastServerNumber, aServer.getNumber());
			_editor.putString(mLastServerName, aServer.getName());
			_editor.putBoolean(mLastServerUnderMaintenance, aServer.isUnderMaintenance());
			_editor.putString(mLastServerAddress, aServer.getAddress());
			_editor.putInt(mLastServerVersionCode, aServer.getVersionCode());
			_editor.apply();
		}
		else
		{
			_editor = mSharedPrefs.edit();
			_editor.putLong(mLastServerId, -1);
			_editor.putLong(mLastServerServerId, -1);
			_editor.putInt(mLastServerNumber, -1);
			_editor.putString(mLastServerName, "");
			_editor.putBoolean(mLastServerUnderMaintenance, false);
			_editor.putString(mLastServerAddress, "");
			_editor.putInt(mLastServerVersionCode, -1);
			_editor.apply();
		}
	}

	/**
	 * Reads the server_id key, not the id key that loadLastServer tests against -1.
	 */
	public long loadLastServerId()
	{
		try
		{
			return mSharedPrefs.getLong(mLastServerServerId, -1);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Every field is read first and the server is returned only when the stored id is not -1; for
	 * example, after saveLastServer(null) or clearUserData the id reads as -1 and the result is
	 * null.
	 */
	public SGameServer loadLastServer()
	{
		try
		{
			long _id = mSharedPrefs.getLong(mLastServerId, -1);
			long _serverId = mSharedPrefs.getLong(mLastServerServerId, -1);
			int _number = mSharedPrefs.getInt(mLastServerNumber, -1);
			String _name = mSharedPrefs.getString(mLastServerName, "");
			boolean _underMaintenance = mSharedPrefs.getBoolean(mLastServerUnderMaintenance, false);
			String _address = mSharedPrefs.getString(mLastServerAddress, "");
			int _versionCode = mSharedPrefs.getInt(mLastServerVersionCode, -1);
			if (_id == -1)
				return null;
			else
				return new SGameServer(_id, _serverId, _number, _name, _underMaintenance, _address, _versionCode);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void saveMgToken(String aMgToken)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mMgToken, aMgToken);
		_editor.apply();
	}

	/**
	 * Resets token, character, level, VIP server, login source, server and flags in one apply, but
	 * leaves the user ID, username, full name, e-mail, character name and profile image, so
	 * loadLastMember still returns those.
	 */
	public void clearUserData()
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mMgToken, "");
		_editor.putLong(mLastLevel, -1);
		_editor.putString(mLastCharId, "");
		_editor.putLong(mLastVipServer, -1);
		_editor.putString(mLoginSourceTag, "");
		_editor.putLong(mLastServerId, -1);
		_editor.putLong(mLastServerServerId, -1);
		_editor.putInt(mLastServerNumber, -1);
		_editor.putString(mLastServerName, "");
		_editor.putBoolean(mLastServerUnderMaintenance, false);
		_editor.putString(mLastServerAddress, "");
		_editor.putInt(mLastServerVersionCode, -1);
		_editor.putBoolean(mIsVip, false);
		_editor.putBoolean(mIsTemporaryGuest, false);
		_editor.apply();
	}

	public void saveLoginSource(String loginSource)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mLoginSourceTag, loginSource);
		_editor.apply();
	}

	/**
	 * Like the other string reads, it returns "" when absent and null on exception.
	 */
	public String loadLastProfileImageUrl()
	{
		try
		{
			return mSharedPrefs.getString(mProfileImageUrl, "");
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public void saveLastProfileImageUrl(String aImageUrl)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mProfileImageUrl, aImageUrl);
		_editor.apply();
	}

	public String loadLoginSource()
	{
		try
		{
			return mSharedPrefs.getString(mLoginSourceTag, "");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String loadMgToken()
	{
		try
		{
			return mSharedPrefs.getString(mMgToken, "");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Changes only the action ID; a previously stored detail stays in place.
	 */
	public void saveLastAction(int aActionId)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putInt(mLastActionId, aActionId);
		_editor.apply();
	}

	/**
	 * Writes the ID and the detail together so the pair stays consistent.
	 */
	public void saveLastAction(int aActionId, int aActionDetail)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putInt(mLastActionId, aActionId);
		_editor.putInt(mLastActionDetail, aActionDetail);
		_editor.apply();
	}

	public Integer loadLastActionId()
	{
		try
		{
			return mSharedPrefs.getInt(mLastActionId, -1);
		}
		catch (Exception e)
		{
			return new Integer(-1);
		}
	}

	public Integer loadLastActionDetail()
	{
		try
		{
			return mSharedPrefs.getInt(mLastActionDetail, -1);
		}
		catch (Exception e)
		{
			return new Integer(-1);
		}
	}

	public void saveIsVip(boolean isVip)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putBoolean(mIsVip, isVip);
		_editor.apply();
	}

	/**
	 * Unlike most reads, this has no try/catch, so a non-boolean value stored under the key throws
	 * to the caller.
	 */
	public boolean loadIsVip()
	{
		return mSharedPrefs.getBoolean(mIsVip, false);
	}

	public void saveRegisterTime(long aRegisterTime)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putLong(mRegisterTime, aRegisterTime);
		_editor.apply();
	}

	/**
	 * Also has no try/catch, and -1 means no register time has been stored.
	 */
	public long loadRegisterTime()
	{
		return mSharedPrefs.getLong(mRegisterTime, -1);
	}

	public void saveIsTemporaryGuest(boolean isTemporaryGuest)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putBoolean(mIsTemporaryGuest, isTemporaryGuest);
		_editor.apply();
	}

	/**
	 * The stored flag written by saveIsTemporaryGuest and saveMember is not read here; the answer
	 * is derived from the username and the e-mail.
	 */
	public boolean loadIsTemporaryGuest()
	{
		// Temporary guests have an e-mail of the form "<username>@<username>.com"
		String username = loadLastUsername();
		String email = loadLastEmail();
		if(email.equalsIgnoreCase(String.format("%s@%s.com", username, username)))
			return true;
		else
			return false;
	}

	public void savePlayNowToken(String aPlayNowToken)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mPlayNowToken, aPlayNowToken);
		_editor.apply();
	}

	public String loadPlayNowToken()
	{
		try {
			return mSharedPrefs.getString(mPlayNowToken, "");
		}catch (Exception e)
		{
			return null;
		}
	}

	public boolean loadPlayNowIsTemporaryGuest()
	{
		return mSharedPrefs.getBoolean(mPlayNowIsTemporaryGuest, false);
	}

	public void savePlayNowIsTemporaryGuest(boolean isPlayNowTemporaryGuest)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putBoolean(mPlayNowIsTemporaryGuest, isPlayNowTemporaryGuest);
		_editor.apply();
	}

	public void saveIsLoginFromPlayNow(boolean aIsLoginFromPlayNow)
	{
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putBoolean(mIsLoginFromPlayNow, aIsLoginFromPlayNow);
		_editor.apply();
	}

	public boolean loadIsLoginFromPlayNow()
	{
		try
		{
			return mSharedPrefs.getBoolean(mIsLoginFromPlayNow, false);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Records the flag, the value and the installed versionCode in one edit; if the package lookup
	 * fails, the version key keeps its old value while the flag and value are still applied.
	 */
	public void saveRating(float rating){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putBoolean(mHasGivenRating,true);
		sharedPrefsEditor.putFloat(mLastRatingValue,rating);
		try {
			sharedPrefsEditor.putInt(mLastRatingApkVersionNumber,mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sharedPrefsEditor.apply();
	}

	/**
	 * Sets only the flag, leaving the rating value and version unchanged.
	 */
	public void saveHasGiveRating(){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putBoolean(mHasGivenRating,true);
		sharedPrefsEditor.apply();
	}

	public boolean hasGivenRating(){
		try {
			return mSharedPrefs.getBoolean(mHasGivenRating, false);
		}catch (Exception e)
		{
			return false;
		}
	}

	public float loadLastRatingValue(){
		try{
			return mSharedPrefs.getFloat(mLastRatingValue,0.0f);
		}catch (Exception e)
		{
			return 0.0f;
		}
	}

	/**
	 * Returns 0 when no rating has been saved.
	 */
	public int loadLastRatingApkVersionCode(){
		try{
			return mSharedPrefs.getInt(mLastRatingApkVersionNumber,0);
		}catch (Exception e)
		{
			return 0;
		}
	}

	public int loadLoginRatingCounter(){
		try{
			return mSharedPrefs.getInt(mLoginRatingCounter, 0);
		}catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * The first call reads the stored count, caches it and stores count+1; later calls return the
	 * cached value without touching storage. For example, a stored 4 makes this return 4 and store
	 * 5, and every later call on the same instance returns 4.
	 */
	public int loadOpenCountApps(){
		try {
			if(openAppsCount == null){
				openAppsCount = mSharedPrefs.getInt(mOpenAppsCount,0);
				SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
				int appsOpenCount = openAppsCount;
				appsOpenCount++;
				sharedPrefsEditor.putInt(mOpenAppsCount, appsOpenCount);
				sharedPrefsEditor.apply();
			}
			return openAppsCount;
		}catch (Exception e)
		{
			return openAppsCount;
		}
	}

	public void saveAlreadyAskingForPermissions(boolean aState){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putBoolean(mAlreadyAskingForPermissions, aState);
		sharedPrefsEditor.apply();
	}

	public boolean isAlreadyAskingForPermissions(){
		try{
			return mSharedPrefs.getBoolean(mAlreadyAskingForPermissions, false);
		}catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Each call writes false, so on a fresh file only the first call returns true; a failed read
	 * reports true.
	 */
	public boolean isFirstOpenApps(){
		try{
			boolean isFirstOpenApp = mSharedPrefs.getBoolean(mIsFirstOpenApps, true);
			SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
			sharedPrefsEditor.putBoolean(mIsFirstOpenApps, false);
			sharedPrefsEditor.apply();
			return isFirstOpenApp;
		}catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * Writes the counter exactly as given; nothing here increments it.
	 */
	public void saveLoginRatingCounter(int counter){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putInt(mLoginRatingCounter,counter);
		sharedPrefsEditor.apply();
	}

	public void saveAppInvitePromotionCode(String aAppInvitePromotionCode){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putString(mAppInvitePromotionCode,aAppInvitePromotionCode);
		sharedPrefsEditor.apply();
	}

	/**
	 * Returns "" when no code has been stored and null on exception.
	 */
	public String loadAppInvitePromotionCode(){
		try{
			return mSharedPrefs.getString(mAppInvitePromotionCode, "");
		}catch (Exception e)
		{
			return null;
		}
	}

	public void saveDoneInvite(boolean done){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putBoolean(mDoneInvite,done);
		sharedPrefsEditor.apply();
	}

	public boolean hasDoneInvites(){
		try{
			return mSharedPrefs.getBoolean(mDoneInvite, false);
		}catch (Exception e)
		{
			return false;
		}
	}

	public void saveInstallReferrer(String referrer){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putString(mReferrer,referrer);
		sharedPrefsEditor.apply();
	}

	public String loadInstallReferrer(){
		try{
			return mSharedPrefs.getString(mReferrer, "");
		}catch (Exception e)
		{
			return null;
		}
	}

	public void saveSentInstallReferrer(boolean sent){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putBoolean(mHasSentInstallReferrer,sent);
		sharedPrefsEditor.apply();
	}

	/**
	 * Returns false until saveSentInstallReferrer(true) has been called.
	 */
	public boolean hasSentInstallReferrer(){
		try{
			return mSharedPrefs.getBoolean(mHasSentInstallReferrer, false);
		}catch (Exception e)
		{
			return false;
		}
	}

	public void saveRewardTypes(String rewardTypes){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putString(mRewardTypes,rewardTypes);
		sharedPrefsEditor.apply();
	}

	/**
	 * The value is stored as given but lower-cased on read, so "DAILY" comes back as "daily".
	 */
	public String loadRewardTypes(){
		try{
			return mSharedPrefs.getString(mRewardTypes, "").toLowerCase();
		}catch (Exception e)
		{
			return null;
		}
	}

	public void saveAdvertisingId(String advertisingId){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putString(mAdvertisingId,advertisingId);
		sharedPrefsEditor.apply();
	}

	public String loadAdvertisingId(){
		try{
			return mSharedPrefs.getString(mAdvertisingId, "");
		}catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Each reward type gets its own key by appending "_" and the type; type "daily" is stored
	 * under the received_reward_members prefix followed by "_daily".
	 */
	public void saveReceivedRewardMembers(String aRewardType, String aReceivedRewardMembers){
		SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
		sharedPrefsEditor.putString(mReceivedRewardMembers+"_"+aRewardType,aReceivedRewardMembers);
		sharedPrefsEditor.apply();
	}

	public String loadReceivedRewardMembers(String aRewardType){
		try{
			return mSharedPrefs.getString(mReceivedRewardMembers+"_"+aRewardType, "");
		}catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The new value is the negation of loadLogToggle, which is true in any debuggable build, so in
	 * such a build every call stores false and turns logging off.
	 */
	public void switchLogOnOff(){
		NLog.d("SharedPreferences", "switchLogOnOff");
		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		boolean toggle = !loadLogToggle();
		_editor.putBoolean(mLogToggle, toggle);
		_editor.apply();

		if(toggle){
			NLog.d("SharedPreferences", "Log turned on");
			NLog.turnLogOn();
		}else{
			NLog.d("SharedPreferences", "Log turned off");
			NLog.turnLogOff();
		}
	}

	public boolean loadLogToggle(){
		// The debuggable flag comes from the app's manifest, via ApplicationInfo.
		boolean isDebug = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		boolean preference = mSharedPrefs.getBoolean(mLogToggle, false);
		// Logging counts as on when either the stored toggle or the debuggable flag is set.
		if (!preference && !isDebug){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * Returns null when nothing is stored, when the JSON fails to parse, or when Gson yields no
	 * object; otherwise it returns the list held by SListTransaction.
	 */
	public List<STransaction> loadPendingTransactions(){
		String loadedPendingTransactions = mSharedPrefs.getString(mLastGoogleTransactions, "");
		NLog.d(KTag, "");
		List<STransaction> loadedTransactions = null;
		Gson gson = new Gson();
		SListTransaction transactionList = null;
		if (loadedPendingTransactions != ""){

			try {
				transactionList = gson.fromJson(loadedPendingTransactions, SListTransaction.class);
			} catch (JsonSyntaxException je) {
				NLog.d(KTag, "Failed to Read json for List Transaction");

				// A malformed string is not cleared here; it stays stored until
				// savePendingTransactions overwrites it.
				return null;
			}
		}

		if(transactionList==null){
			NLog.d(KTag, "No pending transactions yet");

			return null;
		}else{
			loadedTransactions = transactionList.getTransactions();
		}
		return loadedTransactions;
	}

	/**
	 * Loads the whole list, drops the first entry with the same SKU, appends the new one and
	 * rewrites the JSON, so each SKU ends up at most once after this call.
	 */
	public void savePendingTransaction(STransaction aTransaction){
		List<STransaction> loadedTransactions = loadPendingTransactions();

		if(loadedTransactions!=null){
			// Replace an existing transaction with the same SKU
			for(STransaction transaction : loadedTransactions){
				if(transaction.getSku().equals(aTransaction.getSku())){
					loadedTransactions.remove(transaction);
					// Breaking right after the remove stops the for-each from advancing over a
					// modified list, which would throw ConcurrentModificationException.
					break;
				}
			}
		}else{
			loadedTransactions = new ArrayList<STransaction>();
		}
		// The new or replacing transaction always goes to the end of the list.
		loadedTransactions.add(aTransaction);
		savePendingTransactions(loadedTransactions);
	}

	/**
	 * Removes only the first entry whose SKU matches, and only when a stored list exists; without
	 * one it returns before writing anything.
	 */
	public void removePendingTransactionFromSku(String aSku){
		List<STransaction> loadedTransactions = loadPendingTransactions();

		if(loadedTransactions!=null){
			STransaction toBeRemoved = null;
			for(STransaction transaction : loadedTransactions){
				if(transaction.getSku().equals(aSku)){
					toBeRemoved = transaction;
					break;
				}
			}
			// With no match, toBeRemoved is null and remove(null) leaves the list unchanged, yet
			// the list is still written back.
			loadedTransactions.remove(toBeRemoved);
		}else{
			return;
		}
		savePendingTransactions(loadedTransactions);
	}

	/**
	 * Returns the first transaction with a matching SKU, or null when there is no list or no
	 * match; the result comes from freshly parsed JSON, so changing it does not change storage.
	 */
	public STransaction getTransactionFromSku(String aSku){
		List<STransaction> loadedTransactions = loadPendingTransactions();
		STransaction foundTransaction=null;

		if(loadedTransactions!=null){
			for(STransaction transaction : loadedTransactions){
				if(transaction.getSku().equals(aSku)){
					foundTransaction = transaction;
					break;
				}
			}
		}else{
			return null;
		}
		return foundTransaction;
	}

	/**
	 * Wraps the list in SListTransaction and replaces the stored JSON entirely; callers that want
	 * to add rather than replace must load and merge first, as savePendingTransaction does.
	 */
	public void savePendingTransactions(List<STransaction> aTransactionList){
		NLog.d(KTag, "savePendingTransactions called()");
		Gson gson = new Gson();
		String saveTransaction = "";
		
		try {
			saveTransaction = gson.toJson(new SListTransaction(aTransactionList));	
		} catch (JsonSyntaxException e) {
			NLog.d(KTag, "Failed to Create json from List Transaction");

			// On failure the previously stored JSON is kept untouched.
			return ;
		}

		SharedPreferences.Editor _editor = mSharedPrefs.edit();
		_editor.putString(mLastGoogleTransactions, saveTransaction);
		_editor.apply();
	}
	
}
