/*
 * Keeps a hexagonal grid of balls for one level and the geometry that maps slots to screen pixels.
 * Rows alternate between width and width-1 slots, stored row after row in one array, and
 * slotPosition, neighbor and the two row-lookup helpers all derive row and column from that
 * layout. A flying Ball calls hitsBall on each update and snapBall on contact; placeBall then
 * records the slot and flags STATE_LANDED for consumeShotState, and resolveMatches, given that
 * slot, pops a same-coloured group of three or more and drops whatever is no longer linked to the
 * top row. loadLevel must run first, since it sets the origin, sizes and shooter that the other
 * methods use.
 */
import java.util.Random;

public class Board
{
	public int width; // number of cells in the row
	public int rowCount; // number of rows before level fails
	public int gridRows; // total number of rows on the screen
	/**
	 * Size of slots, derived in the constructor from the alternating row layout.
	 */
	public int slotCount;
	public int screenHeight;
	private int dropCount; // number of times the ceiling has been lowered
	/**
	 * Indexed row by row: even rows take width slots, odd rows width-1 and sit 8 px further right;
	 * a null entry is an empty cell.
	 */
	private Ball slots[];
	public Shooter shooter;
	public SpriteManager manager;
	private int offsetX;
	private int offsetY;
	/**
	 * Pixel position of slot 0; originY moves down 14 px on each lowerCeiling.
	 */
	public int originX;
	public int originY;
	public int pixelWidth;
	public int pixelHeight;
	Random random;
	/**
	 * One flag per colour index, so ball colours counted here must be below 8.
	 */
	private boolean colorPresent[];
	private int colorCount; // number of colours in play
	private Neighbors scratch; // scratch data so we can reuse our Neighbors object
	private GameCanvas host; // to discover our midlet
	private SoundPlayer effects;
	/**
	 * Stays -1 until a ball is placed.
	 */
	private int lastSlot;
	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_LANDED = 2;
	/**
	 * Shooter.fire sets STATE_MOVING, placeBall sets STATE_LANDED, and consumeShotState reads and
	 * resets it.
	 */
	int shotState;

	public int totalLevels = 0;
	public long score = 0;
	public long pendingScore = 0;

	// limits of the game as a whole, not this board
	public Board(int screenWidth, int screenHeight, GameCanvas gc, int blockWidth, int blockRowCount) {
		scratch = new Neighbors();
		random = new Random();
		colorPresent = new boolean[ 8 ];
		lastSlot = -1;

		this.screenHeight = screenHeight;

		// calculate ideal board size
		int boardWidth = 16 + 16 * blockWidth + 16;
		int boardHeight = 16 + 16 + 14 * (blockRowCount -1) + 16;

		// center it horizontally and vertically
		offsetX = (screenWidth - boardWidth) / 2;
		offsetY = (screenHeight - boardHeight) / 2;

		// This overrides the vertical centring just computed, so only the horizontal offset takes
		// effect.
		offsetY = 0;
		width = blockWidth;
		rowCount = blockRowCount;
		gridRows = blockRowCount + 2;
		// Rows alternate width and width-1 slots, so each pair of rows holds 2*width-1, and an
		// unpaired last row holds width. Example: width 8 and rowCount 10 give 12 rows and
		// 6*15 = 90 slots.
		slotCount = gridRows / 2 * (2 * blockWidth - 1) + gridRows % 2 * blockWidth;
		host = gc;
		manager = new SpriteManager(gc);
		slots = new Ball[slotCount];
		effects = new SoundPlayer();
		shotState = Board.STATE_IDLE;
	}

	private void placeShooter()
	{
		if(shooter != null) {
			manager.remove(shooter);
		}


		// Centres the shooter horizontally on the grid and puts it 20 px above the grid's bottom
		// edge, which lies 14 px per row after the first plus one 16 px ball below originY.
		shooter = new Shooter(this, originX + 16 * width / 2 - 32, (originY + 14 * (rowCount - 1) + 16) - 20, effects);
		manager.add(shooter);
	}

	public void lowerCeiling()
	{
		// Past the last row this only logs; the drop still goes ahead.
		if(dropCount >= rowCount) {
			System.out.println("Broken: can't lower ceiling any further...");
		}

		dropCount++;
		// Balls move down together with originY, so slotPosition plus the new origin still matches
		// each ball's pixel position.
		for(int i = 0; i < slotCount; i++) {
			if(slots[i] != null) {
				slots[i].drop();
			}
		}

		originY += 14;
		pixelHeight = pixelHeight - 14;
	}

