/*
 * Lets the user enter today's date and a birth date, three boxes each, then shows the age, life
 * totals in several units, zodiac signs, the time left until the next birthday and a list of the
 * next ten birthdays. Six role fields (day, month and year for each date) are bound by
 * setDateFormat to the positional boxes today1–3 and birth1–3. Code that reads by role therefore
 * works in any display order, while the focus rules in setFocusListeners work by position.
 * onViewCreated fills today from the clock and the birth date from the value onDestroy stored,
 * then runs calculate. The picker and calculate buttons go through onClick, and calculate depends
 * on birthAdapter, which only onViewCreated creates.
 */
package com.pelmelio.dateagecalculator.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.helper.DateFormat
import com.pelmelio.dateagecalculator.helper.Utils
import com.pelmelio.dateagecalculator.ui.adapter.BirthAdapter
import com.calcon.framework.ui.CalConFragment
import com.calcon.framework.utils.Utils as FrameworkUtils
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.Months
import org.joda.time.Weeks
import org.joda.time.Years
import java.util.ArrayList
import java.util.Calendar

class AgeCalculatorFragment : CalConFragment(), View.OnClickListener {
    /**
     * Created in onViewCreated over an empty list. calculate clears and refills that list in place
     * and asserts this is non-null, so calculate must not run before the view exists.
     */
    private var birthAdapter: BirthAdapter? = null
    /**
     * Set only by setDateFormat. The focus conditions read it each time they are evaluated, not
     * when they are installed.
     */
    private lateinit var mDateFormat: DateFormat

