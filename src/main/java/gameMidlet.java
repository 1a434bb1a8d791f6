import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class gameMidlet extends MIDlet implements CommandListener  {
		
	private Display display;
	private GameCanvas gameCanvas;
	 
	public gameMidlet(){
		 	 display = Display.getDisplay(this);
			 gameCanvas =  new GameCanvas(this);
	 }

	protected void startApp() throws MIDletStateChangeException {
		System.out.println("In StartApp");
		display.setCurrent(gameCanvas);
		// Each call starts a game-loop thread, and a loop started before ends: one loop runs.
		gameCanvas.start();
	}

	protected void pauseApp() {
		gameCanvas.pause();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		System.out.println("In destoryApp");
		gameCanvas.pause();
	}

	public void commandAction(Command c, Displayable d)	{
	}

	/**
	 * Puts the game canvas back on the display and starts its loop again, as the exit screen's
	 * "Continue" asks.
	 */
	public void setGameCanvas(){
		display.setCurrent(gameCanvas);
		gameCanvas.start();
	}
	
	/**
	 * notifyDestroyed does not call destroyApp itself, so it is called here first to run the same
	 * cleanup.
	 */
	public void exitGame(){
		try{
			destroyApp(false);
		}catch(MIDletStateChangeException ignore){}
		notifyDestroyed();
	}
	
}
