/*
 * Makes a GridView report the full height of all its rows, letting it sit inside a scrolling
 * parent without scrolling itself.
 */
package cn.calsania.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PublisherGridView extends GridView {

	public PublisherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublisherGridView(Context context) {
		super(context);
	}

	public PublisherGridView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 重写该方法，达到使GridView适应ScrollView的效果
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by 2 because MeasureSpec keeps its mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
