// Replacement for EaseUI's EaseUser (not served here), written from this app's calls.
package com.hyphenate.easeui.domain;

/**
 * A contact: its user name and the initial letter it is listed under.
 */
public class EaseUser {
    private final String username;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
