import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts gameMidlet in MicroEmulator without a window, as the phone does (its class name and the
 * MIDlet's attributes from the manifest), and reaches into the running game.
 */
class Phone {

	static gameMidlet start() {
		Headless.main(new String[] {"--appclassloader", "system",
				"--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF", "gameMidlet"});
		waitFor("the game canvas on the display", () -> current() instanceof GameCanvas);
		return (gameMidlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the game and leaves the title with a key, so level 1 runs. */
	static GameCanvas play() {
		start();
		GameCanvas canvas = (GameCanvas) current();
		hold(canvas.getKeyCode(GameCanvas.FIRE), "level 1 running", () -> (Integer) get(canvas, "state") == 1);
		return canvas;
	}

	static Board board(GameCanvas canvas) {
		return (Board) get(canvas, "game");
	}

	static Ball[] slots(Board board) {
		return (Ball[]) get(board, "slots");
	}

	/** The board's neighbour of the slot in direction d (0 left, then clockwise), -1 past an edge. */
	static int neighbor(Board board, int slot, int d) {
		return (Integer) call(board, "neighbor", new Class<?>[] {int.class, int.class}, slot, d);
	}

	/** The game-loop threads alive: those running GameCanvas.run. */
	static long loops() {
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("GameCanvas")
						&& f.getMethodName().equals("run"))).count();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
	}

	/** Holds the key down, as a player does, until the condition holds. */
	static void hold(int keyCode, String what, BooleanSupplier until) {
		display().keyPressed(keyCode);
		waitFor(what, until);
		display().keyReleased(keyCode);
	}

	/** Polls the condition every 10 ms for at most 15 s. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Object get(Object o, String name) {
		try {
			return field(o.getClass(), name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o.getClass(), name).set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object call(Object o, String name, Class<?>[] types, Object... args) {
		try {
			Method m = o.getClass().getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(o, args);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
