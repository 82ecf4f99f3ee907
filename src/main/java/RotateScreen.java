/*
 * Shows a white page after white bars close in from top and bottom, then slides the turn image in
 * from the right beside a next image in the lower left. start runs the frame loop on the calling
 * thread; advancePhase pins phase at 51, so every frame goes through animateSlide from the first.
 * The screen ends when MainCanvas.keyAction is -7, setting gameState to 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class RotateScreen extends GameCanvas
{
    /**
     * Ensures MainCanvas.soundEnabled is cleared at most once per instance.
     */
    boolean shown = false; 

    MainCanvas game;
    Graphics graphics;

    /**
     * 60 ms until the bars start, then 20 ms for the rest of the screen.
     */
    private int frameDelay;
    private int phase;

    private boolean stopped;
    private Sprite turnSprite;
    Sprite nextSprite;

    private int slideTop;
    private int slideBottom;

    public RotateScreen( MainCanvas mainCanvas) {
        super(false);

        game = mainCanvas;
        graphics = mainCanvas.graphics;

        setFullScreenMode(true);
    }

    public void start() {
        // Initialize
        stopped = false;
        phase = 0;

        frameDelay = 60;

        // The bars grow 5 px a frame each until slideTop reaches half the height plus 10; on a 160
        // px screen that takes 18 frames.
        slideTop = 0;
        slideBottom = getHeight();

        runLoop();
    }

    public void runLoop() {
        // Main loop
        while (!stopped) {
            advancePhase();

            render(graphics);

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {
            }
        }
    }

    private void render( Graphics graphics) {

        // Clear background with white
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth()+50, getHeight()+100);

        if (phase > 50) {
            animateSlide();

            if (turnSprite != null) {

              
                // With volume 0, sound is switched off on the first frame the turn image is drawn,
                // and only then.
                if ( MainCanvas.volume == 0 && shown==false )
                {
                	MainCanvas.soundEnabled=false;
                        shown=true;

                }
 
                turnSprite.paint(graphics);
                nextSprite.paint(graphics);
                graphics.setColor(153, 153, 153); // gray
            }
        }

        game.flushGraphics();
    }

    private void advancePhase() {
        phase = 51;
    }

    private void animateSlide() {
        if (slideTop < getHeight() / 2 + 10) {
            frameDelay = 20;

            // Draw bars - white
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), slideTop);
            graphics.fillRect(0, slideBottom, getWidth(), getHeight());

            slideTop += 5;
            slideBottom -= 5;
        } else {
            // Clear entire screen
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());

            // If the first image fails to load, turnSprite stays null and loading is tried again
            // next frame.
            if (turnSprite == null) {
                // Initialize turn sprite
                try {
                    turnSprite = new Sprite(Image.createImage("/turn.png"));
                    turnSprite.setPosition(game.getWidth() + 30,
                                          (game.getHeight() - turnSprite.getHeight()) / 2);

                    nextSprite = new Sprite(Image.createImage("/next.png"));
                    nextSprite.setPosition(3, game.getHeight() - nextSprite.getHeight() - 3);
                } catch (Exception e) {
                }
            } else {
                // Moves left 15 px a frame while right of centre, then right 2 px while more than
                // 1 px left of it. E.g. width 176 and image 100: centre 38, start 206, twelve
                // moves reach 26, then 28 up to 38.
                if (turnSprite.getX() > (game.getWidth() - turnSprite.getWidth()) / 2) {
                    turnSprite.move(-15, 0);
                } else if (turnSprite.getX() < (game.getWidth() - turnSprite.getWidth()) / 2 - 1) {
                    turnSprite.move(2, 0);
                }
                
            }                    
            
            // Key code -7 ends this screen
            if (MainCanvas.keyAction == -7 ) {
                stopped = true;
                MainCanvas.gameState = 1;
            }
        }
    }
}
