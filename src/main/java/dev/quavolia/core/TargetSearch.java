package dev.quavolia.core;

import java.util.Locale;

/**
 * Matching of the settings screen's target search, without Minecraft types.
 */
public final class TargetSearch {
    private TargetSearch() {}

    public static String normalize(String query) {
        return query.toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }

    /** Every word of the normalized query must occur in the search text; an empty query matches everything. */
    public static boolean matches(String normalizedQuery, String searchText) {
        if (normalizedQuery.isEmpty()) return true;
        String text = searchText.toLowerCase(Locale.ROOT);
        for (String word : normalizedQuery.split(" ")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }
}
