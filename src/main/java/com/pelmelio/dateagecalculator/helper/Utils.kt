/*
 * Date helpers for an age-calculator screen. They read and normalise day, month and year
 * EditTexts, open material date and time picker dialogs that return the choice through callbacks
 * or by rewriting those fields, and store the last birth date in the "prefs" SharedPreferences.
 * They also split the span between two dates into calendar units, map a birth date to Western and
 * Chinese zodiac names, and provide a Gson adapter for Joda LocalDate. The shared `dayNameFormat`
 * fills the weekday label in both `pickADate` and `validateDate`. `saveRecentDate` writes the
 * three keys that `getRecentDate` later requires.
 */
package com.pelmelio.dateagecalculator.helper

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelmelio.dateagecalculator.app.Data
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.format.ISODateTimeFormat

object Utils {

    /**
     * These formatters use a fixed US locale, so month and weekday names stay English whatever the
     * device language is.
     */
    var simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
    /**
     * Produces the full weekday name, for example "Monday", for the day-name TextView.
     */
    var dayNameFormat = SimpleDateFormat("EEEE", Locale.US)
    val simpleTimeFormat = SimpleDateFormat("HH:mm", Locale.US)

    /**
     * `month` is 1-based, as in Joda. Any day that exists in every month works here because only
     * the month's maximum day is read. For example, (2024, 2) gives 29 and (2023, 2) gives 28.
     */
    fun daysOfMonth(year: Int, month: Int): Int {
        return DateTime(year, month, 14, 12, 0, 0, 0).dayOfMonth().maximumValue
    }

    // Each entry: "dd/MM/yyyy-dd/MM/yyyy Name" giving the start and end of a zodiac year
    fun getChineseZodiac(birthDayValue: Int, birthMonthValue: Int, birthYearValue: Int): String {
        // Entries are scanned in list order and the first match wins. Fixed offsets read the start
        // date from characters 0–9, the end date from 11–20 and the name from 22 onward. For
        // example, a birth on 15/03 matches an entry starting on 10/02 of the same year, because
        // month 3 is after month 2.
        Data.chineseZodiacList.forEach { range ->
            val startDay = range.substring(0, 2).toInt()
            val startMonth = range.substring(3, 5).toInt()
            val startYear = range.substring(6, 10).toInt()

            val endDay = range.substring(11, 13).toInt()
            val endMonth = range.substring(14, 16).toInt()
            val endYear = range.substring(17, 21).toInt()

            // A range is matched only by its start year or its end year. A date falls in it when
            // it is on or after the start in the start year, or on or before the end in the end
            // year.
            if ((birthYearValue == startYear && (birthMonthValue > startMonth || (birthMonthValue == startMonth && birthDayValue >= startDay))) ||
                (birthYearValue == endYear && (birthMonthValue < endMonth || (birthMonthValue == endMonth && birthDayValue <= endDay)))
            )
                return range.substring(22)
        }
        // "-" is returned when no entry covers the birth date.
        return "-"
    }

    /**
     * The callback runs only when all three keys exist. Before any save it is never called, so the
     * getInt defaults are not reached through this path.
     */
    fun getRecentDate(context: Context, recentDate: (day: Int, month: Int, year: Int) -> Unit) {
        val sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        if (sharedPref.contains("birthDay") && sharedPref.contains("birthMonth") && sharedPref.contains("birthYear"))
            recentDate(
                sharedPref.getInt("birthDay", 1),
                sharedPref.getInt("birthMonth", 1),
                sharedPref.getInt("birthYear", 1990)
            )
    }

    /**
     * The key names must match those checked in `getRecentDate`. `apply()` writes asynchronously
     * without blocking the caller.
     */
    fun saveRecentDate(context: Context, day: Int, month: Int, year: Int) {
        with(
            context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
        ) {
            putInt("birthDay", day)
            putInt("birthMonth", month)
            putInt("birthYear", year)
            apply()
        }
    }

