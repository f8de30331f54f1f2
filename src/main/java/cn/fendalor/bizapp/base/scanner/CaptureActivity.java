/*
 * Scans a QR code from the camera preview. onResume opens the camera and the surface callbacks
 * supply the holder; the preview starts only once both exist, whichever arrives second. Each
 * preview frame is decoded with ZXing's QRCodeReader, and the first success returns the text as
 * the result and finishes the activity. onPause stops the preview and releases the camera, which
 * Android requires before another app can open it.
 */
package cn.fendalor.bizapp.base.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.fendalor.bizapp.base.config.Constant;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：解码相机的预览帧（ZXing），解出后以 RESULT_OK 结束，文字在 extra "qr_code" 中。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Non-null only between a successful open in onResume and the release in onPause.
	 */
	private Camera camera;
	/**
	 * Set while the preview surface exists and cleared in surfaceDestroyed; startPreview waits for
	 * it.
	 */
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView status = (TextView) findViewById(R.id.status_view);
		try {
			// Camera.open throws a RuntimeException when the camera is busy or unavailable. The
			// catch then shows an error message instead of crashing.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			startPreview();
			status.setText(R.string.msg_default_status);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status.setText(R.string.msg_camera_framework_bug);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed first, so no frame arrives after the release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Decodes the whole frame, from (0, 0) to its full width and height, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra(Constant.QR_CODE, text));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		// Covers the case where the surface appears after onResume has already opened the camera.
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}
}
