/*
 * Declares three constants, FAVORITE, OWN and NORMAL, whose ordinals follow declaration order,
 * from 0 to 2.
 */
package core

enum class StationType { FAVORITE, OWN, NORMAL }
