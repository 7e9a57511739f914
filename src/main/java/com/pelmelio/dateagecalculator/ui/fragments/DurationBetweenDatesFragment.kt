/*
 * Lets the user pick a start and an end date, each with an optional time, and shows the span
 * between them in a result dialog. The fields date1 and date2 hold the chosen values, and
 * setDate1/setDate2 are the only writers that also refresh the matching date and time labels.
 * onViewCreated routes clicks on nine views to onClick, which opens the picker, resets a side or
 * runs calculate. calculate first puts the two values in order, then builds a text breakdown and
 * per-unit totals in an AlertDialog.
 */
package com.pelmelio.dateagecalculator.ui.fragments

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.helper.DateFormat
import com.pelmelio.dateagecalculator.helper.Utils
import com.calcon.framework.ui.CalConFragment
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDateTime
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Weeks
import org.joda.time.Years

class DurationBetweenDatesFragment : CalConFragment(), View.OnClickListener {
    /**
     * Locale.US fixes the time pattern's formatting regardless of the device locale; it is used
     * only for the time labels.
     */
    private var simpleTimeFormat = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * Both fields start at today's midnight; onViewCreated passes the same value through the
     * setters so the labels are filled as well.
     */
    private var date1 = LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
    private var date2 = LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
    /**
     * Keeps date1 and its two labels in step; requireView() throws if the fragment's view does not
     * exist, so this must only run after onCreateView.
     */
    private fun setDate1(value: LocalDateTime) {
        date1 = value
        requireView().findViewById<TextView>(R.id.start_date).text =  DateFormat.getDefault(requireContext()).format(value.toDate())
        requireView().findViewById<TextView>(R.id.start_time).text =  simpleTimeFormat.format(value.toDate())
    }
    private fun setDate2(value: LocalDateTime) {
        date2 = value
        requireView().findViewById<TextView>(R.id.end_date).text =  DateFormat.getDefault(requireContext()).format(value.toDate())
        requireView().findViewById<TextView>(R.id.end_time).text =  simpleTimeFormat.format(value.toDate())
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_duration_between_dates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logSelect()

        // All nine views share this fragment as their listener, and onClick tells them apart by
        // view id.
        for (button in listOf(
            requireView().findViewById<Button>(R.id.calculate_button),
            requireView().findViewById<ConstraintLayout>(R.id.layout_start),
            requireView().findViewById<TextView>(R.id.start_time),
            requireView().findViewById<TextView>(R.id.start_date),
            requireView().findViewById<ConstraintLayout>(R.id.layout_end),
            requireView().findViewById<TextView>(R.id.end_time),
            requireView().findViewById<TextView>(R.id.end_date),
            requireView().findViewById<ImageView>(R.id.reset_start),
            requireView().findViewById<ImageView>(R.id.reset_end)
        )) {
            button.setOnClickListener(this)
        }
        setDate1(LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0))
        setDate2(LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0))
        // The checkbox only shows or hides the time label; it does not change the stored time,
        // which is still used by calculate.
        requireView().findViewById<CheckBox>(R.id.include_start_time).setOnCheckedChangeListener{_, value ->
            requireView().findViewById<TextView>(R.id.start_time).visibility = if (value) View.VISIBLE else View.GONE
        }
        requireView().findViewById<CheckBox>(R.id.include_end_time).setOnCheckedChangeListener{_, value ->
            requireView().findViewById<TextView>(R.id.end_time).visibility = if (value) View.VISIBLE else View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_start, R.id.start_time, R.id.start_date -> {
                // The current value and the checkbox state go to the picker, and its callback
                // stores the result through setDate1 so the labels update too.
                Utils.pickDateTime(requireActivity(), date1, requireView().findViewById<CheckBox>(R.id.include_start_time).isChecked) {
                    setDate1(it)
                }
            }
            R.id.layout_end, R.id.end_time, R.id.end_date -> {
                Utils.pickDateTime(requireActivity(), date2, requireView().findViewById<CheckBox>(R.id.include_end_time).isChecked) {
                    setDate2(it)
                }
            }
            R.id.reset_start -> {
                // Unchecking fires the listener above, which hides the start time label before the
                // date goes back to today's midnight.
                requireView().findViewById<CheckBox>(R.id.include_start_time).isChecked = false
                setDate1(LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0))
            }
            R.id.reset_end -> {
                requireView().findViewById<CheckBox>(R.id.include_end_time).isChecked = false
                setDate2(LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0))
            }
            R.id.calculate_button -> calculate()

        }
    }

    private fun calculate() {
        // Keep the earlier date as the start
        if (date2.isBefore(date1)) {
            // The swap goes through both setters so the labels show the new order, for example a
            // start of 5 March and an end of 1 March become 1 March to 5 March.
            val tempDate = date1
            setDate1(date2)
            setDate2(tempDate)
        }
        // Indices: 0 days, 1 months, 2 years, 3 hours, 4 minutes
        val differenceBetweenTwoDates = Utils.differenceBetweenDates(date1.toDate(), date2.toDate())
        // Once a larger unit is added, every smaller unit follows even if it is zero, while
        // leading zero units are skipped. For example, years 1 and minutes 5 with the rest zero
        // gives "1 years 0 months 0 days 0 hours 5 minutes ", and days 3 alone gives "3 days 0
        // hours 0 minutes ". The string keeps a trailing space.
        var bdString = ""
        if (differenceBetweenTwoDates[2] != 0L) {
            bdString = differenceBetweenTwoDates[2].toString() + " years "
        }
        if (differenceBetweenTwoDates[1] != 0L || bdString.length > 0) {
            bdString += differenceBetweenTwoDates[1].toString() + " months "
        }
        if (differenceBetweenTwoDates[0] != 0L || bdString.length > 0) {
            bdString += differenceBetweenTwoDates[0].toString() + " days "
        }

        if (differenceBetweenTwoDates[3] != 0L || bdString.length > 0) {
            bdString += differenceBetweenTwoDates[3].toString() + " hours "
        }
        if (differenceBetweenTwoDates[4] != 0L || bdString.length > 0) {
            bdString += differenceBetweenTwoDates[4].toString() + " minutes "
        }
        // The string is empty only when all five parts are zero.
        if (bdString.isEmpty()) {
            bdString = "Dates are the same."
        }
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setView(R.layout.dialog_result_duration_between_date)
        alertDialog.create()
        // The result views are looked up on the dialog returned by show(), because the layout
        // passed to setView is inflated when the dialog is created.
        val dialog = alertDialog.show()
        dialog.findViewById<Button>(R.id.ok_button).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.duration).text = bdString
        // Converting to Long before multiplying keeps 60 × minutes in Long range. Seconds come
        // from whole minutes, so 90 minutes shows 5400 seconds.
        val totalMinutes = Minutes.minutesBetween(date1, date2).minutes.toLong()
        dialog.findViewById<TextView>(R.id.total_seconds).text = (60 * totalMinutes).toString()
        dialog.findViewById<TextView>(R.id.total_minutes).text = totalMinutes.toString()
        // Each Joda between call counts only whole units from date1 to date2, independently of the
        // breakdown above, so 47 hours shows 1 day.
        dialog.findViewById<TextView>(R.id.total_hours).text = Hours.hoursBetween(date1, date2).hours.toString()
        dialog.findViewById<TextView>(R.id.total_days).text = Days.daysBetween(date1, date2).days.toString()
        dialog.findViewById<TextView>(R.id.total_weeks).text = Weeks.weeksBetween(date1, date2).weeks.toString()
        dialog.findViewById<TextView>(R.id.total_months).text = Months.monthsBetween(date1, date2).months.toString()
        dialog.findViewById<TextView>(R.id.total_years).text = Years.yearsBetween(date1, date2).years.toString()
    }
}
