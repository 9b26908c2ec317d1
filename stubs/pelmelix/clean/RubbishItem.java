// Stand-in for the security-engine SDK's tally of one junk kind in the older deep clean: its index and kind, status (0 not scanned, 1 scanning, 2 scanned, 3 cleaning, 4 cleaned), sizes and last result.
package pelmelix.clean;

public class RubbishItem {
    public int index;
    public int status;
    public int type;
    public long totalSize;
    public long selectedSize;
    public long cleanedSize;
    public Object extra;
}
