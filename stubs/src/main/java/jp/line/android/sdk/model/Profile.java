// Stand-in for the LINE SDK 3.x model (jp.line.android.sdk.model.Profile): a LINE user's profile;
// only the type is used (in LGCoreLite's listener).
package jp.line.android.sdk.model;

public class Profile {
}
