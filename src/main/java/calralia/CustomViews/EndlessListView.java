package calralia.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its listener for more rows when its last row comes into view, once for each
 * length the list reaches, and tells its hide-footer listener which way it is scrolled: true when
 * the rows move up (further down the list), false when they move back.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		boolean onLoadMore();
	}

	public interface OnHideFooterListener {
		boolean OnHideFooter(boolean hide);
	}

	private OnLoadMoreListener onLoadMoreListener;
	private OnHideFooterListener onHideFooterListener;
	/**
	 * Starts at 0, so the first scroll event at the top reports nothing.
	 */
	private int lastFirstVisibleItem;
	/**
	 * The list length at which more rows were last asked for; -1 so that any first length counts.
	 */
	private int loadRequestedAtCount = -1;

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setonHideFooterListener(OnHideFooterListener listener) {
		onHideFooterListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only a change of first row is reported, so scrolling within one row stays silent.
		if (onHideFooterListener != null && firstVisibleItem != lastFirstVisibleItem)
			onHideFooterListener.OnHideFooter(firstVisibleItem > lastFirstVisibleItem);
		lastFirstVisibleItem = firstVisibleItem;

		// Asks once per length. Example: 10 rows with rows 6 to 9 visible gives 6 + 4 >= 10, so it
		// asks; further events at 10 rows ask nothing until rows are added. An empty list never
		// asks.
		if (onLoadMoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != loadRequestedAtCount) {
			loadRequestedAtCount = totalItemCount;
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
