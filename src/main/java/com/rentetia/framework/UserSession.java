/*
 * Holds what SignOn stores under the session attribute userSession; all three values are fixed by
 * the constructor, and only the year is read back here.
 */
package com.rentetia.framework;

import com.rentetia.model.User;

/**
 * A signed-on user, the year they work in, and the address the application is reached at.
 */
public class UserSession {

    private final User user;
    private final String year;
    private final String requestAddr;

    public UserSession(User user, String year, String requestAddr) {
        this.user = user;
        this.year = year;
        this.requestAddr = requestAddr;
    }

    public String getYear() {
        return this.year;
    }
}
