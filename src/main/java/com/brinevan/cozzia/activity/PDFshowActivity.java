/*
 * Shows a PDF bundled in the app's assets, with a title bar and a page counter. onCreate reads the
 * intent extra "title" before initTitle builds the bar with it. The viewer opens the asset at its
 * first page with swiping enabled and reports each page change to the counter text. Status bar
 * setup is the same as in the other screens: translucent from API 19, tinted clear.
 */
package com.brinevan.cozzia.activity;

import android.arch.lifecycle.Observer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinevan.cozzia.Log.FLog;
import com.brinevan.cozzia.R;
import com.brinevan.cozzia.titleBar.TitleBar;
import com.brinevan.cozzia.utils.LiveDataBus;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class PDFshowActivity extends BaseActivity{

    private TextView showPage;
    private TitleBar bar;
    /**
     * pageNum starts at 1 and pageTotal at 0. Only pageTotal is read here, for the first counter
     * text.
     */
    public int pageNum=1,pageTotal;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitSystemBar(true);
        setContentView(R.layout.activity_pdfshow);
        title = getIntent().getStringExtra("title");

        initTitle();
        initView();

        titleInflateFinish();
    }

    /**
     * 收到 inflate_finish 事件后隐藏标题栏的添加按钮
     */
    private void titleInflateFinish(){
        // Bound to this activity through observe(this, ...), so LiveData removes the observer when
        // the activity is destroyed.
        LiveDataBus.get()
                .with("inflate_finish", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        bar.setAddShow(false);
                    }
                });
    }

    public void initView() {
        showPage = (TextView) findViewById(R.id.showPage);
        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.setBackgroundResource(R.mipmap.bj);
        // Initial counter text. The page change callback replaces it with the viewer's own page
        // count.
        showPage.setText("1/"+pageTotal);
        FLog.e("pageTotal = "+pageTotal);
        // The calls before load only configure the request, and load starts reading the asset by
        // file name.
        pdfView.fromAsset("Gravis-7200.pdf")
                .defaultPage(0)
                .enableSwipe(true)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // The viewer passes the page index from 0; the counter shows its number.
                        showPage.setText((page + 1) + " / " + pageCount);
                    }
                })
                .load();
    }
    public void InitSystemBar(boolean isStatus) {
        if (isStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.clear);
    }
    public void initTitle(){
        bar = new TitleBar();
        // The title comes from the intent extra, so onCreate must read it before calling this
        // method.
        bar.showBackButton(true).showTitle(true).setTitle(title);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.titlebar, bar)
                .commit();
    }
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Same bit toggle as the other screens: OR sets the translucent flag, and AND with the
        // complement clears it.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
