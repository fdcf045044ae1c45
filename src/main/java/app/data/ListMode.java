package app.data;

/**
 * First row index that shows the pro image in an effect list.
 */
public final class ListMode {
    /**
     * Past every row: the full version marks none.
     */
    public static final int DEFAULT = Integer.MAX_VALUE;

    private ListMode() {
    }
}
