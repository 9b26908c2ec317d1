// Stand-in for the security-engine SDK's reported app record.
package pelmelix.permission.service;

public final class AppInfo {
    public String packageName = "";
    public String name = "";
    public String version = "";
    public int versionCode;
    public String certMd5 = "";
    public String signatureMd5 = "";
    public int isSystem;
    public int size;
    public String extraInfo = "";
}
