// Stand-in for the security-engine SDK's hook through which the host app edits the engine's start options.
package pelmelix.common;

import java.util.HashMap;
import java.util.Map;

public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> options);
}
