/**
 * Holds a ring of track tiles and the road colours for one map. Tiles are preallocated and then
 * filled in order by addTile; bendAt and compareBend read bends at an offset from a position and
 * wrap around the ring through wrapIndex, so callers can look ahead past the last tile. applyTheme
 * fills five RGB triples from the map type.
 */
public class RaceTrack {

    int capacity;
    public Tile[] tiles;
    /**
     * Index of the next tile addTile fills; more than trackSize calls overflow the tiles array.
     */
    int count = 0;

    /**
     * Each colour is an {r, g, b} triple; a map type outside 1 to 5 leaves all of them at 0.
     */
    int[] backgroundColor;
    int[] kerbColor;
    int[] kerbLightColor;
    int[] roadLightColor;
    int[] roadColor;

    public RaceTrack(int trackSize,int mapType) {
        // Initialize the track size and tiles array
        tiles = new Tile[trackSize];
        // Every slot is filled, so bendAt never reads a null entry.
        for ( int i = 0; i < trackSize; i++ ) {
            tiles[i] = new Tile();
        }

		// Initialize the color arrays
        backgroundColor = new int[3];
        kerbColor = new int[3];
        kerbLightColor = new int[3];
        roadLightColor = new int[3];
        roadColor = new int[3];

		// Pick the color scheme for the map type
        applyTheme(mapType);
        // Must equal tiles.length; wrapIndex and CarPhysics wrap against it.
        capacity=trackSize;
    }

    public void addTile(int bend, int tileKind, int slotValue, int slotKind) {
        Slot s = new Slot();
        // Tile and slot get the same index, so slot n belongs to tile n.
        s.setData(count, slotValue, slotKind, null);
        tiles[count].init(count, bend, tileKind, s);
        count++;
    }

    /**
     * Bend of the tile pos steps after offset, wrapped around the track.
     */
    public int bendAt(int offset,int pos) {
        int currentOffset = wrapIndex(offset,pos);
        return tiles[currentOffset].getBend();
    }

    /**
     * -1 when the tile has a greater bend than the one after it, 1 when smaller, 0 when equal.
     */
    public int compareBend( int offset,int  pos ) {
        // Wraps once here and again inside bendAt, so the last tile is compared with tile 0. E.g.
        // bends 2 then 3 give 1.
        int currentOffset = wrapIndex(offset,pos);

        int change = 0;

        if ( tiles[currentOffset].getBend() > bendAt(currentOffset,1) ) {
            change = -1;
        }
        else if ( tiles[currentOffset].getBend() < bendAt(currentOffset,1) ) {
            change = 1;
        }
        return change;
    }

    public int wrapIndex(int offset,int pos ) {
        // Two corrections each way cover sums from -2*capacity to 3*capacity - 1; e.g. capacity
        // 100, offset 98 and pos 5 give 103, then 3. Sums further out are returned out of range.
        int index=offset+pos;
        if (index >= capacity) index -= capacity;
        if (index >= capacity) index -= capacity;
        if (index < 0) index +=  capacity;
        if (index < 0) index += capacity;

        return index;
    }

    /**
     * Map types 1 and 3 differ only in background colour.
     */
    public void applyTheme(int mapType)
    {
        switch (mapType)
        {
            case 1:
            {
                setBackgroundColor(36, 135, 255);
                setKerbColor(237, 6, 0);
                setKerbLightColor(255, 255, 255);
                setRoadLightColor(80, 80, 80);
                setRoadColor(98, 98, 98);
                break;
            }
           case 2:
            {
                setBackgroundColor(7, 30, 44);
                setKerbColor(183, 109, 82);
                setKerbLightColor(254, 213, 121);
                setRoadLightColor(89, 73, 74);
                setRoadColor(107, 91, 92);
                break;
            }
            case 3:
            {
                setBackgroundColor(57, 155, 252);
                setKerbColor(237, 6, 0);
                setKerbLightColor(255, 255, 255);
                setRoadLightColor(80, 80, 80);
                setRoadColor(98, 98, 98);
                break;
            }
            case 4:
            {
                setBackgroundColor(120, 156, 180);
                setKerbColor(110, 203, 182);
                setKerbLightColor(167, 228, 229);
                setRoadLightColor(63, 85, 98);
                setRoadColor(79, 102, 116);
                break;
            }
            case 5:
            {
               setBackgroundColor(7, 30, 44);
                setKerbColor(130, 246, 165);
                setKerbLightColor(114, 118, 209);
                setRoadLightColor(65, 80, 111);
                setRoadColor(82, 97, 128);
                break;
            }
        }
    }

    public void setBackgroundColor (int r, int g, int b) {
        backgroundColor[0] = r;
        backgroundColor[1] = g;
        backgroundColor[2] = b;
    }

    public void setKerbColor (int r, int g, int b) {
        kerbColor[0] = r;
        kerbColor[1] = g;
        kerbColor[2] = b;
    }

    public void setKerbLightColor (int r, int g, int b) {
        kerbLightColor[0] = r;
        kerbLightColor[1] = g;
        kerbLightColor[2] = b;
    }

    public void setRoadLightColor (int r, int g, int b) {
        roadLightColor[0] = r;
        roadLightColor[1] = g;
        roadLightColor[2] = b;
    }

    public void setRoadColor (int r, int g, int b) {
        roadColor[0] = r;
        roadColor[1] = g;
        roadColor[2] = b;
    }
}
