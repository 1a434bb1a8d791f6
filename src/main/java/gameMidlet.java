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
		// Each call starts a new game-loop thread, and pause() leaves the running loop untouched.
		gameCanvas.start2();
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
