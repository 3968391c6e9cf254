/*
 * Wraps Glide image requests behind a lazily created singleton, so callers can load a URL or a
 * drawable resource into an ImageView. URL loads show a placeholder, an error image and a 200 ms
 * cross-fade. Most methods turn a null URL into an empty string. They then ask getManager for a
 * RequestManager tied to the given Context, and skip the load when it returns null because the
 * Activity is finishing or destroyed. The Fragment variants load through Glide.with on the
 * Fragment itself, and two of them still call getManager first purely as a gate. The variants
 * differ in scaling (fitCenter, or centerCrop at a fixed size) and in the bitmap transformation
 * they apply.
 */
package com.renvenix.golo.travel.tools.imageloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {

	/**
	 * Holder-class idiom: the single instance is created the first time getInstance touches
	 * Instance, and class initialization makes that creation thread safe.
	 */
	public static ImageLoader getInstance() {
		return Instance.loader;
	}

	private ImageLoader() {
	}

	private static class Instance {
		static ImageLoader loader = new ImageLoader();
	}


	/**
	 * 清除缓存
	 */
	public void clearMemoryCache(Context mContext){
		// Only Glide's in-memory cache is cleared; nothing here touches the disk cache.
		Glide.get(mContext).clearMemory();
	}

	public void loadImg(String mImgUrl, ImageView mImgView, int mLoadImg,
			int mLoadFailImg, Context mContext) {
		// A null URL becomes an empty string, so load() always receives a String.
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		RequestManager manager = getManager(mContext);
		// Null means the Activity is finishing or destroyed, so the request is dropped and the
		// view keeps whatever it showed before.
		if (manager != null) {
			manager.load(mImgUrl).crossFade(200).fitCenter().error(mLoadFailImg)
					.placeholder(mLoadImg).into(mImgView);
		}
	}

	/**
	 * 强制裁决大小
	 * @param mImgUrl
	 * @param mImgView
	 * @param mLoadImg
	 * @param mLoadFailImg
	 * @param mContext
	 * @param mWidth
	 * @param mHeight
	 */
	public void loadCropImg(String mImgUrl, ImageView mImgView, int mLoadImg,
						int mLoadFailImg, Context mContext,int mWidth,int mHeight) {
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		RequestManager manager = getManager(mContext);
		if (manager != null) {
			// override fixes the target size and centerCrop fills it; for example, 200x200 on a
			// 400x300 photo scales it to about 267x200 and keeps the centered 200x200 square.
			manager.load(mImgUrl).crossFade(200).centerCrop().error(mLoadFailImg)
					.placeholder(mLoadImg).override(mWidth,mHeight).into(mImgView);
		}
	}

	/**
	 * 设置圆形图片加载
	 * @param mImgUrl
	 * @param mLoadImg
	 * @param mLoadFailImg
	 * @param mImgView
	 * @param mContext
	 */
	public void loadImgCicle(String mImgUrl, int mLoadImg,
			int mLoadFailImg, ImageView mImgView, Context mContext) {
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		RequestManager manager = getManager(mContext);
		if (manager != null) {
			// CropCircleTransformation crops the loaded bitmap to a circle before it reaches the
			// view.
			manager
					.load(mImgUrl)
					.fitCenter()
					.crossFade(200)
					.error(mLoadFailImg)
					.placeholder(mLoadImg)
					.bitmapTransform(new CropCircleTransformation(mContext))
					.into(mImgView);
		}
	}
	/**
	 * 设置圆角图片加载
	 * @param mImgUrl
	 * @param mLoadImg
	 * @param mLoadFailImg
	 * @param mImgView
	 * @param mContext
	 */
	public void loadImgCicle(String mImgUrl, int mLoadImg,
							 int mLoadFailImg, ImageView mImgView, Context mContext,int radius) {
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		RequestManager manager = getManager(mContext);
		if (manager != null) {
			// Corners are rounded by radius pixels with a margin of zero; this overload shares its
			// name with the circle loader and differs only by the extra int.
			manager
					.load(mImgUrl)
					.crossFade(200)
					.fitCenter()
					.error(mLoadFailImg)
					.placeholder(mLoadImg)
					.bitmapTransform(new RoundedCornersTransformation(mContext, radius, 0))
					.into(mImgView);
		}
	}

	/**
	 * 加载图片并变色
	 * @param mImgUrl
	 * @param mLoadImg
	 * @param mLoadFailImg
	 * @param mImgView
	 * @param mContext
	 */
	public void loadImgColor(String mImgUrl, int mLoadImg,
			int mLoadFailImg, ImageView mImgView,int mColor, Context mContext) {
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		RequestManager manager = getManager(mContext);
		if (manager != null) {
			// ColorFilterTransformation tints the bitmap with mColor, an ARGB color int.
			manager
					.load(mImgUrl)
					.crossFade(200)
					.fitCenter()
					.error(mLoadFailImg)
					.placeholder(mLoadImg)
					.bitmapTransform(new ColorFilterTransformation(mContext,mColor))
					.into(mImgView);
		}
	}

	/**
	 * 通过Fragment加载网络图片
	 * @param f
	 * @param mImgUrl
	 * @param mImgView
	 * @param mLoadImg
	 * @param mLoadFailImg
	 */
	public void loadImgF(Fragment f, String mImgUrl, ImageView mImgView,
                         int mLoadImg, int mLoadFailImg) {
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		// Binding to the Fragment ties the request to its lifecycle; unlike the Context variants,
		// no finishing check is made here.
		Glide.with(f)
			.load(mImgUrl)
			.crossFade(200)
			.fitCenter()
			.error(mLoadFailImg)
			.placeholder(mLoadImg)
			.into(mImgView);
	}

	/**
	 * 通过Fragment加载圆形图片
	 * @param mImgUrl
	 * @param mLoadImg
	 * @param mLoadFailImg
	 * @param mImgView
	 * @param f
	 * @param mContext
	 */
	public void loadFImgCicle(String mImgUrl, int mLoadImg,
			int mLoadFailImg, ImageView mImgView,Fragment f,Context mContext) {
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		// The returned manager is discarded and Glide.with(f) does the load, so the call serves
		// only to skip the load when mContext is a finishing or destroyed Activity.
		RequestManager manager = getManager(mContext);
		if (manager != null) {
			Glide.with(f)
			.load(mImgUrl)
			.crossFade(200)
			.fitCenter()
			.error(mLoadFailImg)
			.placeholder(mLoadImg)
			.bitmapTransform(new CropCircleTransformation(mContext))
			.into(mImgView);
		}
	}

	public void loadFImgColor(String mImgUrl, int mColor,int mLoadImg,
			int mLoadFailImg, ImageView mImgView,Fragment f,Context mContext) {
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		RequestManager manager = getManager(mContext);
		if (manager != null) {
			Glide.with(f)
			.load(mImgUrl)
			.crossFade(200)
			.fitCenter()
			.error(mLoadFailImg)
			.placeholder(mLoadImg)
			.bitmapTransform(new ColorFilterTransformation(mContext,mColor))
			.into(mImgView);
		}
	}


	/**
	 * 加载本地图片
	 * @param id
	 * @param mImgView
	 * @param mContext
	 */
	public void loadSrcImage(int id, ImageView mImgView,
			Context mContext) {
		RequestManager manager = getManager(mContext);
		if (manager != null) {
			// Boxing to Integer selects Glide's resource-id load; no placeholder, error image or
			// fade is set here.
			manager.load(Integer.valueOf(id)).into(mImgView);
		}
	}

	@SuppressLint("NewApi")
	public RequestManager getManager(Context mContext) {
		RequestManager manager = null;
		if (mContext instanceof Activity) {
			boolean isDestroyed = false;
			// isDestroyed exists only from API 17, so older devices check isFinishing alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				isDestroyed = ((Activity) mContext).isDestroyed();
			}
			if (!((Activity) mContext).isFinishing() && !isDestroyed) {
				manager = Glide.with((Activity) mContext);
			}
		}  else if (mContext instanceof FragmentActivity) {
			boolean isDestroyed = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				isDestroyed = ((FragmentActivity) mContext).isDestroyed();
			}
			if (!((FragmentActivity) mContext).isFinishing() && !isDestroyed) {
				manager = Glide.with((FragmentActivity)mContext);
			}
		}
		else {
			// Non-Activity contexts such as the Application get a manager that is not tied to any
			// screen's lifecycle.
			manager = Glide.with(mContext);
		}
		return manager;
	}
}
