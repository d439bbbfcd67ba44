/*
 * Sets up the process by initialising Fresco, mobile ads and Joda time, then starting one event
 * loop that takes messages from a serialized inbox, folds each into an AppState and publishes the
 * result through a BehaviorSubject. Other code posts messages with send and watches slices of that
 * state through the Getter rx extensions. Genre filter, favorites, own stations and sleep timer
 * are restored from SharedPreferences as Gson JSON to build the first state, and are written back
 * whenever those slices change. Subscribers see no state until onCreate has started the loop,
 * since the subject starts empty.
 */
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
import android.content.SharedPreferences
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import extensions.editPref
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import okhttp3.OkHttpClient
import zoom.Getter

class App : Application() {
    override fun onCreate() {
        super.onCreate()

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

        // One loop per process: a later Application (each Robolectric test makes one) replaces the earlier one.
        loop?.dispose()
        // The reducer lambda asks updateState for the next state from the current state and a
        // message, and loop errors are only printed.
        loop = eventLoop(
            appInbox,
            privateAppState,
            initialState(),
            { runAsync(it, appInbox, ::performHttp % httpClient) },
            Throwable::printStackTrace,
            { state, event -> state.updateState(event) }
        )

        // rx drops repeated values, so each slice is saved only when it differs, plus once for the
        // first state, which rewrites the restored values.
        state.genreFilter.rx.subscribe { preferences saveGenreFilter it }
        state.favorites.rx.subscribe { preferences saveFavorites it }
        state.ownStations.rx.subscribe { preferences saveOwnStations it }
        state.sleepTimer.rx.subscribe {
            when (it) {
                is SleepState.Active -> preferences saveSleepTimer it.value
                // Saving null leaves no string under the key, so loadSleepTimer returns Idle on
                // the next start.
                SleepState.Idle -> preferences saveSleepTimer null
            }
        }
    }

    /**
     * Only the four persisted slices come from storage; network, player, recorder and metadata
     * fields start empty or in their initial or unknown values.
     */
    private fun initialState(): AppState {
        val genres = preferences.loadGenreFilter()
        val favorites = preferences.loadFavorites()
        val owns = preferences.loadOwnStations()
        val sleepTimer = preferences.loadSleepTimer()
        return AppState(
            premiumActive = PremiumState.UNKNOWN,
            radios = NetworkData.Null,
            albumCover = emptyMap(),
            genreFilter = genres,
            favorites = favorites,
            playerState = PlayerState.Initial,
            recordPlayer = RecordPlayerState.Initial,
            recordPlayerPosition = RecordPlayerPositionState(0L, 0L),
            metaData = emptyMap(),
            sleepTimer = sleepTimer,
            recorder = RecordState.Initial,
            albumCoverBitmap = emptyMap(),
            netState = NetState.UNKNOWN,
            records = emptyList(),
            ownStations = owns
        )
    }
}

/**
 * Preference keys for the JSON strings; renaming one leaves the data saved under the old key
 * unread.
 */
private const val FAVORITES = "FAVORITE_STATIONS_V4"
private const val OWN_STATIONS_V1 = "OWN_STATIONS_V1"
private const val GENRE_FILTER = "GENRE_FILTER_V2"
private const val SLEEP_TIMER = "SLEEP_TIMER_V2"

val Context.firebase: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(this)

val httpClient: OkHttpClient = OkHttpClient.Builder().build()

/**
 * Lets maps whose keys are objects serialize as key and value arrays instead of keys built from
 * toString.
 */
val gson: Gson = GsonBuilder().enableComplexMapKeySerialization().create()

/**
 * Serialized so send may be called from any thread without breaking the rule that onNext calls
 * arrive one at a time.
 */
private val appInbox: Subject<Msg> = PublishSubject.create<Msg>().toSerialized()

private var loop: Disposable? = null

/**
 * Replays the latest state to each new subscriber.
 */
private val privateAppState: BehaviorSubject<AppState> = BehaviorSubject.create()

/**
 * Read-only view, so other code can observe state but cannot push it.
 */
val appState: Observable<AppState> = privateAppState

fun send(m: Msg) {
    appInbox.onNext(m)
}

infix fun SharedPreferences.saveGenreFilter(genres: Genres) {
    editPref { putString(GENRE_FILTER, gson.toJson(genres)) }
}

/**
 * A missing key gives an empty filter rather than null, and the other loaders follow the same
 * pattern.
 */
fun SharedPreferences.loadGenreFilter(): Genres {
    return getString(GENRE_FILTER, null)?.let {
        gson.fromJson<Genres>(it, Genres::class.java)
    } ?: Genres(emptyMap())
}

infix fun SharedPreferences.saveFavorites(fav: Favorites) {
    editPref { putString(FAVORITES, gson.toJson(fav)) }
}

fun SharedPreferences.loadFavorites(): Favorites {
    return getString(FAVORITES, null)?.let {
        gson.fromJson<Favorites>(it, Favorites::class.java)
    } ?: Favorites(emptyList())
}

infix fun SharedPreferences.saveOwnStations(stations: Owns) {
    editPref { putString(OWN_STATIONS_V1, gson.toJson(stations)) }
}

fun SharedPreferences.loadOwnStations(): Owns {
    return getString(OWN_STATIONS_V1, null)?.let {
        gson.fromJson<Owns>(it, Owns::class.java)
    } ?: Owns(emptyList())
}

infix fun SharedPreferences.saveSleepTimer(sleepActive: SleepActive?) {
    editPref { putString(SLEEP_TIMER, sleepActive?.let { gson.toJson(sleepActive) }) }
}

fun SharedPreferences.loadSleepTimer(): SleepState {
    val str = getString(SLEEP_TIMER, null)
    return if(str != null) {
        val active = gson.fromJson(str, SleepActive::class.java)
        SleepState.Active(active)
    } else SleepState.Idle
}

/**
 * Maps each state to one slice and drops values equal to the previous one, so subscribers fire
 * only when that slice changes.
 */
val <B> Getter<AppState, B>.rx: Observable<B>
    get() = appState.map { this.get(it) }.distinctUntilChanged()

/**
 * Careful: this one may be called too often.
 */
val <B> Getter<AppState, B>.rxx: Observable<B>
    get() = appState.map { this.get(it) }

/**
 * Fixed at CzSk here, so route resolves to czsk-radios.
 */
val flavor: RadioFlavor = RadioFlavor.CzSk
