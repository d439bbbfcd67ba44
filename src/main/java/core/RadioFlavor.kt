/*
 * Radio flavor values, where only CzSk and Pl exist.
 */
package core

enum class RadioFlavor {
    CzSk,
    Pl
}
