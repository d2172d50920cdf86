/*
 * Reads the ValuePotion client ID and secret key from the app manifest's meta-data through the
 * inherited getString, checks both once, and caches them in a lazily created singleton. The
 * constructor throws if the context is null or if either setting is missing or empty. In that case
 * sInstance stays null, so a later getInstance call tries again.
 */
package id.co.raltatec.android.analytics.valuepotion;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * ValuePotion framework configuration access
 */
public class ValuePotionConfig extends ManifestReader {
  private static final String TAG = "ValuePotionConfig";

  private static final String PACKAGE_NAME = "id.co.raltatec.android.config.valuepotion";

  /**
   * The manifest meta-data key is the package prefix plus the setting name, e.g.
   * "id.co.raltatec.android.config.valuepotion.CLIENT_ID".
   */
  private static final String CLIENT_ID =
      String.format("%s.%s", PACKAGE_NAME, "CLIENT_ID");

  private static final String SECRET_KEY =
      String.format("%s.%s", PACKAGE_NAME, "SECRET_KEY");

  /**
   * Shared by every caller after the first successful construction; the context passed on later
   * getInstance calls is ignored.
   */
  private static ValuePotionConfig sInstance = null;

  /**
   * Get the ValuePotion client key.
   *
   * @return The ValuePotion key.
   */
  public String getClientId() {
    return mClientId;
  }

  /**
   * Get the ValuePotion secret key.
   *
   * @return The ValuePotion key.
   */
  public String getSecretKey() {
    return mSecretKey;
  }

  private String mClientId;
  private String mSecretKey;
  private String mGcmSenderId;

  public static ValuePotionConfig getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new ValuePotionConfig(context);
    }

    return sInstance;
  }

  private ValuePotionConfig(Context context) {
    if (context == null) {
      throw new NullPointerException("The context parameter is null.");
    }

    // The client ID is checked before the secret key, so when both are absent the exception names
    // CLIENT_ID.
    String setting = getString(context, CLIENT_ID);
    if (setting == null || setting.isEmpty()) {
      throw new IllegalArgumentException(
          "The " + CLIENT_ID + " configuration setting is invalid.");
    }

    mClientId = setting;
    NLog.d(TAG, "Retrieved " + CLIENT_ID + " setting value: " + setting);

    setting = getString(context, SECRET_KEY);
    if (setting == null || setting.isEmpty()) {
      throw new IllegalArgumentException(
          "The " + SECRET_KEY + " configuration setting is invalid.");
    }

    mSecretKey = setting;
    // Unlike the client ID, the secret value is kept out of the debug log.
    NLog.d(TAG, "Retrieved " + SECRET_KEY + " setting value.");
  }
}
