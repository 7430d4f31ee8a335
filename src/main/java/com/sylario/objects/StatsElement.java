/*
 * Builds chart data from a stats JSON. Weekly profits become a green line chart shifted so the
 * lowest point sits at zero. Bet categories become a pie chart with per-slice colors and parallel
 * lists of extra data. Colors are read through Base.getAct(), so an element can only be built
 * while that returns an activity. Any missing key or unparseable value aborts the whole
 * constructor.
 */
package com.sylario.objects;

import android.content.res.Resources;
import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.sylario.R;
import com.sylario.utils.Base;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.J;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsElement extends Element {

	// { "profit_graph": [],
	// "bets_graph": [],
	// "profit": "" }

	public LineData profit_graph;
	public PieData bets_graph;
	public Double profit;

	public float min_profit;
	public float max_profit;
	public int total_bets;
	
	public ArrayList<Integer> colors;
	public ArrayList<Long> copied;
	public ArrayList<Long> original;
	public ArrayList<Double> points;
	public ArrayList<String> testo;

	public StatsElement(JSONObject e) throws JSONException {
		super(e);

		JSONArray profitArray = e.getJSONArray("profit_graph");
		ArrayList<Entry> vals = new ArrayList<Entry>();
		ArrayList<String> labels = new ArrayList<String>();
		

		// Testing i == 0 seeds both bounds from the first profit, because the fields start at 0.
		// For example, profits 5, -2 and 8 give min_profit -2 and max_profit 8. An empty
		// profit_graph leaves both bounds at 0.
		for (int i = 0; i < profitArray.length(); i++) {

			JSONObject o = profitArray.getJSONObject(i);

			float d = (float) J.getDouble(o, "profit");

			if (i == 0 || min_profit > d) {
				min_profit = d;
			}

			if (i == 0 || max_profit < d) {
				max_profit = d;
			}

			vals.add(new Entry(d, i));

			// The week string gets a midnight time appended before parsing. The label becomes the
			// day number and short month name in the device locale.
			GregorianCalendar gc = DateUtils.getGC(J.getString(o, "week") + " 00:00:00");

			labels.add(gc.get(Calendar.DATE) + " " + gc.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));

		}

		// shift all values so the lowest profit sits at zero
		for (int i = 0; i < profitArray.length(); i++) {

			// With a minimum of -2, the values 5, -2 and 8 become 7, 0 and 10. min_profit and
			// max_profit keep the unshifted values.
			Entry entry = vals.get(i);

			entry.setVal(entry.getVal() - min_profit);

		}

		LineDataSet dataSet = new LineDataSet(vals, "");
		dataSet.setLineWidth(3f);
		dataSet.setCircleSize(5f);

		// Every color below comes from this activity's resources.
		Resources res = Base.getAct().getResources();
		
		dataSet.setHighLightColor(res.getColor(R.color.green));
		dataSet.setColor(res.getColor(R.color.green));
		dataSet.setCircleColor(res.getColor(R.color.green));
		dataSet.setFillColor(res.getColor(R.color.green));
		dataSet.setDrawFilled(true);
		dataSet.setDrawValues(false);

		profit_graph = new LineData(labels, dataSet);

		JSONArray betsArray = e.getJSONArray("bets_graph");

		ArrayList<Entry> _vals = new ArrayList<Entry>();
		ArrayList<String> _labels = new ArrayList<String>();
		colors = new ArrayList<Integer>();
		
		copied = new ArrayList<Long>();
		original = new ArrayList<Long>();
		points = new ArrayList<Double>();
		testo = new ArrayList<String>();

		// total_bets sums every slice value. colors, copied, original, points and testo stay
		// index-aligned with the pie entries.
		for (int i = 0; i < betsArray.length(); i++) {
			
			JSONObject o = betsArray.getJSONObject(i);
			
			int d = J.getInt(o, "value");
			total_bets += d;
			
			_vals.add(new Entry(d, i));
			// An empty label per slice keeps the label count equal to the entry count while
			// showing no text.
			_labels.add("");
			// A color string that Color.parseColor cannot read throws and aborts the whole
			// element.
			colors.add(Color.parseColor(J.getString(o, "color")));
			copied.add(J.getLong(o, "copied"));
			original.add(J.getLong(o, "original"));
			points.add(J.getDouble(o, "points"));
			testo.add(J.getString(o, "testo"));
		}
		
		PieDataSet _dataSet = new PieDataSet(_vals, "");
		_dataSet.setSliceSpace(5f);
		_dataSet.setColors(colors);
		_dataSet.setSelectionShift(6);
		_dataSet.setDrawValues(false);

		bets_graph = new PieData(_labels, _dataSet);

		profit = J.getDouble(e, "profit");

	}

	public static StatsElement[] getArray(JSONArray array) {
		StatsElement[] toRet = new StatsElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new StatsElement(array.getJSONObject(i));
			} catch (Exception ex) {
			}
		}
		return toRet;
	}

	@Override
	protected String[] needed() {

		return new String[] { "profit_graph", "bets_graph", "profit" };

	}

	/**
	 * Returns howmuch copies of the no-argument baseJSON(); zero or a negative count gives an
	 * empty array.
	 */
	public static JSONArray baseJSON(int howmuch) {
		JSONArray toRet = new JSONArray();
		for (int i = 0; i < howmuch; i++) {
			toRet.put(baseJSON());
		}
		return toRet;
	}


}
