import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class loads images/sprites from the midlet bundle
 */
public class SpriteLoader
{
	Sprite spr;
	Image img;
	
/**
 * Makes a sprite whose frames split the image into columns and rows
 */
public Sprite createSpriteFrames(String filename, int columns, int rows)
{
	try
	{
		// spr is cleared first, so a failed load returns null rather than the previous sprite.
		spr = null;

		img = Image.createImage(filename);

		// Frame size is the image size divided by the counts, e.g. 100x40 with 5 columns and 2
		// rows gives 20x20. A remainder makes Sprite throw, and null is returned.
		spr = new Sprite(img, img.getWidth()/columns, img.getHeight()/rows);

		// Only this loader's reference is dropped; the sprite keeps the image.
		img = null;
		
	}
	catch(Exception err)
	{
		System.out.print("Make "+filename+" Image Error MSG=");
		err.printStackTrace();
	}
	
	return spr;
}

/**
 * Makes sprite from image with specified size
 */
public Sprite createSpriteSized(int width, int height, String filename)
{
	try
	{
		spr = null;

		img = Image.createImage(filename);

		// A width or height of zero or less means the whole image on that axis.
		if(width <= 0)
		{
			width = img.getWidth();
		}

		if(height <= 0)
		{
			height = img.getHeight();
		}
		
		spr = new Sprite(img, width, height);

		img = null;
	}
	catch(Exception err)
	{
		System.out.print("Make "+filename+" Image Error MSG=");
		err.printStackTrace();
	}
	return spr;
}
	/**
	 * Creates sprite given filename -- just makes sprite from image... simple
	 */
	public Sprite createSprite(String filename)
	{
		try
		{
			spr = null;
	
			img = Image.createImage(filename);
	
			spr = new Sprite(img);
			
			img = null;
		}
		catch(Exception err)
		{
			System.out.println("Make "+filename+" Image Error MSG=");
			err.printStackTrace();
		}
		return spr;
	}
}
