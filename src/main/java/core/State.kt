/*
 * Gives each field of AppState a lens, a getter paired with a copy-based setter, so code can read
 * or replace one field of an immutable AppState without touching the rest. The base lenses are
 * extension properties on the object state, which serves only as a receiver for them. Two further
 * sets of extensions let an existing Lens or Optional that already focuses on an AppState reach
 * one level deeper by composing it with the matching base lens. All of them are computed getters,
 * so each access builds a new lens rather than returning a stored one.
 */
package core

import android.graphics.Bitmap
import extensions.NetworkData
import zoom.Lens
import zoom.Optional
import zoom.compose
import zoom.lens

// lenses

val state.premiumActive: Lens<AppState, PremiumState> get() = lens(AppState::premiumActive, {a, b -> a.copy(premiumActive = b)}, "AppState::premiumActive")
/**
 * Each setter calls copy with a single named argument, so it returns a new AppState that differs
 * only in that field and leaves the given one unchanged; the string naming the field is passed to
 * lens as its third argument.
 */
val state.radios: Lens<AppState, NetworkData<Stations>> get() = lens(AppState::radios, {a, b -> a.copy(radios = b)}, "AppState::radios")
/**
 * Setting a map-valued field such as this one replaces the whole map; to change the entry for one
 * MetaData, read the map, build a new map with that entry changed, and set that.
 */
val state.albumCover: Lens<AppState, Map<MetaData, NetworkData<CoverData>>> get() = lens(AppState::albumCover, {a, b -> a.copy(albumCover = b)}, "AppState::albumCover")
val state.genreFilter: Lens<AppState, Genres> get() = lens(AppState::genreFilter, {a, b -> a.copy(genreFilter = b)}, "AppState::genreFilter")
val state.favorites: Lens<AppState, Favorites> get() = lens(AppState::favorites, {a, b -> a.copy(favorites = b)}, "AppState::favorites")
val state.playerState: Lens<AppState, PlayerState> get() = lens(AppState::playerState, {a, b -> a.copy(playerState = b)}, "AppState::playerState")
val state.recordPlayer: Lens<AppState, RecordPlayerState> get() = lens(AppState::recordPlayer, {a, b -> a.copy(recordPlayer = b)}, "AppState::recordPlayer")
val state.recordPlayerPosition: Lens<AppState, RecordPlayerPositionState> get() = lens(AppState::recordPlayerPosition, {a, b -> a.copy(recordPlayerPosition = b)}, "AppState::recordPlayerPosition")
val state.metaData: Lens<AppState, Map<Station, MetaData>> get() = lens(AppState::metaData, {a, b -> a.copy(metaData = b)}, "AppState::metaData")
val state.sleepTimer: Lens<AppState, SleepState> get() = lens(AppState::sleepTimer, {a, b -> a.copy(sleepTimer = b)}, "AppState::sleepTimer")
val state.recorder: Lens<AppState, RecordState> get() = lens(AppState::recorder, {a, b -> a.copy(recorder = b)}, "AppState::recorder")
val state.albumCoverBitmap: Lens<AppState, Map<MetaData, Bitmap>> get() = lens(AppState::albumCoverBitmap, {a, b -> a.copy(albumCoverBitmap = b)}, "AppState::albumCoverBitmap")
val state.netState: Lens<AppState, NetState> get() = lens(AppState::netState, {a, b -> a.copy(netState = b)}, "AppState::netState")
/**
 * Like the maps, the records list is swapped as a whole, so adding or removing one Record means
 * writing back a complete new list.
 */
val state.records: Lens<AppState, List<Record>> get() = lens(AppState::records, {a, b -> a.copy(records = b)}, "AppState::records")
val state.ownStations: Lens<AppState, Owns> get() = lens(AppState::ownStations, {a, b -> a.copy(ownStations = b)}, "AppState::ownStations")

/**
 * Extends a lens from some outer type A into AppState by one field: for root of type Lens<A,
 * AppState>, root.playerState reads A, then its AppState, then PlayerState, and setting it
 * rebuilds the AppState through the field lens and then A through root.
 */
