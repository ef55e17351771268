/*
 * Downloads one image from the URL passed as the "photoimgurl" extra and shows it in a zoomable
 * ImageView. onCreate shows a progress dialog and calls getImage, which fetches and decodes the
 * image on a worker thread into the bitmap field, then posts message 1. The handler, on the main
 * thread, picks either that bitmap or a placeholder, attaches PhotoViewAttacher for zooming and
 * closes the dialog.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity{
	//可缩放ImageView
	private ImageView img;
	//下载的Bitmap对象
	private Bitmap bitmap;
	//Bitmap字符串标识
	private String imagesrc;
	//图片地址
	private String imgUrl;
	
	private PhotoViewAttacher attacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		img = (ImageView) findViewById(R.id.photoviewimg);
		Intent intent = getIntent();
		// imgUrl is what gets downloaded; imagesrc only decides whether the downloaded bitmap is
		// displayed.
		imgUrl = intent.getStringExtra("photoimgurl");
		imagesrc = intent.getStringExtra("imagesrc");
		DialogUtil.showProgressDialog(this);
		getImage();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1:
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// An empty imagesrc shows the nopic drawable even when the download succeeded; a
				// non-empty one shows bitmap, which is still null if the download threw or
				// decodeStream could not decode the data.
				if (!ConstantUtil.isEmpty(imagesrc)) {
					img.setImageBitmap(bitmap);//填充图片
				} else
					img.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
				//PhotoViewAttacher实现缩放
				attacher = new PhotoViewAttacher(img);
				attacher.update();
				DialogUtil.dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void getImage() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.i("PhotoViewActivity", imgUrl);
					URL url = new URL(imgUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					// bitmap is written on the worker thread and only read in the handler after
					// message 1 is posted.
					bitmap = BitmapFactory.decodeStream(is);
					// Message 1 is also sent from each catch below, so the progress dialog is
					// always closed.
					handler.sendEmptyMessage(1);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
}
