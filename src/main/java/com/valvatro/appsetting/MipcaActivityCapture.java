/*
 * Scan screen that decodes a QR code from camera preview frames and returns its text as the
 * "result" extra. The camera is opened in onResume and released in onPause, while the surface
 * callbacks record whether a preview surface exists, so the preview starts from whichever of the
 * two comes second. Frames are asked for one at a time, so onPreviewFrame asks again after each
 * failed decode. A successful decode sets the result and finishes.
 */
package com.valvatro.appsetting;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.R;

import java.io.IOException;

/**
 * 扫一扫：相机预览帧中识别二维码，把结果作为 result 返回
 */
public class MipcaActivityCapture extends BasisParentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can start the
	 * preview at once.
	 */
	private boolean hasSurface = false;
	/**
	 * One reader reused for every frame and reset after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.capture, parent);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.scanTitle));
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// One-shot: only the next preview frame is delivered.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The callback is cleared before release so no frame is delivered for the released camera.
		camera.setOneShotPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			// Rotates only the on-screen preview for portrait; the frame bytes passed to
			// onPreviewFrame are not rotated by this.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// The surface may appear after onResume; in that case the preview starts here.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	// 预览帧(NV21)的亮度部分交给 zxing 识别，失败则等下一帧
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The first width*height bytes of an NV21 frame are the luminance plane, which is all the
		// QR reader needs; the crop covers the whole frame without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", result.getText());
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		} catch (ReaderException e) {
			// Nothing found in this frame, so ask for the next one.
			camera.setOneShotPreviewCallback(this);
		} finally {
			reader.reset();
		}
	}
}
