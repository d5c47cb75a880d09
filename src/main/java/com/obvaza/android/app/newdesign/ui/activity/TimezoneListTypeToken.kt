/*
 * Guava TypeToken that captures List<TimezoneList>, keeping the generic element type available at
 * runtime.
 */
package com.obvaza.android.app.newdesign.ui.activity

import com.google.common.reflect.TypeToken
import com.obvaza.android.app.modal.TimezoneList

class TimezoneListTypeToken : TypeToken<List<TimezoneList>>()
