/*
 * Builds the result Intents the SDK returns after login and after server selection, putting values
 * under the member, wallet and server keys declared here. One login builder takes separate values
 * and another takes an SMember, and only the second adds register time and the is-register flag.
 * Code that reads these Intents must use the same keys and the value types each builder writes.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Intent;

import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

public class MgSdkIntentFactory {

	/**
	 * Each key must differ from the others, because putExtra with an existing key overwrites the
	 * earlier value.
	 */
	public static final String KMgMemberId = "id.co.raltatec.android.sdk.member.id";
	public static final String KMgMemberUsername = "id.co.raltatec.android.sdk.member.username";
	public static final String KMgMemberFullname = "id.co.raltatec.android.sdk.member.fullname";
	public static final String KMgMemberMgToken = "id.co.raltatec.android.sdk.member.mg_token";
	public static final String KMgMemberVip = "id.co.raltatec.android.sdk.member.vip";
	public static final String KMgMemberRegisterTime = "id.co.raltatec.android.sdk.member.register_time";
	public static final String KMgIsRegister = "id.co.raltatec.android.sdk.member.is_register";
	public static final String KMgMemberEmail = "id.co.raltatec.android.sdk.member.email";
	public static final String KMgMemberTemporaryGuest = "id.co.raltatec.android.sdk.member.temporary_guest";
	public static final String KMgMemberLoginSource = "id.co.raltatec.android.sdk.member.login_source";
	public static final String KMgMemberImageUrl = "id.co.raltatec.android.sdk.member.image_url";
	public static final String KMgServerSelected = "id.co.raltatec.android.sdk.server.selected";
	public static final String KMgWalletBalance = "id.co.raltatec.android.sdk.wallet.balance";
	
	private MgSdkIntentFactory(){}
	
	/**
	 * Writes no register time or is-register extra, and puts a fixed login source and an int zero
	 * wallet balance instead of caller data.
	 */
	public static Intent GetLoginResultIntent(long aId,
										String aUsername,
										String aFullname,
										String aMgToken,
										boolean aVip,
										String aEmail,
										boolean aIsTemporaryGuest,
										String aImageUrl){
		return new Intent()
				.putExtra(KMgMemberId, aId)
				.putExtra(KMgMemberUsername, aUsername)
				.putExtra(KMgMemberFullname, aFullname)
				.putExtra(KMgMemberMgToken, aMgToken)
				.putExtra(KMgMemberVip, aVip)
				.putExtra(KMgMemberEmail, aEmail)
				.putExtra(KMgMemberTemporaryGuest, aIsTemporaryGuest)
				.putExtra(KMgMemberLoginSource, "")
				.putExtra(KMgWalletBalance, 0)
				.putExtra(KMgMemberImageUrl, aImageUrl);
	}
	
	/**
	 * Reads every field from member, so a null member throws NullPointerException at the first
	 * getter call.
	 */
	public static Intent GetLoginResultIntent(SMember member){
		return new Intent()
				.putExtra(KMgMemberId, member.getId())
				.putExtra(KMgMemberUsername, member.getUsername())
				.putExtra(KMgMemberFullname, member.getFullname())
				.putExtra(KMgMemberMgToken, member.getToken())
				.putExtra(KMgMemberVip, member.getIsVip())
				.putExtra(KMgMemberRegisterTime, member.getRegisterTime())
				.putExtra(KMgIsRegister, member.getIsRegister())
				.putExtra(KMgMemberEmail, member.getEmail())
				.putExtra(KMgMemberTemporaryGuest, member.isTemporaryGuest())
				.putExtra(KMgMemberLoginSource, member.getLoginSource())
				.putExtra(KMgWalletBalance, member.getWalletBalance())
				.putExtra(KMgMemberImageUrl, member.getImageUrl());
	}
	
	/**
	 * Stores the server object itself, so SGameServer must fit one of Intent's object putExtra
	 * overloads, such as Parcelable or Serializable.
	 */
	public static Intent GetServerSelectionResultIntent(SGameServer aServer){
		return new Intent()
				.putExtra(KMgServerSelected, aServer);
	}
	
}
