/*
 * Sets up the shared game state on the given display (random source, sprite factory, off-screen
 * graphics with a small monospace font, volume 60 and score store) and then runs MainControl. Key
 * presses and releases go through handleKey, which uses the code table chosen by keyMode. It turns
 * them into static direction and fire flags plus one keyAction value. Other screens read and clear
 * these statics directly, so input, volume, gameState and the view rectangle act as values shared
 * by every screen drawing into this canvas's graphics.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 主要畫面, main class
 *
 */
public class MainCanvas extends GameCanvas {

    public static Display display;

    public Graphics graphics;

    /**
     * Holds the latest key. keyPressed stores the raw code, then handleKey may replace it with a
     * Canvas action or with -6 or -7. It drops to 0 when the key holding it is released, and menus
     * zero it once they have used it.
     */
    public static int keyAction;

    /**
     * Chooses the table in handleKey. Only 0 to 3 have tables; with any other value, only the raw
     * code reaches keyAction.
     */
    public byte keyMode = 0;

    /**
     * The menu changes it in steps of 20.
     */
    public static int volume;

    public static int reserve;

    /**
     * Selects the screen and is written by other screens: the splash sets 0 when it ends, the menu
     * sets 3 when play is chosen, and clearKeys checks for 4.
     */
    public static int gameState;

    public static boolean soundEnabled = true;

    public static boolean upPressed;

    public static boolean downPressed;

    public static boolean leftPressed;

    public static boolean rightPressed;

    public static boolean firePressed;

    public static Random random;

    public SpriteFactory spriteFactory;

    public static ScoreStore scoreStore;

    /**
     * MenuCanvas copies this rectangle for its layout and uses it as its drawing clip.
     */
    public static int viewX;

    public static int viewY;

    public static int viewWidth;

    public static int viewHeight;