inline val <A> Lens<A, AppState>.premiumActive: Lens<A, PremiumState> get() = zoom.compose(this, state.premiumActive)
inline val <A> Lens<A, AppState>.radios: Lens<A, NetworkData<Stations>> get() = zoom.compose(this, state.radios)
inline val <A> Lens<A, AppState>.albumCover: Lens<A, Map<MetaData, NetworkData<CoverData>>> get() = zoom.compose(this, state.albumCover)
inline val <A> Lens<A, AppState>.genreFilter: Lens<A, Genres> get() = zoom.compose(this, state.genreFilter)
inline val <A> Lens<A, AppState>.favorites: Lens<A, Favorites> get() = zoom.compose(this, state.favorites)
inline val <A> Lens<A, AppState>.playerState: Lens<A, PlayerState> get() = zoom.compose(this, state.playerState)
inline val <A> Lens<A, AppState>.recordPlayer: Lens<A, RecordPlayerState> get() = zoom.compose(this, state.recordPlayer)
inline val <A> Lens<A, AppState>.recordPlayerPosition: Lens<A, RecordPlayerPositionState> get() = zoom.compose(this, state.recordPlayerPosition)
inline val <A> Lens<A, AppState>.metaData: Lens<A, Map<Station, MetaData>> get() = zoom.compose(this, state.metaData)
inline val <A> Lens<A, AppState>.sleepTimer: Lens<A, SleepState> get() = zoom.compose(this, state.sleepTimer)
inline val <A> Lens<A, AppState>.recorder: Lens<A, RecordState> get() = zoom.compose(this, state.recorder)
/**
 * The unqualified compose here resolves to the explicitly imported zoom.compose, the same function
 * the neighbouring lines name in full.
 */
inline val <A> Lens<A, AppState>.albumCoverBitmap: Lens<A, Map<MetaData, Bitmap>> get() = compose(this, state.albumCoverBitmap)
inline val <A> Lens<A, AppState>.netState: Lens<A, NetState> get() = compose(this, state.netState)
inline val <A> Lens<A, AppState>.records: Lens<A, List<Record>> get() = compose(this, state.records)
inline val <A> Lens<A, AppState>.ownStations: Lens<A, Owns> get() = zoom.compose(this, state.ownStations)

/**
 * The same chaining for an Optional focused on an AppState inside A; as the declared types show,
 * composing it with a field lens gives another Optional, not a Lens, so the result keeps the
 * Optional kind of the starting path.
 */
inline val <A> Optional<A, AppState>.premiumActive: Optional<A, PremiumState> get() = zoom.compose(this, state.premiumActive)
inline val <A> Optional<A, AppState>.radios: Optional<A, NetworkData<Stations>> get() = zoom.compose(this, state.radios)
inline val <A> Optional<A, AppState>.albumCover: Optional<A, Map<MetaData, NetworkData<CoverData>>> get() = zoom.compose(this, state.albumCover)
inline val <A> Optional<A, AppState>.genreFilter: Optional<A, Genres> get() = zoom.compose(this, state.genreFilter)
inline val <A> Optional<A, AppState>.favorites: Optional<A, Favorites> get() = zoom.compose(this, state.favorites)
inline val <A> Optional<A, AppState>.playerState: Optional<A, PlayerState> get() = zoom.compose(this, state.playerState)
inline val <A> Optional<A, AppState>.recordPlayer: Optional<A, RecordPlayerState> get() = zoom.compose(this, state.recordPlayer)
inline val <A> Optional<A, AppState>.recordPlayerPosition: Optional<A, RecordPlayerPositionState> get() = zoom.compose(this, state.recordPlayerPosition)
inline val <A> Optional<A, AppState>.metaData: Optional<A, Map<Station, MetaData>> get() = zoom.compose(this, state.metaData)
inline val <A> Optional<A, AppState>.sleepTimer: Optional<A, SleepState> get() = zoom.compose(this, state.sleepTimer)
inline val <A> Optional<A, AppState>.recorder: Optional<A, RecordState> get() = zoom.compose(this, state.recorder)
inline val <A> Optional<A, AppState>.albumCoverBitmap: Optional<A, Map<MetaData, Bitmap>> get() = compose(this, state.albumCoverBitmap)
inline val <A> Optional<A, AppState>.netState: Optional<A, NetState> get() = compose(this, state.netState)
inline val <A> Optional<A, AppState>.records: Optional<A, List<Record>> get() = compose(this, state.records)
inline val <A> Optional<A, AppState>.ownStations: Optional<A, Owns> get() = zoom.compose(this, state.ownStations)

/**
 * Has no members of its own; the base lenses above are declared on it so they are written as
 * state.field, and the chained extensions reach them the same way.
 */
object state
