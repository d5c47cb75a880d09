/*
 * Empty hooks for LocalStorage's API and insert stages; subclasses override only those they need.
 */
package com.obvaza.android.app.utils.database

abstract class LocalDatabaseAPICallback {

    open fun onAPICallStarted()
    {

    }
    open fun onAPICallFinished()
    {

    }
    open fun onDatabaseInsertStarted()
    {

    }
    open fun onDatabaseInsertFinished()
    {

    }
    open fun onDatabaseInsertFinished(lastInsertedId: Long)
    {

    }
}
