package com.teldalia.kt.longsocket;

import com.teldalia.kt.beens.RecordVoice;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * After the record is saved, reports voice-sent success to the matching receiver.
 */
class ShakeAndVibrate$RecordSendEndRes$1 implements LoveAroundDataBase.InotifyDBhasChange {
    final ShakeAndVibrate.RecordSendEndRes this$1;

    private final RecordVoice val$re;

    ShakeAndVibrate$RecordSendEndRes$1(ShakeAndVibrate.RecordSendEndRes res, RecordVoice voice) {
        this.this$1 = res;
        this.val$re = voice;
    }

    @Override
    public void onChange(Object... obj) {
        // Ids starting with "SG" go to the group broadcast, all others to the single-chat one.
        if (this.this$1.id.startsWith("SG")) {
            SendBroadcasts.sendGroupVoiceOk(ShakeAndVibrate.context, this.val$re.getTarget(), this.this$1.id);
            return;
        }
        SendBroadcasts.sendVoiceOk(ShakeAndVibrate.context, this.val$re.getTarget(), this.this$1.id);

    }

    @Override
    public void err(int... errorType) {
    }
}
