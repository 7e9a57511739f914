/*
 * Lets the user pick a start date, with an optional time of day, and shift it forward or back by
 * years, months, weeks, days, hours and minutes, then shows the result in a dialog. Two pieces of
 * state drive everything: date1 holds the start, and stateButton holds the direction.
 * onViewCreated wires every tappable view to onClick and resets date1 through setDate1, which also
 * refreshes the start labels. onClick opens the picker, resets, flips the direction or calls
 * calculate, which reads the inputs and applies them to date1 in a fixed order.
 */
package com.pelmelio.dateagecalculator.ui.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.helper.DateFormat
import com.pelmelio.dateagecalculator.helper.Utils
import com.calcon.framework.ui.CalConFragment

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.LocalDateTime

class DateAddMinDurationFragment : CalConFragment(), View.OnClickListener {
    /**
     * Uses a 24-hour pattern with Locale.US so the digits stay ASCII on any device locale; it
     * formats both the start label and the time in the result.
     */
    private var simpleTimeFormat = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * Set to today at midnight, but onViewCreated overwrites it through setDate1 before anything
     * reads it.
     */
    private var date1: LocalDateTime = LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)

    /**
     * True means add and false means subtract; only calculate reads it, and only the add and
     * subtraction taps change it.
     */
    private var stateButton = true

    //------------------------------------------------------------------------------------------------
    private fun setDate1(value: LocalDateTime) {
        // Updates the field and both start labels together so they never disagree; requireView
        // throws if no view exists yet, so call this only after onCreateView.
        date1 = value
        requireView().findViewById<TextView>(R.id.start_date).text = DateFormat.getDefault(requireContext()).format(date1.toDate())
        requireView().findViewById<TextView>(R.id.start_time).text = simpleTimeFormat.format(date1.toDate())
    }

    //------------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_date_add_min_duration, container, false)
    }

    //------------------------------------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logSelect()

        // Every view in this list shares this fragment as its listener, and onClick tells them
        // apart by id.
        val clickableViews: List<View> = listOf(
            requireView().findViewById<ConstraintLayout>(R.id.layout_start),
            requireView().findViewById<TextView>(R.id.start_time),
            requireView().findViewById<TextView>(R.id.start_date),

            requireView().findViewById<ImageView>(R.id.reset_start),
            requireView().findViewById<Button>(R.id.calculate_button),

            requireView().findViewById<Button>(R.id.add),
            requireView().findViewById<Button>(R.id.subtraction),

            )

        clickableViews.forEach {
            it.setOnClickListener(this)
        }

        // The hour and minute inputs start hidden, and the checkbox listener below shows them only
        // while the time is included.
        val minutes = requireView().findViewById<EditText>(R.id.input_number_minutes)
        minutes.visibility = View.GONE

        val hours = requireView().findViewById<EditText>(R.id.input_number_hours)
        hours.visibility = View.GONE

        requireView().findViewById<CheckBox>(R.id.include_start_time).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<TextView>(R.id.start_time).visibility = if (isChecked) View.VISIBLE else View.GONE
            requireView().findViewById<EditText>(R.id.input_number_minutes).visibility = if (isChecked) View.VISIBLE else View.GONE
            requireView().findViewById<EditText>(R.id.input_number_hours).visibility = if (!isChecked) View.GONE else View.VISIBLE
        }

        // The saved state is ignored, so a recreated view starts again from today at midnight.
        setDate1(
            LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
        )
    }

    //------------------------------------------------------------------------------------------------
    override fun onClick(v: View) {
        when (v.id) {
            R.id.start_time, R.id.start_date, R.id.layout_start -> {
                // Passes the checkbox state along, and the picked value comes back through
                // setDate1 so the labels follow it.
                Utils.pickDateTime(requireActivity(), date1, requireView().findViewById<CheckBox>(R.id.include_start_time).isChecked) {
                    setDate1(it)
                }
            }
            R.id.reset_start -> {
                // Unchecking fires the change listener, which hides the time label and inputs, but
                // only if the box was checked; the date then goes back to today at midnight.
                requireView().findViewById<CheckBox>(R.id.include_start_time).isChecked = false
                setDate1(
                    LocalDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
                )
            }

            R.id.calculate_button -> {
                calculate()
            }

            R.id.add -> {
                // The active direction gets the filled background and white text, and the other
                // button gets the alternate drawable and black text.
                stateButton = true
                requireView().findViewById<Button>(R.id.add).setBackgroundResource(R.drawable.background_add)
                requireView().findViewById<Button>(R.id.subtraction).setBackgroundResource(R.drawable.background_less)
                requireView().findViewById<Button>(R.id.subtraction).setTextColor(resources.getColor(R.color.black))
                requireView().findViewById<Button>(R.id.add).setTextColor(resources.getColor(R.color.mdtp_white))
            }

            R.id.subtraction -> {
                // Mirrors the add branch with the roles swapped.
                stateButton = false
                requireView().findViewById<Button>(R.id.add).setBackgroundResource(R.drawable.background_add_false)
                requireView().findViewById<Button>(R.id.subtraction).setBackgroundResource(R.drawable.background_less_false)
                requireView().findViewById<Button>(R.id.subtraction).setTextColor(resources.getColor(R.color.mdtp_white))
                requireView().findViewById<Button>(R.id.add).setTextColor(resources.getColor(R.color.black))
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    private fun calculate() {
        // All six fields are parsed, and the date worked out, before the dialog is built. Text that
        // is not a whole number, or is outside Int range, or a date beyond Joda's range throws here
        // and shows only the toast, with no empty dialog left open.
        try {
            val include_start_time = requireView().findViewById<CheckBox>(R.id.include_start_time).isChecked

            val minutes = requireView().findViewById<EditText>(R.id.input_number_minutes).text.toString()
            // An empty field counts as 0, and so do the hidden minutes and hours without the time.
            val minuteCount = if (minutes.isEmpty() || !include_start_time) 0 else minutes.toInt()

            val hours = requireView().findViewById<EditText>(R.id.input_number_hours).text.toString()
            // A signed value such as "-3" parses, so a negative count reverses the chosen
            // direction for that unit.
            val hourCount = if (hours.isEmpty() || !include_start_time) 0 else hours.toInt()

            val days = requireView().findViewById<EditText>(R.id.input_number_days).text.toString()
            val dayCount = if (days.isEmpty()) 0 else days.toInt()

            val weeks = requireView().findViewById<EditText>(R.id.input_number_weeks).text.toString()
            val weekCount = if (weeks.isEmpty()) 0 else weeks.toInt()

            val months = requireView().findViewById<EditText>(R.id.input_number_months).text.toString()
            val monthCount = if (months.isEmpty()) 0 else months.toInt()

            val years = requireView().findViewById<EditText>(R.id.input_number_years).text.toString()
            val yearCount = if (years.isEmpty()) 0 else years.toInt()

            var resultDateTime: LocalDateTime

            // The time is zeroed unless it is included, then units are applied from largest to
            // smallest. The order matters because Joda clamps the day of the month: from Jan 30,
            // adding 1 month and 1 day gives Feb 28 and then Mar 1, while adding the day first
            // would give Jan 31 and then Feb 28.
            if (stateButton) {
                resultDateTime =
                    date1.withHourOfDay(if (include_start_time) date1.hourOfDay else 0)
                        .withMinuteOfHour(if (include_start_time) date1.minuteOfHour else 0).plusYears(yearCount)
                        .plusMonths(monthCount)
                        .plusWeeks(weekCount).plusDays(dayCount).plusHours(hourCount).plusMinutes(minuteCount)
            } else {
                // Subtraction uses the same order with the same clamping, so 2024-03-31 minus 1
                // month gives 2024-02-29.
                resultDateTime =
                    date1.withHourOfDay(if (include_start_time) date1.hourOfDay else 0)
                        .withMinuteOfHour(if (include_start_time) date1.minuteOfHour else 0).minusYears(yearCount)
                        .minusMonths(monthCount)
                        .minusWeeks(weekCount).minusDays(dayCount).minusHours(hourCount).minusMinutes(minuteCount)
            }

            // The dialog must be shown before its views can be looked up through
            // dialog.findViewById.
            val builder = AlertDialog.Builder(requireContext())
            builder.setView(R.layout.dialog_result_date_add_min_duration)
            builder.create()
            val dialog = builder.show()

            // The OK button only closes the dialog, and nothing else depends on it.
            dialog.findViewById<Button>(R.id.ok_button).setOnClickListener {
                dialog.dismiss()
            }

            // The date is formatted with the app's default format, and the time is appended only
            // when it was included, matching the start labels.
            var resultdateString =
                DateFormat.getDefault(requireContext()).format(resultDateTime.toDate())
            if (include_start_time) {
                resultdateString += " " + simpleTimeFormat.format(resultDateTime.toDate())
            }
            dialog.findViewById<TextView>(R.id.result_date).text = resultdateString

        } catch (e: IllegalArgumentException) {
            // NumberFormatException from toInt is a subclass of IllegalArgumentException, so
            // unparsable text lands here along with Joda's range errors.
            Toast.makeText(requireContext(), "Invalid amount", Toast.LENGTH_LONG).show()
        } catch (e: ArithmeticException) {
            // Counts that overflow during Joda's date arithmetic surface as ArithmeticException
            // and get the same message.
            Toast.makeText(requireContext(), "Invalid amount", Toast.LENGTH_LONG).show()
        }
    }
}
