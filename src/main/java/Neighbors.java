/**
 * Holds one row lookup from the Board: index and ball for the left and right cell, with NO_SLOT
 * marking a side off the board and a null ball an empty cell.
 */
class Neighbors
{

    public Neighbors() {
    	super();
    }

    public String toString()
    {
        return "left was " + (leftIndex != NO_SLOT ? leftCell != null ? "full " : "empty " : "off board ") + "\nright was " + (rightIndex != NO_SLOT ? rightCell != null ? "full" : "empty" : "off board ");
    }

    public Ball leftCell;
    public Ball rightCell;
    public int leftIndex;
    public int rightIndex;
    public static final int NO_SLOT = 0x7fffffff;
}
