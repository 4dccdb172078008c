/*
 * Reports whether remote configuration data exists at all.
 */
package com.cyvirix.deportes

import com.galneria.data.remoteConfig.RemoteConfigData

internal fun RemoteConfigData?.hasPrivateLoginConfig(): Boolean {
    // Any non-null instance counts, whatever its fields hold.
    return this != null
}
