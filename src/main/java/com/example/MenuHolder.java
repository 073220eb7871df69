/*
 * Carries the context of one menu: its type, plus an optional target player UUID, kit name, arena
 * name and default-kit flag, all set once in the constructor and never changed. It keeps no
 * inventory of its own, since getInventory returns null.
 */
package com.example;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

final class MenuHolder implements InventoryHolder {
    enum Type {
        DUEL_KIT, DUEL_ROUNDS, ADMIN_MAIN, ADMIN_LOBBY, ADMIN_ARENAS,
        ADMIN_ARENA_EDIT, ADMIN_DEFAULT_KITS, KIT_EDITOR, SPEC_LIST,
        QUEUE_MENU, LOBBY_PLAYERS, KIT_EDIT_SELECT
    }

    private final Type type;
    private final UUID target;
    private final String kit;
    private final String arena;
    private final boolean defaultKit;

    MenuHolder(Type type, UUID target, String kit, String arena, boolean defaultKit) {
        this.type = type;
        this.target = target;
        this.kit = kit;
        this.arena = arena;
        this.defaultKit = defaultKit;
    }

    Type type() { return type; }
    UUID target() { return target; }
    String kit() { return kit; }
    String arena() { return arena; }
    boolean defaultKit() { return defaultKit; }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
