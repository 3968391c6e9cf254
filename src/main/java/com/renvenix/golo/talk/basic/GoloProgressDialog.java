/*
 * Keeps one shared progress Dialog in a static field. Showing a dialog replaces any that is
 * already visible, resetMsg updates its text in place or shows a new one, and
 * dismissProgressDialog closes it. The contexts passed to show and reset are cast to Activity, so
 * callers must pass an Activity.
 */
package com.renvenix.golo.talk.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.travel.tools.WindowUtils;

/**
 * 统一的进度条
 */
public class GoloProgressDialog {
    public static final int cancelDialog = -1000;
    public static Dialog dialog = null;//进度弹出框
    
    /**以字符串资源id显示进度条*/
    public static void showProgressDialog(Context context, int contentRid) {
		showProgressDialog(context, context.getString(contentRid));
	}
	
	@SuppressLint("NewApi") 
	public static void showProgressDialog(Context context, String content) {
		// Nothing happens for a null or finishing activity.
		if (context != null && !((Activity)context).isFinishing()) {
			// The previous dialog is dismissed first so at most one is on screen; a dismiss
			// failure is only printed.
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog = null;
		     }
			
			dialog = new Dialog(context);
			
			View view=LayoutInflater.from(context).inflate(R.layout.loading_dialog_layout, null);
			TextView tv_progress=(TextView) view.findViewById(R.id.tv_progress);
			tv_progress.setText(content);
	    	dialog.setCanceledOnTouchOutside(false);//点击对话框外部时不消失
	    	dialog.setContentView(view);
	    	
	    	//以下代码设置弹出的对话框所占据的屏幕的宽
	    	int width=WindowUtils.getScreenWH()[0];
	    	dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    	WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
	    	// The width is the screen width minus dp_16 on each side; for example, a 1080px screen
	    	// with dp_16 at 48px gives 1080 - 96 = 984px.
	    	params.width=width-(int)context.getResources().getDimension(R.dimen.dp_16)*2;//设置对话框的水平宽度
	    	dialog.getWindow().setAttributes(params);
	        // isDestroyed exists only from JELLY_BEAN_MR1 on; on older versions it stays false and
	        // only isFinishing guards show.
	        boolean isDestroyed = false;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            isDestroyed = ((Activity)context).isDestroyed();
	        }
			if (context != null && !((Activity)context).isFinishing() && !isDestroyed) {
	            dialog.show();
	        }
		}
	}
	
	/**
     * 重置进度条
     * @param msg:进度条文本
     */
    public static void resetMsg(Context context, String msg) {
        if (context != null && !((Activity)context).isFinishing()) {
	        if (dialog != null && dialog.isShowing()){
	            // Updates the text of the dialog already showing instead of rebuilding it.
	            TextView tv_progress=(TextView) dialog.findViewById(R.id.tv_progress);
	            tv_progress.setText(msg);
	        }else{
	            showProgressDialog(context,msg);
	        }
	    }
    }
	
	/**
	 * 关闭进度条
	 * @return 是否成功关闭
	 */
	public static boolean dismissProgressDialog(Context context) {
		// Returns false when no dialog is showing or when dismiss throws; the static field is not
		// cleared, and the next show replaces it.
		if (dialog != null && dialog.isShowing())
		{
			try
			{
				dialog.dismiss();
				return true;
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

}
