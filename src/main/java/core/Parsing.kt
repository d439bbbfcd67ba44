/*
 * Turns decoded JSON into core values: the station list with its ads, and an album cover URL from
 * a search response. parseStations maps each station object, fills defaults for optional fields
 * and hands each ad object to parseAd; parseAlbumCover reads only the first album match.
 */
package core

import extensions.Json
import extensions.get
import extensions.array
import extensions.int
import extensions.nullArray
import extensions.nullBool
import extensions.nullString
import extensions.string

fun parseStations(json: Json): Stations {
    val stations: List<Station> =
        json["stations"].nullArray?.map {
            // A missing iconId falls back to missing_logo.png, streams are sorted by ascending
            // quality, and stations whose isEnabled is absent or false are removed by the filter
            // below.
            Station(
                id = StationId(it["id"].string),
                name = it["name"].string,
                url = it["url"].string,
                desc = it["desc"].string,
                icon = it["iconId"].nullString?.let { icon -> "${server}drawable-nodpi/$icon.jpg" } ?: "${server}drawable-nodpi/missing_logo.png",
                locale = it["locale"].string,
                isEnabled = it["isEnabled"].nullBool ?: false,
                streams = it["streams"].nullArray?.map { x ->
                    Stream(
                        quality = x["quality"].int,
                        link = x["url"].string
                    )
                }?.sortedBy { it.quality }
                ?: listOf(),
                stationType = StationType.NORMAL,
                genres = it["genres"].array.map { g -> g.string }
            )
        }
            ?.filter { it.isEnabled }
            ?: listOf()

    val ads: List<FranekAd> =
        json["ads"].nullArray?.map(::parseAd)
            ?: listOf()

    return Stations(stations, ads)
}

fun parseAlbumCover(metaData: MetaData, json: Json): CoverData {

    // An absent or empty album array returns DEFAULT_COVER at once.
    val album: Json = json["results"]["albummatches"]["album"].nullArray
        ?.firstOrNull()
        ?: return CoverData(DEFAULT_COVER, metaData)

    // Uses the last image entry, and a missing #text gives a null URL.
    val imgUrl: String? = album["image"].array.lastOrNull()
        ?.let { it["#text"].nullString }

    return CoverData(imgUrl, metaData)
}

/**
 * Throws if type names no AdType constant, and bgColor defaults to #eeeeee.
 */
private fun parseAd(json: Json): FranekAd =
    FranekAd(
        id = FranekAdId(json["id"].string),
        title = json["title"].nullString,
        message = json["message"].nullString,
        actionText = json["actionText"].nullString,
        actionLink = json["actionLink"].string,
        thumbnailImage = json["thumbnailImage"].nullString,
        bgImage = json["bgImage"].nullString,
        bgColor = json["bgColor"].nullString ?: "#eeeeee",
        type = AdType.valueOf(json["type"].string)
    )
