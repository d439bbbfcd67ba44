/*
 * Pairs a list of Station with a list of FranekAd; data-class equality compares both lists element
 * by element.
 */
package core

data class Stations(val radios: List<Station>, val ads: List<FranekAd>)