	public boolean isTopRowEmpty()
	{
		for (int i = 0; i < width; i++) {
			if (slots[i] != null) {
				return false;
			}
		}
		return true;
	}

	public boolean hasOccupiedBelowCeiling() {
		// Index of the first slot in row rowCount - dropCount. Example: width 8, rowCount 10 and
		// no drops give row 10 and 5*15 = 75; after one drop, row 9 gives 4*15 + 8 = 68.
		int i = (rowCount - dropCount) / 2 * (2 * width - 1) + ((rowCount - dropCount) % 2 != 0 ? width : 0);

		for(; i < slotCount; i++) {
			if(slots[i] != null) {
				// Finding such a ball also plays the game-over sound.
				effects.playOver();
				return true;
			}
		}

		return false;
	}

	public boolean hasLowBalls()
	{
		// Scans from the fixed slot 53 to the end, whatever the width.
		for(int i = 53; i < slotCount; i++) {
			if(slots[i] != null) {
				return true;
			}
		}

		return false;
	}

	public final int slotPosition(int slot)
	{
		int pairSize = 2 * width - 1;
		int pair = slot / pairSize;
		int offset = slot % pairSize;
		boolean evenRow = offset < width;
		// x goes in the upper 16 bits and y in the lower; + binds tighter than <<, so only the x
		// term is shifted, and callers unpack with >> 16 and & 0x7fff. Example: width 8, slot 10
		// is odd row 1, column 2, giving x = 8 + 32 = 40 and y = 14.
		return (2 * pair + (evenRow ? 0 : 1)) * 14 + ((evenRow ? 0 : 8) + 16 * (evenRow ? offset : offset - width) << 16);
	}

	public void countColors()
	{
		// Flags are cleared first so colours gone from the board stop counting.
		for(int i = 0; i < colorPresent.length; i++) {
			colorPresent[i] = false;
		}

		int count = 0;
		for(int i = 0; i < slotCount; i++) {
			if(slots[i] != null) {
				int color = slots[i].imageIndex;
				if(!colorPresent[color]) {
					count++;
					colorPresent[color] = true;
				}
			}
		}

		colorCount = count;
	}

	public int pickRandomColor()
	{
		// Returns -1 when the last countColors found no balls.
		if(colorCount == 0) {
			return -1;
		}

		// The mask makes the random value non-negative, so i falls in 0..colorCount-1, and the
		// loop returns the i-th present colour. Example: colours 1, 4 and 6 present with i = 2
		// skips 1 and 4 and returns 6.
		for(int i = (random.nextInt() & 0x7fffffff) % colorCount, j = 0; j < colorPresent.length; j++) {
			if(colorPresent[j]) {
				if(i == 0) {
					return j;
				}

				i--;
			}
		}

		// Reached only if colorCount exceeds the number of flags currently set.
		return 0;
	}

	public int getColorCount()
	{
		return colorCount;
	}

	public boolean hitsBall(int x, int y)
	{
		Neighbors neighbors = scratch;
		int relX = x - originX;
		int relY = y - originY;
		// Rows are 14 px apart; points above the origin start from row 0.
		int row = relY / 14;
		if(row < 0) {
			row = 0;
		}

		// Within the first 2 px of a row the row above still overlaps, so the scan starts one row
		// up.
		if(row > 0 && relY - row * 14 < 2) {
			row--;
		}

		// Checks up to three rows; each lookup yields at most two cells spanning relX, and
		// hitsPoint accepts a point within 15 px of a ball's position.
		for(int i = 0; i < 3 && row < gridRows; i++) {
			if(row % 2 == 0) {
				getEvenRowNeighbors(relX, row, neighbors);
			} else {
				getOddRowNeighbors(relX, row, neighbors);
			}

			if(neighbors.leftCell != null && neighbors.leftCell.hitsPoint(x, y)) {
				return true;
			}

			if(neighbors.rightCell != null && neighbors.rightCell.hitsPoint(x, y)) {
				return true;
			}

			row++;
		}

		return false;
	}

