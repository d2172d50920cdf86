/*
 * Adapter for a list of game servers. Each row shows the server number, its name and an on or off
 * status icon chosen by the maintenance flag. Rows are reused through a view holder stored in the
 * view's tag, and servers under maintenance are reported as disabled.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

import java.util.List;

public class ServerAdapter extends BaseAdapter {

	private Context mContext;
	private List<SGameServer> mListItem;
	
	private int layoutId;
	private int serverNoId;
	private int serverNameId;
	private int serverStatusId;
	
	/**
	 * Drawable ids for the two status icons, resolved by name once per adapter.
	 */
	private int imageStatusOnId;
	private int imageStatusOffId;

	private class SViewHolder  {
	    TextView no;
	    TextView name;
	    ImageView status;
	}
	
	public ServerAdapter(Context context, List<SGameServer> aItems) {
		mContext = context;
		mListItem = aItems;
	
		layoutId = ViewUtil.getLayoutId(context, "item_server");
		serverNoId = ViewUtil.getId("txtServerNumber");
		serverNameId = ViewUtil.getId("txtServer");
		serverStatusId = ViewUtil.getId("imgStatus");
		
		imageStatusOnId = ViewUtil.getDrawableId("ic_server_on");
		imageStatusOffId = ViewUtil.getDrawableId("ic_server_off");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SViewHolder vh = null;
		SGameServer server = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if( convertView == null ) {
		
			convertView = mInflater.inflate(layoutId, null);
			vh = new SViewHolder();
			
			vh.no = (TextView) convertView.findViewById(serverNoId);
			vh.name = (TextView) convertView.findViewById(serverNameId);
			vh.status = (ImageView) convertView.findViewById(serverStatusId);
			
			convertView.setTag(vh);
		}
		else {
			vh = (SViewHolder) convertView.getTag();
		}

		// Appending an empty string turns the number into text, so setText treats it as characters
		// and not as a string resource id.
		vh.no.setText(server.getNumber() + "");

		// A null name is shown as blank so a reused row does not keep the previous server's name.
		vh.name.setText( server.getName() == null ? "" : server.getName() );
		
		if(!server.isUnderMaintenance()) {
			vh.status.setImageResource(imageStatusOnId);
		}
		else {
			vh.status.setImageResource(imageStatusOffId);
		}
		
		return convertView;
	}

	// Servers under maintenance cannot be selected.
	@Override
	public boolean isEnabled(int position) {
	    SGameServer server = mListItem.get(position);
		if( server.isUnderMaintenance() ) {
	    	return false;
	    }
	    return true;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}
	
	@Override
	public SGameServer getItem(int pos) {
		return mListItem.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// Uses the server's own id, so ids stay with each server even if the list order changes.
		return mListItem.get(pos).getId();
	}
}
