/*
 * Supplies URL getters and View extensions that build fixed genre and sleep-timer lists. The
 * getters are evaluated on every read, so a changed system property or server value shows up on
 * the next access. Both list builders take their labels from the View's string resources and
 * return a new list per call.
 */
package core

import android.view.View

import com.dev.franek.pavol.ceskoslovenskeradia.R

import extensions.string

import java.util.concurrent.TimeUnit

/**
 * Appends the missing-cover image path to server on every read.
 */
val DEFAULT_COVER get() = server + "drawable-nodpi/missing_cover.png"
/**
 * A set radio.lastfm system property replaces the whole URL; otherwise the built-in URL is used,
 * which ends at album= with nothing after it.
 */
val lastFmCzSkUrl get() = System.getProperty("radio.lastfm") ?: "http://ws.audioscrobbler.com/2.0/?method=album.search&format=json&limit=1&api_key=YOUR_LASTFM_API_KEY&album="
/**
 * Reads the same property and falls back to the same string as lastFmCzSkUrl, so both return equal
 * values.
 */
val lastFmPlUrl get() = System.getProperty("radio.lastfm") ?: "http://ws.audioscrobbler.com/2.0/?method=album.search&format=json&limit=1&api_key=YOUR_LASTFM_API_KEY&album="

/**
 * Builds fourteen genres in a fixed order; each id is a string key and each name comes from
 * resources.
 */
fun View.genres() = listOf(Genre(GenreId("oldies-80s-90s"), string(R.string.genre_oldies)),
        Genre(GenreId("country"), string(R.string.genre_country)),
        Genre(GenreId("dnb-hiphop"), string(R.string.genre_dnb)),
        Genre(GenreId("dance-techno"), string(R.string.genre_dance)),
        Genre(GenreId("pop-rock-alternative"), string(R.string.genre_pop)),
        Genre(GenreId("metal"), string(R.string.genre_metal)),
        Genre(GenreId("chillout"), string(R.string.genre_chillout)),
        Genre(GenreId("classical"), string(R.string.genre_classic)),
        Genre(GenreId("news-service"), string(R.string.genre_news)),
        Genre(GenreId("children"), string(R.string.genre_children)),
        Genre(GenreId("christian"), string(R.string.genre_christian)),
        Genre(GenreId("folklore"), string(R.string.genre_folklore)),
        Genre(GenreId("blues"), string(R.string.genre_blues)),
        Genre(GenreId("jazz"), string(R.string.genre_jazz)))

/**
 * Durations are in milliseconds, so 15 minutes gives 900000; the nine entries run from 1 to 720
 * minutes.
 */
fun View.sleepItems() = listOf(SleepItem(TimeUnit.MINUTES.toMillis(1), string(R.string.sleep_timer_sleep_1)),
        SleepItem(TimeUnit.MINUTES.toMillis(5), string(R.string.sleep_timer_sleep_5)),
        SleepItem(TimeUnit.MINUTES.toMillis(15), string(R.string.sleep_timer_sleep_15)),
        SleepItem(TimeUnit.MINUTES.toMillis(30), string(R.string.sleep_timer_sleep_30)),
        SleepItem(TimeUnit.MINUTES.toMillis(60), string(R.string.sleep_timer_sleep_60)),
        SleepItem(TimeUnit.MINUTES.toMillis(120), string(R.string.sleep_timer_sleep_120)),
        SleepItem(TimeUnit.MINUTES.toMillis(240), string(R.string.sleep_timer_sleep_240)),
        SleepItem(TimeUnit.MINUTES.toMillis(480), string(R.string.sleep_timer_sleep_480)),
        SleepItem(TimeUnit.MINUTES.toMillis(720), string(R.string.sleep_timer_sleep_720)))
