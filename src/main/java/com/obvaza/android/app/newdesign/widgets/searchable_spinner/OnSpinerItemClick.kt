package com.obvaza.android.app.newdesign.widgets.searchable_spinner

fun interface OnSpinerItemClick {
    fun onClick(item: String?, position: Int)
}
