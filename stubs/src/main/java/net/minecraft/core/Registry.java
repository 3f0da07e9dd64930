// Stand-in for Minecraft's net.minecraft.core.Registry: values of one kind looked up by id, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    /** Id answered for unknown ids (minecraft:air for items and blocks), or null. */
    @Nullable
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The value with that id; an unknown id gives the default value, or null without one. */
    @Nullable
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) {
            holder = byId.get(defaultId);
        }
        return holder == null ? null : holder.value();
    }

    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? defaultId : holder.key().identifier();
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> valueKey) {
        Holder.Reference<T> holder = byId.get(valueKey.identifier());
        if (holder == null) {
            throw new NoSuchElementException("Missing " + valueKey);
        }
        return holder;
    }

    /** The registered holder of a value. */
    public Holder<T> wrapAsHolder(T value) {
        // Throws for an unregistered value, where Minecraft returns a direct holder wrapping it.
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) {
            throw new NoSuchElementException("Not registered in " + key.identifier() + ": " + value);
        }
        return holder;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    /**
     * Only a repeated id throws. A value added again under a new id is accepted, and getKey then
     * reports the newer id, whereas Minecraft rejects duplicate values too.
     */
    private Holder.Reference<T> add(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + key.identifier());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Registers under minecraft:path and returns the value. */
    public static <T> T register(Registry<? super T> registry, String path, T value) {
        registry.add(Identifier.withDefaultNamespace(path), value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.add(id, value);
    }
}
