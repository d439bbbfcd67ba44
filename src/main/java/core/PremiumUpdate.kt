/*
 * Message carrying a newly reported premium status.
 */
package core

data class PremiumUpdate(val premiumState: PremiumState) : Msg()
