package me.zenlario.randomit.ui.flake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Flakes falling over the result screen, drawn as plain gold dots; each flake that leaves the
 * bottom comes back at the top. pause() stops them and resume() starts them again.
 */
public class FlakeView extends View {

	private static class Flake {
		float x, y, speed, radius;
	}

	private final ArrayList<Flake> mFlakes = new ArrayList<Flake>();
	private final Random mRandom = new Random();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private boolean mRunning = true;
	/**
	 * 0 means no frame drawn yet, so the next draw moves nothing.
	 */
	private long mLastTime = 0;

	public FlakeView(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.rgb(0xE8, 0xC1, 0x4A));
	}

	/**
	 * Adds flakes spread over the whole view, so the first ones are already falling.
	 */
	public void addFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			Flake flake = new Flake();
			// Uses the current size: before layout, width and height are 0 and every flake starts
			// in the corner.
			flake.x = mRandom.nextFloat() * getWidth();
			flake.y = mRandom.nextFloat() * getHeight();
			// Pixels per second: 40 to 160 dp, e.g. 80 to 320 px/s at density 2.
			flake.speed = (40 + mRandom.nextFloat() * 120) * mDensity;
			flake.radius = (2 + mRandom.nextFloat() * 4) * mDensity;
			mFlakes.add(flake);
		}
		invalidate();
	}

	public void pause() {
		mRunning = false;
	}

	public void resume() {
		mRunning = true;
		mLastTime = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// No movement on the first frame after resume() or while paused, so a long gap makes no
		// jump.
		float seconds = mLastTime == 0 || !mRunning ? 0 : (now - mLastTime) / 1000f;
		mLastTime = now;
		for (Flake flake : mFlakes) {
			flake.y += flake.speed * seconds;
			// Recycled only once wholly below the bottom edge, then placed just above the top.
			if (flake.y - flake.radius > getHeight()) {
				flake.y = -flake.radius;
				flake.x = mRandom.nextFloat() * getWidth();
			}
			canvas.drawCircle(flake.x, flake.y, flake.radius, mPaint);
		}
		// Stops scheduling frames when paused or empty; resume() or addFlakes() draws again.
		if (mRunning && !mFlakes.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}
}
