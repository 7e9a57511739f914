/*
 * Turns the JSON string of saved holidays back into date–Boolean pairs. LocalDate values are read
 * through Utils.LocalDateSerializer, which is registered on a new Gson built for each call.
 */
package com.pelmelio.dateagecalculator.helper

import android.util.Pair
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.joda.time.LocalDate

object GsonUtils {

    /**
     * Reads the list that HolidayAdapter.saveHolidays writes. Gives null when nothing has been
     * saved yet (an empty string).
     */
    fun parseHolidays(json: String): List<Pair<LocalDate, Boolean>>? {
        // Only the empty string short-circuits. Any other text goes to Gson.
        if (json.isEmpty()) return null
        return GsonBuilder()
            .registerTypeAdapter(LocalDate::class.java, Utils.LocalDateSerializer())
            .create()
            // ArrayList, not List: Kotlin writes List<? extends Pair>, whose Pair types Gson can't
            // resolve, and the dates would come back as strings.
            .fromJson(json, object : TypeToken<ArrayList<Pair<LocalDate, Boolean>>>() {}.type)
    }
}
