/*
 * Shows devices as grid cells in a RecyclerView and tracks at most one selected cell by adapter
 * position, with -1 meaning none. setDevices swaps in the caller's list and redraws everything.
 * The setSelected overloads move the selection and notify only the cells involved. The view holder
 * reads the selection while binding to raise the selected cell and show its status icon.
 */
package com.taltazo.tittle.android.device.list;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.Device;

import java.util.List;

public class DeviceGridAdapter extends RecyclerView.Adapter<DeviceGridAdapter.DeviceViewHolder> {
    private static final int[] colors = new int[]{
            R.color.theme_black_4,
            R.color.theme_black_2,
            R.color.theme_black_3
    };
    private List<Device> devices;
    /**
     * Adapter position of the selected cell, or -1 when nothing is selected.
     */
    private int selected = -1;

    public DeviceGridAdapter() {
        super();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_in_grid, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }

    public Device getItem(int position) {
        // A negative position, such as the -1 no-selection value, gives null; other positions go
        // straight to the list.
        return position >= 0 ? devices.get(position) : null;
    }

    public void setDevices(List<Device> devices) {
        // The list is kept by reference, not copied, so clearDevices later empties the caller's
        // list as well.
        this.devices = devices;
        super.notifyDataSetChanged();
    }

    /**
     * Same position: true keeps it selected, false clears it, and both redraw it. Different
     * position with a current selection of 2, setSelected(5, true) recurses on 2 with true, which
     * only redraws 2, then selects and redraws 5. setSelected(5, false) recurses on 2 with false,
     * clearing the selection, and leaves it at -1.
     */
    public void setSelected(int position, boolean selected) {
        if (this.selected == position) {
            if (!selected) {
                this.selected = -1;
            }
            notifyItemChanged(position);
        } else {
            if (this.selected != -1) {
                setSelected(this.selected, selected);
            }
            this.selected = selected ? position : -1;
            notifyItemChanged(position);
        }
    }

    public void setSelected(String macaddr, boolean selected) {
        for (int i = 0; i < devices.size(); i++) {
            // Only the first device with a matching MAC address is affected; with no match nothing
            // changes.
            if (devices.get(i).getMacaddr().equals(macaddr)) {
                setSelected(i, selected);
                break;
            }
        }
    }

    public void updateSelectedDevice(String newDeviceName) {
        // Must only be called while a cell is selected, because selected is used directly as the
        // list index.
        Device device = devices.get(selected);
        device.setName(newDeviceName);
        notifyItemChanged(selected);
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView vTextDeviceName;
        private ImageView vImageStatus;

        DeviceViewHolder(View itemView) {
            super(itemView);
            vTextDeviceName = itemView.findViewById(R.id.item_device_name);
            vImageStatus = itemView.findViewById(R.id.item_device_select_status);
        }

        void onBindViewHolder(int position) {
            vTextDeviceName.setText(devices.get(getAdapterPosition()).getName());
            vTextDeviceName.setSelected(true); // marquee
            // Shifts the three colours by one per row of three: positions 0-2 get 0,1,2, positions
            // 3-5 get (1+3)%3=1, 2, 0, and positions 6-8 get 2, 0, 1.
            itemView.setBackgroundColor(itemView.getResources().getColor(colors[(position / 3 + position) % 3]));

            // Both branches set Z, elevation and icon visibility, because holders are recycled and
            // a holder last bound as selected would otherwise keep its raised 60f look.
            if (DeviceGridAdapter.this.selected != position) {
                ViewCompat.setTranslationZ(itemView, 0f);
                ViewCompat.setElevation(itemView, 0f);
                vImageStatus.setVisibility(View.INVISIBLE);
            } else {
                ViewCompat.setTranslationZ(itemView, 60f);
                ViewCompat.setElevation(itemView, 60f);
                vImageStatus.setVisibility(View.VISIBLE);
            }
        }
    }
}
