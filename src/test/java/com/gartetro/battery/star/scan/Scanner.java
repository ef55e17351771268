package com.gartetro.battery.star.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import camera.BarcodeCamera;

/**
 * Holds a bar code in front of the scanner's camera (the stand-in camera.BarcodeCamera), and
 * looks at what the app starts next.
 */
public class Scanner {

	/** Shows the code to the scanner the screen just started, and hands its result to the screen. */
	public static void scan(Activity screen, String code) throws Exception {
		// The screen must already have started the scanner, so call this only after the click that
		// opens it.
		CaptureActivity capture = Host.next();
		show(capture, code);
		// The result exists only once the scanner has finished, which show waits for.
		Host.result(capture, screen);
	}

	/** Shows the code to the open scanner and waits until the scanner has read it and finished. */
	static void show(CaptureActivity capture, String code) throws Exception {
		// The scanner keeps its camera in a private field named "camera", so renaming that field
		// breaks every scan in these tests.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(BarcodeCamera.frame(camera, code));
		// The frame is read after the preview callback returns, so this polls for the scanner to
		// finish instead of checking at once.
		Host.waitUntil(capture::isFinishing);
	}

	/** Shows a frame with nothing to read, and lets the scanner try it. */
	static void showBlank(CaptureActivity capture) {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(BarcodeCamera.blank(camera));
		// A blank frame never finishes the scanner, so the attempt counts as done when its
		// decodeTask is cleared again.
		Host.waitUntil(() -> ReflectionHelpers.getField(capture, "decodeTask") == null);
	}

	/** Waits for the next activity the app starts, and gives its intent without opening it. */
	static Intent started() {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps the one found
		// for the return below.
		Host.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return started[0];
	}
}
