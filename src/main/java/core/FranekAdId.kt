/*
 * Wraps an ad's identifier string; data-class equality compares just that value.
 */
package core

data class FranekAdId(val value: String)
