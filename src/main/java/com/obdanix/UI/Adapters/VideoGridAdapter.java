/*
 * Binds a list of video rows to grid cells, each showing a title, a view count and a thumbnail
 * that Picasso loads. getView inflates a cell only when the grid passes no convertView. It caches
 * the cell's child views in a ViewHolder stored as the view's tag, and reuses that holder when a
 * recycled cell comes back. setGridData swaps the list and asks the grid to redraw. getCount and
 * getView both read mGridData, so the count and the bound rows always come from the same list.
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
import com.obdanix.UI.data.VideoContentData;

import java.util.ArrayList;

public final class VideoGridAdapter extends ArrayAdapter<VideoContentData.RowsEntity> {
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<VideoContentData.RowsEntity> mGridData = new ArrayList<VideoContentData.RowsEntity>();

	public VideoGridAdapter(Context mContext, ArrayList<VideoContentData.RowsEntity> mGridData) {
		super(mContext, R.layout.videogrid_item_layout, mGridData);
		this.layoutResourceId = R.layout.videogrid_item_layout;
		this.mContext = mContext;
		this.mGridData = mGridData;
	}

	/**
	 * Updates grid data and refresh grid items.
	 * @param mGridData
	 */
	public final void setGridData(ArrayList<VideoContentData.RowsEntity> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			// The cast requires the adapter to have been built with an Activity context; any other
			// Context type throws ClassCastException here.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.grid_item_title);
			holder.thumbnailView = (ImageView) row.findViewById(R.id.grid_item_image);
			holder.viewsView = (TextView) row.findViewById(R.id.itemviews);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// The position indexes mGridData directly, so it must be below getCount(), which reads the
		// same list.
		VideoContentData.RowsEntity item = mGridData.get(position);
		holder.titleView.setText(Html.fromHtml(item.getPROG_NAME()));
		try {
			// A HITS value that is null, not numeric or not above zero shows "0 views". For
			// example, "12" shows 12, while "abc" throws NumberFormatException, which the catch
			// turns into "0 views".
			if (item.getHITS() != null && Integer.parseInt(item.getHITS()) > 0) {
				holder.viewsView.setText(Html.fromHtml(item.getHITS()));
			} else {
				holder.viewsView.setText("0 views");
			}
		} catch (Exception e) {
			holder.viewsView.setText("0 views");
		}
		Picasso.with(mContext).load(item.getIMAGE_240()).into(holder.thumbnailView);
		return row;
	}

	@Override
	public final int getCount() {
		return mGridData.size();
	}

	static final class ViewHolder {
		TextView titleView;
		TextView viewsView;
		ImageView thumbnailView;
	}
}
