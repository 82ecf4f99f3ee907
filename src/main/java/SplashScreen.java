/*
 * Plays the opening splash: black stripes open, a logo slides in, a second logo rises and a start
 * prompt blinks until key -7, then stripes close and gameState becomes 2. update moves through
 * stages 0 to 4 with one shared timer. start centres a view area, stores it in MainCanvas.viewX,
 * viewY, viewWidth and viewHeight, and runs the loop on the calling thread until release sets
 * finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class SplashScreen extends GameCanvas {

    MainCanvas game;
    Graphics graphics;

    boolean finished;
    int frameDelay;

    Sprite backdrop;
    Sprite barSprite;
    Sprite titleSprite;
    
    Sprite logoSprite;
    Sprite logo2Sprite;
    
    Sprite startSprite;

    int timer;
    int stage;
    int areaX;
    int areaY;
    int areaW;
    int areaH;

    public SplashScreen(MainCanvas mainCanvas) {
        super(false);

        game = mainCanvas;
        graphics = mainCanvas.graphics;

        setFullScreenMode(true);
    }

    public void start() {
        // Initialize
        frameDelay = 30;
        stage = 0;

        // Never painted; only its 113 by 160 size and the bar's width size the view area.
        backdrop = new Sprite(Image.createImage(113,160));
        barSprite = game.spriteFactory.createSprite("/bar.png");

        if (game.getWidth() >(backdrop.getWidth()+barSprite.getWidth()) ) {
            // E.g. width 240 and a 20 px bar: 240 > 133, so viewX is 53 and viewWidth 133.
            MainCanvas.viewX = (game.getWidth() - backdrop.getWidth()-barSprite.getWidth()) / 2;
            MainCanvas.viewWidth = backdrop.getWidth()+barSprite.getWidth();
        } else {
            MainCanvas.viewX = 0;
            MainCanvas.viewWidth = game.getWidth();
        }

        if (game.getHeight() > backdrop.getHeight()) {
            MainCanvas.viewY = (game.getHeight() - backdrop.getHeight()) / 2;
            MainCanvas.viewHeight = backdrop.getHeight();
        } else {
            MainCanvas.viewY = 0;
            MainCanvas.viewHeight = game.getHeight();
        }

        areaX = MainCanvas.viewX;
        areaY = MainCanvas.viewY;
        areaW = MainCanvas.viewWidth;
        areaH = MainCanvas.viewHeight;

        titleSprite = game.spriteFactory.createSprite("/e7play.png");

        startSprite = game.spriteFactory.createSpriteByFrames("/start.png", 1, 2);

        barSprite.setPosition(areaX,areaY);
        backdrop.setPosition(barSprite.getX()+barSprite.getWidth(), areaY);

        titleSprite.setPosition(barSprite.getX(), barSprite.getY() + 2);
        startSprite.setPosition(barSprite.getX()+(barSprite.getWidth()-startSprite.getWidth())/2, areaY + areaH - startSprite.getHeight());

        logoSprite = game.spriteFactory.createSprite("/logo.png");
        // Starts 20 px right of the view area, hidden by the clip.
        logoSprite.setPosition(areaX + areaW + 20, areaY + (areaH - logoSprite.getHeight()) / 2);

        logo2Sprite = game.spriteFactory.createSprite("/logo2.png");
        // Starts just below the view area and rises in stage 2.
        logo2Sprite.setPosition(barSprite.getX()+barSprite.getWidth()+2, areaY + areaH);

        runLoop();
    }

    public void runLoop() {
        // Main loop
        while (!finished) {
            update();

            clearScreen();

            // After release the sprites are null, so paint must be skipped in stage 4.
            if (stage < 4) {
                paint();
            }

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {
            }
        }
    }

    public void update() {
        if (stage == 0) {
            // Stripes open
            if (timer < game.getHeight()) {
                // A 160 px screen takes 14 frames; stage 1 then starts in the same update call,
                // since the stage checks are separate ifs.
                timer += 12;
            } else {
                stage = 1;
                timer = 0;
            }
        }

        if (stage == 1) {
            // Logo slides in
            if (timer <= 7) {
                // Eight moves of width*4/3/7, e.g. 12 px for a 63 px logo, then 2 px steps right
                // until its right edge is within 2 px of the view's right edge.
                logoSprite.move(-(logoSprite.getWidth() * 4 / 3 / 7), 0);
                timer++;
            } else if (logoSprite.getX() < (areaX + areaW - logoSprite.getWidth()-2)) {
                logoSprite.move(2, 0);
            } else {
                stage = 2;
            }
        }

        if (stage == 2) {
            // Start prompt
            timer++;
            if ( logo2Sprite.getY() > (areaY + areaH - logo2Sprite.getHeight()) )
            {
                 logo2Sprite.move(0,-4);
            }

            // Resetting to 1 makes the prompt change frame every fifth tick after the first
            // change.
            if (timer % 6 == 0) {
                startSprite.nextFrame();
                timer = 1;
            }

            // Key code -7 leaves the splash
            if (MainCanvas.keyAction == -7 ) {
                // Clears the key so the same press is not read again.
                MainCanvas.keyAction = 0;
                stage = 3;
                timer = 0;
            }
        }        

        if (stage == 3) {
            // Stripe animation
            if (timer < 11) {
                timer++;
            } else {
                stage = 4;
                timer = 0;

                release();

                MainCanvas.gameState = 2;
            }
        }
    }

    private void release() {
        backdrop = null;
        barSprite=null;
        titleSprite = null;
        logoSprite = null;
        logo2Sprite = null;
        startSprite = null;

        finished = true;

        // Ask GC to clean up memory
        System.gc();
    }

    public void paint() {
        // Fill the background in black
        graphics.setColor(0); // black
        graphics.fillRect(0, 0, game.getWidth(), game.getHeight());

        barSprite.paint(graphics);
        titleSprite.paint(graphics);

        startSprite.paint(graphics);
        logoSprite.paint(graphics);
        logo2Sprite.paint(graphics);

        if (stage == 0 || stage == 4) {
            drawStripesDown();
        }

        if (stage == 3) {
            drawStripesGrow();
        }

        game.flushGraphics();
    }

    /**
     * Resets the clip for the full black fill, then clips to the view area, so paint's own fill
     * and the sprites draw only inside it.
     */
    private void clearScreen() {
        // Clear the clip
        graphics.setClip(0, 0, game.getWidth(), game.getHeight());

        // Fill the screen in black
        graphics.setColor(0x00, 0x00, 0x00);
        graphics.fillRect(0, 0, game.getWidth(), game.getHeight());

        // Clip to the view area
        graphics.setClip(MainCanvas.viewX, MainCanvas.viewY, MainCanvas.viewWidth, MainCanvas.viewHeight);
    }

    /**
     * Columns are width/10 + 1 wide at i*width/10 for i 0 to 10, covering the whole width; even
     * ones shift down by timer and odd ones up.
     */
    private void drawStripesDown() {
        graphics.setColor(0, 0, 0); // black

        // Draw vertical interlaced stripes
        for (int i = 0; i < 11; i++) {
            if (i % 2 == 0) {
                graphics.fillRect((i * game.getWidth()) / 10, timer, (game.getWidth() / 10) + 1, game.getHeight());
            } else {
                graphics.fillRect((i * game.getWidth()) / 10, -timer, (game.getWidth() / 10) + 1, game.getHeight());
            }
        }
    }

    private void drawStripesGrow() {
        graphics.setColor(0, 0, 0); // black

        // Draw expanding stripe bars
        for (int i = 0; i < 11; i++) {
            // Each column widens to width/10 + 1 by timer 10, e.g. 25 px at width 240.
            graphics.fillRect((i * game.getWidth()) / 10, 0, (((game.getWidth() / 10) * timer) / 10)+1, game.getHeight());
        }
    }
}
