import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

/**
 * Starts Midlet in MicroEmulator's headless host and walks the game's jobs in order, pressing
 * keys on the running MainCanvas. Each test begins where the one before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static MainCanvas canvas;
    /** The colour of each placeholder image, read once. */
    static Map<String, Integer> colours = new HashMap<String, Integer>();

    interface Check {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startGame() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "Midlet"});
        canvas = (MainCanvas) MainCanvas.display.getCurrent();
    }

    static void waitFor(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " in gameState " + MainCanvas.gameState);
            }
            Thread.sleep(10);
        }
    }

    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(250);
        canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** A screen reads keys only once its opening wipe is over, so the key is pressed again. */
    static void pressUntil(int keyCode, String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " in gameState " + MainCanvas.gameState);
            }
            press(keyCode);
        }
    }

    /** Whether the last frame flushed to the phone's screen shows, at x, y, the placeholder png. */
    static boolean shows(String png, int x, int y) throws Exception {
        Integer colour = colours.get(png);
        if (colour == null) {
            colour = ImageIO.read(GameTest.class.getResource(png)).getRGB(0, 0);
            colours.put(png, colour);
        }
        int[] pixel = new int[1];
        screen().getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] == colour;
    }

    static Image screen() {
        return (Image) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
    }

    static int playerState(SoundPlayer sound) throws Exception {
        Field player = SoundPlayer.class.getDeclaredField("mediaHandler");
        player.setAccessible(true);
        return ((Player) player.get(sound)).getState();
    }

    /** Each way into the menu ends in its opening wipe, which uncovers this corner last. */
    static void waitForMenu() throws Exception {
        waitFor("the menu's wipe", 5000, () -> MainCanvas.gameState == 2 && !shows("/menubg.png", 200, 315));
        waitFor("the menu", 5000, () -> shows("/menubg.png", 200, 315));
        Thread.sleep(200);
    }

    /** The opening wipe uncovers the back button some frames before the screen reads keys. */
    static void waitForStageSelect() throws Exception {
        waitFor("stage select", 5000, () -> MainCanvas.gameState == 3 && shows("/back.png", 60, 235));
        Thread.sleep(1000);
    }

    /** Menu to stage select; the stages are read from the store when the screen opens. */
    static void openStageSelect() throws Exception {
        waitForMenu();
        press(-5);
        waitForStageSelect();
    }

    /** Holds the rival beside the player, so that they collide until the rival is wrecked. */
    static void ramRivalUntilWon() throws Exception {
        waitFor("the race", 5000, () -> RaceScreen.car != null && RaceScreen.sound != null);
        long end = System.currentTimeMillis() + 90000;
        while (!shows("/win.png", 120, 160)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the win");
            }
            CarPhysics[] car = RaceScreen.car;
            if (car != null) {
                car[1].progress = 0;
                car[1].position = car[0].position;
            }
            Thread.sleep(5);
        }
    }

    /**
     * Of two bikers level with the player, the one in the player's lane hits the car and the one
     * at the far edge of the road is not touched.
     */
    static void onlyTheBikerInTheCarsLaneIsHit() throws Exception {
        waitFor("the race", 5000, () -> RaceScreen.opp != null && RaceScreen.car != null);
        boolean hit = false;
        for (int n = 0; n < 80; n++) {
            Rider[] opp = RaceScreen.opp;
            CarPhysics[] car = RaceScreen.car;
            for (int i = 0; i < 4; i++) {
                opp[i].distance = i < 2 ? 0 : 300;
                opp[i].velocity = 80;
                opp[i].lean = i == 0 ? -70 : 30;
            }
            // At speed 79 the bikers keep their distance; the rival is kept out of reach.
            car[0].speed = 79;
            car[0].position = 30;
            car[1].progress = 8000;
            Thread.sleep(20);
            // Collisions are tested where the bikers were last painted, so the first frames
            // after they are placed are let pass.
            if (n == 20) {
                opp[0].leanImpulse = 0;
                opp[0].pushImpulse = 0;
            } else if (n > 20) {
                assertEquals(0, opp[0].leanImpulse);
                assertEquals(0, opp[0].pushImpulse);
                hit |= opp[1].leanImpulse != 0;
            }
        }
        assertTrue(hit);
    }

    /** Any key leaves the result once its image has slid to the middle. */
    static void leaveResult(String png) throws Exception {
        waitFor("the result in the middle", 5000, () -> shows(png, 61, 160));
        press(-5);
    }

    @Test
    public void t01StartShowsTheLogoSplash() throws Exception {
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
        assertEquals(-1, MainCanvas.gameState);
        waitFor("the first logo", 3000, () -> shows("/gamelogo.png", 64, 80));
    }

    @Test
    public void t02KeyTableSetsFlagsAndKeyAction() {
        canvas.keyPressed(-1);
        assertTrue(MainCanvas.upPressed);
        assertEquals(Canvas.UP, MainCanvas.keyAction);
        canvas.keyReleased(-1);
        assertFalse(MainCanvas.upPressed);
        assertEquals(0, MainCanvas.keyAction);

        canvas.keyPressed(Canvas.KEY_NUM8);
        assertTrue(MainCanvas.downPressed);
        assertEquals(Canvas.DOWN, MainCanvas.keyAction);
        canvas.keyReleased(Canvas.KEY_NUM8);
        assertFalse(MainCanvas.downPressed);

        canvas.keyPressed(-7);
        assertEquals(-7, MainCanvas.keyAction);
        canvas.keyReleased(-7);
        // A key outside the table reaches keyAction as it is.
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals(Canvas.KEY_NUM0, MainCanvas.keyAction);
        canvas.keyReleased(Canvas.KEY_NUM0);
        assertEquals(0, MainCanvas.keyAction);
    }

    @Test
    public void t03ScoreStoreCreatesAMissingStoreAndKeepsSavedStages() throws Exception {
        assertArrayEquals(new int[5], new ScoreStore().loadScores());
        new ScoreStore().saveScore(1, 3);
        assertArrayEquals(new int[] {0, 0, 0, 1, 0}, new ScoreStore().loadScores());

        RecordStore.deleteRecordStore("RaceScore");
        new ScoreStore().saveScore(1, 2);
        assertArrayEquals(new int[] {0, 0, 1, 0, 0}, new ScoreStore().loadScores());
        RecordStore.deleteRecordStore("RaceScore");
    }

    @Test
    public void t04SplashEndsInTheRotateScreen() throws Exception {
        waitFor("the rotate screen", 20000, () -> MainCanvas.gameState == 0);
    }

    @Test
    public void t05RotateScreenGoesToTitleOnRightSoftKey() throws Exception {
        pressUntil(-7, "the title", () -> MainCanvas.gameState == 1);
    }

    @Test
    public void t06TitleGoesToMenuOnRightSoftKey() throws Exception {
        // The second logo rises into the view's bottom, right of the bar.
        waitFor("the second logo", 10000, () -> shows("/logo2.png", 100, 225));
        pressUntil(-7, "the menu", () -> MainCanvas.gameState == 2);
    }

    @Test
    public void t07MenuOpensItsPagesAndTheExitConfirm() throws Exception {
        waitForMenu();
        // Play is selected; right wraps to 0 (exit), then 1 (help).
        press(-4);
        press(-4);
        press(-5);
        waitFor("the help page", 5000, () -> shows("/helptxt.png", 120, 100));
        pressUntil(-7, "the menu after help", () -> !shows("/helptxt.png", 120, 100));
        waitForMenu();
        press(-4);
        press(-5);
        waitFor("the end page", 5000, () -> shows("/end1.png", 120, 100));
        pressUntil(-7, "the menu after the end page", () -> !shows("/end1.png", 120, 100));
        waitForMenu();
        press(-3);
        press(-3);
        press(-5);
        waitFor("the exit confirm", 3000, () -> shows("/Exitsure.png", 120, 160));
        press(-7);
        waitForMenu();
        assertEquals(2, MainCanvas.gameState);
        // Left wraps from 0 to Play.
        press(-3);
        press(-5);
        waitFor("stage select", 5000, () -> MainCanvas.gameState == 3);
    }

    @Test
    public void t08StageSelectGoesBackToMenuOnRightSoftKey() throws Exception {
        pressUntil(-7, "the menu", () -> MainCanvas.gameState == 2);
    }

    @Test
    public void t09StageSelectOffersTheClearedStagesAndTheNext() throws Exception {
        MainCanvas.scoreStore.saveScore(1, 0);
        openStageSelect();
        press(-2);
        press(-2);
        press(-2);
        press(-5);
        waitFor("the race", 5000, () -> MainCanvas.gameState == 4);
        assertEquals(1, MainCanvas.reserve);
    }

    @Test
    public void t10RaceIsLostWhenTheTimeRunsOutAndItsSoundFollows() throws Exception {
        waitFor("the race", 5000, () -> RaceScreen.car != null && RaceScreen.sound != null);
        SoundPlayer startSound = RaceScreen.sound;
        assertEquals(Player.STARTED, playerState(startSound));
        // A faster car runs the race's frames faster (frameDelay is 185 - speed), so the clock
        // runs out sooner; the rival is kept out of reach.
        long end = System.currentTimeMillis() + 120000;
        while (!shows("/lose.png", 120, 160)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the race to be lost");
            }
            CarPhysics[] car = RaceScreen.car;
            if (car != null) {
                car[0].speed = 184;
                car[1].progress = 8000;
            }
            Thread.sleep(2);
        }
        assertEquals(Player.CLOSED, playerState(startSound));
        SoundPlayer resultSound = RaceScreen.sound;
        assertNotSame(startSound, resultSound);
        assertEquals(Player.STARTED, playerState(resultSound));
        assertArrayEquals(new int[] {1, 0, 0, 0, 0}, MainCanvas.scoreStore.loadScores());
        assertEquals(1, MainCanvas.reserve);

        leaveResult("/lose.png");
        waitFor("stage select", 5000, () -> MainCanvas.gameState == 3);
        assertEquals(Player.CLOSED, playerState(resultSound));
        assertNull(RaceScreen.sound);
    }

    @Test
    public void t11RaceIsWonWhenTheRivalIsWrecked() throws Exception {
        waitForStageSelect();
        press(-5);
        onlyTheBikerInTheCarsLaneIsHit();
        ramRivalUntilWon();
        assertArrayEquals(new int[] {1, 1, 0, 0, 0}, MainCanvas.scoreStore.loadScores());
        assertEquals(2, MainCanvas.reserve);
        leaveResult("/win.png");
        waitFor("stage select", 5000, () -> MainCanvas.gameState == 3);
    }

    @Test
    public void t12PauseStopsTheRaceAndQuitsToMenu() throws Exception {
        waitForStageSelect();
        press(-5);
        waitFor("the race", 5000, () -> RaceScreen.car != null);
        Thread.sleep(1000);
        pressUntil(-7, "the pause menu", () -> RaceScreen.pauseFlag);
        int trackPos = RaceScreen.car[0].trackPos;
        Thread.sleep(500);
        assertEquals(trackPos, RaceScreen.car[0].trackPos);
        // Resume is selected when the menu opens.
        pressUntil(-5, "the race again", () -> !RaceScreen.pauseFlag);
        canvas.hideNotify();
        assertTrue(RaceScreen.pauseFlag);
        // Left twice to quit, then yes.
        press(-3);
        press(-3);
        press(-5);
        press(-1);
        press(-5);
        waitFor("the menu", 5000, () -> MainCanvas.gameState == 2);
        assertFalse(RaceScreen.pauseFlag);
        assertNull(RaceScreen.car);
    }

    @Test
    public void t13AllClearFollowsTheLastStage() throws Exception {
        MainCanvas.scoreStore.saveScore(1, 2);
        MainCanvas.scoreStore.saveScore(1, 3);
        openStageSelect();
        press(-2);
        press(-2);
        press(-5);
        waitFor("the race", 5000, () -> MainCanvas.gameState == 4);
        assertEquals(4, MainCanvas.reserve);
        ramRivalUntilWon();
        assertEquals(1, MainCanvas.scoreStore.loadScores()[4]);
        leaveResult("/win.png");
        waitFor("all clear", 5000, () -> MainCanvas.gameState == 5);
        waitFor("the all-clear image", 5000, () -> shows("/allclear.png", 120, 160));
        pressUntil(-5, "the menu", () -> MainCanvas.gameState == 2);
    }

    @Test
    public void t14ProgressIsKeptInTheStore() {
        assertArrayEquals(new int[] {1, 1, 1, 1, 1}, new ScoreStore().loadScores());
    }

    @Test
    public void t15ExitFromTheMenu() throws Exception {
        waitForMenu();
        for (int i = 0; i < 4; i++) {
            press(-3);
        }
        press(-5);
        waitFor("the exit confirm", 3000, () -> shows("/Exitsure.png", 120, 160));
        press(-6);
        waitFor("the last page", 3000, () -> shows("/lastWap.png", 120, 160));
        press(-7);
        assertNull(MainCanvas.scoreStore);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
    }
}
