/*
 * Maps a reply's servers object onto a nested holder with a last-used server, a recommended server
 * and a list of others, each exposed by its own getter.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SGameServer;

import java.util.List;

public class ServerListResponse extends MgBaseResponse {
	
	@SerializedName("servers")
	private ServerList mServers;
	
	private class ServerList {
		@SerializedName("last")
		private SGameServer mLastUsed;
		
		@SerializedName("recommended")
		private SGameServer mRecommended;
		
		@SerializedName("list")
		private List<SGameServer> mOthers;
	}
	
	/**
	 * Each getter reads through mServers, so a reply without a servers object makes all three
	 * throw NullPointerException, while a missing last, recommended or list key just yields null.
	 */
	public SGameServer getLastUsed() {
		return mServers.mLastUsed;
	}
	
	public SGameServer getRecommended() {
		return mServers.mRecommended;
	}
	
	public List<SGameServer> getOthers() {
		return mServers.mOthers;
	}
}
