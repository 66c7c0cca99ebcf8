package com.sellalor.kmzyf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组头固定的ExpandableListView: the group row of the first visible group is drawn pinned at the
 * top of the list while its children scroll under it, and the next group's row pushes it up when
 * it arrives. The pinned row is made by the list's own adapter (getGroupView).
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private View mHeaderView;// 固定在顶部的组视图
	private boolean mHeaderVisible;// 是否画固定组视图
	private int mHeaderTop;// 固定组视图的顶部位置(被下一组推上去时为负)

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		configureHeaderView();
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(getPaddingLeft(), mHeaderTop);
			canvas.clipRect(0, 0, mHeaderView.getWidth(),
					mHeaderView.getHeight());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 按第一个可见项所属的组更新固定组视图及其位置
	 */
	private void configureHeaderView() {
		mHeaderVisible = false;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int firstPosition = getFirstVisiblePosition();
		long packedPosition = getExpandableListPosition(firstPosition);
		// A header or footer view of the list belongs to no group.
		if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packedPosition);

		// The adapter binds the pinned view like any group row, reusing it as convertView.
		mHeaderView = adapter.getGroupView(group, isGroupExpanded(group),
				mHeaderView, this);
		if (mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeaderView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.layout(0, 0, width, headerHeight);

		// The next group's row, once on screen, pushes the pinned row up.
		mHeaderTop = getPaddingTop();
		if (group + 1 < adapter.getGroupCount()) {
			int nextGroupPosition = getFlatListPosition(getPackedPositionForGroup(group + 1));
			View nextGroupView = getChildAt(nextGroupPosition - firstPosition);
			if (nextGroupView != null
					&& nextGroupView.getTop() < mHeaderTop + headerHeight) {
				mHeaderTop = nextGroupView.getTop() - headerHeight;
			}
		}
		mHeaderVisible = true;
	}
}
