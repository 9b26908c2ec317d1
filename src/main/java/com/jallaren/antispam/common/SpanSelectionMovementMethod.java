/*
 * Lets a TextView step a selection between clickable spans with the D-pad and react to taps on
 * NQLineClickable spans. The up and left handlers search backward and the down and right handlers
 * search forward through moveSelectionToSpan, which only considers spans on the visible lines;
 * when nothing is selected they fall back to ScrollingMovementMethod scrolling. Enter or D-pad
 * center clicks the one clickable span under a ranged selection. A static marker span set by
 * onTakeFocus lets a missing selection start from the end of the text. Touches select a line span
 * on press, click it on release, and report taps on empty space to movementListener when it is
 * set.
 */
package com.jallaren.antispam.common;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpanSelectionMovementMethod extends ScrollingMovementMethod {

	/**
	 * Created on the first getInstance call; every view using getInstance shares this object and
	 * its movementListener.
	 */
	private static SpanSelectionMovementMethod instance = null;
	/**
	 * Zero-width NoCopySpan, so it is not carried along when the text is copied; its presence
	 * means focus arrived moving backward.
	 */
	private static Object focusMarker = new NoCopySpan.Concrete();
	private NQMovementListener movementListener;

	public static SpanSelectionMovementMethod getInstance() {
		if (instance == null) {
			instance = new SpanSelectionMovementMethod();
		}

		return instance;
	}

	/**
	 * dir 1 clicks, 2 moves backward, 3 moves forward; returns true only when the selection was
	 * changed, which is never the case for dir 1.
	 */
	private boolean moveSelectionToSpan(int dir, TextView widget,
			Spannable buffer) {
		boolean moved = false;
		Layout layout = widget.getLayout();

		// Maps the visible window to a character range, e.g. scrollY 120, height 400 and padding
		// 20 give the lines at y 120 and y 500.
		int padding = widget.getTotalPaddingTop()
				+ widget.getTotalPaddingBottom();
		int top = widget.getScrollY();
		int selEnd = top + widget.getHeight() - padding;

		int topLine = layout.getLineForVertical(top);
		int selEndLine = layout.getLineForVertical(selEnd);
		int viewStart = layout.getLineStart(topLine);
		int viewEnd = layout.getLineEnd(selEndLine);

		// Only spans that overlap the visible lines are candidates, so navigation never selects
		// text that is off screen.
		ClickableSpan[] links = buffer.getSpans(viewStart, viewEnd,
				ClickableSpan.class);

		int selStart = Selection.getSelectionStart(buffer);
		int selEnd2 = Selection.getSelectionEnd(buffer);

		int min = Math.min(selStart, selEnd2);
		int max = Math.max(selStart, selEnd2);

		// With no selection (-1) but the backward-focus marker present, the selection is treated
		// as a point at the end of the text, so a backward move picks the last visible span.
		if (min < 0) {
			int span = buffer.getSpanStart(focusMarker);

			if (span >= 0) {
				min = max = buffer.length();
			}
		}

		// A selection lying wholly outside the view collapses to a point, so the min == max rule
		// below picks the last visible span going backward and the first going forward.
		if (min > viewEnd) {
			min = max = Integer.MAX_VALUE;
		}

		if (max < viewStart) {
			min = max = -1;
		}

		switch (dir) {
		case 1:
			// Only a ranged selection that lies inside exactly one ClickableSpan is clicked; moved
			// stays false, so callers still run their default handling.
			if (min != max) {
				// keep selection and click
				ClickableSpan[] candidates = buffer.getSpans(min, max,
						ClickableSpan.class);

				if (candidates.length == 1) {
					// link candidates
					candidates[0].onClick(widget);
				}
			}

			break;
		case 2: {
			int bestStart = -1;
			int bestEnd = -1;

			for (int i = 0; i < links.length; i++) {
				int end = buffer.getSpanEnd(links[i]);

				// if current selection is ClickableSpan, select before
				// otherwise select before current selection is ClickableSpan
				if ((end < max || min == max) && end > bestEnd) {
					bestStart = buffer.getSpanStart(links[i]);
					bestEnd = end;
				}
			}

			if (bestStart >= 0) {
				// Anchor and cursor are reversed here; the min/max step on the next call
				// normalizes this.
				Selection.setSelection(buffer, bestEnd, bestStart);
				moved = true;
			}

			break;
		}
		case 3: {
			int bestStart = Integer.MAX_VALUE;
			int bestEnd = Integer.MAX_VALUE;

			for (int i = 0; i < links.length; i++) {
				int start = buffer.getSpanStart(links[i]);

				// if current selection is ClickableSpan, select next
				// otherwise select next current selection is ClickableSpan
				if ((start > min || min == max) && start < bestStart) {
					bestStart = start;
					bestEnd = buffer.getSpanEnd(links[i]);
				}
			}

			// bestEnd is still MAX_VALUE when no span qualified.
			if (bestEnd < Integer.MAX_VALUE) {
				Selection.setSelection(buffer, bestStart, bestEnd);
				moved = true;
			}

			break;
		}
		}

		return moved;
	}

	@Override
	protected boolean down(TextView widget, Spannable buffer) {
		if (moveSelectionToSpan(3, widget, buffer)) {
			return true;
		}

		return super.down(widget, buffer);
	}

	@Override
	public void initialize(TextView widget, Spannable text) {
		// Drops both the selection and the focus marker, so new text starts with no remembered
		// position.
		Selection.removeSelection(text);
		text.removeSpan(focusMarker);
	}

	@Override
	protected boolean left(TextView widget, Spannable buffer) {
		if (moveSelectionToSpan(2, widget, buffer)) {
			return true;
		}

		return super.left(widget, buffer);
	}

	@Override
	public boolean onKeyDown(TextView widget, Spannable buffer, int keyCode,
			KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Auto-repeated presses skip the click, so holding the key does not click again.
			if (event.getRepeatCount() != 0) {
				return super.onKeyDown(widget, buffer, keyCode, event);
			}

			// Because dir 1 never reports a move, the key is passed to the superclass even after a
			// click.
			if (!moveSelectionToSpan(1, widget, buffer)) {
				return super.onKeyDown(widget, buffer, keyCode, event);
			}
			break;
		default:
			return super.onKeyDown(widget, buffer, keyCode, event);
		}

		return true;
	}

	@Override
	public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode,
			KeyEvent event) {

		// Every key up is reported as unhandled.
		return false;
	}

	@Override
	public void onTakeFocus(TextView view, Spannable text, int dir) {
		Selection.removeSelection(text);
		if ((dir & View.FOCUS_BACKWARD) != 0) {
			text.setSpan(focusMarker, 0, 0, Spannable.SPAN_POINT_POINT);
		} else {
			text.removeSpan(focusMarker);
		}
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable text,
			MotionEvent event) {
		int action = event.getAction();

		// Only press and release are examined; moves and cancels go straight to the superclass.
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts view coordinates into layout coordinates, e.g. x 50 with left padding 10
			// and scrollX 0 gives 40.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// A zero-length query returns the spans that cover this offset.
			NQLineClickable[] links = text.getSpans(off, off,
					NQLineClickable.class);

			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// The hosting context must implement NQLineClickableListener, otherwise this
					// cast throws.
					links[0].setListener((NQLineClickableListener) widget
							.getContext());
					links[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(text, text.getSpanStart(links[0]),
							text.getSpanEnd(links[0]));
				}
				// Consumed here, so the superclass never sees presses or releases on a span.
				return true;
			} else {
				Selection.removeSelection(text);

				if (action == MotionEvent.ACTION_UP) {
					// Click empty space
					if (movementListener != null) {
						// The view's tag must hold an Integer for this cast.
						movementListener.onMovementClick((Integer) widget
								.getTag());
					}
				}
			}
		}

		return super.onTouchEvent(widget, text, event);
	}

	@Override
	protected boolean right(TextView widget, Spannable buffer) {
		if (moveSelectionToSpan(3, widget, buffer)) {
			return true;
		}

		return super.right(widget, buffer);
	}

	@Override
	protected boolean up(TextView widget, Spannable buffer) {
		if (moveSelectionToSpan(2, widget, buffer)) {
			return true;
		}

		return super.up(widget, buffer);
	}
}
