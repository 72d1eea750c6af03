// Stand-in written for this project for the mdesl swipe library (mdesl.swipe.SwipeTriStrip).
package mdesl.swipe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/** Turns a swipe path into a triangle strip that is thickest at the finger and thins out to the tail; drawn with the bound texture (u: 0 at the edges, 1 on the centre line). */
public class SwipeTriStrip {
	public float thickness = 30f;
	public Color color = new Color(Color.WHITE);

	private final FloatArray vertices = new FloatArray(); // x, y, u per vertex
	private final Vector2 tangent = new Vector2();
	private final Matrix4 projection = new Matrix4();
	private ImmediateModeRenderer20 renderer;
	private int capacity;

	public void update(Array<Vector2> input) {
		vertices.clear();
		int n = input.size;
		if (n < 2) return;
		// left half from the head to the tail: edge, centre, edge, centre...
		for (int i = 0; i < n; i++) {
			Vector2 p = input.get(i);
			float width = halfWidth(input, i);
			vertices.add(p.x - tangent.y * width, p.y + tangent.x * width, 0);
			vertices.add(p.x, p.y, 1);
		}
		// right half back from the tail to the head: edge, centre, edge...
		for (int i = n - 1; i >= 0; i--) {
			Vector2 p = input.get(i);
			float width = halfWidth(input, i);
			if (i < n - 1) vertices.add(p.x, p.y, 1);
			vertices.add(p.x + tangent.y * width, p.y - tangent.x * width, 0);
		}
	}

	/** sets the tangent at point i and returns the half width there */
	private float halfWidth(Array<Vector2> input, int i) {
		Vector2 a = input.get(Math.max(i - 1, 0)), b = input.get(Math.min(i + 1, input.size - 1));
		tangent.set(b).sub(a).nor();
		return thickness / 2 * (1 - i / (float)(input.size - 1));
	}

	public void draw(Camera cam) {
		int count = vertices.size / 3;
		if (count < 3) return;
		if (count > capacity) {
			if (renderer != null) renderer.dispose();
			capacity = count;
			renderer = new ImmediateModeRenderer20(capacity, false, true, 1);
		}
		// the path is in window pixels: lay it over the camera's view so it stays under the finger
		projection.set(cam.combined)
				.translate(cam.position.x - cam.viewportWidth / 2, cam.position.y - cam.viewportHeight / 2, 0)
				.scale(cam.viewportWidth / Gdx.graphics.getWidth(), cam.viewportHeight / Gdx.graphics.getHeight(), 1);
		renderer.begin(projection, GL20.GL_TRIANGLE_STRIP);
		for (int i = 0; i < vertices.size; i += 3) {
			renderer.color(color);
			renderer.texCoord(vertices.get(i + 2), 0);
			renderer.vertex(vertices.get(i), vertices.get(i + 1), 0);
		}
		renderer.end();
	}
}
