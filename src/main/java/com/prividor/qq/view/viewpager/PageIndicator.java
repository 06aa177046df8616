package com.prividor.qq.view.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator itself receives the pager's page scroll and
 * selection callbacks.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * 依附的viewpager
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * 依附的viewpager
	 * @param view
	 * @param initialPosition 初始化的位置
	 */
	void setViewPager(ViewPager view, int initialPosition);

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
