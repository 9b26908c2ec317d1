// Stand-in for the security-engine SDK's record of an app's folder on the storage: its root (lower case), the packages and names of the apps that own it and its cache rules.
package pelmelix.permission.service;

import java.util.ArrayList;
import java.util.List;

public class SoftwareEntry {
    public String rootPath;
    public List<String> packageNames = new ArrayList<String>();
    public List<String> appNames = new ArrayList<String>();
    public List<CacheRule> cacheRules = new ArrayList<CacheRule>();
}
