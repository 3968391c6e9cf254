/*
 * Shows loading and error states in one of two ways. LOAD_VIEW overlays a full-size layout on
 * rootView and swaps it with rootView's first child. LOAD_DIALOG goes through the shared
 * GoloProgressDialog and reports errors in a Snackbar. showLoadView records the chosen style,
 * isShowDialog reads it, and closeLoadView resets it to null. The overlay views exist only when
 * the constructor receives LOAD_VIEW, so LOAD_VIEW calls need an instance built with that style.
 */
package com.renvenix.golo.talk.basic;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenix.golo.talk.R;

/**
 * 功能:数据加载
 */

public class LoadView {
    private View bodyView;
    private View loadAllView;
    private View progressBar;
    private TextView textView1;
    private ViewGroup rootView;//最外层view
    private Context context;
    public enum LoadViewStyle{
        LOAD_VIEW,//用全局的view显示
        LOAD_DIALOG,
    }
    private LoadViewStyle loadViewStyle;

    public LoadView(Context context, ViewGroup rootView, LoadViewStyle loadViewStyle, View.OnClickListener onClickListener) {
        this.context = context;
        this.rootView = rootView;
        this.loadViewStyle = loadViewStyle;

        if (loadViewStyle == LoadViewStyle.LOAD_VIEW) {
            // The first child is taken as the content body before the overlay is appended, so
            // rootView must already hold its content; the overlay fills the parent and starts
            // hidden.
            bodyView = rootView.getChildAt(0);
            loadAllView = LayoutInflater.from(context).inflate(R.layout.loading_view_layout, null);
            progressBar = loadAllView.findViewById(android.R.id.progress);
            textView1 = (TextView) loadAllView.findViewById(android.R.id.text1);
            // Any click on the overlay goes to the caller's listener.
            loadAllView.setOnClickListener(onClickListener);
            loadAllView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(loadAllView, layoutParams);
        }
    }

    public LoadViewStyle getLoadViewStyle() {
        return loadViewStyle;
    }

    public void setLoadViewStyle(LoadViewStyle loadViewStyle) {
        this.loadViewStyle = loadViewStyle;
    }

    public boolean isShowDialog() {
        // True only when the current style is LOAD_DIALOG; null or LOAD_VIEW give false.
        return !(loadViewStyle == null || loadViewStyle != LoadViewStyle.LOAD_DIALOG);
    }

    /**
     * 显示使用的方式
     *
     * @param loadViewStyle
     * @param loadString
     */
    public void showLoadView(LoadViewStyle loadViewStyle, String... loadString) {
        this.loadViewStyle = loadViewStyle;
        if (loadViewStyle == LoadViewStyle.LOAD_VIEW) {
            bodyView.setVisibility(View.GONE);
            loadAllView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The first string, if any, is the message; extra strings are ignored, and no string
            // clears the text.
            if (loadString != null && loadString.length > 0) {
                textView1.setText(loadString[0]);
            } else {
                textView1.setText("");
            }
        } else {
            if (loadString != null && loadString.length > 0) {
                GoloProgressDialog.showProgressDialog(context, loadString[0]);
            } else {
                GoloProgressDialog.showProgressDialog(context,"");
            }
        }
    }



    /**
     * 关闭使用的方式
     *
     * @param loadViewStyle
     * @param loadString    用来显示一些错误信息
     */
    public void closeLoadView(LoadViewStyle loadViewStyle, String... loadString) {
        if (loadViewStyle == LoadViewStyle.LOAD_VIEW) {
            // With a message, the overlay stays up as an error state with the spinner hidden and
            // the text shown; without one, the body returns and the overlay hides.
            if (loadString != null && loadString.length > 0) {
                bodyView.setVisibility(View.GONE);
                loadAllView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                textView1.setVisibility(View.VISIBLE);
                textView1.setText(loadString[0]);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                loadAllView.setVisibility(View.GONE);
            }

        } else {
            // Any style other than LOAD_VIEW, including null, dismisses the dialog and shows the
            // message briefly in a Snackbar anchored at rootView.
            GoloProgressDialog.dismissProgressDialog(context);
            if (loadString != null && loadString.length > 0) {
                Snackbar.make(rootView, loadString[0], Snackbar.LENGTH_SHORT).show();
            }
        }
        // Clearing the style makes isShowDialog false until the next showLoadView.
        this.loadViewStyle = null;
    }

}
