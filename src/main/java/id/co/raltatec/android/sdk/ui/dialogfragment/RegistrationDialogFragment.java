/*
 * Builds a credential form whose title and button label depend on a view mode passed in its
 * arguments. newInstance stores the layout id and mode, onCreate reads the mode back, and
 * onCreateView finds the widgets, sets their texts and attaches both clickable views to the shared
 * handler. The owner then reads the form through the getters. These work only between onCreateView
 * and onDestroy, because onDestroy clears every widget field.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Username, password and email form. View mode 25 registers a new account; modes 26 (play-now
 * guest) and 27 (LINE guest) update the current account's credentials. The complete button and
 * the EULA link share one click handler and are exposed through getters.
 */
public class RegistrationDialogFragment extends BaseDialogFragment {
    public static final String KTag = "RegistrationDialogFragment";

    /**
     * Argument key for the view mode. newInstance writes it and onCreate reads it, so both must
     * use this same key.
     */
    private static final String mViewModeKey = "id.co.raltatec.android.sdk.ui.dialogfragment.view_mode";

    private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
    private final int mTxtTitleId = ViewUtil.getId("txtRegistrationTitle");
    private final int mEdtUsernameId = ViewUtil.getId("edtRegistrationUsername");
    private final int mEdtPasswordId = ViewUtil.getId("edtRegistrationPassword");
    private final int mEdtPasswordConfId = ViewUtil.getId("edtRegistrationPasswordConf");
    private final int mEdtEmailId = ViewUtil.getId("edtRegistrationEmail");
    private final int mBtnCompleteRegistrationId = ViewUtil.getId("btnCompleteRegistration");
    private final int mTxtEulaId = ViewUtil.getId("txtEula");

    private ImageView mImgPlatform;
    private EditText mEdtUsername;
    private EditText mEdtPassword;
    private EditText mEdtPasswordConf;
    private EditText mEdtEmail;
    private Button mBtnCompleteRegistration;
    private TextView mTxtEula;

    /**
     * Stays 0 when the fragment has no arguments, and 0 falls into the register branch of
     * onCreateView.
     */
    private int mViewMode;

    public RegistrationDialogFragment() {
    }

    /**
     * Use this factory instead of the constructor. The argument bundle it sets is what carries the
     * layout and mode when the framework re-creates the fragment with the no-argument constructor.
     */
    public static RegistrationDialogFragment newInstance(Context context, int aViewMode) {
        RegistrationDialogFragment dialog = new RegistrationDialogFragment();
        int layoutId = ViewUtil.getLayoutId(context, "popup_registration");

        Bundle args = new Bundle();
        // The layout id is stored under a literal key rather than a constant of this class. The
        // name popup_registration is resolved against the given context.
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", layoutId);
        args.putInt(mViewModeKey, aViewMode);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent.
            mViewMode = bundle.getInt(mViewModeKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView, view mode: " + mViewMode);
        // The superclass call comes first because the lookups below read mView after it returns,
        // and that same view is returned at the end.
        super.onCreateView(inflater, container, savedInstanceState);

        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
        TextView txtTitle = (TextView) mView.findViewById(mTxtTitleId);
        mEdtUsername = (EditText) mView.findViewById(mEdtUsernameId);
        mEdtPassword = (EditText) mView.findViewById(mEdtPasswordId);
        mEdtPasswordConf = (EditText) mView.findViewById(mEdtPasswordConfId);
        mEdtEmail = (EditText) mView.findViewById(mEdtEmailId);
        mBtnCompleteRegistration = (Button) mView.findViewById(mBtnCompleteRegistrationId);
        mTxtEula = (TextView) mView.findViewById(mTxtEulaId);

        setGameLogo(mImgPlatform);

        // The update modes (26, 27) verify the current guest account instead of registering.
        if (mViewMode == Constants.KMgVerifyPlayNowRequestCode || mViewMode == Constants.KMgVerifyLineRequestCode) {
            txtTitle.setText(getString(SdkUtils.lblUpdateVerify));
            mBtnCompleteRegistration.setText(getString(SdkUtils.lblUpdate));
        } else {
            txtTitle.setText(getString(SdkUtils.lblRegisterAccount));
        }
        // The EULA text is set in every mode. Only the title and, in the update modes, the button
        // label vary.
        mTxtEula.setText(getString(SdkUtils.msgEulaLink));

        // One listener serves both views, so any difference between a complete click and an EULA
        // click rests on which view reaches it. The getters below return these same instances.
        mBtnCompleteRegistration.setOnClickListener(mClickHandler);
        mTxtEula.setOnClickListener(mClickHandler);

        return mView;
    }

    @Override
    public void onDestroy() {
        // Once these fields are cleared, any getter called afterwards throws NullPointerException
        // instead of reading a detached view.
        mImgPlatform = null;
        mEdtUsername = null;
        mEdtPassword = null;
        mEdtPasswordConf = null;
        mEdtEmail = null;
        mBtnCompleteRegistration = null;
        mTxtEula = null;

        super.onDestroy();
    }

    /**
     * Shows the dialog under KTag, the tag a caller can pass to findFragmentByTag to reach it.
     */
    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    /**
     * Reads the field's current text. Like the other getters, it throws NullPointerException if
     * called before onCreateView.
     */
    public String getUsername() {
        return mEdtUsername.getText().toString();
    }

    public String getPassword() {
        return mEdtPassword.getText().toString();
    }

    public String getPasswordConf() {
        return mEdtPasswordConf.getText().toString();
    }

    public String getEmail() {
        return mEdtEmail.getText().toString();
    }

    public Button getBtnCompleteRegistration() {
        return mBtnCompleteRegistration;
    }

    public TextView getBtnEula() {
        return mTxtEula;
    }
}
