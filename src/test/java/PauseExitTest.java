/*
 * Drives the running game through the emulator's MIDlet access and display to check pause, resume
 * and the exit screen. The resume test pauses with pauseApp, waits for the loop thread to end,
 * restarts with startApp, and checks that exactly one loop runs on the same board. The soft-key
 * test opens ExitCanvas with each soft key and picks its commands through the display's
 * commandAction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The soft keys, the exit screen, pause and resume. */
public class PauseExitTest {

	@Test
	public void resumeGoesOnWithExactlyOneLoop() throws Exception {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		Ball loaded = (Ball) Phone.get(board.shooter, "loadedBall");
		// Pausing must end the loop thread; shotTimer is read only after that, so the frame count
		// is taken while nothing advances it.
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.waitFor("the loop stopped", () -> Phone.loops() == 0);
		int frame = (Integer) Phone.get(canvas, "shotTimer");
		MIDletBridge.getMIDletAccess().startApp();
		// shotTimer falls by one each frame, so ten below the paused value proves the loop is
		// running again.
		Phone.waitFor("ten frames", () -> (Integer) Phone.get(canvas, "shotTimer") <= frame - 10);
		// A second loop thread left over from the pause would make this 2.
		assertEquals(1, Phone.loops());
		assertSame(board, Phone.board(canvas));
		assertSame("not fired", loaded, Phone.get(board.shooter, "loadedBall"));
		assertEquals(1, Phone.get(canvas, "state"));
	}

	@Test
	public void softKeysOpenTheExitScreenWhichContinuesOrExits() {
		gameMidlet midlet = Phone.start();
		GameCanvas canvas = (GameCanvas) Phone.current();
		// In full-screen mode the two soft keys arrive as -6 and -7; each must open the exit
		// screen.
		Phone.hold(-6, "the exit screen", () -> Phone.current() instanceof ExitCanvas);
		Phone.waitFor("the game stopped", () -> Phone.loops() == 0);
		command("continueCommand");
		Phone.waitFor("the game back", () -> Phone.current() == canvas && Phone.loops() == 1);
		Phone.hold(canvas.getKeyCode(GameCanvas.FIRE), "play going on", () -> (Integer) Phone.get(canvas, "state") == 1);
		Phone.hold(-7, "the exit screen", () -> Phone.current() instanceof ExitCanvas);
		command("exitCommand");
		Phone.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet && Phone.loops() == 0);
	}

	/**
	 * Reads the named Command field from the screen now shown and hands it to the display, as if
	 * the player had picked it.
	 */
	private static void command(String name) {
		Displayable exit = Phone.current();
		Phone.display().commandAction((Command) Phone.get(exit, name), exit);
	}
}
