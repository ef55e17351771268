package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartetro.battery.star.bean.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the home page banner: one page per view it is given. MainPageActivity gives
 * N + 2 views for N ads (page 0 mirrors the last ad, page N + 1 the first) so that it can wrap
 * around by jumping from a mirror page to its twin without animation.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<Advertisement> adverInfos;
	private List<View> views;

	public ViewPagerAdapter(Context context, ArrayList<Advertisement> adverInfos, List<View> views) {
		this.mContext = context;
		this.adverInfos = adverInfos;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the View itself, as returned by instantiateItem, so identity is the
		// test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// Each entry must be a distinct View. A View has one parent, and adding one that is still
		// attached throws IllegalStateException.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching lets the same View be added again when its page returns.
		container.removeView((View) object);
	}

}
