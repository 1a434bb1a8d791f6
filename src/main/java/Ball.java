// Ball - The Ball class is responsible for keeping track of the movement
// of an individual colored ball.  Balls can be stationary or moving.  The
// balls can be popped, or fall when they are cut loose.  The state of the
// ball controls its animation directly, setting both the
// frame to display and the speed at which to move between calls to update.
// The board tells the Ball when it's popped or falling so the Ball can move out
// of the way and get itself into a good state to be popped or dropped.

public class Ball extends GameObject
{
    public Ball(Board board, int x, int y, int color)
    {
        this(x, y, color);
	    this.board = board;
    }

    public Ball(int x, int y, int color)
    {
		posX = x;
		posY = y;
		imageIndex = color;
		type = 1;
		layer = 2;
		state = STATE_IDLE;
    }

    public void setPosition(int x, int y)
    {
		// Snapping goes through here, so a placed ball stops flying.
		state = STATE_IDLE;
		velocityY = 0;
		velocityX = 0;
		posX = x;
		posY = y;
    }

    public void drop()
    {
		posY += 14;
    }

    /**
     * True within 15 px (225 = 15 squared), so a shot just grazing a 16 px ball passes. Squared
     * distance avoids a square root.
     */
    public boolean hitsPoint(int x, int y)
    {
		int dx = x - posX;
		int dy = y - posY;
		return dx * dx + dy * dy < 225;
    }

    public void launch(int vX, int vY)
    {
		state = STATE_FLYING;
	    // Starts from the drawn x and y, which update copies from posX and posY.
	    fixedX = x * 100;
	    fixedY = y * 100;
	    speedX = vX;
	    speedY = vY;
    }

    public void startPopping()
    {
		state = STATE_POPPING;
		imageIndex = COLOR_FALLING;
		popTimer = MATCH_DELAY;
    }

    public void startFalling()
    {
		state = STATE_FALLING;
		velocityX = 0;
		velocityY = 0;
		delayTimer = MATCH_DELAY;
    }

    public int update()
    {
		int nextX;
		int nextY;

		switch(state) {
			// ignore
			case STATE_IDLE:
		    break;

			// flying through space
			case STATE_FLYING:

				// use fixed point (hundredths of a pixel) to deal with fractional numbers
				nextX = (int) (fixedX + speedX) / 100;
				nextY = (int) (fixedY + speedY) / 100;

				// detect and handle wall bounces
				long bounceX = fixedX + speedX;

				// we might have hit the left wall...
				if(nextX < board.originX)
				{
					// Reflects across the wall: 3 px past the left edge becomes 3 px inside, and
					// the fixed-point x and the speed flip to match.
					nextX = board.originX + (board.originX - nextX);
					bounceX = (board.originX * 2 * 100) - bounceX;
					speedX = -speedX;
				}
				// and maybe the right wall
				else if(nextX > board.originX + board.pixelWidth - 16) {
					// posX is the left edge of a 16 px ball, so the right limit is 16 px short of
					// the board edge.
					nextX = (board.originX + board.pixelWidth - 16) - (nextX - (board.originX + board.pixelWidth - 16));
					bounceX = ((board.originX + board.pixelWidth - 16) * 100) - (bounceX - ((board.originX + board.pixelWidth - 16) * 100));
					speedX = -speedX;
				}

				// OK we've bounced, now check for a collision with the top or another ball
				if(board.hitsBall(nextX, nextY)) {
					// yup, that's the end of this bouncing ride
				    board.snapBall(this, nextX, nextY);
				    break;
				}
				// Ball contact is tested before the ceiling. Either case snaps the ball, and
				// setPosition then stops it.
				if(nextY < board.originY) {
					// the ball's hit the ceiling
					board.snapBall(this, nextX, nextY);
				    break;
				}
				else {
					// this step didn't matter
					posX = nextX;
					posY = nextY;
					fixedY += speedY;
					fixedX = bounceX;
				}
		    break;

			// falling down to the ground
			case STATE_FALLING:
				// delayTimer counts from 3 down to -1, so the ball holds still for four updates.
				// Speed then grows by 6 per update, up to 24.
				if(delayTimer < 0) {
					if(velocityY < 20) {
						velocityY += 6;
					}
					posX += velocityX;
					posY += velocityY;
					if(posY > board.screenHeight) {
						manager.remove(this);
						// Returning 2 signals that the ball has left the manager. x and y are not
						// updated.
						return 2;
					}
				} else {
					delayTimer--;
				}
		    break;

			// popping
			case STATE_POPPING:
				// With the post-decrement, a timer starting at 3 removes the ball on the fifth
				// update.
				if(popTimer-- < 0) {
					manager.remove(this);
				    return 2;
				}
			    break;
		}

		x = posX;
		y = posY;
		return 0;
    }

    public int getState()
    {
	    return 0;
    }

    public static final int COLOR_FALLING = 8;
    public static final int COLOR_BLANK = 7;
    public static final int COLOR_EXTRA = 9;
    public boolean visited;
    public boolean finished;
    public boolean matched;
    public boolean floating;
    private int state;
    public static final int STATE_IDLE = 0;
    public static final int STATE_FLYING = 1;
    public static final int STATE_FALLING = 2;
    public static final int STATE_POPPING = 3;
    Board board;
    public int velocityX;
    public int velocityY;
    public int posX;
    public int posY;
    private long speedX; // hundredths of a pixel per update
    private long speedY; // hundredths of a pixel per update
    private long fixedX;
    private long fixedY;
    private static final int MATCH_DELAY = 3; // 3 frames
    private int popTimer;
    private int delayTimer;

}
