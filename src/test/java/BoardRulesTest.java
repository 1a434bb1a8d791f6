import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the play rests on, on a Board built on the running game's canvas with level 1. */
public class BoardRulesTest {

	private static GameCanvas canvas;

	@BeforeClass
	public static void startThePhone() {
		Phone.start();
		canvas = (GameCanvas) Phone.current();
	}

	private static Board level1() {
		Board board = new Board(176, 220, canvas, 8, 10);
		board.loadLevel(0);
		return board;
	}

	@Test
	public void neighboursStopAtTheGridsEdges() {
		Board board = level1();
		// left, upper-left, upper-right, right, lower-right, lower-left
		int[][] expected = {
				{0, -1, -1, -1, 1, 8, -1}, // even row, left end
				{7, 6, -1, -1, -1, -1, 14}, // even row, right end
				{8, -1, 0, 1, 9, 16, 15}, // odd row, left end
				{14, 13, 6, 7, -1, 22, 21}, // odd row, right end
				{19, 18, 11, 12, 20, 27, 26}, // even row, inside
				{83, -1, 75, 76, 84, -1, -1}, // bottom row
				{89, 88, 81, 82, -1, -1, -1}};
		for (int[] row : expected) {
			int[] got = new int[7];
			got[0] = row[0];
			for (int d = 0; d < 6; d++)
				got[d + 1] = Phone.neighbor(board, row[0], d);
			assertArrayEquals("slot " + row[0], row, got);
		}
	}

	@Test
	public void aBallSnapsToTheNearestEmptySlot() {
		Board board = level1();
		Ball ball = new Ball(board, 0, 0, 6);
		// nearest is slot 26 (80, 53), taken; then 33 (72, 67) before 34 (88, 67)
		board.snapBall(ball, 76, 57);
		assertEquals(33, board.getLastSlot());
		assertSame(ball, Phone.slots(board)[33]);
		assertEquals(72, ball.posX);
		assertEquals(67, ball.posY);
		assertEquals(Board.STATE_LANDED, board.consumeShotState());
		assertEquals(Board.STATE_IDLE, board.consumeShotState());
		// at the ceiling, in an emptied top slot
		Phone.slots(board)[5] = null;
		board.snapBall(ball, 24 + 5 * 16 + 3, 9);
		assertEquals(5, board.getLastSlot());
		// an odd row count ends in a full row: the last slot of 11 rows is 82
		Board odd = new Board(176, 220, canvas, 8, 9);
		odd.snapBall(ball, 7 * 16 + 2, 10 * 14 + 2);
		assertEquals(82, odd.getLastSlot());
	}

	@Test
	public void popsScoreTenAndFallsDoubleUpToACap() {
		Board board = level1();
		Class<?>[] ints = {int.class, int.class};
		long[][] cases = {{3, 0, 30}, {3, 4, 30 + 160}, {1, 17, 10 + 0x10000 * 20}, {1, 18, 10 + 0x10000 * 20}};
		for (long[] c : cases) {
			Phone.call(board, "awardScore", ints, (int) c[0], (int) c[1]);
			assertEquals(c[0] + " popped, " + c[1] + " fell", c[2], board.pendingScore);
		}
		// a pair of its colour is not enough: nothing pops, nothing scores
		Ball ball = new Ball(board, 0, 0, 1), other = new Ball(board, 0, 0, 1);
		board.snapBall(ball, 24, 67);
		board.snapBall(other, 40, 67);
		board.resolveMatches(board.getLastSlot());
		assertSame(ball, Phone.slots(board)[30]);
		assertSame(other, Phone.slots(board)[31]);
		assertEquals(0L, board.pendingScore);
	}

	@Test
	public void theCeilingLineRisesWithEachDrop() {
		// {drops, last slot above the line, first slot below it}
		int[][] cases = {{1, 67, 68}, {2, 59, 60}};
		for (int[] c : cases) {
			for (int slot = 1; slot <= 2; slot++) {
				Board board = level1();
				for (int i = 0; i < c[0]; i++)
					board.lowerCeiling();
				Phone.slots(board)[c[slot]] = new Ball(board, 0, 0, 0);
				assertEquals(c[0] + " drops, slot " + c[slot], slot == 2, board.hasOccupiedBelowCeiling());
			}
		}
	}

	@Test
	public void colourPicksComeFromTheBoardAndNoneFromAnEmptyOne() {
		Board board = level1();
		board.countColors();
		assertEquals(4, board.getColorCount());
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 400; i++)
			seen[board.pickRandomColor()] = true;
		assertArrayEquals(new boolean[] {true, true, true, true}, seen);
		Arrays.fill(Phone.slots(board), null);
		board.countColors();
		assertEquals(-1, board.pickRandomColor());
	}
}
