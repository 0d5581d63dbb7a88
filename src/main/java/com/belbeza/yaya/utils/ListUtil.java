package com.belbeza.yaya.utils;

public class ListUtil {
    public interface Predicate<T> {
        boolean predicate(T item);
    }

    /**
     * The first item the predicate accepts, or null (also for a null array).
     */
    public static <T> T find(T[] items, Predicate<T> p) {
        if (items == null) {
            return null;
        }
        for (T item : items) {
            if (p.predicate(item)) {
                return item;
            }
        }
        return null;
    }
}
