/*
 * Runs the main menu as a frame loop on the caller's thread: init loads the sprites and enters
 * runLoop, which every sleepMs milliseconds calls update, clears the screen to black and calls
 * render while state is below 8. update is a state machine driven by the static key flags and
 * keyAction of MainCanvas: 0 intro wipe, 1 menu, 2 volume, 3 and 4 slide-in screens with their own
 * subStates, 5 closing wipe, 6 exit confirmation and 7 exit page. Closing through state 5 releases
 * the sprites, sets finished and sets MainCanvas.gameState to 3, which ends the loop. All drawing
 * goes to gameScreen's graphics and is shown by gameScreen.flushGraphics.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class is for rendering/updating the menu and any other state the game is in
 */
public class MenuScreen extends GameCanvas
{
	MainCanvas gameScreen;
	Graphics graphics;
	boolean finished;
	int sleepMs;	//delay in ms

	
	Sprite menuBackground;
	Sprite bar;
	Sprite playButton;
	Sprite logo;
	Sprite menuText;
	Sprite volumeBackground;
	Sprite volumeBar;
	Sprite lastPage;
	Sprite exitConfirm;
	Sprite yesButton;
	Sprite noButton;
	Sprite sureSprite;
	Sprite returnExitSprite;
	
	int wipeOffset;		//offset in pixels for wiping effect 
	int menuSelection;	// Menu Selection: Index
	int arrowOffset;
	int state;			//State it is currently in 
	Sprite directionArrow;	// Arrow which points at the selected menu entry
	int bobOffset;
	boolean bobUp;
	int subState;
	Sprite endScreen;
	Sprite helpText;
	Sprite[] carSprites;
	int[] carLane;		//lane index
	int[] carSpeed;	//lane speed
	
	Random random;
	int originX;	//this is the relative origin
	int originY;	//this is the relative origin
	
	int screenWidth;
	int screenHeight;
	
	public MenuScreen(MainCanvas gameScreen)
	{
		super(false);
		random = new Random();
		this.gameScreen = gameScreen;
		// Borrowing gameScreen's graphics means every frame is drawn into that canvas's buffer, so
		// this canvas's own buffer is never what is flushed.
		this.graphics = gameScreen.graphics;
		setFullScreenMode(true);
	}
	
	/**
	 * Initializes menu values
	 */
	public void init()
	{
		sleepMs = 30;

		state = 0;			//(intro sequence)
		// Entry 4 is the one that fire turns into state 5, which closes the menu.
		menuSelection = 4;//(last entry selected by default)
		wipeOffset = 0;
		
		originX = 0;
		originY = 0;
		
		screenWidth = gameScreen.getWidth();
		screenHeight = gameScreen.getHeight();
		
		menuBackground = gameScreen.spriteFactory.createSprite("/menubg.png");
		bar = gameScreen.spriteFactory.createSprite("/bar.png");
		playButton = gameScreen.spriteFactory.createSprite("/e7play.png");

		bar.setPosition(originX,originY);
		// The background starts at the bar's right edge, so the two sprites sit side by side
		// without overlapping.
		menuBackground.setPosition(bar.getX() + bar.getWidth(), originY);
		playButton.setPosition(bar.getX(), bar.getY() + 2);
		
		logo = gameScreen.spriteFactory.createSprite("/logo.png");
		logo.setPosition(originX+screenWidth-logo.getWidth(),originY+(screenHeight-logo.getHeight())/2);
		
		//menu entry texts, 5 normal frames followed by 5 highlighted frames
		menuText = gameScreen.spriteFactory.createSpriteByFrames("/menutxt.png",5,2);
		
		//this is the volume UI 
		volumeBackground  = gameScreen.spriteFactory.createSprite("/volbg.png");
		volumeBar = gameScreen.spriteFactory.createSpriteByFrames("/volbar.png",1,6);
		//put it in the middle as always
		volumeBackground.setPosition(originX+(screenWidth-volumeBackground.getWidth())/2,originY+(screenHeight-volumeBackground.getHeight())/2);
		
		lastPage = gameScreen.spriteFactory.createSprite("/lastWap.png");
		lastPage.setPosition(originX+(screenWidth-lastPage.getWidth())/2, originY+(screenHeight-lastPage.getHeight())/2);

		exitConfirm = gameScreen.spriteFactory.createSprite("/Exitsure.png");
		exitConfirm.setPosition(originX+(screenWidth-exitConfirm.getWidth())/2, originY+(screenHeight-exitConfirm.getHeight())/2);
		noButton = gameScreen.spriteFactory.createSprite("/no.png");
		yesButton = gameScreen.spriteFactory.createSprite("/yes.png");
		yesButton.setPosition(originX,originY);
		noButton.setPosition(originX, originY + screenHeight - noButton.getHeight());
		
		returnExitSprite = gameScreen.spriteFactory.createSprite("/returnexit.png");
		sureSprite = gameScreen.spriteFactory.createSprite("/sure.png");
		sureSprite.setPosition(originX,originY);
		returnExitSprite.setPosition(originX, originY + screenHeight- noButton.getHeight());
		
		directionArrow = gameScreen.spriteFactory.createSprite("/direct.png");
		// This is only a starting point; drawArrow slides the arrow toward the selected entry on
		// every frame that the menu is drawn.
		directionArrow.setPosition(logo.getX()-menuText.getWidth(),menuText.getY()+menuText.getHeight()+bobOffset);
		endScreen = gameScreen.spriteFactory.createSprite("/end1.png");
		helpText = gameScreen.spriteFactory.createSprite("/helptxt.png");
		//These artwork sprites are centered on the screen
		endScreen.setPosition(originX+(screenWidth-endScreen.getWidth())/2,originY+(screenHeight-endScreen.getHeight())/2);
		helpText.setPosition(originX+(screenWidth-helpText.getWidth())/2, originY+(screenHeight-helpText.getHeight())/2);
		
		carSprites = new Sprite[6];
		carSpeed = new int[6];
		carLane = new int[6];
		
		for(int i = 0; i < 6; i++)
		{
			//loads each car image from a custom index
			//this means we can have bgcar0.png, bgcar1.png, bgcar2.png ... etc.
			carSprites[i] = gameScreen.spriteFactory.createSprite("/bgcar"+i+".png");
			resetCar(i);
		}
		
		// init does not return until the loop ends, which happens only after releaseSprites sets
		// finished.
		runLoop();	//starts the loop 
	}
	
