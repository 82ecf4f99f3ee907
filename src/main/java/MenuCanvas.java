/*
 * Runs the title menu, drawing on the owner's Graphics and flushing through the owner canvas.
 * initMenu loads every sprite and places it from the view rectangle, then blocks in runLoop. Every
 * 30 ms the loop calls update, clears the screen and, below state 8, calls render. update is a
 * state machine fed by MainCanvas's static flags and keyAction: it slides the menu in, moves the
 * selection, opens two full-screen pages, asks for exit confirmation or wipes out to the game.
 * Starting play nulls the sprites, sets MainCanvas.gameState to 3 and ends the loop, so initMenu
 * returns.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * 主要畫面
 */
public class MenuCanvas extends GameCanvas {

    MainCanvas game;

    Graphics graphics;

    boolean finished;

    int frameDelay;

    Sprite menuBackground;

    Sprite bar;

    Sprite playSprite;

    Sprite logo;

    Sprite menuText;

    Sprite lastWap;

    Sprite exitConfirm;

    Sprite yesButton;

    Sprite noButton;

    Sprite sureButton;

    Sprite returnExit;

    /**
     * Shared animation counter. Wipe-ins add 12 per frame until it passes the screen height, and
     * wipe-outs add 1 until it passes 11. Each change of state or subState resets it to 0.
     */
    int slideY;

    /**
     * Menu item 0 to 4, wrapping at both ends. Item i is drawn with frame i, or with frame i + 5
     * when selected.
     */
    int selection;

    /**
     * Pixels subtracted from every item's x. While it is positive, update lowers it by 5 per frame
     * and moves the pointer 3 pixels right.
     */
    int pointerShift;

    int state;

    Sprite direct;

    /**
     * Vertical gap between the pointer arrows and the item. bobUp decides whether update raises it
     * by 2 or lowers it by 1 each frame.
     */
    int bobOffset;

    boolean bobUp;

    int subState;

    Sprite endScreen;

    Sprite helpText;

    int[] tempX;

    int[] tempY;

    Random random = new Random();

    int menuX;

    int menuY;

    int menuWidth;

    int menuHeight;

    public MenuCanvas(MainCanvas game) {
        super(false);
        this.game = game;
        this.graphics = game.graphics;
        setFullScreenMode(true);
    }

    public void initMenu() {
        this.frameDelay = 30;
        this.state = 0;
        // Starting on item 4 means a first fire press goes straight to the play wipe-out.
        this.selection = 4;
        this.slideY = 0;
        this.menuX = MainCanvas.viewX;
        this.menuY = MainCanvas.viewY;
        this.menuWidth = MainCanvas.viewWidth;
        this.menuHeight = MainCanvas.viewHeight;
        this.menuBackground = game.spriteFactory.createSprite("/menubg.png");
        bar = game.spriteFactory.createSprite("/bar.png");
        playSprite = game.spriteFactory.createSprite("/e7play.png");
        bar.setPosition(menuX, menuY);
        menuBackground.setPosition(0, menuY);
        playSprite.setPosition(bar.getX(), bar.getY() + 2);
        logo = game.spriteFactory.createSprite("/logo.png");
        logo.setPosition(menuX + menuWidth - logo.getWidth(), menuY
                + (menuHeight - logo.getHeight()) / 2);
        // A sheet of 5 by 2 frames, numbered row by row: frames 0 to 4 are plain item labels and 5
        // to 9 are the highlighted ones.
        menuText = game.spriteFactory.createSpriteByFrames("/menutxt.png", 5,
                2);
        lastWap = game.spriteFactory.createSprite("/lastWap.png");
        lastWap.setPosition(menuX + (menuWidth - lastWap.getWidth()) / 2, menuY
                + (menuHeight - lastWap.getHeight()) / 2);
        exitConfirm = game.spriteFactory.createSprite("/Exitsure.png");
        exitConfirm.setPosition(menuX
                + (menuWidth - exitConfirm.getWidth()) / 2, menuY
                + (menuHeight - exitConfirm.getHeight()) / 2);
        noButton = game.spriteFactory.createSprite("/no.png");
        yesButton = game.spriteFactory.createSprite("/yes.png");
        yesButton.setPosition(menuX, menuY);
        noButton.setPosition(menuX, menuY + menuHeight - noButton.getHeight());
        sureButton = game.spriteFactory.createSprite("/sure.png");
        sureButton.setPosition(menuX, menuY);
        returnExit = game.spriteFactory.createSprite("/returnexit.png");
        returnExit.setPosition(menuX, menuY + menuHeight - noButton.getHeight());
        direct = game.spriteFactory.createSprite("/direct.png");
        // menuText is not yet placed here, so this is only a starting point; animatePointer
        // repositions the pointer every frame.
        direct.setPosition(logo.getX() - menuText.getWidth(), menuText.getY()
                + menuText.getHeight() + bobOffset);
        endScreen = game.spriteFactory.createSprite("/end1.png");
        helpText = game.spriteFactory.createSprite("/helptxt.png");
        endScreen.setPosition(menuX + (menuWidth - endScreen.getWidth()) / 2,
                menuY + (menuHeight - endScreen.getHeight()) / 2);
        // Centred with endScreen's size, so both pages share one position.
        helpText.setPosition(menuX + (menuWidth - endScreen.getWidth()) / 2,
                menuY + (menuHeight - endScreen.getHeight()) / 2);
        this.tempY = new int[6];
        this.tempX = new int[6];
        // Does not return until releaseSprites sets finished.
        runLoop();
    }

