/*
 * Holds one animation frame. It is a database row and can also be passed in a Parcel. Pixel colors
 * are kept as a JSON string in data, which is stored, and on demand as a SparseArray of
 * AnimationFrameData keyed by index, which is not stored. getParsedDataList builds the array from
 * the string once and caches it, and unparseDataList writes the array back to the string. Changes
 * to the array reach data only after unparseDataList is called.
 */
package com.taltazo.tittle.android.animation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationFrame implements Parcelable {
    @DatabaseField(generatedId = true)
    private int id;
    public int getId() {
        return id;
    }

    @DatabaseField(columnName = "animation_id")
    private int animationId;
    @DatabaseField
    private int frame_order;
    @DatabaseField
    private String data;
    /**
     * Parsed cache of data; null means data has not been parsed yet.
     */
    private SparseArray<AnimationFrameData> parsedDataList;

    public AnimationFrame() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; both must change together.
     */
    protected AnimationFrame(Parcel in) {
        id = in.readInt();
        animationId = in.readInt();
        frame_order = in.readInt();
        data = in.readString();
        parsedDataList = in.readSparseArray(AnimationFrameData.class.getClassLoader());
    }

    public AnimationFrame(int frameOrder) {
        this.frame_order = frameOrder;
    }

    /**
     * Copies the animation id, order and data; id stays 0. The parsed array is rebuilt from data,
     * so the copy shares no AnimationFrameData with the original. Edits to the original's array
     * reach the copy only if unparseDataList ran first.
     */
    public AnimationFrame deepCopy() {
        AnimationFrame animationFrame = new AnimationFrame();
        animationFrame.setAnimationId(animationId);
        animationFrame.setFrameOrder(this.frame_order);
        animationFrame.setData(data);
        animationFrame.parseDataObj(); // Create new parsed data list

        return animationFrame;
    }

    public String getData() {
        return data;
    }

    private void setData(String data) {
        this.data = data;
    }

    public void setAnimationId(int animationId) {
        this.animationId = animationId;
    }

    public int getFrameOrder() {
        return frame_order;
    }

    public void setFrameOrder(int frame_order) {
        this.frame_order = frame_order;
    }

    public void incrementFrameOrder() {
        this.frame_order++;
    }

    /**
     * Returns the cached array itself, so changes to it are seen by later calls and by
     * unparseDataList.
     */
    public SparseArray<AnimationFrameData> getParsedDataList() {
        parseDataObj();
        return parsedDataList;
    }

    /**
     * Replaces the cache without touching data until unparseDataList is called.
     */
    public void setParsedDataList(SparseArray<AnimationFrameData> parsedDataList) {
        this.parsedDataList = parsedDataList;
    }

    /**
     * Parses only when no cache exists; null or empty data gives an empty array. Each key is a
     * pixel index and the first three array values are red, green and blue. For example,
     * {"12":[255,0,0]} gives the entry 12 with red 255. On a JSONException the entries read so far
     * are kept, and they are not parsed again.
     */
    private void parseDataObj() {
        if (parsedDataList == null) {
            parsedDataList = new SparseArray<>();
            if (!TextUtils.isEmpty(data))
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    for (int i = 0; i < jsonObj.length(); i++) {
                        Iterator<String> keys = jsonObj.keys();

                        while (keys.hasNext()) {
                            String index = keys.next();
                            JSONArray rgbData = jsonObj.getJSONArray(index);

                            AnimationFrameData frameData = new AnimationFrameData(Integer.valueOf(index), rgbData.getInt(0), rgbData.getInt(1), rgbData.getInt(2));
                            parsedDataList.put(frameData.getIndex(), frameData);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Does nothing if the array was never built. Each entry becomes index mapped to [r, g, b, 1];
     * for example, index 5 with 255, 0, 10 gives {"5":[255,0,10,1]}. The fourth value is always 1,
     * and parsing ignores it.
     */
    public void unparseDataList() {
        if (parsedDataList != null)
            try {
                JSONObject dataObj = new JSONObject();
                for (int i = 0; i < parsedDataList.size(); i++) {
                    AnimationFrameData data = parsedDataList.valueAt(i);
                    JSONArray rgba = new JSONArray();
                    rgba.put(data.getRed());
                    rgba.put(data.getGreen());
                    rgba.put(data.getBlue());
                    rgba.put(1);
                    dataObj.put(String.valueOf(data.getIndex()), rgba);
                }

                // data is replaced only after the whole object is built, so a JSONException leaves
                // it unchanged.
                this.data = dataObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(animationId);
        dest.writeInt(frame_order);
        dest.writeString(data);
        // The parsed array travels with the string, so the receiver gets the same cache state.
        dest.writeSparseArray(parsedDataList);
    }

    public static final Creator<AnimationFrame> CREATOR = new Creator<AnimationFrame>() {
        @Override
        public AnimationFrame createFromParcel(Parcel in) {
            return new AnimationFrame(in);
        }

        @Override
        public AnimationFrame[] newArray(int size) {
            return new AnimationFrame[size];
        }
    };
}
