package core

import extensions.Json
import extensions.get
import extensions.getArray
import extensions.getInt
import extensions.getNullArray
import extensions.getNullBool
import extensions.getNullString
import extensions.getString

/**
 * Missing "stations" or "ads" arrays give empty lists. Only stations whose isEnabled is true are
 * kept.
 */
fun parseStations(json: Json): Stations {
    val stations: List<Station> =
        getNullArray(json["stations"])?.map {
            Station(
                id = StationId(getString(it["id"])),
                name = getString(it["name"]),
                streamUrl = getString(it["url"]),
                desc = getString(it["desc"]),
                icon = getNullString(it["iconId"])?.let { icon -> "${server}drawable-nodpi/$icon.jpg" } ?: "${server}drawable-nodpi/missing_logo.png",
                locale = getString(it["locale"]),
                isEnabled = getNullBool(it["isEnabled"]) ?: false,
                streams = getNullArray(it["streams"])?.map { x ->
                    Stream(
                        quality = getInt(x["quality"]),
                        url = getString(x["url"])
                    )
                }?.sortedBy { it.quality }
                ?: listOf(),
                type = StationType.NORMAL,
                genres = getArray(it["genres"]).map { g -> getString(g) }
            )
        }
            ?.filter { it.isEnabled }
            ?: listOf()

    val ads: List<FranekAd> =
        getNullArray(json["ads"])?.map(::parseAd)
            ?: listOf()

    return Stations(stations, ads)
}

/**
 * Only the first album match is used. With no match the cover falls back to DEFAULT_COVER.
 */
fun parseAlbumCover(metaData: MetaData, json: Json): CoverData {

    val album: Json = getNullArray(json["results"]["albummatches"]["album"])
        ?.firstOrNull()
        ?: return CoverData(DEFAULT_COVER, metaData)

    // The last image entry is taken. The URL is null when the array is empty or lacks "#text".
    val imgUrl: String? = getArray(album["image"]).lastOrNull()
        ?.let { getNullString(it["#text"]) }

    return CoverData(imgUrl, metaData)
}

/**
 * AdType.valueOf throws IllegalArgumentException on an unknown type, which aborts the whole
 * stations parse.
 */
private fun parseAd(json: Json): FranekAd =
    FranekAd(
        id = FranekAdId(getString(json["id"])),
        title = getNullString(json["title"]),
        message = getNullString(json["message"]),
        actionText = getNullString(json["actionText"]),
        actionLink = getString(json["actionLink"]),
        imgUrl = getNullString(json["thumbnailImage"]),
        imgBgUrl = getNullString(json["bgImage"]),
        bgColor = getNullString(json["bgColor"]) ?: "#eeeeee",
        adType = AdType.valueOf(getString(json["type"]))
    )
