/*
 * Holds the site address the app opens, plus further page URL constants, as compile-time values.
 */
package ro.brirerio.app.cache.constant

class AppConfig {
    companion object {
        //Set WebSite URL
        const val WEBSITE_URL: String = "https://www.webshop.example/"

        const val WEBSITE_ABOUT_US_URL: String = ""

        const val WEBSITE_OUR_PRODUCTS: String = ""

        const val WEBSITE_WITH_MENU_URL: String = ""
    }
}
