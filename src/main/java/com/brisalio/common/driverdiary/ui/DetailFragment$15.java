/*
 * Confirmation listener for a vehicle: a yes updates the vehicle row named by the "id" argument,
 * sets the global current vehicle id to "-1" and calls loadCurrentVehicle, then pops the back
 * stack.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

class DetailFragment$15
  implements ConfirmResultListener
{
  final DetailFragment fragment;
  final ContentValues values;

  DetailFragment$15(DetailFragment paramDetailFragment, ContentValues paramContentValues)
  {
    this.fragment = paramDetailFragment;
    this.values = paramContentValues;
  }

  @Override
  public void onResult(Boolean paramBoolean)
  {
    if (paramBoolean.booleanValue())
    {
      // A deleted vehicle can no longer be the default or current one
      this.values.put("defaultVehicle", Integer.valueOf(0));
      this.fragment.getSherlockActivity().getContentResolver().update(VehiclesColumns.CONTENT_URI, this.values, "_id=?", new String[] { String.valueOf(this.fragment.getArguments().getLong("id")) });
      Global.setProperty("currentVehicleId", "-1");
      Global.loadCurrentVehicle();
      this.fragment.getSherlockActivity().getSupportFragmentManager().popBackStack();
    }
  }
}
