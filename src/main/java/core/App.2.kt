package core

import android.content.SharedPreferences
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import extensions.editPref
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import okhttp3.OkHttpClient
import zoom.Getter

private const val FAVORITES = "FAVORITE_STATIONS_V4"
private const val OWN_STATIONS_V1 = "OWN_STATIONS_V1"
private const val GENRE_FILTER = "GENRE_FILTER_V2"
private const val SLEEP_TIMER = "SLEEP_TIMER_V2"

/**
 * A new lazy is built on every read, so nothing is cached here and each access calls getInstance.
 */
val Context.firebase: FirebaseAnalytics
    get() = lazy { FirebaseAnalytics.getInstance(this) }.value

val httpClient: OkHttpClient = OkHttpClient.Builder().build()

/**
 * Complex map keys are written as key/value arrays; stored values need this same setting to read
 * back.
 */
val gson: Gson = GsonBuilder().enableComplexMapKeySerialization().create()

/**
 * Serialized so that send may be called from several threads without overlapping onNext calls.
 */
private val appInbox: Subject<Msg> = PublishSubject.create<Msg>().toSerialized()

/**
 * Created without an initial value, so subscribers get nothing until the first state is pushed,
 * then always the latest one.
 */
private val privateAppState: BehaviorSubject<AppState> = BehaviorSubject.create()

val appState: Observable<AppState> = privateAppState

fun send(m: Msg) {
    appInbox.onNext(m)
}

fun SharedPreferences.saveGenreFilter(genres: Genres) {
    editPref { putString(GENRE_FILTER, gson.toJson(genres)) }
}

fun SharedPreferences.loadGenreFilter(): Genres {
    return getString(GENRE_FILTER, null)?.let {
        gson.fromJson<Genres>(it, Genres::class.java)
    } ?: Genres(emptyMap())
}

fun SharedPreferences.saveFavorites(fav: Favorites) {
    editPref { putString(FAVORITES, gson.toJson(fav)) }
}

fun SharedPreferences.loadFavorites(): Favorites {
    return getString(FAVORITES, null)?.let {
        // Typed nullable so a null parse result falls back to the empty default.
        val gsonFav: Favorites? = gson.fromJson(it, Favorites::class.java)
        gsonFav
    } ?: Favorites(emptyList())
}

fun SharedPreferences.saveOwnStations(stations: Owns) {
    editPref { putString(OWN_STATIONS_V1, gson.toJson(stations)) }
}

fun SharedPreferences.loadOwnStations(): Owns {
    return getString(OWN_STATIONS_V1, null)?.let {
        gson.fromJson<Owns>(it, Owns::class.java)
    } ?: Owns(emptyList())
}

fun SharedPreferences.saveSleepTimer(sleepActive: SleepActive?) {
    // A null string removes the key, so a later loadSleepTimer returns Idle.
    editPref { putString(SLEEP_TIMER, sleepActive?.let { gson.toJson(sleepActive) }) }
}

fun SharedPreferences.loadSleepTimer(): SleepState {
    val str = getString(SLEEP_TIMER, null)
    return if(str != null) {
        val active = gson.fromJson(str, SleepActive::class.java)
        SleepState.Active(active)
    } else SleepState.Idle
}

val <B> Getter<AppState, B>.rx: Observable<B>
    get() = appState.map { this.get(it) }.distinctUntilChanged()

/**
 * Careful: this one may be called too often.
 */
val <B> Getter<AppState, B>.rxx: Observable<B>
    get() = appState.map { this.get(it) }

val flavor: RadioFlavor = RadioFlavor.CzSk
