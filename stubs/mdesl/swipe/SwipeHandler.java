// Stand-in written for this project for the mdesl swipe library (mdesl.swipe.SwipeHandler).
package mdesl.swipe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/** Collects the touch points of the current swipe (window pixels, y up, newest first) and keeps a simplified, smoothed path of them. */
public class SwipeHandler extends InputAdapter {
	static final float SIMPLIFY_TOLERANCE = 20f;
	static final int SMOOTH_ITERATIONS = 2;

	/** smallest distance between two recorded points */
	public float minDistance = 20;
	/** smallest distance the finger has to travel from the touch down before the swipe grows */
	public float initialDistance = 10;

	private final int maxInputPoints;
	private final Array<Vector2> inputPoints;
	private final Array<Vector2> simplified;
	private final Array<Vector2> tmp = new Array<Vector2>();

	public SwipeHandler(int maxInputPoints) {
		this.maxInputPoints = maxInputPoints;
		inputPoints = new Array<Vector2>(maxInputPoints);
		simplified = new Array<Vector2>(maxInputPoints * 4);
	}

	/** the simplified path of the current swipe, from the finger back to its tail */
	public Array<Vector2> path() {
		return simplified;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (pointer != 0) return false;
		inputPoints.clear();
		addPoint(screenX, Gdx.graphics.getHeight() - screenY);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer != 0) return false;
		float y = Gdx.graphics.getHeight() - screenY;
		if (inputPoints.size > 0) {
			float distance = inputPoints.first().dst(screenX, y);
			if (distance < (inputPoints.size == 1 ? initialDistance : minDistance)) return false;
		}
		addPoint(screenX, y);
		return true;
	}

	private void addPoint(float x, float y) {
		Vector2 point = inputPoints.size == maxInputPoints ? inputPoints.pop() : new Vector2();
		inputPoints.insert(0, point.set(x, y));
		resolve();
	}

	private void resolve() {
		simplified.clear();
		// drop points lying too close to the last kept one
		Vector2 last = inputPoints.first();
		simplified.add(new Vector2(last));
		for (int i = 1; i < inputPoints.size; i++) {
			Vector2 point = inputPoints.get(i);
			if (i == inputPoints.size - 1 || point.dst2(last) > SIMPLIFY_TOLERANCE * SIMPLIFY_TOLERANCE) {
				simplified.add(new Vector2(point));
				last = point;
			}
		}
		// Chaikin's corner cutting rounds the path off, keeping both ends
		for (int n = 0; n < SMOOTH_ITERATIONS && simplified.size > 2; n++) {
			tmp.clear();
			tmp.add(simplified.first());
			for (int i = 0; i < simplified.size - 1; i++) {
				Vector2 p0 = simplified.get(i), p1 = simplified.get(i + 1);
				tmp.add(new Vector2(p0).lerp(p1, 0.25f));
				tmp.add(new Vector2(p0).lerp(p1, 0.75f));
			}
			tmp.add(simplified.peek());
			simplified.clear();
			simplified.addAll(tmp);
		}
	}
}
