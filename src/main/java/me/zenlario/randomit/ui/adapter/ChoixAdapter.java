package me.zenlario.randomit.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.WheelChoice;
import me.zenlario.randomit.ui.GeneralActivity;

/**
 * Adapteur utilisée pour populer la liste des choix
 *
 */
public class ChoixAdapter extends BaseAdapter{
	
	/**
	 * Classe qui contient les instances d'éléments de la liste
	 */
	private class ViewHolder
	{
		TextView tvChoix;
		TextView tvNext;
		CompoundButton cbEnabled;
	}
	
	/**Contient le dernier {@link CompoundButton} modifié, utilisé pour l'annulation*/
	private CompoundButton cbLastSwitch = null;
	
	/**{@link LayoutInflater} utilisé pour créer les nouvelles vues*/
	private LayoutInflater inflater;
	
	/**Contient les {@link Choix} d'un sujet*/
	private ArrayList<WheelChoice> liste;
	
	/**
	 * Active ou désactive l'écouteur utilisé pour le {@link CompoundButton}
	 */
	private boolean mListenerEnabled = true;
	
	/**
	 * Typeface chargée
	 */
	private Typeface mFont;
	
	/**
	 * Écouteur nommé pour utiliser avec plusieurs {@link CompoundButton}
	 */
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// When the listener is off, or no callback is set, a toggle is not forwarded and
			// cbLastSwitch keeps its previous value.
			if (mListenerEnabled && mSwitchCheckChanged != null)
			{
				cbLastSwitch = buttonView;
				// The tag holds the WheelChoice id set in getView, not the list position, so
				// callers receive a stable id.
				mSwitchCheckChanged.checkChanged((Integer)buttonView.getTag(), isChecked);
			}
			
		}
	};
	
	/**
	 * Contexte pour accéder aux ressources de l'application
	 */
	private Context mContext;
	
	/**Écouteur de changement du {@link CompoundButton}*/
	private SwitchCheckChanged mSwitchCheckChanged;
	
	/**
	 * Constructeur
	 * @param context Contexte pour avoir accès au ressources
	 * @param liste Liste de {@link Choix} qui servira à populer les listes qui utilisent l'adapteur
	 */
	public ChoixAdapter(Context context, ArrayList<WheelChoice> liste)
	{
		inflater = LayoutInflater.from(context);
		this.liste = liste;
		mContext = context;
		mFont = GeneralActivity.getApplicationFont(context);
	}
	
	/**
	 * Retourne la quantité d'éléments dans la liste de {@link Choix}
	 */
	@Override
	public int getCount() {
		
		return liste.size();
	}

	/**
	 * Retourne le {@link Choix} selon la position
	 */
	@Override
	public Object getItem(int position)
	{
		return liste.get(position);
	}

	/**
	 * Retourne la position fournie en paramètre
	 */
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * Retourne la vue correspondant à l'élément de la liste à la position définie.
	 * Si la vue aproprié existe déjà, la cacher sera utilisée
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_choix, null);
			holder.tvChoix = (TextView) convertView.findViewById(R.id.tv_choix);
			holder.tvNext = (TextView) convertView.findViewById(R.id.tv_next);
			holder.cbEnabled = (CompoundButton) convertView.findViewById(R.id.sw_enabled);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//Récupère le choix aproprié
		WheelChoice wc = liste.get(position);
		
		//Définit l'information qui sera affichée
		holder.tvChoix.setText("\t\t" + wc.getChoice());
		holder.tvChoix.setTypeface(mFont);
		
		if(wc instanceof Choix)
		{
			Choix c = (Choix)wc;
			// A following category takes precedence over a following subject; with neither, the
			// text is null and the row hides tvNext below.
			holder.tvNext.setText((c.getCategorieSuivante() == null)? ((c.getSujetSuivant() == null)? null : 
				Html.fromHtml("<b>" + mContext.getString(R.string.choice_next) + "</b> <i>" + c.getSujetSuivant().getNom() + "</i> ")) :
				Html.fromHtml("<b>" + mContext.getString(R.string.choice_next) + "</b> <i>" + c.getCategorieSuivante().getNom() + "</i> "));
			
			holder.tvNext.setTypeface(mFont);
			
			if(holder.tvNext.length() > 0)
				holder.tvNext.setVisibility(View.VISIBLE);
			else
				holder.tvNext.setVisibility(View.GONE);
		}
		else
		{
			holder.tvNext.setVisibility(View.GONE);
		}
		
		// The listener is removed first because setChecked on a recycled row would otherwise
		// report the new row's state as a user change and overwrite cbLastSwitch.
		holder.cbEnabled.setOnCheckedChangeListener(null);
		holder.cbEnabled.setChecked(wc.isEnabled());
		// The id tag must be set before the listener is reattached, so any later toggle reports
		// this row's id.
		holder.cbEnabled.setTag(wc.getId());
		holder.cbEnabled.setOnCheckedChangeListener(mCheckedChangeListener);

		return convertView;
	}
	
	/**
	 * Annule le dernier changement sur le dernier {@link CompoundButton}.
	 */
	public void cancelLastCheckChange()
	{
		// Does nothing if no change has been forwarded yet; the toggle is posted so it runs after
		// the current check-change dispatch finishes.
		if (cbLastSwitch != null)
		{
			final CompoundButton lastSwitch = cbLastSwitch;
			lastSwitch.post(new Runnable(){
				@Override
				public void run()
				{
					// L'écouteur est retiré pendant la bascule pour ne pas la signaler
					lastSwitch.setOnCheckedChangeListener(null);
					lastSwitch.toggle();
					lastSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
				}
			});
		}
	}
	
	/**
	 * Permet l'utilisation de l'écouteur
	 */
	public void setListenerOn()
	{
		mListenerEnabled = true;
	}
	
	/**
	 * Empêche l'écouteur personnalisée de réagir
	 */
	public void setListenerOff()
	{
		mListenerEnabled = false;
	}
	
	/**
	 * Ajouter un écouteur au double-cliqueur. Définit un écouteur qui vérifie le changement
	 * de configuration de tous cliqueur curcilaire dans ce {@link ChoixAdapter}.
	 * @param st Double-cliqueur d'écouteur
	 */
	public void setSwitchCheckChanged(SwitchCheckChanged st)
	{
		mSwitchCheckChanged = st;
	}
	
	/**
	 * Écouteur personnalisée pour regarder le changement dans tous le {@link CompoundButton}
	 *
	 */
	public interface SwitchCheckChanged
	{
		/**
		 * Cet appel se produit lorsqu'un double-cliqueur est commuté. Si désiré, 
		 * la commutation peut être annulée en appelant 
		 * {@link ChoixAdapter#cancelLastCheckChange()}
		 * @param id Id de l'objet {@link Choix} associé au changement
		 * @param isChecked Le nouvel état du double-cliqueur
		 */
		public void checkChanged(int id, boolean isChecked);
	}
}
