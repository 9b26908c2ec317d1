// Stand-in for the security-engine SDK's rule for one kind of an app's cache folder: the path pattern (a regular expression over the lower-case path), its name and whether cleaning it is suggested.
package pelmelix.permission.service;

public class CacheRule {
    public String pathPattern;
    public String name;
    public boolean suggest;
}
