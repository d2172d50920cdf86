package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;

/**
 * Interface account manager events.
 */
public interface AccountManagerListener {
    void onSuccess(TError error, String msg, SMember data);

    // triggered on reset password
    void onResetSuccess(TError error, String msg);

    // triggered on get secret question
    void onGetSecretQuestion(TError error, String msg, ArrayList<SSecretQuestion> data);

    // triggered if failed
    void onFailed(TError error, String msg);

    // triggered if binding Facebook failed
    void onBindFacebookFailed(TError error, String msg);
}
