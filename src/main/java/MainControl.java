/*
 * Runs the game's screen sequence on its own thread: every 30 ms processState reads
 * MainCanvas.gameState and builds the screen for that state. Shown screens such as RotateScreen
 * and SplashScreen run their own loops in start and set the next state before returning, so one
 * tick blocks for a screen's whole life. An exception from a screen becomes state 6, which shows
 * its text until a key is pressed.
 */
import javax.microedition.lcdui.Graphics;

public class MainControl implements Runnable {
    boolean stopped;

    MainCanvas game;
    Graphics graphics;

    String message;

    public MainControl(MainCanvas game) {
        this.game = game;
        graphics = game.graphics;

        // State -1 makes the first tick open the SplashCanvas.
        MainCanvas.gameState = -1;
    }

    public void start() {
        stopped = false;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        // Main loop
        while (!stopped) {
            processState();

            try {
                // States that return at once, 6 and unknown ones, are polled again every 30 ms.
                Thread.sleep(30);
            } catch (InterruptedException ie) {
                System.out.println("MainControl Error:" + ie);
            }
        }
    }

    public void processState() {
        try {
            switch (MainCanvas.gameState) {
                case -1:
                    new SplashCanvas(game).startSplash();
                    // Encourage garbage collection (GC)
                    System.gc();
                    break;

                case 0:
                    // start blocks until the screen sees key -7 and sets state 1.
                    new RotateScreen(game).start();
                    // Encourage garbage collection (GC)
                    System.gc();
                    break;

                case 1:
                    new SplashScreen(game).start();
                    break;

                case 2:
                    new MenuScreen(game).init();
                    break;

                case 3:
                    new StageSelectCanvas(game).loadResources();
                    break;

                case 4:
                    new RaceScreen(game).initialize();
                    break;

                case 5:
                    new ClearScreenCanvas(game).loadResources();
                    break;

                case 6:
                    // The screen before may have narrowed the clip, which would hide the message.
                    graphics.setClip(0, 0, game.getWidth(), game.getHeight());
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
                    graphics.setColor(255, 255, 255); // white
                    graphics.drawString(message, 0, 0, 0);
                    game.flushGraphics();

                    // Any key returns to the splash
                    if (MainCanvas.keyAction != 0 ) {
                        MainCanvas.gameState = 1;
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failing screen is not rebuilt; state 6 shows the error until a key is pressed.
            message = e.toString();
            MainCanvas.gameState = 6;
        }
    }
}
