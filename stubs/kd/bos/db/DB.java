/*
 * Stand-in for the host platform's API (kd.bos): SQL on an in-memory H2 database, values bound as
 * parameters. The tables come from the project's resource schema.sql.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {

    private static Connection connection;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:bd_master;DB_CLOSE_DELAY=-1");
            reset();
        }
        return connection;
    }

    /** Drops every table and creates the schema's tables anew. */
    public static synchronized void reset() throws SQLException {
        try (InputStream in = DB.class.getResourceAsStream("/schema.sql"); Statement statement = connection().createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }

    /**
     * The algoKey and route arguments are ignored in this stub, as they are by execute and
     * executeBatch, whereas the platform uses the route to choose which database runs the
     * statement.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement statement = prepare(sql, new Object[0])) {
            for (Object[] values : params) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
