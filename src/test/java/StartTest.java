/*
 * Checks the game as it first appears: start shows the title (state 5) on a 220-pixel-high canvas
 * tied to its MIDlet, and one key loads level 1 from the comma-separated LEVEL0 app property, with
 * slot positions offset by (24, 11).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void thePhoneStartsTheMidletOnTheTitle() {
		gameMidlet midlet = Phone.start();
		GameCanvas canvas = (GameCanvas) Phone.current();
		assertEquals("the MIDlet's canvas", midlet, canvas.midlet);
		assertEquals("title", 5, Phone.get(canvas, "state"));
		assertEquals("full screen", 220, canvas.getHeight());
	}

	@Test
	public void aKeyOnTheTitleLoadsLevelOne() {
		GameCanvas canvas = Phone.play();
		Board board = Phone.board(canvas);
		String[] level = canvas.midlet.getAppProperty("LEVEL0").split(",");
		Ball[] slots = Phone.slots(board);
		for (int i = 0; i < slots.length; i++) {
			// Slots past the list's end count as colour -1; any negative colour means the slot
			// must be empty.
			int colour = i < level.length ? Integer.parseInt(level[i]) : -1;
			if (colour < 0) {
				assertNull("slot " + i, slots[i]);
			} else {
				assertEquals("slot " + i, colour, slots[i].imageIndex);
				int xy = board.slotPosition(i);
				assertEquals(24 + (xy >> 16), slots[i].x);
				assertEquals(11 + (xy & 0x7fff), slots[i].y);
			}
		}
		List<String> colours = Arrays.asList(level);
		// The loaded and next balls must use colours that occur in the level's list.
		for (String ball : new String[] {"loadedBall", "nextBall"})
			assertTrue(ball, colours.contains("" + ((Ball) Phone.get(board.shooter, ball)).imageIndex));
		assertEquals(0L, board.score);
		assertEquals("level index", 0, Phone.get(canvas, "level"));
	}
}
