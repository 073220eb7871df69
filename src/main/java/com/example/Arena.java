/*
 * Holds one duel arena's configuration: its name, two corner locations, two spawn points, a set of
 * rule flags, the kits it allows and whether it is in use. Command code reads and writes it
 * through paired getter and setter methods that share one name, one taking no arguments and one
 * taking the new value. complete() reports whether all four locations are set. contains,
 * containsXZ and protects test a location against the corners once both are set.
 */
package com.example;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Location;

final class Arena {
    private final String name;
    private Location pos1;
    private Location pos2;
    private Location spawn1;
    private Location spawn2;
    /**
     * Rule flags start at these defaults for a new arena: every flag is on except block placing
     * and placing outside the arena, which start off.
     */
    private boolean onlyBreakPlayerPlacedBlocks = true;
    private boolean resetEachRound = true;
    private boolean resetOnEnd = true;
    private boolean clearEntitiesOnReset = true;
    private boolean clearDropsOnReset = true;
    private boolean clearBlocksOnReset = true;
    private boolean countdownEnabled = true;
    private boolean countdownEffects = true;
    private boolean countdownSound = true;
    private boolean roundWinSound = true;
    private boolean roundFirework = true;
    private boolean spectatorBoundary = true;
    private boolean allowBlockPlace = false;
    private boolean allowBlockPlaceOutsideArena = false;
    private boolean crystalBreakBlocks = true;
    /**
     * Kit names this arena accepts; a new arena starts with none, so supportsKit is false for
     * every kit until one is enabled.
     */
    private final Set<String> enabledKits = new HashSet<>();
    /**
     * Starts false; only the setter below changes it.
     */
    private boolean inUse;

    Arena(String name) {
        // The name is lowercased with Locale.ROOT so it does not depend on the server locale, e.g.
        // "Desert" is stored as "desert".
        this.name = name.toLowerCase(Locale.ROOT);
    }

    String name() {
        return name;
    }

    Location pos1() {
        return pos1;
    }

    void pos1(Location pos1) {
        this.pos1 = pos1;
    }

    Location pos2() {
        return pos2;
    }

    void pos2(Location pos2) {
        this.pos2 = pos2;
    }

    Location spawn1() {
        return spawn1;
    }

    void spawn1(Location spawn1) {
        this.spawn1 = spawn1;
    }

    Location spawn2() {
        return spawn2;
    }

    void spawn2(Location spawn2) {
        this.spawn2 = spawn2;
    }

    boolean inUse() {
        return inUse;
    }

    void inUse(boolean inUse) {
        this.inUse = inUse;
    }

    boolean onlyBreakPlayerPlacedBlocks() {
        return onlyBreakPlayerPlacedBlocks;
    }

    void onlyBreakPlayerPlacedBlocks(boolean onlyBreakPlayerPlacedBlocks) {
        this.onlyBreakPlayerPlacedBlocks = onlyBreakPlayerPlacedBlocks;
    }

    boolean resetEachRound() {
        return resetEachRound;
    }

    void resetEachRound(boolean resetEachRound) {
        this.resetEachRound = resetEachRound;
    }

    boolean resetOnEnd() {
        return resetOnEnd;
    }

    void resetOnEnd(boolean resetOnEnd) {
        this.resetOnEnd = resetOnEnd;
    }

    boolean clearEntitiesOnReset() {
        return clearEntitiesOnReset;
    }

    void clearEntitiesOnReset(boolean clearEntitiesOnReset) {
        this.clearEntitiesOnReset = clearEntitiesOnReset;
    }

    boolean clearDropsOnReset() {
        return clearDropsOnReset;
    }

    void clearDropsOnReset(boolean clearDropsOnReset) {
        this.clearDropsOnReset = clearDropsOnReset;
    }

    boolean clearBlocksOnReset() {
        return clearBlocksOnReset;
    }

    void clearBlocksOnReset(boolean clearBlocksOnReset) {
        this.clearBlocksOnReset = clearBlocksOnReset;
    }

    boolean countdownEnabled() {
        return countdownEnabled;
    }

    void countdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    boolean countdownEffects() {
        return countdownEffects;
    }

    void countdownEffects(boolean countdownEffects) {
        this.countdownEffects = countdownEffects;
    }

    boolean countdownSound() {
        return countdownSound;
    }

    void countdownSound(boolean countdownSound) {
        this.countdownSound = countdownSound;
    }

    boolean roundWinSound() {
        return roundWinSound;
    }

    void roundWinSound(boolean roundWinSound) {
        this.roundWinSound = roundWinSound;
    }

    boolean roundFirework() {
        return roundFirework;
    }

    void roundFirework(boolean roundFirework) {
        this.roundFirework = roundFirework;
    }

    boolean allowBlockPlace() {
        return allowBlockPlace;
    }

    void allowBlockPlace(boolean allowBlockPlace) {
        this.allowBlockPlace = allowBlockPlace;
    }

    boolean allowBlockPlaceOutsideArena() {
        return allowBlockPlaceOutsideArena;
    }

    void allowBlockPlaceOutsideArena(boolean allowBlockPlaceOutsideArena) {
        this.allowBlockPlaceOutsideArena = allowBlockPlaceOutsideArena;
    }

    boolean crystalBreakBlocks() {
        return crystalBreakBlocks;
    }

    void crystalBreakBlocks(boolean crystalBreakBlocks) {
        this.crystalBreakBlocks = crystalBreakBlocks;
    }

    boolean spectatorBoundary() {
        return spectatorBoundary;
    }

    void spectatorBoundary(boolean spectatorBoundary) {
        this.spectatorBoundary = spectatorBoundary;
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller change this arena's
     * kits.
     */
    Set<String> enabledKits() {
        return enabledKits;
    }

    /**
     * Case-insensitive match: with "Sword" stored, supportsKit("sword") is true; a null kit never
     * matches, and an empty set always gives false.
     */
    boolean supportsKit(String kit) {
        return enabledKits.stream().anyMatch(k -> k.equalsIgnoreCase(kit));
    }

    /**
     * Enabling stores the exact spelling given, and the HashSet only treats identical strings as
     * duplicates; disabling removes every entry that matches ignoring case.
     */
    void setKitEnabled(String kit, boolean enabled) {
        if (enabled) {
            enabledKits.add(kit);
        } else {
            enabledKits.removeIf(k -> k.equalsIgnoreCase(kit));
        }
    }

    /**
     * True only when both corners and both spawns are set; pos1 alone is not enough.
     */
    boolean complete() {
        return pos1 != null && pos2 != null && spawn1 != null && spawn2 != null;
    }

    /**
     * Requires both corners; with either one null the result is false before LocationUtil is
     * called.
     */
    boolean contains(Location location) {
        return pos1 != null && pos2 != null && LocationUtil.contains(pos1, pos2, location);
    }

    /**
     * Uses the same column test as containsXZ rather than contains, so the check is made through
     * LocationUtil.containsXZ.
     */
    boolean protects(Location location) {
        return pos1 != null && pos2 != null && LocationUtil.containsXZ(pos1, pos2, location);
    }

    boolean containsXZ(Location location) {
        return pos1 != null && pos2 != null && LocationUtil.containsXZ(pos1, pos2, location);
    }
}
