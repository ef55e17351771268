package com.gartetro.battery.star;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartetro.battery.star.activity.GuidePageActivity;
import com.gartetro.battery.star.xmpp.XmppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=Start): does the host's part. It starts the server
 * stand-in and the XMPP server, launches the manifest's launcher (StarApplication, then WelcomeActivity), lets the
 * welcome timer run, goes through the first-start guide as a user would, prints each screen's
 * name and visible texts, and saves the last screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The XMPP server gets the same store the HTTP server was started with, so both read and
		// write one set of accounts.
		XmppServer.start(Host.startServer().store());
		Activity screen = Host.launch();
		print(screen);
		screen = Host.next();
		print(screen);
		// The guide shows only on a first start; on a later run this branch is skipped and the
		// second screen is the one saved.
		if (screen instanceof GuidePageActivity) {
			ViewPager pages = (ViewPager) screen.findViewById(R.id.guide_viewpager);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			// This final copy is needed because the lambda below cannot capture screen, which is
			// reassigned.
			final Activity guide = screen;
			Host.waitUntil(() -> guide.findViewById(R.id.guide_start_btn) != null);
			guide.findViewById(R.id.guide_start_btn).performClick();
			screen = Host.next();
			print(screen);
		}
		save(screen, new File("target/start.png"));
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Host.texts(screen)) {
			System.out.println("   " + text);
		}
	}

	private static void save(Activity screen, File file) throws Exception {
		View root = screen.getWindow().getDecorView();
		// Measuring with EXACTLY at the decor view's current size, then laying out, settles its
		// size before drawing. A width or height of 0 makes createBitmap throw.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
