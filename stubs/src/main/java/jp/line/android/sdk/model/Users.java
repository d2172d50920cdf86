// Stand-in for the LINE SDK 3.x model (jp.line.android.sdk.model.Users): a list of LINE users; only
// the type is used (in LGCoreLite's listener).
package jp.line.android.sdk.model;

public class Users {
}
