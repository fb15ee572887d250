/*
 * Floating overlay badge that shows a usage time in a system window added through the
 * WindowManager. createAndAdd inflates the view and adds it at the top-left. After a short delay
 * it writes the text, places the view just off the left edge at vertical centre, and starts a
 * Timer-driven animation that slides it in. Touches drag the view. Releasing at a different point
 * from the press re-runs the snapping animation, while releasing at the press point calls the
 * model's showDialog. Timer ticks post position updates to a Handler, and destroy removes the view
 * and cancels the timers through that same Handler.
 */
package com.melnotro.sdk.android.ux;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotro.sdk.android.model.StatsModel;
import com.dorvenia.sdk.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class StatsWidget {
	/**
	 * Period in milliseconds between animation frames.
	 */
	private static final int ANIMATION_RATE = 30;

	/** Divides the screen height to bound the vertical resting region of the widget */
	private static final int MOVEMENT_REGION_FRACTION = 6;

	// Views
	private RelativeLayout mRootLayout; // the root view
	/**
	 * Shared by the drag handler and the animation; both change x and y in place and push them
	 * with updateViewLayout.
	 */
	private WindowManager.LayoutParams mRootLayoutParams; // positioning of root
															// view
	private WindowManager mWindowManager;

	private final Context appContext;

	// Dragging
	private int mPrevDragX, mPrevDragY; // Previous location of touch input

	// Animation
	private Timer mAnimationTimer;
	private AnimationTimerTask mTimerTask;
	/**
	 * Built by the field initializer, so it binds to the Looper of the thread that constructs the
	 * widget; Timer ticks post here so the view updates run on that thread.
	 */
	private Handler mAnimationHandler = new Handler();

	private StatsModel statsModel;

	/**
	 * Constructor.
	 */
	public StatsWidget(StatsModel statsModel, Context appContext) {
		this.statsModel = statsModel;
		this.appContext = appContext;
	}

	public void createAndAdd(final String usageTime) {
		mWindowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = LayoutInflater.from(appContext);
		mRootLayout = (RelativeLayout) inflater.inflate(R.layout.stat_widget,
				null);

		mRootLayout.setOnTouchListener(new WidgetTouchListener());

		// TYPE_PHONE makes this a system overlay window. FLAG_NOT_FOCUSABLE lets key input go to
		// the window beneath, and FLAG_LAYOUT_NO_LIMITS lets x go negative, off screen.
		mRootLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		// With left/top gravity, x and y are absolute offsets from the top-left corner, which the
		// drag and animation maths rely on.
		mRootLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		mWindowManager.addView(mRootLayout, mRootLayoutParams);

		// Delayed so the view has been laid out; getWidth and getHeight return 0 before layout.
		mRootLayout.postDelayed(new Runnable() {
			public void run() {
				TextView totaltime = (TextView) mRootLayout
						.findViewById(R.id.txtTime);
				totaltime.setText(usageTime);
				// Starts fully hidden past the left edge; for example, a width of 120 gives x =
				// -120, and the animation then slides it to x = 0.
				mRootLayoutParams.x = -mRootLayout.getWidth();
				// Vertical centre: a screen height of 1920 with a view height of 200 gives y =
				// (1920 - 200) / 2 = 860.
				mRootLayoutParams.y = (appContext
						.getApplicationContext().getResources().getDisplayMetrics().heightPixels
						- mRootLayout.getHeight()) / 2;
				mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
				mTimerTask = new AnimationTimerTask();
				mAnimationTimer = new Timer();
				mAnimationTimer.schedule(mTimerTask, 0, ANIMATION_RATE);
			}
		}, 30);
	}

	/**
	 * Posted to the handler so the removal and the cancelling run on the handler's thread, after
	 * any frame updates already queued ahead of it.
	 */
	public void destroy() {
		// Cleanup timers
		mAnimationHandler.post(new Runnable() {
			public void run() {
				if (mRootLayout != null) {
					mWindowManager.removeView(mRootLayout);
				}
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mAnimationTimer.cancel();
				}
			}
		});
	}

	// ------------------------------------------------------------------------

	/**
	 * Handles touches on the root view.
	 */
	private class WidgetTouchListener implements View.OnTouchListener {

		// Used to distinguish dragging vs. clicking
		private int mClickX = 0, mClickY = 0;

		public WidgetTouchListener() {
		}

		/**
		 * Returns true for the four drag actions, including DOWN, so the later MOVE and UP events
		 * keep arriving; any other action, such as an extra pointer, returns false.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				dragTray(action, (int) event.getRawX(), (int) event.getRawY());
				return true;

			default:
				return false;
			}
		}

		private void dragTray(int action, int x, int y) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Remove any animations
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mAnimationTimer.cancel();
				}

				mPrevDragX = x;
				mPrevDragY = y;
				// Record the click location.
				mClickX = x;
				mClickY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Calculate new position
				float dx = x - mPrevDragX;
				float dy = y - mPrevDragY;

				mRootLayoutParams.x += dx;
				mRootLayoutParams.y += dy;

				mPrevDragX = x;
				mPrevDragY = y;

				mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Any pixel difference between press and release counts as a drag. Only an exactly
				// unchanged raw position, on UP or CANCEL alike, counts as a click.
				if ((mClickX != x) || (mClickY != y)) {
					// animating the drop
					mTimerTask = new AnimationTimerTask();
					mAnimationTimer = new Timer();
					mAnimationTimer.schedule(mTimerTask, 0, ANIMATION_RATE);
					break;
				}

				// if clicked
				statsModel.showDialog();

				break;
			}
		}
	}

	// ------------------------------------------------------------------------

	private class AnimationTimerTask extends TimerTask {
		// Destination point of the animation
		int mDestX = 0;
		/**
		 * The target x is the left edge; the target y is the current y clamped into a band.
		 */
		int mDestY;

		public AnimationTimerTask() {


			int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
			// The band runs from screenHeight/6 to 5/6 of the height minus the view width. With a
			// height of 1920 and a width of 120, the band is 320 to 1480, so a y of 100 becomes
			// 320.
			mDestY = Math.max(screenHeight / MOVEMENT_REGION_FRACTION,
					mRootLayoutParams.y);
			mDestY = Math.min(((MOVEMENT_REGION_FRACTION - 1) * screenHeight
					/ MOVEMENT_REGION_FRACTION)
					- mRootLayout.getWidth(), mDestY);
		}

		@Override
		public void run() {
			// run() executes on the Timer thread, so each step is posted to the handler.
			mAnimationHandler.post(new Runnable() {
				public void run() {
					// Calculate next position (geometric decrease by 1/3)
					mRootLayoutParams.x = (2 * (mRootLayoutParams.x - mDestX))
							/ 3 + mDestX;
					mRootLayoutParams.y = (2 * (mRootLayoutParams.y - mDestY))
							/ 3 + mDestY;
					mWindowManager.updateViewLayout(mRootLayout,
							mRootLayoutParams);

					// If there's no movement
					if (Math.abs(mRootLayoutParams.x - mDestX) < 2
							&& Math.abs(mRootLayoutParams.y - mDestY) < 2) {
						// Cancels both the task and its Timer, which ends the Timer's thread.
						AnimationTimerTask.this.cancel();
						mAnimationTimer.cancel();
					}

				}
			});
		}
	}

}