     /**
      * Role fields: each names the box that holds that part of the date, not a fixed position.
      * They start in day-month-year order, and setDateFormat reassigns them when the display order
      * changes.
      */
     private lateinit var todayDay: EditText
    private lateinit var todayMonth: EditText
    private lateinit var todayYear: EditText
    private lateinit var birthDay: EditText
    private lateinit var birthMonth: EditText
    private lateinit var birthYear: EditText

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?) : View? {
         return inflater.inflate(R.layout.fragment_age_calculator, container, false)
    }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
         super.onViewCreated(view, savedInstanceState)
               // The adapter's item list is kept inside the adapter so calculate can clear and
               // refill it later without creating a new adapter.
               birthAdapter = requireContext()
                .let { it ->
                    val items = ArrayList<BirthAdapter.UpcomingBirthday>()
                    (BirthAdapter(it, items)).also {
                        with(requireView().findViewById<ListView>(R.id.list)) {
                            adapter = it
                        }
                    }
                }

        // Both picker icons and the calculate button share onClick, which dispatches on the view
        // id.
        listOf<View>(
            requireView().findViewById<ImageView>(R.id.picker_date_button),
            requireView().findViewById<ImageView>(R.id.picker_date_birth_button),
            requireView().findViewById<Button>(R.id.calculate_button),

        ).forEach { it.setOnClickListener(this) }

        todayDay =  view.findViewById(R.id.today1)
        todayMonth = view.findViewById(R.id.today2)
        todayYear =  view.findViewById(R.id.today3)
        birthDay =  view.findViewById(R.id.birth1)
        birthMonth = view.findViewById(R.id.birth2)
        birthYear =  view.findViewById(R.id.birth3)

        setFocusListeners()

        // Calendar.MONTH is zero-based, so 1 is added: March gives 2 and is shown as 3. The
        // positional ids are used directly, which matches the day-month-year binding at this
        // point.
        Calendar.getInstance().let {
          requireView().findViewById<EditText>(R.id.today1).setText(it.get(Calendar.DATE).toString())
          requireView().findViewById<EditText>(R.id.today2).setText((it.get(Calendar.MONTH) + 1).toString())
          requireView().findViewById<EditText>(R.id.today3).setText((it.get(Calendar.YEAR)).toString())
        }

        // Restores the birth date saved by onDestroy into the positional birth boxes.
        Utils.getRecentDate(requireContext()) { day, month, year ->
            requireView().findViewById<EditText>(R.id.birth1).setText(day.toString())
            requireView().findViewById<EditText>(R.id.birth2).setText(month.toString())
            requireView().findViewById<EditText>(R.id.birth3).setText(year.toString())
        }

        // Runs once with the filled-in dates so results show without a button press; any failure
        // is caught inside calculate.
        calculate()
    }

    override fun onResume() {
        super.onResume()
        logSelect()
    }

   

    // Share the entered birthday and the calculated age.
     fun shareCalculation() {
        try {
            val shareText = StringBuilder()
            shareText.append("My birthday is ")
                .append(birthDay.text.toString().toInt()).append(".")
                .append(birthMonth.text.toString().toInt()).append(".")
                .append(birthYear.text.toString().toInt())
                .appendLine(".")
                .append("I am ")
                .append((requireView().findViewById<TextView>(R.id.age_years)).text.toString().toInt())
                .append(" years, ")
                .append((requireView().findViewById<TextView>(R.id.age_months)).text.toString().toInt())
                .append(" months and ")
                .append((requireView().findViewById<TextView>(R.id.age_days)).text.toString().toInt())
                .append(" days old.")

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"

            shareIntent.putExtra(Intent.EXTRA_TEXT,
                shareText.toString().trimMargin()
            )
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_using)))
        } catch (e: Exception) {
            Toast.makeText(context,
                "Please enter your birthday and press calculate!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves the birth date for the getRecentDate call in onViewCreated. If any box does not
        // parse as an integer, nothing is saved and the exception is ignored.
        try{
            Utils.saveRecentDate(requireContext(),birthDay.text.toString().toInt(), birthMonth.text.toString().toInt(), birthYear.text.toString().toInt())

        }catch (_:Exception){}
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        // In the shown code this is the only caller of setDateFormat, and so the place where
        // mDateFormat gets its value.
        setDateFormat(DateFormat.getDefault(requireContext()))
    }

    /**
     * Switches the date boxes to a new order and separator while keeping each entered value
     * attached to its role.
     */
    fun setDateFormat(dateFormat: DateFormat) {
        mDateFormat = dateFormat
        // Values are read through the old role bindings before rebinding; reading them afterwards
        // would take them from the wrong positions.
        val todayDate1 = todayDay.text.toString()
        val todayDate2 = todayMonth.text.toString()
        val todayDate3 = todayYear.text.toString()
        val birthDate1 = birthDay.text.toString()
        val birthDate2 = birthMonth.text.toString()
        val birthDate3 = birthYear.text.toString()

        listOf(
            requireView().findViewById<TextView>(R.id.separator1),
            requireView().findViewById<TextView>(R.id.separator2),
            requireView().findViewById<TextView>(R.id.separator3),
            requireView().findViewById<TextView>(R.id.separator4)
        ).forEach { it.text = dateFormat.separator }

        // Maps roles to positions. For MonthDayYear, for example, the day goes to the second box
        // and the month to the first.
        when(dateFormat.orderType) {
            DateFormat.OrderType.DayMonthYear ->  {
                todayDay =  requireView().findViewById(R.id.today1)
                todayMonth = requireView().findViewById(R.id.today2)
                todayYear =  requireView().findViewById(R.id.today3)
                birthDay =  requireView().findViewById(R.id.birth1)
                birthMonth = requireView().findViewById(R.id.birth2)
                birthYear =  requireView().findViewById(R.id.birth3)
            }

            DateFormat.OrderType.MonthDayYear -> {
                todayDay = requireView().findViewById(R.id.today2)
                todayMonth =  requireView().findViewById(R.id.today1)
                todayYear =  requireView().findViewById(R.id.today3)
                birthDay = requireView().findViewById(R.id.birth2)
                birthMonth =  requireView().findViewById(R.id.birth1)
                birthYear =  requireView().findViewById(R.id.birth3)
            }

            else  -> {
                todayDay = requireView().findViewById(R.id.today3)
                todayMonth = requireView().findViewById(R.id.today2)
                todayYear =  requireView().findViewById(R.id.today1)
                birthDay = requireView().findViewById(R.id.birth3)
                birthMonth =  requireView().findViewById(R.id.birth2)
                birthYear =  requireView().findViewById(R.id.birth1)
            }
        }

        // Writing the saved values back through the new bindings moves them. Going from
        // day-month-year to month-day-year, a day of 25 in the first box ends up in the second.
        todayDay.setText(todayDate1)
        todayMonth.setText(todayDate2)
        todayYear.setText(todayDate3)

        birthDay.setText(birthDate1)
        birthMonth.setText(birthDate2)
        birthYear.setText(birthDate3)

        // Hints follow the roles, so each box shows the hint for its new content.
        todayDay.hint = "dd"
        todayMonth.hint = "MM"
        todayYear.hint = "yyyy"

        birthDay.hint = "dd"
        birthMonth.hint = "MM"
        birthYear.hint = "yyyy"

        // Reinstalls the advance rules on the positional boxes; each rule checks mDateFormat when
        // it runs.
        setFocusListeners()
    }

    /**
     * Recomputes every result from the six boxes. Any exception, including one from validateDate
     * on a bad date, is printed and stops the run, so later results keep their previous values.
     */
    fun calculate(){
        try {
            FrameworkUtils.hideKeyboard(requireActivity())
            val todayDate: LocalDate = Utils.validateDate(todayDay, todayMonth, todayYear,
                requireView().findViewById<TextView>(R.id.today_date_name))
            val birthDate: LocalDate = Utils.validateDate(birthDay, birthMonth, birthYear,
                requireView().findViewById<TextView>(R.id.birth_date_name))

            // Set zodiac signs
            requireView().findViewById<TextView>(R.id.western_zodiac)
                .text = Utils.getWesternZodiac(birthDate.dayOfMonth, birthDate.monthOfYear)
            requireView().findViewById<TextView>(R.id.chinese_zodiac)
                .text = Utils.getChineseZodiac(birthDate.dayOfMonth, birthDate.monthOfYear, birthDate.year)

             // Calculate age
             Utils.differenceBetweenDates(birthDate.toDate(), todayDate.toDate()).let {
                 // The difference array holds days at index 0, months at 1 and years at 2, as
                 // these assignments read it.
                 requireView().findViewById<TextView>(R.id.age_years)
                     .text = it[2].toString()
                 requireView().findViewById<TextView>(R.id.age_months)
                     .text = it[1].toString()
                 requireView().findViewById<TextView>(R.id.age_days)
                     .text = it[0].toString()
             }

             // Calculate duration of life in seconds, minutes, hours, days, weeks, months, and years
             val hours = Hours.hoursBetween(birthDate, todayDate).hours.toLong()
             // Hours are widened to Long before multiplying so seconds cannot overflow Int.
             // Seventy years is about 613,620 hours, or 2,209,032,000 seconds, which is above
             // Int's 2,147,483,647.
             val minutes = 60 * hours
             val seconds = 60 * minutes
              requireView().
                findViewById<TextView>(R.id.total_seconds).text = seconds.toString()
              requireView().
                findViewById<TextView>(R.id.total_minutes).text = minutes.toString()
              requireView().
                findViewById<TextView>(R.id.total_hours).text = hours.toString()
              // Joda's between methods count whole units only, so partial weeks, months and years
              // are dropped.
              requireView().
                findViewById<TextView>(R.id.total_days).text =
                Days.daysBetween(birthDate, todayDate).days.toString()
              requireView().
                findViewById<TextView>(R.id.total_weeks).text =
                    Weeks.weeksBetween(birthDate, todayDate).weeks.toString()
              requireView().
                findViewById<TextView>(R.id.total_months).text =
                Months.monthsBetween(birthDate, todayDate).months.toString()
              requireView().
                findViewById<TextView>(R.id.total_years).text =
                Years.yearsBetween(birthDate, todayDate).years.toString()

            // Calculate date and age on next birthday
            var nextBirthDate = LocalDate(birthDate)

            // A 29 February birthday only recurs every four years
            val advanceNextBirthDate = {
                nextBirthDate = if (birthDate.dayOfMonth().get() == 29 &&
                    birthDate.monthOfYear().get() == 2)
                    nextBirthDate.plusYears(4)
                else
                    nextBirthDate.plusYears(1)
            }

            // Steps forward from the birth date until the date is no longer before today. If today
            // is the birthday, the loop stops at today and the remaining time is zero. For a 29
            // February birth the step is four years, e.g. 2000-02-29, 2004-02-29, 2008-02-29. The
            // lambda reassigns the captured nextBirthDate, so the list below continues from here.
            while (nextBirthDate.isBefore(todayDate)) {
                advanceNextBirthDate()
            }

            // Calculate time (years, months and days) remaining until next birthday
              Utils.differenceBetweenDates(todayDate.toDate(), nextBirthDate.toDate()).let { yearsMonthsDays ->
                  // Show years in next birthday only if is greater than 0
                    requireView().
                        findViewById<TextView>(R.id.label_years_next_birth).visibility =
                        if (yearsMonthsDays[2] == 0L) View.GONE else View.VISIBLE
                    // The years label above and this value are both hidden when the remaining
                    // years are zero; months and days are always shown.
                    requireView().
                        findViewById<TextView>(R.id.years_next_birth).visibility =
                        if (yearsMonthsDays[2] == 0L) View.GONE else View.VISIBLE

                    requireView().
                        findViewById<TextView>(R.id.years_next_birth).text =
                        yearsMonthsDays[2].toString()
                    requireView().
                        findViewById<TextView>(R.id.months_next_birth).text =
                        yearsMonthsDays[1].toString()
                    requireView().
                        findViewById<TextView>(R.id.days_next_birth).text =
                        yearsMonthsDays[0].toString()
               }


           // Fill upcoming birth dates on the list
           birthAdapter!!.let {
               // Runs after the remaining-time step because each loop pass advances nextBirthDate.
               // The first entry is the next birthday itself, followed by nine more.
               it.items.clear()
               for (i in 0 until 10) {
                   it.items.add(
                       BirthAdapter.UpcomingBirthday(
                           Utils.simpleDateFormat.format(nextBirthDate.toDate()),
                           Utils.dayNameFormat.format(nextBirthDate.toDate())
                       )
                   )
                   // Advances by the same one- or four-year step used above.
                   advanceNextBirthDate()
               }
               // The adapter is notified after all ten rows are added, and the list height is
               // updated only after that.
               it.notifyDataSetChanged()
               FrameworkUtils.updateListViewHeight(requireView().findViewById<ListView>(R.id.list))
           }
        } catch (e: Exception) {
            e.printStackTrace()
        }
     }

     /**
      * The pickers receive role fields, so the chosen date lands in the right boxes for the
      * current order.
      */
     override fun onClick(v: View) {
        when(v.id) {
          R.id.picker_date_button ->
              Utils.pickADate(requireActivity(), todayDay, todayMonth, todayYear,
                  requireView().findViewById<TextView>(R.id.today_date_name))
          R.id.picker_date_birth_button ->
              Utils.pickADate(requireActivity(), birthDay, birthMonth, birthYear,
                  requireView().findViewById<TextView>(R.id.birth_date_name))
          R.id.calculate_button -> calculate()
         }
      }

       /**
        * Installs a rule on each positional box that decides when focus moves to the next box.
        * Each rule checks mDateFormat to know which part sits at that position. A year needs four
        * digits and a day or month two. A first digit that no two-digit day (above 3) or month
        * (above 1) can start with moves on at once, e.g. typing 5 in a day box.
        */
       private fun setFocusListeners() {
           // Position one holds the year in YearMonthDay, the month in MonthDayYear and the day in
           // DayMonthYear.
           Utils.setNextFocusCondition(
               requireView().findViewById<EditText>(R.id.today1),
               requireView().findViewById<EditText>(R.id.today2)
           ) { editable ->
               (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && editable.length >= 4) ||
                       (mDateFormat.orderType != DateFormat.OrderType.YearMonthDay && editable.length >= 2) ||
                       (mDateFormat.orderType == DateFormat.OrderType.MonthDayYear && editable.subSequence(0, 1).toString()
                           .toInt() > 1) ||
                       (mDateFormat.orderType == DateFormat.OrderType.DayMonthYear && editable.subSequence(0, 1).toString()
                           .toInt() > 3)
           }

           // Position two holds the month, except in MonthDayYear, where it holds the day.
           Utils.setNextFocusCondition(
               requireView().findViewById<EditText>(R.id.today2),
               requireView().findViewById<EditText>(R.id.today3)
           ) { editable ->
               editable.length >= 2 ||
                       (mDateFormat.orderType == DateFormat.OrderType.MonthDayYear && editable.subSequence(0, 1).toString()
                           .toInt() > 3) ||
                       (mDateFormat.orderType != DateFormat.OrderType.MonthDayYear && editable.subSequence(0, 1).toString()
                           .toInt() > 1)
           }

           // Position three holds the year, except in YearMonthDay, where it holds the day; a full
           // entry here moves focus to the first birth box.
           Utils.setNextFocusCondition(
               requireView().findViewById<EditText>(R.id.today3),
               requireView().findViewById<EditText>(R.id.birth1)
           ) { editable ->
               (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && editable.length >= 2) ||
                       (mDateFormat.orderType != DateFormat.OrderType.YearMonthDay && editable.length >= 4) ||
                       (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && editable.subSequence(0, 1).toString()
                           .toInt() > 3)
           }

           // The birth boxes use the same rules as the today boxes at the same positions.
           Utils.setNextFocusCondition(
               requireView().findViewById<EditText>(R.id.birth1),
               requireView().findViewById<EditText>(R.id.birth2)
           ) { editable ->
               (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && editable.length >= 4) ||
                       (mDateFormat.orderType != DateFormat.OrderType.YearMonthDay && editable.length >= 2) ||
                       (mDateFormat.orderType == DateFormat.OrderType.MonthDayYear && editable.subSequence(0, 1).toString()
                           .toInt() > 1) ||
                       (mDateFormat.orderType == DateFormat.OrderType.DayMonthYear && editable.subSequence(0, 1).toString()
                           .toInt() > 3)
           }

           Utils.setNextFocusCondition(
               requireView().findViewById<EditText>(R.id.birth2),
               requireView().findViewById<EditText>(R.id.birth3)
           ) { editable ->
               editable.length >= 2 ||
                       (mDateFormat.orderType == DateFormat.OrderType.MonthDayYear && editable.subSequence(0, 1).toString()
                           .toInt() > 3) ||
                       (mDateFormat.orderType != DateFormat.OrderType.MonthDayYear && editable.subSequence(0, 1).toString()
                           .toInt() > 1)
           }

           // After the last birth box, focus is handed to a new View that is not placed in the
           // layout.
           Utils.setNextFocusCondition(
               requireView().findViewById<EditText>(R.id.birth3),
               View(requireContext())
           ) { editable ->
               (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && editable.length >= 2) ||
                       (mDateFormat.orderType != DateFormat.OrderType.YearMonthDay && editable.length >= 4) ||
                       (mDateFormat.orderType == DateFormat.OrderType.YearMonthDay && editable.subSequence(0, 1).toString()
                           .toInt() > 3)
           }
       }
}
