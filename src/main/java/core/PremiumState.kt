/*
 * Premium status of the user: unknown, free or subscribed.
 */
package core

enum class PremiumState {
    UNKNOWN,
    FREE,
    SUBSCRIBED
}
