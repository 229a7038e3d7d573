package me.elrorex.gangs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The stand-in server run in the tests' working folder (target/server) with the packaged plug-in
 * jar in plugins/, fed console lines as a user types them.
 */
final class TestServer {
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final StandInServer server;

    private TestServer(boolean withVault) {
        server = new StandInServer(output::add, withVault);
        server.start();
    }

    /** Empties plugins/, puts the jar there and writes config.yml from the jar's, with each "from", "to" pair replaced. */
    static void reset(String... replacements) throws IOException {
        Path plugins = Path.of("plugins");
        if (Files.exists(plugins)) {
            try (Stream<Path> files = Files.walk(plugins)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        Path jar = Path.of(System.getProperty("gangs.jar"));
        Files.createDirectories(plugins.resolve("Gangs"));
        Files.copy(jar, plugins.resolve("Gangs.jar"));
        try (FileSystem zip = FileSystems.newFileSystem(jar)) {
            String config = Files.readString(zip.getPath("config.yml"));
            for (int i = 0; i < replacements.length; i += 2) {
                config = config.replace(replacements[i], replacements[i + 1]);
            }
            Files.writeString(plugins.resolve("Gangs/config.yml"), config);
        }
    }

    static TestServer start() {
        return new TestServer(true);
    }

    static TestServer startWithoutVault() {
        return new TestServer(false);
    }

    /** Types the lines, and returns what was printed since the last call, colour codes removed. */
    String run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
        String printed = String.join("\n", output).replaceAll("§.", "");
        output.clear();
        return printed;
    }

    /** Joins the players, and has the first create the gang and the others join it. */
    String gang(String name, String owner, String... members) {
        StringBuilder printed = new StringBuilder(run("join " + owner, "money " + owner + " 1000", owner + " /gang create " + name));
        for (String member : members) {
            printed.append(run("join " + member, owner + " /gang invite " + member, member + " /gang join"));
        }
        return printed.toString();
    }

    void stop() {
        server.stop();
    }

    StandInServer standIn() {
        return server;
    }

    static void assertHas(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(printed.contains(part), "expected \"" + part + "\" in:\n" + printed);
        }
    }

    static void assertLacks(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(!printed.contains(part), "did not expect \"" + part + "\" in:\n" + printed);
        }
    }
}
