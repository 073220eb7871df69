package com.example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.ConsoleMain;

/**
 * Starts the plugin on the stand-in server, as the console start does, and runs console lines,
 * returning what they printed.
 */
final class ConsoleRun {
    /**
     * Passed to /duel _accept to name the challenger, as the challenge message does.
     */
    static final String ALICE = "40f5db53-a47a-33ee-b1f6-db0e20deded4";
    static final String BOB = "8e289159-2034-3a16-96b9-9fa637848b3b";
    /**
     * alice (an operator) and bob join; alice sets up arena1 from 0 64 0 to 20 70 20 with spawns
     * at 5 64 5 and 15 64 15, then walks off to 100 64 100.
     */
    static final String[] ARENA = {"join alice op", "join bob", "alice /duelset create arena1", "alice /duelset arena1 pos1",
        "alice move 20 70 20", "alice /duelset arena1 pos2", "alice move 5 64 5", "alice /duelset arena1 setspawn1",
        "alice move 15 64 15", "alice /duelset arena1 setspawn2", "alice move 100 64 100"};
    /**
     * A one-round Sword duel of alice and bob from the challenge to the end of the countdown.
     */
    static final String[] FIGHT = {"alice /duel bob Sword 1", "bob /duel _accept " + ALICE, "wait 80"};

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final ConsoleMain console;
    private int read;

    ConsoleRun(File folder) throws Exception {
        console = new ConsoleMain(folder, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    }

    static ConsoleRun withArena(File folder) throws Exception {
        ConsoleRun run = new ConsoleRun(folder);
        run.run(ARENA);
        return run;
    }

    PvPDulePlugin plugin() {
        return (PvPDulePlugin) console.plugin();
    }

    String run(String... lines) {
        for (String line : lines) console.run(line);
        // The whole buffer is decoded each time, so read counts decoded characters, not bytes.
        String all = bytes.toString(StandardCharsets.UTF_8);
        // Returns only what this call printed: if the first call left 120 characters, the next
        // starts at 120.
        String out = all.substring(read);
        read = all.length();
        return out;
    }
}
