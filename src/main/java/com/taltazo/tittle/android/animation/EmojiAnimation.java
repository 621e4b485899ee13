/*
 * Models an animation as an ORMLite row. The @DatabaseField members are persisted, while uuid,
 * user_id and frames carry no annotation and live only in memory. The cached binaryByte blob is
 * tied to the row's version, so callers can tell when it is out of date.
 */
package com.taltazo.tittle.android.animation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

public class EmojiAnimation {
    private static final int FRAME_DATA = 0;
    private static final int BINARY_DATA = 1;
    private static final int DEFAULT_TIME_INTERVAL = 500;

    @DatabaseField(canBeNull = false, id = true, index = true, columnName = "id")
    private int id;
    @DatabaseField
    private int animation_type;
    @DatabaseField
    private String name;
    @DatabaseField
    private String image;
    @DatabaseField
    private int group_id;
    @DatabaseField
    private int sf_opt;
    @DatabaseField
    private int time_interval;
    @DatabaseField
    private long updated_at;
    @DatabaseField
    private int data_type;
    @DatabaseField
    private String binary_data;
    @DatabaseField
    private int version;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] binaryByte;
    @DatabaseField
    private int binaryByteVersion;

    private String uuid;
    private int user_id;

    private List<AnimationFrame> frames;

    public EmojiAnimation() {
        // Only this constructor creates the frames list; the name constructor leaves it null until
        // setFrames runs.
        this.frames = new ArrayList<>();
    }

    /*For creating new animation*/
    public EmojiAnimation(String name) {
        this.name = name;
        this.time_interval = DEFAULT_TIME_INTERVAL;
    }

    public List<AnimationFrame> getFrames() {
        return frames;
    }

    public void setFrames(List<AnimationFrame> frames) {
        this.frames = frames;
    }

    public int getId() {
        return id;
    }

    public int getVersion() { return version; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public int getTimeInterval() {
        return time_interval;
    }

    public void setTimeInterval(int timeInterval) {
        this.time_interval = timeInterval;
    }

    public boolean isBinaryData() {
        // Only data_type 1 counts as binary; 0 and every other value do not.
        return this.data_type == BINARY_DATA;
    }

    public String getBinaryDataLink() {
        return this.binary_data;
    }

    public byte[] getBinaryByte() { return this.binaryByte; }

    public void setBinaryByte(byte[] byteArray) { this.binaryByte = byteArray; }

    public long getUpdatedAt() {
        // Multiplies the stored value by 1000, e.g. 1700 becomes 1700000.
        return updated_at * 1000L;
    }

    public int getGroupId() {
        return group_id;
    }

    public void addVersion(int i) {
        // Bumping version makes isLatestBinaryByte false until syncBinaryByteVersion runs. For
        // example, version 3 is synced, then addVersion(1) gives 4 against a binaryByteVersion of
        // 3.
        version += i;
    }

    public int getSfOpt() {
        return sf_opt;
    }

    public boolean isLatestBinaryByte() { return binaryByteVersion == version; }

    public void syncBinaryByteVersion() { this.binaryByteVersion = version; }
}
