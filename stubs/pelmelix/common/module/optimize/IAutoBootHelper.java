// Stand-in for the security-engine SDK's start-at-boot helper that ProcessManager hands out (none of its calls is used here).
package pelmelix.common.module.optimize;

public interface IAutoBootHelper {
}
