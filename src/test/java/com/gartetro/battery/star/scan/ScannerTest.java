/*
 * Checks that the scanner's result code and result extras depend on which extra the caller put in
 * its intent. scan opens CaptureActivity with a single extra and shows it a blank frame to prove
 * it keeps running. It then shows the code, and the result of the finished scanner is read from
 * its shadow.
 */
package com.gartetro.battery.star.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	/**
	 * Opens the scanner as a caller does, with one extra; shows it a frame with nothing to read,
	 * then the code.
	 */
	private CaptureActivity scan(String extra, String value, String code) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		intent.putExtra(extra, value);
		CaptureActivity capture = Host.open(intent);
		// A frame with nothing to read must not finish the scanner; only a readable code does.
		Scanner.showBlank(capture);
		assertFalse(capture.isFinishing());
		Scanner.show(capture, code);
		return capture;
	}

	@Test
	public void resultCodeFollowsTheCallersExtras() throws Exception {
		CaptureActivity capture = scan("flg", "vol", "20160315A00101");
		// With flg the result code is 16 and flg is echoed back in the result, next to the code in
		// barcodeStr.
		assertEquals(16, shadowOf(capture).getResultCode());
		assertEquals("20160315A00101", shadowOf(capture).getResultIntent().getStringExtra("barcodeStr"));
		assertEquals("vol", shadowOf(capture).getResultIntent().getStringExtra("flg"));

		capture = scan("tab3", "true", "SF1000000001");
		// tab3 gives result code 601 and transport_code gives 600; each call opens a new scanner,
		// so earlier results do not carry over.
		assertEquals(601, shadowOf(capture).getResultCode());
		assertEquals("SF1000000001", shadowOf(capture).getResultIntent().getStringExtra("barcodeStr"));

		capture = scan("transport_code", "true", "SF1000000002");
		assertEquals(600, shadowOf(capture).getResultCode());
		assertEquals("SF1000000002", shadowOf(capture).getResultIntent().getStringExtra("barcodeStr"));
	}
}
