/*
 * Presents the payment channels the host supplies as a row of tappable buttons and reports the one
 * chosen. newInstance stores the layout id, channel count, SKU and description in the arguments,
 * while the channel list and the selection listener come through setters before showDialog.
 * onCreateView shows or hides the description, aligns the row and builds one button per channel
 * with createNewChannelButton, whose click hands that channel to the listener. Canceling the
 * chooser finishes the host activity.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;

import java.util.List;

public class PaymentChannelsDialogFragment extends BaseDialogFragment {
	public static final String KTag = "PaymentChannelsDialogFragment";
	
	private static final String mPaymentChannelsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.payment_channels";
	private static final String mSkuKey = "id.co.raltatec.android.sdk.ui.dialogfragment.sku";
	private static final String mDescriptionKey = "id.co.raltatec.android.sdk.ui.dialogfragment.description";
	
	/**
	 * Static ids are looked up once per class; the instance-final ids below are looked up again
	 * for each new fragment.
	 */
	private static final int flBtnPaymentChannelId = ViewUtil.getId("btnPaymentChannel");
	private final int flChannelImageTemplateId = ViewUtil.getId("imgPaymentChannel");
	private final int flChannelTextTemplateId = ViewUtil.getId("txtPaymentChannel");
	private final int llSupportedChannelId = ViewUtil.getId("llSupportedChannel");

    private static final int dwWhiteBackgroundShape = ViewUtil.getDrawableId("bg_topup_menu_google_wallet");

    private final int mTxtTopupDescriptionId = ViewUtil.getId("txtTopupDescription");
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
	
	private LinearLayout mLlSupportedChannel;
    private ImageView mImgPlatform;
	
	private int mPaymentChannels;
	private String mSku;
	private String mDescription;
	/**
	 * Set only by setSupportedChannelList and never saved in the arguments, so it is null in any
	 * instance the system recreates.
	 */
	private List<SSupportedChannel> mSupportedChannels;
	
	public PaymentChannelsDialogFragment() {
	}
	
	/**
	 * The channel list is not part of the arguments. setSupportedChannelList must be called before
	 * the dialog is shown; a chooser created without it closes.
	 */
	public static PaymentChannelsDialogFragment newInstance(
			Context context, int aPaymentChannels, String aSku, String aDescription) {
        PaymentChannelsDialogFragment dialog = new PaymentChannelsDialogFragment();
        int popupPaymentLayoutId = ViewUtil.getLayoutId(context, "popup_payment_channel");

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", popupPaymentLayoutId);
        args.putInt(mPaymentChannelsKey, aPaymentChannels);
        args.putString(mSkuKey, aSku);
        args.putString(mDescriptionKey, aDescription);
        dialog.setArguments(args);

        return dialog;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mPaymentChannels = bundle.getInt(mPaymentChannelsKey);
			mSku = bundle.getString(mSkuKey);
			mDescription = bundle.getString(mDescriptionKey);
		}
		// Restored by the system, the chooser comes back without its channels and listener; the
		// host asks for the channels again and opens a new chooser, so this one closes.
		if (mSupportedChannels == null) {
			dismissAllowingStateLoss();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Closing, see onCreate.
        if (mSupportedChannels == null) {
            return mView;
        }

        TextView txtTopUpDescription = (TextView) mView.findViewById(mTxtTopupDescriptionId);
        // A null or empty description hides the label entirely instead of leaving a blank gap.
        if(mDescription != null && !mDescription.isEmpty()) {
            txtTopUpDescription.setText(mDescription);
        } else {
            txtTopUpDescription.setVisibility(View.GONE);
        }

        mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);

        mLlSupportedChannel  = (LinearLayout) mView.findViewById(llSupportedChannelId);
        // Clears whatever the layout placed in the row, so the row ends up with exactly one item
        // per channel.
        mLlSupportedChannel.removeAllViews();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLlSupportedChannel.getLayoutParams();
        // One or two buttons are centered, while three or more are packed from the left; for
        // example, three channels get Gravity.LEFT. The cast relies on the row's parent being a
        // FrameLayout.
        if(mSupportedChannels.size() > 2) {
            params.gravity = Gravity.LEFT;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }
        mLlSupportedChannel.setLayoutParams(params);
        
        setGameLogo(mImgPlatform);
        
        // Buttons appear in the list's order.
        for(final SSupportedChannel channel : mSupportedChannels) {
        	FrameLayout fl = createNewChannelButton(channel);
        	mLlSupportedChannel.addView(fl);
        }

        return mView;
    }

    /**
     * Inflates one item_payment_channel view for a channel, picks its icon, sizes the inner button
     * and wires its click. The whole inflated item, not only the inner button, is what the caller
     * adds to the row.
     */
    private FrameLayout createNewChannelButton(final SSupportedChannel channel) {
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int flSupportedChannelTemplateId = ViewUtil.getLayoutId(getActivity(), "item_payment_channel") ;
    	FrameLayout channelItem = (FrameLayout) inflater.inflate(flSupportedChannelTemplateId, null);

    	
    	final FrameLayout fl = (FrameLayout) channelItem.findViewById(flBtnPaymentChannelId);

        // Pixels per dp. Each size below is n dp times this value plus 0.5, then truncated, which
        // rounds to the nearest pixel.
        float scale = getResources().getDisplayMetrics().density;

    	ImageView img = (ImageView) channelItem.findViewById(flChannelImageTemplateId);
    	Bitmap iconImage = null;
    	// Only the URL's file name is used; the bitmap is read from a local file and stays null
    	// when no such file is stored.
    	if(channel.getIconUrl() != null) {
    		final String iconName = SdkUtils.getFileNameFromUrl(channel.getIconUrl());
    		iconImage = SdkUtils.getImageBitmapFromFile(getActivity(), iconName);
        }
    	if(channel.getIconUrl() != null && iconImage != null) {
    		img.setImageBitmap(iconImage);
    	} else {
    		// Reached when there is no URL or no stored file, so iconImage is null in both
    		// branches below.
    		if(channel.getType().equals("default")) {
    			final String imgName = "ic_google_long";
    			final int imageId = getResources().getIdentifier(imgName, "drawable", getActivity().getApplicationContext().getPackageName());        	
            	if(imageId != 0) {
                	img.setImageDrawable(getResources().getDrawable(imageId));
            	} else {
            		// With iconImage null, the image is left without a bitmap.
            		img.setImageBitmap(iconImage);
            	}
    		} else {
	    		// Other channels use a drawable named ic_ followed by the platform key from the
	    		// manifest. When no such drawable exists, the item keeps the layout's image and
	    		// label as they are.
	    		final String imgName = "ic_" + ManifestData.getPlatform(getActivity()).getKey();
	        	final int imageId = getResources().getIdentifier(imgName, "drawable", getActivity().getApplicationContext().getPackageName());
                NLog.d(KTag, "imgName: " + imgName + "\n, imageId: " + imageId);
	        	if(imageId != 0) {
	        		img.setImageDrawable(getResources().getDrawable(imageId));

                    // With the platform drawable, the image gets a 9 dp bottom margin, leaving
                    // room for the channel label shown below it.
                    ViewGroup.MarginLayoutParams imgML  = new ViewGroup.MarginLayoutParams(img.getLayoutParams());
                    imgML.setMargins(0, 0, 0, (int) (9 * scale + 0.5f));
                    FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(imgML);
                    img.setLayoutParams(imgParams);

                    TextView tv = (TextView) channelItem.findViewById(flChannelTextTemplateId);
                    tv.setText(channel.getLabel());
                    tv.setVisibility(View.VISIBLE);
	        	}
    		}

    	}

        // At density 1.5, 5 dp gives 8 px (7.5 + 0.5) and 10 dp gives 15 px (15.5 truncated); the
        // button below becomes 188 by 113 px (125 by 75 dp).
        final int margin_5dp = (int) (5 * scale + 0.5f);
        final int p10dp = (int) (10 * scale + 0.5f);

        // Copies the inner button's current params so their fields carry over before the margins
        // and the explicit size are applied.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(fl.getLayoutParams());
        marginParams.setMargins(margin_5dp, margin_5dp, margin_5dp, margin_5dp);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);
        layoutParams.gravity = Gravity.NO_GRAVITY;
        layoutParams.height = (int) (75 * scale + 0.5f);
        layoutParams.width = (int) (125 * scale + 0.5f);

        fl.setLayoutParams(layoutParams);

        fl.setPadding(p10dp, p10dp, p10dp, p10dp);

        // Only the inner button listens for clicks. The listener is called directly, so it has to
        // be set before the user can tap.
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onChannelSelected(channel);
            }
        });

        return channelItem;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Any cancel, such as a back press, ends the whole host activity rather than only closing
        // the chooser.
        getActivity().finish();
        return;
    }
    
    @Override
    public void onDestroy() {
    	// Drops the reference to the caller's list along with the fragment.
    	mSupportedChannels = null;
    	
    	super.onDestroy();
    }
    
    public void setSupportedChannelList(List<SSupportedChannel> aList) {
    	mSupportedChannels = aList;
    }
    
    private PaymentChannelsDialogFragmentListener mListener;
    
    /**
     * Implemented by the host to receive the channel whose button was tapped.
     */
    public interface PaymentChannelsDialogFragmentListener {
    	public void onChannelSelected(SSupportedChannel aChannel);
    }
    public void setPaymentChannelsDialogFragmentListener(PaymentChannelsDialogFragmentListener aListener) {
    	mListener = aListener;
    }
    
    public void showDialog(FragmentManager aFrgMgr) {
    	show(aFrgMgr, KTag);
    }
}
