// Stand-in for the security-engine SDK's CPU helper that ProcessManager hands out (none of its calls is used here).
package pelmelix.common.module.optimize;

public interface ICpuHelper {
}
