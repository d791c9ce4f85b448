/*
 * Shows scanned devices by name in a list and lets the user select at most one with a tap. The
 * selection is stored as a flag on each BtDevice, so whoever owns the list can read which device
 * was chosen.
 */
package com.brinevan.cozzia.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinevan.cozzia.R;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Held by reference, not copied; setnotify can swap it for another list.
     */
    private List<BtDevice> list;

    public BluetoothDeviceAdapter(Context context, List<BtDevice> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // The position is used as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView==null)
        {
            // Inflating with a null parent ignores the layout params of the item layout's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetoothview,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.device.setText(list.get(position).getName());
        // A selected row shows white text on blue; every other row shows black text on white.
        if (list.get(position).isSelect())
        {
            viewHolder.device.setBackgroundColor(context.getResources().getColor(R.color.blue));
            viewHolder.device.setTextColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            viewHolder.device.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewHolder.device.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The listener is set again on each bind, so it uses the position of the current row, not
        // the row the recycled view first showed.
        viewHolder.device.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears every other row and then toggles the tapped one. For example, with A
                // selected, tapping B gives B alone selected; tapping B again leaves nothing
                // selected.
                for (int i =0;i<list.size();++i)
                {
                    if (i!=position)
                    {
                        list.get(i).setSelect(false);
                    }

                }
                if (!list.get(position).isSelect())
                {
                    list.get(position).setSelect(true);
                }
                else
                {
                    list.get(position).setSelect(false);
                }

                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference and redraws; passing BleManager's scan list lets the adapter
     * show that live list.
     */
    public void setnotify(List<BtDevice> mBtDevicesList)
    {
        this.list = mBtDevicesList;
        this.notifyDataSetChanged();
    }

    class ViewHolder
    {
        TextView device;
        public ViewHolder(View view)
        {
            device = (TextView)view.findViewById(R.id.show_every_device);
        }

    }
}
