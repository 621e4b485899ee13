/*
 * Holds the group list, read through getGroups; meta has no getter, and the constructor sets
 * neither field.
 */
package com.taltazo.tittle.android.animation;

import java.util.List;

public class EmojiGroupResponse {
    private List<EmojiGroup> groups;
    private List<Integer> meta;

    public EmojiGroupResponse() {

    }

    public List<EmojiGroup> getGroups() {
        return this.groups;
    }
}
