package com.sellalor.kmzyf.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalor.kmzyf.R;

/**
 * ViewPager的标签栏: one tab per page with the adapter's page title; a tap on a tab selects its
 * page, and the selected tab follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener {

	private LinearLayout mTabLayout;// 标签容器
	private ViewPager mViewPager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Few tabs share the whole width; more tabs than fit scroll sideways.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 绑定ViewPager, which must already have its adapter. The indicator becomes the pager's page
	 * change listener.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * 按适配器的页数和标题重建标签
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	/**
	 * 选中第item页. The pager changes page at once, so the page's view can be read right after;
	 * an item past the last page selects the last one.
	 */
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectTab(mViewPager.getCurrentItem());
	}

	private void addTab(final int index, CharSequence text) {
		TextView tabView = new TextView(getContext());
		tabView.setText(text);
		tabView.setGravity(Gravity.CENTER);
		tabView.setSingleLine(true);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tabView.setPadding(padding, padding, padding, padding);
		tabView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentItem(index);
			}
		});
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * 标记选中的标签: the selected tab gets its own background and text colour and bold text.
	 */
	private void selectTab(int item) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tabView = (TextView) mTabLayout.getChildAt(i);
			boolean isSelected = (i == item);
			tabView.setSelected(isSelected);
			if (isSelected) {
				tabView.setBackgroundColor(getResources().getColor(
						R.color.tab_indicator_bg));
				tabView.setTextColor(getResources().getColor(
						R.color.TextColorWhite));
				tabView.setTypeface(null, Typeface.BOLD);
			} else {
				tabView.setBackgroundColor(getResources().getColor(
						R.color.transparent_background));
				tabView.setTextColor(getResources().getColor(
						R.color.TextColorBlack));
				tabView.setTypeface(null, Typeface.NORMAL);
			}
		}
		// Scrolls the selected tab into the middle once the tabs are laid out.
		final View selectedView = mTabLayout.getChildAt(item);
		if (selectedView != null) {
			post(new Runnable() {

				@Override
				public void run() {
					smoothScrollTo(selectedView.getLeft()
							- (getWidth() - selectedView.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
