package com.obvaza.android.app.utils

object Helpers {
    /**
     * Maps each index-bar letter position to a position in sections: the letter's own section when
     * present, else the nearest section before it (the first one for leading letters).
     */
    fun sectionsHelper(sections: List<String>, letters: List<String>): HashMap<Int, Int> {
        val map = HashMap<Int, Int>()
        // With no sections the map is empty, so callers get no entry for any letter.
        if (sections.isEmpty()) return map
        var last = 0
        for (i in letters.indices) {
            // indexOf means that, for duplicate section names, the first one wins. Example:
            // sections [A, C] and letters [A, B, C] give {0:0, 1:0, 2:1}.
            val found = sections.indexOf(letters[i])
            if (found >= 0) last = found
            map[i] = last
        }
        return map
    }
}
