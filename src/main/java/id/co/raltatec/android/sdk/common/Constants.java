/*
 * Gathers the SDK's shared fixed values: network timeouts, Activity request codes, Intent extra
 * keys, bit flags for login and topup options, and string tags for currencies, achievements,
 * items, social networks, login sources, platforms and rewards, plus numeric HTTP-method and
 * cash-out codes. The class is final and has only a private constructor, so it is never
 * instantiated or extended and serves purely as a holder of static values. These int and String
 * fields are compile-time constants, so Java copies their values into each class that uses them,
 * and a changed value only takes effect in code recompiled against it.
 */
package id.co.raltatec.android.sdk.common;

public final class Constants {
    
    public static final String KTagPrefix = "";

    /**
     * The topup timeouts below loosen these general ones: 20000 instead of 15000 to connect, and
     * 120000 to read, six times the general 20000; no separate topup write timeout is declared
     * here.
     */
    public static final int KMgHttpConnectionTimeout = 15000;
    public static final int KMgHttpReadTimeout = 20000;
    public static final int KMgHttpWriteTimeout = 10000;
    public static final int KMgTopupHttpConnectionTimeout = 20000;
    public static final int KMgTopupHttpReadTimeout = 120000;
    
    /**
     * Request codes run from 0 through 30 with no gaps or repeats, so a returned result can be
     * told apart by its code alone; a new code should take 31, because reusing a value would make
     * two flows indistinguishable.
     */
    public static final int KMgNoneRequestCode = 0;
    public static final int KMgLoginRequestCode = 1;
    public static final int KMgAuthenticationRequestCode = 2;
    public static final int KMgServerSelectionRequestCode = 3;
    public static final int KMgSwitchAccountRequestCode = 4;
    public static final int KMgVerifyGuestAccountRequestCode = 5;
    public static final int KMgOnSwitchAccountVerifyGuestRequestCode = 6;
    public static final int KMgOnLogoutVerifyGuestRequestCode = 7;
    public static final int KMgOnLoginVerifyGuestRequestCode = 8;
    public static final int KMgOnTopupVerifyGuestRequestCode = 9;
    public static final int KMgWebViewRequestCode = 10;
    public static final int KMgTopupWebViewRequestCode = 11;
    public static final int KMgUserProfileWebViewRequestCode = 12;
    public static final int KMgTopupRequestCode = 13;
    public static final int KMgStoragePermissionsRequestCode = 14;
    public static final int KMgLinePermissionsRequestCode = 15;
    public static final int KMgSupportWebViewRequestCode = 16;
    public static final int KMgAutomaticLoginRequestCode = 17;
    public static final int KMgSmartlockStoreRequestCode = 18;
    public static final int KMgSmartlockRetrieveRequestCode = 19;
    public static final int KMgUserCenterRequestCode = 20;
    public static final int KMgRatingRequestCode = 21;
    public static final int KMgGPGSAchievementsRequestCode = 22;
    public static final int KMgOnCashOutVerifyGuestRequestCode = 23;
    public static final int KMgTopupHistoryWebViewRequestCode = 24;
    public static final int KMgRegisterAccountRequestCode = 25;
    public static final int KMgVerifyPlayNowRequestCode = 26;
    public static final int KMgVerifyLineRequestCode = 27;
    public static final int KMgCustomPermissionsRequestCode = 28;
    public static final int KMgFacebookAppInvitesRequestCode = 29;
    public static final int KMgLineFreeLoginRequestCode = 30;
    
    /**
     * Intent extra keys are full dotted names under the SDK package, so they are unlikely to clash
     * with extras other code puts into the same Intent. Each value must also stay unique within
     * this group, because an Intent's extras form one key-value map and a second put with the same
     * key replaces the first.
     */
    public static final String KMgOperatorField = "id.co.raltatec.android.sdk.topup.operator";
    public static final String KMgLoginSource = "id.co.raltatec.android.sdk.login.source";
    public static final String KMgVisibleView = "id.co.raltatec.android.sdk.topup.view.visible";
    public static final String KMgShowOtherPaymentChannels = "id.co.raltatec.android.sdk.paymentchannels.others.visible";
    public static final String KMgShowGooglePaymentChannels = "id.co.raltatec.android.sdk.paymentchannels.google.visible";
    public static final String KMgPaymentChannels = "id.co.raltatec.android.sdk.paymentchannels";
    public static final String KMgWebviewUrl = "id.co.raltatec.android.sdk.webview.url";
    public static final String KMgWebviewHttpMethod = "id.co.raltatec.android.sdk.webview.httpMethod";
    public static final String KMgWebviewData = "id.co.raltatec.android.sdk.webview.data";
    public static final String KMgWebviewReload = "id.co.raltatec.android.sdk.webview.reload";
    public static final String KMgWebviewEnableCache = "id.co.raltatec.android.sdk.webview.enableCache";
    public static final String KMgLoginEnabledFlags = "id.co.raltatec.android.sdk.login.enabledflags";
    public static final String KMgSanitizePhoneNumber = "id.co.raltatec.android.sdk.phone.sanitizeNumber";
    public static final String KMgTopupDenomination = "id.co.raltatec.android.sdk.topup.denomination";
    public static final String KMgTransactionId = "id.co.raltatec.android.sdk.topup.txnid";
    public static final String KMgTransferFromBank = "id.co.raltatec.android.sdk.topup.fromBank";
    public static final String KMgTransferFromAccount = "id.co.raltatec.android.sdk.topup.fromAccount";
    public static final String KMgTransferDenomination = "id.co.raltatec.android.sdk.topup.transferAmount";
    public static final String KMgTransferInstruction = "id.co.raltatec.android.sdk.topup.transferInstruction";
    public static final String KMgUpdateCredentialsMode = "id.co.raltatec.android.sdk.registration.updateCredentialsMode";
    public static final String KMgModalMode = "id.co.raltatec.android.sdk.modalMode";
    public static final String KMgRequestCode = "id.co.raltatec.android.sdk.requestCode";
    public static final String KMgLoginFromPlayNow = "id.co.raltatec.android.sdk.login.from.click.and.play";
    public static final String KMgTopupOtherParam = "id.co.raltatec.android.sdk.topup.otherParam";
    public static final String KMgTopupPointAmount = "id.co.raltatec.android.sdk.topup.pointAmount";
    public static final String KMgTopupInGameValue = "id.co.raltatec.android.sdk.topup.inGameValue";
    public static final String KMgCharLevel = "id.co.raltatec.android.sdk.topup.characterLevel";
    public static final String KMgTopupSku = "id.co.raltatec.android.sdk.topup.sku";
    public static final String KMgFullScreenFlags = "id.co.raltatec.android.sdk.login.fullscreen";
    public static final String KMgTopUpDescription = "id.co.raltatec.android.sdk.topup.description";
    public static final String KMgUserCenterCharacterId = "id.co.raltatec.android.sdk.usercenter.characterId";
    
