// Stand-in for the face SDK's (com.sensory) result of an authentication: the recognized user, "" for none.
package com.sensory.smma;

public class AuthenticationResult {
    private final String user;

    public AuthenticationResult(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
