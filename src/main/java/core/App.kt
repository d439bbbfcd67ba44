package core

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.android.gms.ads.MobileAds
import common.eventLoop
import common.runAsync
import extensions.NetworkData
import extensions.performHttp
import extensions.preferences
import extensions.rem
import net.danlew.android.joda.JodaTimeAndroid

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        // Native code is disabled, so buffer memory chunks and the Java transcoder are used.
        Fresco.initialize(
            applicationContext, ImagePipelineConfig.newBuilder(applicationContext)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment()
                .setNativeCodeDisabled(true)
                .build()
        )

        MobileAds.initialize(this) {}

        JodaTimeAndroid.init(this)

        eventLoop(
            appInbox,
            privateAppState,
            initialState(),
            { runAsync(it, appInbox, ::performHttp % httpClient) },
            Throwable::printStackTrace,
            { state, event -> updateState(state, event) }
        )

        // Each change is written straight back so the next launch restores it.
        state.genreFilter.rx.subscribe { preferences saveGenreFilter it }
        state.favorites.rx.subscribe { preferences saveFavorites it }
        state.ownStations.rx.subscribe { preferences saveOwnStations it }
        state.sleepTimer.rx.subscribe {
            when (it) {
                is SleepState.Active -> preferences saveSleepTimer it.value
                // Idle stores null, clearing any saved timer.
                SleepState.Idle -> preferences saveSleepTimer null
            }
        }
    }

    /**
     * Only genres, favorites, own stations and sleep timer persist; everything else starts empty
     * or unknown.
     */
    private fun initialState(): AppState {
        val genres = preferences.loadGenreFilter()
        val favorites = preferences.loadFavorites()
        val owns = preferences.loadOwnStations()
        val sleepTimer = preferences.loadSleepTimer()
        val appState = AppState(
            premiumState = PremiumState.UNKNOWN,
            networkData = NetworkData.Null,
            playerSettings = emptyMap(),
            genreFilter = genres,
            favorites = favorites,
            playerState = PlayerState.Initial,
            recordPlayerState = RecordPlayerState.Initial,
            recordPlayerPositionState = RecordPlayerPositionState(0L, 0L),
            stationMetaData = emptyMap(),
            sleepTimer = sleepTimer,
            recordState = RecordState.Initial,
            albumCovers = emptyMap(),
            netState = NetState.UNKNOWN,
            catalog = emptyList(),
            ownStations = owns
        )
        return appState
    }
}
