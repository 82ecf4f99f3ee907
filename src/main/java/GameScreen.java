import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * This is the game view
 */
public class GameScreen extends GameCanvas
{
	/**
	 * Directions and fire are stored in softKeyState as these positive tags, soft keys as their
	 * raw codes -6 and -7, and 0 means nothing held, so the tags must stay positive and distinct.
	 */
	public static final byte TAG_UP= 1,TAG_DOWN= 6,TAG_LEFT= 2,TAG_RIGHT= 5,TAG_FIRE= 8;
	/**
	 * The display
	 */
	public static Display display;
	/**
	 * Graphics used to render
	 */
	public Graphics graphics;
	/**
	 * Tag of the soft key or direction key last pressed
	 */
	public static int softKeyState;
	/**
	 * Type of keys being used eg. alternate keys or native keys
	 */
	public byte keyMode = 0;//this is the default mode of the game
	/**
	 * Stepped by 20 between 0 and 100 in the menu's level screen
	 */
	public static int frameRate;
	
	/**
	 * Timer
	 */
	public static int timer;
	/**
	 * Subsate of main menu
	 */
	public static int menuState;
	/**
	 * Running flag
	 */
	public static boolean running = true;
	/**
	 * keyPressed:ACTION UP
	 */
	public static boolean upKey;
	/**
	 * keyPressed:ACTION DOWN
	 */
	public static boolean downKey;
	/**
	 * keyPressed:ACTION LEFT
	 */
	public static boolean leftKey;
	/**
	 * keyPressed:ACTION RIGHT
	 */
	public static boolean rightKey;
	/**
	 * keyPressed:ACTION FIRE
	 */
	public static boolean fireKey;
	//
	public static Random random;
	//used load images from the jar file
	public SpriteLoader spriteLoader;
	