    /**
     * Each call adds another TextWatcher, so calling it twice on one field stacks conditions.
     * Exceptions thrown by `condition` are printed and swallowed, so a failed parse while typing
     * moves no focus and does not crash.
     */
    fun setNextFocusCondition(editText: EditText, next: View, condition: (Editable) -> Boolean) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    if (condition(s))
                        next.requestFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Opens the date picker on the date typed in the three fields. The picker's month is 0-based,
     * while the fields hold 1-based months.
     */
    fun pickADate(
        activity: Activity,
        dayView: EditText,
        monthView: EditText,
        yearView: EditText,
        dayName: TextView
    ) {
        var date = 1
        var month = 0
        var year: Int
        // If any parse fails, only the year falls back to 1990. Values parsed before the failure
        // are kept. For example, day "5", month "" and year "2000" gives day 5, month index 0 and
        // year 1990.
        try {
            date = dayView.text.toString().toInt()
            month = monthView.text.toString().toInt() - 1
            year = yearView.text.toString().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            year = 1990
        }
        // The chosen date is written back into the fields with the month shifted to 1-based, and
        // the weekday label is updated.
        DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePickerDialog?,
                year: Int,
                monthOfYear: Int,
                dayOfMonth: Int
            ) {
                dayView.setText(dayOfMonth.toString())
                monthView.setText((monthOfYear + 1).toString())
                yearView.setText(year.toString())
                // The calendar starts from the current instant. Only year, month and day are
                // replaced, which is enough for the weekday name.
                val birthCalendar = Calendar.getInstance()
                birthCalendar.set(Calendar.YEAR, year)
                birthCalendar.set(Calendar.MONTH, monthOfYear)
                birthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dayName.text = dayNameFormat.format(birthCalendar.time)
            }
        }, year, month, date)
            .show(activity.fragmentManager, "")
    }

    /**
     * Opens a date picker at `date` and, when `pickTime` is set, chains a 24-hour time picker. The
     * callback receives the combined value with seconds and millis zeroed. Without `pickTime`, the
     * time is midnight.
     */
    fun pickDateTime(
        activity: Activity,
        date: LocalDateTime,
        pickTime: Boolean,
        onDateTimeChosen: (LocalDateTime) -> Unit
    ) {
        DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePickerDialog?,
                year: Int,
                monthOfYear: Int,
                dayOfMonth: Int
            ) {
                if (pickTime)
                    TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(
                            view: RadialPickerLayout?,
                            hourOfDay: Int,
                            minute: Int,
                            second: Int
                        ) {
                            onDateTimeChosen(
                                LocalDateTime()
                                    .withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(
                                        dayOfMonth
                                    )
                                    .withHourOfDay(hourOfDay).withMinuteOfHour(minute)
                                    .withSecondOfMinute(0)
                                    .withMillisOfSecond(0)
                            )
                        }
                    }, date.hourOfDay, date.minuteOfHour, true)
                        .show(activity.fragmentManager, "")
                else
                    onDateTimeChosen(
                        LocalDateTime().withYear(year).withMonthOfYear(monthOfYear + 1)
                            .withDayOfMonth(dayOfMonth)
                            .withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0)
                            .withMillisOfSecond(0)
                    )
            }
        }, date.year, date.monthOfYear - 1, date.dayOfMonth)
            .show(activity.fragmentManager, "")
    }

    /**
     * This overload returns the chosen date through a callback instead of writing to EditTexts.
     * The month is converted between Joda's 1-based form and the picker's 0-based form in both
     * directions.
     */
    fun pickADate(
        activity: Activity,
        date: LocalDate,
        onDateChosen: (LocalDate) -> Unit
    ) {
        DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePickerDialog?,
                year: Int,
                monthOfYear: Int,
                dayOfMonth: Int
            ) {
                onDateChosen(
                    LocalDate().withYear(year).withMonthOfYear(monthOfYear + 1)
                        .withDayOfMonth(dayOfMonth)
                )
            }
        }, date.year, date.monthOfYear - 1, date.dayOfMonth)
            .show(activity.fragmentManager, "")
    }

    /**
     * Because the extension is declared inside `Utils`, callers must be in scope of `Utils` to use
     * it. The resulting Calendar holds the start of that day in the default time zone.
     */
    fun LocalDate.toCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = this.toDate()
        return calendar
    }

    /**
     * Normalises the three fields to a real date and writes the cleaned values back. Empty or
     * non-numeric text falls back to 1990, 1 and 1. The year is clamped to 1000–3000 and the month
     * to 1–12. The day is clamped to the month's length, which is why the year and month are
     * computed first. For example, "31", "2", "2023" becomes 28/2/2023, and a year of "5000"
     * becomes 3000.
     */
    fun validateDate(
        dayView: EditText,
        monthView: EditText,
        yearView: EditText,
        dayName: TextView? = null
    )
            : LocalDate {

        val year =
            try {
                yearView.text.toString().let {
                    if (it.isEmpty())
                        1990
                    else
                        it.toInt()
                }
            } catch (e: NumberFormatException) {
                1990
            }.coerceAtLeast(1000).coerceAtMost(3000)

        val month =
            try {
                monthView.text.toString().let {
                    if (it.isEmpty())
                        1
                    else
                        it.toInt()
                }
            } catch (e: NumberFormatException) {
                1
            }.coerceAtMost(12).coerceAtLeast(1)

        val day =
            try {
                dayView.text.toString().let {
                    if (it.isEmpty())
                        1
                    else
                        it.toInt()
                }
            } catch (e: NumberFormatException) {
                1
            }.coerceAtMost(daysOfMonth(year, month)).coerceAtLeast(1)

        dayView.setText(day.toString())
        monthView.setText(month.toString())
        yearView.setText(year.toString())
        // The month is set before the day, so the already valid day is never rejected for the
        // month.
        val date = LocalDate().withYear(year).withMonthOfYear(month).withDayOfMonth(day)

        dayName?.text = dayNameFormat.format(date.toDate())
        return date
    }

    /**
     * Counts whole units greedily from `fromDate`: years first, then months, days, hours and
     * minutes. Leftover seconds are dropped, and the result is all zeros when `fromDate` is not
     * before `toDate`. The result is ordered day, month, year, hour, minute. For example,
     * 2000-01-15 10:00 to 2001-03-20 12:30 gives year 1, month 2, day 5, hour 2 and minute 30.
     */
    fun differenceBetweenDates(fromDate: Date, toDate: Date): LongArray {
        val startDate = Calendar.getInstance()
        startDate.time = fromDate

        val endDate = Calendar.getInstance()
        endDate.time = toDate

        // `tmpDate` stays one unit ahead of `startDate`. A unit is counted only if that next step
        // still lands at or before `endDate`.
        var tmpDate = Calendar.getInstance()
        tmpDate.time = startDate.time
        tmpDate.add(Calendar.YEAR, 1)

        var year = 0L
        while (tmpDate.compareTo(endDate) <= 0) {
            startDate.add(Calendar.YEAR, 1)
            tmpDate.add(Calendar.YEAR, 1)
            year++
        }
        // Each stage restarts from the remainder left by the previous stage, so larger units are
        // never counted twice.
        tmpDate.time = startDate.time
        tmpDate.add(Calendar.MONTH, 1)

        var month = 0L
        while (tmpDate.compareTo(endDate) <= 0) {
            startDate.add(Calendar.MONTH, 1)
            tmpDate.add(Calendar.MONTH, 1)
            month++
        }

        tmpDate.time = startDate.time
        tmpDate.add(Calendar.DAY_OF_MONTH, 1)

        var day = 0L
        while (tmpDate.compareTo(endDate) <= 0) {
            startDate.add(Calendar.DAY_OF_MONTH, 1)
            tmpDate.add(Calendar.DAY_OF_MONTH, 1)
            day++
        }

        tmpDate.time = startDate.time
        tmpDate.add(Calendar.HOUR_OF_DAY, 1)

        var hour = 0L
        while (tmpDate.compareTo(endDate) <= 0) {
            startDate.add(Calendar.HOUR_OF_DAY, 1)
            tmpDate.add(Calendar.HOUR_OF_DAY, 1)
            hour++
        }
        tmpDate.time = startDate.time
        tmpDate.add(Calendar.MINUTE, 1)

        var minute = 0L
        while (tmpDate.compareTo(endDate) <= 0) {
            startDate.add(Calendar.MINUTE, 1)
            tmpDate.add(Calendar.MINUTE, 1)
            minute++
        }
        return longArrayOf(day, month, year, hour, minute)
    }

    /**
     * Branches are tested in order. Any day and month matching none of them, including 19 February
     * to 20 March and out-of-range months, yields "Pisces". For example, (20, 4) gives "Taurus".
     */
    fun getWesternZodiac(
        birthDayValue: Int,
        birthMonthValue: Int
    ) = when {
        (birthDayValue >= 21 && birthMonthValue == 3) || (birthDayValue <= 19 && birthMonthValue == 4) ->
            "Aries"
        (birthDayValue >= 20 && birthMonthValue == 4) || (birthDayValue <= 20 && birthMonthValue == 5) ->
            "Taurus"
        (birthDayValue >= 21 && birthMonthValue == 5) || (birthDayValue <= 20 && birthMonthValue == 6) ->
            "Gemini"
        (birthDayValue >= 21 && birthMonthValue == 6) || (birthDayValue <= 22 && birthMonthValue == 7) ->
            "Cancer"
        (birthDayValue >= 23 && birthMonthValue == 7) || (birthDayValue <= 22 && birthMonthValue == 8) ->
            "Leo"
        (birthDayValue >= 23 && birthMonthValue == 8) || (birthDayValue <= 22 && birthMonthValue == 9) ->
            "Virgo"
        (birthDayValue >= 23 && birthMonthValue == 9) || (birthDayValue <= 22 && birthMonthValue == 10) ->
            "Libra"
        (birthDayValue >= 23 && birthMonthValue == 10) || (birthDayValue <= 21 && birthMonthValue == 11) ->
            "Scorpio"
        (birthDayValue >= 22 && birthMonthValue == 11) || (birthDayValue <= 21 && birthMonthValue == 12) ->
            "Sagittarius"
        (birthDayValue >= 22 && birthMonthValue == 12) || (birthDayValue <= 19 && birthMonthValue == 1) ->
            "Capricorn"
        (birthDayValue >= 20 && birthMonthValue == 1) || (birthDayValue <= 18 && birthMonthValue == 2) ->
            "Aquarius"
        else -> "Pisces"
    }

    // Gson adapter storing a LocalDate as an ISO date string
    class LocalDateSerializer : JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {

        /**
         * Expects a JSON string in yyyy-MM-dd form. A non-string element or an unparseable value
         * makes the call throw instead of returning null.
         */
        override fun deserialize(
            je: JsonElement,
            type: Type,
            jdc: JsonDeserializationContext
        ): LocalDate =
            DATE_FORMAT.parseLocalDate(je.asString)

        /**
         * Prints the same ISO form that `deserialize` reads, so a serialised value parses back to
         * an equal LocalDate.
         */
        override fun serialize(src: LocalDate, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonPrimitive(DATE_FORMAT.print(src))

        companion object {
            // One formatter is shared by both directions to keep the read and write formats
            // identical.
            private val DATE_FORMAT = ISODateTimeFormat.date()
        }
    }

}
