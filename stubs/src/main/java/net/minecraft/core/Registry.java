// Stand-in for Minecraft's Registry: ids to values, with tags.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> values = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Registers a value under its id and binds it to the given tags, as a mod's data would. */
    @SafeVarargs
    public final T register(Identifier id, T value, TagKey<T>... valueTags) {
        if (values.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        keys.put(value, id);
        for (TagKey<T> tag : valueTags) {
            // Tags are bound once here and never change, unlike the game, where tag contents are
            // loaded from data and can be reloaded.
            tags.computeIfAbsent(tag, ignored -> new HashSet<>()).add(value);
        }
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    public T getValue(Identifier id) {
        return values.get(id);
    }

    public boolean isTagged(T value, TagKey<T> tag) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    public Set<Identifier> keySet() {
        return values.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return values.values().iterator();
    }
}
