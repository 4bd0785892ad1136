package com.teldalia.kt.longsocket;

import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Broadcasts a voice-message timeout once the chat's send state is written to the database.
 */
class ShakeAndVibrate$3$1 implements LoveAroundDataBase.InotifyDBhasChange {
    final ShakeAndVibrate$3 this$1;

    private final ChatBean val$chat;

    ShakeAndVibrate$3$1(ShakeAndVibrate$3 outer, ChatBean chat) {
        this.this$1 = outer;
        this.val$chat = chat;
    }
    @Override
    public void onChange(Object... obj) {
        // The chat id is passed on as a string.
        SendBroadcasts.sendVoiceOverTime(ShakeAndVibrate.context, this.val$chat.getImei(), new StringBuilder(String.valueOf(this.val$chat.getId())).toString());
    }

    /**
     * Database errors are ignored, so no broadcast is sent on failure.
     */
    @Override
    public void err(int... errorType) {
    }
}
