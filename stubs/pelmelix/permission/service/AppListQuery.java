// Stand-in for the security-engine SDK's choice of which of the maker's app lists to read.
package pelmelix.permission.service;

public class AppListQuery {
}
