/*
 * Sleep state is either the Idle singleton or Active wrapping a SleepActive; sealing keeps a when
 * over it exhaustive.
 */
package core

sealed class SleepState {

    object Idle : SleepState()

    data class Active(val value: SleepActive) : SleepState()

}
