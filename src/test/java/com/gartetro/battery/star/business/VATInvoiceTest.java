/*
 * Checks the invoice screen opened from the more tab. The first test switches to the special
 * invoice form, fills its nine fields, uploads four pictures through the picker, and saves. It
 * then checks the stored bill and the uploaded bytes, and that a reopened screen shows the saved
 * values and the picture. The second test covers refusals for a missing title, company name and
 * tax picture, an upload that fails with the server down, a bill with status "2" that cannot be
 * edited, and a screen opened while the server is down. FIELDS and VALUES pair by index, as do
 * PICTURES and NAMES.
 */
package com.gartetro.battery.star.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.PhotoViewActivity;
import com.gartetro.battery.star.activity.VATInvoiceActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.StarServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class VATInvoiceTest {

	/**
	 * Edit texts of the special form, in the order of VALUES.
	 */
	private static final int[] FIELDS = { R.id.unintname, R.id.nsrcode, R.id.registeraddress, R.id.registerphone,
			R.id.bankaccount, R.id.bankzh, R.id.ticketusername, R.id.ticketcontact, R.id.ticketaddress };
	private static final String[] VALUES = { "苏州星湖电动车销售有限公司", "91320594MA1MXXXX0A", "苏州市工业园区星湖街1号",
			"0512-66660001", "中国工商银行苏州分行", "6222000000000001", "王经理", "13800000001", "苏州市工业园区星湖街1号" };
	/**
	 * Picture labels; tapping one starts the picture picker.
	 */
	private static final int[] PICTURES = { R.id.uploadtaxsta, R.id.uploadgensta, R.id.uploadlicensessta,
			R.id.uploadaccountprovesta };
	/**
	 * Text views that receive each uploaded picture's name, one for each label in PICTURES.
	 */
	private static final int[] NAMES = { R.id.uploadImageResult, R.id.uploadImageResult2, R.id.uploadImageResult3,
			R.id.uploadImageResult4 };

	/**
	 * Holds the picture files, which are removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void specialInvoiceWithPicturesIsSavedAndShownAgain() throws Exception {
		StarServer server = Host.startServer();
		Activity more = Host.openTab(Host.login("dealer01", "123456"), "more");
		VATInvoiceActivity screen = open(more);
		// The screen opens on the default form, with the special form hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.linear2).getVisibility());

		assertTrue(Host.readsWhole((TextView) screen.findViewById(R.id.zpid)));
		screen.findViewById(R.id.zpid).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.linear1).getVisibility());
		// One tap swaps the forms.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear14).getVisibility());
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) screen.findViewById(FIELDS[i])).setText(VALUES[i]);
		}
		File picture = picture();
		for (int i = 0; i < PICTURES.length; i++) {
			choosePicture(screen, PICTURES[i], picture);
			final TextView name = (TextView) screen.findViewById(NAMES[i]);
			// The name view stays empty until the upload answers.
			Host.waitUntil(() -> name.getText().length() > 0);
			// Runs the main-thread work posted within the next five seconds before the label is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals("上传", BatteryRecyclingTest.text(screen, PICTURES[i]));
		}
		screen.findViewById(R.id.update_bill_info_btn_update).performClick();
		// Saving closes the screen; the toast is read once the screen is finishing.
		Host.waitUntil(() -> screen.isFinishing());
		assertEquals("保存成功", Host.toast());

		JsonObject bill = server.store().find("salebills", "usercode", "dealer01");
		assertEquals(VALUES[0], Store.text(bill, "unitname"));
		// billtype "2" records the special form; status "1" is what a freshly saved bill carries
		// here.
		assertEquals("2", Store.text(bill, "billtype"));
		assertEquals("1", Store.text(bill, "status"));
		String pic1 = Store.text(bill, "pic1");
		// Fetches the stored picture by the show-URL prefix and its stored name; equal bytes prove
		// the upload kept the file unchanged.
		try (InputStream in = new URL(more.getString(R.string.file_url_show) + pic1).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}

		VATInvoiceActivity again = open(more);
		again.findViewById(R.id.zpid).performClick();
		for (int i = 0; i < FIELDS.length; i++) {
			// These values come back from the server, not from the closed screen.
			assertEquals(VALUES[i], BatteryRecyclingTest.text(again, FIELDS[i]));
		}
		assertEquals("已上传", BatteryRecyclingTest.text(again, R.id.uploadtaxsta));
		again.findViewById(R.id.uploadtaxview).performClick();
		PhotoViewActivity photo = Host.next();
		// The photo screen gets the same prefix-plus-name URL used for the download above.
		assertEquals(more.getString(R.string.file_url_show) + pic1, photo.getIntent().getStringExtra("photoimgurl"));
		final ImageView image = (ImageView) photo.findViewById(R.id.photoviewimg);
		Host.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// A width of 7 matches the picture made by picture(), so the bitmap is the uploaded file.
		assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void checksRefuseMissingDataAFailedUploadNamesNoPictureAndStatus2Locks() throws Exception {
		StarServer server = Host.startServer();
		Activity more = Host.openTab(Host.login("dealer01", "123456"), "more");
		VATInvoiceActivity screen = open(more);
		View save = screen.findViewById(R.id.update_bill_info_btn_update);
		((EditText) screen.findViewById(R.id.invoicetitle)).setText("");
		save.performClick();
		assertEquals(screen.getString(R.string.invoicetitle_null), Host.dialogMessage());

		screen.findViewById(R.id.zpid).performClick();
		save.performClick();
		// On the special form the company name check fires, although the title is still empty.
		assertEquals(screen.getString(R.string.companyname_null), Host.dialogMessage());
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) screen.findViewById(FIELDS[i])).setText(VALUES[i]);
		}
		// The server is stopped before the picture is chosen, so the upload fails.
		server.stop();
		choosePicture(screen, R.id.uploadtaxsta, picture());
		// Waits for either outcome, so a successful upload would also end the wait; the next two
		// lines tell which one happened.
		Host.waitUntil(() -> "上传失败".equals(Host.toast())
				|| BatteryRecyclingTest.text(screen, R.id.uploadImageResult).length() > 0);
		assertEquals("", BatteryRecyclingTest.text(screen, R.id.uploadImageResult));
		assertEquals("上传失败", Host.toast());
		save.performClick();
		// With the fields filled but no tax picture, saving stops at the picture check.
		assertEquals(screen.getString(R.string.taxregcopyname_null), Host.dialogMessage());

		// an invoice with status "2" can no longer be changed
		server = Host.startServer();
		JsonObject bill = server.store().find("salebills", "usercode", "dealer01");
		bill.addProperty("status", "2");
		// A stored picture name makes the view control visible for the locked bill.
		bill.addProperty("pic1", "nvoicepic1_1.png");
		VATInvoiceActivity locked = open(more);
		// Status "2" makes the picture labels not clickable, and the save button is hidden once
		// the special form is shown.
		assertFalse(locked.findViewById(R.id.uploadtaxsta).isClickable());
		assertFalse(locked.findViewById(R.id.uploadaccountprovesta).isClickable());
		locked.findViewById(R.id.zpid).performClick();
		assertEquals(View.GONE, locked.findViewById(R.id.update_bill_info_btn_update).getVisibility());
		assertTrue(locked.findViewById(R.id.uploadtaxview).getVisibility() == View.VISIBLE);

		// with the server down the failed query closes the progress, and the special form opens
		server.stop();
		more.findViewById(R.id.settting_billlayout).performClick();
		VATInvoiceActivity offline = Host.next();
		// open() can't be used here, since the title never fills without an answer from the
		// server.
		Host.waitUntil(() -> !Host.progressShowing());
		offline.findViewById(R.id.zpid).performClick();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.linear14).getVisibility());
	}

	/** Opens the invoice screen from My account and waits for the saved data to fill it. */
	private static VATInvoiceActivity open(Activity more) {
		more.findViewById(R.id.settting_billlayout).performClick();
		final VATInvoiceActivity screen = Host.next();
		// The title filling in marks that the saved data has arrived.
		Host.waitUntil(() -> BatteryRecyclingTest.text(screen, R.id.invoicetitle).length() > 0);
		return screen;
	}

	/** Taps a picture's label; the picker (the host's gallery) gives back the file. */
	private static void choosePicture(Activity screen, int label, File file) {
		screen.findViewById(label).performClick();
		// Biz.started throws if the tap started nothing.
		Intent picker = Biz.started();
		assertTrue(picker.getComponent().getClassName().endsWith("SelectPicActivity"));
		// Delivers the picker's result as if the user had chosen the file, with its path under
		// "photo_path".
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("photo_path", file.getAbsolutePath()));
	}

	/** A small real picture, 7 x 5 pixels. */
	private File picture() throws Exception {
		BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		// One pixel differs, so the picture is not uniform.
		image.setRGB(3, 2, 0x2E7D32);
		File file = folder.newFile();
		// newFile makes an empty file with no suffix; the picture is written to a sibling path
		// ending in ".png", and the empty file is left as it is.
		file = new File(file.getPath() + ".png");
		ImageIO.write(image, "png", file);
		return file;
	}
}
