/*
 * Base for the packet cursors that stream an EmojiAnimation to the device. getInstance picks a
 * subclass, and callers drive it through next(), hasNext() and getPacket().
 */
package com.taltazo.tittle.android.animation;

import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;
import com.taltazo.tittle.support.socket.CommandConnection;

public abstract class AnimationHolder {

    protected EmojiAnimation mEmoji;
    protected int packetIndex;

    public AnimationHolder(EmojiAnimation emojiAnimation) {
        this.mEmoji = emojiAnimation;
        // -1 means no packet is chosen yet; a subclass's first next moves it forward.
        this.packetIndex = -1;
    }

    public static AnimationHolder getInstance(EmojiAnimation emojiAnimation){
        AnimationHolder animationHolder;

        if (emojiAnimation.getBinaryByte() != null && emojiAnimation.getBinaryByte().length > 0) {
            // Stored binary bytes win over any firmware check.
            animationHolder = new AnimationBinaryHolder(emojiAnimation);
        } else {
            // devices older than firmware 2.5 get the frame-by-frame protocol
            FirmwareVersionResponse rom = CommandConnection.getConnectedDeviceVersion();
            // compareTo(rom) <= 0 means version 2.5 is at most rom; an unknown version (null) also
            // takes the binary-frame path.
            if (rom == null || new FirmwareVersionResponse(2,5).compareTo(rom) <=0) {
                animationHolder = new AnimationBinaryFrameHolder(emojiAnimation);
            } else {
                animationHolder = new AnimationFrameHolder(emojiAnimation);
            }
        }

        return animationHolder;
    }

    abstract public void next();
    abstract public void next(int lastSuccessIndex, byte commandCode);
    abstract public boolean hasNext();
    public int getPacketIndex(){
        return packetIndex;
    }

    abstract public byte[] getPacket();
}
