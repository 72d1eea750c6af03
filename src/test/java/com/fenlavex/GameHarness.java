package com.fenlavex;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.fenlavex.desktop.DesktopCommunicator;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;

/**
 * Boots Main with the desktop communicator on libGDX's headless backend (GL mocked), steps frames of
 * 0.04 s and feeds touches, drags and keys through Gdx.input in the game's 480x800 coordinates.
 */
public class GameHarness {
	static final float FRAME = 0.04f;
	static File home;

	static {
		try {
			home = Files.createTempDirectory("moy6").toFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("user.home", home.getAbsolutePath());
	}

	/** The desktop communicator, answering its yes/no dialogs as the test says. */
	public static class Communicator extends DesktopCommunicator {
		public boolean answerYes = true;
		public volatile int answers;

		@Override
		protected boolean answer(String message, String title) {
			answers++;
			return answerYes;
		}
	}

	static class Graphics extends MockGraphics {
		int width = 480, height = 800;

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public GL20 getGL20() {
			return Gdx.gl20;
		}

		@Override
		public float getDeltaTime() {
			return FRAME;
		}

		@Override
		public boolean setWindowedMode(int width, int height) {
			this.width = width;
			this.height = height;
			return true;
		}
	}

	/** Touches and keys as the player gives them; the text dialog answers with {@link #text}. */
	public class Input extends MockInput {
		InputProcessor processor;
		int x, y;
		boolean touched, justTouched;
		/** The key held down (-1: none) and the tilt of the device. */
		public int key = -1;
		public float accelerometerX;
		public String text;

		@Override
		public void setInputProcessor(InputProcessor processor) {
			this.processor = processor;
		}

		@Override
		public InputProcessor getInputProcessor() {
			return processor;
		}

		@Override
		public int getX() {
			return x;
		}

		@Override
		public int getY() {
			return y;
		}

		@Override
		public int getX(int pointer) {
			return x;
		}

		@Override
		public int getY(int pointer) {
			return y;
		}

		@Override
		public boolean isTouched() {
			return touched;
		}

		@Override
		public boolean isTouched(int pointer) {
			return pointer == 0 && touched;
		}

		@Override
		public boolean justTouched() {
			return justTouched;
		}

		@Override
		public boolean isKeyPressed(int key) {
			return this.key == key;
		}

		@Override
		public float getAccelerometerX() {
			return accelerometerX;
		}

		@Override
		public long getCurrentEventTime() {
			return graphics.getFrameId() * (long) (FRAME * 1e9f);
		}

		@Override
		public void getTextInput(com.badlogic.gdx.Input.TextInputListener listener, String title, String text, String hint) {
			final String answer = this.text;
			Gdx.app.postRunnable(() -> {
				if (answer == null) listener.canceled(); else listener.input(answer);
			});
		}

		void moveTo(float gameX, float gameY) {
			float w = main.portrait ? 480 : 800, h = main.portrait ? 800 : 480;
			x = Math.round(gameX * graphics.width / w);
			y = Math.round(graphics.height - gameY * graphics.height / h);
		}
	}

	/** The headless application with no loop of its own: the test steps Main's frames. */
	class App extends HeadlessApplication {
		App(HeadlessApplicationConfiguration config) {
			super(new ApplicationAdapter() {}, config);
			try {
				mainLoopThread.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public ApplicationListener getApplicationListener() {
			return main;
		}
	}

	public final Main main;
	public final Communicator communicator = new Communicator();
	public final Input input = new Input();
	public final Net net = mock(Net.class);
	final Graphics graphics = new Graphics();
	final HeadlessApplication app;

	/** Starts the program with the saved data of {@code save} (a new name for a first start). */
	public GameHarness(String save) {
		this(save, false);
	}

	/** Starts the game in the house: the save has been through the introduction, as after a first start. */
	public static GameHarness house(String save) {
		return new GameHarness(save, true).started();
	}

	GameHarness(String save, boolean introductionDone) {
		main = new Main(communicator);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		config.preferencesDirectory = save;
		app = new App(config);
		if (introductionDone) app.getPreferences("cat").putBoolean("introductionCompleted", true).flush();
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1); // a texture that is disposed lets go of its place
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.net = net;
		main.create();
		main.resize(graphics.width, graphics.height);
	}

	public Game g() {
		return main.g;
	}

	public void step() {
		app.executeRunnables();
		graphics.incrementFrameId();
		main.render();
		input.justTouched = false;
	}

	public void step(int frames) {
		for (int i = 0; i < frames; i++) step();
	}

	/** Steps until the condition holds; fails after {@code maxFrames}. */
	public void stepUntil(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) step();
		if (!condition.getAsBoolean()) throw new AssertionError("condition not reached in " + maxFrames + " frames");
	}

	/** Steps until the assets are loaded and the game shows the house or the introduction. */
	public GameHarness started() {
		stepUntil(() -> main.initializationDone && !main.assetTransition.active(), 2000);
		return this;
	}

	/** Opens game {@code i} (or room {@code i}) as the menu does and steps until it shows. */
	public AppHandler open(boolean game, int i) {
		Game g = g();
		if (game) g.appLoader.loadGame(i); else g.appLoader.loadRoom(i);
		stepUntil(() -> g.app != null && !g.app.loadingAssets && !g.appTransition.active(), 2000);
		return g.app;
	}

	/** Taps the app's exit at (x, y) and steps until the house shows. */
	public void exit(float x, float y) {
		tap(x, y);
		stepUntil(() -> g().app == null && !g().appTransition.active(), 2000);
	}

	/** Leaves the app as its exit does and steps until the house shows. */
	public void leave() {
		g().app.leave();
		stepUntil(() -> g().app == null && !g().appTransition.active(), 2000);
	}

	/** The reward bar's fill (Game.miniGameProgress), which Game.addCoins raises while a game is open. */
	public float progress() {
		return field(g(), "miniGameProgress");
	}

	/** A field of {@code o}'s class or of its superclasses that the game keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// on to the superclass
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	public void press(float x, float y) {
		input.moveTo(x, y);
		input.touched = input.justTouched = true;
		if (input.processor != null) input.processor.touchDown(input.x, input.y, 0, 0);
		step();
	}

	public void dragTo(float x, float y, int frames) {
		float x0 = main.portrait ? main.x : main.xLand, y0 = main.portrait ? main.y : main.yLand;
		for (int i = 1; i <= frames; i++) {
			input.moveTo(x0 + (x - x0) * i / frames, y0 + (y - y0) * i / frames);
			if (input.processor != null) input.processor.touchDragged(input.x, input.y, 0);
			step();
		}
	}

	public void release() {
		input.touched = false;
		if (input.processor != null) input.processor.touchUp(input.x, input.y, 0, 0);
		step();
	}

	public void tap(float x, float y) {
		press(x, y);
		release();
	}

	public void drag(float fromX, float fromY, float toX, float toY) {
		press(fromX, fromY);
		dragTo(toX, toY, 10);
		release();
	}

	public void key(int key) {
		input.key = key;
		step();
		input.key = -1;
	}

	/** The player leaves: the platform pauses the game, which saves. */
	public void close() {
		main.pause();
		main.dispose();
	}
}
