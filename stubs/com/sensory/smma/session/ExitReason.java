// Stand-in for the face SDK's (com.sensory) ways an authentication session ends.
package com.sensory.smma.session;

public enum ExitReason {
    Completed, TimedOut
}
