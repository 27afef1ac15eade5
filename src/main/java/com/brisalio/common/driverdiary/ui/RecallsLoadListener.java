package com.brisalio.common.driverdiary.ui;

import android.content.Context;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.tasks.RecallRepositoryListener;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

/**
 * Handles the loading of the recalls.
 */
class RecallsLoadListener implements RecallRepositoryListener {
    final RecallListFragment recallListFragment;

    RecallsLoadListener(RecallListFragment recallListFragment) {
        this.recallListFragment = recallListFragment;
    }

    /**
     * Handle the result of the load
     * @param result success indicator
     * @param context current context
     * @param recallJson loaded recall data
     */
    @Override
    public void onRecallRepositoryResult(final Boolean result, final Context context, final String recallJson) {

        // On success a RecallAdapter is built from recallJson and wrapped so tapping llRecallRow
        // expands llRecallExpand. The progress dialog closes on both paths. On failure no adapter
        // is set, so the empty view shows.
        if (result) {
            recallListFragment.adapter = new RecallAdapter(recallListFragment, context, recallJson);
            recallListFragment.listView.setAdapter(new SlideExpandableListAdapter(recallListFragment.adapter,
                    DriverDiaryViewIds.llRecallRow, DriverDiaryViewIds.llRecallExpand));

            // Cancel the loading dialog
            recallListFragment.progressDialog.dismiss();

        } else {
            // Cancel the progress dialog
            recallListFragment.progressDialog.dismiss();
        }
    }
}
