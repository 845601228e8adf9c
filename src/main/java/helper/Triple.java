package helper;

/**
 * Three values kept together, e.g. a label, its value and a third column of a detail row.
 */
public class Triple<X, Y, Z> {
    public final X x;
    public final Y y;
    public final Z z;

    public Triple(X x, Y y, Z z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
