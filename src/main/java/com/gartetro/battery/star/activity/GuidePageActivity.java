/*
 * Builds a fixed set of pager pages up front: one image page for each guideImages entry, followed
 * by a last page from its own layout whose button opens the login screen. GuidePagerAdapter only
 * attaches and detaches these prebuilt views, and each view object is also the key the pager
 * tracks it by.
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.gartetro.battery.star.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页，最后一页点击“立即体验”进入登录界面。
 */
public class GuidePageActivity extends BaseActivity {
	private ViewPager viewPager;
	private List<View> pageViews = new ArrayList<View>();
	private Button startBtn;
	/** 前几页的图片，最后一页在 guide_page_last 布局里 */
	private int[] guideImages = { R.drawable.banner, R.drawable.banner1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Page order follows the array. With the two images here the pager has three pages, and
		// the start button sits on index 2.
		for (int i = 0; i < guideImages.length; i++) {
			// Inflated without a parent; instantiateItem adds it to the pager when the page is
			// needed.
			ImageView imageView = (ImageView) inflater.inflate(R.layout.guide_page_item, null);
			imageView.setImageResource(guideImages[i]);
			pageViews.add(imageView);
		}
		View lastPage = inflater.inflate(R.layout.guide_page_last, null);
		startBtn = (Button) lastPage.findViewById(R.id.guide_start_btn);
		startBtn.setOnClickListener(this);
		pageViews.add(lastPage);

		viewPager.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.guide_start_btn:
			goToActivity(GuidePageActivity.this, LoginActivity.class, true, "in");
			break;
		default:
			break;
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			// Works because destroyItem removes the same view again; adding a view that still has
			// a parent would throw.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
