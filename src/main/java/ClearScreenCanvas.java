/*
 * Shows a centered completion image over the menu background, opens it with a striped black wipe,
 * waits for any key, then closes it with a second wipe and sets MainCanvas.gameState to 2.
 * loadResources builds the sprites and then blocks in runLoop. Each pass of runLoop calls update
 * for phase changes and render for drawing into MainCanvas's graphics, and this repeats every
 * sleepMillis until finished is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class ClearScreenCanvas extends GameCanvas{
	MainCanvas game;
	Graphics graphics;
	boolean finished;
	int sleepMillis;
	int wipeOffset,phase;
	Sprite allClearSprite;
	Sprite menuBackground;
	public ClearScreenCanvas(MainCanvas g) {
		//setup for class GameCanvas
		super(false);
		game=g;
		graphics=g.graphics;
		setFullScreenMode(true);
	}
	public void loadResources() {
		sleepMillis=30;
		allClearSprite=game.spriteFactory.createSprite("/allclear.png");
		allClearSprite.setPosition((game.getWidth()-allClearSprite.getWidth())/2,(game.getHeight()-allClearSprite.getHeight())/2);
		menuBackground=game.spriteFactory.createSprite("/menubg.png");
		menuBackground.setPosition((game.getWidth()-menuBackground.getWidth())/2,(game.getHeight()-menuBackground.getHeight())/2);
		runLoop();
	}
	public void runLoop() {
		while(!finished) {
			update();
			if(phase<3) render();	//after wiping away, no need to render
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {}
		}
	}
	/**
	 * check if keyAction has been input? 
	 */
	public void update() {
		// Phases fall through within one call, so the frame that ends the opening wipe also checks
		// input. Phase 4 stops drawing because runLoop renders only below phase 3.
		if(phase==0) {	
			//wipe out
			if(wipeOffset < game.getHeight()) {
				// At 12 px per frame, a 320 px high screen opens in 27 frames.
				wipeOffset+=12;
			}
			else {
				phase=1;
				wipeOffset=0;
			}
		}
		//wait for input
		if(phase==1) {
			if(MainCanvas.keyAction != 0) {
				MainCanvas.keyAction=0;
				wipeOffset=0;
				phase=2;
			}
		}
		//wipe in
		if(phase==2) {
			if(wipeOffset < 11) {
				wipeOffset++;
			}
			else {
				phase=4;
				wipeOffset=0;
				//player completed the game route,so goes back to main menu
				MainCanvas.gameState=2;
				finished=true;
			}
		}
	}
	/**
	 * draw allclear.png wipe out or in 
	 */
	public void render() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
		menuBackground.paint(graphics);
		allClearSprite.paint(graphics);
		if(phase==0) drawWipeOut();
		if(phase==2) drawWipeIn();
		game.flushGraphics();
	}
	private void drawWipeOut() {
		graphics.setColor(0, 0, 0);
		// Eleven columns, each width/10+1 wide, cover the screen even when the width is not a
		// multiple of 10. Even columns slide down by wipeOffset and odd columns slide up.
		for(int i=0;i<11;i++) {
			if(i%2==0) {
				graphics.fillRect(i*game.getWidth()/10, wipeOffset, game.getWidth()/10+1, game.getHeight());
			}
			else graphics.fillRect(i*game.getWidth()/10, -wipeOffset, game.getWidth()/10+1, game.getHeight());
		}
	}
	private void drawWipeIn() {
		graphics.setColor(0, 0, 0);
		for(int i=0;i<11;i++) {
			// Each column is width/10*wipeOffset/10 wide. With a width of 240 and wipeOffset 5
			// that is 24*5/10 = 12 px, and the columns are full width at 10.
			graphics.fillRect(i*game.getWidth()/10, 0, game.getWidth()/10 *wipeOffset/10, game.getHeight());
		}
	}
}
