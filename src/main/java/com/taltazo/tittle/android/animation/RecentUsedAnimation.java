/*
 * ORMLite row recording that an animation was used, with its type and date; the animation id is
 * the primary key, so each animation has at most one row.
 */
package com.taltazo.tittle.android.animation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class RecentUsedAnimation {

    @DatabaseField(index = true, columnName = "id", canBeNull = false, id = true)
    private int animationId;
    @DatabaseField
    private int type;
    @DatabaseField(dataType = DataType.DATE)
    private Date date;

    public RecentUsedAnimation() {
        // ORMLite
    }

    public RecentUsedAnimation(int id, int type, Date date) {
        this.animationId = id;
        this.type = type;
        this.date = date;
    }


    public int getAnimationId() {
        return animationId;
    }
}
