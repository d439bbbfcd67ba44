/*
 * Holds the app's whole state as one immutable value and reduces each incoming Msg into a new
 * state plus an IO effect. Network-backed fields go through the Lens load helper, which marks the
 * field Loading and returns an HTTP effect. When that effect finishes, loadFinishedMsg wraps the
 * result in a DataLoaded message. Dispatching that message writes Value or Failure into the same
 * field through the lens and then runs any follow-up IO.
 */
package core

import android.graphics.Bitmap

import extensions.NetworkData
import common.IO
import common.httpIo
import common.io
import common.ios
import common.noIo
import extensions.ApiError
import extensions.Http
import extensions.Json
import extensions.NetworkUpdate
import extensions.Result
import extensions.key
import extensions.rem
import java.net.URLEncoder
import java.util.Date
import zoom.Lens

/**
 * premiumActive starts as SUBSCRIBED. Cover data and bitmaps are keyed by MetaData, while metaData
 * is keyed by Station, so each station keeps only its latest text.
 */
data class AppState(
    val premiumActive: PremiumState = PremiumState.SUBSCRIBED,
    val radios: NetworkData<Stations> = NetworkData.Null,
    val albumCover: Map<MetaData, NetworkData<CoverData>> = emptyMap(),
    val genreFilter: Genres = Genres(emptyMap()),
    val favorites: Favorites = Favorites(emptyList()),
    val playerState: PlayerState = PlayerState.Initial,
    val recordPlayer: RecordPlayerState = RecordPlayerState.Initial,
    val recordPlayerPosition: RecordPlayerPositionState = RecordPlayerPositionState(0L, 0L),
    val metaData: Map<Station, MetaData> = emptyMap(),
    val sleepTimer: SleepState = SleepState.Idle,
    val recorder: RecordState = RecordState.Initial,
    val albumCoverBitmap: Map<MetaData, Bitmap> = emptyMap(),
    val netState: NetState = NetState.UNKNOWN,
    val records: List<Record> = emptyList(),
    val ownStations: Owns = Owns(emptyList())
)

/**
 * Most branches only copy one field and return noIo. UpdateGenreFilter toggles: sending the same
 * genre twice restores the original map. AddFavorite and AddOwn ignore duplicates and append new
 * entries at the end. Remove filters out every equal entry. SleepTimerSet stores an absolute end
 * time of Date().time plus duration. RecordStop schedules RecordReset, so Finished is followed by
 * Initial. DataLoaded supplies its own IO, StateChange gets noIo, and any other message throws.
 */
