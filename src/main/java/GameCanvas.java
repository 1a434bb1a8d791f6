/*
 * Runs the game on one thread: each tick of about 50 ms does one step of the current state, draws
 * into an off-screen image and asks for a repaint, and paint copies that image to the screen
 * shifted by shake. Key handlers only set or clear flags in keysPressed, which the loop reads on
 * its next tick. SpriteManager.renderFrame builds each game frame by calling the draw methods here
 * in a fixed order. pause ends the loop after its current tick, and start begins a new one.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable  {
	 
	public gameMidlet midlet;
	private int width;
	private int height;
	private Image buffer;
	private Graphics graphics;
	
	/**
	 * The numbers also pick the animation: drawAnimation copies state into animState, so running
	 * (1), round finished (2) and game over (3) each pick a frame set, while 4 picks the set shown
	 * when hasLowBalls holds.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_ROUND_FINISH = 2;
	private static final int STATE_OVER = 3;
	private static final int STATE_PAUSE = 4;
	private static final int STATE_TITLE = 5;
	private int state = STATE_TITLE;
	
	private Board game;
	/**
	 * Horizontal pixel offset used by paint; reset to 0 on each running tick and set to plus or
	 * minus one while the ceiling is about to drop.
	 */
	private int shake = 0;
	private int level = 0;
	private int bonusTimer = 0;
	
	/**
	 * Counters rise once per drawn frame and are divided by 5 to pick an image, so each image
	 * stays up for five frames.
	 */
	private int moFrame = 0;
	private int mcFrame = 0;
	private int mnFrame = 0;
	private int frameTick = 0;
	private int mdFrame = 0;
	private static final int MO_FRAME_COUNT = 3;
	private static final int MN_FRAME_COUNT = 4;
	private static final int MC_FRAME_COUNT = 4;
	private static final int MD_FRAME_COUNT = 3;
	private int animState = 0;

	private Image[] moImages = new Image[MO_FRAME_COUNT];
	private Image[] mcImages = new Image[MC_FRAME_COUNT];
	private Image[] mnImages = new Image[MN_FRAME_COUNT];
	private Image[] mdImages = new Image[MD_FRAME_COUNT];

	/**
	 * Indexed by imageIndex for objects of type 1, so that index must stay within 0 to 8.
	 */
	private Image[] blockImages = new Image[9];
	/**
	 * Indexed by the shooter's angle in drawObject, so the angle must stay within 0 to 34.
	 */
	private Image[] arrowImages = new Image[35];
	private Image background;
	private Image gameOverImage;
	private Image roundFinishImage;
	private Image stoneImage;
	private Image titleImage;
	private Image scoreImage;
	private Image[] digitImages = new Image[10];

	private final int keyCount = 3;
	// left, right, fire
	private boolean[] keysPressed = new boolean[keyCount];
	// The one game-loop thread; run() goes on only while it is this one.
	private volatile Thread loop;
	// The loop's timers and counters outlive a pause, so a resume carries on where play stopped.
	private int shotTimer = 0;
	private int gameOverTimer = 0;
	private int tickCount = 0;
	private int roundFinishTimer = 0;
	private int shakeDir = 1;
	
	public GameCanvas(gameMidlet midlet)	{
			this.midlet = midlet;
			loadImages();
	}

	/**
	 * A thread already running sees loop no longer equal to itself and leaves run() after its
	 * current tick.
	 */
	public void start(){
		loop = new Thread(this);
		loop.start();
	}

	public void pause(){
		loop = null;
		SoundPlayer.stopAll();
	}

	public void run() {
		Thread current = Thread.currentThread();


		try {
			while (loop == current) {
				long tickTime = 50;
				long startTime = System.currentTimeMillis();
				switch (state) {
					case STATE_TITLE:
						graphics.drawImage(titleImage, 0, 0, 20);
						this.repaint();
						if(keysPressed[0]){
							state = STATE_LOADING;
						}
						break;
					case STATE_LOADING:
						// level is the level's index, while game.score holds the points.
						game.manager.clear(); 
						// The manager is cleared first, so it holds only what this level loads.
						game.loadLevel(level);
						game.shooter.reload();
						game.manager.renderFrame();
						tickCount = 0;
						// An idle shooter fires by itself on the 102nd idle tick (the
						// post-decrement lets 100 down to 0 pass), about 5 seconds; holding fire
						// shoots at once.
						shotTimer = 100;
						state = STATE_RUNNING;
						mdFrame = moFrame = mcFrame = mnFrame = frameTick = 0;
						// keyReleased clears flags only while running, so keys held from the title
						// or the last round would otherwise act here.
						for(int i = 0;i < keyCount;i++)
							keysPressed[i] = false;
						break;
					case STATE_RUNNING:
						shake = 0;
						if(keysPressed[0] || keysPressed[1]){
							if (keysPressed[0]){
								game.shooter.rotateLeft();
							}else{
								game.shooter.rotateRight();
							}
						}
						// Any other shot state makes run() return, which ends the loop.
						switch (game.consumeShotState()) {
							case Board.STATE_MOVING:
								break;
							case Board.STATE_IDLE:
								if(shotTimer-- >= 0){
									if(!keysPressed[2])
										break;
								}
								game.shooter.fire();
								shotTimer = 100;
								break;
							case Board.STATE_LANDED:
								game.resolveMatches(game.getLastSlot());
								game.shooter.reloadNext();
								game.countColors();
								// tickCount counts landed shots here: the seventh lowers the
								// ceiling and restarts the count, so shots 1 to 6 leave it in
								// place.
								tickCount++;
								if(tickCount % 7 == 0){
									game.lowerCeiling();
									tickCount = 0;
								}
								if(game.hasOccupiedBelowCeiling()){
									game.setAllGray();
									gameOverTimer = 80;
									state = STATE_OVER;
								}
								// Checked after the game-over test, so a round that is both over
								// and cleared ends as STATE_ROUND_FINISH.
								if(game.isTopRowEmpty()){
									roundFinishTimer = 40;
									state = STATE_ROUND_FINISH;
								}
								break;
							default:
								return;
						}
						// shake the screen shortly before the ceiling drops
						if(tickCount == 5 || tickCount == 6){
							// Flipping each tick jitters the picture one pixel each way while
							// tickCount is 5 or 6, until the shot that drops the ceiling.
							shakeDir = -shakeDir;
							shake = shakeDir;
						}
						game.manager.renderFrame();
						break;
					case STATE_ROUND_FINISH:
						if(roundFinishTimer-- < 0){
							// After the wait the next level loads, wrapping from the last level
							// back to index 0.
							if(++level >= game.totalLevels)
								level = 0;
							state = STATE_LOADING;
						}
						game.manager.renderFrame();
						break;
					case STATE_OVER:
						if(gameOverTimer-- < 0){
							state = STATE_LOADING;
							game.score = 0;
							level = 0;
						}
						game.manager.renderFrame();
						break;
				}
				// Only the rest of the 50 ms is slept: a tick that took 30 ms sleeps 20, one of 50
				// ms or more does not sleep.
				long consuming = System.currentTimeMillis() - startTime;
				if (consuming < tickTime) {
					synchronized (this) {
						Thread.sleep(tickTime - consuming);
					}
				}
			}
		} catch (InterruptedException e) {
			// The catch lies outside the while, so an interrupted sleep ends the loop.
			System.out.println("exec in run:"+e);
		}
	}

	private void loadImages(){
		width = this.getWidth();
		height = this.getHeight();
		buffer = Image.createImage(width, height);
		graphics = buffer.getGraphics();
		System.out.println("CanvasWidth:"+width);
		System.out.println("CanvasHeight:"+height);

		game = new Board(width, height, this, 8, 10);

    // One try covers every image, so a failed load leaves that image and all after it unloaded.
    try{
		background = Image.createImage("/bg.png");
			for(int i = 0; i < 9; i++)blockImages[i] = Image.createImage("/b"+i+".png");
			for(int i = 0; i < 35; i++){
				// Names are two digits from 1: index 0 loads /arrow01.png, index 9 loads
				// /arrow10.png.
				if(i < 9)arrowImages[i] = Image.createImage("/arrow0"+(i+1)+".png");
				else arrowImages[i] = Image.createImage("/arrow"+(i+1)+".png");
			}
			for(int i = 0; i < 10; i++)digitImages[i] = Image.createImage("/"+i+".png");
			gameOverImage = Image.createImage("/game_over.png");
			roundFinishImage = Image.createImage("/round_finish.png");
			stoneImage = Image.createImage("/stone.png");
			titleImage = Image.createImage("/title.png");
			for(int i = 0; i < MO_FRAME_COUNT; i++)moImages[i] = Image.createImage("/mo_0"+(i+1)+".png");
			for(int i = 0; i < MN_FRAME_COUNT; i++)mnImages[i] = Image.createImage("/mn_0"+(i+1)+".png");
			for(int i = 0; i < MC_FRAME_COUNT; i++)mcImages[i] = Image.createImage("/mc_0"+(i+1)+".png");
			for(int i = 0; i < MD_FRAME_COUNT; i++)mdImages[i] = Image.createImage("/md_0"+(i+1)+".png");
			scoreImage = Image.createImage("/score.png");
	   } catch(IOException e){
		   System.out.println("error in load png:"+e);
	   }
	}
	
	/**
	 * Repeated multiplication, for example power(10, 3) = 1000; the long keeps 10 to the eighth in
	 * range.
	 */
	private long power(int a, int b){
		if(b == 0)return 1;
		long p = 1;
		for(int i = 0; i < b; i++)p*=a;
		return p;
	}
	
	public void drawBackground(){
		graphics.drawImage(background, 0, 0, 20);
	}

	public void drawLevel(){
		// Shows level+1 as the level number, in two digits with a blank tens place. Example: level
		// 11 shows "12"; from 100 on, only the last two digits show.
		int tens = (level+1)%100/10;
		int ones = (level+1)%10;
		if(tens != 0)
			graphics.drawImage(digitImages[tens], 98, 197, 20);
		graphics.drawImage(digitImages[ones], 110, 197, 20);
	}
	
	// draws the score of up to 8 digits without leading zeros
	public void drawNumber(int x, int y){
		boolean blankBefore = true;
		for(int i = 8; i > 0; i--){
			// The digit in place i is score mod 10^i divided by 10^(i-1); score 4070 gives 4, 0,
			// 7, 0 for i = 4 down to 1, and all four are drawn because only zeros before the first
			// nonzero digit are skipped.
			int digit = (int)(game.score%power(10, i)/power(10, i-1));
			if(digit != 0)blankBefore = false;
			// The ones place always draws, so a score of 0 shows one 0; each drawn digit moves 12
			// px right.
			if(!blankBefore || i == 1){
				graphics.drawImage(digitImages[digit], x, y, 20);
				x+=12;
			}
		}
	}
	
	public void drawBonus(){
		if(game.pendingScore > 0) {
			// The bonus shows while bonusTimer counts 0 to 19; the next call adds it to score, so
			// the score on screen changes only after the bonus text goes.
			if(bonusTimer++ < 20) {
				graphics.setColor(0xffffff00);
				graphics.drawString("+ "+game.pendingScore, 70, 100, 20);
			} else {
				game.score += game.pendingScore;
				game.pendingScore = 0;
				bonusTimer = 0;
			}
		}
	}
	
	public void drawOverlay(){
		if(state == STATE_OVER){
			graphics.drawImage(gameOverImage, 33, 80, 20);
			graphics.drawImage(scoreImage, 22, 100, 20);
			drawNumber(80, 100);
		}else if(state == STATE_ROUND_FINISH)
			graphics.drawImage(roundFinishImage, 27, 80, 20);
	}
	
	public void drawAnimation(){
		// Each case draws one frame, then sets animState from state for the next, so a state
		// change shows one frame late.
		switch(animState){
			case 1:
				graphics.drawImage(mnImages[mnFrame/5], 40, 157, 20);
				// Post-increment: once frameTick passes 100 the set steps every frame until all 20
				// steps are shown, then frameTick resets, so about 101 still frames come between
				// plays.
				if(frameTick++ >= 100){
					mnFrame++;
					if(mnFrame >= MN_FRAME_COUNT*5){
						mnFrame = 0;
						frameTick = 0;
					}
				}
				if(game.hasLowBalls()){
					animState = 4;
				} else {
					animState = state;
				}
				break;
			case 2:
				graphics.drawImage(mcImages[mcFrame/5], 40, 157, 20);
				mcFrame++;
				if(mcFrame >= MC_FRAME_COUNT*5)mcFrame = 0;
				animState = state;
				break;
			case 3:
				graphics.drawImage(moImages[moFrame/5], 40, 157, 20);
				moFrame++;
				if(moFrame >= MO_FRAME_COUNT*5)moFrame = 0;
				animState = state;
				break;
			case 4:
				graphics.drawImage(mdImages[mdFrame/5], 40, 157, 20);
				mdFrame++;
				if(mdFrame >= MD_FRAME_COUNT*5)mdFrame = 0;
				if(game.hasLowBalls()){
					// A game ending while hasLowBalls holds switches the next frame to the
					// game-over set.
					animState = state == STATE_OVER ? 3 : 4;
				} else {
					animState = state;
				}
				break;
			default:
				animState = state;
				break;
		}
	}
	
	public void drawStones(){
		int x = 24;
		int drops = game.getDropCount(), y = 0;
		// Draws one stone per ceiling drop so far, 14 px apart, starting at y 11.
		for(int i = 0; i < drops; i++){
			y = 11 + i*14;
    		graphics.drawImage(stoneImage, x, y, 20);
		}
	}
	
	public void drawObject(GameObject object){
		// Type 1 draws blockImages by imageIndex, type 2 must be a Shooter drawn by its angle, and
		// other types draw nothing.
		if(object.type == 1) {
			graphics.drawImage(blockImages[object.imageIndex], object.x, object.y, 20);
		} else if(object.type == 2) {
			Shooter shooter = (Shooter)object;
			graphics.drawImage(arrowImages[shooter.angle], shooter.x, shooter.y, 20);
		}
	}

	public void paint(Graphics g) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, the anchor used for every drawImage here.
		g.drawImage(buffer, shake, 0, 20);
	}
	
	public void keyPressed(int keyCode) {
			// left and right soft keys
			switch(keyCode) {
					// From any state, before other key handling: the game pauses and the exit
					// screen asks whether to leave.
					case -6:
					case -7:
							pause();
							Display.getDisplay(midlet).setCurrent(new ExitCanvas(midlet));
							return;
					default:
							break;
			}
			// On the title screen any other key sets the left flag, which the loop reads as start;
			// in loading, round-finish and game-over states keys are ignored.
			if(state == STATE_TITLE){
				keysPressed[0] = true;
			}else if(state == STATE_RUNNING){
				switch (this.getGameAction(keyCode) ) {
					case LEFT:
						keysPressed[0] = true;
						break;
					case RIGHT:
						keysPressed[1] = true;
						break;
					case FIRE:
						keysPressed[2] = true;
						break;
						
				}
			}
	}

	public void keyReleased(int keyCode) {
		// Flags left set outside the running state are cleared when the next level loads.
		if(state == STATE_RUNNING){
			switch (this.getGameAction(keyCode) ) {
				case Canvas.LEFT:
					keysPressed[0] = false;
					break;
				case Canvas.RIGHT:
					keysPressed[1] = false;
					break;
				case Canvas.FIRE:
					keysPressed[2] = false;
					break;
					
			}
		}
	}

}