	/**
	 * Menu loop, runs until the menu sprites are released
	 */
	public void runLoop()
	{
		while(!finished)
		{
			update();
			clearBackground();
			
			if(state < 8)
			{
				/*
				 * nothing is drawn once the menu has closed (state 8)
				 */
				render();
			}
			
			try
			{
				Thread.sleep(sleepMs);
			}
			catch(InterruptedException iex){}
		}
	}
	
	/**
	 * Resets the car according to the index
	 */
	private void resetCar(int i)
	{
		// Math.abs of a remainder by 10 gives lanes 0 to 9, and speeds come out as 1 to 6; lane 3,
		// for example, puts the car 21 pixels right of the bar, starting 0 to 99 pixels below the
		// bottom edge.
		carLane[i] = Math.abs(random.nextInt()%10);
		carSpeed[i] = 1+ Math.abs(random.nextInt()%6);
		carSprites[i].setPosition(bar.getX()+bar.getWidth() + 7*carLane[i],originY+screenHeight+Math.abs(random.nextInt()%100));
	}
	
	/**
	 * Update method that takes care of what the menu does 
	 */
	public void update()
	{
		// bobOffset climbs by 2 and falls by 1, so the arrows move up fast and settle slowly; from
		// 0 it runs -1, 1, 3 … 11, then back down 10, 9 … 0 before turning again.
		if(bobUp)
		{
			bobOffset+= 2;
		}
		else
		{
			bobOffset--;
		}

		if(bobOffset >= 10)
		{
			bobUp = false;
		}
		else if(bobOffset <= 0)
		{
			bobUp = true;
		}
		
		//Menu Slide Animation
		if(state == 0)
		{
			// Each frame adds 12, so on a screen 320 pixels high the offset reaches 324 after 27
			// frames and the menu opens on the following frame.
			if(wipeOffset > gameScreen.getHeight())
			{
				state = 1;
				wipeOffset = 0;
			}
			else
			{
				wipeOffset += 12;
			}
		}
	
		//Main Menu
		if(state == 1)
		{
			if(arrowOffset > 0)
			{
				arrowOffset -= 5;
				directionArrow.move(3,0);
			}
			
			// Each flag is cleared once it has been read, so one press moves the selection a
			// single step, wrapping between 0 and 4.
			if(MainCanvas.rightPressed)
			{
				menuSelection++;
				
				if( menuSelection > 4 )
				{
					menuSelection = 0;
				}
				MainCanvas.rightPressed = false;
			}
			
			if( MainCanvas.leftPressed )
			{
				menuSelection--;
				
				if( menuSelection < 0 )
				{
					menuSelection = 4;
				}
				MainCanvas.leftPressed = false;
			}
			if(MainCanvas.firePressed)
			{
				// Entry 0 opens the exit confirmation, 1 the help screen (state 4), 2 the end
				// screen (state 3), 3 asks the platform to open a web page and then exits even if
				// that request failed, and 4 closes the menu.
				switch (menuSelection) 
				{
					case 0:
					{
						state = 6;
					}
					break;
					
					case 1:
					{
						state = 4;
						wipeOffset = 0;
						subState = 0;
					}
					break;
		
					case 2:
					{
						state = 3;
						wipeOffset = 0;
						subState = 0;
					}
					
					break;
					case 3:
					{
						try
						{
							Midlet.instance.platformRequest("http://portal.example/more");
						}
						catch (ConnectionNotFoundException ex)
						{
							ex.printStackTrace();
						}
						Midlet.instance.exitApp();
					}
					break;
					case 4:
					{
						state = 5;
					}
					break;
				}
				
				MainCanvas.firePressed = false;
			}
		}
		
		//Volume
		if(state == 2)
		{
			// Up lowers and down raises the volume in steps of 20, staying within 0 to 100 when it
			// starts at a multiple of 20.
			if(MainCanvas.upPressed)
			{
				if(gameScreen.volume > 0)
				{
					gameScreen.volume-=20;
				}
				MainCanvas.upPressed = false;
			}
			
			if(MainCanvas.downPressed)
			{
				if(gameScreen.volume < 100)
				{
					gameScreen.volume+=20;
				}
				
				MainCanvas.downPressed = false;
			}
			
			if(MainCanvas.firePressed)
			{
				state = 1;
				MainCanvas.firePressed = false;
			}
		}

		// Four phases: horizontal wipe (wipeOffset 0 to 12, so 13 frames), vertical wipe until
		// past the screen height, a wait for keyAction -7, then another horizontal wipe. It
		// returns to state 0, so the intro wipe replays, with entry 2 selected.
		if( state == 3 )
		{
			if( subState == 0 )
			{
				if( wipeOffset > 11 )
				{
					wipeOffset = 0;
					subState = 1;
				}
				else
				{
					wipeOffset++;
				}
			}
			
			if( subState == 1 )
			{
				if( wipeOffset > gameScreen.getHeight() )
				{
					wipeOffset = 0;
					subState = 2;
				}
				else
				{
					wipeOffset += 12;
				}
			}
			
			if( subState == 2 )
			{
				// keyAction is cleared so the same press is not read again on the next frame.
				if( MainCanvas.keyAction == -7 )
				{
					MainCanvas.keyAction = 0;
					subState = 3;
				}
			}
			
			if( subState == 3 )
			{
				if( wipeOffset > 11 )
				{
					wipeOffset = 0;
					state = 0;
					menuSelection = 2;
				}
				else
				{
					wipeOffset++;
				}
			}
		}

		// Same phases as state 3, but for the help screen; it returns with entry 1 selected.
		if( state == 4 )
		{
			if( subState == 0 )
			{
				if( wipeOffset > 11 )
				{
					wipeOffset = 0;
					subState = 1;
				}
				else
				{
					wipeOffset++;
				}
			}
			
			if( subState == 1 )
			{
				if( wipeOffset > gameScreen.getHeight() )
				{
					wipeOffset = 0;
					subState = 2;
				}
				else
				{
					wipeOffset += 12;
				}
			}
			
			if( subState == 2 )
			{
				if( MainCanvas.keyAction == -7 )
				{
					MainCanvas.keyAction = 0;
					subState = 3;
				}
			}
			
			if( subState == 3 )
			{
				if( wipeOffset > 11 )
				{
					wipeOffset = 0;
					state = 0;
					menuSelection = 1;
				}
				else
				{
					wipeOffset++;
				}
			}
		}
		
		if(state == 5) // Close the menu
		{
			if( wipeOffset > 11 )
			{
				state = 8;
				wipeOffset = 0;
				releaseSprites();
				// Setting gameState to 3 hands control back to MainCanvas after the menu's sprites
				// are gone.
				MainCanvas.gameState = 3;
			}
			else
			{
				wipeOffset += 1;
			}
		}
		
		// Exit Confirmation:
		if( state == 6 )
		{
			// -6 moves on to the exit page and -7 goes back to the intro; keyAction is cleared so
			// the same press is not read by state 7 on the next frame.
			if( MainCanvas.keyAction == -6 )
			{
				state = 7;
				MainCanvas.keyAction = 0;
			}
			else if( MainCanvas.keyAction == -7 )
			{
				state = 0;
				MainCanvas.keyAction = 0;
			}
		}
		//Actual exiting screen:
		if( state == 7 )
		{
			// keyAction is not cleared here, since both keys end the application.
			if( MainCanvas.keyAction == -6 )
			{
				try
				{
					Midlet.instance.platformRequest("http://portal.example/more");
				}
				catch (ConnectionNotFoundException ex)
				{
					ex.printStackTrace();
				}
				
				Midlet.instance.exitApp();
				
			}
			if( MainCanvas.keyAction == -7 )
			{
				Midlet.instance.exitApp();
			}
		}
	}
	
