/*
 * Fills ListView rows from a list of preformatted date and weekday strings. getView reuses a
 * recycled row when one is passed in and inflates item_birthday otherwise. It then copies both
 * strings into the row's two TextViews.
 */
package com.pelmelio.dateagecalculator.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.pelmelio.dateagecalculator.R

class BirthAdapter(
    private val mContext: Context,
    val items: ArrayList<UpcomingBirthday>
) : ArrayAdapter<BirthAdapter.UpcomingBirthday>(
    mContext, 0, items
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_birthday, parent, false)
        }
        val birthday: UpcomingBirthday = items[position]
        val upcomingDate = convertView!!.findViewById<TextView>(R.id.upcoming_date)
        upcomingDate.setText(birthday.upcomingDate)
        val upcomingDay = convertView.findViewById<TextView>(R.id.upcoming_day)
        upcomingDay.setText(birthday.upcomingDay)
        return convertView
    }

    /**
     * Both fields are display text; this adapter does no date formatting.
     */
    class UpcomingBirthday(var upcomingDate: String, var upcomingDay: String)
}
