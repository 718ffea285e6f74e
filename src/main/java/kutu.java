/**
 * One cell of the 3x3 grid: its place and size on the canvas, and its state in the current level.
 */
public class kutu
{
    public int x;
    public int y;
    public int w;
    public int h;
    // aktif: lit this tick; gorunur: not yet grabbed this level; grabbed: hit since the last tick
    public boolean aktif;
    public boolean gorunur;
    public boolean grabbed;

    /**
     * Place and size are set once here; the three flags start false until the game sets them.
     */
    public kutu(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
