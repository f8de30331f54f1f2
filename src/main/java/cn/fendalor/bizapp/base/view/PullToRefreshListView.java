/*
 * A ListView whose row 0 is a non-selectable header that follows the user's pull. onTouchEvent
 * records where a drag starts while the header row is first visible and moves the header by half
 * the drag through setState. A release past the header's height switches to REFRESHING and calls
 * the listener. While REFRESHING, touches no longer change the state until onRefreshComplete
 * stamps the time and goes back to PULL; every event still reaches ListView, so scrolling works as
 * usual.
 */
package cn.fendalor.bizapp.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fendalor.bizapp.xhbfp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表。第 0 行是下拉头（不可点击），拉过头部高度后松开即刷新，
 * 直到 onRefreshComplete 才回到初始状态。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * PULL means not pulled far enough, RELEASE means letting go now refreshes, and REFRESHING
	 * keeps the whole header shown until completion.
	 */
	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView tips;
	private TextView lastUpdated;
	private int state = PULL;
	/**
	 * -1 marks that no pull is in progress; it is set only when a touch starts with the header row
	 * first visible.
	 */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		// Added with null data and not selectable, so the header is adapter position 0 and cannot
		// be clicked.
		addHeaderView(header, null, false);
		// Starts hidden: a top padding of minus the header height pushes it above the list.
		setState(PULL, 0);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		lastUpdated.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(PULL, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts while row 0 is the first visible row can pull;
				// otherwise later moves are ignored.
				startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY >= 0) {
					// Halving damps the drag. With a 100 px header, a 240 px drag gives 120 > 100,
					// so the state is RELEASE; upward drags clamp to 0 and keep the header hidden.
					int pulled = (int) (event.getY() - startY) / 2;
					setState(pulled > headerHeight() ? RELEASE : PULL, Math.max(pulled, 0));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// A cancel never refreshes, even past the threshold; only a real up while in
				// RELEASE does.
				if (state == RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING, 0);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					setState(PULL, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private int headerHeight() {
		// Before layout the header has no measured size, so it is measured unconstrained here; the
		// result is at least 1 px.
		if (header.getMeasuredHeight() == 0) {
			header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return Math.max(header.getMeasuredHeight(), 1);
	}

	/** The header shows the state's label; pulled is how far it is pulled down, in pixels. */
	private void setState(int newState, int pulled) {
		state = newState;
		arrow.setRotation(newState == RELEASE ? 180 : 0);
		arrow.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(newState == RELEASE ? R.string.pull_to_refresh_release_label
				: newState == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_pull_label);
		// REFRESHING shows the whole header with top 0. The other states use pulled minus the
		// height: 30 px pulled on a 100 px header gives -70, leaving 30 px visible.
		int top = newState == REFRESHING ? 0 : pulled - headerHeight();
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}
}
