/*
 * Holds a page title and its URL as a mutable data class.
 */
package ro.brirerio.app.model

data class BasePagerModel( var pageTitle:String, var pageUrl:String) {

}
