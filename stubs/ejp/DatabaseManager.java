/*
 * Stand-in for the ejp persistence library, which no package registry serves. It holds only the
 * calls this project makes, written from those calls over plain JDBC.
 */
package ejp;

import java.sql.DriverManager;

/** Opens a Database on a new JDBC connection for each call. */
public class DatabaseManager {

    private final String url;
    private final String user;
    private final String password;

    public DatabaseManager(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public Database getDatabase() throws Exception {
        return new Database(DriverManager.getConnection(url, user, password));
    }
}
