// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import me.phoenixra.atum.core.AtumPlugin;

/** An SQLite file "fileName.db" in the folder (relative to the server's folder). */
public class SQLiteDatabase extends Database {
    private final File file;

    public SQLiteDatabase(AtumPlugin plugin, String fileName, String folderPath) {
        super(plugin);
        file = new File(folderPath, fileName + ".db");
    }

    @Override
    protected Connection connect() throws SQLException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        return DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
    }
}
