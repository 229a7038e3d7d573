/*
 * Points the plug-in at the local MariaDB database gangs, using the user and password gangs.
 * Before each test the four tables are dropped, so the plug-in creates them again on start and no
 * earlier rows remain. The first test writes through commands, restarts and reads the data back
 * twice: once through /gang info and once by querying the tables directly. The second test only
 * breaks the password in config.yml.
 */
package me.elrorex.gangs;

import static me.elrorex.gangs.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MySQL storage against the MariaDB server on this machine (J31); .ci/run makes its database and user. */
class MySQLStorageTest {
    private static final String URL = "jdbc:mariadb://localhost:3306/gangs";
    private TestServer server;

    @BeforeEach
    void dropTables() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "gangs", "gangs");
             Statement statement = connection.createStatement()) {
            // MariaDB accepts several tables in one DROP TABLE. IF EXISTS keeps the first run from
            // failing, when the tables do not exist yet.
            statement.execute("DROP TABLE IF EXISTS gangs, gang_member, gang_ally, gang_opponent");
        }
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void gangsMembersHomesAndAlliesAreKeptInMariaDB() throws Exception {
        // This pair turns the jar's SQLite setting into MySQL. Everything else in config.yml is
        // left as the jar has it.
        TestServer.reset("type: SQLite", "type: MySQL");
        server = TestServer.start();
        // With no lines, run() just returns what the server printed while starting.
        assertHas(server.run(), "(Type: MySQL)", "Creating successfully completed!");
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Carol");
        server.run("Alice /gang setrank Bob moderator", "Alice /gang pvp off", "Alice /gang sethome",
                "Alice /gang ally Blues", "Carol /gang answer Reds accept");
        // Restarting proves that the rank, pvp, home and ally values below were read back from
        // MariaDB and were not left in memory.
        server.stop();
        server = TestServer.start();
        assertHas(server.run("join Alice", "Alice /gang info", "Alice /gang info -u Bob"), "Friendly fire: off",
                "Home: set, teleport on", "Allies: Blues", "Owner: Alice", "Members (2/10): Alice Bob", "Rank: moderator");
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(URL, "gangs", "gangs");
             ResultSet result = connection.createStatement().executeQuery(
                     "SELECT g.gangName, g.gangMemberCount, m.playerName, m.`rank` FROM gangs g"
                             + " JOIN gang_member m ON m.gangId = g.gangId ORDER BY m.playerName")) {
            while (result.next()) {
                rows.add(result.getString(1) + " " + result.getInt(2) + " " + result.getString(3) + " " + result.getString(4));
            }
        }
        // gangMemberCount belongs to the gang row, so it repeats for each member: 2 for both Reds
        // members and 1 for Carol.
        assertEquals(List.of("Reds 2 Alice owner", "Reds 2 Bob moderator", "Blues 1 Carol owner"), rows);
    }

    @Test
    void aWrongPasswordLogsTheFailedConnection() throws Exception {
        // These are two pairs, applied in order: the storage type becomes MySQL and the password
        // becomes wrong.
        TestServer.reset("type: SQLite", "type: MySQL", "password: gangs", "password: wrong");
        server = TestServer.start();
        assertHas(server.run(), "[Gangs] SEVERE: Failed to connect to the database");
    }
}
