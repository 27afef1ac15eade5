/*
 * Confirmation listener for a payee: on yes the fragment's prepared values are written to the
 * payees row whose _id is the "id" argument, then the back stack is popped.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;

import com.brisalio.common.driverdiary.providers.PayeesColumns;

class DetailFragment$5
  implements ConfirmResultListener
{
  final DetailFragment fragment;
  final ContentValues values;

  DetailFragment$5(DetailFragment paramDetailFragment, ContentValues paramContentValues)
  {
    this.fragment = paramDetailFragment;
    this.values = paramContentValues;
  }

  @Override
  public void onResult(Boolean paramBoolean)
  {
    if (paramBoolean.booleanValue())
    {
      // The long "id" argument becomes the only selection argument, so 3 gives "3".
      this.fragment.getSherlockActivity().getContentResolver().update(PayeesColumns.CONTENT_URI, this.values, "_id=?", new String[] { String.valueOf(this.fragment.getArguments().getLong("id")) });
      this.fragment.getSherlockActivity().getSupportFragmentManager().popBackStack();
    }
  }
}
