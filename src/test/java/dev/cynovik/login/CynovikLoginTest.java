/*
 * Drives the plugin end to end through StandInServer. Each test writes a config.yml into a
 * temporary server folder, loads the plugin from the test class path, sends console lines such as
 * "join Steve" or "chat Steve /login ...", and checks the printed text. All output goes to one
 * buffer that run empties before each batch, so each assertion sees only the text of its own
 * lines. The tests cover registration rules, counting of wrong passwords, password changes, the
 * admin command, the login window's blindness, blocking and timeout, and accounts surviving a
 * restart.
 */
package dev.cynovik.login;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class CynovikLoginTest {

    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    private void start(String config) throws Exception {
        Path file = folder.toPath().resolve("plugins/CynovikLogin/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
        // Auto-flush is on, so every printed line is in the buffer before run reads it.
        server = new StandInServer(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.load(getClass().getClassLoader());
    }

    /** What the console lines printed: never a missing message nor an unfilled placeholder. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // Any "{" fails the test, so no message may contain a brace even after its placeholders
        // are filled.
        assertFalse(printed.contains("Missing message") || printed.contains("{"), printed);
        return printed;
    }

    private static final String REGISTER = "chat Steve /register secret1 secret1";

    @Test
    void register() throws Exception {
        start("");
        assertTrue(run("join Steve", "chat Steve /register secret1 other12").contains("don't match"));
        assertTrue(run("chat Steve /register abc abc").contains("at least 6 characters"));
        assertTrue(run(REGISTER).contains("registered and logged in."));
        // Rejoining starts a new session, but the stored account still makes a second /register
        // fail.
        assertTrue(run("quit Steve", "join Steve", REGISTER).contains("already registered"));
    }

    @Test
    void loginCountsWrongPasswordsAndKicks() throws Exception {
        start("max-login-attempts: 2");
        run("join Steve", REGISTER, "quit Steve", "join Steve");
        assertTrue(run("chat Steve /login wrong12").contains("Wrong password. (1/2)"));
        // With max-login-attempts at 2, the second wrong password kicks him instead of printing a
        // count.
        assertTrue(run("chat Steve /login wrong12").contains("Steve was kicked: ✦ CYNOVIK ✦ » ✖ Too many"));
        // After the kick, rejoining with the right password still logs him in.
        assertTrue(run("join Steve", "chat Steve /login secret1").contains("You are logged in."));
    }

    @Test
    void changepass() throws Exception {
        start("");
        assertTrue(run("join Steve", REGISTER, "chat Steve /changepass wrong12 newpass1").contains("old password is wrong"));
        assertTrue(run("chat Steve /changepass secret1 newpass1").contains("password has been changed"));
        // The old password no longer matches the stored hash.
        assertTrue(run("quit Steve", "join Steve", "chat Steve /login secret1").contains("Wrong password"));
        assertTrue(run("chat Steve /login newpass1").contains("You are logged in."));
    }

    @Test
    void adminCommands() throws Exception {
        start("");
        run("join Steve", REGISTER, "join Alex", "chat Alex /register secret1 secret1");
        // Alex is not op yet, and StandInServer grants permissions to ops only.
        assertTrue(run("chat Alex /lunaralogin status Steve").contains("don't have permission"));
        assertTrue(run("op Alex", "chat Alex /lunaralogin status Steve").contains("Steve is registered and logged in."));
        assertTrue(run("lunaralogin changepass Steve newpass1").contains("Password of Steve changed."));
        // The rejoin gives Steve a new session, so he shows as not logged in.
        assertTrue(run("quit Steve", "join Steve", "lunaralogin status Steve").contains("registered and not logged in."));
        // After forcelogin, a move that would have been cancelled goes through.
        assertTrue(run("lunaralogin forcelogin Steve", "move Steve").contains("Steve moved"));
        // Deleting the account of an online player also kicks him.
        assertTrue(run("lunaralogin delacc Steve").contains("Steve was kicked: ✦ CYNOVIK ✦\nYour account has been deleted"));
        assertTrue(run("lunaralogin status Steve").contains("Steve is not registered."));
        assertTrue(run("lunaralogin delacc Steve").contains("Steve has no account."));
        Path messages = folder.toPath().resolve("plugins/CynovikLogin/messages.yml");
        // Editing messages.yml on disk proves that reload rereads it.
        Files.writeString(messages, Files.readString(messages).replace("Config and messages reloaded.", "Fresh!"));
        assertTrue(run("lunaralogin reload").contains("Fresh!"));
    }

    @Test
    void loginWindowHoldsThePlayerUntilAuthenticated() throws Exception {
        start("login-timeout: 2");
        // Steve has Blindness from the join and his move is cancelled, since he has not registered
        // yet.
        assertTrue(run("join Steve", "join Alex", "effects Steve", "move Steve").contains("[BLINDNESS]\nSteve's move was cancelled"));
        assertFalse(run("chat Steve hello").contains("<Steve> hello"));
        // /changepass is blocked before login and answered with the register prompt, because Steve
        // has no account.
        assertTrue(run("chat Steve /changepass a b").contains("[Steve] ✦ Welcome! Register with"));
        // The capitalised command passes the filter, which ignores case, and after it Steve's chat
        // reaches Alex.
        assertTrue(run(REGISTER.replace("/r", "/R"), "chat Steve hello").contains("[Alex] <Steve> hello"));
        // Trace: Steve, logged in, gets Speed. Each join without a login saves [SPEED] and adds
        // Blindness. Each quit that follows clears both and re-adds [SPEED]. After two rounds he
        // has Speed and Blindness once each.
        run("effect Steve SPEED", "quit Steve", "join Steve", "quit Steve", "join Steve");
        assertTrue(run("effects Steve").contains("[SPEED, BLINDNESS]"));
        // Logging in leaves only the effect he had before joining.
        assertTrue(run("chat Steve /login secret1", "effects Steve").endsWith("Steve's effects: [SPEED]\n"));
        // With no lines, run only empties the buffer before the ticks are counted.
        run(); // login-timeout: Alex is kicked after 40 ticks, Steve not at all
        // Alex's kick task was scheduled at tick 0 with a delay of 40, so ticks 1 to 39 print
        // nothing. Steve's task finds him logged in.
        for (int tick = 1; tick < 40; tick++) {
            server.tick();
        }
        assertEquals(0, out.size());
        server.tick();
        assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("Alex was kicked: ✦ CYNOVIK ✦ » ✖ You took too long"));
    }

    @Test
    void accountsOutliveARestartAsBcryptHashes() throws Exception {
        start("");
        run("join Steve", REGISTER);
        // Disabling and loading again gives a fresh plugin that reads the same data folder.
        server.disable();
        start("");
        assertTrue(run("join Steve", "chat Steve /login secret1").contains("You are logged in."));
        String file = Files.readString(folder.toPath().resolve("plugins/CynovikLogin/playerdata.yml"));
        // The stored value must have bcrypt's $2a$ prefix with cost 12, and the plain password
        // must not appear.
        assertTrue(file.contains("$2a$12$") && !file.contains("secret1"), file);
    }
}
