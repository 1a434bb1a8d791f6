import java.util.Random;

public class Board
{
	public int width; // number of cells in the row
	public int rowCount; // number of rows before level fails
	public int gridRows; // total number of rows on the screen
	public int slotCount;
	public int screenHeight;
	private int dropCount; // number of times the ceiling has been lowered
	private Ball slots[];
	public Shooter shooter;
	public SpriteManager manager;
	private int offsetX;
	private int offsetY;
	public int originX;
	public int originY;
	public int pixelWidth;
	public int pixelHeight;
	Random random;
	private boolean colorPresent[];
	private int colorCount; // number of colours in play
	private Neighbors scratch; // scratch data so we can reuse our Neighbors object
	private GameCanvas host; // to discover our midlet
	private SoundPlayer effects;
	private int lastSlot;
	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_LANDED = 2;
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

		// This overrides the vertical centring, so the board always starts at the top and only
		// horizontal centring applies.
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


		// Uses originX and originY, so loadLevel sets those before calling this.
		shooter = new Shooter(this, originX + 16 * width / 2 - 32, (originY + 14 * (rowCount - 1) + 16) - 20, effects);
		manager.add(shooter);
	}

	public void lowerCeiling()
	{
		if(dropCount >= rowCount) {
			System.out.println("Broken: can't lower ceiling any further...");
		}

		dropCount++;
		for(int i = 0; i < slotCount; i++) {
			if(slots[i] != null) {
				slots[i].drop();
			}
		}

		// Moves the grid down one 14 px row, together with every ball.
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
		// This is the first slot of row rowCount-dropCount. Row r starts at r/2*(2*width-1), plus
		// width when r is odd. Example: width 8, rowCount 10 and dropCount 2 give slot 60.
		int i = (rowCount - dropCount) / 2 * (2 * width - 1) + ((rowCount - dropCount) % 2 != 0 ? width : 0);

		for(; i < slotCount; i++) {
			if(slots[i] != null) {
				effects.playOver();
				return true;
			}
		}

		return false;
	}

	public boolean hasLowBalls()
	{
		for(int i = 53; i < slotCount; i++) {
			if(slots[i] != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Packs x into the high 16 bits and y into the low bits, both relative to the origin. Callers
	 * unpack with >>16 and &0x7fff. Rows are 14 px apart and odd rows shift 8 px right. Example:
	 * with width 8, slot 9 is odd row 1, column 1, so x is 24 and y is 14.
	 */
	public final int slotPosition(int i)
	{
		int j = 2 * width - 1;
		int k = i / j;
		int l = i % j;
		boolean flag = l < width;
		return (2 * k + (flag ? 0 : 1)) * 14 + ((flag ? 0 : 8) + 16 * (flag ? l : l - width) << 16);
	}

	public void countColors()
	{
		for(int i = 0; i < colorPresent.length; i++) {
			colorPresent[i] = false;
		}

		int j = 0;
		// imageIndex must be 0..7 to fit colorPresent. Gray balls (7) count as a colour.
		for(int k = 0; k < slotCount; k++) {
			if(slots[k] != null) {
				int l = slots[k].imageIndex;
				if(!colorPresent[l]) {
					j++;
					colorPresent[l] = true;
				}
			}
		}

		colorCount = j;
	}

	public int pickRandomColor()
	{
		// -1 means no balls remain.
		if(colorCount == 0) {
			return -1;
		}

		// The mask makes the random value non-negative before the modulo, then the i-th present
		// colour is returned. Example: with colours 1, 4 and 6 present, i = 2 gives 6. Needs
		// countColors since the last board change.
		for(int i = (random.nextInt() & 0x7fffffff) % colorCount, j = 0; j < colorPresent.length; j++) {
			if(colorPresent[j]) {
				if(i == 0) {
					return j;
				}

				i--;
			}
		}

		return 0;
	}

	public int getColorCount()
	{
		return colorCount;
	}

	public boolean hitsBall(int i, int j)
	{
		// Shares the scratch object with snapBall, so the two must not overlap.
		Neighbors neighbors = scratch;
		int k = i - originX;
		int l = j - originY;
		int i1 = l / 14;
		if(i1 < 0) {
			i1 = 0;
		}

		// Within 2 px below a row boundary the scan starts one row higher, so the row still being
		// touched is checked. Up to three rows are scanned.
		if(i1 > 0 && l - i1 * 14 < 2) {
			i1--;
		}

		for(int j1 = 0; j1 < 3 && i1 < gridRows; j1++) {
			if(i1 % 2 == 0) {
				getEvenRowNeighbors(k, i1, neighbors);
			} else {
				getOddRowNeighbors(k, i1, neighbors);
			}

			if(neighbors.leftCell != null && neighbors.leftCell.hitsPoint(i, j)) {
				return true;
			}

			if(neighbors.rightCell != null && neighbors.rightCell.hitsPoint(i, j)) {
				return true;
			}

			i1++;
		}

		return false;
	}

	void resolveMatches(int i)
	{
		int j = 0;
		int k = 0;
		int l = slots[i].imageIndex;
		// Flags must be cleared before each flood fill. visited and finished stop revisits.
		for(int i1 = 0; i1 < slotCount; i1++) {
			if(slots[i1] != null) {
				slots[i1].visited = false;
				slots[i1].finished = false;
				slots[i1].matched = false;
			}
		}

		// Only groups of three or more of the landed ball's colour pop, and the landed ball itself
		// counts.
		if(countConnected(i, l) >= 3) {
			effects.playExp();
			for(int j1 = 0; j1 < slotCount; j1++) {
				if(slots[j1] != null && slots[j1].matched) {
					Ball ball1 = slots[j1];
					slots[j1] = null;
					ball1.startPopping();
					j++;
				}
			}

		}
		// Every ball starts as floating. Anything reachable from the top row is then cleared, and
		// whatever remains falls.
		for(int k1 = 0; k1 < slotCount; k1++) {
			if(slots[k1] != null) {
				slots[k1].visited = false;
				slots[k1].finished = false;
				slots[k1].floating = true;
			}
		}

		for(int l1 = 0; l1 < width; l1++) {
			if(slots[l1] != null && slots[l1].floating) {
				markConnected(l1);
			}
		}

		for(int i2 = 0; i2 < slotCount; i2++) {
			if(slots[i2] != null && slots[i2].floating) {
				Ball ball2 = slots[i2];
				slots[i2] = null;
				ball2.startFalling();
				k++;
			}
		}

		// Dropped balls score only when something popped in the same shot. Otherwise the pending
		// score resets.
		if(j > 0) {
			awardScore(j, k);
		} else {
			pendingScore = 0;
		}
	}

	private void awardScore(int popCount, int dropCount)
	{
		// first work out how many points were earned by dropping balls
		int dropScore;
		// Doubles per dropped ball: 1 drop scores 1 and 4 drops score 8. The value reaches 0x10000
		// at 17 and stays there. Example: 3 popped and 4 dropped give 30 + 160 = 190.
		if(dropCount >= 1 && dropCount < 18)
		{
			dropScore = 1;
			for(int i = 1; i < dropCount; i++) {
				dropScore *= 2;
			}
		} else
		if(dropCount >= 18) {
			dropScore = 0x10000;
		} else {
			dropScore = 0;
		}

		// now add points by popping the suckers
		pendingScore = popCount * 10 + dropScore * 20;
	}

	private void markConnected(int i)
	{
		slots[i].visited = true;
		slots[i].floating = false;
		for(int n = 0; n < 6; n++) {
			int j = neighbor(i, n);
			if(j > 0 && slots[j] != null && !slots[j].visited && !slots[j].finished) {
				markConnected(j);
			}
		}

		slots[i].finished = true;
	}

	/**
	 * Counts same-coloured balls connected to slot i and marks them matched. A neighbour of
	 * another colour is visited but not expanded.
	 */
	private int countConnected(int i, int j)
	{
		int k = 0;
		slots[i].visited = true;
		if(slots[i].imageIndex == j) {
			k++;
			slots[i].matched = true;
			for(int n = 0; n < 6; n++) {
				int l = neighbor(i, n);
				if(l >= 0 && slots[l] != null && !slots[l].visited && !slots[l].finished) {
					k += countConnected(l, j);
				}
			}

		}
		slots[i].finished = true;
		return k;
	}

	/**
	 * Direction j is 0 left, 1 upper-left, 2 upper-right, 3 right, 4 lower-right, 5 lower-left.
	 * Returns -1 past any edge. Odd rows hold one fewer slot, so their right edge is width-2.
	 */
	private int neighbor(int i, int j)
	{
		int k = 2 * width - 1;
		int l = i / k;
		int i1 = i % k;
		boolean flag = i1 < width;
		int j1 = flag ? i1 : i1 - width;
		int k1 = 2 * l + (flag ? 0 : 1);
		switch (j) {
			case 0:
			if(j1 > 0) {
				return i - 1;
			} else {
				return -1;
			}

			case 1:
			if(k1 <= 0 || (flag) && (!(j1 > 0))) {
				return -1;
			} else {
				return i - width;
			}

			case 2:
			if(k1 <= 0 || (flag) && (!(j1 < width - 1))) {
				return -1;
			} else {
				return (i - width) + 1;
			}

			case 3:
			if(j1 < width - (flag ? 1 : 2)) {
				return i + 1;
			} else {
				return -1;
			}

			case 4:
			if(k1 >= gridRows - 1 || (flag) && (!(j1 < width - 1))) {
				return -1;
			} else {
				return i + width;
			}

			case 5:
			if(k1 >= gridRows - 1 || (flag) && (!(j1 > 0))) {
				return -1;
			} else {
				return (i + width) - 1;
			}

			default:
			System.out.println("Unknown adjacency requested...");
			return -1;
		}
	}

	/**
	 * Puts the ball into the empty candidate slot nearest (i, j) by squared distance. Ties go to
	 * the later candidate, and 99999 means no candidate was found.
	 */
	public void snapBall(Ball ball, int i, int j)
	{
		int k = 99999;
		int l = -1;
		Neighbors neighbors = scratch;
		int i1 = i - originX;
		int m = j - originY;
		int j1 = m / 14;
		if(j1 < 0) {
			j1 = 0;
		}

		if(j1 > 0 && m - j1 * 14 < 2) {
			j1--;
		}

		for(int k1 = 0; k1 < 3 && j1 < gridRows; k1++) {
			if(j1 % 2 == 0) {
				getEvenRowNeighbors(i1, j1, neighbors);
			} else {
				getOddRowNeighbors(i1, j1, neighbors);
			}

			if(neighbors.leftCell == null && neighbors.leftIndex != Neighbors.NO_SLOT) {
				int l1 = slotPosition(neighbors.leftIndex);
				int j2 = originX + (l1 >> 16);
				int l2 = originY + (l1 & 0x7fff);
				int j3 = i - j2;
				int l3 = j - l2;
				int l4 = j3 * j3 + l3 * l3;
				if(l4 <= k) {
					k = l4;
					l = neighbors.leftIndex;
				}
			}

			if(neighbors.rightCell == null && neighbors.rightIndex != Neighbors.NO_SLOT) {
				int i2 = slotPosition(neighbors.rightIndex);
				int k2 = originX + (i2 >> 16);
				int i3 = originY + (i2 & 0x7fff);
				int k3 = i - k2;
				int i4 = j - i3;
				int j4 = k3 * k3 + i4 * i4;
				if(j4 <= k) {
					k = j4;
					l = neighbors.rightIndex;
				}
			}

			j1++;
		}

		if(k == 99999) {
			System.out.println("Couldn't find an empty slot for the ball...");
		}

		placeBall(ball, l);
	}

	public void setAllGray()
	{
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

	/**
	 * Reports STATE_LANDED only once, then returns to idle. Other states pass through unchanged.
	 */
	public int consumeShotState()
	{
		int i;
		if(shotState == Board.STATE_LANDED) {
			i = STATE_LANDED;
			shotState = STATE_IDLE;
		} else {
			i = shotState;
		}
		return i;
	}

	private void placeBall(Ball ball, int i)
	{
		slots[i] = ball;
		int j = slotPosition(i);
		ball.setPosition(originX + (j >> 16), originY + (j & 0x7fff));
		ball.setLayer(2);
		// Records the landing slot for getLastSlot.
		lastSlot = i;
		shotState = Board.STATE_LANDED;
	}

	/**
	 * The column is x/16. The right cell is checked only when x lies between columns and a next
	 * column exists.
	 */
	private void getEvenRowNeighbors(int i, int j, Neighbors neighbors)
	{
		int k = (i / 16);
		int l = (j / 2) * (2 * width - 1);
		neighbors.leftIndex = k + l;
		neighbors.leftCell = slots[neighbors.leftIndex];
		if(i != k * 16 && k < width - 1) {
			neighbors.rightIndex = (k + 1) + l;
			neighbors.rightCell = slots[neighbors.rightIndex];
		} else {
			neighbors.rightIndex = Neighbors.NO_SLOT;
			neighbors.rightCell = null;
		}
	}

	/**
	 * Odd rows sit 8 px right and hold width-1 slots. There is no left cell below x = 8, and
	 * columns come from x-8 and x+8.
	 */
	private void getOddRowNeighbors(int i, int j, Neighbors neighbors)
	{
		int k = (j - 1) / 2 * (2 * width - 1) + width;
		if(i >= 8) {
			neighbors.leftIndex = (i - 8) / 16 + k;
			neighbors.leftCell = slots[neighbors.leftIndex];
		} else {
			neighbors.leftIndex = Neighbors.NO_SLOT;
			neighbors.leftCell = null;
		}
		int l = (i + 8) / 16;
		if(i != l * 16 + 8 && l < width - 1) {
			neighbors.rightIndex = l + k;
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

	public void loadLevel(int l) {
		int levelData[] = null;
		String levelString;
		Tokenizer tk;
		int levelLength;

		//total level
		String levelNum = null;

		// grab a level string
		if(totalLevels == 0) {
			// Read only while totalLevels is 0. If parsing fails it stays 0 and the property is
			// read again on the next load.
			levelNum = host.midlet.getAppProperty("TOTAL_LEVEL");

			try{
				totalLevels = Integer.parseInt(levelNum);
			}catch(NumberFormatException n){
				System.out.println("TOTAL_LEVEL error");
			}
		}


		levelData = new int[slotCount];
		// The LEVEL property must exist and list at most slotCount comma-separated numbers. -1
		// leaves a slot empty, and slots past the list are empty.
		levelString =  host.midlet.getAppProperty("LEVEL" + l);
		// convert to an int array
		tk = new Tokenizer(levelString, ",");
		levelLength = 0;
		while(tk.hasNext()) {
			levelData[levelLength++] = Integer.parseInt(tk.next());
		}

		// create the balls
		System.out.println("Setting up level: " + l);

		// Layout must be reset before placeShooter, which positions itself from originX and
		// originY.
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
					int j = slotPosition(i);
					Ball ball = new Ball(this, originX + (j >> 16), originY + (j & 0x7fff), levelData[i]);
					slots[i] = ball;
					manager.add(ball);
				}
			} else {
				slots[i] = null;
			}
		}

		// Lets pickRandomColor choose only colours on the new board.
		countColors();
	}
}
