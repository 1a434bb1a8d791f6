/*
 * Plays level 1 in the emulator with key presses and reflection, then polls fields of GameCanvas,
 * Board and Shooter until each expected effect appears. Tests build a position by editing the
 * slots array, the board's manager and canvas fields directly. shoot waits for the shooter to be
 * ready, recolours the loaded ball, aims straight up, fires, and uses land to wait until the ball
 * sits on its slot. Every wait goes through Phone.waitFor, so an effect that never comes fails
 * after 15 s rather than hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Aiming, shots and what they lead to, played on level 1 (LEVEL0) of the game running in the emulator. */
public class PlayTest {

	@Test
	public void aimTurnsBetweenZeroAnd34() {
		GameCanvas canvas = Phone.play();
		Shooter shooter = Phone.board(canvas).shooter;
		// Holding left must stop at 0 and holding right at 34; the helper keeps the key down five
		// frames longer to show the angle stays clamped.
		assertEquals("straight up", 17, shooter.angle);
		hold(canvas, Canvas.LEFT, () -> shooter.angle == 0);
		hold(canvas, Canvas.RIGHT, () -> shooter.angle == 34);
	}

	@Test
	public void fireLaunchesTheLoadedBallThenTheShooterFiresByItself() {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		Ball loaded = ball(board, "loadedBall"), next = ball(board, "nextBall");
		long pressed = System.currentTimeMillis();
		Phone.hold(canvas.getKeyCode(Canvas.FIRE), "the next ball loaded", () -> ball(board, "loadedBall") == next);
		// A launch within 3 s of the press shows the key fired it, not the idle timer.
		assertTrue("fired by the key", System.currentTimeMillis() - pressed < 3000);
		land(board, loaded);
		// The next ball must reach the launch spot (78, 157) before the idle time is measured from
		// here.
		Phone.waitFor("the next ball slid in", () -> next.x == 78 && next.y == 157);
		long landed = System.currentTimeMillis();
		Phone.waitFor("a shot with no key", () -> ball(board, "loadedBall") != next);
		assertTrue("about 5 s idle", System.currentTimeMillis() - landed > 4500);
	}

	@Test
	public void theBallBouncesOffTheWallAndSticksToTheBoard() {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		Ball ball = ball(board, "loadedBall");
		// Angle 4 aims far to the left, so the ball reaches the left wall.
		board.shooter.setAngle(4);
		Phone.hold(canvas.getKeyCode(Canvas.FIRE), "the shot", () -> ball(board, "loadedBall") != ball);
		int[] leftmost = {ball.x};
		// Tracks the smallest x seen, because the ball may already be bouncing back when a poll
		// runs.
		Phone.waitFor("the ball at the left wall", () -> (leftmost[0] = Math.min(leftmost[0], ball.x)) < 34);
		assertTrue("not past the wall", leftmost[0] >= board.originX);
		int slot = land(board, ball);
		assertTrue("off the wall", ball.x > leftmost[0]);
		// Slots 0 to 7 form the top row, held by the ceiling; any other slot needs an occupied
		// neighbour.
		boolean held = slot < 8;
		for (int d = 0; d < 6; d++) {
			int n = Phone.neighbor(board, slot, d);
			held |= n >= 0 && Phone.slots(board)[n] != null;
		}
		assertTrue("touching the ceiling or a ball", held);
	}

	@Test
	public void threeOfTheColourPopAndWhatHangsFromThemFalls() {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		Ball[] slots = Phone.slots(board);
		// slots 28 and 29 then hang from slot 20 alone
		board.manager.remove(slots[21]);
		board.manager.remove(slots[22]);
		slots[21] = slots[22] = null;
		Ball falling = slots[29];
		// A colour-0 shot straight up; the expected total is 5 pops at 10 each plus 2 falls at 20
		// each, 50 + 40 = 90.
		shoot(canvas, 0);
		Phone.waitFor("the pops", () -> board.pendingScore > 0);
		for (int i : new int[] {19, 20, 26, 27, 28, 29, 33})
			assertNull("slot " + i, slots[i]);
		assertEquals("5 popped, 2 fell", 50 + 2 * 20, board.pendingScore);
		Phone.waitFor("the fall", () -> falling.y > 60);
		// While the fall is still under way the score stays 0; pendingScore moves into it only
		// afterwards and then reads 0.
		assertEquals(0L, board.score);
		Phone.waitFor("the score", () -> board.score == 90);
		assertEquals(0L, board.pendingScore);
	}

	@Test
	public void every7thShotLowersTheCeilingAfterShaking() {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		Ball top = Phone.slots(board)[0];
		// With 6 shots counted the next is the 7th, so the shake must already show before it is
		// fired.
		Phone.set(canvas, "tickCount", 6);
		Phone.waitFor("the shake", () -> (Integer) Phone.get(canvas, "shake") != 0);
		shoot(canvas, 6);
		Phone.waitFor("the shot counted", () -> (Integer) Phone.get(canvas, "tickCount") != 6);
		// After the 7th shot the counter restarts at 0 and the ceiling has dropped once.
		assertEquals(0, Phone.get(canvas, "tickCount"));
		assertEquals(1, board.getDropCount());
		// Slot 0's ball moves from y 11 to 25, one row of 14 pixels.
		Phone.waitFor("the balls down a row", () -> top.y == 11 + 14);
		Phone.waitFor("no shake", () -> (Integer) Phone.get(canvas, "shake") == 0);
	}

