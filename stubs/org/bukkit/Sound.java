// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

/**
 * Sounds play nothing on the stand-in.
 */
public enum Sound {
    BLOCK_NOTE_BLOCK_CHIME, BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE
}
