// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import me.phoenixra.atum.core.AtumPlugin;

/** A MySQL or MariaDB database, through the MariaDB JDBC driver. */
public class MySQLDatabase extends Database {
    private final String url;
    private final String username;
    private final String password;

    public MySQLDatabase(AtumPlugin plugin, String host, int port, String database, String username, String password) {
        super(plugin);
        url = "jdbc:mariadb://" + host + ":" + port + "/" + database + "?connectTimeout=5000";
        this.username = username;
        this.password = password;
    }

    @Override
    protected Connection connect() throws SQLException {
        return DriverManager.getConnection(url, username, password);
    }
}
