/*
 * Stand-in for the phone's camera held over a bar code (a device, which can't be had here). Given
 * a text, it prints the text as a Code 128 bar code with ZXing's writer and films it the way the
 * camera delivers preview frames: NV21 (YUV 4:2:0, the camera's default preview format), a
 * luminance plane of the camera's preview size with dark bars on a light label, followed by a
 * neutral chroma plane. It holds no result: the app's scanner has to decode the frame itself.
 * Tests hand the frame to the preview callback the app set, through Robolectric's camera shadow.
 */
package camera;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class BarcodeCamera {

	private static final byte LABEL = (byte) 220;
	private static final byte INK = (byte) 30;
	private static final byte NEUTRAL = (byte) 128;

	/** A preview frame of the camera showing the text as a bar code across its middle. */
	public static byte[] frame(Camera camera, String text) throws WriterException {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		byte[] frame = blank(width, height);
		// the label takes the middle third of the picture, with a light margin on each side
		BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width * 9 / 10,
				height / 3);
		int left = (width - bars.getWidth()) / 2;
		int top = (height - bars.getHeight()) / 2;
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				if (bars.get(x, y)) {
					frame[(top + y) * width + left + x] = INK;
				}
			}
		}
		return frame;
	}

	/** A preview frame of the camera showing a blank label: nothing to read. */
	public static byte[] blank(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		return blank(size.width, size.height);
	}

	private static byte[] blank(int width, int height) {
		byte[] frame = new byte[width * height * 3 / 2];
		for (int i = 0; i < width * height; i++) {
			frame[i] = LABEL;
		}
		for (int i = width * height; i < frame.length; i++) {
			frame[i] = NEUTRAL;
		}
		return frame;
	}
}
