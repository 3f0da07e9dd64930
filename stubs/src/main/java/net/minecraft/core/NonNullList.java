// Stand-in for Minecraft's net.minecraft.core.NonNullList: a list that refuses nulls, fixed-size when made withSize.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    private NonNullList(List<E> items) {
        this.items = items;
    }

    /** An empty list that grows as elements are added. */
    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>());
    }

    /**
     * A list made here throws on clear(), unlike Minecraft's NonNullList, which refills every slot
     * with the fill value.
     */
    public static <E> NonNullList<E> withSize(int size, E fill) {
        @SuppressWarnings("unchecked")
        List<E> fixed = Arrays.asList((E[]) new Object[size]);
        Collections.fill(fixed, Objects.requireNonNull(fill));
        return new NonNullList<>(fixed);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E value) {
        return items.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, E value) {
        items.add(index, Objects.requireNonNull(value));
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
