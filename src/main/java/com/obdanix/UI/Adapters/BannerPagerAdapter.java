/*
 * Supplies banner pages to a pager by building one ImageView per page and filling it from the
 * banner list in HomeData. getCount and getRealPosition both read the shared infiniteScroll flag.
 * When that flag is set, the pager sees Integer.MAX_VALUE pages and each position is wrapped back
 * onto the list by modulo. getPageView reuses a recycled view through the holder kept in its tag
 * and loads the banner's 480 image with Picasso. It also wires a click that logs an analytics
 * event and opens VideoDetailsActivity with the banner's URL, name and id.
 */
package com.obdanix.UI.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.obdanix.UI.VideoDetailsActivity;
import com.obdanix.UI.Utils.AnalyticsHelper;
import com.obdanix.UI.data.HomeData;

public final class BannerPagerAdapter
  extends RecyclingPagerAdapter
{
  private Context mContext;
  private HomeData mHomeData;
  /**
   * Read on every getCount and getRealPosition call rather than cached, so setting it switches the
   * adapter between the list size and Integer.MAX_VALUE pages.
   */
  public boolean infiniteScroll;
  
  public BannerPagerAdapter(FragmentActivity activity, HomeData data)
  {
    this.mContext = activity;
    this.mHomeData = data;
    this.infiniteScroll = false;
  }
  
  @Override
  public final View getPageView(final int position, View convertView)
  {
    BannerViewHolder holder;
    // New views are plain ImageViews with the holder stored as their tag; recycled views get the
    // holder back from the tag, so convertView must be a view this adapter created.
    if (convertView == null)
    {
      holder = new BannerViewHolder();
      ImageView imageView = new ImageView(this.mContext);
      convertView = imageView;
      holder.imageView = imageView;
      convertView.setTag(holder);
    }
    else
    {
      holder = (BannerViewHolder)convertView.getTag();
    }
    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    // The listener is replaced on every bind so the captured position matches the page now shown;
    // a recycled view keeping its old listener would open the banner it showed before.
    holder.imageView.setOnClickListener(new View.OnClickListener()
    {   
      @Override
      public final void onClick(View view)
      {
        Intent intent = new Intent(BannerPagerAdapter.this.mContext, VideoDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The pager position is wrapped at click time; with infiniteScroll on and 3 banners,
        // position 7 maps to banner 1.
        bundle.putString("url", BannerPagerAdapter.this.mHomeData.getBannersection().get(getRealPosition(position)).getPLAY_URL());
        bundle.putString("programname", BannerPagerAdapter.this.mHomeData.getBannersection().get(getRealPosition(position)).getPROG_NAME());
        bundle.putString("videoid", BannerPagerAdapter.this.mHomeData.getBannersection().get(getRealPosition(position)).getID());
        bundle.putInt("position", getRealPosition(position));
        bundle.putInt("frombanner", 1);
        intent.putExtras(bundle);
        AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance();
        String str = BannerPagerAdapter.this.mHomeData.getBannersection().get(getRealPosition(position)).getPROG_NAME();		        
        // The event is sent only when the program name is non-empty, but the detail screen is
        // started either way.
        if (!TextUtils.isEmpty(str))
        {
          Tracker tracker = analyticsHelper.tracker;
          HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(AnalyticsHelper.browseCategory).setAction(AnalyticsHelper.browsedVerb + " Banner").setLabel(str).setValue(1L);
          tracker.send(AnalyticsHelper.addCustomDimension(eventBuilder).build());
        }
        BannerPagerAdapter.this.mContext.startActivity(intent);
      }
    });
    int realPosition = getRealPosition(position);
    String str = this.mHomeData.getBannersection().get(realPosition).getIMAGE_480();
    // For a null URL, any pending Picasso load into this recycled view is cancelled first, so a
    // late result from an earlier bind cannot overwrite the placeholder.
    if (str != null) {
      Picasso.with(this.mContext).load(str).placeholder(R.drawable.appicon_banner).into(holder.imageView);
    } else {
      Picasso.with(this.mContext).cancelRequest(holder.imageView);
      holder.imageView.setImageResource(R.drawable.appicon_banner);
    }
    return convertView;
  }
  
  @Override
  public final int getCount()
  {
    // A missing or empty banner list gives zero pages even with infiniteScroll on, so the pager
    // never asks for pages that have no data behind them.
    if ((this.mHomeData == null) || (this.mHomeData.getBannersection() == null) || (this.mHomeData.getBannersection().size() == 0)) {
      return 0;
    }
    if (this.infiniteScroll) {
      return Integer.MAX_VALUE;
    }
    return this.mHomeData.getBannersection().size();
  }
  
  @Override
  public final int getItemPosition(Object object)
  {
    return super.getItemPosition(object);
  }
  
  @Override
  public final int getItemViewType(int position)
  {
    return super.getItemViewType(position);
  }
  
  // Maps a pager position onto the banner list, wrapping around when scrolling infinitely.
  private int getRealPosition(int position)
  {
    // Returns 0 for an empty list instead of dividing by zero in the modulo below; with 4 banners,
    // position 10 maps to 10 % 4 = 2.
    if (this.mHomeData.getBannersection().size() == 0) {
      return 0;
    }
    if (this.infiniteScroll) {
      return position % this.mHomeData.getBannersection().size();
    }
    // Without infinite scroll the pager positions already equal list indices.
    return position;
  }
  
  private final class BannerViewHolder
  {
    ImageView imageView;
    
    private BannerViewHolder() {}
  }
}
