/*
 * Lets the user name a new custom program and pick its icon from a three-column grid of nine.
 * Every edit to the name field is written straight to the activity's ready custom program. Tapping
 * a cell stores two icon ids derived from its position, shows that entry's image in the preview,
 * and flags that entry alone as selected so the adapter draws it with the red background. mAddIcon
 * is both the list given to the adapter and the source indexed by tap position, so its order
 * defines each position's meaning.
 */
package com.brinevan.cozzia.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.adapter.rvadapter.MultiItemTypeAdapter;
import com.brinevan.cozzia.adapter.rvadapter.RvCommonAdapter;
import com.brinevan.cozzia.adapter.rvadapter.ViewHolder;
import com.brinevan.cozzia.bean.HomeIcon;

import java.util.ArrayList;

public class AddNewFragment01 extends BaseFragment implements View.OnClickListener {

    /**
     * Icon entries in grid order; each entry's last constructor argument equals its index, which
     * is also the tap position passed to setCustomProgramIcon.
     */
    private ArrayList<HomeIcon> mAddIcon = new ArrayList<>();
    private RvCommonAdapter adapter;
    private boolean isCheck;
    private EditText IconName;
    private ImageView addNewIcon;
    private View inflate;
    private ImageView bj_home_item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_add_new_02, null);
        initView(inflate);
        // Runs after initView, so the adapter exists before the list is filled.
        intData();
        return inflate;
    }

    private void intData() {
        // Read once, so every entry gets whatever the field holds at creation; later edits reach
        // the program through the text watcher, not these entries.
        String reName = IconName.getText().toString().trim();
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_cat_big, R.mipmap.icon_cat,0));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_dog_big, R.mipmap.icon_dog,1));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_heart_big, R.mipmap.icon_heart,2));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_ipad_big, R.mipmap.icon_ipad,3));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_glasses_big, R.mipmap.icon_glasses,4));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_doctor_big, R.mipmap.icon_doctor,5));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_moon_big, R.mipmap.icon_moon,6));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_sun_big, R.mipmap.icon_sun,7));
        mAddIcon.add(new HomeIcon(reName, R.drawable.selector_home_icom_bg, R.mipmap.icon_snow_big, R.mipmap.icon_snow,8));
    }

    private void initView(View view) {
        IconName = (EditText) view.findViewById(R.id.IconName);
        addNewIcon = (ImageView) view.findViewById(R.id.addNewIcon);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recyviewAddIcon);
        // Three columns, so the nine icons fill three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        IconName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing the field to empty, overwrites the program name
                // untrimmed, unlike the trimmed read in intData.
                String newName  = s.toString();
                ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setName(newName);
            }
        });
        adapter = new RvCommonAdapter<HomeIcon>(getActivity(), R.layout.add_item, mAddIcon) {
            @Override
            protected void convert(ViewHolder holder, HomeIcon s, int position) {
                ImageView mainIcon = holder.getView(R.id.mainIconAdd);
                // This field is reassigned on every bind, so it refers only to the most recently
                // bound cell; convert uses it immediately.
                bj_home_item = holder.getView(R.id.bj_home_item_add);
                mainIcon.setImageResource(s.getSrcId());
                boolean currentPosition = s.isCurrentPosition();
                // Only the entry flagged as current gets the red background; all others get the
                // default one.
                if(currentPosition){
                    bj_home_item.setImageResource(R.mipmap.bj_red_03);
                }else {
                    bj_home_item.setImageResource(R.mipmap.bj_icon);
                }

            }
        };
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Stores srcId as position plus 7 and srcBigId as position plus 31, both as
                // strings; for example, position 2 gives "9" and "33".
                setCustomProgramIcon(position);
                HomeIcon homeIcon = mAddIcon.get(position);
                // The preview shows the tapped entry's getBgPhoto image.
                addNewIcon.setImageResource(homeIcon.getBgPhoto());
                // Clears every other flag, so exactly one entry is selected after a tap.
                for (int i = 0; i <mAddIcon.size() ; i++) {
                    if(i == position){
                        mAddIcon.get(i).setCurrentPosition(true);
                    }else {
                        mAddIcon.get(i).setCurrentPosition(false);
                    }
                }
                // A full refresh rebinds every cell, so the previously selected cell also loses
                // its red background.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }

        });

    }

    @Override
    public void onClick(View v) {
        // No case is handled, so any click routed here does nothing.
        switch (v.getId()) {
        }
    }

    /**
     * 设置 图标
     * @param position
     */
    public void setCustomProgramIcon(int position) {
        //让图标从 srcid 07开始
        ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setSrcId("" + (position + 7));
        ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setSrcBigId(""+(31+position));
    }

}
