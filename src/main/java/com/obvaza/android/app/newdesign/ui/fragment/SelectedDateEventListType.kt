/*
 * Guava TypeToken whose type lets Gson deserialize one date's events into List<CalEventBean>.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import com.google.common.reflect.TypeToken
import com.obvaza.android.app.newdesign.model.CalEventBean

internal class SelectedDateEventListType : TypeToken<List<CalEventBean>>()
