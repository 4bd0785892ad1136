package com.teldalia.kt.longsocket;

import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.Utils;

/**
 * When the delay expires, marks the chat's voice send state as 1 under the stored user key.
 */
class ShakeAndVibrate$3 implements IDelayChange {
    private final ChatBean chat;

    ShakeAndVibrate$3(ChatBean chat) {
        this.chat = chat;
    }

    @Override
    public void endDelay() {
        LoveAroundDataBase.getInstance(ShakeAndVibrate.context).updateChatVoiceSendState(Utils.getStringSharedPreferences(ShakeAndVibrate.context, "key_user"), chat.getImei(), new StringBuilder(String.valueOf(chat.getId())).toString(), 1, new ShakeAndVibrate$3$1(this, chat));
    }
}
