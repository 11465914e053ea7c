package com.telbeRa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbeRa.R;

/**
 * A vertical layout around one scrolling view (the page's WebView) with a refresh header above
 * it: dragging down from the top by twice the header's height and letting go refreshes; the
 * header shows "refreshing" until onHeaderRefreshComplete(). Pulling up loads nothing: the pages
 * keep their footer hidden.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private final View header;
	private final TextView headerText;
	private final View headerProgress;
	private final int headerHeight;
	private final int touchSlop;
	private float downY;
	private boolean refreshing = false;
	private OnHeaderRefreshListener headerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		// Taken from refresh_header's layout params, so that layout needs an exact height.
		// WRAP_CONTENT or MATCH_PARENT would give a negative number here.
		headerHeight = header.getLayoutParams().height;
		// The header is child 0, so the scrolling content must be child 1, as canPull checks.
		addView(header, 0);
		// A top margin of minus the header's height keeps it hidden above the view.
		setHeaderTop(-headerHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	/** the footer is never shown: pulling up does nothing */
	public void setfooterhidden() {
	}

	public void onFooterRefreshComplete() {
	}

	/** hides the header again after a refresh */
	public void onHeaderRefreshComplete() {
		// Must follow every onHeaderRefresh; until then refreshing stays true and pulls are
		// ignored.
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		setHeaderTop(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// downY is noted here too, because onTouchEvent never sees a DOWN that a child takes.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// The gesture is taken over only on a downward move longer than the touch slop, with
			// the content at its top. Upward moves stay with the child.
			return e.getY() - downY > touchSlop && canPull();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			// Claiming DOWN only when a pull is possible lets the rest of the gesture come here.
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				// The header follows half the drag. With height 60, a 120 px drag gives top 0
				// ("release"), and top never goes past +60.
				int top = Math.min((int) (e.getY() - downY) / 2 - headerHeight, headerHeight);
				setHeaderTop(top);
				headerText.setText(top >= 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			// While refreshing, moves are consumed but the header stays where it is.
			return true;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is handled like a release, so it can start a refresh as well.
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				// A refresh needs the header fully shown and a listener set; otherwise the header
				// slides back out of sight.
				if (headerTop() >= 0 && headerListener != null) {
					refreshing = true;
					setHeaderTop(0);
					headerText.setText(R.string.pull_to_refresh_refreshing_label);
					headerProgress.setVisibility(View.VISIBLE);
					headerListener.onHeaderRefresh(this);
				} else {
					setHeaderTop(-headerHeight);
				}
			}
			return true;
		}
		return false;
	}

	/** only when not refreshing and the content is scrolled to its top */
	private boolean canPull() {
		// canScrollVertically(-1) is true while the content can still scroll up, that is, while it
		// is not at its top.
		return !refreshing && getChildCount() > 1 && !getChildAt(1).canScrollVertically(-1);
	}

	private int headerTop() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}
}
