/*
 * Holds a word with its position and an isActive flag, all mutable.
 */
package com.obvaza.android.app.modal

class AlphabetItem(
        var position: Int,
        var word: String,
        var isActive: Boolean)
