// Stand-in for the security-engine SDK's app list (package names) from the maker's list data.
package pelmelix.permission.service;

import java.util.ArrayList;

public class AppList extends ArrayList<String> {
}
