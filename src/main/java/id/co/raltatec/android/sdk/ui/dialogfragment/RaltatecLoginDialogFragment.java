/*
 * Shows a login popup with username and password fields, login and register buttons, an
 * account-list button and a forgot-password link. newInstance stores the layout id, an optional
 * saved account and an exit-on-back flag in the arguments. onCreateView prefills the fields from
 * that account or from the last stored username, and attaches the inherited mClickHandler to the
 * four controls. The host reads the input and the controls through the getters, and onStart tells
 * the SDK that the login UI is ready. With exit-on-back set, back asks for confirmation before
 * closing the application, and cancels are ignored.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SAccount;

public class RaltatecLoginDialogFragment extends BaseDialogFragment {
    public static final String KTag = "RaltatecLoginDialogFragment";

    /**
     * These are instance fields rather than static ones, so the name lookups run again for every
     * new instance.
     */
    private final int mButtonLoginId = ViewUtil.getId("btnLogin");
    private final int mBtnLoginRegistrationId = ViewUtil.getId("btnLoginRegister");
    private final int mEditUsernameId = ViewUtil.getId("edtUsername");
    private final int mEditPasswordId = ViewUtil.getId("edtPassword");
    private final int mFlAccountListId = ViewUtil.getId("btnAccountList");
    private final int mTxtForgotPasswordId = ViewUtil.getId("txtForgotPassword");
    private final int mImgPlatformId = ViewUtil.getId("imgPlatform");

	private static final String mAccountKey = "id.co.raltatec.android.sdk.ui.dialogfragment.account";
	private static final String mExitOnBackKey = "id.co.raltatec.android.sdk.ui.dialogfragment.exitOnBack";

    private Button mBtnLogin;
    private Button mBtnLoginRegistration;
    private EditText edtUsername;
    private EditText edtPassword;
    private FrameLayout mBtnAccountList;
    private TextView mTxtForgotPassword;
    private ImageView mImgPlatform;

	/**
	 * Read as a Parcelable from the arguments; null when the popup opens without a saved account.
	 */
	private SAccount mAccount;

    /**
     * True while the password field holds the saved-account placeholder instead of typed input.
     */
    private boolean mFromAccountList = false;
    private boolean mExitOnBack = false;

    public RaltatecLoginDialogFragment() {
    }

    public static RaltatecLoginDialogFragment newInstance(
            Context context, SAccount aAccount, boolean exitOnBack) {
        RaltatecLoginDialogFragment dialog = new RaltatecLoginDialogFragment();
        int activityLoginLayoutId = ViewUtil.getLayoutId(context, "popup_login");

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", activityLoginLayoutId);
        args.putBoolean(mExitOnBackKey, exitOnBack);
		args.putParcelable(mAccountKey, aAccount);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAccount = bundle.getParcelable(mAccountKey);
            mExitOnBack = bundle.getBoolean(mExitOnBackKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        mBtnLogin = (Button) mView.findViewById(mButtonLoginId);
        mBtnLoginRegistration = (Button) mView.findViewById(mBtnLoginRegistrationId);
        edtUsername = (EditText) mView.findViewById(mEditUsernameId);
        edtPassword = (EditText) mView.findViewById(mEditPasswordId);
        mBtnAccountList = (FrameLayout) mView.findViewById(mFlAccountListId);
        mTxtForgotPassword = (TextView) mView.findViewById(mTxtForgotPasswordId);
        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);

        setGameLogo(mImgPlatform);

        // A saved account fills in the username and a six-asterisk placeholder rather than a real
        // password; getPassword returns that placeholder until the field gains focus.
        if (mAccount != null) {
            edtUsername.setText(mAccount.getUsername());
            edtPassword.setText("******");
            mFromAccountList = true;
        } else {
            // Without an account, the last stored username, if any, is prefilled and the password
            // stays empty.
            String lastUsername = SharedPreferencesManager.getInstance(getActivity()).loadLastUsername();
            if (lastUsername != null) {
                edtUsername.setText(lastUsername);
            }
        }

        mBtnLogin.setOnClickListener(mClickHandler);
        mBtnLoginRegistration.setOnClickListener(mClickHandler);
        mBtnAccountList.setOnClickListener(mClickHandler);
        mTxtForgotPassword.setOnClickListener(mClickHandler);
        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every focus gain empties the field, a typed password included, and clears the
                // flag, so a password must then be typed.
                if (hasFocus) {
                    edtPassword.setText("");
                    mFromAccountList = false;
                }
            }
        });

        // Without the flag, no key listener is set, so back falls through to the default dialog
        // handling and to onCancel.
        if(mExitOnBack) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only key down opens the confirmation, so one press opens one dialog;
                        // both the down and the up events are consumed.
                        if(event.getAction() == KeyEvent.ACTION_DOWN) {
                            NLog.d(KTag, "on full screen welcome dialog fragment");
                            ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(
                                    getActivity(),
                                    RaltatecLoginDialogFragment.this.getString(SdkUtils.msgCloseApplication));
                            confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                                @Override
                                public void onOK() {
                                    // Confirming only notifies the inherited listener, when one is
                                    // set; this fragment does not close itself here.
                                    if(mListener != null) {
                                        mListener.onDismiss();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            confirmDialog.showDialog(getFragmentManager());
                        }
                        return true;
                    }

                    return false;
                }
            });
        }


        return mView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With exit-on-back, a cancel is swallowed and the popup stays up; otherwise the base
        // class handles it.
        if(mExitOnBack) {
            return;
        } else {
            super.onCancel(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        NLog.d(KTag, "onStart() Called");

        // Runs on every start, so the SDK is notified again each time the popup becomes visible
        // after returning to the foreground.
        RaltatecAndroidSdk.getInstance(getActivity()).notifyUIReady(Constants.UIType.LoginUI);
    }

    @Override
    public void onDestroy() {
        // The views are released only here, so the getters below return null after destruction.
        mBtnLogin = null;
        mBtnLoginRegistration = null;
        edtUsername = null;
        edtPassword = null;
        mBtnAccountList = null;
        mTxtForgotPassword = null;
        mImgPlatform = null;

        super.onDestroy();
    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    public String getUsername() {
        // Reads the live field, so it is usable only between onCreateView and onDestroy, which
        // nulls it.
        return edtUsername.getText().toString();
    }

    public String getPassword() {
        return edtPassword.getText().toString();
    }

    public Button getBtnLogin() {
        return mBtnLogin;
    }

    public Button getBtnLoginRegistration() {
        return mBtnLoginRegistration;
    }

    public FrameLayout getBtnAccountList() {
        return mBtnAccountList;
    }

    /**
     * Tells the caller whether getPassword currently holds the saved-account placeholder.
     */
    public boolean getFromAccountList() {
        return mFromAccountList;
    }

    public TextView getTxtForgotPassword() {
        return mTxtForgotPassword;
    }
}
