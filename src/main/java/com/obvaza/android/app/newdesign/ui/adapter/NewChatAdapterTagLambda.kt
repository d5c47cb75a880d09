/*
 * A zero-argument function object that returns NewChatAdapter's simple class name each time it is
 * invoked.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object NewChatAdapterTagLambda : Lambda<String>(0), Function0<String> {
    override fun invoke(): String {
        return NewChatAdapter::class.java.simpleName;
    }
}
