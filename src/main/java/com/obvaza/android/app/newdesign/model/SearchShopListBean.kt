/*
 * Plain shop-category search result with no Gson annotations, so any JSON mapping uses the
 * property names themselves.
 */
package com.obvaza.android.app.newdesign.model

import java.io.Serializable

class SearchShopListBean : Serializable {
    var shopId: Int = 0
    var colorCode: String=""
    var description: String=""
    var categoryName: String=""
    var itemImage: String=""
    var itemCount: Int = 0
    var userId: Int = 0
}
