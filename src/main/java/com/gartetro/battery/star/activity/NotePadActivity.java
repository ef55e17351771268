/*
 * Opens the file whose path arrives in the FILE_NAME extra, uses that path as the title and
 * appends its text line by line into a white-on-gray EditText. Errors while reading or closing are
 * shown through GugleUtils.showMessage, and the reader is closed in finally.
 */
package com.gartetro.battery.star.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.GugleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class NotePadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notepad);
		EditText mctv = (EditText) findViewById(R.id.notepadView);
		mctv.setTextColor(Color.WHITE);
		mctv.setBackgroundColor(Color.GRAY);
		String fileName = getIntent().getStringExtra("FILE_NAME");
		
		setTitle(fileName);
		File file = new File(fileName);
		BufferedReader reader = null;

		try {
			FileInputStream fis = new FileInputStream(file);
			// No charset is given, so the platform default decoding applies.
			InputStreamReader isr = new InputStreamReader(fis);
			reader = new BufferedReader(isr);
			String line = null;

			// readLine strips line terminators, so "\n" is re-added after each line, including the
			// last one.
			while ((line = reader.readLine()) != null) {
				mctv.append(line);
				mctv.append("\n");
			}
		} catch (IOException e) {
			GugleUtils.showMessage(this, e.getMessage());
		} finally {
			// reader stays null when opening the file fails, for example on a missing file, which
			// arrives above as a FileNotFoundException.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					GugleUtils.showMessage(this, e.getMessage());
				}
			}
		}
	}

}
