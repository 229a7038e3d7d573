/*
 * Stores gangs, their members, alliances and opponents in a relational database, MySQL or SQLite,
 * picked by the Database.type config value. The constructor connects and, when any of the four
 * tables is absent, creates them with dialect-specific statements, recording the dialect in type
 * for escape and createGang to consult later. Reads build a SQL string, pass it to core.select and
 * map the first or every row into GangData or GangUser, returning null when no result set comes
 * back or a SQLException is thrown. Most writes are handed to the plugin scheduler's runAsync, so
 * the calling method may return before the statements have run.
 */
package me.elrorex.gangs.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import me.phoenixra.atum.core.database.Database;
import me.phoenixra.atum.core.database.MySQLDatabase;
import me.phoenixra.atum.core.database.SQLiteDatabase;
import me.phoenixra.atum.core.utils.StringUtils;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StorageManager {


    /**
     * Connection wrapper for the chosen dialect, assigned only in initializeDB; if Database.type
     * matches neither branch it stays null.
     */
    private Database core;
    /**
     * Instance field initializers such as plugin run before this body even though they appear
     * below it, so initializeDB already sees the plugin reference returned by Gang.getPlugin().
     */
    public StorageManager() {
        initializeDB();

    }

    private Gang plugin = Gang.getPlugin();
    /**
     * Dialect tag, either MySQL or SQLite, read by escape and createGang; it stays null when
     * initializeDB matched neither branch.
     */
    private String type;

    private void initializeDB() {

        // The dialect name is compared exactly and case-sensitively, so a config value such as
        // mysql selects neither branch.
        if (plugin.getConfigYml().getString("Database.type").equals("MySQL")) {
            this.core = new MySQLDatabase(plugin, plugin.getConfigYml().getString("Database.MySQL.host"), plugin.getConfigYml().getInt("Database.MySQL.port"), plugin.getConfigYml().getString("Database.MySQL.database"), plugin.getConfigYml().getString("Database.MySQL.username"), plugin.getConfigYml().getString("Database.MySQL.password"));
            type = "MySQL";
            if (this.core.checkConnection()) {
                plugin.getLogger().info(StringUtils.format("&aDatabase successfully established connection :) &7(Type: MySQL)"));
                // Creation runs when any one of the four tables is missing; because every
                // statement uses IF NOT EXISTS, tables that already exist are left as they are and
                // only the absent ones are created.
                if (!core.existsTable("gangs") || !core.existsTable("gang_member") || !core.existsTable("gang_ally") || !core.existsTable("gang_opponent")) {
                    plugin.getLogger().info(StringUtils.format("Creating table: gangs, gang_member, gang_ally, gang_opponent"));

                    // gangId has no auto-increment in this schema because createGang supplies the
                    // id itself, and the unique index on gangName is what the name lookups rely on
                    // to find at most one gang.
                    String query =
                            "CREATE TABLE IF NOT EXISTS `gangs` (" +
                                    " `gangId` BIGINT NOT NULL," +
                                    " `gangName` VARCHAR(36) NOT NULL ," +
                                    " `gangPrefix` VARCHAR(36) NOT NULL ," +
                                    " `gangOwnerUUID` VARCHAR(36) NOT NULL ," +
                                    " `gangOwnerName` VARCHAR(36) NOT NULL ," +
                                    " `gangMemberCount` INT NOT NULL DEFAULT 0," +
                                    " `gangFriendlyFire` BIT(1) NOT NULL DEFAULT b'1' ," +
                                    " `isGangHome` BIT NOT NULL DEFAULT b'1' ," +
                                    " `GangHomeLocation` TEXT NULL ," +
                                    " PRIMARY KEY (`gangId`)," +
                                    " UNIQUE `gangName` (`gangName`)" +
                                    ");";
                    core.execute(query);
                    // uuid is the primary key, so each player can hold only one membership row at
                    // a time; rank defaults to the text member when not given.
                    query = "CREATE TABLE IF NOT EXISTS `gang_member` (`uuid` VARCHAR(36) NOT NULL , `playerName` VARCHAR(26) NOT NULL , `gangId` BIGINT NOT NULL , `rank` VARCHAR(26) NOT NULL DEFAULT 'member' , PRIMARY KEY (`uuid`));";
                    core.execute(query);

                    // Ally rows carry a surrogate id, and the table puts no uniqueness on the
                    // gangId and allyGangId pair, so the same pair can be stored more than once.
                    query = "CREATE TABLE IF NOT EXISTS `gang_ally` ( `id` INT NOT NULL AUTO_INCREMENT , `gangId` BIGINT NOT NULL , `allyGangId` BIGINT NOT NULL , PRIMARY KEY (`id`));";
                    core.execute(query);

                    query = "CREATE TABLE IF NOT EXISTS `gang_opponent` ( `id` INT NOT NULL AUTO_INCREMENT , `gangId` BIGINT NOT NULL , `opponentGangId` BIGINT NOT NULL , PRIMARY KEY (`id`));";
                    core.execute(query);

                    // Sets the database default character set to utf8mb4, which covers the full
                    // Unicode range including four-byte characters.
                    query = "ALTER DATABASE " + plugin.getConfigYml().getString("Database.MySQL.database") + " CHARACTER SET = utf8mb4 COLLATE = utf8mb4_unicode_ci;";
                    core.execute(query);

                    plugin.getLogger().info("Creating successfully completed!");

                }

            } else {
                // A failed connection is only logged; construction still completes and core keeps
                // the wrapper whose connection check failed.
                plugin.getLogger().severe("Failed to connect to the database :((" +
                        "\n\nMap: " + plugin.getConfigYml().getString("Database.MySQL.host") +
                        plugin.getConfigYml().getString("Database.MySQL.port") + " " +
                        plugin.getConfigYml().getString("Database.MySQL.database") + " " +
                        plugin.getConfigYml().getString("Database.MySQL.username"));
            }

        } else if (plugin.getConfigYml().getString("Database.type").equals("SQLite")) {
            // The SQLite file is named storage and placed under plugins/Gangs/, a path relative to
            // the server's working directory.
            this.core = new SQLiteDatabase(plugin, "storage", "plugins/Gangs/");
            type = "SQLite";
            if (this.core.checkConnection()) {
                plugin.getLogger().info(StringUtils.format("&aDatabase successfully established connection :) &7(Type: SQLite)"));
                if (!core.existsTable("gangs") || !core.existsTable("gang_member") || !core.existsTable("gang_ally") || !core.existsTable("gang_opponent")) {
                    plugin.getLogger().info(StringUtils.format("Creating table: gangs, gang_member, gang_allie"));

                    // Gangs table
                    String query = "CREATE TABLE IF NOT EXISTS gangs (\n" +
                            "    gangId INTEGER PRIMARY KEY,\n" +
                            "    gangName VARCHAR(36) NOT NULL,\n" +
                            "    gangPrefix VARCHAR(36) NOT NULL,\n" +
                            "    gangOwnerUUID VARCHAR(36) NOT NULL,\n" +
                            "    gangOwnerName VARCHAR(36) NOT NULL,\n" +
                            "    gangMemberCount INTEGER NOT NULL DEFAULT 0,\n" +
                            "    gangFriendlyFire INTEGER NOT NULL DEFAULT 1,\n" +
                            "    isGangHome INTEGER NOT NULL DEFAULT 1,\n" +
                            "    GangHomeLocation TEXT,\n" +
                            "    UNIQUE (gangName)\n" +
                            ");\n";
                    // In SQLite an INTEGER PRIMARY KEY column is an alias of the rowid, so the
                    // millisecond id chosen by createGang becomes the row key directly; the two
                    // flags are plain integers 1 or 0 because SQLite has no BIT type.
                    core.execute(query);

                    // Members table
                    query = "CREATE TABLE IF NOT EXISTS gang_member (\n" +
                            "    uuid VARCHAR(36) PRIMARY KEY,\n" +
                            "    playerName VARCHAR(26) NOT NULL,\n" +
                            "    gangId INTEGER NOT NULL,\n" +
                            "    rank VARCHAR(26) NOT NULL DEFAULT 'member'\n" +
                            ");\n";
                    core.execute(query);

                    // Ally table
                    query = "CREATE TABLE IF NOT EXISTS gang_ally (\n" +
                            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                            "    gangId INTEGER NOT NULL,\n" +
                            "    allyGangId INTEGER NOT NULL\n" +
                            ");\n";
                    core.execute(query);

                    // Opponent table
                    query = "CREATE TABLE IF NOT EXISTS gang_opponent (\n" +
                            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                            "    gangId INTEGER NOT NULL,\n" +
                            "    opponentGangId INTEGER NOT NULL\n" +
                            ");\n";
                    core.execute(query);

                    // Makes LIKE comparisons case-insensitive for the current connection; this
                    // sits inside the table-creation branch, so it is issued only when a table was
                    // found missing.
                    query = "PRAGMA case_sensitive_like = 0;\n";
                    core.execute(query);

                    plugin.getLogger().info("Creating successfully completed!");

                }

            } else {
                // As with MySQL, failure is only logged and the constructor returns normally.
                plugin.getLogger().severe("Failed to connect to the database :(( (Type: SQLite)");
            }

        }

    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private String escape(String value) {
        // null is returned as is instead of being escaped.
        if (value == null) {
            return null;
        }
        // MySQL treats a backslash inside a string literal as an escape character by default, so
        // it is doubled first, while SQLite does not, so there only quotes are doubled; for
        // example O'Neil\x becomes O''Neil\\x on MySQL and O''Neil\x on SQLite.
        if ("MySQL".equals(type)) {
            value = value.replace("\\", "\\\\");
        }
        return value.replace("'", "''");
    }

    /**
     * supplyAsync without an executor runs the lookup on the common fork-join pool; the future
     * completes with the member for uuid, or with null when the player has no row, the select
     * returns null or reading fails.
     */
    public CompletableFuture<GangUser> getGangUserAsync(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            // A UUID's string form holds only hex digits and dashes, so it can be placed inside
            // quotes without passing through escape.
            String query = "SELECT * FROM gang_member WHERE uuid = '" + uuid.toString() + "';";
            plugin.getLogger().info(query);

            ResultSet result = core.select(query);
            if (result == null) {
                return null;
            }

            try {
                // Only the first row is read; since uuid is the primary key, at most one row can
                // match.
                if (result.next()) {
                    String tab_uuid = result.getString("uuid");
                    String tab_playerName = result.getString("playerName");
                    Long tab_gangId = result.getLong("gangId");
                    String tab_rank = result.getString("rank");


                    return new GangUser(UUID.fromString(tab_uuid), tab_playerName, tab_gangId, tab_rank);
                }

            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }

            return null;
        });
    }

    /**
     * Blocking counterpart of getGangDataAsync: the query runs on the calling thread and the
     * single matching gangs row is mapped, or null is returned when none matches or reading fails.
     */
    @Nullable
    public GangData getGangData(Long gangId) {
        // The id is quoted as text; both MySQL and SQLite convert it to a number when comparing it
        // with the numeric gangId column.
        String query = "SELECT * FROM `gangs` WHERE gangId = '" + gangId + "';";

        ResultSet result = core.select(query);
        if (result == null) {
            return null;
        }

        try {
            if (result.next()) {
                Long tab_gangId = result.getLong("gangId");
                String tab_gangName = result.getString("gangName");
                String tab_gangPrefix = result.getString("gangPrefix");
                String tab_gangOwnerUUID = result.getString("gangOwnerUUID");
                Integer tab_gangMemberCount = result.getInt("gangMemberCount");
                String tab_gangOwnerName = result.getString("gangOwnerName");
                // getBoolean reads the stored 1 or 0, from BIT on MySQL or INTEGER on SQLite, as
                // true or false.
                Boolean tab_gangFriendlyFire = result.getBoolean("gangFriendlyFire");
                Boolean tab_isGangHome = result.getBoolean("isGangHome");
                String tab_GangHomeLocation = result.getString("GangHomeLocation");


                // UUID.fromString throws IllegalArgumentException for a malformed owner uuid; that
                // is not a SQLException, so it is not caught here and reaches the caller.
                return new GangData(tab_gangId, tab_gangName, tab_gangPrefix, UUID.fromString(tab_gangOwnerUUID), tab_gangOwnerName, tab_gangMemberCount, tab_gangFriendlyFire, tab_isGangHome, tab_GangHomeLocation);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Same query and row mapping as getGangUserAsync, but run on the calling thread, which waits
     * for the database.
     */
    public GangUser getGangUser(UUID uuid) {
        String query = "SELECT * FROM gang_member WHERE uuid = '" + uuid.toString() + "';";
        plugin.getLogger().info(query);

        ResultSet result = core.select(query);
        if (result == null) {
            return null;
        }

        try {
            if (result.next()) {
                String tab_uuid = result.getString("uuid");
                String tab_playerName = result.getString("playerName");
                Long tab_gangId = result.getLong("gangId");
                String tab_rank = result.getString("rank");


                return new GangUser(UUID.fromString(tab_uuid), tab_playerName, tab_gangId, tab_rank);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * The query is built on the caller's thread, the select then runs in a common-pool stage, and
     * a second async stage maps the row and passes callback the gang, or null when there is no
     * row, no result set or a read error, so callback runs off the calling thread.
     */
    public void getGangDataAsync(Long gangId, Consumer<GangData> callback) {
        String query = "SELECT * FROM gangs WHERE gangId = " + gangId + ";";
        plugin.getLogger().info(query);

        CompletableFuture.supplyAsync(() -> core.select(query)).thenAcceptAsync(result -> {
            if (result == null) {
                callback.accept(null);
                return;
            }

            try {
                if (result.next()) {
                    Long tab_gangId = result.getLong("gangId");
                    String tab_gangName = result.getString("gangName");
                    String tab_gangPrefix = result.getString("gangPrefix");
                    String tab_gangOwnerUUID = result.getString("gangOwnerUUID");
                    Integer tab_gangMemberCount = result.getInt("gangMemberCount");
                    String tab_gangOwnerName = result.getString("gangOwnerName");
                    Boolean tab_gangFriendlyFire = result.getBoolean("gangFriendlyFire");
                    Boolean tab_isGangHome = result.getBoolean("isGangHome");
                    String tab_GangHomeLocation = result.getString("GangHomeLocation");

                    GangData gangData = new GangData(tab_gangId, tab_gangName, tab_gangPrefix,
                            UUID.fromString(tab_gangOwnerUUID), tab_gangOwnerName, tab_gangMemberCount,
                            tab_gangFriendlyFire, tab_isGangHome, tab_GangHomeLocation);

                    callback.accept(gangData);
                    return;
                }
                callback.accept(null);

            } catch (SQLException e) {
                e.printStackTrace();
                callback.accept(null);
            }
        });
    }

    /**
     * Deletes the member row and lowers the gang's stored count in two separate statements; the
     * decrement does not depend on whether the delete matched a row, so calling this twice for the
     * same player lowers gangMemberCount by two, for example from 5 to 3.
     */
    public void removeGangUser(@NotNull UUID uuid, Long gangId) {
        plugin.getScheduler().runAsync(() -> {
            String query = "DELETE FROM gang_member WHERE uuid = '" + uuid + "';";
            core.execute(query);
            query = "UPDATE gangs SET gangMemberCount=gangMemberCount-1 WHERE gangId=" + gangId + ";";
            core.execute(query);
        });
    }

    /**
     * Looks up a gang by exact name and returns its owner's uuid as text, or null when the name is
     * free, the select returns null or reading fails.
     */
    public String checkGangNameReturnOwner(String gangName) {
        String query = "SELECT * FROM `gangs` WHERE gangName = '" + escape(gangName) + "';";

        ResultSet result = core.select(query);
        if (result == null) {
            return null;
        }

        try {
            if (result.next()) {
                return result.getString("gangOwnerUUID");
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * The sense is inverted: true means the name is unused, a match yields false, and a null
     * result set or a read error also yields false, so a failed lookup reads as a taken name.
     */
    public boolean checkGangName(String gangName) {
        String query = "SELECT * FROM `gangs` WHERE gangName = '" + escape(gangName) + "';";

        ResultSet result = core.select(query);
        if (result == null) {
            return false;
        }

        try {
            if (result.next()) {
                return false;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Nullable
    public GangData getGangInName(String gangName) {
        String query = "SELECT * FROM `gangs` WHERE gangName = '" + escape(gangName) + "';";

        ResultSet result = core.select(query);
        if (result == null)
            return null;

        try {
            if (result.next()) {
                // Data
                Long tab_gangId = result.getLong("gangId");
                String tab_gangName = result.getString("gangName");
                String tab_gangPrefix = result.getString("gangPrefix");
                String tab_gangOwnerUUID = result.getString("gangOwnerUUID");
                Integer tab_gangMemberCount = result.getInt("gangMemberCount");
                String tab_gangOwnerName = result.getString("gangOwnerName");
                Boolean tab_gangFriendlyFire = result.getBoolean("gangFriendlyFire");
                Boolean tab_isGangHome = result.getBoolean("isGangHome");
                String tab_GangHomeLocation = result.getString("GangHomeLocation");


                return new GangData(tab_gangId, tab_gangName, tab_gangPrefix, UUID.fromString(tab_gangOwnerUUID), tab_gangOwnerName, tab_gangMemberCount, tab_gangFriendlyFire, tab_isGangHome, tab_GangHomeLocation);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Deletes the gang row first and then every member row carrying its id; ally and opponent rows
     * are not touched here, and removeContactGang is what deletes ally rows for an id.
     */
    public void removeGang(Long gangId) {
        plugin.getScheduler().runAsync(() -> {
            String query = "DELETE FROM `gangs` WHERE `gangs`.`gangId` = '" + gangId + "';";
            core.execute(query);
            query = "DELETE FROM `gang_member` WHERE `gang_member`.`gangId` = '" + gangId + "';";
            core.execute(query);
        });
    }

    /**
     * Name and prefix change in one statement; because gangName is unique, renaming to a name
     * another gang already holds is rejected by the database.
     */
    public void renameGang(Long gangId, String gangName, String gangPrefix) {
        plugin.getScheduler().runAsync(() -> {
            String query =
                    "UPDATE `gangs`\n" +
                            "SET `gangName` = '" + escape(gangName) + "', `gangPrefix` = '" + escape(gangPrefix) + "'\n" +
                            "WHERE `gangId` = " + gangId + ";\n";

            core.execute(query);
        });
    }

    /**
     * Returns a GangUser built straight from the arguments while the insert and the count
     * increment are only scheduled, so the returned object does not show that the row has been
     * written; once both run, a gang with gangMemberCount 3 shows 4.
     */
    public GangUser addGangUser(UUID uuid, String playerName, Long gangId, String rank) {
        plugin.getScheduler().runAsync(() -> {
            String query = "INSERT INTO `gang_member` (`uuid`, `playerName`, `gangId`, `rank`) VALUES ('" + uuid + "', '" + escape(playerName) + "', '" + gangId + "', '" + escape(rank) + "');";
            core.execute(query);
            query = "UPDATE gangs SET gangMemberCount=gangMemberCount+1 WHERE gangId=" + gangId + ";";
            core.execute(query);
        });

        return new GangUser(uuid, playerName, gangId, rank);
    }

    /**
     * Runs on the calling thread, unlike the other writes; the id is the current time in
     * milliseconds, a value well inside the 64-bit range of both id column types.
     */
    @Nullable
    public GangData createGang(String gangName, String gangPrefix, String gangOwnerUUID, String gangOwnerName) {
        Long gangId = System.currentTimeMillis();
        // The two branches differ only in how the flag columns are written: the BIT literal b'1'
        // for MySQL and a plain 1 for SQLite; gangMemberCount is left to its column default of 0.
        if (type.equals("MySQL")) {
            String query =
                    "INSERT INTO `gangs` " +
                            "(`gangId`, `gangName`, `gangPrefix`, `gangOwnerUUID`, `gangOwnerName`, `gangFriendlyFire`, `isGangHome`, `GangHomeLocation`) VALUES " +
                            "('" + gangId + "', '" + escape(gangName) + "', '" + escape(gangPrefix) + "', '" + escape(gangOwnerUUID) + "', '" + escape(gangOwnerName) + "', b'1', b'1', NULL);";
            core.execute(query);

            // The returned object mirrors the inserted defaults: zero members, friendly fire on,
            // home flag on and no home location.
            return new GangData(gangId, gangName, gangPrefix, UUID.fromString(gangOwnerUUID), gangOwnerName, 0, true, true, null);
        } else if (type.equals("SQLite")) {
            String query =
                    "INSERT INTO `gangs` " +
                            "(`gangId`, `gangName`, `gangPrefix`, `gangOwnerUUID`, `gangOwnerName`, `gangFriendlyFire`, `isGangHome`, `GangHomeLocation`) VALUES " +
                            "('" + gangId + "', '" + escape(gangName) + "', '" + escape(gangPrefix) + "', '" + escape(gangOwnerUUID) + "', '" + escape(gangOwnerName) + "', 1, 1, NULL);";
            core.execute(query);

            return new GangData(gangId, gangName, gangPrefix, UUID.fromString(gangOwnerUUID), gangOwnerName, 0, true, true, null);
        }

        return null;
    }

    /**
     * Sets the rank text of one member row; the query is logged at info level before it runs.
     */
    public void editMemberRank(UUID uuid, String rank) {
        plugin.getScheduler().runAsync(() -> {
            String query = "UPDATE `gang_member` SET `rank` = '" + escape(rank) + "' WHERE `gang_member`.`uuid` = '" + uuid + "';";
            plugin.getLogger().info(query);
            core.execute(query);
        });
    }

    /**
     * Changes the owner in the gangs row, then schedules two more rank updates through
     * editMemberRank, demoting the previous owner to member and promoting the new owner to owner;
     * these rank writes are scheduled from inside this task, after the owner update has been
     * issued.
     */
    public void editGangOwner(UUID gangOwnerUUID, String gangOwnerName, UUID lastOwnerUUID, Long gangId) {
        plugin.getScheduler().runAsync(() -> {
            String query = "UPDATE gangs SET gangOwnerUUID = '" + gangOwnerUUID + "', gangOwnerName = '" + escape(gangOwnerName) + "' WHERE gangId = " + gangId + ";";
            core.execute(query);
            editMemberRank(lastOwnerUUID, "member");
            editMemberRank(gangOwnerUUID, "owner");
        });
    }

    @Nullable
    public List<GangData> getGangList(@Nullable String sort) {
        // Doubling any backtick keeps sort inside one quoted identifier; SQLite also accepts
        // backtick quoting, so the same query serves both dialects, but sort must name a column of
        // gangs.
        String column = sort == null ? null : sort.replace("`", "``");
        String query = "SELECT * FROM `gangs`" + (column == null ? "" : " ORDER BY `" + column + "` DESC") + ";";

        ResultSet result = core.select(query);
        if (result == null)
            return null;

        try {
            List<GangData> gangUsers = new ArrayList<>();
            while (result.next()) {
                Long tab_gangId = result.getLong("gangId");
                String tab_gangName = result.getString("gangName");
                String tab_gangPrefix = result.getString("gangPrefix");
                String tab_gangOwnerUUID = result.getString("gangOwnerUUID");
                String tab_gangOwnerName = result.getString("gangOwnerName");
                Integer tab_gangMemberCount = result.getInt("gangMemberCount");
                Boolean tab_gangFriendlyFire = result.getBoolean("gangFriendlyFire");
                Boolean tab_isGangHome = result.getBoolean("isGangHome");
                String tab_GangHomeLocation = result.getString("GangHomeLocation");


                gangUsers.add(new GangData(tab_gangId, tab_gangName, tab_gangPrefix, UUID.fromString(tab_gangOwnerUUID), tab_gangOwnerName, tab_gangMemberCount, tab_gangFriendlyFire, tab_isGangHome, tab_GangHomeLocation));
            }

            return gangUsers;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public Map<Long, List<Long>> getAllyList() {
        String query = "SELECT * FROM `gang_ally`;";

        ResultSet result = core.select(query);
        if (result == null)
            return null;

        try {
            Map<Long, List<Long>> allyList = new HashMap<>();
            while (result.next()) {
                Long tab_gangId = result.getLong("gangId");
                Long tab_allyId = result.getLong("allyGangId");

                // For example, rows (5, 9) then (5, 12) give key 5 the list [9, 12], in the order
                // the rows arrive.
                if (allyList.containsKey(tab_gangId)) {
                    allyList.get(tab_gangId).add(tab_allyId);
                } else {
                    List<Long> ally = new ArrayList<>();
                    ally.add(tab_allyId);
                    allyList.put(tab_gangId, ally);
                }
            }

            return allyList;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public Map<Long, List<Long>> getOpponentList() {
        String query = "SELECT * FROM `gang_opponent`;";

        ResultSet result = core.select(query);
        if (result == null)
            return null;

        try {
            Map<Long, List<Long>> opponentList = new HashMap<>();
            while (result.next()) {
                Long tab_gangId = result.getLong("gangId");
                Long tab_opponentId = result.getLong("opponentGangId");

                if (opponentList.containsKey(tab_gangId)) {
                    opponentList.get(tab_gangId).add(tab_opponentId);
                } else {
                    List<Long> opponent = new ArrayList<>();
                    opponent.add(tab_opponentId);
                    opponentList.put(tab_gangId, opponent);
                }
            }

            return opponentList;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every member row of the gang, an empty list when it has none, and null when the
     * select returns null or reading fails.
     */
    public List<GangUser> getMembersList(Long gangId) {
        String query = "SELECT * FROM `gang_member` WHERE `gangId` = '" + gangId + "';";

        ResultSet result = core.select(query);
        if (result == null)
            return null;

        try {
            List<GangUser> membersList = new ArrayList<>();
            while (result.next()) {
                String tab_uuid = result.getString("uuid");
                String tab_playerName = result.getString("playerName");
                Long tab_gangId = result.getLong("gangId");
                String tab_rank = result.getString("rank");

                membersList.add(new GangUser(UUID.fromString(tab_uuid), tab_playerName, tab_gangId, tab_rank));
            }

            return membersList;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The Boolean is written as 1 or 0, which both the MySQL BIT(1) and the SQLite INTEGER column
     * accept; null counts as false.
     */
    public void setGangFriendlyFire(Long gangId, Boolean gangFriendlyFire) {
        plugin.getScheduler().runAsync(() -> {
            String query = "UPDATE gangs SET gangFriendlyFire = " + (Boolean.TRUE.equals(gangFriendlyFire) ? 1 : 0) + " WHERE gangId = " + gangId + ";";
            core.execute(query);
        });
    }

    /**
     * gangHomeLocation must not be null, since equals is called on it inside the task; the exact
     * uppercase text NULL clears the location by writing SQL NULL unquoted, and any other value is
     * escaped and stored as a quoted string.
     */
    public void setGangHomeLocation(Long gangId, String gangHomeLocation) {
        plugin.getScheduler().runAsync(() -> {
            String query;
            if (gangHomeLocation.equals("NULL")) {
                query = "UPDATE gangs SET GangHomeLocation = " + gangHomeLocation + " WHERE gangId = " + gangId + ";";
            } else {
                query = "UPDATE gangs SET GangHomeLocation = '" + escape(gangHomeLocation) + "' WHERE gangId = " + gangId + ";";
            }
            core.execute(query);
        });
    }

    /**
     * Same 1 or 0 mapping as setGangFriendlyFire, with null again counting as false.
     */
    public void setGangHomeStatus(Long gangId, Boolean gangHomeStatus) {
        plugin.getScheduler().runAsync(() -> {
            String query = "UPDATE gangs SET isGangHome = " + (Boolean.TRUE.equals(gangHomeStatus) ? 1 : 0) + " WHERE gangId = " + gangId + ";";
            core.execute(query);
        });
    }

    /**
     * Stores the alliance as two rows, one per direction, so getAllyList finds it from either
     * gang; calling this twice for the same pair stores four rows, since the table puts no
     * uniqueness on the pair.
     */
    public void setAlly(long gangIdOne, long gangIdTwo) {
        plugin.getScheduler().runAsync(() -> {
            String query = "INSERT INTO `gang_ally` (`gangId`, `allyGangId`) VALUES ('" + gangIdOne + "', '" + gangIdTwo + "');";
            core.execute(query);
            query = "INSERT INTO `gang_ally` (`gangId`, `allyGangId`) VALUES ('" + gangIdTwo + "', '" + gangIdOne + "');";
            core.execute(query);
        });
    }

    /**
     * Deletes both directional rows, and each statement also removes any duplicate rows of the
     * same pair.
     */
    public void removeAlly(long gangIdOne, long gangIdTwo) {
        plugin.getScheduler().runAsync(() -> {
            String query = "DELETE FROM `gang_ally` WHERE `gangId` = '" + gangIdOne + "' AND `allyGangId` = '" + gangIdTwo + "';";
            core.execute(query);
            query = "DELETE FROM `gang_ally` WHERE `gangId` = '" + gangIdTwo + "' AND `allyGangId` = '" + gangIdOne + "';";
            core.execute(query);
        });
    }

    /**
     * Removes every alliance the gang is part of, whether its id is stored as gangId or as
     * allyGangId; opponent rows are not touched.
     */
    public void removeContactGang(long gangId) {
        plugin.getScheduler().runAsync(() -> {
            String query = "DELETE FROM `gang_ally` WHERE `gangId` = '" + gangId + "' OR `allyGangId` = '" + gangId + "';";
            core.execute(query);
        });
    }

}
