// Stand-in for the Insider SDK's callback kinds (com.useinsider:insider is not served): the
// kinds the app's callback tells apart.
package com.useinsider.insider

enum class InsiderCallbackType {
    NOTIFICATION_OPEN,
    INAPP_BUTTON_CLICK,
    INAPP_SEEN,
    TEMP_STORE_PURCHASE,
    TEMP_STORE_ADDED_TO_CART,
    TEMP_STORE_CUSTOM_ACTION
}
