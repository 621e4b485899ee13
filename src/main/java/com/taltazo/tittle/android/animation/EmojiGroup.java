/*
 * Describes an animation group by id, name, image and version, and maps device modes to group-type
 * numbers. The grid adapter matches getId against its selected group id.
 */
package com.taltazo.tittle.android.animation;

import com.taltazo.tittle.support.utils.constants.PrefKey;

public class EmojiGroup {
    public static final int EMOJI = 0;
    public static final int MOOD = 1;
    public static final int CLOCK = 4;
    public static final int MUSIC = 5;
    /**
     * No mode maps to PREVIEW in emojiGroupTypeForMode.
     */
    public static final int PREVIEW = 6;


    private int id;
    private String name;
    private String image;
    private int version;

    // maps a device mode number to its group type, -1 if the mode has none
    public static int emojiGroupTypeForMode(int mode) {
        int groupType = -1;
        switch (mode) {
            case PrefKey.Mode.MUSIC:
                groupType = MUSIC;
                break;
            case PrefKey.Mode.CLOCK:
                groupType = CLOCK;
                break;
            case PrefKey.Mode.MOOD:
                groupType = MOOD;
                break;
            case PrefKey.Mode.EMOJI:
                groupType = EMOJI;
                break;

        }
        return groupType;
    }

    public EmojiGroup() {
    }

    public int getId() {
        return this.id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

}
