/*
 * Confirmation listener for a driving type: a yes updates the driving type row whose _id matches
 * the "id" argument using the fragment's prepared values, then pops the back stack.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;

import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;

class DetailFragment$2
  implements ConfirmResultListener
{
  final DetailFragment fragment;
  final ContentValues values;

  DetailFragment$2(DetailFragment paramDetailFragment, ContentValues paramContentValues)
  {
    this.fragment = paramDetailFragment;
    this.values = paramContentValues;
  }

  @Override
  public void onResult(Boolean paramBoolean)
  {
    if (paramBoolean.booleanValue())
    {
      // A missing "id" argument reads as 0, which selects _id "0".
      this.fragment.getSherlockActivity().getContentResolver().update(DrivingTypeColumns.CONTENT_URI, this.values, "_id=?", new String[] { String.valueOf(this.fragment.getArguments().getLong("id")) });
      this.fragment.getSherlockActivity().getSupportFragmentManager().popBackStack();
    }
  }
}
