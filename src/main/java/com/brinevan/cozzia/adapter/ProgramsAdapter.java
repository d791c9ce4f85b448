/*
 * Binds a list of CustomProgram entries to rows inflated from home_item, reusing each row's child
 * views through a holder kept in the view tag. Each getView call works out the label, icon,
 * background and enabled state from the item's flags and from the current Bluetooth connection
 * state in BleManager. A current, unpaused item gets a looping frame animation built by
 * BleOrderGetUtil. The touch listener passed to setPosition0TouchListener goes only to the row at
 * position 0, so it must be set before that row is bound or the row must be redrawn afterwards.
 */
package com.brinevan.cozzia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bluetooth.BleManager;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import java.util.List;

public class ProgramsAdapter extends BaseAdapter {
        private Context context;
        private List<CustomProgram> items;
        private LayoutInflater inflater;
        /**
         * Given to row 0 only; rows already bound keep the listener they had until getView runs
         * for them again.
         */
        private View.OnTouchListener listener ;
        public ProgramsAdapter(List<CustomProgram> items, Context context) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the index, so ids move whenever items are inserted or removed in the
            // backing list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder;
            // Inflating with the parent but without attaching gives correct layout params; the
            // holder stored in the tag saves repeated findViewById calls on recycled rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_item, parent, false);
                myViewHolder = new MyViewHolder(convertView);
                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
            }
            // Rows 0 to 5 show the value getSrcRes maps from the stored name, while later rows
            // show the name text as it is.
            if(position<6){
                Log.e("Name",position+"===="+items.size()+"===="+items.get(position).getName());
                myViewHolder.tv.setText(BleOrderGetUtil.getSrcRes(items.get(position).getName()));
            }else {
                myViewHolder.tv.setText(items.get(position).getName());
            }

            // This block's background is replaced by the one below, so what it leaves in place is
            // the click, long-click and enabled state: on when paused, off otherwise.
            if(items.get(position).isPause()){
                myViewHolder.mainIcon.setBackgroundResource(R.mipmap.bj_icon_grey);
                myViewHolder.mainIcon.setClickable(true);
                myViewHolder.mainIcon.setLongClickable(true);
                myViewHolder.mainIcon.setEnabled(true);
            }else {
                myViewHolder.mainIcon.setClickable(false);
                myViewHolder.mainIcon.setLongClickable(false);
                myViewHolder.mainIcon.setEnabled(false);
                myViewHolder.mainIcon.setBackgroundResource(BleOrderGetUtil.getSrcRes(items.get(position).getBgId()));
            }
            // Final background: paused gives grey; powered or row 0 and not paused gives the
            // item's own background only while connected; every other case gives grey.
            if(items.get(position).isPower()||position==0){
                if(items.get(position).isPause())
                    myViewHolder.mainIcon.setBackgroundResource(R.mipmap.bj_icon_grey);
                else {
                    // The coloured background appears only when connected.
                    // Every other state falls back to grey.
                    if(BleManager.getInstance().getConnState() == BleManager.CONNECTED)
                        myViewHolder.mainIcon.setBackgroundResource(BleOrderGetUtil.getSrcRes(items.get(position).getBgId()));
                    else
                        myViewHolder.mainIcon.setBackgroundResource(R.mipmap.bj_icon_grey);

                }
            }else {
                myViewHolder.mainIcon.setBackgroundResource(R.mipmap.bj_icon_grey);
            }

            // Recycled views must drop the listener, or a view once used for row 0 would keep it
            // at another position.
            if(position==0){
                convertView.setOnTouchListener(listener);
            }else {
                convertView.setOnTouchListener(null);
            }

            myViewHolder.mainIcon.setImageResource(BleOrderGetUtil.getSrcRes(items.get(position).getSrcId()));


            // A new drawable is created on every bind, so no animation state carries over between
            // rows.
            AnimationDrawable animationDrawable = BleOrderGetUtil.createDrawble(context);
        //设置背景
            if(items.get(position).isCerrentPosition()&&!items.get(position).isPause()){
                //修改背景框动画
                myViewHolder.bj_home_item.setImageDrawable(null);
                animationDrawable.stop();
                // The old image is cleared before the new drawable is set, and setOneShot(false)
                // makes the frames repeat until the row is bound again.
                myViewHolder.bj_home_item.setImageDrawable(animationDrawable);
                animationDrawable.setOneShot(false);
                animationDrawable.start();

            }else {
                myViewHolder.bj_home_item.setImageDrawable(null);
                animationDrawable.stop();
                // bj_out_home_item is set only in this branch, so a recycled view that becomes the
                // current item keeps whatever drawable it already had there.
                myViewHolder.bj_out_home_item.setImageDrawable(context.getResources().getDrawable(R.drawable.bj_home_blue_press_selector));
            }

            return convertView;
        }

        public void setPosition0TouchListener(View.OnTouchListener listener0){
            listener = listener0;
        }


        /**
         * Created once per inflated row and then reached through the view's tag.
         */
        private class MyViewHolder {
            public ImageView mainIcon,bj_home_item,bj_out_home_item;
            TextView tv;

            public MyViewHolder(View view) {
                tv= (TextView) view.findViewById(R.id.showName);
                mainIcon = (ImageView) view.findViewById(R.id.mainIcon);
                bj_home_item = (ImageView) view.findViewById(R.id.bj_home_item);
                bj_out_home_item = (ImageView) view.findViewById(R.id.bj_out_home_item);
            }
        }

    }
