/**
 * This class is basically a data container.
 */
public class Slot
{
	int index;
	int value;
	Point point;
	int kind;
	
	/**
	 * The Point reference is stored as given, so later changes to that Point show through this
	 * slot.
	 */
	public void setData(int index , int value , int kind , Point point)
	{	
		this.index = index;
		this.value = value;
		this.point = point;
		this.kind = kind;
	}
	
	public int getValue()
	{
		return value;
	}
}
