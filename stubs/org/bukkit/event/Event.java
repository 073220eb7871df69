// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.event;

/**
 * Every event here can be cancelled; what cancelling means is up to whoever fires it.
 */
public abstract class Event {
    private boolean cancelled;

    /**
     * Bukkit puts this on the Cancellable interface, not on Event.
     */
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
