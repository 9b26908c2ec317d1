// Stand-in for the security-engine SDK's request to its report server: a command id and its named data.
package pelmelix.permission.service;

import java.util.Map;

final class ReportRequest {
    final int cmd;
    Map<String, Object> data;

    ReportRequest(int cmd) {
        this.cmd = cmd;
    }
}
