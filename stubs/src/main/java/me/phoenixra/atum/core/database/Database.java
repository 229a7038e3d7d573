// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import me.phoenixra.atum.core.AtumPlugin;

/**
 * One JDBC connection, used by one caller at a time. A select returns its rows copied out of the
 * connection, so the caller may read them after the statement is closed.
 */
public abstract class Database {
    protected final AtumPlugin plugin;
    private Connection connection;

    protected Database(AtumPlugin plugin) {
        this.plugin = plugin;
    }

    protected abstract Connection connect() throws SQLException;

    private Connection connection() throws SQLException {
        if (connection == null || !connection.isValid(5)) {
            connection = connect();
        }
        return connection;
    }

    public synchronized boolean checkConnection() {
        try {
            return connection() != null;
        } catch (SQLException e) {
            plugin.getLogger().warning("Database connection failed: " + e.getMessage());
            return false;
        }
    }

    public synchronized boolean existsTable(String table) {
        try (ResultSet tables = connection().getMetaData().getTables(connection().getCatalog(), null, table, null)) {
            return tables.next();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Cannot look up table " + table, e);
            return false;
        }
    }

    public synchronized void execute(String query) {
        try (Statement statement = connection().createStatement()) {
            statement.execute(query);
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Query failed: " + query, e);
        }
    }

    /** The rows of the query, or null when it fails. */
    public synchronized ResultSet select(String query) {
        try (Statement statement = connection().createStatement(); ResultSet result = statement.executeQuery(query)) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(result);
            return rows;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Query failed: " + query, e);
            return null;
        }
    }
}
