/*
 * Draws a vertical picker wheel: the current adapter item sits in the middle between two selection
 * lines, with neighbouring items above and below, and dragging, flinging or tapping changes it.
 * Touches go to a GestureDetector; scroll and fling deltas both feed doScroll, which accumulates a
 * pixel offset and turns every full item height into a change of currentItem. A fling is replayed
 * by a Runnable that polls the Scroller every 16 ms, and justify snaps the leftover offset to the
 * nearest item when a gesture ends. Listeners hear item changes, scroll start and finish, and taps
 * on an item.
 */
package com.valvatro.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valvatro.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：显示当前项及其上下的项，拖动/快滑改变当前项
 */
public class WheelView extends View {
	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/** 数值后面的后缀，如“秒” */
	private String suffix;

	/**
	 * Height of one row, found in onMeasure; it is 0 until then, and drawing, scrolling and tap
	 * handling do nothing while it is 0.
	 */
	private int itemHeight = 0;
	/** 当前项偏离中心的距离 */
	private int scrollingOffset = 0;
	/**
	 * True from the first scroll or fling of a gesture until the justify that ends it, so the
	 * started and finished callbacks fire once per gesture.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Last view returned by the adapter, handed back to it as the convert view; reset when the
	 * adapter changes.
	 */
	private View cachedItem;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Scroller Y seen by flingRunnable, so each tick scrolls only by the difference.
	 */
	private int lastScrollY;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(0x22, 0xbb, 0xe9));
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		cachedItem = null;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项（直接跳到该项）
	 */
	public void setCurrentItem(int index, boolean animated) {
		// Without cyclic mode an out-of-range index is ignored. Changing the item resets
		// scrollingOffset to 0, which doScroll works around by saving the offset first.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		if (index < 0 || index >= itemCount) {
			if (isCyclic) {
				// Wrap example with 10 items: index -3 gives ((-3 % 10) + 10) % 10 = 7, and index
				// 12 gives 2.
				index = ((index % itemCount) + itemCount) % itemCount;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private View getItemView(int index) {
		// A null result leaves the cached view as it is.
		View item = viewAdapter.getItem(index, cachedItem, null, suffix);
		if (item != null) {
			cachedItem = item;
		}
		return item;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int itemWidth = 0;
		itemHeight = 0;
		// Only the first and last items are measured, unconstrained, and the larger width and
		// height win; the other items are not measured.
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// 取第一项和最后一项中较大的尺寸
			int[] indexes = { 0, viewAdapter.getItemsCount() - 1 };
			for (int index : indexes) {
				View item = getItemView(index);
				item.measure(unspecified, unspecified);
				itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
			}
		}
		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			width = itemWidth + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Without an exact height the view asks for five rows, so 40 px rows give 200 px,
			// capped by an AT_MOST limit.
			height = itemHeight * VISIBLE_ITEMS;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int width = getWidth();
		// top is the upper edge of the centre row; a 250 px view with 50 px rows gives 100.
		int top = getHeight() / 2 - itemHeight / 2;
		// half is 3 with five visible items, so seven rows are drawn, one extra above and below to
		// fill the gap left by a non-zero scrollingOffset.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// When the adapter returns the same cached view for every row, each row is measured,
			// laid out and drawn before the next one is fetched.
			View item = getItemView(index);
			if (item == null) {
				continue;
			}
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, top + i * itemHeight + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		// 选中框
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		// An UP the detector did not consume ends a plain drag, so the wheel snaps here; a fling's
		// UP is consumed, and flingRunnable calls justify when the fling stops.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any running fling and cancels its pending tick.
			scroller.forceFinished(true);
			removeCallbacks(flingRunnable);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// The detector gives distance as previous minus current position, so it is negated:
			// dragging down yields a positive delta.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling starts at Y 0 with very wide vertical bounds; only the per-tick
			// differences read by flingRunnable matter.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			postDelayed(flingRunnable, 16);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 先停稳（可能是打断了快滑）
			justify();
			if (itemHeight == 0) {
				return true;
			}
			int top = getHeight() / 2 - itemHeight / 2;
			// Row relative to the centre: with top 100, rows of 50 and offset 0, y 170 gives
			// floor(70 / 50) = 1, the row below, and y 80 gives floor(-20 / 50) = -1, where plain
			// int truncation would give 0.
			int rel = (int) Math.floor((e.getY() - top - scrollingOffset) / itemHeight);
			int index = currentItem + rel;
			int count = viewAdapter.getItemsCount();
			if (isCyclic) {
				index = ((index % count) + count) % count;
			}
			// In non-cyclic mode, taps above the first item or below the last one report nothing.
			if (index >= 0 && index < count) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(WheelView.this, index);
				}
			}
			return true;
		}
	};

	private Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick moves by the change since the previous tick and reposts itself; once the
			// Scroller finishes, the wheel snaps and the scroll is reported finished.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				doScroll(delta);
				postDelayed(this, 16);
			} else {
				justify();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 滚动 delta 像素，越过一项的高度就换当前项
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// With 50 px rows, offset 0 plus delta 120 gives count 2, so the item two above becomes
		// current and 20 px remain; a total of -70 gives count -1, because Java division truncates
		// toward zero, moving one item down with -20 left.
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = viewAdapter.getItemsCount();
		boolean atEdge = false;
		if (isCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			pos = 0;
			atEdge = true;
		} else if (pos >= itemsCount) {
			pos = itemsCount - 1;
			atEdge = true;
		}
		// setCurrentItem zeroes scrollingOffset, so the accumulated value is saved here and the
		// remainder computed from it afterwards.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		}
		scrollingOffset = offset - count * itemHeight;
		// Without cyclic mode the wheel cannot be pulled past its first or last item: a clamped
		// position, or an offset pointing beyond an end item, is dropped.
		if (!isCyclic && (atEdge || (pos == 0 && scrollingOffset > 0)
				|| (pos == itemsCount - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * 停在最近的一项上
	 */
	private void justify() {
		int offset = scrollingOffset;
		// Snaps to whichever row is nearer. With 50 px rows, an offset of 30 scrolls a further 20
		// to reach 50, which moves one item; an offset of 10 scrolls back by 10; -30 scrolls -20
		// and moves one item the other way.
		if (offset != 0 && itemHeight != 0) {
			if (Math.abs(offset) > itemHeight / 2) {
				doScroll(offset > 0 ? itemHeight - offset : -itemHeight - offset);
			} else {
				doScroll(-offset);
			}
		}
		// Finished is reported only if started was, even when no snapping was needed.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
