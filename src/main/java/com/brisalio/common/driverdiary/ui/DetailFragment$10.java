/*
 * Click handler that opens MapViewTripActivity for the trip id it was built with, passed as the
 * "tripId" extra.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;
import android.view.View;

import com.brisalio.common.driverdiary.chart.MapViewTripActivity;

class DetailFragment$10
  implements View.OnClickListener
{
  final DetailFragment fragment;
  final String tripId;

  DetailFragment$10(DetailFragment paramDetailFragment, String paramString)
  {
    this.fragment = paramDetailFragment;
    this.tripId = paramString;
  }

  @Override
  public void onClick(View paramView)
  {
    // The trip id is fixed when the listener is built, so every click shows that same trip.
    Intent localIntent = new Intent(this.fragment.getSherlockActivity(), MapViewTripActivity.class);
    localIntent.putExtra("tripId", this.tripId);
    this.fragment.startActivity(localIntent);
  }
}
