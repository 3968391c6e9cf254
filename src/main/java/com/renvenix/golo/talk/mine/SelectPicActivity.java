/*
 * Shows the device's images in a grid and returns the one tapped. onCreate sets up the grid and
 * its empty view, then loads the paths at once if read access is held, or else requests it and
 * loads them in onRequestPermissionsResult. The paths list is shared by loadPictures, the adapter
 * and onItemClick; a tap builds the ImgThumbBean for that path, puts it in the result and finishes
 * the activity.
 */
package com.renvenix.golo.talk.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.ThumbnailsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择一张本机图片，返回RESULT_OK，extra "imgPath" 为其ImgThumbBean（缩放图与缩略图）
 */
public class SelectPicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int REQUEST_PERMISSION = 1;
	/**
	 * From API 33 on, reading images is governed by READ_MEDIA_IMAGES instead of
	 * READ_EXTERNAL_STORAGE.
	 */
	private static final String READ_PERMISSION = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
			: Manifest.permission.READ_EXTERNAL_STORAGE;

	private GridView gridView;
	private final List<String> paths = new ArrayList<String>();
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWithTitleView(R.string.select_picture, R.layout.select_pic_activity);
		gridView = (GridView) findViewById(R.id.pic_grid);
		gridView.setEmptyView(findViewById(R.id.pic_empty));
		adapter = new PicAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		if (ContextCompat.checkSelfPermission(this, READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
			loadPictures();
		} else {
			// If the request is denied, nothing is loaded and the grid shows its empty view.
			ActivityCompat.requestPermissions(this, new String[] { READ_PERMISSION }, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, matching the single permission that was requested.
		if (requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPictures();
		}
	}

	/**
	 * 从媒体库读取所有图片路径，最新的在前
	 */
	private void loadPictures() {
		// Cleared first so that the list is not duplicated when this runs again.
		paths.clear();
		// Only the DATA column is queried, so getString(0) reads the file path; a null cursor
		// leaves the list empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The adapter reads paths directly, so it is notified right after the list changes.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ThumbnailsUtil把缩放图和缩略图写到SELECT_IMG_PATH下
		new File(ThumbnailsUtil.SELECT_IMG_PATH).mkdirs();
		Intent data = new Intent();
		// The bean is built synchronously here, after mkdirs has made sure the output directory
		// exists; mkdirs does nothing if it is already there.
		data.putExtra(ThumbnailsUtil.PIC_DADA_PATH_KEY, ThumbnailsUtil.getImgThumbBean(paths.get(position)));
		setResult(RESULT_OK, data);
		ActivityStackUtils.finishActivity(this);
	}

	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public String getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				// 三列正方形
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				imageView = new ImageView(SelectPicActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Glide loads on every bind, replacing whatever image a recycled view was showing.
			Glide.with(SelectPicActivity.this).load(new File(paths.get(position))).centerCrop().into(imageView);
			return imageView;
		}
	}
}
