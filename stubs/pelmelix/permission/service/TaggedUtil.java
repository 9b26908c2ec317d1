// Stand-in for the security-engine SDK's field comparison of tagged records under this name (see SerialUtil).
package pelmelix.permission.service;

public final class TaggedUtil extends SerialUtil {
}
