/*
 * Lists the analytics event types. Each constant carries a lower-case event name, and toString()
 * returns that name instead of the constant's name. fromString maps text back to a constant by
 * checking every constant in declaration order and comparing names without regard to case. It
 * returns null when the input is null or matches no name.
 */
package id.co.raltatec.android.analytics;

public enum TEvent {
    /**
     * Event names must stay distinct even ignoring case, because fromString returns the first
     * constant that matches.
     */
    KCustom("custom"),
    KActivateApp("activate"),
    KDeactivateApp("deactivate"),
    KCompleteRegistration("registration"),
    KCompleteVerification("verify"),
    KSocialLogin("social_network_login"),
    KUpdate("update"),
    KAddPaymentInfo("add_payment_info"),
    KAddToCart("add_to_cart"),
    KAddToWishList("add_to_wish_list"),
    KInitPaymentCheckout("init_payment_checkout"),
    KCompletePayment("complete_payment"),
    KPurchase("purchase"),
    KStartPurchase("start_purchase"),
    KConsumeCredits("consume_credits"),
    KCompleteTutorial("complete_tutorial"),
    KRate("rate"),
    KLike("like"),
    KDislike("dislike"),
    KView("view"),
    KShare("share"),
    KSearch("search"),
    KUnlockAchievement("achievement"),
    KUseItem("use"),
    KAchieveLevel("achieve_level"),
    KRewarded("rewarded"),
    KCharacterCreation("create_character"),
    KInvite("invite"),
    KInvited("accept_invite"),
    KLogin("login"),
    KLogout("logout"),
    KBook("book"),
    KEngage("engage"),
    KReengage("re_engage"),
    KDisplay("display"),
    KNavigate("navigate"),
    KSelect("select"),

    KActivityStart("activity_start"),
    KActivityEnd("activity_end"),
    KClick("click"),
    KActivityResume("activity_resume"),
    KActivityPause("activity_pause"),

    KMissionStart("start_mission"),
    KMissionComplete("complete_mission"),

    KCashOut("cashout"),

    KClaimBonus("claim_reward"),

    KFirstPurchase("first_purchase"),
    KPlayerStats("player_stats"),
    KUserSession("user_session"),

    // PUSH NOTIFICATION
    KReceivePush("receive_push"),
    KOpenPush("open_push"),
    KIgnorePush("ignore_push"),

    // Update
    KUpdateStart("start_update"),
    KUpdateComplete("complete_update"),

    KGameStart("game_start");

    private final String mEventName;

    TEvent(String eventName) {
        mEventName = eventName;
    }

    /**
     * Since this overrides Enum.toString, concatenation and logging show the event name; for
     * example, KClaimBonus gives "claim_reward". Use name() to get the constant's name.
     */
    public String toString() {
        return mEventName;
    }

    /**
     * "Claim_Reward" returns KClaimBonus, but "KClaimBonus" returns null, because only event names
     * are compared and never constant names.
     */
    public static TEvent fromString(String value) {
        if (value == null) {
            return null;
        }
        TEvent[] values = TEvent.values();
        for (TEvent v : values) {
            if (value.compareToIgnoreCase(v.toString()) == 0) {
                return v;
            }
        }
        return null;
    }
}
