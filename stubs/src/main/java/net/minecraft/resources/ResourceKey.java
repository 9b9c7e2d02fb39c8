// Stand-in for Minecraft's ResourceKey: the key of a registry or of a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
    public static <T> ResourceKey<T> create(Identifier identifier) {
        return new ResourceKey<>(identifier);
    }
}
