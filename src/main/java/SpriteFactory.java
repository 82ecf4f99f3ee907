/*
 * Loads an image resource by path and wraps it in a Sprite: whole, cut into a grid by frame
 * counts, or cut by a given frame size. Each call reuses the two fields and resets sprite first,
 * so any exception prints the path and returns null.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite Factory
 */
public class SpriteFactory {
    Sprite sprite;

    Image image;

    /**
     * Sprite Create
	 * @param path 圖片路徑
	 * @param widthCount 一張圖片的寬要切成幾等分, 比如一整張圖是32 * 32, widthCount = 4, 他將一張圖切成 32 / 4 = 8的寬度
	 * @param heightCount 一張圖片的高要切成幾等分, 比如一整張圖是32 * 32, heightCount = 4, 他將一張圖切成 32 / 4 = 8的高度
     */
    public Sprite createSpriteByFrames(String path, int widthCount,
            int heightCount) {

        try {
            sprite = null;
            image = Image.createImage(path);

            // Frames are the image size divided by the counts; for example, a 240 by 40 sheet with
            // counts 5 and 2 gives 48 by 20. Sprite rejects frames that do not divide the image
            // exactly (a width of 33 with count 4), and a count of 0 divides by zero. Both cases
            // return null.
            sprite = new Sprite(image, image.getWidth() / widthCount, image
                    .getHeight()
                    / heightCount);

            image = null;
        } catch (Exception ex) {
            System.out.print("Make " + path + " Image Error MSG=");
            ex.printStackTrace();
        }

        return sprite;
    }

    public Sprite createSpriteBySize(int width, int height, String path) {
        try {
            sprite = null;
            image = Image.createImage(path);

            // A width or height of 0 or less means the full image size in that direction.
            if (width <= 0) {
                width = image.getWidth();
            }

            if (height <= 0) {
                height = image.getHeight();
            }

            sprite = new Sprite(image, width, height);

            image = null;
        } catch (Exception ex) {
            System.out.print("Make " + path + " Image Error MSG=");
            ex.printStackTrace();
        }

        return sprite;
    }

    /**
     * Sprite Create
	 * @param path 圖片路徑
     */
    public Sprite createSprite(String path) {
        try {
            sprite = null;
            image = Image.createImage(path);

            sprite = new Sprite(image);

            image = null;
        } catch (Exception ex) {
            System.out.println("Make " + path + " Image Error MSG=");
            ex.printStackTrace();
        }

        return sprite;
    }
}
