// Stand-in for the RootCommands library's process toolbox (not served by Maven Central): without a root shell it can kill nothing.
package org.sufficientlysecure.rootcommands;

import org.sufficientlysecure.rootcommands.util.BrokenBusyboxException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Toolbox {
    private final Shell mShell;

    public Toolbox(Shell shell) {
        mShell = shell;
    }

    public boolean killAll(String processName) throws BrokenBusyboxException, TimeoutException, IOException {
        if (mShell == null) {
            throw new IOException("no root shell");
        }
        return false;
    }
}
