/*
 * An ImageView whose rotation follows a target angle with a damped spring. setTarget sets the
 * goal, and while animating, each onDraw advances one physics step from the wall-clock time and
 * asks for another frame. The spring force uses the sine of the angle difference, so it pulls the
 * shorter way round the circle.
 */
package id.web.michsan.adhannotifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Date;

public class SpringImageView extends ImageView {
	boolean animating = false;
	float target;
	float value;
	long prevTime;
	long lastTime;
	float prevValue;
	float lastValue;

	float stiffness = 0.1f;
	float damping = 10;
	float forceScale = 1000;

	public SpringImageView(Context context) {
		super(context);
	}

	public SpringImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpringImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The view rotation is only updated when updateAnimation reports a change of at least 0.1
		// degrees.
		if (animating) {
			long now = new Date().getTime();
			if (updateAnimation(now)) {
				ViewCompat.setRotation(this, value);
			}
		} else {
			ViewCompat.setRotation(this, value);
		}

		super.onDraw(canvas);

		if (animating) {
			invalidate();
		}
	}

	protected void setSpringParams(float stiffness, float damping,
			float forceScale) {
		this.stiffness = (stiffness >= 0) ? stiffness : 0.1f;
		this.damping = (damping >= 0) ? damping : 10;
		this.forceScale = (forceScale >= 0) ? forceScale : 1000;
	}

	protected void setTarget(float target, boolean animate) {

		if (animate) {
			// A new target within 0.1 degrees of the current one is ignored and triggers no
			// redraw.
			if (Math.abs(this.target - target) > .1f) {
				this.target = target;
				invalidate();
			}
			animating = true;
		} else {
			// Without animation the angle snaps: value, previous values and target are made equal,
			// so no leftover motion remains.
			prevValue = value = target;
			lastValue = this.target = value;
			invalidate();
			animating = false;
		}

	}

	// One damped-spring step pulling the angle toward the target;
	// returns whether the value moved enough to redraw.
	protected boolean updateAnimation(long time) {
		final float MAX_ELAPSED = .25f;

		float elapsed = (time - lastTime) / 1000f;
		if (elapsed > MAX_ELAPSED) {
			// After a pause longer than 0.25 s, the step is capped at 0.25 s: lastTime moves to
			// 0.25 s before now, so the next step's lastElapsed stays positive.
			lastTime = time - Math.round(1000 * MAX_ELAPSED);
			elapsed = MAX_ELAPSED;
		}

		float lastElapsed = (lastTime - prevTime) / 1000f;
		if (lastElapsed > MAX_ELAPSED) {
			lastElapsed = MAX_ELAPSED;
		}

		// m weighs inertia and d weighs damping, both per step time; with stiffness 0.5, damping
		// 10 and two 0.02 s steps, m = 1250 and d = 500.
		float m = stiffness / elapsed / lastElapsed;
		float d = damping / elapsed;
		// This equals sin(target - value) times forceScale: zero on target and largest 90 degrees
		// away.
		float force = (float) (Math.sin(Math.toRadians(target))
				* Math.cos(Math.toRadians(value)) - Math.sin(Math
				.toRadians(value)) * Math.cos(Math.toRadians(target)))
				* forceScale;
		// Solves the step implicitly; from rest at 0 with target 90 and the numbers above, the
		// force is 1000 and newValue = 1000 / 1750, about 0.57 degrees.
		float newValue = (force + (m * (2 * value - prevValue) + d * value))
				/ (d + m);

		prevValue = value;
		value = newValue;
		prevTime = lastTime;
		lastTime = time;

		// lastValue only moves when a change is reported, so small steps add up until together
		// they reach 0.1 degrees.
		if (Math.abs(lastValue - value) < 0.1f) {
			return false;
		} else {
			lastValue = value;
		}
		return true;
	}

}
