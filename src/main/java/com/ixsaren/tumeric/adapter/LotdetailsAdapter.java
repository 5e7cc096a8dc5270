/*
 * Binds a list of Lotdetails records to rows of a list view, showing each lot number with its
 * finger and bulb prices. The list given to the constructor is kept, not copied, so getCount and
 * getItem read it as it stands. getView reuses recycled rows through a ViewHolder kept in each
 * row's tag, and shades rows alternately by position.
 */
package com.ixsaren.tumeric.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsaren.tumeric.R;
import com.ixsaren.tumeric.utils.Lotdetails;

import java.util.ArrayList;

public class LotdetailsAdapter extends BaseAdapter {

	/**
	 * The empty list here is replaced by the constructor's argument, so a null argument makes
	 * getCount throw.
	 */
	ArrayList<Lotdetails> lst = new ArrayList<Lotdetails>();
	Context context;
	LayoutInflater inflator;

	public LotdetailsAdapter(Activity contxt, ArrayList<Lotdetails> lst) {
		this.lst = lst;
		this.context = contxt;
		inflator = (LayoutInflater) contxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lst.size();
	}

	@Override
	public Lotdetails getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the looked-up child views so a recycled row skips the findViewById calls.
	 */
	public static class ViewHolder {
		LinearLayout llyt_lot, llyt_fngr, llyt_bulb;
		TextView tvlot, tvfingr, tvbulb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A row is inflated only when the list has no recycled view to offer. Its holder is stored
		// as the tag so later calls can fetch it back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.item_lot_details, null);

			holder.llyt_lot = (LinearLayout) convertView
					.findViewById(R.id.llyt_lot_itm);
			holder.llyt_fngr = (LinearLayout) convertView
					.findViewById(R.id.llyt_fngr_itm);
			holder.llyt_bulb = (LinearLayout) convertView
					.findViewById(R.id.llyt_bulb_itm);

			holder.tvlot = (TextView) convertView.findViewById(R.id.tvlot_itm);
			holder.tvfingr = (TextView) convertView
					.findViewById(R.id.tvfingr_itm);
			holder.tvbulb = (TextView) convertView.findViewById(R.id.tvbulb_itm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Lotdetails ldts = getItem(position);

		// Both branches set all three backgrounds, so a recycled row never keeps the previous
		// row's shading. Position 0 gets the odd drawables.
		if (position % 2 == 0) {
			holder.llyt_lot.setBackgroundResource(R.drawable.itm_lst_odd);
			holder.llyt_fngr.setBackgroundResource(R.drawable.itm_lst_odd);
			holder.llyt_bulb.setBackgroundResource(R.drawable.itm_txtvw_odd_lst);
		} else {
			holder.llyt_lot.setBackgroundResource(R.drawable.itm_lst_even);
			holder.llyt_fngr.setBackgroundResource(R.drawable.itm_lst_even);
			holder.llyt_bulb.setBackgroundResource(R.drawable.itm_txtvw_even_lst);
		}
		// toString throws if a field was never set. getLotDetails sets both prices to "" when no
		// tender matches, so rows from it have prices.
		holder.tvlot.setText(ldts.getLotno().toString());
		holder.tvfingr.setText(ldts.getFingerprice().toString());
		holder.tvbulb.setText(ldts.getBulbprice().toString());
		return convertView;
	}

}
