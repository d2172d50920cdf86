// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookCallback): result of a login or dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
