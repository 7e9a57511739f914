/*
 * Holds a date display format as an order of day, month and year plus a separator, and turns it
 * into a SimpleDateFormat pattern. The format is stored in the "prefs" SharedPreferences under
 * "dateOrder" and "dateSeparator". getDefault reads that stored pair and showChooseDialog writes
 * it. Because this is a data class, equality compares order and separator, and that lets the
 * dialog find the stored format in its list with indexOf.
 */
package com.pelmelio.dateagecalculator.helper

import android.app.AlertDialog
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The date format the user chose in Settings: the order of day, month and year, and the text
 * between them. It is kept in the "prefs" file with the app's other values.
 */
data class DateFormat(val orderType: OrderType, val separator: String) {

    enum class OrderType { DayMonthYear, MonthDayYear, YearMonthDay }

    /**
     * Recomputed on each access; for example MonthDayYear with "-" joins to "MM-dd-yyyy".
     */
    private val pattern: String
        get() = when (orderType) {
            OrderType.DayMonthYear -> listOf("dd", "MM", "yyyy")
            OrderType.MonthDayYear -> listOf("MM", "dd", "yyyy")
            OrderType.YearMonthDay -> listOf("yyyy", "MM", "dd")
        }.joinToString(separator)

    // Locale.US keeps the digits ASCII whatever the device locale.
    fun format(date: Date): String = SimpleDateFormat(pattern, Locale.US).format(date)

    companion object {
        private val separators = listOf("/", ".", "-")

        /**
         * Day-month-year with "/" until the user chooses another format.
         */
        fun getDefault(context: Context): DateFormat {
            val sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
            // OrderType.valueOf throws IllegalArgumentException for a stored name that matches no
            // constant. The dialog only ever stores orderType.name.
            return DateFormat(
                OrderType.valueOf(sharedPref.getString("dateOrder", null) ?: OrderType.DayMonthYear.name),
                sharedPref.getString("dateSeparator", null) ?: separators[0]
            )
        }

        /**
         * Lists every order with every separator, each as today's date, with the current one
         * checked. Tapping one stores it and closes the dialog.
         */
        fun showChooseDialog(context: Context, cancelable: Boolean) {
            // Orders form the outer loop and separators the inner one, so an item's index is order
            // index × 3 + separator index. For example MonthDayYear with "-" sits at 1 × 3 + 2 =
            // 5, out of nine items.
            val formats = OrderType.values().flatMap { order -> separators.map { DateFormat(order, it) } }
            val today = Date()
            // If the stored separator is not one of the three, indexOf gives -1 and no item starts
            // checked.
            AlertDialog.Builder(context)
                .setTitle("Date format")
                .setCancelable(cancelable)
                .setSingleChoiceItems(
                    formats.map { "${it.format(today)}  (${it.pattern})" }.toTypedArray(),
                    formats.indexOf(getDefault(context))
                ) { dialog, which ->
                    with(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()) {
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so a getDefault call made right after already sees the new
                        // choice.
                        putString("dateOrder", formats[which].orderType.name)
                        putString("dateSeparator", formats[which].separator)
                        apply()
                    }
                    // Closing here is the only way out when the dialog is not cancelable.
                    dialog.dismiss()
                }
                .show()
        }
    }
}
