/*
 * Shares one DatabaseManager, built when the class loads from the Properties settings. loadFirst
 * opens a Database from it and runs a queryObject clause with its parameters. It keeps only the
 * first object and closes the Database on both the normal and the failing path.
 */
package com.rentetia.framework;

import ejp.Database;
import ejp.DatabaseManager;
import ejp.Result;

/**
 * The application's one DatabaseManager, on the database that Properties names.
 */
public class DataBaseUtil {

    private static final DatabaseManager manager = new DatabaseManager(Properties.dbUrl,
        Properties.dbUser, Properties.dbPassword);

    public static DatabaseManager getDBManager() {
        return manager;
    }

    /**
     * The first object that queryObject makes, or null when no row matches or the query fails.
     */
    public static <T> T loadFirst(Class<T> type, String clause, Object... params) {
        T table = null;
        Database db = null;
        try {
            db = manager.getDatabase();
            Result<T> rs = db.queryObject(type, clause, params);
            if (rs.hasNext()) {
                table = rs.next();
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        return table;
    }
}
