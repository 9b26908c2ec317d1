// Stand-in for the security-engine SDK's tagged record writer under this name (see StructOutputStream).
package pelmelix.permission.service;

public class SerialWriter extends StructOutputStream {
}
