// Stand-in for the security-engine SDK's deep-clean record of one system junk file: the file, the name of its kind, and whether deleting it needs care.
package pelmelix.fg.module.deepclean.rubbish;

import java.io.File;

public class SystemRubbishModel {
    public File mFile;
    public String mType;
    public boolean isCarefulDel;
}
