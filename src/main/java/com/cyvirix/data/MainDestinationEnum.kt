/*
 * Lists the app's navigation destinations with their route strings and optional icon and label
 * resources, and maps a route string back to a destination. Lookup keys keep only the part of a
 * route before the first slash, so routes with arguments match by their prefix. Detail screens
 * resolve to the tab that hosts them.
 */
package com.cyvirix.data

import com.cyvirix.deportes.R

enum class MainDestinationEnum(
    val route: String,
    val iconResId: Int = 0,
    val descriptionResId: Int = 0
) {
    /**
     * Entries given only a route, such as User_Login or Policy, keep 0 for both icon and
     * description.
     */
    Home("home_screen", iconResId = R.drawable.ic_home, R.string.main_screen_home),
    Search("search_screen", iconResId = R.drawable.ic_search, R.string.main_screen_search),
    Favorites("favorites_screen", iconResId = R.drawable.ic_favs, R.string.main_screen_favs),
    Results("results_screen", iconResId = R.drawable.ic_results,R.string.main_screen_results),
    Live("live_screen", iconResId = R.drawable.ic_live, R.string.main_screen_live),
    User_Login("user_login"),
    User_Info("user_info", iconResId = R.drawable.ic_person_bottombar, R.string.main_screen_profile),
    Update("update"),
    RelatedApps("related_apps"),
    ZonaFutbol("zona_futbol"),
    Policy("policy"),
    EmailSupport("email_support"),
    WebResults("com.cyvirix.navigation.WebResultsRoute/{url}"),
    ArticleDetail("com.cyvirix.navigation.ArticleDetailRoute/{promoJson}"),
    ResultsDetails("com.cyvirix.navigation.ResultsDetailRoute/{url}/{payloadJson}"),
    SearchResults("com.cyvirix.navigation.SearchResultsRoute/{payloadJson}"),
    UNKNOWN("");

    companion object {
        /**
         * Keys are each route up to its first slash. UNKNOWN's empty route claims the empty key,
         * so an empty route, or one that starts with "/", also resolves to UNKNOWN.
         */
        private val routeMap = entries.associateBy { it.route.substringBefore("/") }

        fun fromRoute(route: String?): MainDestinationEnum {
            if (route == null) return UNKNOWN

            // Strips arguments: "com.cyvirix.navigation.WebResultsRoute/x" looks up
            // "com.cyvirix.navigation.WebResultsRoute".
            val key = route.substringBefore("/")
            val match = routeMap[key] ?: UNKNOWN

            // Nested screens report their parent tab: a route like
            // "com.cyvirix.navigation.SearchResultsRoute/abc" finds SearchResults and returns
            // Search.
            return when (match) {
                SearchResults -> Search
                ResultsDetails -> Results
                else -> match
            }
        }
    }
}
