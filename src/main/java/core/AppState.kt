package core

import android.graphics.Bitmap

import extensions.NetworkData

/**
 * Every field is a val with a default, so AppState() is the starting state, with premium
 * defaulting to SUBSCRIBED; the cover maps depend on MetaData equality.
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
