package com.gartetro.battery.star.barcodescaner;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BaseActivity;
import com.gartetro.battery.star.util.ConstantUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫描条码: shows the camera preview and decodes preview frames with ZXing (1D codes and QR
 * codes) off the main thread. On a decode it returns the text in "barcodeStr" (with the caller's
 * "flg" echoed) and finishes. The result code is 601 when started with "tab3"="true", 600 when
 * started with "transport_code"="true", and 16 (ConstantUtil.BAR_CODE_RESULT) otherwise.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private static final int TAB3_RESULT = 601;
	private static final int TRANSPORT_CODE_RESULT = 600;

	private Button backBtn;
	private SurfaceView surfaceView;
	/**
	 * Survives onPause, so onResume can attach the preview at once when the surface still exists.
	 */
	private boolean hasSurface;
	private Camera camera;
	private OpenCameraInterface openCameraInterface;
	private AsyncTaskExecInterface taskExec;
	private MultiFormatReader multiFormatReader;
	/**
	 * Non-null while a frame is being decoded. Frames arriving then are dropped, so only one
	 * decode at a time uses multiFormatReader.
	 */
	private DecodeTask decodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
		hasSurface = false;

		openCameraInterface = new DefaultOpenCameraInterface();
		taskExec = new AsyncTaskExecManager().build();

		// Only these formats are tried; other 2D codes such as Data Matrix or PDF417 are not read.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.UPC_A,
				BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
				BarcodeFormat.QR_CODE));
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		try {
			camera = openCameraInterface.open();
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is missing, in use or not permitted.
			Log.w(TAG, "open camera failed", e);
			toast("无法打开相机", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// This turns only the on-screen preview. Frames passed to onPreviewFrame keep the
			// sensor's unrotated layout, which is why decode retries on a turned image.
			camera.setDisplayOrientation(90);
		}
		if (hasSurface) {
			setPreviewDisplay(surfaceHolder);
		} else {
			// The preview display is set in surfaceCreated; the preview may start before it.
			surfaceHolder.addCallback(this);
		}
		camera.startPreview();
		// The callback is one-shot: each request yields one frame, and the next is asked for only
		// after a decode finds nothing.
		requestPreviewFrame();
	}

	@Override
	protected void onPause() {
		if (decodeTask != null) {
			// A cancelled task gets onCancelled instead of onPostExecute, so no result is returned
			// after the pause.
			decodeTask.cancel(true);
			decodeTask = null;
		}
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (!hasSurface) {
			// Removed only while still waiting for a surface, so the next onResume does not
			// register the callback twice. When a surface exists the callback stays, so
			// surfaceDestroyed can clear hasSurface.
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			setPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void setPreviewDisplay(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.w(TAG, "set preview display failed", e);
		}
	}

	/** Asks the camera for the next preview frame. */
	private void requestPreviewFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || decodeTask != null) {
			return;
		}
		// The Y plane leads the NV21 buffer: a 1280×720 preview gives 921,600 luminance bytes,
		// then 460,800 bytes of interleaved VU.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeTask = new DecodeTask(size.width, size.height);
		taskExec.execute(decodeTask, data);
	}

	/**
	 * Decodes the luminance (Y) plane of an NV21 frame. A frame that gives nothing is tried once
	 * more turned by 90 degrees, so 1D codes held across a portrait preview are read too.
	 */
	private Result decode(byte[] data, int width, int height) {
		Result result = decodeLuminance(data, width, height);
		if (result == null) {
			// Turns the image 90 degrees clockwise. In a 640×480 frame, pixel (0,0) lands at index
			// 479, the end of the first row of the 480-wide result.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			result = decodeLuminance(rotated, height, width);
		}
		return result;
	}

	private Result decodeLuminance(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decodeWithState keeps the hints from onCreate; plain decode(bitmap) would clear them
			// first.
			return multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}

	/**
	 * Returns the scanned text to the caller with the result code its extras ask for.
	 */
	private void handleDecode(Result rawResult) {
		Intent intent = getIntent();
		Intent data = new Intent();
		// The raw text is returned: the codes are sent to the server as scanned.
		data.putExtra("barcodeStr", rawResult.getText());
		data.putExtra("flg", intent.getStringExtra("flg"));
		int resultCode = ConstantUtil.BAR_CODE_RESULT;
		// tab3 is checked first, so when both extras are "true" the result code is 601.
		if ("true".equals(intent.getStringExtra("tab3"))) {
			resultCode = TAB3_RESULT;
		} else if ("true".equals(intent.getStringExtra("transport_code"))) {
			resultCode = TRANSPORT_CODE_RESULT;
		}
		setResult(resultCode, data);
		finish();
		setGo("out");
	}

	private class DecodeTask extends AsyncTask<byte[], Void, Result> {

		private final int width;
		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... args) {
			return decode(args[0], width, height);
		}

		@Override
		protected void onPostExecute(Result result) {
			decodeTask = null;
			// A null camera means the activity paused meanwhile; no result is returned and no
			// frame is requested.
			if (camera == null) {
				return;
			}
			if (result != null) {
				handleDecode(result);
			} else {
				requestPreviewFrame();
			}
		}
	}
}
