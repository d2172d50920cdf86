/*
 * Stores two lists on external storage, shared user accounts and per-product game settings, as
 * JSON that is AES-encrypted, followed by random trailing characters and Base64-encoded. A single
 * process-wide instance from getInstance binds a Context and derives the storage folder name from
 * the platform name. Every file path uses that folder, so getInstance must succeed before any load
 * or save. Each save is a read-modify-write: it loads the whole list, drops the entry with the
 * same key, appends the new one, then re-encrypts and overwrites the file. Loads reverse that
 * chain and return null when no list can be read.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SGameSetting;
import id.co.raltatec.android.sdk.core.model.SListAccount;
import id.co.raltatec.android.sdk.core.model.SListGameSetting;

import java.io.ByteArrayOutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SharedSettingsManager {
	private static final String KTag = "SharedSettings";
	private Context mContext = null;
	private String mBaseFolder = null;
	
	private SupportedPlatforms.Platform mPlatform;	// Platform of the host
	/**
	 * Shared instance; getInstance resets it to null when initialization throws, so the next call
	 * builds a fresh one.
	 */
	private static SharedSettingsManager mInstance = null;
	/**
	 * Alphabet for the random trailing characters. Every entry is ASCII, so each encodes to
	 * exactly one UTF-8 byte, which keeps the appended byte count equal to mMaxAddSecurityLen.
	 */
	private static final char[] mCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#$%^&*()_-=+<>,.:;|{}[]".toCharArray();
	
	private final String mGameSettingsFilename = "game_settings.json";
	private final String mSharedAccountFilename = "shared_acc.json";
	/**
	 * Its UTF-8 bytes become the AES key directly, so it must encode to 16, 24 or 32 bytes; these
	 * 16 characters give a 128-bit key.
	 */
	private final String mKey = "SDK_KEY_16_CHARS";
	/**
	 * Count of random characters encrypt appends after the ciphertext and of bytes decrypt cuts
	 * off; both sides depend on this one value.
	 */
	private final int mMaxAddSecurityLen = 16;
	
	private SharedSettingsManager() {
		
	}
	
	/**
	 * Throws on a null context. Calling again with the same context object does nothing, while a
	 * different context replaces the stored one and recomputes the platform and base folder.
	 */
	private void initL(Context aContext)
	{
		if (aContext == null) {
			NLog.d(KTag, "Null context passed to preference manager.");
			throw new NullPointerException("Context is not ready.");
		}
		
		// There's no need to reinitialize the instances.
		if (aContext == mContext) return;
		
		mContext = aContext;
		
		mPlatform = ManifestData.getPlatform(mContext);
		
		// Base folder on external storage, named after the platform.
		mBaseFolder = String.format("%s_%s", SdkUtils.getPlatformName(mContext), 
				"SDK");
	}
		
	/**
	 * Retrieves the instance of this shared settings manager.
	 * @param aContext Application context.
	 * @return The instance of this shared settings manager.
	 */
	public static SharedSettingsManager getInstance(Context aContext) {
		if(aContext == null) return null;
		
		if (mInstance == null) {
			mInstance = new SharedSettingsManager();
		}
		
		// Any initialization failure is logged and the instance discarded, so callers get null
		// rather than a half-initialized manager.
		try {
			mInstance.initL(aContext);
		} catch (Exception e) {
			NLog.e(KTag, "Failed to initialize shared settings manager.", e);
			mInstance = null;
		}
		
		return mInstance;
	}
	
	/**
	 * Builds an AES/CBC cipher with PKCS5 padding for the given mode. encrypt and decrypt both
	 * call it with the same key and a 16-byte IV created the same way, which is what lets their
	 * outputs round-trip.
	 */
	private Cipher genCipher(int aMode, String aEncryptionKey) throws Exception
	{
		byte[] iv = new byte[16];
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
		Cipher C = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
		SecretKeySpec SKS = new SecretKeySpec(
				aEncryptionKey.getBytes("UTF-8"), 
				"AES"
		); 
		C.init(aMode, SKS, ivSpec);
		return C;
	}
	
	/**
	 * Returns Base64 of the ciphertext followed by 16 random ASCII bytes, or null on any failure.
	 * A 20-byte JSON string pads to 32 cipher bytes, plus 16 trailing bytes gives 48 bytes before
	 * encoding.
	 */
	private String encrypt(String aPlainText, String aEncryptionKey)
	{
		String retval = null;
		try {
			Cipher C = genCipher(Cipher.ENCRYPT_MODE, aEncryptionKey);
			byte[] encrypted = C.doFinal(aPlainText.getBytes("UTF-8"));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(encrypted);
			// Random padding appended after the cipher text; stripped again on decrypt.
			baos.write(genRandomKey().getBytes("UTF-8"));
			retval = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			NLog.d(KTag, "Failed to encrypt string: " + e.toString());
			retval = null;
		}
		
		return retval;
	}
	
	/**
	 * Undoes encrypt: decodes the Base64, drops the last mMaxAddSecurityLen bytes and decrypts the
	 * rest. In the 48-byte case, bytes 0 to 31 go to the cipher. Returns null on any failure,
	 * including decoded input shorter than 16 bytes, where copyOfRange throws.
	 */
	private String decrypt(String aEncodedStr, String aEncryptionKey)
	{
		String retval = "";
		try {
			byte[] decoded = Base64.decode(aEncodedStr.getBytes("UTF-8"), Base64.DEFAULT);
			byte[] encrypted = Arrays.copyOfRange(decoded, 0, decoded.length - mMaxAddSecurityLen);
			Cipher C = genCipher(Cipher.DECRYPT_MODE, aEncryptionKey);
			byte[] plaintext = C.doFinal(encrypted);
			retval = new String(plaintext, "UTF-8");
		} catch (Exception e) {
			NLog.d(KTag, "Failed to decrypt string: " + e.toString());
			retval = null;
		}

		return retval;
	}
	
	/**
	 * Upserts by username. The first stored account with an equal username is removed and the new
	 * one appended, so a resaved account moves to the end of the list. Accounts whose login source
	 * is "line" are never written.
	 */
	public void saveSharedAccount(SAccount aAccount) {

        // don't save line account to shared account
        if (aAccount.getLoginSource() != null && aAccount.getLoginSource().equals("line"))
            return;

		// Unsorted load. A null result means no readable list, so a new list holding only this
		// account is written over the file.
		List<SAccount> temp_acc = loadSharedAccount(false);
		if (temp_acc != null) {
			SAccount _delete_account = null;
			for (SAccount _temp_account : temp_acc) {
				if (_temp_account.getUsername().equals(aAccount.getUsername())) {
					_delete_account = _temp_account;
					break;
				}
			}
			if (_delete_account != null) {
				temp_acc.remove(_delete_account);
			}
		} else {
			temp_acc = new ArrayList<SAccount>();
		}
		temp_acc.add(aAccount);
		String json = "";
		try {
			Gson gson = new Gson();
			json = gson.toJson(new SListAccount(temp_acc));
		} catch (JsonSyntaxException e) {
			NLog.d(KTag, "Failed to Create json from List Account");
			return;
		}
		// Exceptions here end the call silently, so callers get no signal that the write failed.
		try {
			json = encrypt(json, mKey);
			NLog.d(KTag, "Write file to: " + mBaseFolder +"/"+mSharedAccountFilename);
			NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename, json, false);
			NLog.d(KTag, "Success Write file to: " + mBaseFolder +"/"+ mSharedAccountFilename);
		}
		catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Removes the first account with a matching username, if any, and rewrites the file even when
	 * nothing matched. Nothing is written when no list could be loaded.
	 */
	public void removeSharedAccount(SAccount aAccount) {
		NLog.d(KTag, "removeSharedAccount(): username: " + aAccount.getUsername());
		List<SAccount> _temp_acc = loadSharedAccount(false);
		if (_temp_acc == null)
			return;
		SAccount _delete_account = null;
		for (SAccount _temp_account : _temp_acc) {
			if (_temp_account.getUsername().equals(aAccount.getUsername())) {
				_delete_account = _temp_account;
				break;
			}
		}
		if (_delete_account != null)
			_temp_acc.remove(_delete_account);
		String json = "";
		try {
			Gson gson = new Gson();
			json = gson.toJson(new SListAccount(_temp_acc));
		} catch (JsonSyntaxException e) {
			NLog.d(KTag, "Failed to Create json from List Account");
			return;
		}
		try {
			json = encrypt(json, mKey);
			NLog.d(KTag, "Write file to: " + mBaseFolder +"/"+mSharedAccountFilename);
			NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename, json, false);
			NLog.d(KTag, "Success Write file to: " + mBaseFolder +"/"+ mSharedAccountFilename);
		}
		catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Re-reads and decrypts the file on every call, then returns the first username match or null.
	 */
	public SAccount getAccountFromUsername(String aUsername) {
		List<SAccount> temp_acc = loadSharedAccount(false);
		if (temp_acc != null) {
			for (SAccount _account : temp_acc) {
				if (_account.getUsername().equals(aUsername))
					return _account;
			}
		}
		return null;
	}
	
	/**
	 * Reads, decrypts and parses the file on each call. Returns null when nothing was read, when
	 * decryption fails (Gson turns a null string into a null result) or when the JSON is
	 * malformed.
	 */
	public List<SAccount> loadSharedAccount(boolean aSort)
	{
		NLog.d(KTag, "Read file from: " + mBaseFolder +"/"+mSharedAccountFilename);
		String json = NFileUtils.LoadFromExternalStorage(mBaseFolder, mSharedAccountFilename);
		SListAccount temp_acc = null;
		Gson gson = new Gson();
		if (json != "") {
			json = decrypt(json, mKey);
			try {
				temp_acc = gson.fromJson(json, SListAccount.class);
			} catch (JsonSyntaxException e) {
				NLog.d(KTag, "Failed to Read json for List Account");
				return null;
			}
		}
		if (temp_acc == null) {
			NLog.d(KTag, "No Account yet");
			return null;
		}
		// Long.compare gets its arguments in reverse order, so timestamps 100, 300, 200 come back
		// as 300, 200, 100.
		if(aSort == true) { // sort desc
		    Collections.sort(temp_acc.getAccounts(),new Comparator<SAccount>(){
		  @Override
		  public int compare(final SAccount newAccount, final SAccount lastAccount) {
		    return Long.compare(lastAccount.getTimestamp(), newAccount.getTimestamp()); // sort desc by timestamp
		  }});
		}
		
		NLog.d(KTag, "Success Read file from: " + mBaseFolder +"/"+ mSharedAccountFilename);
		return temp_acc.getAccounts();
	}
	
	/**
	 * Same load, replace, append and rewrite cycle as saveSharedAccount, keyed by product id
	 * through equals instead of username.
	 */
	public void saveGameSetting(SGameSetting aGameSetting) {
		List<SGameSetting> temp_game_settings = loadGameSettings();
		if (temp_game_settings != null) {
			SGameSetting _delete_game_setting = null;
			for (SGameSetting _temp_game_setting : temp_game_settings) {
				if (_temp_game_setting.getProductId().equals(aGameSetting.getProductId())) {
					_delete_game_setting = _temp_game_setting;
					break;
				}
			}
			if (_delete_game_setting != null) {
				temp_game_settings.remove(_delete_game_setting);
			}
		} else {
			temp_game_settings = new ArrayList<SGameSetting>();
		}
		temp_game_settings.add(aGameSetting);
		String json = "";
		try {
			Gson gson = new Gson();
			json = gson.toJson(new SListGameSetting(temp_game_settings));
		} catch (JsonSyntaxException e) {
			NLog.d(KTag, "Failed to Create json from List Account");
			return;
		}
		try {
			json = encrypt(json, mKey);
			NLog.d(KTag, "Write file to: " + mBaseFolder +"/"+mGameSettingsFilename);
			NFileUtils.SaveToExternalStorage(mBaseFolder, mGameSettingsFilename, json, false);
			NLog.d(KTag, "Success Write file to: " + mBaseFolder +"/"+ mGameSettingsFilename);
		}
		catch (Exception e) {
			return;
		}
	}
	
	/**
	 * A null id matches the first setting whose product id is null. Otherwise Long.equals compares
	 * values, so distinct boxed Longs holding the same number still match.
	 */
	public SGameSetting getGameSettingFromProductId(Long aProductId) {
		List<SGameSetting> temp_game_settings = loadGameSettings();
		if (temp_game_settings != null) {
			for (SGameSetting _game_setting : temp_game_settings) {
				if (aProductId == null ? _game_setting.getProductId() == null
						: aProductId.equals(_game_setting.getProductId()))
					return _game_setting;
			}
		}
		return null;
	}
	
	/**
	 * Same read, decrypt and parse chain and null returns as loadSharedAccount, without sorting.
	 */
	public List<SGameSetting> loadGameSettings()
	{
		NLog.d(KTag, "Read file from: " + mBaseFolder +"/"+mGameSettingsFilename);
		String json = NFileUtils.LoadFromExternalStorage(mBaseFolder, mGameSettingsFilename);
		SListGameSetting temp_game_setting = null;
		Gson gson = new Gson();
		if (json != "") {
			json = decrypt(json, mKey);
			try {
				temp_game_setting = gson.fromJson(json, SListGameSetting.class);
			} catch (JsonSyntaxException e) {
				NLog.d(KTag, "Failed to Read json for List Account");
				return null;
			}
		}
		if (temp_game_setting == null) {
			NLog.d(KTag, "No Account yet");
			return null;
		}
		
		NLog.d(KTag, "Success Read file from: " + mBaseFolder +"/"+ mGameSettingsFilename);
		return temp_game_setting.getGameSettings();
	}
	
	/**
	 * Builds mMaxAddSecurityLen characters. Each index is the absolute value of nextInt() modulo
	 * the 86-character alphabet, so a draw of -173 gives 173 % 86 = 1, which is 'B'.
	 */
	private String genRandomKey() {
		Random rand = new Random(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();

		int numchars = mCharacters.length;
		int randomindex = 0;
		for(int i = 0; i < mMaxAddSecurityLen; i++) {
			randomindex = rand.nextInt();
			randomindex = Math.abs(randomindex);
			randomindex = randomindex % numchars;
			sb.append(mCharacters[randomindex]);
		}

		return sb.toString();
	}
}
