// Stand-in for the security-engine SDK's privileged script service, which closes processes for apps without root.
package pelmelix.permission.service;

public interface ScriptProvider {
    boolean closeProcess(String packageName);
}
