// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

/**
 * Fireworks show nothing on the stand-in, so an effect keeps none of what it is built from.
 */
public final class FireworkEffect {
    public enum Type { BALL_LARGE }

    private FireworkEffect() {}

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        public Builder withColor(Color... colors) { return this; }
        public Builder with(Type type) { return this; }
        public Builder trail(boolean trail) { return this; }
        /**
         * Builds with no colour, unlike Bukkit.
         */
        public FireworkEffect build() { return new FireworkEffect(); }
    }
}
