/*
 * Builds one list row for a game server by inflating a layout found by name and filling it from an
 * SGameServer. The number and name go into two text views. The status icon and the enabled state
 * depend on whether the server is under maintenance. The server object is stored as this view's
 * tag, so the shared click handler can read which server was tapped.
 */
package id.co.raltatec.android.sdk.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

/*
 * This class represents a Game Server ListView item
 */
public class ServerItemView extends FrameLayout {

	public ServerItemView(Context context,SGameServer aServer,View.OnClickListener aClickHandler) {
		super(context);
		final int nLayoutId = ViewUtil.getLayoutId(context, "item_server");
		final int txtServerNoId = ViewUtil.getId("txtServerNumber");
		final int txtServerId = ViewUtil.getId("txtServer");
		final int imgStatusId = ViewUtil.getId("imgStatus");
		final int imgDrawableOnresId = ViewUtil.getDrawableId("ic_server_on");
		final int imgDrawableOffresId = ViewUtil.getDrawableId("ic_server_off");
		
		// Inflated with attachToRoot false, then added as this frame's child at the end of the
		// constructor.
		LinearLayout serverItem = (LinearLayout)LayoutInflater.from(context).inflate(nLayoutId, this, false);
		
		TextView txtServerNo = (TextView)serverItem.findViewById(txtServerNoId);
		TextView txtServer = (TextView)serverItem.findViewById(txtServerId);
		ImageView imgStatus = (ImageView)serverItem.findViewById(imgStatusId);
		
		txtServerNo.setText(aServer.getNumber()+"");
		// A null name is shown as an empty string instead of being passed to setText.
		txtServer.setText(aServer.getName()==null ? "" : aServer.getName());
		
		// A server under maintenance gets the off icon and a disabled row; any other server gets
		// the on icon and an enabled row.
		if (!aServer.isUnderMaintenance()) {
			imgStatus.setImageResource(imgDrawableOnresId);
			setEnabled(true);
		} else {
			imgStatus.setImageResource(imgDrawableOffresId);
			setEnabled(false);
		}
		
		this.setTag(aServer);
		this.setOnClickListener(aClickHandler);
		addView(serverItem);
	}

}
