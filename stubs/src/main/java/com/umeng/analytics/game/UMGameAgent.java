// Stand-in for the Umeng game analytics Android SDK (com.umeng.analytics.game, a vendor jar): the
// game agent, which in the SDK extends MobclickAgent; UmengExtion calls its inherited onEvent.
package com.umeng.analytics.game;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {

    private UMGameAgent() {
    }
}
