/**
 * This is just a data container
 */
public class Point
{
	/**
	 * Coordinates are package-private, so same-package code can use them directly besides the
	 * accessors.
	 */
	int x;
	int y;
	
	public Point()
	{
		x = 0;
		y = 0;
	}
	
	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public int getX(){ return x; }
	public int getY(){ return y; }
	
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}
	
	public void moveY(int dy)
	{
		this.y += dy;
	}
}
