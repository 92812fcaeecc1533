/*
 * Empties the tables the tests touch and inserts fresh rows, keeping their generated OIDs in
 * public static fields that the tests read by static import. The inserts make new OIDs each time,
 * so reset has to run before every test, and the fields are valid only after it runs.
 */
package com.rentetia;

import com.rentetia.framework.DataBaseUtil;

import ejp.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Test data on the test database: two schools, a charter school, two programs and a user. */
public class Fixture {

    public static int school1, school2, charter, pgm1, pgm2, user;

    public static void reset() throws Exception {
        for (String table : new String[] {"AttributeBase", "School", "FEFP", "StaffData", "User"}) {
            sql("delete from `" + table + "`");
        }
        // Ids sort opposite to the OIDs, so that an order by id shows.
        school1 = sql("insert into School (id, charter) values ('0200', 'N')");
        school2 = sql("insert into School (id, charter) values ('0100', 'N')");
        charter = sql("insert into School (id, charter) values ('0300', 'Y')");
        pgm1 = sql("insert into FEFP (id, lowStdtStaff, highStdtStaff) values ('102', 10, 20)");
        pgm2 = sql("insert into FEFP (id, lowStdtStaff, highStdtStaff) values ('101', 10, 20)");
        user = sql("insert into User (userId, password) values ('ann', 'secret')");
    }

    /** Runs one statement and returns the key it generated, or 0. */
    public static int sql(String sql, Object... params) throws Exception {
        Database db = DataBaseUtil.getDBManager().getDatabase();
        try (PreparedStatement stmt = db.getConnection().prepareStatement(sql,
                Statement.RETURN_GENERATED_KEYS)) {
            // JDBC parameters are numbered from 1, so params[0] binds the first ?.
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            stmt.executeUpdate();
            ResultSet keys = stmt.getGeneratedKeys();
            // A delete generates no key, so it returns 0; the try closes the statement before the
            // finally closes the connection.
            return keys.next() ? keys.getInt(1) : 0;
        } finally {
            db.close();
        }
    }
}