	@Test
	public void aBallBelowTheCeilingLineEndsTheGameAndLevelOneStartsAgain() {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		Ball[] slots = Phone.slots(board);
		// Six drops put the ceiling low enough that a straight-up shot lands below it; level and
		// score are set so the reset to level index 0 and score 0 can be seen.
		for (int i = 0; i < 6; i++)
			board.lowerCeiling();
		Phone.set(canvas, "level", 1);
		board.score = 120;
		Shooter shooter = board.shooter;
		shoot(canvas, 6);
		Phone.waitFor("game over", () -> (Integer) Phone.get(canvas, "state") == 3);
		for (Ball ball : slots)
			assertTrue(ball == null || ball.imageIndex == 7);
		assertEquals(7, ball(board, "nextBall").imageIndex);
		Phone.waitFor("the game-over animation", () -> (Integer) Phone.get(canvas, "animState") == 3);
		// A new Shooter object shows that level 1 was rebuilt rather than play simply resumed.
		Phone.waitFor("level 1 again", () -> board.shooter != shooter && (Integer) Phone.get(canvas, "state") == 1);
		assertEquals(0, Phone.get(canvas, "level"));
		assertEquals(0L, board.score);
		assertEquals(0, board.getDropCount());
	}

	@Test
	public void anEmptyTopRowFinishesTheRoundAndTheLastLevelWrapsToTheFirst() {
		GameCanvas canvas = Phone.play();
		// The first clear moves from level index 0 to 1, whose slot 8 is empty; the second wraps
		// back to index 0, whose slot 8 holds colour 0.
		clearRound(canvas);
		Phone.waitFor("level 2", () -> (Integer) Phone.get(canvas, "level") == 1 && (Integer) Phone.get(canvas, "state") == 1);
		assertEquals("LEVEL1's first empty slot", null, Phone.slots(Phone.board(canvas))[8]);
		clearRound(canvas);
		Phone.waitFor("level 1", () -> (Integer) Phone.get(canvas, "level") == 0 && (Integer) Phone.get(canvas, "state") == 1);
		assertEquals(0, Phone.slots(Phone.board(canvas))[8].imageIndex);
	}

	@Test
	public void theCharacterTurnsAnxiousWithBallsInTheLowRows() {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		Phone.waitFor("the normal animation", () -> (Integer) Phone.get(canvas, "animState") == 1);
		// A ball placed straight into slot 60 switches the character to animation 4; removing it
		// brings back animation 1.
		Phone.slots(board)[60] = new Ball(board, 24, 123, 0);
		Phone.waitFor("the danger animation", () -> (Integer) Phone.get(canvas, "animState") == 4);
		Phone.slots(board)[60] = null;
		Phone.waitFor("the normal animation", () -> (Integer) Phone.get(canvas, "animState") == 1);
	}

	/** Pops the top row's slots 3 and 4 with a shot, the rest of the board emptied first. */
	private static void clearRound(GameCanvas canvas) {
		Board board = Phone.board(canvas);
		Ball[] slots = Phone.slots(board);
		for (int i = 0; i < slots.length; i++) {
			// Slots 3 and 4 stay so that, both set to colour 0, the colour-0 shot landing beside
			// them pops all three and empties the top row.
			if (slots[i] != null && i != 3 && i != 4) {
				board.manager.remove(slots[i]);
				slots[i] = null;
			}
		}
		slots[3].imageIndex = slots[4].imageIndex = 0;
		shoot(canvas, 0);
		Phone.waitFor("round finished", () -> (Integer) Phone.get(canvas, "state") == 2);
		assertTrue(board.isTopRowEmpty());
		Phone.waitFor("the round-finished animation", () -> (Integer) Phone.get(canvas, "animState") == 2);
	}

	/** Fires a ball of the colour straight up, once the shooter is ready, and waits for it to land. */
	private static void shoot(GameCanvas canvas, int colour) {
		Board board = Phone.board(canvas);
		// Waiting for shooter state 0 keeps the recolour and aim from touching a ball that is
		// still moving.
		Phone.waitFor("the shooter ready", () -> (Integer) Phone.get(board.shooter, "state") == 0);
		Ball ball = ball(board, "loadedBall");
		ball.imageIndex = colour;
		board.shooter.setAngle(17);
		Phone.hold(canvas.getKeyCode(Canvas.FIRE), "the shot", () -> ball(board, "loadedBall") != ball);
		land(board, ball);
	}

	/** Waits for the ball to land and returns its slot, checking that the ball sits on it. */
	private static int land(Board board, Ball ball) {
		// slotPosition packs x into the high 16 bits and y into the low 15; the ball has landed
		// when its posX and posY equal the board origin plus those.
		Phone.waitFor("the ball landed", () -> board.getLastSlot() >= 0 && ball.posX == board.originX
				+ (board.slotPosition(board.getLastSlot()) >> 16) && ball.posY == board.originY
				+ (board.slotPosition(board.getLastSlot()) & 0x7fff));
		return board.getLastSlot();
	}

	/** Holds the key until the condition holds and for five frames more, then lets it go. */
	private static void hold(GameCanvas canvas, int action, BooleanSupplier reached) {
		int key = canvas.getKeyCode(action);
		Phone.display().keyPressed(key);
		Phone.waitFor("the key's effect", reached);
		// Frames are counted by shotTimer falling; five below this value means five more frames
		// ran with the key down.
		int frame = (Integer) Phone.get(canvas, "shotTimer");
		Phone.waitFor("five frames", () -> (Integer) Phone.get(canvas, "shotTimer") <= frame - 5);
		assertTrue(reached.getAsBoolean());
		Phone.display().keyReleased(key);
	}

	private static Ball ball(Board board, String name) {
		return (Ball) Phone.get(board.shooter, name);
	}
}
