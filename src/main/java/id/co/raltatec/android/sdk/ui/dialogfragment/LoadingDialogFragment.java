/*
 * Shows a non-cancelable popup with an endlessly rotating image and a status message while work
 * runs. newInstance packs the layout id and the message into the fragment arguments. onCreate
 * reads the message back and marks the instance retained, and onCreateView fills the label, starts
 * the rotation and installs a back-key handler. Back presses are always swallowed; a back press
 * closes the popup and finishes the host activity only after setInterruptIfExist(true).
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class LoadingDialogFragment extends BaseDialogFragment {
    public static final String KTag = "LoadingDialogFragment";

    private ImageView loadingImg;
    private TextView tvStatus;

    private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
    private String mMessage;

    /**
     * Resolved by name through ViewUtil once, when the class is initialized, and shared by every
     * instance.
     */
    private static final int mLoadingImageId = ViewUtil.getId("imgRefreshGif");
    private static final int mLoadingAnimId = ViewUtil.getAnimId("loading_rotate");

    private static final int mLabelStatusId = ViewUtil.getId("txtLabel");

    /**
     * Held only in this field and not in the arguments; the retained instance keeps it across
     * configuration changes. It defaults to false, so back does nothing.
     */
    private boolean mInterruptIfExist;

    public LoadingDialogFragment() {
    }

    public static LoadingDialogFragment newInstance(
            Context context, String aMessage) {
        LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
        int popupLoadingId = ViewUtil.getLayoutId(context, "popup_raltatec_loading");
        // Together with the key handler in onCreateView, this keeps both back and an outside touch
        // from closing the popup.
        loadingDialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupLoadingId);
        args.putString(mMessageKey, aMessage);
        loadingDialog.setArguments(args);

        return loadingDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance lets the same object, with its message and interrupt flag,
        // survive a rotation.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mMessage = bundle.getString(mMessageKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first, because the lookups below read mView.
        super.onCreateView(inflater, container, savedInstanceState);

        loadingImg = (ImageView) mView.findViewById(mLoadingImageId);
        tvStatus = (TextView) mView.findViewById(mLabelStatusId);
        tvStatus.setText(mMessage);

        Animation rotation = AnimationUtils.loadAnimation(getActivity(), mLoadingAnimId);
        // Replaces whatever repeat count the animation resource sets, so the spinner never stops
        // on its own.
        rotation.setRepeatCount(Animation.INFINITE);
        loadingImg.startAnimation(rotation);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acts on key down only, so one press triggers once; the matching key up still
                    // reaches the return below and is consumed.
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        NLog.d(KTag, "Back button pressed.");
                        if(mInterruptIfExist) {
                            // State loss is allowed because the press can arrive after the
                            // activity has saved its state; the activity is then ended as well.
                            dismissAllowingStateLoss();
                            getActivity().finish();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the dialog's teardown during a configuration change
        // from reporting a dismissal to this retained fragment, which would otherwise remove it.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        loadingImg = null;
        tvStatus = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    public void setInterruptIfExist(boolean interruptIfExist) {
        mInterruptIfExist = interruptIfExist;
    }

    public boolean interruptIfExist() {
        return mInterruptIfExist;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the window to wrap its content after a rotation, so the popup fits the new screen
        // instead of keeping its old size.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
