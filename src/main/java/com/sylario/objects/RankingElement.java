/*
 * Parses one ranking entry from JSON into public fields and binds it to a list row that shows the
 * title and opens the ranking screen on tap. The prize fields are filled only when the JSON
 * carries exactly three prizes. getViewHolder caches the row's views, and setView casts that
 * holder back, fills the row and attaches the click handler. The row at position 0 also shows a
 * one-time hint on the title once layout has happened. getArray turns a JSON array into elements
 * with the same length.
 */
package com.sylario.objects;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.sylario.R;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.adapters.ElementAdapter;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.J;

import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widgets.CustomShowcaseView;

public class RankingElement extends Element {

	// { "id": "1", "title": "Champions League", "description": "", "order": "",
	// "slug": "natural_champions", "position": 1032,
	// "point": 89, "category": "Sportivo", "banner": "", "favorite": true,
	// "status": "current",
	// "stamp_end": "2015-02-22 13:33:09", "prizes": [ { "label": "Crociera Mediterraneo", "image": "" }, { "label": "Nike Vapor 11 Elite IC", "image": "" }, { "label": "Crociera Mediterraneo", "image": "" } ] }

	public boolean showDesc = false;

	public int id;
	public String title, description, order, slug;
	public long position;
	public double point;
	public String category, banner;
	public boolean favorite;
	public String status;
	public GregorianCalendar stamp_end;

	public boolean hasPrizes = false;
	public String label1, label2, label3;
	public String image1, image2, image3;

	public RankingElement(JSONObject e) throws JSONException {
		super(e);

		id = J.getInt(e, "id");
		title = J.getString(e, "title");
		description = J.getString(e, "description");
		order = J.getString(e, "order");
		slug = J.getString(e, "slug");
		position = J.getLong(e, "position");
		point = J.getDouble(e, "point");
		category = J.getString(e, "category");
		banner = J.getString(e, "banner");
		favorite = J.getBool(e, "favorite");
		status = J.getString(e, "status");

		// Passing null as the default means a missing stamp_end leaves the calendar null instead
		// of being parsed.
		String tmp = J.getString(e, "stamp_end", null);
		if (tmp != null) {
			stamp_end = com.brirenex.cavagrande.utils.DateUtils.getGC(tmp);
		}

		if (e.has("prizes")) {

			JSONArray array = e.getJSONArray("prizes");

			// Prizes are kept only when the array holds exactly three entries; any other count
			// leaves hasPrizes false and all six label and image fields null.
			if (array.length() == 3) {

				hasPrizes = true;

				label1 = J.getString(array.getJSONObject(0), "label");
				label2 = J.getString(array.getJSONObject(1), "label");
				label3 = J.getString(array.getJSONObject(2), "label");

				image1 = J.getString(array.getJSONObject(0), "image");
				image2 = J.getString(array.getJSONObject(1), "image");
				image3 = J.getString(array.getJSONObject(2), "image");

			}

		}

	}

	/**
	 * An empty order string marks the entry as a competition.
	 */
	public boolean isCompetition() {
		return order.equals("");
	}

	@Override
	public int getLayout(int position) {
		return R.layout.layout_ranking;
	}

	@Override
	public Object getViewHolder(View v, int position) {

		// The holder keeps the title view and the row root so setView can reach them without
		// another lookup.
		final ViewHolder h = new ViewHolder();

		h.rankname_txt = v.findViewById(R.id.rankname_txt);

		h.root = v;

		return h;

	}

	public static class ViewHolder {

		public TextView rankname_txt;

		public View root;

	}

	/**
	 * An element whose constructor throws leaves a null slot, so the result keeps the input length
	 * and callers must expect nulls.
	 */
	public static RankingElement[] getArray(JSONArray array) {
		RankingElement[] toRet = new RankingElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new RankingElement(array.getJSONObject(i));
			}
			catch (Exception ex) {}
		}
		return toRet;
	}

	@Override
	public void setView(ElementAdapter<?> adapter, Object ho, int pos) {

		final ViewHolder h = (ViewHolder) ho;

		// Only the first row hosts the hint, and the listener waits for a layout pass so the title
		// view has a position and size before the showcase targets it.
		if (pos == 0) {
			h.rankname_txt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					
					CustomShowcaseView.Builder builder = new CustomShowcaseView.Builder(((Activity) h.root.getContext()));

					builder.autoCloseOnTouch().singleShot(CustomShowcaseView.OPEN_RANK);
					
					builder.setTarget(new ViewTarget(h.rankname_txt))
							.setContentText(R.string.hint_select_rank)
							.build();
					
					// removeOnGlobalLayoutListener exists only from API 16, so older releases use
					// the older method name. Removing the listener here stops the hint from being
					// rebuilt on every later layout pass.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						h.rankname_txt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else {
						h.rankname_txt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}

		h.rankname_txt.setText(title);

		// Even positions take the odd drawable, so rows 0, 2 and 4 use selectable_item_odd and
		// rows 1 and 3 use selectable_item.
		h.root.setBackgroundResource(pos % 2 == 0 ? R.drawable.selectable_item_odd : R.drawable.selectable_item);

		h.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Nav.ranking(RankingElement.this);

			}
		});

	}

}
