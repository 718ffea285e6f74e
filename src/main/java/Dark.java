import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. It owns the game canvas and its worker thread, and routes every command from
 * the canvas and the top-ten forms.
 */
public class Dark extends MIDlet
    implements CommandListener
{
    public cnv c;
    public static Command helpCommand = new Command("About", Command.HELP, 3);
    public static Command exitCommand = new Command("Exit", Command.EXIT, 2);
    public static Command startCommand = new Command("Start", Command.OK, 1);
    public static Command okCommand = new Command("Ok", Command.OK, 1);
    public static Command commandShowTopTen = new Command("Top 10", Command.SCREEN, 2);
    public String url;
    public Thread t;

    /**
     * Building the canvas loads all images and lays out the grid, so the screen size is read at
     * this point.
     */
    public Dark()
    {
        c = new cnv();
    }

    protected void destroyApp(boolean unconditional)
    {
        // Ends the game's thread, which would otherwise keep looping after the MIDlet is gone.
        c.gameover = true;
        Display.getDisplay(this).setCurrent(null);
    }

    protected void pauseApp()
    {
    }

    protected void startApp()
    {
        c.addCommand(exitCommand);
        c.addCommand(startCommand);
        c.addCommand(helpCommand);
        c.addCommand(commandShowTopTen);
        c.addCommand(okCommand);
        Display.getDisplay(this).setCurrent(c);
        // run() loops until c.gameover is set, so one thread serves one game; each restart starts
        // a fresh thread. startApp runs again on resume, when the game's thread may still run.
        if(t == null || !t.isAlive())
        {
            t = new Thread(c);
            t.start();
        }
        c.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == exitCommand)
        {
            destroyApp(true);
            notifyDestroyed();
        }
        if(command == startCommand)
        {
            // A game still running ends first, so that one thread serves the canvas. gameover must
            // be false before the new thread starts, or run() would return at once.
            c.gameover = true;
            try
            {
                t.join();
            }
            catch(InterruptedException ex) { }
            c.gameover = false;
            c.hazir();
            t = new Thread(c);
            t.start();
            c.setCommandListener(this);
        }
        // Uses the same okCommand as the game, so Ok on this screen is dispatched by the screen
        // it was chosen on.
        if(command == commandShowTopTen)
        {
            c.h.showTopTenScreen();
            c.h.toptenScreen.addCommand(okCommand);
            c.h.toptenScreen.setCommandListener(this);
            Display.getDisplay(this).setCurrent(c.h.toptenScreen);
        }
        if(command == helpCommand)
        {
            url = "http://wap.example";
            try
            {
                platformRequest(url);
            }
            catch(Exception exception) { }
        }
        if(command == okCommand)
        {
            // During a game, Ok only returns to the canvas. After game over, the action depends on
            // the screen it was chosen on: canvas, then name form, then list. (A host may show its
            // command menu as the current screen meanwhile.)
            if(c.gameover)
            {
                if(displayable == c)
                {
                    // Qualifies when h.score is at least the stored tenth score. A tie counts.
                    if(c.h.checkIfTopTenScore())
                    {
                        c.h.showTopTenForm();
                        c.h.toptenForm.addCommand(okCommand);
                        c.h.toptenForm.setCommandListener(this);
                        Display.getDisplay(this).setCurrent(c.h.toptenForm);
                    } else
                    {
                        Display.getDisplay(this).setCurrent(c);
                    }
                } else
                if(displayable == c.h.toptenForm)
                {
                    // The entry is stored with h.score, which cnv copies over when the game ends.
                    c.h.setRecord(c.h.nickInput.getString());
                    c.h.showTopTenScreen();
                    c.h.toptenScreen.addCommand(okCommand);
                    c.h.toptenScreen.setCommandListener(this);
                    Display.getDisplay(this).setCurrent(c.h.toptenScreen);
                } else
                if(displayable == c.h.toptenScreen)
                {
                    Display.getDisplay(this).setCurrent(c);
                    // Forms are dropped here and rebuilt on their next show.
                    c.h.helpScreen = null;
                    c.h.toptenForm = null;
                    c.h.toptenScreen = null;
                    c.gameover = false;
                    c.hazir();
                    t = new Thread(c);
                    t.start();
                    c.setCommandListener(this);
                }
            } else
            {
                Display.getDisplay(this).setCurrent(c);
                c.h.helpScreen = null;
                c.h.toptenForm = null;
                c.h.toptenScreen = null;
            }
        }
    }
}
