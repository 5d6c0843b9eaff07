/*
 * Feeds an expandable list of categories and their subjects, and narrows it by search text. All
 * counts, rows and ids read filteredList, which starts as the full list and is replaced each time
 * the filter publishes. The original list is never changed. A search keeps only subjects whose
 * name contains the text, ignoring case, and drops any category left with no subjects. Ids come
 * from the category and subject objects, and hasStableIds returns true.
 */
package me.zenlario.randomit.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.CategorieSujets;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.ui.GeneralActivity;

/**
 * Adapteur utilisée pour populer la liste des sujets
 *
 */
public class SubjectAdapter extends BaseExpandableListAdapter implements
		Filterable
{
	/** {@link LayoutInflater} utilisé pour créer les nouvelles vues */
	private LayoutInflater inflater;

	/** Contient une liste d'objets {@link CategorieSujets} passés au constructeur */
	private ArrayList<CategorieSujets> list;
	/**
	 * This is the same object as list until a non-empty search replaces it with new
	 * CategorieSujets wrappers that hold only the matching subjects.
	 */
	private ArrayList<CategorieSujets> filteredList;
	
	/** Filtre qui sera utilisé pour gérer la fonction de recherche */
	private SubjectFilter subjectFilter;
	
	/** Typeface chargée */
	private Typeface mFont;

	public SubjectAdapter(Context context, ArrayList<CategorieSujets> liste)
	{
		inflater = LayoutInflater.from(context);
		list = liste;
		
		//Au départ, la liste filtrée est la liste complète
		filteredList = liste;
		
		mFont = GeneralActivity.getApplicationFont(context);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	/**
	 * Gives the same count of shown categories as getGroupCount.
	 */
	public int getCount()
	{
		return filteredList.size();
	}

	@Override
	public int getGroupCount()
	{
		return filteredList.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// childPosition indexes the filtered subject list, so during a search it counts only
		// matches and differs from the unfiltered position.
		return filteredList.get(groupPosition).getListeSujet().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// The subject's id, which stays with it when the filter changes the lists.
		return ((Sujet) getChild(groupPosition, childPosition)).getId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder childViewHolder;
		if (convertView == null)
		{
			childViewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_sujet, null);
			childViewHolder.tvNom = (TextView) convertView.findViewById(R.id.tv_sujet);
			// The typeface is set only when a row is inflated; recycled rows keep it, so each bind
			// changes only the text.
			childViewHolder.tvNom.setTypeface(mFont);
			convertView.setTag(childViewHolder);
		}
		else
		{
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		Sujet s = (Sujet) getChild(groupPosition, childPosition);

		// The two leading tabs indent the subject under its category.
		childViewHolder.tvNom.setText("\t\t" + s.getNom());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return filteredList.get(groupPosition).getListeSujet().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return filteredList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The category's id, so an expanded category stays expanded where a filter moves it.
		return filteredList.get(groupPosition).getCategorie().getId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		GroupViewHolder groupholder;
		if (convertView == null)
		{
			groupholder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_categorie, null);
			groupholder.tvNom = (TextView) convertView
					.findViewById(R.id.tv_categorie);
			// As with the children, the bold typeface is applied once at inflation and kept on
			// reuse.
			groupholder.tvNom.setTypeface(mFont, Typeface.BOLD);
			convertView.setTag(groupholder);
		}
		else
		{
			groupholder = (GroupViewHolder) convertView.getTag();
		}

		CategorieSujets cs = (CategorieSujets) getGroup(groupPosition);

		groupholder.tvNom.setText(cs.getCategorie().getNom());

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Stable ids rely on category ids, and subject ids within a category, being unique.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Classe de cache pour les parents de la liste créée avec l'adapteur
	 */
	class GroupViewHolder
	{
		TextView tvNom;
	}

	/**
	 * Classe de cache pour les enfants de la liste créée avec l'adapteur
	 */
	private class ChildViewHolder
	{
		TextView tvNom;
	}

	@Override
	public Filter getFilter() {

		if(subjectFilter == null)
			subjectFilter = new SubjectFilter();
			

		return subjectFilter;
	}

	
	private class SubjectFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty search restores the original list object itself.
			if (constraint == null || constraint.length() == 0) {
				results.values = list;
				results.count = list.size();
			} else {
				
				ArrayList<CategorieSujets> newList = new ArrayList<CategorieSujets>();
				
				Iterator<Sujet> it;
				
				Sujet currentSub;
				
				// Categories keep their original order, and subjects keep theirs within each
				// category.
				for (CategorieSujets cs : list)
				{
					
					ArrayList<Sujet> newListSubject = new ArrayList<Sujet>();
					
					it = cs.getListeSujet().iterator();
					
					while(it.hasNext())
					{
						currentSub = it.next();
						
						// Pattern.quote makes characters such as "." or "(" match literally, and
						// CASE_INSENSITIVE lets "pi" find "Pizza". The pattern is rebuilt for each
						// subject but is the same every time.
						Pattern p = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
						if(p.matcher(currentSub.getNom()).find())
						{
							newListSubject.add(currentSub);
						}
					}
					
					// For example, searching "ch" over category A {"Chat","Dog"} and category B
					// {"Fish"} yields only A wrapping {"Chat"}. B is dropped because none of its
					// subjects match. The wrapper reuses the category object, so the source list
					// is untouched.
					if(newListSubject.size() >= 1)
						newList.add(new CategorieSujets(cs.getCategorie(), newListSubject));
				}

				results.values = newList;
				// The count is the number of categories kept, not the number of subjects.
				results.count = newList.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Filter publishes on the UI thread, so swapping the list and notifying the view
			// happen together.
			filteredList = (ArrayList<CategorieSujets>) results.values;
			notifyDataSetChanged();
		}
	}
}