	void resolveMatches(int slot)
	{
		int popCount = 0;
		int fallCount = 0;
		// The placed slot's colour seeds the match, so that slot must hold a ball.
		int color = slots[slot].imageIndex;
		// Search flags left by the previous pass are cleared before the flood fill.
		for(int i = 0; i < slotCount; i++) {
			if(slots[i] != null) {
				slots[i].visited = false;
				slots[i].finished = false;
				slots[i].matched = false;
			}
		}

		// countConnected marks the group; three or more are taken off the grid and start popping,
		// while a smaller group stays in place.
		if(countConnected(slot, color) >= 3) {
			effects.playExp();
			for(int i = 0; i < slotCount; i++) {
				if(slots[i] != null && slots[i].matched) {
					Ball ball = slots[i];
					slots[i] = null;
					ball.startPopping();
					popCount++;
				}
			}

		}
		// Every remaining ball starts out floating; markConnected from each top-row ball clears
		// that on all balls linked to the ceiling, and whatever still floats is dropped.
		for(int i = 0; i < slotCount; i++) {
			if(slots[i] != null) {
				slots[i].visited = false;
				slots[i].finished = false;
				slots[i].floating = true;
			}
		}

		for(int i = 0; i < width; i++) {
			// A top-row ball already reached from an earlier one is skipped.
			if(slots[i] != null && slots[i].floating) {
				markConnected(i);
			}
		}

		for(int i = 0; i < slotCount; i++) {
			if(slots[i] != null && slots[i].floating) {
				Ball ball = slots[i];
				slots[i] = null;
				ball.startFalling();
				fallCount++;
			}
		}

		// Points come only from a pop; balls that fall without one leave pendingScore at 0.
		if(popCount > 0) {
			awardScore(popCount, fallCount);
		} else {
			pendingScore = 0;
		}
	}

	private void awardScore(int popCount, int fallCount)
	{
		// first work out how many points were earned by dropping balls
		int dropScore;
		// dropScore is 2^(n-1) for n fallen balls and stays at 0x10000 from 17 on, since 17
		// already yields 2^16. Example: 3 popped and 4 fallen give dropScore 8, so pendingScore =
		// 30 + 160 = 190, replacing any earlier value.
		if(fallCount >= 1 && fallCount < 18)
		{
			dropScore = 1;
			for(int i = 1; i < fallCount; i++) {
				dropScore *= 2;
			}
		} else
		if(fallCount >= 18) {
			dropScore = 0x10000;
		} else {
			dropScore = 0;
		}

		// now add points by popping the suckers
		pendingScore = popCount * 10 + dropScore * 20;
	}

	private void markConnected(int slot)
	{
		// Recursive flood through occupied neighbours; visited stops revisits, and reaching a ball
		// clears floating so it will not fall. Recursion depth can grow with the number of linked
		// balls.
		slots[slot].visited = true;
		slots[slot].floating = false;
		for(int n = 0; n < 6; n++) {
			int next = neighbor(slot, n);
			if(next > 0 && slots[next] != null && !slots[next].visited && !slots[next].finished) {
				markConnected(next);
			}
		}

		slots[slot].finished = true;
	}

	/**
	 * Counts same-coloured balls connected to the slot and marks them matched. A neighbour of
	 * another colour is visited but not expanded.
	 */
	private int countConnected(int slot, int color)
	{
		int count = 0;
		slots[slot].visited = true;
		if(slots[slot].imageIndex == color) {
			count++;
			slots[slot].matched = true;
			// Each same-coloured ball adds itself plus the counts returned from its unvisited
			// neighbours.
			for(int n = 0; n < 6; n++) {
				int next = neighbor(slot, n);
				if(next >= 0 && slots[next] != null && !slots[next].visited && !slots[next].finished) {
					count += countConnected(next, color);
				}
			}

		}
		slots[slot].finished = true;
		return count;
	}