	public static GameState state;
	public static int levelIndex;
	public static int hitCount, bestScore, lives;
	/**
	 * Constructor for GameScreen
	 * @param display
	 */
	public GameScreen(Display display)
	{
			super(false);
			setFullScreenMode(true);
			random = new Random();
			// Mode 0 is the default mapping; handleKey has tables only for modes 0 to 3, and any
			// other value ignores every key.
			keyMode = (byte) Integer.parseInt("0");		//number of key mode
			this.display = display;
			display.setCurrent(this);
			spriteLoader = new SpriteLoader();
			// GameCanvas graphics draw into the off-screen buffer; nothing shows until
			// flushGraphics is called.
			graphics = getGraphics();
			// 60 lies on the 20-step scale walked by the menu's volume screen, so that screen
			// starts by drawing bar frames 0 to 3.
			frameRate = 60;
			state = new GameState();
			// The font is set once on the shared buffer graphics, so every later text draw uses it
			// until changed.
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));						//this sets the font at startup
			try
			{
				// A failed load only prints its trace; the constructor still completes with the
				// screen already shown.
				Loader loader = new Loader(this);
				loader.load();
				loader = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}	
	/**
	 * Stores the tag when the key goes down, clears it when that key is released
	 */
	private void setSoftKey(boolean set, int keyMapping)
	{
		if(set)
		{
			softKeyState = keyMapping;
		}
		else
		{
			// A release clears the tag only if that same key is still recorded. If a second key
			// was pressed, releasing the first keeps the second key's tag.
			if(softKeyState == keyMapping)
			{
				softKeyState = 0;
			}
		}
	}	

	
		
	/**
	 * Sets the appropriate keys to be pressed down
	 */
	private void handleKey(int keyCode, boolean depressed)
	{
			// Each mode maps raw device key codes to the same flags and tags. Modes 1 and 2 turn
			// -21 and -22 into the -6 and -7 values the menus check, and mode 3 swaps -6 and -7.
			switch(keyMode)
			{
					case 0:
					{
							switch (keyCode)
							{
									case -6:
									{
										setSoftKey(depressed, -6);
									}
									break;
									
									case -7:
									{
										setSoftKey(depressed, -7);
									}
									break;
									
									// The number key and the negative code set the same flag, so
									// the numeric keypad and the direction keys both work.
									case Canvas.KEY_NUM2:
									case -1:
									{
										upKey = depressed;
										setSoftKey(depressed, TAG_UP);
									}
									break;
								
									case Canvas.KEY_NUM4:
									case -3:
									{
										leftKey = depressed;
										setSoftKey(depressed, TAG_LEFT);
									}
									break;

									case Canvas.KEY_NUM6:
									case -4:
									{
										rightKey = depressed;
										setSoftKey(depressed, TAG_RIGHT);
									}
									break;
									
									case Canvas.KEY_NUM8:
									case -2:
									{
										downKey = depressed;
										setSoftKey(depressed, TAG_DOWN);
									}
									break;
									
									case Canvas.KEY_NUM5:
									case -5:
									{
										fireKey = depressed;
										setSoftKey(depressed, TAG_FIRE);
									}
									break;
							}
						}
					break;
	
					case 1:
					{
							switch (keyCode)
							{
									case -21:
									{
										setSoftKey(depressed, -6);
									}
									break;
									
									case -22:
									{
										setSoftKey(depressed, -7);
									}
									break;

									// In this mode the negative codes are arranged differently: -6
									// is down, -5 right, -2 left and -20 fire.
									case Canvas.KEY_NUM2:
									case -1:
									{
										upKey = depressed;
										setSoftKey(depressed, TAG_UP);
									}
									break;

									case Canvas.KEY_NUM8:
									case -6:
									{
										downKey = depressed;
										setSoftKey(depressed, TAG_DOWN);
									}
									break;

									case Canvas.KEY_NUM6:
									case -5:
									{
										rightKey = depressed;
										setSoftKey(depressed, TAG_RIGHT);
									}
									break;
									
									case Canvas.KEY_NUM4:
									case -2:
									{
										leftKey = depressed;
										setSoftKey(depressed, TAG_LEFT);
									}
									break;
	
									case Canvas.KEY_NUM5:
									case -20:
									{
										fireKey = depressed;
										setSoftKey(depressed, TAG_FIRE);
									}
									break;
							}
					}
					break;
	
					case 2:
					{
							switch (keyCode)
							{
									case -21:
									{
										setSoftKey(depressed, -6);
									}
									break;
									
									case -22:
									{
										setSoftKey(depressed,  -7);
									}
									break;

									case Canvas.KEY_NUM2:
									case -1:
									{
										upKey = depressed;
										setSoftKey(depressed, TAG_UP);
									}
									break;

									case Canvas.KEY_NUM8:
									case -2:
									{
										downKey = depressed;
										setSoftKey(depressed, TAG_DOWN);
									}
									break;

									case Canvas.KEY_NUM6:
									case -4:
									{
										rightKey = depressed;
										setSoftKey(depressed, TAG_RIGHT);
									}
									break;
									
									case Canvas.KEY_NUM4:
									case -3:
									{
										leftKey = depressed;
										setSoftKey(depressed, TAG_LEFT);
									}
									break;

									case Canvas.KEY_NUM5:
									case -5:
									{
										fireKey = depressed;
										setSoftKey(depressed, TAG_FIRE);
									}
									break;
							}
					}
					break;
					
					case 3:
					{
							switch (keyCode)
							{
									case -6:
									{
										setSoftKey(depressed, -7);
									}
									break;
								
									case -7:
									{
										setSoftKey(depressed, -6);
									}
									break;

									case Canvas.KEY_NUM2:
									case -1:
									{
										upKey = depressed;
										setSoftKey(depressed, TAG_UP);
									}
									break;

									case Canvas.KEY_NUM8:
									case -2:
									{
										downKey = depressed;
										setSoftKey(depressed, TAG_DOWN);
									}
									break;

									case Canvas.KEY_NUM6:
									case -4:
									{
										rightKey = depressed;
										setSoftKey(depressed, TAG_RIGHT);
									}
									break;
									
									case Canvas.KEY_NUM4:
									case -3:
									{
										leftKey = depressed;
										setSoftKey(depressed, TAG_LEFT);
									}
									break;

									case Canvas.KEY_NUM5:
									case -5:
									{
										fireKey = depressed;
										setSoftKey(depressed, TAG_FIRE);
									}
									break;
							}
					}
					break;
			}
	}

	
	/**
	 * Determines the key mode you can use when you are playing with the keypad
	 */
	protected void keyPressed(int keyCode)
	{
		// Press and release share one mapping, so every flag set here is cleared by the matching
		// release.
		handleKey(keyCode, true);
	}
	/**
	 * Determines the key mode you can use when you are playing with the keypad
	 */	
	protected void keyReleased(int keyCode)
	{
		handleKey(keyCode, false);
	}
	/**This method is called by the platform to notify the application that it is no longer visible.
	 * This is called when the user switches to different application on the device.
	 */
	protected void hideNotify()
	{
		// Clearing the flags when the screen is hidden stops a key that was down at that moment
		// from staying set after return.
		resetKeys();
	}
	/**
	 * Releases all direction and fire keys; while in game it also raises the pause flag.
	 */
	public void resetKeys()
	{
		upKey = false;
		downKey = false;
		leftKey = false;
		rightKey = false;
		fireKey = false;
		
		// Only menuState 4 counts as in game for pausing; softKeyState is left unchanged here.
		if(menuState == 4)
		{
			GamePlay.paused = true;
		}
	}
}
