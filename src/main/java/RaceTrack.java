/**
 * Circular track of Tile segments; every index goes through wrapIndex.
 */
public class RaceTrack {

    int capacity;
    public Tile[] cars;
    int count = 0;

    int[] bodyColor;
    int[] roofColor;
    int[] windowColor;
    int[] wheelColor;
    int[] shadowColor;

    public RaceTrack(int trackSize,int mapType) {
        // Initialize the track size and cars array
        cars = new Tile[trackSize];
        // Every slot is filled, so carAt never reads a null entry.
        for ( int i = 0; i < trackSize; i++ ) {
            cars[i] = new Tile();
        }

		// Initialize the color arrays
        bodyColor = new int[3];
        roofColor = new int[3];
        windowColor = new int[3];
        wheelColor = new int[3];
        shadowColor = new int[3];

		// Pick the color scheme for the map type
        applyTheme(mapType);
        // Must equal cars.length; wrapIndex and CarPhysics wrap against it.
        capacity=trackSize;
    }

    /**
     * Fills slots in order; more than trackSize calls throw ArrayIndexOutOfBoundsException.
     */
    public void addCar(int tileSpeed, int tilePosition, int carType, int dodgeFactor) {
        Slot s = new Slot();
        s.setData(count, carType, dodgeFactor, null);
        cars[count].init(count, tileSpeed, tilePosition, s);
        count++;
    }

    /**
     * Y of the tile pos steps after offset, wrapped around the track.
     */
    public int carAt(int offset,int pos) {
        int currentOffset = wrapIndex(offset,pos);
        return cars[currentOffset].getY();
    }

    /**
     * -1 when the tile has a greater Y than the one after it, 1 when smaller, 0 when equal.
     */
    public int compareLane( int offset,int  pos ) {
        int currentOffset = 0;
        currentOffset = wrapIndex(offset,pos);

        int depth = 0;

        if ( cars[currentOffset].getY() > carAt(currentOffset,1) ) {
            depth = -1;
        }
        else if ( cars[currentOffset].getY() < carAt(currentOffset,1) ) {
            depth = 1;
        }
        return depth;
    }

    /**
     * Corrects offset+pos only in the range -2*capacity to 3*capacity-1, e.g. capacity 100: 105
     * gives 5 and -7 gives 93.
     */
    public int wrapIndex(int offset,int pos ) {
        int index=0;
        index=offset+pos;
        if (index >= capacity) index -= capacity;
        if (index >= capacity) index -= capacity;
        if (index < 0) index +=  capacity;
        if (index < 0) index += capacity;

        return index;
    }

    public void applyTheme(int MapType)
    {
        switch (MapType)
        {
            case 1:
            {
                setBodyColor(36, 135, 255);
                setRoofColor(237, 6, 0);
                setWindowColor(255, 255, 255);
                setWheelColor(80, 80, 80);
                setShadowColor(98, 98, 98);
                break;
            }
           case 2:
            {
                setBodyColor(7, 30, 44);
                setRoofColor(183, 109, 82);
                setWindowColor(254, 213, 121);
                setWheelColor(89, 73, 74);
                setShadowColor(107, 91, 92);
                break;
            }
            case 3:
            {
                setBodyColor(57, 155, 252);
                setRoofColor(237, 6, 0);
                setWindowColor(255, 255, 255);
                setWheelColor(80, 80, 80);
                setShadowColor(98, 98, 98);
                break;
            }
            case 4:
            {
                setBodyColor(120, 156, 180);
                setRoofColor(110, 203, 182);
                setWindowColor(167, 228, 229);
                setWheelColor(63, 85, 98);
                setShadowColor(79, 102, 116);
                break;
            }
            case 5:
            {
               setBodyColor(7, 30, 44);
                setRoofColor(130, 246, 165);
                setWindowColor(114, 118, 209);
                setWheelColor(65, 80, 111);
                setShadowColor(82, 97, 128);
                break;
            }
        }
    }

    public void setBodyColor (int r, int g, int b) {
        bodyColor[0] = r;
        bodyColor[1] = g;
        bodyColor[2] = b;
    }

    public void setRoofColor (int r, int g, int b) {
        roofColor[0] = r;
        roofColor[1] = g;
        roofColor[2] = b;
    }

    public void setWindowColor (int r, int g, int b) {
        windowColor[0] = r;
        windowColor[1] = g;
        windowColor[2] = b;
    }

    public void setWheelColor (int r, int g, int b) {
        wheelColor[0] = r;
        wheelColor[1] = g;
        wheelColor[2] = b;
    }

    public void setShadowColor (int r, int g, int b) {
        shadowColor[0] = r;
        shadowColor[1] = g;
        shadowColor[2] = b;
    }
}
