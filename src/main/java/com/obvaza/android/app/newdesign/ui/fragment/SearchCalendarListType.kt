/*
 * Subclassing Guava's TypeToken keeps the full generic List<SearchCalendarBean?>? type available
 * at runtime.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import com.google.common.reflect.TypeToken
import com.obvaza.android.app.newdesign.model.SearchCalendarBean

class SearchCalendarListType : TypeToken<List<SearchCalendarBean?>?>() {}
