/*
 * Click handler that opens LocationAddActivity for the fragment's location, passing the row id
 * that Global.getRowIdById finds for locationId as the "id" extra.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;
import android.view.View;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.LocationsColumns;

class DetailFragment$7
  implements View.OnClickListener
{
  final DetailFragment fragment;

  DetailFragment$7(DetailFragment paramDetailFragment)
  {
    this.fragment = paramDetailFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent();
    // The lookup runs on every click, so it uses whatever locationId the fragment holds at that
    // moment.
    localIntent.putExtra("id", Global.getRowIdById(LocationsColumns.CONTENT_URI, this.fragment.locationId));
    localIntent.setClass(this.fragment.getSherlockActivity(), LocationAddActivity.class);
    this.fragment.startActivity(localIntent);
  }
}
