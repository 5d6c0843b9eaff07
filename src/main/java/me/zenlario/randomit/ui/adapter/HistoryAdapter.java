/*
 * Feeds a ListView from a list of Historique that it keeps by reference, each row a two-line
 * system layout with the result above and its date below. Views are recycled: the font is set only
 * when a row is first inflated, while both texts are rewritten on every call.
 */
package me.zenlario.randomit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import me.zenlario.randomit.business.Historique;
import me.zenlario.randomit.ui.GeneralActivity;

/**
 * Rows of a subject's history: the result, with the date it was drawn under it.
 */
public class HistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Historique> liste;
	/**
	 * One formatter shared by all rows, in the device's default date and time style and locale.
	 */
	private DateFormat mDateFormat = DateFormat.getDateTimeInstance();

	public HistoryAdapter(Context context, ArrayList<Historique> liste) {
		inflater = LayoutInflater.from(context);
		this.liste = liste;
	}

	@Override
	public int getCount() {
		return liste.size();
	}

	@Override
	public Object getItem(int position) {
		return liste.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the position stands in for it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(GeneralActivity.getApplicationFont(parent.getContext()));
		}
		Historique h = liste.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(h.getNom());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(mDateFormat.format(h.getDate()));
		return convertView;
	}
}
