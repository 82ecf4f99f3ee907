/*
 * Runs one race stage of a pseudo-3D racer on a MIDP Graphics surface. initialize builds the
 * road's Bezier control points, reads the stage map into the static track, creates the player
 * car[0], the rival car[1] and four opponents, loads sprites, and then blocks in gameLoop until
 * teardown. Each frame, updateRace applies physics, the MainCanvas key flags and collisions;
 * drawScene then paints the road, hazard, cars and HUD, and the loop sleeps for a speed-dependent
 * delay. Collision tests read sprite positions and depth bands set by the previous frame's
 * drawCars. phase sequences a wipe-in, the race, a wipe-out and a release that sets
 * MainCanvas.gameState.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class RaceScreen {
    MainCanvas display;
    Graphics g;
    /**
     * Set only by releaseResources; gameLoop returns on the first iteration that sees it.
     */
    boolean isExit = false;
    /**
     * While set, updateRace only handles menu input, the timer stops and drawScene adds the pause
     * menu; at phase 4 it also selects gameState 2.
     */
    public static boolean pauseFlag = false;
    int frameDelay;
    long startTime;
    /**
     * Counted in ticks of 22 frames, not wall time; drawTimer splits it into minutes and seconds,
     * so 240 shows 4:00.
     */
    int timeLeft = 240;
    int maxHealth;
    /**
     * Pool shown as the red bar beside the rival and reduced only by player–rival contacts;
     * setStageHealth fills it per stage, and dropping below zero wins the race.
     */
    int health;
    /**
     * Frames, counted down while the rival is drawn, during which a rival at full health is
     * flagged with the target marker instead of the bar.
     */
    int markerTime = 60;
    Sprite yesNo;
    boolean yesSelected;
    Sprite arrow;
    int arrowBob;
    boolean arrowBobUp;
    int menuSelect;
    int pauseX = 50;
    /**
     * Pause sub-state: 0 shows the item strip, 1 slides the strip away to show help, 2 shows the
     * yes/no confirmation.
     */
    int pauseTog = 0;
    Sprite pause;
    Sprite helpSprite;
    Sprite gapBar;
    Sprite target;
    Sprite myPos;
    Sprite powerBar;
    Sprite powerBack;
    Sprite powerImage;
    Sprite landmine;
    int hazardLane;
    /**
     * Hazard x on screen: below -50 none is active and a new one may spawn, above -10 it is drawn.
     * The start value of -20 means it must first drift below -50.
     */
    int sandX = -20;
    int hazardRoll;
    Sprite bloodBar;
    Sprite targetCar;
    int markerShake;
    DataInputStream dis;
    Random rnd;
    /**
     * Number of depth steps from the far end to the near end, and also the far end's screen x;
     * Bezier steps run from 0 to this value.
     */
    int viewDistance = 100;
    int outerRoadWidth = 440;
    int innerRoadWidth = 120;
    int stripePhase = 0;
    boolean lightStripe = false;
    int stripeCountdown;
    int edgeLift;
    public static RaceTrack track;
    Sprite me;
    Sprite[] otherCar;
    Sprite[][] NPCcar;
    Sprite[] otherHit;
    Sprite speedupSprite;
    boolean boosting;
    /**
     * Boost charge from 0 to 300. drawPowerBar fills it and drains it 5 per frame while boosting,
     * and opponent contacts add to it.
     */
    int power;
    int savedSpeed;
    int sideRoadY;
    Sprite timeSprite;
    Sprite resultImg;
    Sprite boom;
    /**
     * 4 means idle; setting it to 0 plays the four explosion frames through drawCarBoom.
     */
    int boomFrame = 4;
    /**
     * -1 while racing, 0 when lost on time, 1 when won by emptying health.
     */
    int gameResult = -1;
    Sprite exit;
    int roadOffset = 0;
    int totalTime;
    int stage;
    int hitDelay;
    /**
     * Static: index 0 is the player and 1 the rival. initialize replaces them and releaseResources
     * nulls them.
     */
    public static CarPhysics[] car;
    public static Rider[] opp;
    public static SoundPlayer sound;
    /**
     * Bezier control slots for each road edge: 0 is the far end, 1 the near end and 2 the pull
     * point. roadPtLeft and roadPtRight hold one computed point at a time.
     */
    Point[] roadLeft;
    Point[] roadRight;
    Point roadPtLeft;
    Point roadPtRight;
    int roadTopY;
    int roadBottomY;
    /**
     * Output of computeCurvePoint, read right after each call.
     */
    int curveX = 0;
    int curveY = 0;
    /**
     * 1 is the wipe-in, 2 racing, 3 the wipe-out and 4 teardown; phaseTimer is the per-phase
     * counter.
     */
    int phase = 1;
    int phaseTimer;
    int startCount;
    Sprite hitSpr;
    /**
     * Frames the player stays stopped after a landmine hit, counted down in drawCars.
     */
    int stunFrames;
    boolean vibrateEnabled = false;
    int roadShiftX;
    int resY;
    int menuAreaHeight;
    int timeCnt = 0;

    /**
     * Only binds the canvas and its Graphics; menuSelect 2 preselects the third pause item, which
     * resumes the race. Nothing else is ready until initialize runs.
     */
    public RaceScreen(MainCanvas disp) {
        this.display = disp;
        this.g = disp.graphics;
        this.totalTime = 0;
        this.frameDelay = 30;
        this.menuSelect = 2;
    }

    /**
     * Call after construction. It ends by entering gameLoop, so it does not return until
     * releaseResources sets isExit. The stage comes from MainCanvas.reserve, which a win raises.
     */
    public void initialize() {
        this.g.setClip(0, 0, this.display.getWidth(), this.display.getHeight());
        this.stage = MainCanvas.reserve;
        this.rnd = new Random();
        this.roadLeft = new Point[3];
        this.roadLeft[0] = new Point();
        this.roadLeft[1] = new Point();
        this.roadLeft[2] = new Point();
        this.roadRight = new Point[3];
        this.roadRight[0] = new Point();
        this.roadRight[1] = new Point();
        this.roadRight[2] = new Point();
        this.roadPtLeft = new Point();
        this.roadPtRight = new Point();
        // Slot 0 is the far end at x = viewDistance, slot 1 the near end at x = 0, 440 px wide and
        // centred vertically, and slot 2 the pull point just past the far end, nudged 10 px
        // outward. On a 240 px screen the left edge gets far y 60, near y -100 and pull y 58; the
        // right edge gets far 180, near 340 and pull 182.
        this.roadLeft[0].setPosition(this.roadShiftX + this.viewDistance, this.display.getHeight() / 2 - this.innerRoadWidth / 2);
        this.roadLeft[1].setPosition(this.roadShiftX + 0, (this.display.getHeight() - this.outerRoadWidth) / 2);
        this.roadLeft[2].setPosition(this.roadShiftX + 105, interpolateY(this.roadLeft[0], this.roadLeft[1], 105) - 10);
        this.roadTopY = this.roadLeft[2].getY();
        this.roadRight[0].setPosition(this.viewDistance, this.display.getHeight() / 2 + this.innerRoadWidth / 2);
        this.roadRight[1].setPosition(0, (this.outerRoadWidth + this.display.getHeight()) / 2);
        this.roadRight[2].setPosition(105, interpolateY(this.roadRight[0], this.roadRight[1], 105) + 10);
        this.roadBottomY = this.roadRight[2].getY();
        // Must run before anything reads track; updateRace and drawScene read its colours and
        // bends every frame.
        loadMapData();
        car = new CarPhysics[2];
        car[0] = new CarPhysics(0);
        car[1] = new CarPhysics(this.stage, 2000, 30);
        opp = new Rider[4];
        opp[0] = new Rider(0);
        opp[1] = new Rider(1);
        opp[2] = new Rider(2);
        opp[3] = new Rider(3);
        this.otherCar = new Sprite[5];
        this.NPCcar = new Sprite[4][5];
        this.otherHit = new Sprite[5];
        // Only needs to be non-zero: gameLoop counts the timer down only while it is set.
        this.startTime = System.currentTimeMillis();
        // Relies on stage having been assigned above, since the health pool is chosen per stage.
        setStageHealth();
        loadSprites();
        this.gapBar = this.display.spriteFactory.createSprite("/gapbar.png");
        this.target = this.display.spriteFactory.createSprite("/target.png");
        // The HUD is laid out from the right edge: the gap bar is inset by two thirds of the
        // target width, the power meter sits just left of it, and the target and self markers sit
        // one pixel inside the bar's left edge.
        this.gapBar.setPosition(this.display.getWidth() - this.gapBar.getWidth() - this.target.getWidth() * 2 / 3, 3);
        this.target.setPosition(this.gapBar.getX() + 1, 10);
        this.myPos = this.display.spriteFactory.createSprite("/gapself.png");
        this.myPos.setPosition(this.target.getX(), 0);
        this.powerBar = this.display.spriteFactory.createSpriteBySize(0, 1, "/powerbar.png");
        this.powerBack = this.display.spriteFactory.createSprite("/powerbg.png");
        this.powerImage = this.display.spriteFactory.createSpriteByFrames("/powerimg.png", 2, 1);
        this.powerImage.setPosition(this.gapBar.getX() - this.powerImage.getWidth(), 1);
        this.powerBack.setPosition(this.gapBar.getX() - this.powerBack.getWidth(), this.powerImage.getY() + this.powerImage.getHeight() * 3 / 5);
        this.boom = this.display.spriteFactory.createSpriteByFrames("/carboom.png", 1, 4);
        // Only stages 2 to 4 create a hazard sprite; updateRace touches landmine only when stage >
        // 1, so stages 0 and 1 leave it null.
        if (this.stage == 3 || this.stage == 2) {
            this.landmine = this.display.spriteFactory.createSpriteByFrames("/sand.png", 1, 3);
        }
        if (this.stage == 4) {
            this.landmine = this.display.spriteFactory.createSpriteByFrames("/landmine.png", 1, 3);
        }
        this.hitSpr = this.display.spriteFactory.createSprite("/boomcar.png");
        this.pause = this.display.spriteFactory.createSpriteByFrames("/pausemenu.png", 3, 2);
        this.helpSprite = this.display.spriteFactory.createSpriteByFrames("/helptxt.png", 1, 1);
        this.arrow = this.display.spriteFactory.createSprite("/direct.png");
        // pause.getY() is still 0 here; drawArrow repositions the arrow on every menu frame.
        this.arrow.setPosition(170 - this.pause.getWidth() - 30, this.pause.getY() + this.pause.getHeight() + this.arrowBob);
        this.yesNo = this.display.spriteFactory.createSpriteByFrames("/yesno.png", 2, 2);
        gameLoop();
    }

    /**
     * The pool grows with the stage, from 2000 at stage 0 to 5700 at stage 4. Any other stage
     * leaves maxHealth and health at 0.
     */
    public void setStageHealth() {
        switch (this.stage) {
            case 0:
                this.maxHealth = 2000;
                this.health = 2000;
                return;
            case 1:
                this.maxHealth = 2900;
                this.health = 2900;
                return;
            case 2:
                this.maxHealth = 4000;
                this.health = 4000;
                return;
            case 3:
                this.maxHealth = 4900;
                this.health = 4900;
                return;
            case 4:
                this.maxHealth = 5700;
                this.health = 5700;
                return;
            default:
                return;
        }
    }

    /**
     * Only the first sprite of each set is read from a resource and the rest are copies. A failure
     * is printed and leaves every later entry null.
     */
    public void loadSprites() {
        try {
            this.otherCar[0] = this.display.spriteFactory.createSpriteByFrames("/npc_car0_00.png", 5, 1);
            this.otherCar[1] = this.display.spriteFactory.createSpriteByFrames("/npc_car0_01.png", 5, 1);
            this.otherCar[2] = this.display.spriteFactory.createSpriteByFrames("/npc_car0_02.png", 5, 1);
            this.otherCar[3] = this.display.spriteFactory.createSpriteByFrames("/npc_car0_03.png", 5, 1);
            this.otherCar[4] = this.display.spriteFactory.createSpriteByFrames("/npc_car0_04.png", 5, 1);
            this.me = this.display.spriteFactory.createSpriteByFrames("/car_00.png", 5, 1);
            this.me.setPosition(5, 100);
            this.NPCcar[0][0] = this.display.spriteFactory.createSpriteByFrames("/other_car0_00.png", 3, 1);
            this.NPCcar[0][1] = this.display.spriteFactory.createSpriteByFrames("/other_car0_01.png", 3, 1);
            this.NPCcar[0][2] = this.display.spriteFactory.createSpriteByFrames("/other_car0_02.png", 3, 1);
            this.NPCcar[0][3] = this.display.spriteFactory.createSpriteByFrames("/other_car0_03.png", 3, 1);
            this.NPCcar[0][4] = this.display.spriteFactory.createSpriteByFrames("/other_car0_04.png", 3, 1);
            // Rows 1 to 3 copy row 0, so each opponent has its own Sprite in every depth band.
            this.NPCcar[1][0] = new Sprite(this.NPCcar[0][0]);
            this.NPCcar[1][1] = new Sprite(this.NPCcar[0][1]);
            this.NPCcar[1][2] = new Sprite(this.NPCcar[0][2]);
            this.NPCcar[1][3] = new Sprite(this.NPCcar[0][3]);
            this.NPCcar[1][4] = new Sprite(this.NPCcar[0][4]);
            this.NPCcar[2][0] = new Sprite(this.NPCcar[0][0]);
            this.NPCcar[2][1] = new Sprite(this.NPCcar[0][1]);
            this.NPCcar[2][2] = new Sprite(this.NPCcar[0][2]);
            this.NPCcar[2][3] = new Sprite(this.NPCcar[0][3]);
            this.NPCcar[2][4] = new Sprite(this.NPCcar[0][4]);
            this.NPCcar[3][0] = new Sprite(this.NPCcar[0][0]);
            this.NPCcar[3][1] = new Sprite(this.NPCcar[0][1]);
            this.NPCcar[3][2] = new Sprite(this.NPCcar[0][2]);
            this.NPCcar[3][3] = new Sprite(this.NPCcar[0][3]);
            this.NPCcar[3][4] = new Sprite(this.NPCcar[0][4]);
            this.sideRoadY = (this.display.getHeight() - 20) - this.me.getHeight();
            this.sideRoadY /= 100;
            // Comes to 3 with the default widths; updateRace multiplies it by the player's lateral
            // position.
            this.edgeLift = (this.outerRoadWidth - this.innerRoadWidth) / 100;
            this.timeSprite = this.display.spriteFactory.createSpriteByFrames("/time_number.png", 1, 11);
            this.bloodBar = this.display.spriteFactory.createSprite("/bloodbarbg.png");
            this.targetCar = this.display.spriteFactory.createSprite("/targetcar.png");
            this.otherHit[0] = this.display.spriteFactory.createSpriteByFrames("/hiteffect.png", 3, 1);
            this.otherHit[0].setVisible(false);
            // Each of the five hit-effect slots has its own Sprite, so every hit plays all three
            // frames.
            this.otherHit[1] = new Sprite(this.otherHit[0]);
            this.otherHit[1].setVisible(false);
            this.otherHit[2] = new Sprite(this.otherHit[0]);
            this.otherHit[2].setVisible(false);
            this.otherHit[3] = new Sprite(this.otherHit[0]);
            this.otherHit[3].setVisible(false);
            this.otherHit[4] = new Sprite(this.otherHit[0]);
            this.otherHit[4].setVisible(false);
            this.speedupSprite = this.display.spriteFactory.createSpriteByFrames("/speedup_02.png", 1, 2);
            this.exit = this.display.spriteFactory.createSprite("/exit.png");
            this.exit.setPosition(2, (this.display.getHeight() - this.exit.getHeight()) - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread until isExit. Phases 1 and 2 update and draw the race, with phase
     * 1 also drawing the wipe-in. Phase 3 keeps the scene moving under the wipe-out, and phase 4
     * releases everything and picks the next MainCanvas.gameState.
     */
    public void gameLoop() {
        while (true) {
            if (!this.isExit) {
                if (this.phase <= 2) {
                    if (this.startTime != 0L && this.gameResult == -1 && !pauseFlag) {
                        // timeCnt is tested before it increments, so it runs from 0 to 21 and
                        // timeLeft drops once every 22 frames; the rate therefore follows
                        // frameDelay.
                        if (this.timeCnt++ > 20) {
                            this.timeCnt = 0;
                            this.timeLeft--;
                        }
                        updateTimer();
                    }
                    updateRace();
                    drawScene();
                    // The wipe-in opens by 12 px per frame, so a 240 px screen takes 20 frames to
                    // reach phase 2.
                    if (this.phase == 1) {
                        drawWipeIn();
                        if (this.phaseTimer >= this.display.getHeight()) {
                            this.phase = 2;
                            this.phaseTimer = 0;
                        } else {
                            this.phaseTimer += 12;
                        }
                    }
                    this.display.flushGraphics();
                } else if (this.phase == 3) {
                    updateRace();
                    drawScene();
                    drawWipeOut();
                    this.display.flushGraphics();
                    // The wipe-out runs 12 frames in all, with phaseTimer from 0 to 11, and is
                    // fully closed from phaseTimer 10.
                    if (this.phaseTimer < 11) {
                        this.phaseTimer++;
                    } else {
                        this.phase = 4;
                    }
                } else if (this.phase == 4) {
                    releaseResources();
                    // A win on stage 4 gives state 5. A quit confirmed from the pause menu still
                    // has pauseFlag set, so it gives state 2 and clears the flag. Every other
                    // ending gives state 3.
                    if (this.stage == 4 && this.gameResult == 1) {
                        MainCanvas.gameState = 5;
                    } else if (pauseFlag) {
                        MainCanvas.gameState = 2;
                        pauseFlag = false;
                    } else {
                        MainCanvas.gameState = 3;
                    }
                }
                try {
                    // frameDelay comes from updateRace as 185 - speed. Values outside 1..998 fall
                    // back to a 10 ms sleep; speed 180 while boosting sleeps 5 ms.
                    if (this.frameDelay <= 0 || this.frameDelay >= 999) {
                        Thread.sleep(10L);
                    } else {
                        Thread.sleep(this.frameDelay);
                    }
                } catch (InterruptedException e) {
                }
            } else {
                return;
            }
        }
    }

    /**
     * At zero the race is lost: the lose banner is created once and parked just past the right
     * edge for drawScene to slide in, then the result music plays. Because timeLeft starts at 240,
     * the first call already passes the under-360 test and starts the looping race music; dropping
     * below 60 restarts it once more.
     */
    private void updateTimer() {
        if (this.timeLeft <= 0) {
            if (this.resultImg == null && this.gameResult == -1) {
                this.resultImg = this.display.spriteFactory.createSprite("/lose.png");
                this.resultImg.setPosition(this.display.getWidth(), (this.display.getHeight() - this.resultImg.getHeight()) / 2);
                stopSound();
                playSound(1);
            }
            this.gameResult = 0;
            this.timeLeft = 0;
        }
        if (this.timeLeft < 60 && this.startCount == 1) {
            this.startCount++;
            playSound(-1);
        } else if (this.timeLeft < 360 && this.startCount == 0) {
            this.startCount++;
            playSound(-1);
        }
    }

    /**
     * Paint order sets the layering: background, road, hazard, cars and hit effects, then the HUD,
     * result overlays and the pause menu on top. drawPowerBar also charges and drains power, so it
     * must run once per frame.
     */
    private void drawScene() {
        this.g.setColor(track.backgroundColor[0], track.backgroundColor[1], track.backgroundColor[2]);
        this.g.fillRect(0, 0, this.display.getWidth(), this.display.getHeight());
        drawRoadBackground();
        drawHazard();
        drawCars();
        drawPowerBar();
        if (this.power > 0 && this.boosting) {
            drawSpeedUp();
        }
        drawGapBars();
        drawTimer();
        this.exit.paint(this.g);
        if (this.gameResult != -1) {
            // The result banner slides 5 px per frame from the right edge to the centre, but waits
            // while the explosion is playing (boomFrame below 4).
            if (this.boomFrame >= 4 && this.resultImg.getX() > (this.display.getWidth() - this.resultImg.getWidth()) / 2) {
                this.resultImg.move(-5, 0);
            }
            // After a win drawCars no longer draws the rival, since it requires gameResult <= 0.
            // So the wreck is painted at the rival sprite's last position, mirrored to its last
            // steering direction, and the player is painted over the explosion.
            if (this.gameResult == 1) {
                if (car[1].steerDir > 0) {
                    this.hitSpr.setTransform(Sprite.TRANS_MIRROR_ROT180);
                } else {
                    this.hitSpr.setTransform(Sprite.TRANS_NONE);
                }
                this.hitSpr.setPosition(this.otherCar[car[1].band].getX(), this.otherCar[car[1].band].getY());
                this.hitSpr.paint(this.g);
                drawCarBoom();
                this.me.paint(this.g);
            }
            this.resultImg.paint(this.g);
        } else {
            drawCarBoom();
        }
        if (pauseFlag) {
            drawMenu(this.g);
        }
    }

    /**
     * Called each frame while paused. arrowBob rises 2 and falls 1 per frame, bouncing between 0
     * and 10. pauseTog 0 slides the strip back to pauseX 50 and pauseTog 1 slides it to -200,
     * carrying the arrow along and bringing the help text, which is placed relative to pauseX,
     * into view.
     */
    public void drawMenu(Graphics g2) {
        if (this.arrowBobUp) {
            this.arrowBob += 2;
        } else {
            this.arrowBob--;
        }
        if (this.arrowBob >= 10) {
            this.arrowBobUp = false;
        } else if (this.arrowBob <= 0) {
            this.arrowBobUp = true;
        }
        switch (this.pauseTog) {
            case 0:
                if (this.pauseX < 50) {
                    this.pauseX += 5;
                    this.arrow.move(5, 0);
                    break;
                }
                break;
            case 1:
                if (this.pauseX > -200) {
                    this.pauseX -= 5;
                    this.arrow.move(-5, 0);
                    break;
                }
                break;
            case 2:
                // The two rows swap frames with yesSelected: the top row uses frame 0 when
                // selected and 2 otherwise, and the bottom row uses 3 and 1.
                if (this.yesSelected) {
                    this.yesNo.setFrame(0);
                } else {
                    this.yesNo.setFrame(2);
                }
                this.yesNo.setPosition(90, 30);
                this.yesNo.paint(g2);
                if (this.yesSelected) {
                    this.yesNo.setFrame(3);
                } else {
                    this.yesNo.setFrame(1);
                }
                this.yesNo.setPosition(90, 90);
                this.yesNo.paint(g2);
                break;
        }
        for (int i = 0; i < 3; i++) {
            // The constants reduce to x = pauseX + 37 - width * (3 - i), so the items sit left to
            // right one sprite width apart, the last ending at pauseX + 37. Frames 0 to 2 are the
            // plain items and i + 3 the highlighted one.
            this.pause.setPosition(50 - this.pause.getWidth() * (3 - i) - 8 + 70 + this.pauseX - 50 - 30 + 5,
                    this.resY + (this.menuAreaHeight - this.pause.getHeight()) / 2 + 100 - 20);
            if (i == this.menuSelect) {
                this.pause.setFrame(i + 3);
                drawArrow();
            } else {
                this.pause.setFrame(i);
            }
            this.pause.paint(g2);
        }
        // Reduces to x = pauseX + 287 - 5 * width, so the help text keeps a fixed offset from the
        // strip and moves on screen as pauseX slides from 50 to -200.
        this.helpSprite.setPosition(100 - this.pause.getWidth() * 5 - 8 + 70 + this.pauseX + 100 + 60 + 10 - 50 + 5,
                this.resY + (this.menuAreaHeight - this.pause.getHeight()) / 2 + 150 - 50 - 50);
        this.helpSprite.paint(g2);
    }

    // Slides the selection arrow toward the highlighted menu item and paints it above and below
    private void drawArrow() {
        // The arrow eases 2 px per frame toward the x that centres it on the item. The y set by
        // the snap branch is replaced below, where the arrow is painted once above the item and
        // once flipped below it, both shifted by arrowBob.
        if (this.arrow.getX() + 2 < this.pause.getX() + ((this.pause.getWidth() - this.arrow.getWidth()) / 2)) {
            this.arrow.move(2, 0);
        } else if (this.arrow.getX() - 2 > this.pause.getX() + ((this.pause.getWidth() - this.arrow.getWidth()) / 2)) {
            this.arrow.move(-2, 0);
        } else {
            this.arrow.setPosition(this.pause.getX() + ((this.pause.getWidth() - this.arrow.getWidth()) / 2), this.pause.getY() + this.pause.getHeight() + this.arrowBob);
        }
        this.arrow.setTransform(Sprite.TRANS_NONE);
        this.arrow.setPosition(this.arrow.getX(), this.pause.getY() - this.arrow.getHeight() - this.arrowBob);
        this.arrow.paint(this.g);
        this.arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
        this.arrow.setPosition(this.arrow.getX(), this.pause.getY() + this.pause.getHeight() + this.arrowBob);
        this.arrow.paint(this.g);
    }

    private void drawPowerBar() {
        this.powerBack.paint(this.g);
        // Draws power * frameCount / 300 strips, one pixel apart, upward from the bottom of the
        // backing, taking frames from the last one down. With 40 frames and power 150 that is 20
        // strips.
        for (int i = 0; i < (this.power * this.powerBar.getFrameSequenceLength()) / 300; i++) {
            this.powerBar.setFrame((this.powerBar.getFrameSequenceLength() - i) - 1);
            this.powerBar.setPosition(this.powerBack.getX(), (this.powerBack.getY() + this.powerBack.getHeight()) - i);
            this.powerBar.paint(this.g);
        }
        // The icon animates only when the meter is at 299 or more.
        if (this.power >= 299) {
            this.powerImage.nextFrame();
        } else {
            this.powerImage.setFrame(0);
        }
        this.powerImage.paint(this.g);
        // While boosting, the charge drains 5 per frame and speed is held at 180; at 5 or less the
        // boost ends and the saved speed returns. Otherwise the meter refills 2 per frame below
        // 298 and then 1, so it stops exactly at 300 (297 → 299 → 300). Pausing freezes the drain
        // and the 2-per-frame refill, and refilling stops once there is a result.
        if (this.boosting && this.power > 0) {
            if (this.power <= 5) {
                this.power = 0;
                this.boosting = false;
                car[0].speed = this.savedSpeed;
            } else if (!pauseFlag) {
                this.power -= 5;
                car[0].speed = 180;
            } else {
                return;
            }
        } else if (this.power < 300 && this.gameResult == -1) {
            if (this.power < 298) {
                if (pauseFlag) {
                    return;
                }
                this.power += 2;
            } else {
                this.power++;
            }
        }
    }

    /**
     * myPos stays fixed at the top. The target marker drops by car[1].progress * barHeight / 8000,
     * so progress 4000 on a 60 px bar puts it 30 px down; it is hidden once progress reaches 8000.
     */
    private void drawGapBars() {
        this.gapBar.paint(this.g);
        this.myPos.paint(this.g);
        if (car[1].progress < 8000) {
            this.target.setPosition(this.target.getX(), this.gapBar.getY() + ((car[1].progress * this.gapBar.getHeight()) / 8000));
            this.target.paint(this.g);
        }
    }

    /**
     * Plays the four explosion frames, one per call, once something sets boomFrame to 0, and holds
     * the player's speed at 0 meanwhile.
     */
    private void drawCarBoom() {
        if (this.boomFrame < 4) {
            car[0].speed = 0;
            this.boom.setFrame(this.boomFrame);
            this.boom.paint(this.g);
            this.boomFrame++;
        }
    }

    /**
     * Stacks five glyphs in a column at the right edge, top to bottom: minute tens, minute units,
     * frame 10, second tens and second units. The minute units use timeLeft / 60 without % 10,
     * which stays one digit while timeLeft is below 600. For example, 135 gives 0, 2, frame 10, 1,
     * 5.
     */
    private void drawTimer() {
        this.timeSprite.setFrame((this.timeLeft / 60) / 10);
        this.timeSprite.setPosition((this.display.getWidth() - this.timeSprite.getWidth()) - 3, this.display.getHeight() - ((this.timeSprite.getHeight() * 13) / 3));
        this.timeSprite.paint(this.g);
        this.timeSprite.setFrame(this.timeLeft / 60);
        this.timeSprite.setPosition((this.display.getWidth() - this.timeSprite.getWidth()) - 3, this.display.getHeight() - ((this.timeSprite.getHeight() * 10) / 3));
        this.timeSprite.paint(this.g);
        this.timeSprite.setFrame(10);
        this.timeSprite.setPosition((this.display.getWidth() - this.timeSprite.getWidth()) - 3, this.display.getHeight() - ((this.timeSprite.getHeight() * 8) / 3));
        this.timeSprite.paint(this.g);
        this.timeSprite.setFrame((this.timeLeft % 60) / 10);
        this.timeSprite.setPosition((this.display.getWidth() - this.timeSprite.getWidth()) - 3, this.display.getHeight() - (this.timeSprite.getHeight() * 2));
        this.timeSprite.paint(this.g);
        this.timeSprite.setFrame((this.timeLeft % 60) % 10);
        this.timeSprite.setPosition((this.display.getWidth() - this.timeSprite.getWidth()) - 3, this.display.getHeight() - this.timeSprite.getHeight());
        this.timeSprite.paint(this.g);
    }

    /**
     * While paused, only menu input is processed. During the race the player moves unless stunned,
     * and the rival steers only when not sliding and matches its speed against the player's.
     * Opponents then advance relative to the player's speed, and collisions are resolved after all
     * movement.
     */
    private void updateRace() {
        if (pauseFlag) {
            handleInput();
            return;
        }
        if (this.gameResult == -1) {
            if (this.stunFrames == 0) {
                car[0].accelerate();
                car[0].applySideForce();
            }
            car[1].accelerate();
            if (car[1].slideFrames == 0) {
                car[1].updateSteering();
            }
            car[1].applySideForce();
            car[1].updateSpeed(car[0].speed);
            handleInput();
            for (int i2 = 0; i2 < 4; i2++) {
                opp[i2].advance(car[0].speed);
                opp[i2].steer();
            }
            checkPlayerCollision();
            checkRivalCollisions();
        } else {
            if (car[0].speed > 15) {
                car[0].speed -= 15;
            } else {
                car[0].speed = 0;
            }
            car[1].speed = car[0].speed;
            if (MainCanvas.keyAction != 0 && this.resultImg.getX() <= (this.display.getWidth() - this.resultImg.getWidth()) / 2 && this.phase < 3) {
                this.phase = 3;
                this.phaseTimer = 0;
            }
        }
        // A stun pins speed at 0 even if something above changed it this frame.
        if (this.stunFrames != 0) {
            car[0].speed = 0;
        }
        // While moving, stripePhase cycles 2, 4, -6, -4, -2, 0 and calls advanceTrack on -6 and on
        // 0, so the track advances once every three frames. drawRoadBackground turns the same
        // value into the stripe scroll.
        if (car[0].speed > 0) {
            this.stripePhase += 2;
            if (this.stripePhase > 5) {
                this.stripePhase = -6;
                car[0].advanceTrack();
            } else if (this.stripePhase == 0) {
                car[0].advanceTrack();
            }
            // The sign of track.bendAt with argument 4 drifts roadOffset by 5 + speed / 30 one way
            // and 5 + speed / 10 the other; the wrap below keeps it inside (-320, 320).
            if (track.bendAt(car[0].trackPos, 4) > 0) {
                this.roadOffset -= 5 + (car[0].speed / 30);
            } else if (track.bendAt(car[0].trackPos, 4) < 0) {
                this.roadOffset += 5 + (car[0].speed / 10);
            }
            // The sign of compareBend moves both far control points 15 px per frame, shifting the
            // far end of the road up or down.
            if (track.compareBend(car[0].trackPos, 5) > 0) {
                this.roadLeft[0].moveY(15);
                this.roadRight[0].moveY(15);
            } else if (track.compareBend(car[0].trackPos, 5) < 0) {
                this.roadLeft[0].moveY(-15);
                this.roadRight[0].moveY(-15);
            }
            if (this.roadOffset <= -320) {
                this.roadOffset += 320;
            } else if (this.roadOffset >= 320) {
                this.roadOffset -= 320;
            }
        }
        // edgeLift is (440 - 120) / 100 = 3, so lateral position 10 lifts the near edge 30 px.
        // The right edge is kept outerRoadWidth below the left edge.
        this.roadLeft[1].setY(((this.display.getHeight() - this.outerRoadWidth) / 2) - (car[0].position * this.edgeLift));
        this.roadRight[1].setY(this.roadLeft[1].y + this.outerRoadWidth);
        // Targets for the pull point: 5 px outside the straight edge line at x = 105, raised 40 px
        // per unit of track.bendAt(trackPos, 5). Both targets carry the same bend term, so the
        // road's width there is unchanged by bends.
        this.roadTopY = (interpolateY(this.roadLeft[0], this.roadLeft[1], 105) - 5) - (track.bendAt(car[0].trackPos, 5) * 40);
        this.roadBottomY = (interpolateY(this.roadRight[0], this.roadRight[1], 105) + 5) - (track.bendAt(car[0].trackPos, 5) * 40);
        // The pull points ease 4 px per frame toward the target and snap once within 4, so bends
        // come in gradually instead of jumping.
        if (this.roadLeft[2].getY() != this.roadTopY) {
            if (this.roadLeft[2].getY() - 4 > this.roadTopY) {
                this.roadLeft[2].moveY(-4);
                this.roadRight[2].moveY(-4);
            } else if (this.roadLeft[2].getY() + 4 < this.roadTopY) {
                this.roadLeft[2].moveY(4);
                this.roadRight[2].moveY(4);
            } else {
                this.roadLeft[2].setY(this.roadTopY);
                this.roadRight[2].setY(this.roadBottomY);
            }
        }
        // Hazards run only from stage 2 and only while racing. With none active, each frame rolls
        // nextInt() % 150, which lies in -149..149, and spawns one when the roll exceeds 149 -
        // stage: 2 of 299 values at stage 2 and 4 at stage 4. The hazard appears at the rival's
        // screen x (115 if the rival is past the far end) and in the rival's lane.
        if (this.stage > 1 && this.gameResult == -1) {
            if (this.sandX < -50) {
                this.hazardRoll = this.rnd.nextInt() % 150;
                if (this.hazardRoll > 149 - this.stage) {
                    if (car[1].screenX > this.viewDistance) {
                        this.sandX = 115;
                    } else {
                        this.sandX = car[1].screenX;
                    }
                    this.hazardLane = car[1].position;
                }
            } else {
                // An active hazard scrolls 5 px per frame below speed 100 and speed / 20 above it;
                // at speed 160 that is 8 px.
                if (car[0].speed < 100) {
                    this.sandX -= 5;
                } else {
                    this.sandX -= car[0].speed / 20;
                }
                // On stage 4, touching the /landmine.png hazard explodes it: the explosion starts
                // at its place, it is parked off screen, and unless boosting the player is stunned
                // for 15 frames. On the sand stages the player is set to speed 30 on every
                // overlapping frame unless boosting.
                if (this.landmine.collidesWith(this.me, false)) {
                    if (this.stage == 4) {
                        this.boom.setPosition(this.landmine.getX(), this.landmine.getY());
                        // -20 is not below -50, so a new hazard spawns only after a further drift;
                        // drawHazard stops painting below -10.
                        this.sandX = -20;
                        this.landmine.setPosition(-50, 0);
                        this.boomFrame = 0;
                        if (!this.boosting) {
                            this.stunFrames = 15;
                            car[0].speed = 0;
                        }
                    } else if (!this.boosting) {
                        car[0].speed = 30;
                    }
                }
            }
        }
        // Faster cars sleep less: speed 100 gives 85 ms per frame, and a stopped car a fixed 30
        // ms.
        if (car[0].speed != 0) {
            this.frameDelay = 185 - car[0].speed;
        } else {
            this.frameDelay = 30;
        }
        if (this.totalTime >= 4) {
            this.frameDelay = 30;
        }
    }

    /**
     * Reads the static key flags on MainCanvas and clears each one it acts on, so one press
     * triggers once. pauseTog 1 only listens for keyAction -7 to go back. pauseTog 2 toggles the
     * choice on up or down, and on fire either starts the wipe-out or returns to the menu.
     * pauseTog 0 cycles menuSelect through 0 to 2 with wrap-around; on fire it opens the
     * confirmation (0), shows help (1) or resumes (2).
     */
    private void handleInput() {
        if (pauseFlag) {
            if (this.pauseTog == 1) {
                if (MainCanvas.keyAction == -7) {
                    this.pauseTog = 0;
                    MainCanvas.keyAction = 0;
                }
                return;
            }
            if (this.pauseTog == 2) {
                if (MainCanvas.upPressed) {
                    System.out.println("1111111");
                    if (this.yesSelected) {
                        this.yesSelected = false;
                    } else {
                        this.yesSelected = true;
                    }
                    MainCanvas.upPressed = false;
                }
                if (MainCanvas.downPressed) {
                    System.out.println("22222222");
                    if (this.yesSelected) {
                        this.yesSelected = false;
                    } else {
                        this.yesSelected = true;
                    }
                    MainCanvas.downPressed = false;
                }
                if (MainCanvas.firePressed) {
                    if (pauseFlag) {
                        if (this.yesSelected) {
                            // Quitting leaves pauseFlag set; gameLoop reads it at phase 4 to
                            // choose gameState 2.
                            this.phase = 3;
                            this.phaseTimer = 0;
                        } else {
                            this.pauseTog = 0;
                        }
                    }
                    MainCanvas.firePressed = false;
                }
                return;
            }
            if (this.pauseTog == 0) {
                if (MainCanvas.rightPressed) {
                    this.menuSelect++;
                    if (this.menuSelect > 2) {
                        this.menuSelect = 0;
                    }
                    MainCanvas.rightPressed = false;
                }
                if (MainCanvas.leftPressed) {
                    this.menuSelect--;
                    if (this.menuSelect < 0) {
                        this.menuSelect = 2;
                    }
                    MainCanvas.leftPressed = false;
                }
            }
            if (MainCanvas.firePressed) {
                switch (this.menuSelect) {
                    case 0:
                        this.pauseTog = 2;
                        break;
                    case 1:
                        if (this.pauseTog != 1) {
                            this.pauseTog = 1;
                            break;
                        } else {
                            this.pauseTog = 0;
                            break;
                        }
                    case 2:
                        if (pauseFlag) {
                            pauseFlag = false;
                            break;
                        }
                        break;
                }
                MainCanvas.firePressed = false;
            }
            return;
        }
        // Steering is ignored while a collision slide runs. Up steers -1 and down +1; when both
        // are held, both calls run and the down call comes last.
        if (car[0].slideFrames == 0) {
            if (MainCanvas.upPressed) {
                car[0].steer(-1);
                this.roadOffset++;
            }
            if (MainCanvas.downPressed) {
                car[0].steer(1);
                this.roadOffset--;
            }
            if (!MainCanvas.upPressed && !MainCanvas.downPressed) {
                car[0].steer(0);
            }
        }
        if (MainCanvas.firePressed) {
            // Boost needs a nearly full meter (295 of 300). The speed at that moment is saved and
            // restored when the boost ends or a rival hit breaks it.
            if (this.power >= 295) {
                this.savedSpeed = car[0].speed;
                this.boosting = true;
                this.power--;
            }
            MainCanvas.keyAction = 0;
        }
        // keyAction -7 pauses; from then on updateRace sends every frame to the paused branch
        // above until the menu resumes.
        if (MainCanvas.keyAction == -7) {
            pauseFlag = true;
        }
    }

    /**
     * Handles player–rival contact. The rival's health drops, both cars get slide and boost frames
     * from their vertical offset and gainFactor gap, and the sign of car[1].progress decides which
     * car loses 5 speed. applySlide and the hitDelay countdown run every frame, hit or not.
     */
    private void checkPlayerCollision() {
        // The rival is only hit when drawn in the nearest depth band (band 4). hitDelay then
        // blocks repeat hits for 6 frames, so one overlap is not counted on every frame.
        if (this.me.collidesWith(this.otherCar[car[1].band], false) && car[1].band >= 4 && this.hitDelay == 0) {
            if (this.vibrateEnabled) {
                this.vibrateEnabled = MainCanvas.display.vibrate(300);
            }
            // playerDiff is the gap between the two sprites' vertical centres. Both slides start
            // at |diff| / 15. With diff 45, player gainFactor 3 and rival 1, that is 3 each, then
            // 3 + (1 - 3) * 2 = -1 for the player and 3 + 4 = 7 for the rival. At 30 px or less,
            // only the car with the lower gainFactor gets the extra.
            int playerDiff = (this.me.getY() - this.otherCar[car[1].band].getY()) + ((this.me.getHeight() - this.otherCar[car[1].band].getHeight()) / 2);
            car[0].slideFrames = Math.abs(playerDiff) / 15;
            car[1].slideFrames = Math.abs(playerDiff) / 15;
            if (playerDiff > 30) {
                car[0].slideFrames += (car[1].gainFactor - car[0].gainFactor) * 2;
                car[1].slideFrames += (car[0].gainFactor - car[1].gainFactor) * 2;
            } else if (car[0].gainFactor > car[1].gainFactor) {
                car[1].slideFrames += (car[0].gainFactor - car[1].gainFactor) * 2;
            } else if (car[0].gainFactor < car[1].gainFactor) {
                car[0].slideFrames += (car[1].gainFactor - car[0].gainFactor) * 2;
            }
            // In a near head-on hit, with centres within 15 px horizontally, the player gets no
            // boost frames and the rival 2. Otherwise each car gets 5 plus the other's gainFactor.
            if (Math.abs((this.me.getX() + (this.me.getWidth() / 2)) - (this.otherCar[car[1].band].getX() + (this.otherCar[car[1].band].getWidth() / 2))) <= 15) {
                car[0].boostFrames = 0;
                car[1].boostFrames = 2;
            } else {
                car[0].boostFrames = 5 + car[1].gainFactor;
                car[1].boostFrames = 5 + car[0].gainFactor;
            }
            // Damage falls as the top edges move apart. With dy = |top difference|, it costs 100 -
            // dy plus 30 - dy / 10, so dy 20 costs 80 + 28 = 108. A hit during a boost ends the
            // boost, costs power + 100 more (350 at power 250) and leaves power at 10.
            this.health -= 100 - Math.abs(this.me.getY() - this.otherCar[car[1].band].getY());
            this.health -= 30 - (Math.abs(this.me.getY() - this.otherCar[car[1].band].getY()) / 10);
            if (this.boosting) {
                this.boosting = false;
                car[0].speed = this.savedSpeed;
                this.health -= this.power + 100;
                this.power = 10;
            }
            // Health strictly below zero wins. The win banner, explosion position and wreck sprite
            // are set up once, the score is saved, and MainCanvas.reserve, which initialize reads
            // as the stage, is raised by one up to 4. Health is then clamped to 0.
            if (this.health < 0) {
                if (this.gameResult == -1) {
                    if (this.resultImg == null && this.gameResult == -1) {
                        this.resultImg = this.display.spriteFactory.createSprite("/win.png");
                        this.resultImg.setPosition(this.display.getWidth(), (this.display.getHeight() - this.resultImg.getHeight()) / 2);
                        this.boom.setPosition(this.otherCar[car[1].band].getX(), this.otherCar[car[1].band].getY() + ((this.otherCar[car[1].band].getHeight() - this.boom.getHeight()) / 2));
                        this.hitSpr = this.display.spriteFactory.createSprite("/boomcar_00.png");
                        this.hitSpr.setPosition(this.otherCar[car[1].band].getX(), this.otherCar[car[1].band].getY());
                        this.boomFrame = 0;
                    }
                    this.gameResult = 1;
                    stopSound();
                    playSound(1);
                    MainCanvas.scoreStore.saveScore(1, this.stage);
                    if (MainCanvas.reserve != 4) {
                        MainCanvas.reserve++;
                    }
                }
                this.health = 0;
            }
            // One slide is negated, chosen by which sprite is lower, so the two slides carry
            // opposite signs.
            if (playerDiff > 0) {
                car[1].slideFrames *= -1;
            } else {
                car[0].slideFrames *= -1;
            }
            // When car[1].progress is negative, the rival drops to 5 below the player's speed and
            // its boost flips. Otherwise the player drops to 5 below the rival, the rival gains 5
            // speed and 120 progress, and the player's boost flips.
            if (car[1].progress < 0) {
                car[1].speed = car[0].speed - 5;
                car[1].boostFrames *= -1;
            } else {
                car[0].speed = car[1].speed - 5;
                car[1].speed += 5;
                car[0].boostFrames *= -1;
                car[1].progress += 120;
            }
            // The rival re-targets from the player's lateral position. Slot 0 of otherHit is kept
            // for player–rival hits; opponent hits use slots 1 to 4.
            car[1].pickNewTarget(car[0].position);
            this.hitDelay = 6;
            placeHitEffect(this.otherHit[0], this.me, this.otherCar[car[1].band]);
            System.gc();
        }
        car[0].applySlide();
        car[1].applySlide();
        if (this.hitDelay > 0) {
            this.hitDelay--;
        }
    }

    /**
     * index is the opponent's number; it picks hit-effect slot index + 1 and is used only when
     * racer is the player.
     */
    private void collideCar(int index, Rider rider, CarPhysics racer, Sprite riderSprite, Sprite racerSprite) {
        // Shared response for an opponent touching either racer. racer's slide, boost and speed
        // react; the opponent gets lean and push impulses.
        if (riderSprite.collidesWith(racerSprite, false)) {
            int playerDiff = (riderSprite.getY() + (riderSprite.getHeight() / 2)) - (racerSprite.getY() + (racerSprite.getHeight() / 2));
            // The racer's slide is 2 minus its gainFactor, floored at 0: 1 for gainFactor 1 and 0
            // for 3. The opponent's lean impulse is 5 + 2 * gainFactor.
            rider.leanImpulse = 5 + (racer.gainFactor * 2);
            racer.slideFrames = 2;
            if (racer.slideFrames < racer.gainFactor) {
                racer.slideFrames = 0;
            } else {
                racer.slideFrames -= racer.gainFactor;
            }
            // The top edges must be under 130 px apart (|dy| / 10 <= 12) for a push scaled by the
            // centre gap, (12 - |diff| / 10) / 2, which is 4 for a 40 px gap. Wider contacts get a
            // push of 2.
            if (Math.abs(riderSprite.getY() - racerSprite.getY()) / 10 <= 12) {
                rider.pushImpulse = (12 - (Math.abs(playerDiff) / 10)) / 2;
                racer.boostFrames = (12 - (Math.abs(playerDiff) / 10)) / 2;
            } else {
                rider.pushImpulse = 2;
                racer.boostFrames = 2;
            }
            // A positive diff means the opponent sits lower, and only one of the two impulses is
            // negated depending on it.
            if (playerDiff > 0) {
                racer.slideFrames *= -1;
            } else {
                rider.leanImpulse *= -1;
            }
            // A racer behind the opponent pushes it ahead by 50 + 10 * gainFactor, loses 5 speed
            // and has its boost flipped. A racer ahead knocks the opponent back 75 and reverses
            // its push.
            if (racer.progress < rider.distance) {
                rider.distance += 50 + (racer.gainFactor * 10);
                racer.boostFrames *= -1;
                racer.speed -= 5;
            } else {
                rider.distance -= 75;
                rider.pushImpulse *= -1;
            }
            // Only contacts with the player show a hit effect, vibrate and charge power. Below 275
            // the charge adds 20, reaching at most 294; from 275 it jumps straight to 300.
            if (racer != car[1]) {
                placeHitEffect(this.otherHit[index + 1], riderSprite, racerSprite);
                if (this.vibrateEnabled) {
                    this.vibrateEnabled = MainCanvas.display.vibrate(300);
                }
                if (this.power < 275) {
                    this.power += 20;
                } else {
                    this.power = 300;
                }
            }
        }
    }

    /**
     * Handles opponent–opponent contact, skipped while the player's slideFrames + boostFrames is
     * nonzero. Both opponents get the same lean |diff| / 10 and the same push, and one lean is
     * negated depending on which sprite is lower. The one with the smaller distance gets a
     * velocity 20 below the other's and its push reversed.
     */
    private void collideRivals(Rider opp1, Rider opp2, Sprite first, Sprite second) {
        if (Math.abs(first.getX() - first.getX()) < first.getWidth() && Math.abs(first.getY() - first.getY()) < first.getHeight() && first.collidesWith(second, false) && car[0].slideFrames + car[0].boostFrames == 0) {
            int playerDiff = (first.getY() - second.getY()) + ((first.getHeight() - second.getHeight()) / 2);
            opp1.leanImpulse = Math.abs(playerDiff) / 10;
            opp2.leanImpulse = Math.abs(playerDiff) / 10;
            if (Math.abs(first.getY() - second.getY()) / 10 <= 12) {
                opp1.pushImpulse = (12 - (Math.abs(playerDiff) / 10)) / 2;
                opp2.pushImpulse = (12 - (Math.abs(playerDiff) / 10)) / 2;
            } else {
                opp1.pushImpulse = 0;
                opp2.pushImpulse = 0;
            }
            if (playerDiff > 0) {
                opp2.leanImpulse *= -1;
            } else {
                opp1.leanImpulse *= -1;
            }
            if (opp2.distance < opp1.distance) {
                opp2.velocity = opp1.velocity - 20;
                opp2.pushImpulse *= -1;
                return;
            }
            opp1.velocity = opp2.velocity - 20;
            opp1.pushImpulse *= -1;
        }
    }

    /**
     * Each pair of opponents is tested once (j > i). Each in-range opponent is then tested against
     * the player and, when the rival's screenX is below 115, against the rival; settle runs after
     * its contacts. The sprites are NPCcar entries positioned by the previous drawCars.
     */
    private void checkRivalCollisions() {
        for (int i = 0; i < 4; i++) {
            // Only opponents near the visible road, screenX in -35..viewDistance and lean within ±75,
            // are tested for collisions.
            if (opp[i].screenX < this.viewDistance && opp[i].screenX > -35 && opp[i].lean < 75 && opp[i].lean > -75) {
                for (int j = i + 1; j < 4; j++) {
                    collideRivals(opp[i], opp[j], this.NPCcar[i][opp[i].band], this.NPCcar[j][opp[j].band]);
                }
                collideCar(i, opp[i], car[0], this.NPCcar[i][opp[i].band], this.me);
                if (car[1].screenX < 115) {
                    collideCar(i, opp[i], car[1], this.NPCcar[i][opp[i].band], this.otherCar[car[1].band]);
                }
                opp[i].settle();
            }
        }
    }

    // Centers the hit effect on the overlap of the two sprites
    private void placeHitEffect(Sprite hitEffect, Sprite first, Sprite second) {
        if (hitEffect != null) {
            hitEffect.setVisible(true);
            hitEffect.setFrame(0);
            // bottom is the higher of the two bottom edges, and the centre is measured from the
            // lower top edge. Spans 10..30 and 20..50 give bottom 30 and centre 20 + 5 = 25. X is
            // handled the same way.
            int bottom = first.getY() + first.getHeight() < second.getY() + second.getHeight() ? first.getY() + first.getHeight() : second.getY() + second.getHeight();
            int centreY = first.getY() < second.getY() ? second.getY() + ((bottom - second.getY()) / 2) : first.getY() + ((bottom - first.getY()) / 2);
            hitEffect.setPosition(0, centreY - (hitEffect.getHeight() / 2));
            int right = first.getX() + first.getWidth() < second.getX() + second.getWidth() ? first.getX() + first.getWidth() : second.getX() + second.getWidth();
            int centreX = first.getX() < second.getX() ? second.getX() + ((right - second.getX()) / 2) : first.getX() + ((right - first.getX()) / 2);
            hitEffect.setPosition(centreX - (hitEffect.getWidth() / 2), hitEffect.getY());
        }
    }

    private int interpolateY(Point far, Point near, int x) {
        // When the near slot sits at x = 0 and the far slot at x = 100, as initialize places them,
        // the divisor is 100 and this is the straight-line Y at x. Example with a 240
        // px screen: far (100, 60), near (0, -100), x = 105 gives 160 * 105 / 100 - 100 = 68, just
        // past the far end.
        return (far.getY() - near.getY()) * (x - near.getX()) / (far.getX() + near.getX()) + near.getY();
    }

    /**
     * Draws the road as vertical 2 px columns in six depth groups of 6, 12, 18, 24, 30 and 12
     * steps. stripePhase becomes an offset from 0 to 5 plus a starting shade, dark for negative
     * phases. Group k flips shade at column (offset + 1) * k - 1, so one offset step moves the
     * flip by k columns, and near groups scroll faster than far ones.
     */
    private void drawRoadBackground() {
        int offset = this.stripePhase;
        if (offset < 0) {
            if (offset == -6) {
                offset = 0;
            } else {
                offset += 6;
            }
            this.lightStripe = false;
        } else {
            this.lightStripe = true;
        }
        // With offset 2 the first group flips at its third column and the fifth at column index
        // 14. The last group is 12 columns long, so it flips only for offsets 0 and 1. lightStripe
        // carries over between groups.
        this.stripeCountdown = (offset + 1) * 1 - 1;
        drawRoadSegments(0, 6, 1);
        this.stripeCountdown = (offset + 1) * 2 - 1;
        drawRoadSegments(6, 18, 2);
        this.stripeCountdown = (offset + 1) * 3 - 1;
        drawRoadSegments(18, 36, 3);
        this.stripeCountdown = (offset + 1) * 4 - 1;
        drawRoadSegments(36, 60, 4);
        this.stripeCountdown = (offset + 1) * 5 - 1;
        drawRoadSegments(60, 90, 5);
        this.stripeCountdown = (offset + 1) * 6 - 1;
        drawRoadSegments(90, this.viewDistance + 2, 6);
    }

    /**
     * Each step gets its left and right edge y from the Bezier; only curveY is used. The column is
     * drawn at x = viewDistance - i, so step 0 is the far end. Odd steps only count down the
     * stripe, and even 2 px columns cover them. After a flip the countdown is reset to 100, longer
     * than any group, so each group flips at most once.
     */
    private void drawRoadSegments(int start, int end, int count) {
        for (int i = start; i < end; i++) {
            computeCurvePoint(this.roadLeft[0], this.roadLeft[1], this.roadLeft[2], i, this.viewDistance);
            this.roadPtLeft.setPosition(this.curveX, this.curveY);
            computeCurvePoint(this.roadRight[0], this.roadRight[1], this.roadRight[2], i, this.viewDistance);
            this.roadPtRight.setPosition(this.curveX, this.curveY);
            if (this.stripeCountdown <= 0) {
                this.stripeCountdown = 100;
                this.lightStripe = !this.lightStripe;
            } else {
                this.stripeCountdown--;
            }
            if (this.lightStripe) {
                this.g.setColor(track.kerbLightColor[0], track.kerbLightColor[1], track.kerbLightColor[2]);
            } else {
                this.g.setColor(track.kerbColor[0], track.kerbColor[1], track.kerbColor[2]);
            }
            if (i % 2 == 0) {
                // The kerb is drawn first and extends past each edge by 5 + 60 * i / viewDistance,
                // which is 5 px far and 65 px near. The road goes over it, then a centre dash 8 px
                // tall far and 24 px near.
                this.g.fillRect(this.viewDistance - i, this.roadPtLeft.getY() - 5 - 60 * i / this.viewDistance, 2, this.roadPtRight.getY() - this.roadPtLeft.getY() + (5 + 60 * i / this.viewDistance) * 2);
            }
            if (this.lightStripe) {
                this.g.setColor(track.roadLightColor[0], track.roadLightColor[1], track.roadLightColor[2]);
            } else {
                this.g.setColor(track.roadColor[0], track.roadColor[1], track.roadColor[2]);
            }
            if (i % 2 == 0) {
                this.g.fillRect(this.viewDistance - i, this.roadPtLeft.getY(), 2, this.roadPtRight.getY() - this.roadPtLeft.getY());
            }
            // On dark columns the colour stays at the road shade, so the dash blends into the road
            // and the centre line shows only on light stretches.
            if (this.lightStripe) {
                this.g.setColor(255, 255, 255);
            }
            if (i % 2 == 0) {
                this.g.fillRect(this.viewDistance - i, (this.roadPtLeft.getY() + this.roadPtRight.getY()) / 2 - (8 + 16 * i / this.viewDistance) / 2, 2, 8 + 16 * i / this.viewDistance);
            }
        }
    }

    /**
     * Drawn only while sandX > -10. Its depth step is viewDistance - sandX, and hazardLane places
     * it across the road: -50 at the left edge, 0 in the middle and 50 at the right. The frame is
     * 2 in band 4, 1 in bands 2 and 3, and 0 otherwise.
     */
    private void drawHazard() {
        if (this.sandX > -10) {
            computeCurvePoint(this.roadLeft[0], this.roadLeft[1], this.roadLeft[2], this.viewDistance - this.sandX, this.viewDistance);
            this.roadPtLeft.setPosition(this.curveX, this.curveY);
            computeCurvePoint(this.roadRight[0], this.roadRight[1], this.roadRight[2], this.viewDistance - this.sandX, this.viewDistance);
            this.roadPtRight.setPosition(this.curveX, this.curveY);
            int sandY = (this.roadPtLeft.y - (this.landmine.getHeight() / 2)) + (((this.roadPtRight.y - this.roadPtLeft.y) * (50 + this.hazardLane)) / 100);
            if (getDepthBand(this.viewDistance - this.sandX) == 4) {
                this.landmine.setFrame(2);
            } else if (getDepthBand(this.viewDistance - this.sandX) > 1) {
                this.landmine.setFrame(1);
            } else {
                this.landmine.setFrame(0);
            }
            this.landmine.setPosition(this.sandX, sandY);
            this.landmine.paint(this.g);
        }
    }

    /**
     * Paints the opponents, then the rival, then the player, storing each depth band on the Rider
     * or CarPhysics object. The next frame's collision tests read those bands and the sprite
     * positions set here. Each NPCcar row belongs to one opponent, indexed by band.
     */
    private void drawCars() {
        for (int i = 0; i < 4; i++) {
            if (opp[i].screenX <= this.viewDistance && opp[i].screenX > -100) {
                opp[i].band = getDepthBand(this.viewDistance - opp[i].screenX);
                computeCurvePoint(this.roadLeft[0], this.roadLeft[1], this.roadLeft[2], this.viewDistance - opp[i].screenX, this.viewDistance);
                this.roadPtLeft.setPosition(this.curveX, this.curveY);
                computeCurvePoint(this.roadRight[0], this.roadRight[1], this.roadRight[2], this.viewDistance - opp[i].screenX, this.viewDistance);
                this.roadPtRight.setPosition(this.curveX, this.curveY);
                // Uses the same -50..50 lateral mapping as the hazard, taken from lean. With edges
                // at 60 and 180 and lean 25 this gives 60 + 120 * 75 / 100 = 150, less half the
                // sprite height.
                int y = (this.roadPtLeft.y - (this.NPCcar[i][opp[i].band].getHeight() / 2)) + (((this.roadPtRight.y - this.roadPtLeft.y) * (50 + opp[i].lean)) / 100);
                // Direction 0 keeps the previous mirror. TRANS_MIRROR_ROT180 is a
                // vertical flip.
                if (opp[i].direction < 0) {
                    this.NPCcar[i][opp[i].band].setTransform(Sprite.TRANS_NONE);
                } else if (opp[i].direction > 0) {
                    this.NPCcar[i][opp[i].band].setTransform(Sprite.TRANS_MIRROR_ROT180);
                }
                this.NPCcar[i][opp[i].band].setFrame(opp[i].turnStrength);
                this.NPCcar[i][opp[i].band].setPosition(opp[i].screenX, y);
                this.NPCcar[i][opp[i].band].paint(this.g);
            }
        }
        // Unlike the opponents, the rival has no left cutoff, and it is not drawn once the race is
        // won.
        if (car[1].screenX <= this.viewDistance && this.gameResult <= 0) {
            car[1].band = getDepthBand(this.viewDistance - car[1].screenX);
            computeCurvePoint(this.roadLeft[0], this.roadLeft[1], this.roadLeft[2], this.viewDistance - car[1].screenX, this.viewDistance);
            this.roadPtLeft.setPosition(this.curveX, this.curveY);
            computeCurvePoint(this.roadRight[0], this.roadRight[1], this.roadRight[2], this.viewDistance - car[1].screenX, this.viewDistance);
            this.roadPtRight.setPosition(this.curveX, this.curveY);
            int y2 = (this.roadPtLeft.y - (this.otherCar[car[1].band].getHeight() / 2)) + (((this.roadPtRight.y - this.roadPtLeft.y) * (50 + car[1].position)) / 100);
            if (car[1].steerDir < 0) {
                this.otherCar[car[1].band].setTransform(Sprite.TRANS_NONE);
            } else if (car[1].steerDir > 0) {
                this.otherCar[car[1].band].setTransform(Sprite.TRANS_MIRROR_ROT180);
            }
            this.otherCar[car[1].band].setFrame(car[1].steerLevel);
            this.otherCar[car[1].band].setPosition(car[1].screenX, y2);
            this.otherCar[car[1].band].paint(this.g);
            // While health is full and markerTime is positive, the target marker beside the rival
            // is jittered 0 to 2 px by markerShake. After that the bar shows a red fill of health
            // * 58 / maxHealth px, 29 px at half health. Below 15% the fill is skipped on frames
            // where markerTime is odd.
            if (this.health == this.maxHealth && this.markerTime > 0) {
                this.targetCar.setPosition(this.otherCar[car[1].band].getX() + this.otherCar[car[1].band].getWidth() * 5 / 6 + this.markerShake, this.otherCar[car[1].band].getY() + ((this.otherCar[car[1].band].getHeight() - this.targetCar.getHeight()) / 2));
                this.targetCar.paint(this.g);
            } else {
                this.bloodBar.setPosition(this.otherCar[car[1].band].getX() + this.otherCar[car[1].band].getWidth(), this.otherCar[car[1].band].getY() + ((this.otherCar[car[1].band].getHeight() - this.bloodBar.getHeight()) / 2));
                this.bloodBar.paint(this.g);
                if ((this.health * 100) / this.maxHealth >= 15 || this.markerTime % 2 != 1) {
                    this.g.setColor(255, 0, 0);
                    this.g.fillRect(this.bloodBar.getX() + 2, this.bloodBar.getY() + 2, 5, (this.health * 58) / this.maxHealth);
                }
            }
            if (this.markerTime > 0) {
                this.markerTime--;
            }
        }
        // markerShake cycles 0, 1, 2 every frame, whether the rival is visible or not.
        if (this.markerShake == 2) {
            this.markerShake = 0;
        } else if (this.markerShake == 1) {
            this.markerShake = 2;
        } else {
            this.markerShake = 1;
        }
        computeCurvePoint(this.roadLeft[0], this.roadLeft[1], this.roadLeft[2], this.viewDistance - car[0].screenX, this.viewDistance);
        this.roadPtLeft.setPosition(this.curveX, this.curveY);
        computeCurvePoint(this.roadRight[0], this.roadRight[1], this.roadRight[2], this.viewDistance - car[0].screenX, this.viewDistance);
        this.roadPtRight.setPosition(this.curveX, this.curveY);
        int y3 = (this.roadPtLeft.y - (this.me.getHeight() / 2)) + (((this.roadPtRight.y - this.roadPtLeft.y) * (50 + car[0].position)) / 100);
        if (car[0].steerDir < 0) {
            this.me.setTransform(Sprite.TRANS_NONE);
        } else if (car[0].steerDir > 0) {
            this.me.setTransform(Sprite.TRANS_MIRROR_ROT180);
        }
        // While stunned, the wreck sprite stands in for the car, and speed and steering level are
        // held at 0 until stunFrames runs out. Steering levels above 4 are not applied, since the
        // car sprite has five frames.
        if (this.stunFrames == 0) {
            if (car[0].steerLevel <= 4) {
                this.me.setFrame(car[0].steerLevel);
            }
            this.me.setPosition(car[0].screenX, y3);
            this.me.paint(this.g);
        } else {
            this.hitSpr.setPosition(car[0].screenX - 10, y3 - 3);
            this.hitSpr.paint(this.g);
            car[0].speed = 0;
            car[0].steerLevel = 0;
            this.stunFrames--;
        }
        // Each active hit effect shows frames 0, 1 and 2 on consecutive frames and then hides
        // itself; placeHitEffect restarts it.
        for (int i2 = 0; i2 < 5; i2++) {
            if (this.otherHit[i2].isVisible()) {
                this.otherHit[i2].paint(this.g);
                if (this.otherHit[i2].getFrame() == 2) {
                    this.otherHit[i2].setVisible(false);
                } else {
                    this.otherHit[i2].nextFrame();
                }
            }
        }
    }

    /**
     * Maps a depth step to one of five sprite sizes: under 10 gives 0, 10–24 gives 1, 25–44 gives
     * 2, 45–74 gives 3, and 75 and up gives 4. Callers pass viewDistance - screenX, so band 4
     * means screenX 25 or less, the nearest stretch; negative steps land in band 0.
     */
    private int getDepthBand(int distance) {
        if (distance < 10 || distance >= 25) {
            return (distance < 25 || distance >= 45) ? (distance < 45 || distance >= 75) ? distance >= 75 ? 4 : 0 : 3 : 2;
        }
        return 1;
    }

    // Quadratic Bezier point through the three control slots; result goes to curveX/curveY
    private void computeCurvePoint(Point ptA, Point ptC, Point ptB, int step, int range) {
        // Quadratic Bezier with t = step / range: ptA is the point at t = 0, ptC at t
        // = 1 and ptB pulls the curve. With range 100 and step 50 the weights are 2500, 2500
        // and 5000 over 10000, giving (A + C) / 4 + B / 2. Callers pass the far slot as ptA, so
        // step 0 is the far end of the road and step 100 the near end.
        this.curveX = ((ptA.getX() * square(range - step)) + (ptC.getX() * square(step)) + (ptB.getX() * 2 * step * (range - step))) / square(range);
        this.curveY = ((ptA.getY() * square(range - step)) + (ptC.getY() * square(step)) + (ptB.getY() * 2 * step * (range - step))) / square(range);
    }

    private int square(int value) {
        return value * value;
    }

    /**
     * Shown only at steering level 0 or 1. Two copies, the second flipped vertically, are placed
     * above and below the player's vertical centre and advance one frame per call.
     */
    private void drawSpeedUp() {
        if (car[0].steerLevel <= 1) {
            this.speedupSprite.nextFrame();
            this.speedupSprite.setTransform(Sprite.TRANS_NONE);
            this.speedupSprite.setPosition(this.me.getX(), (this.me.getY() + (this.me.getHeight() / 2)) - ((this.speedupSprite.getHeight() * 4) / 5));
            this.speedupSprite.paint(this.g);
            this.speedupSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
            this.speedupSprite.setPosition(this.me.getX(), (this.me.getY() + (this.me.getHeight() / 2)) - (this.speedupSprite.getHeight() / 5));
            this.speedupSprite.paint(this.g);
        }
    }

    /**
     * The resource is named map_0 followed by stage + 1, so stage 0 reads /map_01.data. The layout
     * is a skipped int, an int passed to the RaceTrack constructor along with stage + 1, then
     * four-byte tile records until available() reports 0. Read failures are swallowed; with no
     * resource, dis is not set, the first read fails silently and track is not replaced.
     */
    public void loadMapData() {
        try {
            InputStream itemStream = getClass().getResourceAsStream("/map_0" + (this.stage + 1) + ".data");
            if (itemStream == null) {
                System.out.println("no data");
            } else {
                this.dis = new DataInputStream(itemStream);
            }
        } catch (Exception e) {
            System.out.println("Open MapData Error");
        }
        try {
            this.dis.readInt();
            track = new RaceTrack(this.dis.readInt(), this.stage + 1);
            while (this.dis.available() != 0) {
                track.addTile(this.dis.readByte(), this.dis.readByte(), this.dis.readByte(), this.dis.readByte());
            }
            this.dis.close();
        } catch (Exception e2) {
        }
    }

    /**
     * Uses eleven columns, each a tenth of the width plus 1 px to cover rounding gaps. Even
     * columns slide down and odd ones up by phaseTimer, uncovering the scene as they move off.
     */
    private void drawWipeIn() {
        this.g.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++) {
            if (i % 2 == 0) {
                this.g.fillRect((i * this.display.getWidth()) / 10, this.phaseTimer, (this.display.getWidth() / 10) + 1, this.display.getHeight());
            } else {
                this.g.fillRect((i * this.display.getWidth()) / 10, -this.phaseTimer, (this.display.getWidth() / 10) + 1, this.display.getHeight());
            }
        }
    }

    /**
     * Each of the eleven columns grows from its left edge to width / 10 * phaseTimer / 10 + 1, so
     * at phaseTimer 10 they meet and the screen is black.
     */
    private void drawWipeOut() {
        this.g.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++) {
            this.g.fillRect((i * this.display.getWidth()) / 10, 0, this.display.getWidth() / 10 * this.phaseTimer / 10 + 1, this.display.getHeight());
        }
    }

    /**
     * Drops references, including the static track, car and opp, so anything reading them
     * afterwards sees null. Setting isExit makes gameLoop return after its current sleep.
     */
    private void releaseResources() {
        this.bloodBar = null;
        this.targetCar = null;
        this.dis = null;
        this.rnd = null;
        track = null;
        this.me = null;
        this.otherCar = null;
        this.NPCcar = null;
        this.otherHit = null;
        this.timeSprite = null;
        this.exit = null;
        car = null;
        opp = null;
        this.isExit = true;
        stopSound();
        System.gc();
    }

    /**
     * Stops the current player first. A new one on /race.mid is created only when
     * MainCanvas.soundEnabled is set; it loops when i is -1, and i is passed on to play.
     */
    private void playSound(int i) {
        stopSound();
        if (MainCanvas.soundEnabled) {
            sound = new SoundPlayer("/race.mid", "audio/midi");
            sound.setLooping(i == -1);
            sound.play(i);
        }
    }

    /**
     * Clearing the static reference means a second call does nothing.
     */
    private void stopSound() {
        if (sound != null) {
            sound.stopAndClose();
            sound = null;
        }
    }
}
