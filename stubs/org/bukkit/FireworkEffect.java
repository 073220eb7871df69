// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type { BALL_LARGE }

    private final List<Color> colors;
    private final Type type;
    private final boolean trail;

    private FireworkEffect(List<Color> colors, Type type, boolean trail) {
        this.colors = colors;
        this.type = type;
        this.trail = trail;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final List<Color> colors = new ArrayList<>();
        private Type type = Type.BALL_LARGE;
        private boolean trail;

        public Builder withColor(Color... colors) { this.colors.addAll(List.of(colors)); return this; }
        public Builder with(Type type) { this.type = type; return this; }
        public Builder trail(boolean trail) { this.trail = trail; return this; }
        public FireworkEffect build() { return new FireworkEffect(List.copyOf(colors), type, trail); }
    }
}
