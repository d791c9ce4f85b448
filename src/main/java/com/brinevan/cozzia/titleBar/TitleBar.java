/*
 * A header fragment with a back button, a title, a text or image submit button, a two-button tab
 * strip and an animated add icon. Callers configure it through chained setters. Each setter stores
 * its value in a field, and the text, image and visibility setters also push the value to the view
 * once it exists. initWidgets, run from onCreateView, applies every stored value and attaches
 * listeners. Because of this, showTab and the listener setters take effect only if they are called
 * before the view is created. Tab clicks recolour the pair and report position 0 or 1 to the
 * OnTabClickListener.
 */
package com.brinevan.cozzia.titleBar;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.utils.LiveDataBus;

/**
 * 头部
 */

public class TitleBar extends Fragment implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private TextView submit;
    private ImageView ivSubmit;
    private Button tableft;
    private Button tabright;
    private View inflate;

    private String submitTxt;
    private String titleTxt;
    private String rightTabTxt;
    private String leftTabTxt;
    /**
     * All flags default to false, so each part stays hidden unless its show method is called.
     */
    private boolean isSubmitButtonShow;
    private boolean isSubmitImageButtonShow;
    private boolean isTabShow;
    private boolean isBackButtonShow;
    private boolean isTitleShow;
    /**
     * 0 means no image; initWidgets then skips setImageResource.
     */
    private int submitImgRsId; //标题栏 右边的子图标

    /**
     * Read only in initWidgets, so listeners set after the view exists are never attached.
     */
    private View.OnClickListener submitClickListener;
    private View.OnClickListener backClickListener;
    private OnTabClickListener listener;

    /**
     * Backgrounds for the selected and unselected tab, parsed on each click in onClick.
     */
    private final String BUTTON_SELECTED = "#55C1F0";
    private final String BUTTON_NOMAL = "#2DA1D2";
    ImageView mIvAdd;
    ImageView mTvAdd;// 添加+号
    AnimationDrawable mAnimotionDrawable;

    public TitleBar() {
    }

    public TitleBar setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onStart() {
        // onStart runs after onCreateView. These resource strings therefore replace any text given
        // earlier to setSubmit or setTab, and reach the views only when a setter or initWidgets
        // runs again.
        submitTxt = getResources().getString(R.string.submitTxt);
        leftTabTxt = getResources().getString(R.string.leftTabTxt);
        rightTabTxt = getResources().getString(R.string.rightTabTxt);
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored title and restarts the add animation each time the fragment
        // resumes.
        setTitle(titleTxt);
        showAnimotion();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(titleTxt);
        showAnimotion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        inflate = inflater.inflate(R.layout.fragment_title_bar, container, false);
        initWidgets();
        return inflate;
    }

    public TitleBar showTab(boolean isTabShow) {
        this.isTabShow = isTabShow;
        return this;
    }

    public TitleBar showBackButton(boolean isBackButtonShow) {
        this.isBackButtonShow = isBackButtonShow;
        // Before onCreateView the view is null, so only the flag is stored and initWidgets applies
        // it later.
        if (back != null) {
            if (isBackButtonShow) {
                back.setVisibility(View.VISIBLE);
            } else {
                back.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public TitleBar setBackButtonOnClickListener(View.OnClickListener clickListener) {
        this.backClickListener = clickListener;
        return this;
    }

    public TitleBar showSubmitButton(boolean isSubmitButtonShow) {
        this.isSubmitButtonShow = isSubmitButtonShow;
        if (submit != null) {
            if (isSubmitButtonShow) {
                submit.setVisibility(View.VISIBLE);
                // Showing the button also writes the current submitTxt, so the text loaded in
                // onStart appears here.
                if (submitTxt != null) {
                    submit.setText(submitTxt);
                }
            } else {
                submit.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public TitleBar showSubmitImageButton(boolean isSubmitImageButtonShow) {
        this.isSubmitImageButtonShow = isSubmitImageButtonShow;
        if (ivSubmit != null) {

            if (isSubmitImageButtonShow) {
                ivSubmit.setVisibility(View.VISIBLE);

            } else {

                ivSubmit.setVisibility(View.GONE);

            }

        }

        return this;
    }

    public TitleBar showTitle(boolean isTitleShow) {
        this.isTitleShow = isTitleShow;
        if (title != null) {

            if (isTitleShow) {
                title.setVisibility(View.VISIBLE);
            } else {

                title.setVisibility(View.GONE);

            }
        }

        return this;
    }


    public TitleBar setSubmit(String s) {
        this.submitTxt = s;
        if (submit != null) {
            submit.setText(s);
        }
        return this;
    }

    public TitleBar setSubmitImage(int rsId) {
        this.submitImgRsId = rsId;
        if (ivSubmit != null) {
            ivSubmit.setImageResource(rsId);
        }
        return this;
    }

    public TitleBar setTab(String leftTab, String rightTab) {
        this.leftTabTxt = leftTab;
        this.rightTabTxt = rightTab;
        //控件已创建时直接更新文字
        if (tableft != null) {
            tableft.setText(leftTabTxt);

        }
        if (tabright != null) {

            tabright.setText(rightTab);
        }


        return this;
    }

    public TitleBar setTitle(String txt) {
        this.titleTxt = txt;
        if (title != null) {
            title.setText(txt);
        }
        return this;
    }

    public TitleBar setSubmitButtonOnClickListener(View.OnClickListener clickListener) {
        this.submitClickListener = clickListener;
        return this;
    }

    public void initWidgets() {
        // Called from onCreateView right after inflation, so every findViewById below finds its
        // view.
        Log.e("tetetete", "initWidgets");
        back = (ImageView) inflate.findViewById(R.id.back);
        title = (TextView) inflate.findViewById(R.id.title);
        submit = (TextView) inflate.findViewById(R.id.submit);
        tableft = (Button) inflate.findViewById(R.id.tableft);
        tabright = (Button) inflate.findViewById(R.id.tabright);
        ivSubmit = (ImageView) inflate.findViewById(R.id.iv_submit);
        mIvAdd = (ImageView) inflate.findViewById(R.id.iv_add);
        mTvAdd = (ImageView) inflate.findViewById(R.id.iv_add_iv);
        View tab = inflate.findViewById(R.id.tab);


        //这里设置监听
        tableft.setOnClickListener(this);
        tabright.setOnClickListener(this);
        // The text and image submit buttons share one listener; if none was set beforehand,
        // neither gets one.
        if (submitClickListener != null) {
            submit.setOnClickListener(submitClickListener);
            ivSubmit.setOnClickListener(submitClickListener);
        }
        // Without a custom back listener, the fragment handles the click itself and onClick
        // finishes the activity.
        if (backClickListener != null) {
            back.setOnClickListener(backClickListener);
        } else {
            back.setOnClickListener(this);
        }
        if (isBackButtonShow) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
        }
        if (isSubmitButtonShow) {
            submit.setVisibility(View.VISIBLE);
        } else {
            submit.setVisibility(View.GONE);
        }

        if (isSubmitImageButtonShow) {

            ivSubmit.setVisibility(View.VISIBLE);

        } else {

            ivSubmit.setVisibility(View.GONE);

        }

        if (isTitleShow) {

            title.setVisibility(View.VISIBLE);
        } else {

            title.setVisibility(View.GONE);

        }

        // The tab container is looked up only here, so showTab after this point changes nothing on
        // screen.
        if (isTabShow) {
            tab.setVisibility(View.VISIBLE);
        } else {
            tab.setVisibility(View.GONE);
        }
        // Any text still null here, such as submitTxt before onStart has loaded it, leaves its
        // view empty.
        title.setText(titleTxt);
        showAnimotion();
        submit.setText(submitTxt);
        tableft.setText(leftTabTxt);
        tabright.setText(rightTabTxt);
        if (submitImgRsId != 0) {
            ivSubmit.setImageResource(submitImgRsId);
        }

        // Clicks the left tab in code, so it starts highlighted and a listener that is already set
        // receives position 0.
        tableft.performClick();
        // Posts an empty string on the inflate_finish channel to tell observers the header views
        // now exist.
        LiveDataBus.get().with("inflate_finish").setValue("");
    }

    public ImageView getIvMore() {
        return mIvAdd;
    }

    /**
     * Works only after onCreateView, because mIvAdd and mTvAdd are used without null checks.
     */
    public void setAddShow(boolean b) {
        if (b) {

            mIvAdd.setVisibility(View.VISIBLE);
            mTvAdd.setVisibility(View.VISIBLE);
        } else {

            mIvAdd.setVisibility(View.GONE);
            mTvAdd.setVisibility(View.GONE);

        }


    }

    /**
     * Sets the animation resource again on every call and starts it if it is not running. The cast
     * relies on that resource being an AnimationDrawable.
     */
    public void showAnimotion() {
        if (mIvAdd != null) {
            mIvAdd.setImageResource(R.drawable.bj_blue_animotion);
            mAnimotionDrawable = (AnimationDrawable) mIvAdd.getDrawable();
            if (!mAnimotionDrawable.isRunning()) {
                mAnimotionDrawable.start();
            }

        }

    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    @Override
    public void onClick(View v) {
        // The left tab reports 0 and the right tab reports 1, and the two background colours swap
        // so one tab looks selected.
        switch (v.getId()) {
            case R.id.tableft:
                tableft.setBackgroundColor(Color.parseColor(BUTTON_SELECTED));
                tabright.setBackgroundColor(Color.parseColor(BUTTON_NOMAL));
                if (listener != null) {
                    listener.onTabClick(0);
                }
                break;
            case R.id.tabright:
                tableft.setBackgroundColor(Color.parseColor(BUTTON_NOMAL));
                tabright.setBackgroundColor(Color.parseColor(BUTTON_SELECTED));
                if (listener != null) {
                    listener.onTabClick(1);
                }
                break;
            case R.id.back:
                // Reached only when no back listener was supplied before initWidgets ran.
                getActivity().finish();
                break;
            default:
                break;

        }
    }
}
