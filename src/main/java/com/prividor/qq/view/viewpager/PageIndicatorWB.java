package com.prividor.qq.view.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Same methods as PageIndicator, except setViewPager accepts only HackyViewPager. Also receives
 * page change callbacks.
 */
public interface PageIndicatorWB extends ViewPager.OnPageChangeListener {
	/**
	 * 依附的viewpager
	 * @param view
	 */
	void setViewPager(HackyViewPager view);

	/**
	 * 依附的viewpager
	 * @param view
	 * @param initialPosition 初始化的位置
	 */
	void setViewPager(HackyViewPager view, int initialPosition);

	/**
	 * 改变到当前位置
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * pageindicator的滑动事件
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 监听activity中的改变
	 */
	void notifyDataSetChanged();

}
