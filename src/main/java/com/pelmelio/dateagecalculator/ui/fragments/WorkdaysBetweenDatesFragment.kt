/*
 * Lets the user pick a start and end date, tick which weekdays count as working days and keep a
 * list of holidays, then walks the range one day at a time and shows the totals in a dialog. Both
 * date properties refresh their label whenever they are assigned, so resets and picks update the
 * screen through the setters. Clicks from every interactive view go through one onClick. Holidays
 * are held by HolidayAdapter, loaded in onResume and saved in onPause, and calculate reads them
 * for each day.
 */
package com.pelmelio.dateagecalculator.ui.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.helper.DateFormat
import com.pelmelio.dateagecalculator.helper.Utils
import com.pelmelio.dateagecalculator.ui.adapter.HolidayAdapter
import com.calcon.framework.ui.CalConFragment
import java.util.Calendar
import org.joda.time.LocalDate

class WorkdaysBetweenDatesFragment : CalConFragment(), View.OnClickListener {

    /**
     * The setter dereferences the view, so it may only run while the view exists; the initializer
     * sets the field without calling the setter.
     */
    private var date1 = LocalDate()
        set(value) {
            field = value
            view!!.findViewById<TextView>(R.id.start_date).text =
                DateFormat.getDefault(requireContext()).format(value.toDate())
        }

    private var date2 = LocalDate()
        set(value) {
            field = value
            view!!.findViewById<TextView>(R.id.end_date).text =
                DateFormat.getDefault(requireContext()).format(value.toDate())
        }
    private lateinit var holidayAdapter: HolidayAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_workdays_between_dates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logSelect()

        listOf(
            view.findViewById<Button>(R.id.calculate_button),
            view.findViewById<ConstraintLayout>(R.id.layout_start),
            view.findViewById<TextView>(R.id.start_date),
            view.findViewById<ConstraintLayout>(R.id.layout_end),
            view.findViewById<TextView>(R.id.end_date),
            view.findViewById<ImageView>(R.id.add_holiday),
            view.findViewById<ImageView>(R.id.reset_start),
            view.findViewById<ImageView>(R.id.reset_end),
        ).forEach {
            it.setOnClickListener(this)
        }
        // Assigning again here runs the setters, so both labels show today's date when the view
        // first appears.
        date1 = LocalDate()
        date2 = LocalDate()

        view.findViewById<RecyclerView>(R.id.recycle_view).apply {
            layoutManager = LinearLayoutManager(requireContext())

            // calculate, onPause and onResume all use this lateinit adapter. onResume runs after
            // onViewCreated, so the adapter exists before loadHolidays is called.
            holidayAdapter = HolidayAdapter(requireActivity())
            adapter = holidayAdapter

            holidayAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.add_holiday -> {
                holidayAdapter.showAddHolidayDialog()
            }
            R.id.reset_start -> {
                date1 = LocalDate()
            }
            R.id.reset_end -> {
                date2 = LocalDate()
            }
            R.id.layout_start, R.id.start_date -> {

                // The callback assigns through the setter, so the label follows the picked date.
                Utils.pickADate(requireActivity(), date1) {
                    date1 = it
                }
            }
            R.id.layout_end, R.id.end_date -> {
                Utils.pickADate(requireActivity(), date2) {
                    date2 = it
                }
            }
            R.id.calculate_button -> {
                calculate()
            }
        }
    }

    /**
     * Example: start on a Monday, end on the Wednesday of the same week, with both include boxes
     * unchecked. d1 begins on Tuesday, which is counted, and the loop stops on reaching Wednesday,
     * so the total is 1.
     */
    private fun calculate() {
        // day is counted from 0
        val days = listOf(
            view!!.findViewById<CheckBox>(R.id.monday),
            view!!.findViewById<CheckBox>(R.id.tuesday),
            view!!.findViewById<CheckBox>(R.id.wednesday),
            view!!.findViewById<CheckBox>(R.id.thursday),
            view!!.findViewById<CheckBox>(R.id.friday),
            view!!.findViewById<CheckBox>(R.id.saturday),
            view!!.findViewById<CheckBox>(R.id.sunday)
        ).map { it.isChecked }
        // d1 is advanced in place as the loop cursor, while d2 stays fixed as the bound.
        val d1 = with(Utils) { date1.toCalendar() }
        val d2 = with(Utils) { date2.toCalendar() }

        val isInclusiveStart =
            view!!.findViewById<CheckBox>(R.id.include_start_date).isChecked
        // Skipping the start moves d1 forward one day. If the start equals the end, d1 then passes
        // d2, the loop never runs and every total is 0. An end before the start also gives all
        // zeros.
        if (!isInclusiveStart) {
            d1.add(Calendar.DATE, 1)
        }

        // start from d1

        var workingDays = 0
        var nonWorkingDays = 0

        var totalHoliday = 0

        var totalDays = 0
        while (d1 <= d2) {
            // When the end date is excluded, the loop stops on reaching d2 before counting it.
            val isInclusiveEnd = view!!.findViewById<CheckBox>(R.id.include_end_date).isChecked
            if (!isInclusiveEnd) {
                if (d1 == d2) break
            }
            // keep checking for holiday
            totalDays++
            var isHoliday = false

            holidayAdapter.holidays.forEach {
                // A day counts once, however many holidays fall on it.
                if (isHoliday) return@forEach
                // An entry matches when its date converted to a Date has the same millisecond time
                // as d1. Otherwise it matches only when second is false and the day and month
                // agree, in any year.
                if (it.first.toDate().time != d1.time.time) {
                    if (it.second!!) return@forEach
                    if (it.first.dayOfMonth != d1.get(Calendar.DAY_OF_MONTH)) return@forEach
                    // Joda months start at 1, Calendar months at 0
                    if (it.first.monthOfYear != d1.get(Calendar.MONTH) + 1) return@forEach
                }
                // A holiday counts as non-working and is never checked against the weekday boxes,
                // so a Sunday holiday adds to totalHoliday.
                nonWorkingDays++
                totalHoliday++
                isHoliday = true
                // This only leaves the current lambda call; the remaining holidays are skipped
                // by the check above.
                return@forEach
            }
            // Calendar numbers Sunday as 1 through Saturday as 7. So Monday gives (2+5)%7 = 0,
            // Saturday gives (7+5)%7 = 5 and Sunday gives (1+5)%7 = 6, matching the order of the
            // checkbox list.
            if (!isHoliday) {


                // Monday maps to index 0, Sunday to index 6
                if (days[(d1.get(Calendar.DAY_OF_WEEK) + 5) % 7])
                    workingDays++
                else {
                    nonWorkingDays++
                }
            }
            d1.add(Calendar.DATE, 1)
        }
        val builder = AlertDialog.Builder(requireContext())
        builder.apply {
            setView(R.layout.dialog_result_workdays_between_dates)
        }
        builder.create()
        val dialog = builder.show()
        // The result views are looked up only after show(), once the dialog has inflated its
        // layout.
        dialog.findViewById<Button>(R.id.ok_button).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.input_total_days).text = "$totalDays"
        dialog.findViewById<TextView>(R.id.input_working_days).text = "$workingDays"
        dialog.findViewById<TextView>(R.id.input_non_working_days).text = "$nonWorkingDays"
        dialog.findViewById<TextView>(R.id.number_holiday).text = "$totalHoliday"
    }

    override fun onPause() {
        super.onPause()
        // The holidays are saved when the fragment pauses, so edits made in the dialog persist
        // until the next onResume loads them.
        holidayAdapter.saveHolidays()
    }

    override fun onResume() {
        super.onResume()
        holidayAdapter.loadHolidays()
    }
}
