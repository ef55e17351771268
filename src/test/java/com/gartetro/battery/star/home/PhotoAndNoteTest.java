/*
 * Opens the photo viewer with an address built from the file_url_show string plus a file name. It
 * expects the picture the test server holds under that name to show at 4 by 3 pixels. It also
 * opens the notepad on a file written to the app's files folder and expects the file's text, with
 * its path as the title.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.NotePadActivity;
import com.gartetro.battery.star.activity.PhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndNoteTest {

	@Test
	public void thePhotoViewShowsThePictureTheServerHolds() throws Exception {
		Host.startServer();
		// as the invoice screen starts it: the address under file_url_show and the file's name
		String name = "invoice_dealer01.bmp";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
				.putExtra("photoimgurl", RuntimeEnvironment.getApplication().getString(R.string.file_url_show) + name)
				.putExtra("imagesrc", name);
		PhotoViewActivity photo = Host.open(intent);
		// The picture loads behind a progress dialog; the size is read only after the dialog has
		// closed.
		Host.waitUntil(() -> !Host.progressShowing());
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.photoviewimg)).getDrawable())
				.getBitmap();
		assertEquals(4, bitmap.getWidth());
		assertEquals(3, bitmap.getHeight());
	}

	@Test
	public void theNotePadShowsTheFileItIsGiven() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
		Files.write(file.toPath(), "电池型号 48V12Ah\n返厂 2 组".getBytes(StandardCharsets.UTF_8));
		NotePadActivity note = Host.open(new Intent(RuntimeEnvironment.getApplication(), NotePadActivity.class)
				.putExtra("FILE_NAME", file.getPath()));
		// The file has no newline at its end, yet the shown text ends with one, so a newline
		// follows each line shown.
		assertEquals("电池型号 48V12Ah\n返厂 2 组\n", Screens.text(note, R.id.notepadView));
		assertEquals(file.getPath(), note.getTitle().toString());
	}
}
