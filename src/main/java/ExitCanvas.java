/*
 * Shows a plain canvas with Exit and Continue commands and routes them to the midlet: Continue
 * returns to the game through setGameCanvas, and Exit calls exitGame. The canvas registers itself
 * as its own command listener, and paint only draws a fixed label.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class ExitCanvas extends Canvas implements CommandListener
{
    ExitCanvas(gameMidlet midlet)
    {
        this.midlet = midlet;
        // Both commands share priority 1.
        exitCommand = new Command("Exit", Command.SCREEN, 1);
        continueCommand = new Command("Continue", Command.SCREEN, 1);
        addCommand(exitCommand);
        addCommand(continueCommand);
        setCommandListener(this);
    }

    /**
     * Empty hooks; nothing in this class calls them.
     */
    void onExit()
    {
    }

    void onResume()
    {
    }

    protected void paint(Graphics g)
    {
        g.drawString("exitCanvas:", 10, 10, 0);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Commands are matched by identity against the two made in the constructor; any other
        // command is ignored.
        if(command == continueCommand)
        {
            System.out.println("continue: set backGameCanvas");
            midlet.setGameCanvas();
        }else
        if(command == exitCommand)
        {
            midlet.exitGame();
        }
    }

    private gameMidlet midlet;
    private Command exitCommand;
    private Command continueCommand;
}
