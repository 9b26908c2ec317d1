// Stand-in for the security-engine SDK's names of the engine data files that its updates fetch.
package pelmelix.common.module.update;

public final class UpdateConfig {
    /** The hosts-monitor list, read from the app's files. */
    public static final String H_LIST_NAME = "h_list.dat";

    private UpdateConfig() {
    }
}