	/**
	 * The direction is 0 left, 1 upper-left, 2 upper-right, 3 right, 4 lower-right, 5 lower-left.
	 * Returns -1 past any edge. Odd rows hold one fewer slot, so their right edge is width-2.
	 */
	private int neighbor(int slot, int direction)
	{
		// Row and column come from the same pair layout that slotPosition uses.
		int pairSize = 2 * width - 1;
		int pair = slot / pairSize;
		int offset = slot % pairSize;
		boolean evenRow = offset < width;
		int column = evenRow ? offset : offset - width;
		int row = 2 * pair + (evenRow ? 0 : 1);
		switch (direction) {
			case 0:
			if(column > 0) {
				return slot - 1;
			} else {
				return -1;
			}

			case 1:
			// Odd rows sit 8 px right, so an even row's upper neighbours are odd columns c-1 and c
			// at slot - width and slot - width + 1; even column 0 lacks the first and the last
			// even column the second. Example: width 8, slot 20 (row 2, column 5) has upper-left
			// 12 and upper-right 13.
			if(row <= 0 || (evenRow) && (!(column > 0))) {
				return -1;
			} else {
				return slot - width;
			}

			case 2:
			if(row <= 0 || (evenRow) && (!(column < width - 1))) {
				return -1;
			} else {
				return (slot - width) + 1;
			}

			case 3:
			if(column < width - (evenRow ? 1 : 2)) {
				return slot + 1;
			} else {
				return -1;
			}

			case 4:
			// The last grid row has no lower neighbours; the even-row edge rules mirror those for
			// the upper side.
			if(row >= gridRows - 1 || (evenRow) && (!(column < width - 1))) {
				return -1;
			} else {
				return slot + width;
			}

			case 5:
			if(row >= gridRows - 1 || (evenRow) && (!(column > 0))) {
				return -1;
			} else {
				return (slot + width) - 1;
			}

			default:
			System.out.println("Unknown adjacency requested...");
			return -1;
		}
	}

	/**
	 * Puts the ball into the empty candidate slot nearest (x, y) by squared distance. Ties go to
	 * the later candidate, and 99999 means no candidate was found.
	 */
	public void snapBall(Ball ball, int x, int y)
	{
		int bestDistance = 99999;
		int bestSlot = -1;
		Neighbors neighbors = scratch;
		int relX = x - originX;
		int relY = y - originY;
		// Rows are found exactly as in hitsBall, so both search the same three rows.
		int row = relY / 14;
		if(row < 0) {
			row = 0;
		}

		if(row > 0 && relY - row * 14 < 2) {
			row--;
		}

		for(int i = 0; i < 3 && row < gridRows; i++) {
			if(row % 2 == 0) {
				getEvenRowNeighbors(relX, row, neighbors);
			} else {
				getOddRowNeighbors(relX, row, neighbors);
			}

			// Only empty on-board slots are candidates; slotPosition gives their pixel offset from
			// the origin.
			if(neighbors.leftCell == null && neighbors.leftIndex != Neighbors.NO_SLOT) {
				int position = slotPosition(neighbors.leftIndex);
				int slotX = originX + (position >> 16);
				int slotY = originY + (position & 0x7fff);
				int dx = x - slotX;
				int dy = y - slotY;
				int distance = dx * dx + dy * dy;
				if(distance <= bestDistance) {
					bestDistance = distance;
					bestSlot = neighbors.leftIndex;
				}
			}

			if(neighbors.rightCell == null && neighbors.rightIndex != Neighbors.NO_SLOT) {
				int position = slotPosition(neighbors.rightIndex);
				int slotX = originX + (position >> 16);
				int slotY = originY + (position & 0x7fff);
				int dx = x - slotX;
				int dy = y - slotY;
				int distance = dx * dx + dy * dy;
				if(distance <= bestDistance) {
					bestDistance = distance;
					bestSlot = neighbors.rightIndex;
				}
			}

			row++;
		}

		if(bestDistance == 99999) {
			System.out.println("Couldn't find an empty slot for the ball...");
		}

		placeBall(ball, bestSlot);
	}

	public void setAllGray()
	{
		// The shooter's balls are blanked too, which also switches the shooter to its reloading
		// state.
		for(int i = 0; i < slotCount; i++) {
			if(slots[i] != null) {
				slots[i].imageIndex = Ball.COLOR_BLANK;
			}
		}

		shooter.setBallsGray();
	}

	public int getLastSlot()
	{
		return lastSlot;
	}

	public int consumeShotState()
	{
		int state;
		// STATE_LANDED is reported once and then reset to idle, so each landing is seen a single
		// time; other states are returned unchanged.
		if(shotState == Board.STATE_LANDED) {
			state = STATE_LANDED;
			shotState = STATE_IDLE;
		} else {
			state = shotState;
		}
		return state;
	}