    public void runLoop() {
        while (!finished) {
            // update runs before drawing, so a state change shows in the same frame. State 8 skips
            // render because releaseSprites has just nulled the sprites render paints.
            update();
            clearBackground();
            if (state < 8) {
                render();
            }
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * States: 0 wipe-in, 1 menu, 2 volume, 3 endScreen page, 4 helpText page, 5 wipe-out to
     * game, 6 exit confirm, 7 final prompt, 8 idle. Pages use subState 0 wipe-out, 1 wipe-in, 2
     * wait for -7, 3 wipe-out back.
     */
    public void update() {
        // Trace from 0 with bobUp false: it goes to -1, which sets bobUp. It then climbs 1, 3,
        // ..., 11, which clears bobUp, and falls 10, 9, ..., 0, which sets bobUp again.
        if (bobUp) {
            bobOffset = bobOffset + 2;
        } else {
            bobOffset--;
        }
        if (bobOffset >= 10) {
            bobUp = false;
        } else if (bobOffset <= 0) {
            bobUp = true;
        }
        if (state == 0) {
            // The states are tested one after another, not as else-branches, so a state entered
            // here is also handled later in the same call. On a 320-pixel screen, slideY reaches
            // 324 after 27 frames, and the next frame opens the menu.
            if (slideY > game.getHeight()) {
                state = 1;
                slideY = 0;
            } else {
                slideY += 12;
            }
        }
        if (state == 1) {
            if (pointerShift > 0) {
                pointerShift -= 5;
                direct.move(3, 0);
            }
            // Each flag is cleared once used, so one press moves one step; holding the key does
            // not repeat.
            if (MainCanvas.rightPressed) {
                selection++;
                if (selection > 4) {
                    selection = 0;
                }
                MainCanvas.rightPressed = false;
            }
            if (MainCanvas.leftPressed) {
                selection--;
                if (selection < 0) {
                    selection = 4;
                }
                MainCanvas.leftPressed = false;
            }
            if (MainCanvas.firePressed) {
                // Item 0 asks to confirm exit, 1 opens the helpText page, 2 opens the endScreen
                // page, 3 requests a fixed address through platformRequest and quits, and 4 starts
                // the game.
                switch (selection) {
                case 0:
                    state = 6;
                    break;
                case 1:
                    state = 4;
                    slideY = 0;
                    subState = 0;
                    break;
                case 2:
                    state = 3;
                    slideY = 0;
                    subState = 0;
                    break;
                case 3:
                    try {
                        Midlet.instance
                                .platformRequest("http://portal.example/gamecms/go/jpgd");
                    } catch (ConnectionNotFoundException ex1) {
                        // A failed request is only printed; the application exits either way.
                        ex1.printStackTrace();
                    }
                    Midlet.instance.exitApp();
                    break;
                case 4:
                    state = 5;
                    break;
                }
                MainCanvas.firePressed = false;
            }
        }
        if (state == 2) {
            // Up lowers and down raises the volume by 20. From 60 that gives 40, 20, 0 downward
            // and 80, 100 upward; the checks hold a multiple of 20 within 0 to 100.
            if (MainCanvas.upPressed) {
                if (MainCanvas.volume > 0) {
                    MainCanvas.volume -= 20;
                }
                MainCanvas.upPressed = false;
            }
            if (MainCanvas.downPressed) {
                if (MainCanvas.volume < 100) {
                    MainCanvas.volume += 20;
                }
                MainCanvas.downPressed = false;
            }
            if (MainCanvas.firePressed) {
                state = 1;
                MainCanvas.firePressed = false;
            }
        }
        if (state == 3) {
            // subState 0 runs 12 frames of wipe-out over the menu (slideY 0 to 12), and subState 1
            // then starts in the same call.
            if (subState == 0) {
                if (slideY > 11) {
                    slideY = 0;
                    subState = 1;
                } else {
                    slideY++;
                }
            }
            if (subState == 1) {
                if (slideY > game.getHeight()) {
                    slideY = 0;
                    subState = 2;
                } else {
                    slideY += 12;
                }
            }
            if (subState == 2) {
                // The page stays until keyAction is -7. It is zeroed so the key is not seen again
                // by a later check.
                if (MainCanvas.keyAction == -7) {
                    MainCanvas.keyAction = 0;
                    subState = 3;
                }
            }
            if (subState == 3) {
                if (slideY > 11) {
                    slideY = 0;
                    // Goes back through the state 0 wipe-in with the cursor on the item that
                    // opened this page.
                    state = 0;
                    selection = 2;
                } else {
                    slideY++;
                }
            }
        }
        // Same sequence as state 3, for the helpText page, returning with item 1 selected.
        if (state == 4) {
            if (subState == 0) {
                if (slideY > 11) {
                    slideY = 0;
                    subState = 1;
                } else {
                    slideY++;
                }
            }
            if (subState == 1) {
                if (slideY > game.getHeight()) {
                    slideY = 0;
                    subState = 2;
                } else {
                    slideY += 12;
                }
            }
            if (subState == 2) {
                if (MainCanvas.keyAction == -7) {
                    MainCanvas.keyAction = 0;
                    subState = 3;
                }
            }
            if (subState == 3) {
                if (slideY > 11) {
                    slideY = 0;
                    state = 0;
                    selection = 1;
                } else {
                    slideY++;
                }
            }
        }
        if (state == 5) {
            // After 12 wipe-out frames the sprites are dropped and gameState 3 is set. State 8
            // keeps render from running on the nulled sprites before the loop exits.
            if (slideY > 11) {
                state = 8;
                slideY = 0;
                releaseSprites();
                MainCanvas.gameState = 3;
            } else {
                slideY++;
            }
        }
        if (state == 6) {
            // -6 moves on to the final prompt and -7 returns through the wipe-in. keyAction is
            // zeroed because the state 7 block runs in this same call and would otherwise act on
            // the same press.
            if (MainCanvas.keyAction == -6) {
                state = 7;
                MainCanvas.keyAction = 0;
            }
            if (MainCanvas.keyAction == -7) {
                state = 0;
                MainCanvas.keyAction = 0;
            }
        }
        if (state == 7) {
            // -6 requests the fixed address and quits; -7 quits directly.
            if (MainCanvas.keyAction == -6) {
                try {
                    Midlet.instance
                            .platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch (ConnectionNotFoundException ex1) {
                    ex1.printStackTrace();
                }
                Midlet.instance.exitApp();
            }
            if (MainCanvas.keyAction == -7) {
                Midlet.instance.exitApp();
            }
        }
    }

    public void render() {
        // The two prompt screens fill a fixed 240 by 320 area rather than the screen size, and
        // return early without the menu.
        if (state == 7) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            lastWap.paint(graphics);
            sureButton.paint(graphics);
            returnExit.paint(graphics);
            game.flushGraphics();
            return;
        }
        if (state == 6) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            exitConfirm.paint(graphics);
            noButton.paint(graphics);
            yesButton.paint(graphics);
            game.flushGraphics();
            return;
        }
        menuBackground.paint(graphics);
        // && binds tighter than ||, so this holds in every state except 3 with a subState above 0.
        // In state 4 the menu is drawn and then covered by the black fill below.
        if ((state != 3)
                || (state == 3 && subState == 0)
                && ((state != 4) || (state == 4 && (subState == 0)))) {
            drawBackdrop();
            drawMenuText();
            drawOverlay();
            logo.paint(graphics);
        }
        if (state == 3
                && (subState == 3 || subState == 2 || subState == 1)) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
            bar.paint(graphics);
            endScreen.paint(graphics);
        }
        if (state == 4
                && (subState == 3 || subState == 2 || subState == 1)) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
            bar.paint(graphics);
            helpText.paint(graphics);
        }
        if (state == 2) {
        }
        // The wipe-in runs while the menu slides in or a page appears; the wipe-out runs when
        // leaving the menu or a page, or when starting the game.
        if (state == 0
                || (state == 3 && subState == 1)
                || (state == 4 && subState == 1)) {
            drawWipeIn();
        } else if (state == 5
                || (state == 3 && (subState == 0 || subState == 3))
                || (state == 4 && (subState == 0 || subState == 3))) {
            drawWipeOut();
        }
        game.flushGraphics();
    }

    private void drawMenuText() {
        for (int i = 0; i < 5; i++) {
            // Items run right to left and end at the logo's left edge. Example: with the logo at x
            // 150 and an item width of 20, item 0 sits at 150 - 100 - 1 = 49 and item 4 at 129.
            menuText.setPosition(logo.getX() - menuText.getWidth() * (5 - i) - 1
                    - pointerShift, menuY + (menuHeight - menuText.getHeight())
                    / 2);
            if (i == selection) {
                menuText.setFrame(i + 5);
                // Called while menuText still sits on the selected item, so the pointer aims at
                // that item.
                animatePointer();
            } else {
                menuText.setFrame(i);
            }
            menuText.paint(graphics);
        }
    }

    private void drawBackdrop() {
    }

    private void drawOverlay() {
    }

    private void drawWipeIn() {
        graphics.setColor(0, 0, 0);
        // Columns are width/10 + 1 wide; the extra pixel closes gaps left by integer division.
        // Even columns slide down by slideY and odd ones up, so the menu shows through as slideY
        // grows.
        for (int i = 0; i < 11; i++) {
            if (i % 2 == 0) {
                graphics.fillRect(i * game.getWidth() / 10, slideY, game
                        .getWidth()
                        / 10 + 1, game.getHeight());
            } else {
                graphics.fillRect(i * game.getWidth() / 10, -slideY, game
                        .getWidth()
                        / 10 + 1, game.getHeight());
            }
        }
    }

    private void drawWipeOut() {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++) {
            // Column width grows with slideY. On a 240-wide screen it is 24 * slideY / 10 + 1: 1
            // at 0, 13 at 5 and 29 at 12, when the columns overlap and the view is black.
            graphics.fillRect(i * game.getWidth() / 10, 0, game.getWidth() / 10
                    * slideY / 10 + 1, game.getHeight());
        }
    }

    private void animatePointer() {
        // Moves the pointer 2 pixels per frame toward the centre of the selected item, and snaps
        // to it once within 2.
        if (direct.getX() + 2 < menuText.getX()
                + (menuText.getWidth() - direct.getWidth()) / 2) {
            direct.move(2, 0);
        } else if (direct.getX() - 2 > menuText.getX()
                + (menuText.getWidth() - direct.getWidth()) / 2) {
            direct.move(-2, 0);
        } else {
            direct.setPosition(
                    menuText.getX() + (menuText.getWidth() - direct.getWidth())
                    / 2, menuText.getY() + menuText.getHeight()
                    + bobOffset);
        }
        // The one sprite is painted twice: plain above the item, then flipped by
        // TRANS_MIRROR_ROT180 below it, each bobOffset away. It is left in the lower position, and
        // the next frame starts moving it from there.
        direct.setTransform(Sprite.TRANS_NONE);
        direct.setPosition(direct.getX(), menuText.getY() - direct.getHeight()
                - bobOffset);
        direct.paint(graphics);
        direct.setTransform(Sprite.TRANS_MIRROR_ROT180);
        direct.setPosition(direct.getX(), menuText.getY() + menuText.getHeight()
                + bobOffset);
        direct.paint(graphics);
    }

    private void clearBackground() {
        // Blacks out from the top down to menuY plus the screen height, then clips to the view
        // rectangle so render draws only inside it.
        graphics.setClip(0, 0, game.getWidth(), game.getHeight());
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, game.getWidth(),
                (this.menuY + game.getHeight()));

        graphics.setClip(MainCanvas.viewX, MainCanvas.viewY, MainCanvas.viewWidth,
                MainCanvas.viewHeight);
    }

    private void releaseSprites() {
        menuBackground = null;
        bar = null;
        playSprite = null;
        logo = null;
        menuText = null;
        endScreen = null;
        helpText = null;
        lastWap = null;
        exitConfirm = null;
        yesButton = null;
        noButton = null;
        sureButton = null;
        returnExit = null;
        // This is what ends runLoop and lets initMenu return.
        finished = true;
        System.gc();
    }
}
