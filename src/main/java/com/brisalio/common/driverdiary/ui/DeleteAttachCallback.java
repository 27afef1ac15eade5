/*
 * Runs the contextual action bar for a long-clicked attachment. Its delete item asks for
 * confirmation, and a yes marks the matching files row deleted with a fresh update time, then
 * reloads the fragment's attachment list. Ending the mode clears the fragment's actionMode, so a
 * new long click can start another one.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.FilesColumns;

/**
 * Action mode for one attachment chosen by long click. Its _id is read from the fragment's
 * pendingFileId.
 */
public final class DeleteAttachCallback
  implements ActionMode.Callback
{
  final DetailFragment fragment;

  public DeleteAttachCallback(DetailFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    if (item.getItemId() == DriverDiaryViewIds.menu_delete)
    {
      // Attachments are soft-deleted after confirmation
      final ContentValues values = new ContentValues();
      values.clear();
      values.put("deleted", Integer.valueOf(1));
      // Taken when delete is tapped, before the dialog opens, so the stamp does not wait for the
      // user's answer.
      values.put("updateDt", DateUtils.getCurrentDate());
      ConfirmDialog confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_attach);
      confirmDialog.setListener(new ConfirmResultListener()
      {
        @Override
        public void onResult(Boolean confirmed)
        {
          if (confirmed.booleanValue())
          {
            DeleteAttachCallback.this.fragment.getSherlockActivity().getContentResolver().update(FilesColumns.CONTENT_URI, values, "_id=?", new String[] { DeleteAttachCallback.this.fragment.pendingFileId });
            DeleteAttachCallback.this.fragment.loadAttachments();
          }
        }
      });
      confirmDialog.show(this.fragment.getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
      // Finishing now runs onDestroyActionMode at once. The dialog outlives the mode, and its
      // listener fires later.
      mode.finish();
      return true;
    }
    // Other items fall through unhandled.
    return false;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    mode.getMenuInflater().inflate(MenuIds.menu_delete, menu);
    mode.setTitle(StringResources.attach_delete);
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode)
  {
    // Reopens the gate that the long-click listener checks before it starts a mode.
    this.fragment.actionMode = null;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    // The menu never changes after creation, so false reports that nothing was updated.
    return false;
  }
}