	private void placeBall(Ball ball, int slot)
	{
		slots[slot] = ball;
		int position = slotPosition(slot);
		// setPosition also makes the ball idle and zeroes its velocity, so it stops flying.
		ball.setPosition(originX + (position >> 16), originY + (position & 0x7fff));
		ball.setLayer(2);
		// The slot is kept for getLastSlot and the landing is flagged for consumeShotState.
		lastSlot = slot;
		shotState = Board.STATE_LANDED;
	}

	private void getEvenRowNeighbors(int x, int row, Neighbors neighbors)
	{
		// Even-row column c starts at x = 16c; the next column is added only when x lies strictly
		// inside a column and one exists to its right. Example: x = 40 gives columns 2 and 3,
		// while x = 32 gives column 2 alone.
		int column = (x / 16);
		int rowStart = (row / 2) * (2 * width - 1);
		neighbors.leftIndex = column + rowStart;
		neighbors.leftCell = slots[neighbors.leftIndex];
		if(x != column * 16 && column < width - 1) {
			neighbors.rightIndex = (column + 1) + rowStart;
			neighbors.rightCell = slots[neighbors.rightIndex];
		} else {
			neighbors.rightIndex = Neighbors.NO_SLOT;
			neighbors.rightCell = null;
		}
	}

	private void getOddRowNeighbors(int x, int row, Neighbors neighbors)
	{
		// Odd rows start width slots into their pair and column c starts at x = 8 + 16c. Example:
		// x = 40 gives left column (40-8)/16 = 2 and right column (40+8)/16 = 3; an x below 8 has
		// no left cell.
		int rowStart = (row - 1) / 2 * (2 * width - 1) + width;
		if(x >= 8) {
			neighbors.leftIndex = (x - 8) / 16 + rowStart;
			neighbors.leftCell = slots[neighbors.leftIndex];
		} else {
			neighbors.leftIndex = Neighbors.NO_SLOT;
			neighbors.leftCell = null;
		}
		int column = (x + 8) / 16;
		if(x != column * 16 + 8 && column < width - 1) {
			neighbors.rightIndex = column + rowStart;
			neighbors.rightCell = slots[neighbors.rightIndex];
		} else {
			neighbors.rightIndex = Neighbors.NO_SLOT;
			neighbors.rightCell = null;
		}
	}

	public int getDropCount()
	{
		return dropCount;
	}

	public void loadLevel(int level) {
		int levelData[] = null;
		String levelString;
		Tokenizer tk;
		int levelLength;

		//total level
		String levelNum = null;

		// grab a level string
		if(totalLevels == 0) {
			// Read only while totalLevels is 0; an unparsable value is logged and leaves it at 0,
			// so the next load tries again.
			levelNum = host.midlet.getAppProperty("TOTAL_LEVEL");

			try{
				totalLevels = Integer.parseInt(levelNum);
			}catch(NumberFormatException n){
				System.out.println("TOTAL_LEVEL error");
			}
		}


		levelData = new int[slotCount];
		// The level property is a comma-separated list of integers in slot order, with -1 for an
		// empty cell; every token must parse as an integer.
		levelString =  host.midlet.getAppProperty("LEVEL" + level);
		// convert to an int array
		tk = new Tokenizer(levelString, ",");
		levelLength = 0;
		while(tk.hasNext()) {
			levelData[levelLength++] = Integer.parseInt(tk.next());
		}

		// create the balls
		System.out.println("Setting up level: " + level);

		// Origin, sizes and dropCount are reset here, undoing any ceiling drops, and must be set
		// before the shooter and balls are positioned from them.
		originX = offsetX + 16;
		originY = offsetY + 11;
		pixelWidth = width * 16;
		pixelHeight = 14 * (rowCount - 1) + 16;
		dropCount = 0;

		// place the shooter at the bottom of the screen
		placeShooter();

		// set all the other balls
		for(int i = 0; i < slotCount; i++) {
			if(i < levelLength) {
				if(levelData[i] == -1) {
					slots[i] = null;
				} else {
					int position = slotPosition(i);
					Ball ball = new Ball(this, originX + (position >> 16), originY + (position & 0x7fff), levelData[i]);
					slots[i] = ball;
					manager.add(ball);
				}
			} else {
				// Slots beyond the listed values stay empty.
				slots[i] = null;
			}
		}

		// Recounts colours so the shooter's random picks match the new level.
		countColors();
	}
}
