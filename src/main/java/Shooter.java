// Shooter - This class is responsible for keeping track of the loaded
// ball at the bottom of the screen and the next ball waiting beside it.
// The player rotates it and fires; the loaded ball is launched along the
// current angle and the next ball is moved into the loaded position.

public class Shooter extends GameObject
{
    public Shooter(Board board, int x, int y, SoundPlayer effects){
		this.x = x;
		this.y = y;
		layer = 1;
		type = 2;

		this.effects = effects;

		// store board pointer
		this.board = board;

		// setup coords for moving the ball
		aimX = x + 32 - 10;
		// aimX/aimY is where the loaded ball sits and startX/startY where the next ball waits, 27
		// px right of it and 16 px lower; update slides a ball from the second spot to the first.
		aimY = y + 24;
		startX = (x + 32) - 8 + 25;
		startY = y + 20 + 20;
    }

    public void setAngle(int angle)
    {
		// Not clamped here; fire gives zero velocity for an angle outside 0..34.
		this.angle = angle;
    }

    public void rotateRight()
    {
		// The angle runs from 0 to 34, the 35 steps of MAX_ANGLE.
		angle++;
		if(angle > 34) {
			angle = 34;
		}
    }

    public void rotateLeft()
    {
		angle--;
		if(angle < 0) {
			angle = 0;
		}
    }

    public void fire()
    {
		// Ignored while the next ball is still sliding into place.
		if(state != Shooter.STATE_FIRING){
			int velX = 0;
			int velY = 0;

			// Each pair is a direction of roughly 1000 hundredths of a pixel, about 10 px per Ball
			// update, with negative velY meaning up. Angle 17 fires straight up, lower angles lean
			// left and higher ones right, mirrored about 17; any other angle leaves both at zero.
			if(angle == 0) {
				velX = -1000;
				velY = -87;
			} else if(angle == 1) {
				velX = -985;
				velY = -174;
			} else if(angle == 2) {
				velX = -966;
				velY = -259;
			} else if(angle == 3) {
				velX = -940;
				velY = -342;
			} else if(angle == 4) {
				velX = -906;
				velY = -423;
			} else if(angle == 5) {
				velX = -866;
				velY = -500;
			} else if(angle == 6) {
				velX = -819;
				velY = -574;
			} else if(angle == 7) {
				velX = -766;
				velY = -643;
			} else if(angle == 8) {
				velX = -707;
				velY = -707;
			} else if(angle == 9) {
				velX = -643;
				velY = -766;
			} else if(angle == 10) {
				velX = -574;
				velY = -819;
			} else if(angle == 11) {
				velX = -500;
				velY = -866;
			} else if(angle == 12) {
				velX = -423;
				velY = -906;
			} else if(angle == 13) {
				velX = -342;
				velY = -940;
			} else if(angle == 14) {
				velX = -259;
				velY = -966;
			} else if(angle == 15) {
				velX = -174;
				velY = -985;
			} else if(angle == 16) {
				velX = -87;
				velY = -1000;
			} else if(angle == 17) {
				velX = 0;
				velY = -1000;
			} else if(angle == 18) {
				velX = 87;
				velY = -1000;
			} else if(angle == 19) {
				velX = 174;
				velY = -985;
			} else if(angle == 20) {
				velX = 259;
				velY = -966;
			} else if(angle == 21) {
				velX = 342;
				velY = -940;
			} else if(angle == 22) {
				velX = 423;
				velY = -906;
			} else if(angle == 23) {
				velX = 500;
				velY = -866;
			} else if(angle == 24) {
				velX = 574;
				velY = -819;
			} else if(angle == 25) {
				velX = 643;
				velY = -766;
			} else if(angle == 26) {
				velX = 707;
				velY = -707;
			} else if(angle == 27) {
				velX = 766;
				velY = -643;
			} else if(angle == 28) {
				velX = 819;
				velY = -574;
			} else if(angle == 29) {
				velX = 866;
				velY = -500;
			} else if(angle == 30) {
				velX = 906;
				velY = -423;
			} else if(angle == 31) {
				velX = 940;
				velY = -342;
			} else if(angle == 32) {
				velX = 966;
				velY = -259;
			} else if(angle == 33) {
				velX = 985;
				velY = -174;
			} else if(angle == 34) {
				velX = 1000;
				velY = -87;
			}

			// fire!
			effects.playFire();
			// The loaded ball flies off first; launch() then makes the next ball the loaded one
			// and starts sliding it to the aim spot.
			loadedBall.launch(velX, velY);

			launch();

			// set board state
			board.shotState = Board.STATE_MOVING;
		}
    }

	public void setBallsGray()
	{
	    if(loadedBall != null) {
			loadedBall.imageIndex = Ball.COLOR_BLANK;
	    }

	    if(nextBall != null) {
			nextBall.imageIndex = Ball.COLOR_BLANK;
	    }

	    // RELOADING idles in update just as READY does, and fire still accepts it.
	    state = STATE_RELOADING;
	}

    public void reload()
    {
	   state = STATE_READY;
	    // Angle 17 points straight up; colours are recounted so both new balls use colours still
	    // on the board.
	    setAngle(17);
	    board.countColors();
	    nextBall = new Ball(board, startX, startY, board.pickRandomColor());
	    manager.add(nextBall);
	    nextBall.setLayer(2);
	    loadedBall = new Ball(board, aimX, aimY, board.pickRandomColor());
	    manager.add(loadedBall);
	    loadedBall.setLayer(2);
    }

	public void reloadNext()
	{
	    board.countColors();
	    // One pick checks that any colour remains and a second chooses the ball; with an empty
	    // board no next ball is made and nextBall stays null.
	    if(board.pickRandomColor() >= 0) {
	    	nextBall = new Ball(board, startX, startY, board.pickRandomColor());
		    manager.add(nextBall);
		    nextBall.setLayer(2);
	    }
	}

    private void launch()
    {
		state = STATE_FIRING;
		animationStep = 0;
		// nextBall is cleared, so reloadNext must supply the following one.
		loadedBall = nextBall;
		nextBall = null;
    }

    public int update()
    {
		switch(state) {
			case STATE_READY:
			case STATE_RELOADING:
				break;

			case STATE_FIRING:
				// slide the next ball into the loaded position over 20 steps
				int slideX = animationStep * (aimX - startX) / 20 + startX;
				int slideY = animationStep * (aimY - startY) / 20 + startY;
				loadedBall.setPosition(slideX, slideY);
				// Step 20 puts the ball exactly on the aim spot and readies the shooter for
				// another shot.
				if(animationStep == 20) {
					state = STATE_READY;
				} else {
					animationStep++;
				}
				break;

			default:
				System.out.println("Shouldn't ever happen...");
				break;
		}

		return 0;
    }

    public int getState()
    {
	    return 0;
    }

    public int angle;
    private Ball nextBall;
    private Ball loadedBall;
    private int aimX;
    private int aimY;
    private int startX;
    private int startY;
    private Board board;
    private int state;
    private static final int STATE_READY = 0;
    private static final int STATE_FIRING = 1;
    private static final int STATE_RELOADING = 2;
    private int animationStep;
    public static final int MAX_ANGLE = 35;
    private SoundPlayer effects;

}
