package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetro.battery.star.bean.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the home page banner. With N ads the pager has N + 2 pages: page 0 mirrors
 * the last ad, pages 1 to N are the ads and page N + 1 mirrors the first ad, so that
 * MainPageActivity can wrap around by jumping from a mirror page to its twin without animation.
 * The caller builds the views of pages 0 to N; the page N + 1 is made here as a copy of page 1.
 * Without ads the pages are just the given views.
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
		if (adverInfos != null && adverInfos.size() > 0) {
			return adverInfos.size() + 2;
		}
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		if (position < views.size()) {
			view = views.get(position);
		} else {
			view = copyOfFirstAd();
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * A new ImageView showing the picture of page 1 (the first ad). It gets its own copy of the
	 * drawable, because a view cannot sit on two pages at once.
	 */
	private View copyOfFirstAd() {
		ImageView first = (ImageView) views.get(1);
		ImageView iv = new ImageView(mContext);
		Drawable drawable = first.getDrawable();
		if (drawable != null && drawable.getConstantState() != null) {
			drawable = drawable.getConstantState().newDrawable();
		}
		iv.setImageDrawable(drawable);
		iv.setScaleType(first.getScaleType());
		return iv;
	}

}