fun AppState.updateState(msg: Msg): Pair<AppState, IO> = when (msg) {
    is GetRadios -> state.radios.load(this, Http.Get(url("${server}v4.0/init.php")), ::parseStations)
    is GetAlbumCover -> state.albumCover.key(msg.metaData).load(
        this,
        Http.Get(
            url(
                when (flavor) {
                    // The metadata text is URL-encoded as UTF-8 and appended to the base URL for
                    // the current flavor.
                    RadioFlavor.CzSk -> lastFmCzSkUrl + URLEncoder.encode(msg.metaData.text, "UTF-8")
                    RadioFlavor.Pl -> lastFmPlUrl + URLEncoder.encode(msg.metaData.text, "UTF-8")
                }
            )
        ),
        // album cover parser with the requested metadata already applied
        ::parseAlbumCover % msg.metaData
    )
    is PremiumUpdate -> copy(premiumActive = msg.premiumState) to noIo
    is UpdateMetaData -> copy(metaData = this.metaData + (msg.station to MetaData(msg.text, msg.station))) to noIo
    is AlbumCoverBitmap -> copy(albumCoverBitmap = this.albumCoverBitmap + (msg.metaData to msg.bitmap)) to noIo
    is UpdateNetState -> copy(netState = msg.netState) to noIo
    is RefreshRecords -> copy(records = msg.records) to noIo
    is UpdateGenreFilter -> copy(
        genreFilter = Genres(
            if (this.genreFilter.genres.containsKey(msg.genre.id)) this.genreFilter.genres - msg.genre.id
            else this.genreFilter.genres + (msg.genre.id to msg.genre)
        )
    ) to noIo
    is ResetFilter -> copy(genreFilter = Genres(mapOf())) to noIo
    is UpdateFilter -> copy(genreFilter = msg.genres) to noIo
    is AddFavorite ->
        copy(
            favorites = Favorites(
                if (this.favorites.ids.contains(msg.station.id)) this.favorites.ids
                else this.favorites.ids + msg.station.id
            )
        ) to noIo
    is RemoveFavorite -> copy(favorites = Favorites(this.favorites.ids.filter { id -> id != msg.station.id })) to noIo
    is UpdateFavorites -> copy(favorites = Favorites(msg.favorites)) to noIo
    is AddOwn ->
        copy(
            ownStations = Owns(
                if (this.ownStations.stations.contains(msg.station)) this.ownStations.stations
                else this.ownStations.stations + msg.station
            )
        ) to noIo
    is RemoveOwn -> copy(ownStations = Owns(this.ownStations.stations.filter { station -> station != msg.station })) to noIo
    is PlayerStart -> copy(playerState = PlayerState.Loading(msg.station)) to noIo
    is PlayerPause -> copy(playerState = PlayerState.Paused(msg.station)) to noIo
    is PlayerStop -> copy(playerState = PlayerState.Stopped(msg.station)) to noIo
    is PlayerError -> copy(playerState = PlayerState.Error(msg.station, msg.message)) to noIo
    is PlayerPlaying -> copy(playerState = PlayerState.Playing(msg.station)) to noIo
    is PlayerLoading -> copy(playerState = PlayerState.Loading(msg.station)) to noIo
    is RecordPlayerStart -> copy(recordPlayer = RecordPlayerState.Loading(msg.record, msg.autoPlay)) to noIo
    is RecordPlayerPause -> copy(recordPlayer = RecordPlayerState.Paused(msg.record, msg.autoPlay)) to noIo
    is RecordPlayerStop -> copy(recordPlayer = RecordPlayerState.Stopped) to noIo
    is RecordPlayerNext -> copy(recordPlayer = RecordPlayerState.Next(msg.record, msg.autoPlay)) to noIo
    is RecordPlayerError -> copy(recordPlayer = RecordPlayerState.Error(msg.message)) to noIo
    is RecordPlayerPlaying -> copy(
        recordPlayer = RecordPlayerState.Playing(
            msg.record,
            msg.autoPlay,
            msg.duration
        )
    ) to noIo
    is RecordPlayerLoading -> copy(recordPlayer = RecordPlayerState.Loading(msg.record, msg.autoPlay)) to noIo

    is RecordPlayerSeekTo -> copy(
        recordPlayer = RecordPlayerState.SeekTo(
            msg.record,
            msg.autoPlay,
            msg.seekTo
        )
    ) to noIo
    is RecordPlayerPosition -> copy(recordPlayerPosition = RecordPlayerPositionState(msg.position, msg.duration)) to noIo
    is SleepTimerSet -> copy(
        sleepTimer = SleepState.Active(
            SleepActive(
                msg.duration,
                Date().time + msg.duration
            )
        )
    ) to noIo
    is SleepTimerRemove -> copy(sleepTimer = SleepState.Idle) to noIo
    is RecordStart -> copy(recorder = RecordState.Recording(msg.station, msg.recordName)) to noIo
    is RecordStop -> copy(recorder = RecordState.Finished(msg.recordName)) to io { RecordReset }
    is RecordError -> copy(recorder = RecordState.Error(msg.message)) to noIo
    is RecordReset -> copy(recorder = RecordState.Initial) to noIo
    is DataLoaded -> msg.update(this)
    is StateChange -> msg.update(this) to noIo
    else -> throw Exception("Unknown message")
}

/**
 * Reads the field through the lens, decides the new value and effect, then writes the value back
 * with set on the same appState. By default, the completion message stores the result and
 * afterwards dispatches endMessages.
 */
fun <A> Lens<AppState, NetworkData<A>>.load(
        appState: AppState,
        request: Http,
        parse: Json.() -> A,
        endMessages: List<Msg> = emptyList(),
        message: (Result<ApiError, A>) -> Msg = { loadFinishedMsg(it, ios { endMessages }) }
): Pair<AppState, IO> =
        get(appState).run {
            // Failure is treated like Null, so a new request retries it. Loading or an existing
            // Value returns unchanged with noIo, which prevents a duplicate request while one is
            // in flight.
            when (this) {
                is NetworkData.Null, is NetworkData.Failure<*> -> NetworkData.Loading to httpIo(request, parse, message)
                else -> this to noIo
            }
        }.run { this@load.set(appState, first) to second }

/**
 * The lens set runs on the state current when DataLoaded is handled, not on the state that started
 * the request. It then yields nextIo.
 */
fun <A> Lens<AppState, NetworkData<A>>.loadFinishedMsg(
        result: Result<ApiError, A>,
        nextIo: IO = noIo
) = DataLoaded(
        update = { this@loadFinishedMsg.set(this, result.toNetworkData()) to nextIo }
)

/**
 * Success becomes Value with NotRunning, and Failure keeps the ApiError.
 */
fun <V> Result<ApiError, V>.toNetworkData() =
        when (this) {
            is Result.Success -> NetworkData.Value(this.value, NetworkUpdate.NotRunning)
            is Result.Failure -> NetworkData.Failure<V>(this.value)
        }