    /**
     * The constructor does not return until MainControl.start() returns, and startApp waits on it
     * too.
     */
    public MainCanvas(Display midletDisplay) {

        // false keeps key events flowing to keyPressed and keyReleased, which drive all input
        // here.
        super(false);

        setFullScreenMode(true);

        MainCanvas.random = new Random();

        this.keyMode = 0;

        MainCanvas.display = midletDisplay;

        MainCanvas.display.setCurrent(this);

        this.spriteFactory = new SpriteFactory();

        // This is fetched before MainControl runs because the splash and menu screens take this
        // same Graphics and draw into this canvas's buffer.
        this.graphics = this.getGraphics();

        MainCanvas.volume = 60;

        MainCanvas.scoreStore = new ScoreStore();

        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        try {
            new MainControl(this).start();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Sets the action on press. On release it clears the action only if it still holds it.
     * Example: hold LEFT, then press FIRE (keyAction = FIRE), then release LEFT, and keyAction
     * stays FIRE.
     */
    private void updateKeyAction(boolean pressed, int action) {
        if (pressed)
            keyAction = action;
        else if (keyAction == action)
            keyAction = 0;
    }

    /**
     * Release events may not arrive while the canvas is hidden, so held flags are dropped here to
     * keep a key from staying stuck.
     */
    protected void hideNotify() {
        clearKeys();
    }

    public void clearKeys() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;

        // Of all game states, only gameState 4 touches RaceScreen.pauseFlag on hide.
        if (MainCanvas.gameState == 4) {
            RaceScreen.pauseFlag = true;

        }
    }

    /**
     * Number keys 2, 4, 5, 6 and 8 map the same way in every mode; only the negative codes differ
     * between tables.
     */
    private void handleKey(int keyCode, boolean pressed) {
        System.out.println(keyMode + " keyCode= " + keyCode);

        // keyMode 對應不同機型的按鍵代碼
        switch (keyMode) {

        // In table 0, codes -1 to -5 give up, down, left, right and fire, and -6 and -7 pass on as
        // themselves.
        case 0:
            switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                upPressed = pressed;
                updateKeyAction(pressed, Canvas.UP);
                break;

            case -3:
            case Canvas.KEY_NUM4:
                leftPressed = pressed;
                updateKeyAction(pressed, Canvas.LEFT);
                break;

            case -5:
            case Canvas.KEY_NUM5:
                firePressed = pressed;
                updateKeyAction(pressed, Canvas.FIRE);
                break;

            case -4:
            case Canvas.KEY_NUM6:
                rightPressed = pressed;
                updateKeyAction(pressed, Canvas.RIGHT);
                break;

            case -2:
            case Canvas.KEY_NUM8:
                downPressed = pressed;
                updateKeyAction(pressed, Canvas.DOWN);
                break;

            case -6:
                updateKeyAction(pressed, -6);
                break;

            case -7:
                updateKeyAction(pressed, -7);
                break;
            }
            break;

        // Table 1 uses -2 for left, -5 for right, -6 for down and -20 for fire. It remaps -21 and
        // -22 to -6 and -7, so menu checks on those two values still work.
        case 1:
            switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                upPressed = pressed;
                updateKeyAction(pressed, Canvas.UP);
                break;

            case -2:
            case Canvas.KEY_NUM4:
                leftPressed = pressed;
                updateKeyAction(pressed, Canvas.LEFT);
                break;

            case -20:
            case Canvas.KEY_NUM5:
                firePressed = pressed;
                updateKeyAction(pressed, Canvas.FIRE);
                break;

            case -5:
            case Canvas.KEY_NUM6:
                rightPressed = pressed;
                updateKeyAction(pressed, Canvas.RIGHT);
                break;

            case -6:
            case Canvas.KEY_NUM8:
                downPressed = pressed;
                updateKeyAction(pressed, Canvas.DOWN);
                break;

            case -21:
                updateKeyAction(pressed, -6);
                break;

            case -22:
                updateKeyAction(pressed, -7);
                break;
            }
            break;
        // Table 2 keeps table 0's direction codes but takes -6 and -7 from raw -21 and -22.
        case 2:
            switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                upPressed = pressed;
                updateKeyAction(pressed, Canvas.UP);
                break;

            case -3:
            case Canvas.KEY_NUM4:
                leftPressed = pressed;
                updateKeyAction(pressed, Canvas.LEFT);
                break;

            case -5:
            case Canvas.KEY_NUM5:
                firePressed = pressed;
                updateKeyAction(pressed, Canvas.FIRE);
                break;

            case -4:
            case Canvas.KEY_NUM6:
                rightPressed = pressed;
                updateKeyAction(pressed, Canvas.RIGHT);
                break;

            case -2:
            case Canvas.KEY_NUM8:
                downPressed = pressed;
                updateKeyAction(pressed, Canvas.DOWN);
                break;

            case -21:
                updateKeyAction(pressed, -6);
                break;

            case -22:
                updateKeyAction(pressed, -7);
                break;
            }
            break;

        // Table 3 swaps the pair. Pressing raw -7 first sets keyAction to -7 in keyPressed, and
        // this table then sets it to -6. On release the raw check fails, but the mapped check
        // clears -6.
        case 3:
            switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                upPressed = pressed;
                updateKeyAction(pressed, Canvas.UP);
                break;

            case -3:
            case Canvas.KEY_NUM4:
                leftPressed = pressed;
                updateKeyAction(pressed, Canvas.LEFT);
                break;

            case -5:
            case Canvas.KEY_NUM5:
                firePressed = pressed;
                updateKeyAction(pressed, Canvas.FIRE);
                break;

            case -4:
            case Canvas.KEY_NUM6:
                rightPressed = pressed;
                updateKeyAction(pressed, Canvas.RIGHT);
                break;

            case -7:
                updateKeyAction(pressed, -6);
                break;

            case -2:
            case Canvas.KEY_NUM8:
                downPressed = pressed;
                updateKeyAction(pressed, Canvas.DOWN);
                break;
            case -6:
                updateKeyAction(pressed, -7);
                break;
            }
            break;
        }

    }

    /**
     * The raw code is stored first, so a code with no entry in the active table stays in keyAction
     * unchanged.
     */
    protected void keyPressed(int keyCode) {
        keyAction = keyCode;
        handleKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        // Only the raw code of this key is zeroed here; handleKey clears a mapped action only if
        // it still holds it, so a key that is still held keeps its action.
        if (keyAction == keyCode)
            keyAction = 0;
        handleKey(keyCode, false);
    }

}
