/*
 * Adapter for a list of top-up denominations. Each row shows the denomination's name in two text
 * views and a price string that the denomination formats for the device's configured locale. Row
 * views are reused through a view holder stored in the view's tag.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.text.DecimalFormat;
import java.util.List;

public class TopupDenominationAdapter extends BaseAdapter {

	private List<STopUpDenomination> mListItem;
	private Context mContext;
	
	private int layoutId;
	private int txtPackNameId;
	private int txtPackDescriptionId;
	private int txtPriceId;
		
	private DecimalFormat currencyFormat;
	
	/**
	 * Holds the row's text views so a recycled row skips the findViewById lookups.
	 */
	private class SViewHolder {
	    TextView txtPackName;
	    TextView txtPackDescription;
	    TextView txtPrice;
	}
	
	public TopupDenominationAdapter(Context context, List<STopUpDenomination> aItems) {
		mContext = context;
		mListItem = aItems;

		layoutId = ViewUtil.getLayoutId(context, "item_topup_denomination");
		txtPackNameId = ViewUtil.getId("txtDenominationPackName");
		txtPackDescriptionId = ViewUtil.getId("txtDenominationPackDesc");
		txtPriceId = ViewUtil.getId("txtDenominationPrice");
		
		currencyFormat = (DecimalFormat) DecimalFormat.getInstance(mContext.getResources().getConfiguration().locale);
		currencyFormat.setMaximumFractionDigits(2);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SViewHolder vh = null;

		STopUpDenomination denomination = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated and its views looked up only when no recycled view is offered;
		// otherwise the stored holder is reused.
		if( convertView == null ) {
		
			convertView = mInflater.inflate(layoutId, null);
			vh = new SViewHolder();
			
			vh.txtPackName = (TextView) convertView.findViewById(txtPackNameId);
			vh.txtPackDescription = (TextView) convertView.findViewById(txtPackDescriptionId);
			vh.txtPrice = (TextView) convertView.findViewById(txtPriceId);
			
			convertView.setTag(vh);
		}
		else {
			vh = (SViewHolder) convertView.getTag();
		}
	
		vh.txtPackName.setText( denomination.getItem() );
		vh.txtPackDescription.setText( denomination.getItem() );
		// The locale is read from the current configuration on each bind, so a configuration
		// change is reflected the next time rows are drawn.
		vh.txtPrice.setText( denomination.toDenominationString(mContext.getResources().getConfiguration().locale) );
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mListItem.size();
	}
	
	@Override
	public STopUpDenomination getItem(int pos) {
		return mListItem.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// The id is just the position and does not follow an item when the list changes.
		return pos;
	}
	
	/**
	 * Empties the list passed to the constructor; no change notification is sent from here.
	 */
	public void clear() {
		mListItem.clear();
	}

}
