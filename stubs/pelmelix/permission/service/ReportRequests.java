// Stand-in for the security-engine SDK's factory of report requests by command id.
package pelmelix.permission.service;

final class ReportRequests {
    private ReportRequests() {
    }

    static ReportRequest create(int cmd) {
        return new ReportRequest(cmd);
    }
}
