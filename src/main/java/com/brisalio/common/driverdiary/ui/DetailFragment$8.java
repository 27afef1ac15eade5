/*
 * Click handler that opens DialogRecallActivity with the vehicle id fixed at construction, passed
 * as the "vehicleId" extra.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;
import android.view.View;

class DetailFragment$8
  implements View.OnClickListener
{
  final DetailFragment fragment;
  final String vehicleId;

  DetailFragment$8(DetailFragment paramDetailFragment, String paramString)
  {
    this.fragment = paramDetailFragment;
    this.vehicleId = paramString;
  }

  @Override
  public void onClick(View paramView)
  {
    // The id is captured once, so later vehicle changes in the fragment do not reach this
    // listener.
    Intent localIntent = new Intent(this.fragment.getActivity(), DialogRecallActivity.class);
    localIntent.putExtra("vehicleId", this.vehicleId);
    this.fragment.startActivity(localIntent);
  }
}
