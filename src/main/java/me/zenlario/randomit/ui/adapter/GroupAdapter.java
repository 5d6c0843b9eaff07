package me.zenlario.randomit.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.ui.GeneralActivity;

/**
 * Adapteur utilisée pour populer la liste des groupes
 * 
 */
public class GroupAdapter extends BaseAdapter implements Filterable
{

	/**Contient une liste des objets {@link Groupe} passée au constructeur*/
	private ArrayList<Groupe> list;
	/**
	 * Starts as the same list object as list; a filter pass later replaces it with either list or
	 * a new filtered copy.
	 */
	private ArrayList<Groupe> filteredList;

	/** {@link LayoutInflater} utilisé pour créer les nouvelles vues */
	private LayoutInflater inflater;

	/** Filtre utilisé pour gérer la fonction de recherche de groupe */
	private GroupFilter groupFilter;

	/** Définit si le membre est représentée par struncture court ou long*/
	private boolean mShortDescription;
	
	/** Typeface chargée */
	private Typeface mFont;

	/**
	 * Constructeur
	 * @param context Contexte pour avoir accès au ressources
	 * @param list Liste d'objets  {@link Groupe} qui servira à populer les 
	 * listes qui utilisent l'adapteur
	 * @param shortDescription Affiche les membres sous forme courte
	 */
	public GroupAdapter(Context context, ArrayList<Groupe> list, boolean shortDescription)
	{
		inflater = LayoutInflater.from(context);
		
		this.list = list;
		this.filteredList = list;
		
		this.mShortDescription = shortDescription;
		mFont = GeneralActivity.getApplicationFont(context);
	}

	/**
	 * Retourne la quantité d'éléments dans la liste de {@link Groupe}
	 */
	@Override
	public int getCount()
	{
		// Counts, items and views all read filteredList, so positions refer to the current filter
		// result, not the full list.
		return filteredList.size();
	}

	/**
	 * Retourne le {@link Groupe} selon la position
	 */
	@Override
	public Object getItem(int pos)
	{
		return filteredList.get(pos);
	}

	/**
	 * Retourne la position fournie en paramètre
	 */
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	/**
	 * Retourne la vue correspondant à l'élément de la liste à la position définie.
	 * Si la vue aproprié existe déjà, la cacher sera utilisée
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_group, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

			holder.tvMembersShort = (TextView) convertView
					.findViewById(R.id.tv_members_short);
			holder.tvMembersLeft = (TextView) convertView
					.findViewById(R.id.tv_members_left);
			holder.tvMembersRight = (TextView) convertView
					.findViewById(R.id.tv_members_right);

			holder.llMembersLong = (LinearLayout) convertView
					.findViewById(R.id.ll_members_long);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Récupère le Groupe aproprié
		Groupe g = filteredList.get(pos);
		

		// Définit l'information qui sera affichée
		holder.tvName.setText(g.getNom());
		holder.tvName.setTypeface(mFont);

		// Both forms are filled and each row starts in the adapter's form, so a recycled row
		// drops the form another group was toggled to.
		holder.tvMembersShort.setText(g.getMembersString());
		holder.tvMembersShort.setTypeface(mFont);
		if (mShortDescription)
		{
			holder.tvMembersShort.setVisibility(View.VISIBLE);

			holder.llMembersLong.setVisibility(View.GONE);
		}
		else
		{
			holder.tvMembersShort.setVisibility(View.GONE);

			holder.llMembersLong.setVisibility(View.VISIBLE);
		}

		// Both halves are filled every time so the long form is ready if toggleMembers switches to
		// it; tabs is expected to hold at least two entries.
		String[] tabs = g.getDualMembersArray();

		holder.tvMembersLeft.setText(tabs[0]);
		holder.tvMembersLeft.setTypeface(mFont);
		holder.tvMembersRight.setText(tabs[1]);
		holder.tvMembersRight.setTypeface(mFont);

		return convertView;
	}

	/**
	 * Classe qui contient les instances d'éléments de la liste
	 */
	private class ViewHolder
	{
		TextView tvName;

		TextView tvMembersShort;
		TextView tvMembersLeft;
		TextView tvMembersRight;

		LinearLayout llMembersLong;
	}

	/**
	 * Méthode pour changer de style d'affichage I.E long et court
	 * 
	 * @param tvShort La structure courte
	 * @param llLong La structure longue
	 */
	public void toggleMembers(TextView tvShort, LinearLayout llLong)
	{
		// Visibility is read from the views themselves, so the two views are always shown one at a
		// time.
		if (tvShort.getVisibility() == View.GONE)
		{
			tvShort.setVisibility(View.VISIBLE);
			llLong.setVisibility(View.GONE);
		}
		else
		{
			tvShort.setVisibility(View.GONE);
			llLong.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Filter getFilter() {

		if(groupFilter == null)
			groupFilter = new GroupFilter();

		return groupFilter;
	}

	private class GroupFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// An empty or null query restores the original list object, not a copy.
			if (constraint == null || constraint.length() == 0) {
				results.values = list;
				results.count = list.size();
			} else {
				ArrayList<Groupe> newList = new ArrayList<Groupe>();

				Iterator<Groupe> it = list.iterator();

				Groupe g;

				while(it.hasNext())
				{
					g = it.next();
					// The query is quoted so characters such as "." or "*" match literally; the
					// match is case-insensitive and can be anywhere in the name, e.g. "am" matches
					// "Team".
					Pattern p = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
					if(p.matcher(g.getNom()).find())
					{
						newList.add(g);
					}
				}

				results.values = newList;
				results.count = newList.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Runs on the UI thread, so the list is swapped and the change notified there.
			filteredList = (ArrayList<Groupe>) results.values;
			notifyDataSetChanged();
		}
	}
}
