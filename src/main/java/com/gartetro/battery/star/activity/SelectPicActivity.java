/*
 * Lets the user take a photo or pick one from the gallery, and returns a local file path for it.
 * takePhoto reserves a file named by time in the app's external pictures directory and keeps its
 * path across recreation; pickPhoto asks the gallery for an image. onActivityResult turns either
 * result into a path, first copying a gallery content Uri into the cache directory. It then
 * finishes with RESULT_OK and the path under "photo_path" in the launching intent, and any other
 * outcome leaves the screen open.
 */
package com.gartetro.battery.star.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选择，返回 RESULT_OK，"photo_path" 为图片文件路径。
 */
public class SelectPicActivity extends BaseActivity {
	/** 拍照 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/** 从相册选择 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/** 返回图片路径的 key */
	public static final String KEY_PHOTO_PATH = "photo_path";

	private Button takePhotoBtn;
	private Button pickPhotoBtn;
	private Button cancelBtn;
	/** 拍照时相机写入的文件 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		if (savedInstanceState != null) {
			// Restores the path saved in onSaveInstanceState, so a photo taken while this screen
			// was recreated can still be returned.
			photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
		}
		takePhotoBtn = (Button) findViewById(R.id.select_pic_take_photo_btn);
		pickPhotoBtn = (Button) findViewById(R.id.select_pic_pick_photo_btn);
		cancelBtn = (Button) findViewById(R.id.select_pic_cancel_btn);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机界面打开期间本界面可能被回收，拍照文件的路径要留着
		outState.putString(KEY_PHOTO_PATH, photoPath);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_pic_take_photo_btn:
			takePhoto();
			break;
		case R.id.select_pic_pick_photo_btn:
			pickPhoto();
			break;
		case R.id.select_pic_cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/** 拍照，照片存到 getExternalFilesDir 下 */
	private void takePhoto() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir gives null when external storage is not available, and then no
		// camera is started.
		if (dir == null) {
			toastShort("存储卡不可用");
			return;
		}
		// Named by the current time in milliseconds, so successive shots do not overwrite each
		// other.
		File photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
		photoPath = photoFile.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file rather than returning a
		// thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
	}

	/** 从相册中选择图片 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return quietly, with no toast.
		if (resultCode != RESULT_OK) {
			return;
		}
		String picPath = null;
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			// The camera's result intent is not read; the path chosen before the camera was
			// launched is used instead.
			picPath = photoPath;
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// A file Uri already names a local path. Other schemes, such as content, are read
			// through the content resolver and copied.
			if ("file".equals(uri.getScheme())) {
				picPath = uri.getPath();
			} else {
				picPath = copyToCacheFile(uri);
			}
		}
		// An empty path covers a gallery result without a Uri, a failed copy, and an unknown
		// request code.
		if (ConstantUtil.isNotEmpty(picPath)) {
			// The result is the launching intent with the path added, so any extras the caller
			// passed come back with it.
			Intent lastIntent = getIntent();
			lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
			setResult(RESULT_OK, lastIntent);
			finish();
		} else {
			toastShort("选择图片文件不正确");
		}
	}

	/**
	 * 把相册返回的 content Uri 复制到缓存目录的文件里，返回文件路径，失败返回 null
	 */
	private String copyToCacheFile(Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// openInputStream can return null, which is reported as a failure just like an
			// IOException.
			if (in == null) {
				return null;
			}
			// Each call writes a new file named by time in the cache directory; earlier copies are
			// not deleted here.
			File file = new File(getCacheDir(), "select_pic_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether the copy succeeded or not; an error while closing is
			// only logged, and the path from the try block is still returned.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