    /* Topup flags */
    public static final int KEnableTopupNone = 0;
    public static final int KEnableTopupGoogleWallet = 1;
    public static final int KEnableTopupMGWallet = 2;
    
    /* Login option flags */
    public static final int KEnableLoginNone = 0;
    /**
     * Login options are powers of two so several can be OR-ed into one mask. For example,
     * Raltatec | Facebook | Line = 1 | 2 | 16 = 19, and 0 means no option. A new option needs the
     * next unused bit, 32.
     */
    public static final int KEnableLoginRaltatec = 1;
    public static final int KEnableLoginFacebook = 2;
    public static final int KEnableLoginGooglePlus = 4;
    public static final int KEnableLoginPlayNow = 8;
    public static final int KEnableLoginLine = 16;
    
    /**
     * Several tag values repeat across groups: "other" is shared by the currency, achievement,
     * item and social groups, and "rare" and "pet" by the achievement and item groups, so a bare
     * tag value does not show which group it belongs to.
     */
    public final static String KInGameCurrencyGold = "gold";
    public final static String KInGameCurrencyBoundGold = "bound_gold";
    public final static String KInGameCurrencySilver = "silver";
    public final static String KInGameCurrencyBoundSilver = "bound_silver";
    public final static String KInGameCurrencyVoucher = "voucher";
    public final static String KInGameCurrencyTicket = "ticket";
    public final static String KInGameCurrencyOther = "other";
    
    public final static String KAchievementCompleteDungeon = "dungeon";
    public final static String KAchievementDefeatBoss = "boss";
    public final static String KAchievementCompleteEvent = "event";
    public final static String KAchievementVIP = "vip";
    public final static String KAchievementLeaderboard = "leaderboard";
    public final static String KAchievementGuild = "guild";
    public final static String KAchievementFriends = "friends";
    public final static String KAchievementRareItem = "rare";
    public final static String KAchievementTitle = "title";
    public final static String KAchievementPet = "pet";
    public final static String KAchievementOther = "other";
    
    /* Item Categories */
    public final static String KItemArmor = "armor";
    public final static String KItemWeapon = "weapon";
    public final static String KItemConsumables = "consumables";
    public final static String KItemEnchantment = "enchantment";
    public final static String KItemGem = "gem";
    public final static String KItemCostume = "constume";
    public final static String KItemRare = "rare";
    public final static String KItemPet = "pet";
    public final static String KItemMount = "mount";
    public final static String KItemSkill = "skill";
    public final static String KItemTool = "tool";
    public final static String KItemMaterial = "material";
    public final static String KItemJewel = "jewel";
    public final static String KItemGiftPack = "giftpack";
    public final static String KItemOther = "other";
    
    /* Share to socmed */
    public final static String KSocialFacebook = "facebook";
    public final static String KSocialGoogle = "google";
    public final static String KSocialTwitter = "twitter";
    public final static String KSocialInstagram = "instagram";
    public final static String KSocialOther = "other";
    public final static String KSocialLine = "line";
    
    /* Login Source */
    public final static String KLoginPlatform = "platform";
    public final static String KLoginPlayNow = "playnow";
    public final static String KLoginSmartlock = "smartlock";
    
    /* Supported Platforms */
    public final static String KSPlatformDefault = "default";
    public final static String KSPlatformNative = "native";
    public final static String KSPlatformWeb = "web";
    
    /* Reward data */
    public final static String KRewardInstall = "install";
    public final static String KRewardVerify = "verify";
    public final static String KRewardInvite = "invite";
    public final static String KRewardRate = "rate";
    
    /* Http Method */
    public final static int KHttpMethodGet = 1;
    public final static int KHttpMethodPost = 2;
    public final static int KHttpMethodOptions = 3;
    public final static int KHttpMethodHead = 4;
    public final static int KHttpMethodPut = 5;
    public final static int KHttpMethodDelete = 6;
    
    /**
     * Cash-out codes are a separate numbering from the HTTP codes, even though both groups use 1
     * and 2.
     */
    public final static int KCashOutXendit = 1;
    public final static int KCashOutSepulsa = 2;
    
    /**
     * String key naming the after-login placement for interstitial ads.
     */
    public final static String KInterstitialAdsAfterLogin = "after_login";
    
    /**
     * Holds a single value. Inserting or reordering values changes ordinal(), which matters to any
     * code that stores or compares ordinals.
     */
    public enum UIType {
    	LoginUI,
    }
    
    private Constants(){}
}
