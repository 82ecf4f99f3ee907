import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
	/**
	 * The game view (what the player sees)
	 */
	private MainCanvas gameScreen;
	/**
	 * Static instance of the MIDlet
	 */
	public static Midlet instance;
	/**
	 * Constructor
	 */
	public Midlet()
	{
		// Held in a static field so menu code can call platformRequest and exitApp without a
		// reference being passed in.
		instance = this;
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	protected void pauseApp()
	{
	}

	protected void startApp()
	{
		// startApp also runs on every resume, so the screen is built only on the first start.
		if(gameScreen == null)
		{
			gameScreen = new MainCanvas(Display.getDisplay(this));
		}
		System.gc();
	}
	/**
	 * Releases the game state and exits the MIDlet
	 */
	public void exitApp()
	{
		// Dropping the static reference lets the game state be collected before the MIDlet ends.
		if( MainCanvas.scoreStore != null )
			MainCanvas.scoreStore = null;
		
		//destroys the application
		try {
			destroyApp( true );
		} catch(Exception e) {
		}
		
		
		//Finally , we notify to cause immediate destruction
		notifyDestroyed();
	}
}
