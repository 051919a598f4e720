/*
 * Orders loot entries by probability, least likely first, in a new list, with unknown (NaN)
 * probabilities placed last.
 */
package com.ralsato.lootgamesolver.client.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RewardLootPolicy {
    public static final class Entry {
        final int chest;
        final int slot;
        final double probability;

        Entry(int chest, int slot, double probability) {
            this.chest = chest;
            this.slot = slot;
            this.probability = probability;
        }
    }

    /**
     * The copy leaves the caller's list untouched. Collections.sort is stable, so equal
     * probabilities and all NaN entries keep their input order. Example: 0.5, NaN, 0.1 becomes
     * 0.1, 0.5, NaN.
     */
    public static List<Entry> ordered(List<Entry> entries) {
        List<Entry> copy = new ArrayList<>(entries);
        Collections.sort(copy, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                boolean aUnknown = Double.isNaN(a.probability);
                boolean bUnknown = Double.isNaN(b.probability);
                if (aUnknown != bUnknown) {
                    return aUnknown ? 1 : -1;
                }
                return aUnknown ? 0 : Double.compare(a.probability, b.probability);
            }
        });
        return copy;
    }

}
