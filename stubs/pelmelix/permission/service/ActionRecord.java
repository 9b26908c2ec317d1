// Stand-in for the security-engine SDK's statistics record (id, time, count, error code) and the ids it collects: the root-status switches and usage that SoftwareReporter records.
package pelmelix.permission.service;

final class ActionRecord {
    static final int[] typeIds = {120031, 120032, 120033};
    /** No pattern statistics are recorded by this SDK's present parts. */
    static final int[][] patternTypeIds = {};

    int type;
    long time;
    int count;
    int errorCode;
}
