// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener).
package com.linecorp.lgcorelite.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public interface LGCoreLiteSocialGraphListener {
    void onSendMessageAsyncComplete(int status, String statusMessage);

    void onIsAuthValidAsyncComplete(int status, String statusMessage, boolean result);

    void onGetProfilesAsyncComplete(int status, String statusMessage, Users users);

    void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile);

    void onGetMyNonGameFriendsAsyncComplete(int status, String statusMessage, Users users);

    void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users users);

    void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users users);
}
