/*
 * Runs a QR scanner screen that feeds camera preview frames to zxing and returns the decoded text
 * to the caller. onCreate wires the surface callback, starts a background decode thread and asks
 * for camera permission. startCamera is called from onResume, surfaceCreated and the permission
 * result, and opens the camera only on whichever call finds all its preconditions met. Each frame
 * arrives through a one-shot callback and is decoded on the background thread. The result comes
 * back to the UI thread, which either finishes with the text or arms the callback for one more
 * frame, so at most one frame is being decoded at a time.
 */
package com.renvenix.golo.talk.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.travel.tools.ActivityStackUtils;

import java.io.IOException;

/**
 * 二维码扫描：相机预览帧（NV21）交给zxing解码，解出后以RESULT_OK返回，文本在extra "result"
 */
public class MipcaActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String RESULT_KEY = "result";
	private static final int REQUEST_CAMERA = 1;

	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks; startCamera refuses to run without it because
	 * setPreviewDisplay needs a created surface.
	 */
	private boolean hasSurface;
	private Camera camera;
	/**
	 * Captured in startCamera from the camera's current preview size, so the decoder reads the
	 * frame buffer with the dimensions it was produced at.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * Started in onCreate and quit in onDestroy; decoding runs here so the UI thread is not
	 * blocked by zxing.
	 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWithTitleView(R.string.scan_qr_code, R.layout.mipca_activity);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// While permission is pending, the calls to startCamera from onResume and
			// surfaceCreated return early at its permission check, and the camera is opened from
			// onRequestPermissionsResult instead.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			// An interrupted request gives an empty grantResults array, which is treated like a
			// denial and closes the screen.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCamera();
			} else {
				ActivityStackUtils.finishActivity(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		// Releasing the camera before super.onPause frees it for other apps while this screen is
		// hidden; onResume reopens it.
		stopCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper drops decode tasks still queued. A decode already running may still
		// post its result, and onDecoded ignores it once the camera is null.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		stopCamera();
	}

	/**
	 * 有了Surface和相机权限后打开后置相机、开始预览并取第一帧
	 */
	private void startCamera() {
		// Only the call that finds no open camera, a live surface and a granted permission
		// proceeds; the camera null check keeps a second caller from opening it twice.
		if (camera != null || !hasSurface
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			// Falls back to camera 0 when no back-facing camera is found.
			int cameraId = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			}
			// Re-read for the chosen id, because after an unmatched loop info holds the last
			// camera examined rather than camera 0.
			Camera.getCameraInfo(cameraId, info);
			camera = Camera.open(cameraId);
			// getRotation returns 0 to 3, so this is the display rotation in degrees. For a sensor
			// at 90 and rotation 1, (90 - 90 + 360) % 360 = 0; for a sensor at 0 and rotation 3,
			// (0 - 270 + 360) % 360 = 90. Adding 360 keeps the value non-negative.
			int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
			camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// No preview size is set, so this is the camera's default size, read from the same
			// parameters object that was configured.
			previewWidth = parameters.getPreviewSize().width;
			previewHeight = parameters.getPreviewSize().height;
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame; onDecoded arms it again after each
			// failed decode, so frames do not pile up while one is being decoded.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			// 相机无法打开（被占用或不存在）
			stopCamera();
			ActivityStackUtils.finishActivity(this);
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// Clearing the callback first stops a frame from being delivered to this activity
			// while the camera is being released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The dimensions are copied on the UI thread when the frame arrives, so the decode task
		// does not read fields that a later startCamera could overwrite.
		final int width = previewWidth;
		final int height = previewHeight;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				// onDecoded touches the camera and finishes the activity, so it is posted back to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onDecoded(text);
					}
				});
			}
		});
	}

	/**
	 * 解出则返回结果并结束，否则再取下一帧
	 */
	private void onDecoded(String text) {
		// A null camera means the camera was stopped while the frame was being decoded; the result
		// is dropped, and the callback is not re-armed because the next startCamera arms it
		// itself.
		if (camera == null) {
			return;
		}
		if (text != null) {
			Intent data = new Intent();
			data.putExtra(RESULT_KEY, text);
			setResult(RESULT_OK, data);
			ActivityStackUtils.finishActivity(this);
		} else {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 解码一帧YUV（NV21）预览数据，解不出返回null
	 */
	public static String decode(byte[] data, int width, int height) {
		// Treats the first width*height bytes as the luminance plane, which NV21 places first. The
		// whole frame is scanned with no crop and no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// A new reader with no hints tries all of its supported formats. Only
			// NotFoundException is caught, and it turns into a null result.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
