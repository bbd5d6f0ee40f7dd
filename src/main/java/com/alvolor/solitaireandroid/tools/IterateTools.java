/*
 * Chains several iterables into one that yields every element of the first, then of the second,
 * and so on, opening each iterator only when the previous one runs out.
 */
package com.alvolor.solitaireandroid.tools;

import androidx.annotation.NonNull;

import java.util.Iterator;

public final class IterateTools {
    public static class MergedIterator<T> implements Iterator<T> {
        /**
         * index points at the iterable whose iterator is currentIterator; currentIterator is null
         * once every iterable has been used.
         */
        Iterable[] iterables;
        Iterator currentIterator;
        int index;

        @SuppressWarnings("unchecked")
        public MergedIterator(Iterable<T>[] iterables) {
            this.iterables = iterables;
            this.index = 0;
            openCurrent();
            // After advance, currentIterator is either null or has a next element, so hasNext
            // needs just one check; for example, [], [1, 2], [], [3] yields 1, 2, 3.
            advance();
        }

        // skip exhausted iterators until one has elements or none are left
        private void advance() {
            while (currentIterator != null && !currentIterator.hasNext()) {
                ++index;
                openCurrent();
            }
        }

        private void openCurrent() {
            if (index < iterables.length) {
                currentIterator = iterables[index].iterator();
            } else {
                currentIterator = null;
            }
        }

        @Override
        public boolean hasNext() {
            return currentIterator != null && currentIterator.hasNext();
        }

        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            T result = (T) currentIterator.next();
            // Advancing after each element skips exhausted iterators before the next hasNext call.
            advance();
            return result;
        }
    }

    public static class MergedIterables<T> implements Iterable<T> {
        Iterable[] iterables;

        public MergedIterables(Iterable<T>[] iterables) {
            this.iterables = iterables;
        }

        @NonNull
        @Override
        public Iterator<T> iterator() {
            // Each call builds a fresh iterator, so the merged iterable can be traversed more than
            // once.
            return new MergedIterator<T>(iterables);
        }
    }


    public static <T> Iterable<T> mergeIterables(Iterable<T>... iterables) {
        return new MergedIterables<T>(iterables);
    }
}
