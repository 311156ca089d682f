package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.server.json2entity.ExerciseParser
import ru.garrimex.guitarsongs.core.server.json2entity.LessonParser
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

/**
 * {
 * "c": "200",
 * "f": [{
 * "g": "3eba30cc-f1a9-4d7c-ad50-437583b07a07",
 * "of": "eb500e93-1592-4df3-a86d-daf45ddf5a36",
 * "n": "New cross Chicken"
 * }, {
 * "g": "109e91ac-5b50-4fb7-882f-18ef72ebeab0",
 * "of": "00000000-1111-2222-3333-000000000000",
 * "n": "New ALL games"
 * }, {
 * "g": "00000000-1111-2222-3333-000000000000",
 * "of": "00000000-0000-0000-0000-000000000000",
 * "n": "root"
 * }],
 * "s": [{
 * "g": "0851c7e4-7e69-4328-88a9-9582480e6a6f",
 * "n": "step all games",
 * "of": "00000000-1111-2222-3333-000000000000",
 * "s": [{
 * "f": "00000000-1111-2222-3333-000000000000",
 * "n": "break",
 * "s": "7"
 * }, {
 * "f": "00000000-1111-2222-3333-000000000000",
 * "n": "repeat",
 * "s": "9"
 * }, {
 * "f": "00000000-1111-2222-3333-000000000000",
 * "n": "intro riff",
 * "s": "5"
 * }, {
 * "f": "00000000-1111-2222-3333-000000000000",
 * "n": "play",
 * "s": "6"
 * }, {
 * "f": "00000000-1111-2222-3333-000000000000",
 * "n": "query",
 * "s": "8"
 * }]
 * }, {
 * "g": "09fe2831-b3a1-410b-8dac-f0b506ec15a2",
 * "n": "CrowdRockStep2",
 * "of": "eb500e93-1592-4df3-a86d-daf45ddf5a36",
 * "s": [{
 * "f": "0e8414aa-0889-4648-688c-bffa153e8f90",
 * "n": "repeat",
 * "s": "1"
 * }, {
 * "f": "d104b200-dd84-46ff-7bc4-c57328e94b7b",
 * "n": "play",
 * "s": "2"
 * }, {
 * "f": "4081d6c8-c261-4b30-87d2-097a56f0e6a1",
 * "n": "break",
 * "s": "3"
 * }, {
 * "f": "ed7b7b3a-4dde-4dd2-badb-331b89437912",
 * "n": "intro riff",
 * "s": "4"
 * }]
 * }]
 * }
 */
class FolderParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    /**
     * All folders from "f" are delivered before any playlist from "s". A folder callback result
     * other than 65535 returns at once, so no playlist is read. The call returns 65535 only when
     * both arrays are done.
     */
    fun parseFoldersAndPlaylists(
        jsonInput: String,
        folderParsed: (folder: GsFolder) -> Int,
        playlistDataParsed: (playlist: Playlist) -> Int
    ): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }
            //parse folders
            val folders = parentObject.getJsonArray("f")
            for (i in 0 until folders.length()) {
                val folderObject = folders.getJsonObject(i)
                // Folders go through LessonParser with base64Coder. Playlists go through
                // ExerciseParser, which is given no coder.
                val folder = LessonParser.parseLesson(folderObject, base64Coder)
                val errorCode = folderParsed(folder)
                if (errorCode != 65535) {
                    return errorCode
                }
            }

            //parse playlists
            val playlists = parentObject.getJsonArray("s")
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJsonObject(i)
                val actionRus = ExerciseParser.parseExercise(playlist)
                val errorCode = playlistDataParsed(actionRus)
                if (errorCode != 65535) {
                    return errorCode
                }
            }

            return 65535
        } catch (e: Exception) {
            return 152
        }
    }
}
