/*
 * Finds users either by OID or by user id with a password check, both through
 * DataBaseUtil.loadFirst.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;

/**
 * A person who may sign on, by user id and password.
 */
public class User {

    private Integer oid;
    private String userId = "";
    private String password = "";

    /** Returns null when no row has this OID or the query fails. */
    public static User load(int oid) {
        return DataBaseUtil.loadFirst(User.class, "where oid = ?", oid);
    }

    /** The user with this user id, or null when there is none or the password is empty or not its. */
    public static User load(String userId, String password) {
        // The leading colon marks userId as a column name in the clause; only the first matching
        // row is checked.
        User user = DataBaseUtil.loadFirst(User.class, "where :userId = ?", userId);
        // An empty password fails even against a row whose stored password is empty.
        if (user == null || password == null || password.isEmpty()
                || !password.equals(user.password)) {
            return null;
        }
        return user;
    }
}
