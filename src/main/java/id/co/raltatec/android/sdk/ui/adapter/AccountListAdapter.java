/*
 * Adapter for a list of saved accounts. Each row shows the username, the game name and a formatted
 * timestamp. A per-row holder acts as the click listener for both the row and its remove button,
 * routing clicks to the registered listener as a login or a delete. Layout and view ids are looked
 * up by name once in the constructor. The adapter reads and clears the list reference it was
 * given.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountListAdapter extends BaseAdapter  {

	private List<SAccount> mListItem;
	private Context mContext;
	private AccountListAdapterListener mListener;
	
	private int layoutId;
	private int txtAccountUsernameId;
	private int txtAccountGameNameId;
	private int txtTimestampId;
	private int btnRemoveAccountId;
	
	/**
	 * Callback for row actions; the delete call also passes the adapter so the receiver can change
	 * its list.
	 */
	public interface AccountListAdapterListener {
		public void doLoginAccount(SAccount acc);
        public void doDeleteAccount(AccountListAdapter adapter, SAccount acc);
	}
	
	/**
	 * The holder doubles as the click listener, and acc is rebound on every getView, so a recycled
	 * row always reports the account it currently shows.
	 */
	private class SViewHolder implements View.OnClickListener {
	    TextView txtAccountUsername;
	    TextView txtAccountGameName;
	    TextView txtTimestamp;
	    FrameLayout btnRemoveAccount;
	    SAccount acc;

		@Override
		public void onClick(View v) {
			
			NLog.d("SViewHolder", "username: " + acc.getUsername());
			// Compared by identity: only the remove button deletes, and a click on any other
			// registered view, that is the row itself, logs in.
			if(v == btnRemoveAccount) {
				NLog.d("SViewHolder", acc.getUsername() + " is going to be removed!");
				// A listener must have been set through setAccountListAdapterListener before any
				// click, since it is called without a null check.
				mListener.doDeleteAccount(AccountListAdapter.this, acc);
			}
			else {
				NLog.d("SViewHolder", "going to log in with username " + acc.getUsername() + "!");
				mListener.doLoginAccount(acc);
			}
		}
	}
	
	public AccountListAdapter(Context context, List<SAccount> aItems) {
		mContext = context;
		mListItem = aItems;

		layoutId = ViewUtil.getLayoutId(context, "item_account");
		txtAccountUsernameId = ViewUtil.getId("txtAccountUsername");
		txtAccountGameNameId = ViewUtil.getId("txtAccountGameName");
		txtTimestampId = ViewUtil.getId("txtTimestamp");
		btnRemoveAccountId = ViewUtil.getId("btnRemoveAccount");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SViewHolder vh = null;
		SAccount account = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if( convertView == null ) {
		
			convertView = mInflater.inflate(layoutId, null);
			vh = new SViewHolder();
			
			vh.txtAccountUsername = (TextView) convertView.findViewById(txtAccountUsernameId);
			vh.txtAccountGameName = (TextView) convertView.findViewById(txtAccountGameNameId);
			vh.txtTimestamp = (TextView) convertView.findViewById(txtTimestampId);
			vh.btnRemoveAccount = (FrameLayout) convertView.findViewById(btnRemoveAccountId);
			// Set once at creation because the same holder stays attached to this view for every
			// later bind.
			vh.btnRemoveAccount.setOnClickListener(vh);
			
			convertView.setTag(vh);
		}
		else {
			vh = (SViewHolder) convertView.getTag();
		}
		
		vh.acc = account;
		
		vh.txtAccountUsername.setText( account.getUsername() );
		vh.txtAccountGameName.setText( account.getGameName() );

		// The timestamp is read as milliseconds since the epoch and shown as abbreviated month,
		// day of month and 24-hour hours and minutes in the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, HH:mm");
		vh.txtTimestamp.setText( dateFormat.format( new Date(account.getTimestamp()) ) );

		convertView.setOnClickListener(vh);
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mListItem.size();
	}
	
	@Override
	public SAccount getItem(int pos) {
		return mListItem.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// The id is just the position, so it does not follow an account when the list changes.
		return pos;
	}
	
	/**
	 * Only empties the shared list; no change notification is sent from here.
	 */
	public void clear() {
		mListItem.clear();
	}

	public void setAccountListAdapterListener(AccountListAdapterListener listener) {
		mListener = listener;
	}

}
