// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain: a mob's memories, each stored only under a registered memory type.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    /**
     * Values never expire here; Minecraft's brain keeps a time to live with each memory.
     */
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    /** A brain with no memory types registered. */
    public Brain() {
        this(List.of());
    }

    public Brain(Collection<? extends MemoryModuleType<?>> types) {
        for (MemoryModuleType<?> type : types) {
            memories.put(type, Optional.empty());
        }
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<?> value = memories.get(type);
        if (value == null) {
            return false;
        }
        return switch (status) {
            case REGISTERED -> true;
            case VALUE_PRESENT -> value.isPresent();
            case VALUE_ABSENT -> value.isEmpty();
        };
    }

    /** The stored value; asking for a type this brain never registered is an error. */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<?> value = memories.get(type);
        if (value == null) {
            throw new IllegalStateException("Unregistered memory fetched: " + type);
        }
        return (Optional<U>) value;
    }

    /** Stores the value when the type is registered; other types are ignored. */
    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (memories.containsKey(type)) {
            memories.put(type, Optional.ofNullable(value));
        }
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        if (memories.containsKey(type)) {
            memories.put(type, Optional.empty());
        }
    }
}
