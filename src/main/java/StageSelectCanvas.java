/*
 * Runs the stage picker. A stack of stage images scrolls so that the chosen one sits centered,
 * cleared stages carry a marker, and bouncing arrows show where more stages lie. loadResources
 * builds the sprites from the view area and the saved scores, then blocks in runLoop, which calls
 * update, clearScreen and render on every frame. wipeOffset is advanced inside the wipe drawing
 * methods, so rendering drives both wipes. On leaving, update sets MainCanvas.gameState, and
 * release ends the loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class StageSelectCanvas extends GameCanvas{
	MainCanvas game;
	Graphics graphics;
	boolean finished;
	int sleepMillis;
	Sprite background, bar,playButton,backButton;
	int wipeOffset,phase,stageCleared[],stageCount,selectedStage;
	Sprite stageSprites[],clearIcon,arrowSprite;
	int arrowOffset;
	boolean arrowRising;
	int originX,originY,areaWidth,areaHeight;
	public StageSelectCanvas(MainCanvas g) {
		//setup for class GameCanvas
		super(false);
		game=g;
		graphics=g.graphics;
		setFullScreenMode(true);
		stageCleared=new int[5];
	}
	public void loadResources() {
		sleepMillis=30;
		phase=0;
		originX=MainCanvas.viewX;
		originY=MainCanvas.viewY;
		areaWidth=MainCanvas.viewWidth;
		areaHeight=MainCanvas.viewHeight;
		background=game.spriteFactory.createSprite("/menubg.png");
		bar=game.spriteFactory.createSprite("/bar.png");
		bar.setPosition(originX, originY);
		background.setPosition(bar.getX()+bar.getWidth(), originY+(areaHeight-background.getHeight())/2);
		playButton=game.spriteFactory.createSprite("/e7play.png");
		backButton=game.spriteFactory.createSprite("/back.png");
		playButton.setPosition(bar.getX(), bar.getY()+2);
		backButton.setPosition(bar.getX()+ (bar.getWidth()-backButton.getWidth())/2, originY+areaHeight-backButton.getHeight());
		arrowSprite=game.spriteFactory.createSprite("/direct.png");
		//Stage selecting
		stageCleared=MainCanvas.scoreStore.loadScores();
		//is able to move vertically depending on numbers of stage have cleared
		//the first stage is available to select
		for(int i=0;i<5;i++) {
			// Counts each cleared stage plus the first uncleared one. Scores {1,1,0,0,0} give
			// three selectable stages, and five cleared stages give five.
			stageCount++;
			if(stageCleared[i]==0) break;
		}
		selectedStage=MainCanvas.reserve;
		stageSprites=new Sprite[stageCount];
		for(int i=0;i<stageCount;i++) {
			stageSprites[i]=game.spriteFactory.createSprite("/stage0.png");
			// The first stage is centered in the view area, and each later one sits a sprite
			// height plus 40 px further down.
			stageSprites[i].setPosition(originX+(areaWidth-stageSprites[i].getWidth())/2, originY+(areaHeight-stageSprites[i].getHeight())/2 + i *(stageSprites[0].getHeight()+40));
		}
		clearIcon=game.spriteFactory.createSprite("/clear.png");
		runLoop();
	}
	/**
	 * main loop
	 */
	public void runLoop() {
		while(!finished) {
			update();
			clearScreen();
			if(phase<3) render();
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {}
		}
	}
	/**
	 * handle input and phase changes, animate the arrows
	 */
	public void update() {
		//wipe out
		if(phase==0 && wipeOffset > game.getHeight()) {
			phase=1;
			wipeOffset=0;
		}
		//wait until player makes input
		if(phase==1) {
			if(MainCanvas.downPressed) {
				selectedStage++;
				// Selection is clamped to 0..stageCount-1, and each flag is cleared so that one
				// press moves one step.
				if(selectedStage> stageCount-1) selectedStage=stageCount-1;
				MainCanvas.downPressed=false;
			}
			if(MainCanvas.upPressed) {
				selectedStage--;
				if(selectedStage<0) selectedStage=0;
				MainCanvas.upPressed=false;
			}
			if(MainCanvas.firePressed) {
				//go to Loading
				phase=2;
				MainCanvas.gameState=4;
				//the next loaded stage index is selectedStage
				MainCanvas.reserve=selectedStage;
				MainCanvas.firePressed=false;
			}
			if(MainCanvas.keyAction==-7) {
				//return to main menu
				phase=2;
				MainCanvas.keyAction=0;
				MainCanvas.gameState=2;
			}
			// The arrows move out 2 px per frame up to 10, then back 1 px per frame to 0.
			if(arrowRising) {
				arrowOffset += 2;
			}
			else {
				arrowOffset--;
			}
			if(arrowOffset>=10) { arrowRising=false;}
			if(arrowOffset<=0) {arrowRising=true;}
		}
		//wipe in
		if(phase==2 && wipeOffset>10) {
			phase=3;
			wipeOffset=0;
			release();
		}
	}
	/**
	 * including background,buttons and stage sprites drawing
	 */
	public void render() {
		background.paint(graphics);
		bar.paint(graphics);
		playButton.paint(graphics);
		backButton.paint(graphics);
		//center this stage on screen
		scrollStages();
		if(phase==0) drawWipeOut();
		if(phase==2) drawWipeIn();
		game.flushGraphics();
	}
	private void scrollStages() {
		// The target is the vertical center of the game height. All stages move together by at
		// most 8 px per frame, so a 20 px gap closes as 8, 8 and 4. Arrows appear only once the
		// selected stage has settled.
		if(stageSprites[selectedStage].getY()!=(game.getHeight()-stageSprites[selectedStage].getHeight())/2) {
			int vel=(game.getHeight()-stageSprites[selectedStage].getHeight())/2-stageSprites[selectedStage].getY();
			if(vel<8 && vel>-8) moveStages(vel);
			else if(vel<=-8) moveStages(-8);
			else if(vel>=8) moveStages(8);
		}
		else {
			drawArrows();
		}
		for(int i=0;i<stageCount;i++) {
			stageSprites[i].paint(graphics);
			if(stageCleared[i]==1) {
				// The single clear icon is moved to each cleared stage, at its right edge and 10
				// px below its top, and painted there.
				clearIcon.setPosition(stageSprites[i].getX()+stageSprites[i].getWidth()-clearIcon.getWidth(), stageSprites[i].getY()+10);
				clearIcon.paint(graphics);
			}
		}
	}
	private void drawArrows() {
		if(selectedStage!=0) {
			arrowSprite.setTransform(Sprite.TRANS_NONE);
			// The plain arrow sits above the selection unless it is the first stage. The rotated
			// copy sits below it unless it is the last. arrowOffset pushes both arrows away from
			// the stage.
			arrowSprite.setPosition(stageSprites[selectedStage].getX()+arrowSprite.getWidth(), stageSprites[selectedStage].getY()-arrowSprite.getHeight()-arrowOffset);
			arrowSprite.paint(graphics);
		}
		if(selectedStage!=stageCount-1) {
			arrowSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
			arrowSprite.setPosition(stageSprites[selectedStage].getX()+arrowSprite.getWidth(), stageSprites[selectedStage].getY()+stageSprites[selectedStage].getHeight()+arrowOffset);
			arrowSprite.paint(graphics);
		}
	}
	private void moveStages(int velocity) {
		for(int k=0;k<stageCount;k++) {
			stageSprites[k].move(0, velocity );
		}
	}
	/**
	 * opening wipe when the screen is entered
	 */
	private void drawWipeOut() {
		graphics.setColor(0, 0, 0);
		for(int i=0;i<11;i++) {
			if(i%2==0) {
				graphics.fillRect(i*game.getWidth()/10, wipeOffset, game.getWidth()/10+1, game.getHeight());
			}
			else graphics.fillRect(i*game.getWidth()/10, -wipeOffset, game.getWidth()/10+1, game.getHeight());
		}
		wipeOffset+=12;
	}
	private void drawWipeIn() {
		graphics.setColor(0, 0, 0);
		for(int i=0;i<11;i++) {
			// Columns are width/10*wipeOffset/10 plus 1 px wide, so with a width of 240 an offset
			// of 5 gives 13 px.
			graphics.fillRect(i*game.getWidth()/10, 0, game.getWidth()/10 *wipeOffset/10+1, game.getHeight());
		}
		wipeOffset++;
	}
	private void clearScreen() {
		// The clip is widened first so that the black fill covers the whole screen, and then it is
		// narrowed back to the view area for this frame's drawing.
		graphics.setClip(0, 0, game.getWidth(), game.getHeight());
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
		graphics.setClip(MainCanvas.viewX, MainCanvas.viewY, MainCanvas.viewWidth, MainCanvas.viewHeight);
	}
	/**
	 * release resources
	 */
	private void release() {
		// Setting finished stops runLoop. System.gc only requests a collection.
		background=null;
		bar=null;
		playButton=null;
		backButton=null;
		stageCleared=null;
		stageSprites=null;
		arrowSprite=null;
		finished=true;
		System.gc();
	}
}
