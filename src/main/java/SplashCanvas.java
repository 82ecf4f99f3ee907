/*
 * Shows four logo images in turn, each centred on a fixed 128 by 160 area in the owner's Graphics:
 * the first two on black, the last two on white. startSplash loads the images and blocks in
 * runLoop, which every 60 ms advances the phase and then draws it. When the last phase ends it
 * sets MainCanvas.gameState to 0, stops the loop and drops the images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 開頭畫面
 *
 */
public class SplashCanvas extends GameCanvas {

    Image gameLogo;

    Image logo1;

    Image logo4;

    Image logo3;

    /**
     * These flags are cleared in this order; the first one still true picks the image in both
     * updatePhase and drawPhase.
     */
    private boolean showingGameLogo = true;

    private boolean showingLogo1 = true;

    private boolean showingLogo4 = true;

    private boolean showingLogo3 = true;

    /**
     * Images are centred at 64, 80 in this area whatever the real screen size.
     */
    int width = 128;

    int height = 160;

    private int frameCounter = 0;

    private boolean finished;

    private int frameDelay;

    private int elapsed;

    private int phaseOffset;

    private int screenHeight;

    MainCanvas owner;

    Graphics graphics;

    boolean busy = false;

    protected SplashCanvas(MainCanvas owner) {
        super(false);
        this.owner = owner;
        graphics = owner.graphics;
        setFullScreenMode(true);
    }

    /**
     * 開始
     */
    public void startSplash() {

        loadImages();

        this.finished = false;
        this.elapsed = 0;
        this.frameDelay = 60;
        this.phaseOffset = 0;
        this.screenHeight = getHeight();

        runLoop();
    }

    /**
     * 持續, 處理更新時間
     */
    public void runLoop() {

        while (!this.finished) {

            // 開始處理更新

            updatePhase();

            // Drawing follows the update, so each logo shows for 40 frames, about 2.4 s at 60 ms.
            // Update 41 clears its flag, and the same frame already shows the next logo.
            drawPhase(graphics);

            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException ie) {

            }

        }

    }

    /**
     * 畫畫面
     *
     * @param g
     */
    private void drawPhase(Graphics g) {
        // With every flag false nothing is drawn. This matters on the last frame, because
        // releaseImages has already nulled the images.
        if (this.showingGameLogo) {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            g.drawImage(gameLogo, width / 2, height / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
            owner.flushGraphics();
        } else if (this.showingLogo1) {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            g.drawImage(logo1, width / 2, height / 2, Graphics.VCENTER
                    | Graphics.HCENTER);
            owner.flushGraphics();
        } else if (this.showingLogo4) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            g.drawImage(logo4, width / 2, height / 2, Graphics.VCENTER
                    | Graphics.HCENTER);
            owner.flushGraphics();
        } else if (this.showingLogo3) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            g.drawImage(logo3, width / 2, height / 2, Graphics.VCENTER
                    | Graphics.HCENTER);
            owner.flushGraphics();
        }
    }

    private void updatePhase() {
        try {
            // frameCounter is shared by all phases and reset to 0 whenever one ends.
            if (this.showingGameLogo) {
                frameCounter++;
                if (frameCounter > 40) {
                    frameCounter = 0;
                    showingGameLogo = false;
                }
            } else if (this.showingLogo1) {
                frameCounter++;
                if (frameCounter > 40) {
                    frameCounter = 0;
                    showingLogo1 = false;
                }
            } else if (this.showingLogo4) {
                frameCounter++;
                if (frameCounter > 40) {
                    frameCounter = 0;
                    showingLogo4 = false;
                }
            } else if (this.showingLogo3) {
                frameCounter++;
                if (frameCounter > 40) {
                    frameCounter = 0;
                    this.showingLogo3 = false;
                    // Control is handed on before this frame is drawn; the loop stops after its
                    // sleep.
                    MainCanvas.gameState = 0;
                    this.finished = true;
                    releaseImages();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads only images that are null, so a call after releaseImages loads them again. An
     * IOException stops at that image and leaves the later fields as they were.
     */
    public void loadImages() {
        try {
            if (gameLogo == null) {
                gameLogo = Image.createImage("/gamelogo.png");
            }
            if (logo1 == null) {
                logo1 = Image.createImage("/logo1.png");
            }
            if (logo4 == null) {
                logo4 = Image.createImage("/logo4.png");
            }
            if (logo3 == null) {
                logo3 = Image.createImage("/logo3.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void releaseImages() {
        gameLogo = null;
        logo1 = null;
        logo4 = null;
        logo3 = null;
    }

}
