// Stand-in for the RootCommands library's root shell (not served by Maven Central): this device grants no root, so a root shell never starts.
package org.sufficientlysecure.rootcommands;

import java.io.IOException;

public class Shell {
    private Shell() {
    }

    public static Shell startRootShell() throws IOException {
        throw new IOException("no root shell on this device");
    }
}
