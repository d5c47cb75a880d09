/*
 * Records in preferences that the user-list tap-target prompt has been seen.
 */
package com.obvaza.android.app.ui.fragment

import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.PreferenceManager
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

internal object UserListPromptStateListener : MaterialTapTargetPrompt.PromptStateChangeListener {

    override fun onPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {
        // Every state change, not only dismissal, sets UserList to true.
        PreferenceManager.setBooleanPreference(PortalApp.context, "UserList", true)
    }
}