	/**
	* Handles the rendering of the MM stuff
	*/
	public void render()
	{
	// The exit screens fill a fixed 240 by 320 area whatever the screen size, and return early so
	// no wipe is drawn over them.
	if( state == 7 )
	{	
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, 240, 320 );
		graphics.setColor( 255, 255, 255 );
		lastPage.paint(graphics);
		sureSprite.paint(graphics);
		returnExitSprite.paint(graphics);
		gameScreen.flushGraphics();
		return;
	}
	else if(state == 6)
	{
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, 240, 320 );
		graphics.setColor( 255, 255, 255 );
		exitConfirm.paint(graphics);
		noButton.paint(graphics);
		yesButton.paint(graphics);
		gameScreen.flushGraphics();
		return;
	}

	
	menuBackground.paint(graphics);
	// The full menu scene is drawn in every state except 3 and 4 after their first wipe phase,
	// when their own screens replace it.
	if((state != 3 && state != 4) || (state == 3 && subState == 0) || (state == 4 && subState == 0) )
	{
		drawCars();
		drawMenu();
		drawOverlay();
		bar.paint(graphics);
		playButton.paint(graphics);
		logo.paint(graphics);
	}
	
	if( state == 3 && (subState == 3 || subState == 2 || subState == 1))
	{
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, gameScreen.getWidth(), gameScreen.getHeight() );
		bar.paint(graphics);
		endScreen.paint(graphics);
	}
	
	if( state == 4 && (subState == 3 || subState == 2 || subState == 1)) // Help text
	{
		menuBackground.paint(graphics);
		drawCars();
		bar.paint(graphics);
		helpText.paint(graphics);
	}
	
	if(state == 2)
	{
		volumeBackground.paint(graphics);
		// Draws volume/20 + 1 segments, e.g. 60 draws frames 0 to 3. At 100 all six frames of
		// volumeBar are used.
		for(int i = 0;i<= gameScreen.volume/20;i++)
		{
			volumeBar.setFrame(i);
			volumeBar.setPosition(volumeBackground.getX()+4,volumeBackground.getY()+40+i*volumeBar.getHeight());
			volumeBar.paint(graphics);
		}
	}
	
	// The vertical wipe covers the intro and the opening phase of states 3 and 4; the horizontal
	// wipe covers the phases that enter or leave those screens and the closing state 5.
	if( state == 0 || (state == 3 && subState == 1 ) || (state == 4 && subState == 1 ))// vertical wipe while a screen slides open
	{
		drawWipeVertical();
	}
	else if( state == 5 || (state == 3 && (subState == 0 || subState == 3 ) || (state == 4 && (subState == 0 || subState == 3 ))))// horizontal wipe on entering or leaving a screen
	{
		drawWipeHorizontal();
	}
	
	gameScreen.flushGraphics();
	}
	
	private void drawCars()
	{
		// Lanes are drawn from 10 down to 0, so cars in lower lanes paint over higher ones. Cars
		// move only when drawn, so they stand still whenever drawCars is not called.
		for(int w = 10; w >= 0; w--)		// lanes from back to front
		{
			for(int i = 0; i < 6; i++)
			{
				if(carLane[i] == w)
				{
					carSprites[i].move(0,-carSpeed[i]);
					carSprites[i].paint(graphics);
					// A car that has risen more than 100 pixels above the top is sent back below
					// the screen with a new lane and speed.
					if(carSprites[i].getY() < -100)
					{
						resetCar(i);
					}
				}
			}
		}
		
	}
	
	/**
	 * Main menu selection text
	 */
	private void drawMenu()
	{
		for(int i = 0; i < 5; i++)
		{
			// Entry i sits (5 - i) text widths left of the logo, minus 1 and minus arrowOffset;
			// with a 30-pixel width and the logo at x 180, entry 0 lands at 29 and entry 4 at 149,
			// vertically centered.
			menuText.setPosition(logo.getX() - menuText.getWidth()*(5 - i)-1-arrowOffset,originY+(screenHeight-menuText.getHeight())/2);
			if(i == menuSelection)
			{
				// Frames 5 to 9 are the highlighted copies of entries 0 to 4.
				menuText.setFrame(i+5);
				drawArrow();
			}
			else
			{
				menuText.setFrame(i);
			}
			menuText.paint(graphics);
		}
	}
	
	private void drawOverlay()
	{
	}
	
	/**
	 * An 'effect' when it wipes the screen either Vertical or Horizontal
	 */
	private void drawWipeVertical()
	{
		graphics.setColor(0,0,0);

		// Eleven columns, each a tenth of the width plus 1 to cover rounding, with even columns
		// pushed down and odd ones pushed up by wipeOffset, so the black bars part as the offset
		// grows.
		for(int i = 0; i < 11; i++)
		{
			if(i%2 == 0)
			{
				graphics.fillRect(i * gameScreen.getWidth() / 10, wipeOffset, gameScreen.getWidth()/10 + 1, gameScreen.getHeight() ); 
			}
			else
			{
				graphics.fillRect( i*gameScreen.getWidth()/10,-wipeOffset,gameScreen.getWidth()/10+1, gameScreen.getHeight() );
			}
		}
	}
	
	//columns grow wider with the wipe offset
	private void drawWipeHorizontal()
	{
		graphics.setColor(0,0,0);

		for(int i = 0; i < 11; i++)
		{
			// Column width scales with wipeOffset; on a 240-pixel screen, offset 0 gives 1 pixel,
			// 10 gives 25 and 12 gives 29, so the columns close the gaps between them.
			graphics.fillRect(i * gameScreen.getWidth() / 10, 0, gameScreen.getWidth() / 10 * wipeOffset / 10 + 1, gameScreen.getHeight() ); 
		}
	}
	
	/**
	 * Draws the arrow pointer for the menu 
	 */
	private void drawArrow()
	{
		// The arrow moves 2 pixels per frame toward the centre of the selected entry and snaps to
		// it once within 2 pixels.
		if(this.directionArrow.getX()+2 < menuText.getX()+(this.menuText.getWidth() -this.directionArrow.getWidth() )/2)
		{
			this.directionArrow.move(2,0);
		}
		else if(this.directionArrow.getX()-2 > menuText.getX()+(this.menuText.getWidth() -this.directionArrow.getWidth() )/2)
		{
			this.directionArrow.move(-2,0);
		}
		else
		{
			this.directionArrow.setPosition(menuText.getX()+(this.menuText.getWidth() -this.directionArrow.getWidth() )/2, menuText.getY()+menuText.getHeight()+bobOffset);
		}
		
		directionArrow.setTransform(Sprite.TRANS_NONE);
		// The same sprite is painted twice: upright above the text and, with the mirror plus 180
		// degree rotation (a vertical flip), below it, each shifted by bobOffset so the pair moves
		// apart and together.
		directionArrow.setPosition(directionArrow.getX(), menuText.getY()-directionArrow.getHeight()-bobOffset);
		directionArrow.paint(graphics);
		
		directionArrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
		directionArrow.setPosition(directionArrow.getX(), menuText.getY()+menuText.getHeight()+bobOffset);
		directionArrow.paint(graphics);
	}	
	
	/**
	 * Clears the background according to the given offsets
	 */
	private void clearBackground()
	{
		graphics.setClip( 0, 0, gameScreen.getWidth(), gameScreen.getHeight()  );
		graphics.setColor( 0, 0, 0 );
		graphics.fillRect(0, 0, gameScreen.getWidth(), originY+gameScreen.getHeight());
		graphics.setClip( 0, 0, gameScreen.getWidth(), gameScreen.getHeight()  );
	}
	
	/**
	 * Release memory of all the menu sprites
	 */
	private void releaseSprites()
	{
		menuBackground = null;
		bar = null;
		playButton = null;
		logo = null;
		menuText = null;
		volumeBackground = null;
		volumeBar = null;
		lastPage = null;
		exitConfirm = null;
		yesButton = null;
		noButton = null;
		sureSprite = null;
		returnExitSprite = null;
		// Setting finished stops runLoop after the current iteration; state is already 8, so
		// render is skipped for that last frame.
		finished = true;
		
		System.gc();
	}
}
