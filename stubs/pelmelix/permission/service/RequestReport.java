// Stand-in for the security-engine SDK's report of download/request records.
package pelmelix.permission.service;

import java.util.ArrayList;

final class RequestReport {
    ArrayList<RequestRecord> records;
}
