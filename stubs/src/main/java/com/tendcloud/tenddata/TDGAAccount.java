// Stand-in for the TalkingData Game Analytics Android SDK (com.tendcloud.tenddata): the player
// account. setAccount returns the one account per account id; each setter keeps its value and is
// recorded through TalkingDataGA.
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts are cached in a static map keyed by account id, so repeated setAccount calls share one
 * object whose fields the setters overwrite; only the account name can be read back.
 */
public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91, TYPE1, TYPE2, TYPE3, TYPE4, TYPE5,
        TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
    }

    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    private static final Map<String, TDGAAccount> sAccounts = new HashMap<String, TDGAAccount>();

    private final String mAccountId;
    private AccountType mAccountType = AccountType.ANONYMOUS;
    private String mAccountName;
    private int mAge;
    private Gender mGender = Gender.UNKNOWN;
    private String mGameServer;
    private int mLevel;

    private TDGAAccount(String aAccountId) {
        mAccountId = aAccountId;
    }

    public static synchronized TDGAAccount setAccount(String aAccountId) {
        TDGAAccount account = sAccounts.get(aAccountId);
        if (account == null) {
            account = new TDGAAccount(aAccountId);
            sAccounts.put(aAccountId, account);
        }
        TalkingDataGA.record("setAccount", aAccountId);
        return account;
    }

    public void setAccountType(AccountType aType) {
        mAccountType = aType;
        TalkingDataGA.record("setAccountType", mAccountId, aType);
    }

    public void setAccountName(String aName) {
        mAccountName = aName;
        TalkingDataGA.record("setAccountName", mAccountId, aName);
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAge(int aAge) {
        mAge = aAge;
        TalkingDataGA.record("setAge", mAccountId, aAge);
    }

    public void setGender(Gender aGender) {
        mGender = aGender;
        TalkingDataGA.record("setGender", mAccountId, aGender);
    }

    public void setGameServer(String aGameServer) {
        mGameServer = aGameServer;
        TalkingDataGA.record("setGameServer", mAccountId, aGameServer);
    }

    public void setLevel(int aLevel) {
        mLevel = aLevel;
        TalkingDataGA.record("setLevel", mAccountId, aLevel);
    }
}
