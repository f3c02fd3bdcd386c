/*
 * Builds one list row per Message for a ListView. The constructor hands the list to ArrayAdapter
 * and also keeps it, and getView reads the row's Message from that kept list. Each row shows
 * sender, address and date, then the body with every match of SearchMessApp's search texts colored
 * yellow.
 */
package com.WelvoLia.truemessenger;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.WelvoLia.truemessenger.beans.Message;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {
	private final Context context;
	private final List<Message> values;

	public MessageAdapter(Context context, List<Message> values) {
		super(context, R.layout.list_messages, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_messages, parent, false);
		// Even positions use list_slector_row and odd ones list_selector_row, so row backgrounds
		// alternate.
		if (position % 2 == 0)
			rowView.setBackgroundResource(R.drawable.list_slector_row);
		else
			rowView.setBackgroundResource(R.drawable.list_selector_row);
		TextView from = rowView.findViewById(R.id.from);
		TextView message = rowView.findViewById(R.id.message);
		from.setText(values.get(position).getPerson() + " ("
				+ values.get(position).getAddress() + ") "
				+ values.get(position).getStringDate());
		String body = values.get(position).getBody();
		Spannable mess = new SpannableString(body);
		// Highlight every occurrence of each searched text in the body
		if (SearchMessApp.getTexts() != null)
			for (String text : SearchMessApp.getTexts()) {
				int index = -1;
				// Each search starts one past the last hit, so overlapping matches are all found:
				// "aa" in "aaa" hits at 0, then 1, then the search from 2 returns -1 and ends the
				// loop.
				do {
					if (body.length() > index + 1)
						index = body.indexOf(text, index + 1);
					else
						index = -1;
					if (index != -1)
						mess.setSpan(new ForegroundColorSpan(Color.YELLOW),
								index, index + text.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} while (index != -1);
			}
		message.setText(mess);
		return rowView;
	}

}
