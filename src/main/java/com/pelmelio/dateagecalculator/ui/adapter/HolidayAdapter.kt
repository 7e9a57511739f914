/*
 * Keeps a list of holiday dates, each flagged as one-time or annual, shows them in a RecyclerView,
 * and stores them as JSON under "holidays" in the "prefs" shared preferences. Rows are added
 * through showAddHolidayDialog, which asks for the kind and then for a date. Rows are removed
 * through a confirmed tap on the delete icon, and loadHolidays replaces the whole list. Changes
 * stay in memory until saveHolidays is called. Every change works on the holidays list and then
 * calls notifyDataSetChanged.
 */
package com.pelmelio.dateagecalculator.ui.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.helper.DateFormat
import com.pelmelio.dateagecalculator.helper.GsonUtils
import com.pelmelio.dateagecalculator.helper.Utils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.joda.time.LocalDate

class HolidayAdapter (
    private var activity: Activity
) : RecyclerView.Adapter<HolidayAdapter.ViewHolder>() {
    // second is true for a one-time holiday, false for an annual one
    var holidays: ArrayList<Pair<LocalDate, Boolean>>

    init {
        holidays = ArrayList()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.item_holiday, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val date: Pair<LocalDate, Boolean> = holidays[position]
        var textView: TextView = viewHolder.itemView.findViewById(R.id.type_date)
        // For example, a pair of (date, true) shows "One-time holiday".
        textView.text = if (date.second) "One-time holiday" else "Annual holiday"
        textView = viewHolder.itemView.findViewById(R.id.holiday_date)
        // The Joda LocalDate is turned into a java.util.Date so the formatter from
        // DateFormat.getDefault can print it.
        textView.text = DateFormat.getDefault(activity).format(date.first.toDate())
        val imageView: ImageView = viewHolder.itemView.findViewById(R.id.image_delete)
        // A new listener is set on every bind and replaces the one left on the recycled row.
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setTitle("Delete Holiday")
                builder.setMessage("Are you sure?")
                builder.setCancelable(true)
                builder.setNegativeButton(
                    "NO"
                ) { di, i -> di.cancel() }
                builder.setPositiveButton("YES", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // The position is read from the holder when YES is pressed, not captured
                        // at bind time. It therefore follows the row that holder shows at that
                        // moment.
                        holidays.removeAt(viewHolder.adapterPosition)
                        // The removal is not saved here; it is only stored once saveHolidays runs.
                        notifyDataSetChanged()
                    }
                })
                builder.create().show()
            }
        })
    }

    override fun getItemCount(): Int {
        return holidays.size
    }

    fun saveHolidays() {
        // The file name "prefs" and the key "holidays" must match the ones that loadHolidays
        // reads.
        val preferences: SharedPreferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preferences.edit()
        // LocalDate needs the registered serializer, because Gson cannot write it on its own.
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(LocalDate::class.java, Utils.LocalDateSerializer())
            .create()
        val holidaysJson: String = gson.toJson(holidays)
        editor.putString("holidays", holidaysJson)
        editor.apply()
    }

    fun loadHolidays() {
        val preferences: SharedPreferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // Falls back to "" when nothing has been saved yet. Whatever comes back goes to
        // GsonUtils.parseHolidays, and a null result leaves the current list as it is.
        val holidayString: String? = preferences.getString("holidays", "")
        if (holidayString != null) {
            val list = GsonUtils.parseHolidays(holidayString)
            // Copying into a new ArrayList gives the adapter its own mutable list, separate from
            // the parsed one.
            if (list != null) holidays = ArrayList(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Negative maps to one-time (true) and positive to annual (false). Each opens a date picker
     * that starts at today and appends the picked date to the end of the list.
     */
    fun showAddHolidayDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Add Holiday")
        builder.setMessage("Is this holiday a one-time holiday? \nOr does it reoccur annually?")
        builder.setCancelable(true)
        builder.setNegativeButton("ONE-TIME", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                // In Joda, LocalDate() is today's date in the default time zone.
                Utils.pickADate(activity, LocalDate()) { pickedDate: LocalDate ->
                    holidays.add(Pair(pickedDate, true))
                    notifyDataSetChanged()
                }
            }
        })
        builder.setPositiveButton("ANNUAL", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                Utils.pickADate(activity, LocalDate()) { pickedDate: LocalDate ->
                    holidays.add(Pair(pickedDate, false))
                    notifyDataSetChanged()
                }
            }
        })
        builder.setNeutralButton("CANCEL", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
            }
        })
        builder.create().show()
    }

    /**
     * Adds nothing to the base holder; onBindViewHolder finds each view with findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
