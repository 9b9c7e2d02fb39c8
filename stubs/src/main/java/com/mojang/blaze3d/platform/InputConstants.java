// Stand-in for Minecraft's InputConstants: input types and keys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_O = 79;

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, MOUSE;

        /**
         * This makes a new Key on every call, unlike Minecraft, which caches one per code.
         */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
    }
}
