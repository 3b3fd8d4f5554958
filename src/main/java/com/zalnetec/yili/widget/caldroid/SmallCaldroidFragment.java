/*
 * Smaller month calendar that keeps all of CaldroidFragment2's behavior. It only swaps in smaller
 * layouts and cell height, and resizes each cell as it is bound.
 */
package com.zalnetec.yili.widget.caldroid;

import com.zalnetec.yili.R;
import com.zalnetec.yili.util.CommonUtil;

/**
 * 小尺寸月历（经期报告页用），接口同CaldroidFragment2
 */
public class SmallCaldroidFragment extends CaldroidFragment2 {

	/** 滴滴图标缩放比例 */
	private static final float DROP_SCALE = 0.5F;

	@Override
	protected int getCalendarLayout() {
		return R.layout.small_calendar_view;
	}

	@Override
	protected int getWeekItemLayout() {
		return R.layout.small_item_week_view;
	}

	@Override
	protected int getDateCellLayout() {
		return R.layout.yili_date_cell_small;
	}

	@Override
	protected int getDateCellHeight() {
		return getResources().getDimensionPixelSize(R.dimen.small_date_cell_height);
	}

	@Override
	protected void decorateCell(DateCell cell) {
		// Called on every bind, so recycled cells get the small sizes as well;
		// getDimensionPixelSize gives whole pixels.
		cell.setTextSize(getResources().getDimensionPixelSize(R.dimen.small_date_cell_textSize));
		cell.setDorpScale(DROP_SCALE);
		// The today stroke width and the flag line height both use the same converted value of 2.
		cell.setTodayStrockWidth(CommonUtil.dip2px(getActivity(), 2));
		cell.setFlagLineHeight(CommonUtil.dip2px(getActivity(), 2));
	}
}
