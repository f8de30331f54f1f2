/*
 * Drives the QR scanner from start to finish without a real camera. The preview screen's right
 * navigation button starts CaptureActivity, a generated preview frame holding a QR code is fed to
 * its camera callback, and the result is passed back to the preview screen. One test shows that an
 * app address fills in the code and opens the tab screen; the other shows that other text gets a
 * refusal dialog.
 */
package cn.fendalor.bizapp.base.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.xhbfp.MainPreviewActivity;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends ServerTest {

	/** Opens the scanner from the 预览 tab's camera button, shows it a QR code and hands its answer back. */
	private MainPreviewActivity scan(String text) throws Exception {
		final MainPreviewActivity preview = Robolectric.buildActivity(MainPreviewActivity.class).setup().get();
		assertTrue(waitFor(() -> preview.findViewById(R.id.app_code) != null));
		preview.findViewById(R.id.navigation_right_bt).performClick();
		Intent scanIntent = shadowOf(preview).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();

		int size = 240;
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// A 4:2:0 frame holds size*size luminance bytes followed by half as many chroma bytes,
		// left at zero; 240x240 gives 86400 bytes.
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Dark modules get luminance 0 and light ones 255, so the decoder sees a
				// black-on-white code.
				frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		// Reads the private camera field by reflection and sets the preview size to match the
		// frame before the callback delivers it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame);

		// A successful decode finishes the scanner with RESULT_OK and the decoded text in the
		// extra qr_code.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("qr_code"));
		// receiveResult hands the scanner's result to the preview screen as onActivityResult
		// would.
		shadowOf(preview).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return preview;
	}

	@Test
	public void scannedAppCodeLoadsThatApp() throws Exception {
		// The test expects this scanned address to yield the app code demo.
		final MainPreviewActivity preview = scan("http://demo.app.apphost.example");
		final Intent[] next = new Intent[1];
		// The assignment inside the lambda stores the started intent in a one-element array,
		// because locals captured by a lambda must be effectively final.
		assertTrue(waitFor(() -> (next[0] = shadowOf(preview).getNextStartedActivity()) != null));
		assertEquals(IndexTabsActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("demo", ((TextView) preview.findViewById(R.id.app_code)).getText().toString());
	}

	@Test
	public void otherTextIsRefused() throws Exception {
		scan("http://example.com/menu");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the end of the message is fixed, so just that part is compared.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("不是有效应用名，请重新扫描"));
	}
}
