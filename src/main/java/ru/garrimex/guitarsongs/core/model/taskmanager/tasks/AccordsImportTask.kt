/*
 * Imports chords from the bundled accords.txt file and posts each one to the server's add_accord
 * servlet. importAccords reads the file line by line, parseAccord turns each non-blank line into
 * an Accord, and saveAccord sends it as form fields. The first line the server does not accept
 * stops the import, and that code becomes the task result.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.io.FileNameParts
import ru.garrimex.io.FileResolver
import ru.garrimex.io.readText

class AccordsImportTask(
    scope: Scope,
    private val assetsLoader: FileResolver,
    dao: SongRepository
):
    SongSyncTask(scope, dao, false) {

    /**
     * Splits on '=': the text before it, trimmed, is the name, and the text after it is split on
     * commas into trimmed, non-empty layouts; any text after a second '=' is dropped. For example,
     * "Am = x02210, 002210 ," gives the name "Am" and the layouts ["x02210", "002210"]. Notation
     * and instrument are fixed for every imported chord.
     */
    private fun parseAccord(text:String):Accord{
        val a= text.split('=')
        val name= a[0].trim()
        return Accord(
            name = name,
            notation = SongLanguage.EGerman,
            instrument = InstrumentType.ERussianGuitarNikitin,
            layouts = a[1].split(',').map {
                it.trim()
            }.run {
                this.filter {
                    it.isNotEmpty()
                }
            }
        )
    }

    /**
     * Posts one chord and returns a status code. The form has "an" for the encoded name, "ai" for
     * the instrument code, "c" for the layout count, and one "al<i>" per layout; two layouts give
     * c=2, al0 and al1.
     */
    private fun saveAccord(accord: Accord):Int{
        val l = accord.layouts.size
        val uploadData= mutableListOf<Pair<String, String>>()
        uploadData.add(Pair("an", accord.name.encoded()))
        uploadData.add(Pair("ai", accord.instrument.code.toString()))
        uploadData.add(Pair("c", l.toString()))
        for (i in 0 until l){
            uploadData.add(Pair("al$i", accord.layouts[i]))
        }
        val r: ServerTask.TaskResult
        try {
            // initUserGuid and doPostRequest can throw ErrorCodeException, which the catch below
            // turns into 173.
            initUserGuid()
            r = doPostRequest(
                getServletUrl("add_accord"), uploadData)
            return when(r){
                is ServerTask.TaskResult.StringResult->{
                    parseServerResponse(r.responseText)
                }
                is ServerTask.TaskResult.ErrorResult->{
                    r.code
                }
                else -> 999
            }
        }catch (e: ErrorCodeException) {
           return 173
        }
    }

    private fun importAccords():Int{
        // use closes the resolved file even when a failed chord returns early from inside the
        // loop.
        assetsLoader.resolveFile(FileNameParts("accords","txt")).use {
            readText(it).split('\n').map {
                // Trimming also removes a trailing '\r', so files with CRLF line endings parse the
                // same way.
                it.trim()
            }.forEach {
                if (it.isNotEmpty()){
                    val res=saveAccord(parseAccord(it))
                    // Chords saved before a failure stay on the server; the import is not rolled
                    // back.
                    if (res!= E_OK)
                        return res
                }
            }
        }
        return E_OK
    }

    override fun call(): IntentBundle {
        publishProgress(utils.loadingText())
        return buildResult(importAccords())
    }
}
