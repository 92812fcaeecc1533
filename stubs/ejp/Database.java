/*
 * Stand-in for the ejp persistence library, which no package registry serves. It holds only the
 * calls this project makes, written from those calls over plain JDBC.
 */
package ejp;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * One connection. An object maps to the table of its class's simple name, and each column to the
 * field of the same name, case ignored; the key column is oid.
 */
public class Database {

    private final Connection connection;

    public Database(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Releases the connection, and with it its statements and result sets. */
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            // A connection that fails to close has nothing more to release.
        }
    }

    public int executeUpdate(String sql, Object... params) throws Exception {
        try (PreparedStatement stmt = prepare(sql, 0, params)) {
            return stmt.executeUpdate();
        }
    }

    /** Runs "select * from" the class's table and the clause, in which ":name" is column name. */
    public <T> Result<T> queryObject(Class<T> type, String clause, Object... params)
            throws Exception {
        List<T> rows = new ArrayList<T>();
        String sql = "select * from `" + type.getSimpleName() + "` "
            + clause.replaceAll(":(\\w+)", "$1");
        try (PreparedStatement stmt = prepare(sql, 0, params);
                ResultSet rs = stmt.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                T row = type.getDeclaredConstructor().newInstance();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Field field = field(type, meta.getColumnLabel(i));
                    if (field != null) {
                        field.set(row, rs.getObject(i, field.getType()));
                    }
                }
                rows.add(row);
            }
        }
        return new Result<T>(rows);
    }

    /** Updates the row of the object's oid when it is above 0, else inserts and sets the oid. */
    public void saveObject(Object o) throws Exception {
        String table = o.getClass().getSimpleName();
        Field oidField = field(o.getClass(), "oid");
        Integer oid = (Integer) oidField.get(o);
        StringBuilder set = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        try (PreparedStatement stmt = connection.prepareStatement(
                "select * from `" + table + "` limit 0")) {
            ResultSetMetaData meta = stmt.executeQuery().getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Field field = field(o.getClass(), meta.getColumnName(i));
                if (field != null && field != oidField) {
                    set.append(set.length() == 0 ? " set `" : ", `")
                        .append(meta.getColumnName(i)).append("` = ?");
                    values.add(field.get(o));
                }
            }
        }
        if (oid != null && oid > 0) {
            values.add(oid);
            executeUpdate("update `" + table + "`" + set + " where oid = ?", values.toArray());
        } else {
            try (PreparedStatement stmt = prepare("insert into `" + table + "`" + set,
                    Statement.RETURN_GENERATED_KEYS, values.toArray())) {
                stmt.executeUpdate();
                ResultSet keys = stmt.getGeneratedKeys();
                keys.next();
                oidField.set(o, keys.getInt(1));
            }
        }
    }

    public void deleteObject(Object o) throws Exception {
        executeUpdate("delete from `" + o.getClass().getSimpleName() + "` where oid = ?",
            field(o.getClass(), "oid").get(o));
    }

    private PreparedStatement prepare(String sql, int keys, Object... params) throws Exception {
        PreparedStatement stmt = connection.prepareStatement(sql, keys);
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }

    private static Field field(Class<?> type, String column) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equalsIgnoreCase(column)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
