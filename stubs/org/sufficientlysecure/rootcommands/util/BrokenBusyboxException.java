// Stand-in for the RootCommands library's exception for a busybox that fails (not served by Maven Central).
package org.sufficientlysecure.rootcommands.util;

import java.io.IOException;

public class BrokenBusyboxException extends IOException {
    public BrokenBusyboxException(String message) {
        super(message);
    }
}
