/*
 * An ArrayAdapter that fills grid cells from a list of genre entries. It inflates
 * genregrid_item_layout once per new cell and caches the name and image views in a ViewHolder tag.
 * Each bind shows the genre name parsed as HTML and loads the genre image with Picasso.
 */
package com.obdanix.UI.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.droid.videos.xvideosasia.R;
import com.squareup.picasso.Picasso;
import com.obdanix.UI.data.HomeData;

import java.util.ArrayList;

/**
 * Grid view adapter for rendering the genre section data.
 */
public class GenreGridViewAdapter extends ArrayAdapter<HomeData.GenresectionEntity> {
	private Context mContext;

	private int layoutResourceId;

	/**
	 * The constructor replaces this empty list with the same list it passes to super, so getView's
	 * direct reads and ArrayAdapter's count refer to the same data.
	 */
	private ArrayList<HomeData.GenresectionEntity> mGridData = new ArrayList<HomeData.GenresectionEntity>();

	/**
	 * Instantiates a new grid view adapter.
	 * 
	 * @param mContext
	 *            the context, expected to be an Activity
	 * @param mGridData
	 *            the grid data
	 */
	public GenreGridViewAdapter(Context mContext,
			ArrayList<HomeData.GenresectionEntity> mGridData) {
		super(mContext, R.layout.genregrid_item_layout, mGridData);
		this.layoutResourceId = R.layout.genregrid_item_layout;
		this.mContext = mContext;
		this.mGridData = mGridData;
	}

	@Override
	public int getCount() {
		// A null list gives zero items instead of letting ArrayAdapter's count call size() on
		// null.
		return mGridData == null ? 0 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// The context is cast to Activity to reach its inflater, so an adapter built with a
			// non-Activity context throws ClassCastException on the first new cell.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) row.findViewById(R.id.genrename);
			holder.imageView = (ImageView) row.findViewById(R.id.genreimage);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		HomeData.GenresectionEntity item = mGridData.get(position);
		holder.nameText.setText(Html.fromHtml(item.getGENRE()));
		// Issued on every bind; Picasso drops any earlier request aimed at the same ImageView, so
		// a recycled cell ends up with the image of its current genre.
		Picasso.with(mContext).load(item.getGENRE_IMAGE()).into(holder.imageView);
		return row;
	}

	/**
	 * Holds the views of a grid item.
	 */
	static final class ViewHolder {

		ImageView imageView;

		TextView nameText;
	}
}
