/*
 * Robolectric tests of the detail pane that opens when a row is tapped in the single-pane diary.
 * records starts a fresh app and inserts an expense, a trip and one trip stop, keeping their row
 * ids, then opens the diary. open selects a navigation tab and taps the first record, and the
 * tests then act on the DetailFragment that replaces the list in flMain. confirm, becomePro and
 * pauseAndResume give the dialog, Pro and lifecycle steps the edit, delete and attachment tests
 * need.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.ListsData.insert;
import static com.brisalio.common.driverdiary.ui.ListsData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.FilesColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The detail that a tapped row opens (single pane): edit, delete and the Pro attachments. */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    private DriverDiary diary;
    /**
     * Row ids returned by insert, compared with the ids in intents and used to read the deleted
     * flag back.
     */
    private long expense;
    private long trip;
    private long stop;

    @Before
    public void records() throws Exception {
        AppStart.reset();
        ListsData.vehicles(0);
        insert(ExpenseTypeColumns.CONTENT_URI, "id", "et1", "name", "Parking");
        // The expense and trip use vehicle v1 and text ids that other rows refer to: the stop
        // points at t1 and attachments at e1 or t1.
        expense = insert(ExpenseColumns.CONTENT_URI, "id", "e1", "vehicleId", "v1", "expenseTypeId", "et1",
                "cost", 12, "dt", "2024-01-09 09:00:00");
        trip = insert(TripColumns.CONTENT_URI, "id", "t1", "vehicleId", "v1", "startDt", "2024-01-05 08:00:00",
                "endDt", "2024-01-05 10:30:00", "startMiles", 1100, "endMiles", 1220, "dt", "2024-01-05 08:00:00");
        stop = insert(TripStopColumns.CONTENT_URI, "id", "ts1", "tripId", "t1", "odometer", 1100, "dt", "2024-01-05 08:00:00");
        diary = AppStart.open();
    }

    /** Shows the tab's list and taps its only record. */
    private DetailFragment open(int tab) throws InterruptedException {
        // The tab indexes used here are 1 for fill-ups, 3 for expenses and 4 for trips.
        diary.getSupportActionBar().setSelectedNavigationItem(tab);
        ListView list = ListsData.list(diary, 1);
        // The first data row sits right after any header views, so the header count is its
        // position.
        ListsData.tap(list, list.getHeaderViewsCount());
        return (DetailFragment) diary.getSupportFragmentManager().findFragmentById(DriverDiaryViewIds.flMain);
    }

    /**
     * Settling before the lookup makes the dialog fragment findable by tag; settling after lets
     * the confirmed action's effects run.
     */
    private void confirm(String tag) {
        AppStart.settle();
        ((AlertDialog) ((ConfirmDialog) diary.getSupportFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }

    private void becomePro() {
        // The Pro flag is committed to the shared preferences and external storage is marked
        // mounted, because the attachment tests write files.
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isPro", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The attachment checks run after a pause and a resume, so whatever the activity does on
     * resume has already happened.
     */
    private void pauseAndResume() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(diary);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(diary);
        AppStart.settle();
    }

    @Test
    public void editOpensTheAddScreenWithTheRowsId() throws Exception {
        open(3);
        shadowOf(diary).clickMenuItem(DriverDiaryViewIds.menu_edit);
        Intent edit = shadowOf(diary).getNextStartedActivity();
        assertEquals(ExpenseAddActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the expense's row id, not its text id e1.
        assertEquals(expense, edit.getLongExtra("id", 0));
    }

    @Test
    public void stationWithoutAddressLinksToItsLocation() throws Exception {
        long station = insert(LocationsColumns.CONTENT_URI, "id", "l1", "name", "Corner station", "locationType", "Gas");
        // The fill-up refers to location l1, which has no address, so the address field links to
        // the location record.
        ListsData.fuel("f1", "v1", 1000, "2024-01-01 10:00:00", "locationId", "l1");
        open(1);
        diary.findViewById(DriverDiaryViewIds.txtViewFuelAddress).performClick();
        Intent add = shadowOf(diary).getNextStartedActivity();
        assertEquals(LocationAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(station, add.getLongExtra("id", 0));
    }

    @Test
    public void aFillUpsFuelRateIsItsVolumeOverItsEngineHours() throws Exception {
        // An engine time of 02:30:00 is 2.5 hours, so a shown rate of 4 matches a volume of 10
        // over those hours.
        ListsData.fuel("f1", "v1", 1000, "2024-01-01 10:00:00", "engineTime", "02:30:00");
        open(1);
        assertEquals("4", ((TextView) diary.findViewById(DriverDiaryViewIds.txtViewFuelGPH)).getText().toString());
    }

    @Test
    public void deleteMarksTheTripAndItsStopsDeletedAndReturnsToTheList() throws Exception {
        open(4);
        shadowOf(diary).clickMenuItem(DriverDiaryViewIds.menu_delete);
        confirm("dialogDelete");
        // Deleting a trip sets the deleted flag on the trip and on its stop instead of removing
        // the rows.
        assertEquals("1", read(TripColumns.CONTENT_URI, trip, "deleted"));
        assertEquals("1", read(TripStopColumns.CONTENT_URI, stop, "deleted"));
        assertFalse(diary.isFinishing());
        // After the delete the activity stays open and the list fragment is back in flMain.
        assertTrue(diary.getSupportFragmentManager().findFragmentById(DriverDiaryViewIds.flMain)
                instanceof DiaryListFragment);
    }

    @Test
    public void proUserAttachesAPhotoThatTheDetailShows() throws Exception {
        becomePro();
        DetailFragment detail = open(3);
        shadowOf(diary).clickMenuItem(DriverDiaryViewIds.menu_attach);
        AppStart.settle();
        AttachDialog dialog = (AttachDialog) diary.getSupportFragmentManager().findFragmentByTag("attach");
        assertEquals("Attach", shadowOf(dialog.getDialog()).getTitle().toString());
        assertEquals("Gallery", ((TextView) dialog.getView().findViewById(DriverDiaryViewIds.btnAttachGallery)).getText().toString());
        dialog.getView().findViewById(DriverDiaryViewIds.btnAttachGallery).performClick();
        // Gallery starts a GET_CONTENT request for a result, whose intent is needed to send the
        // result back.
        ShadowActivity.IntentForResult pick = shadowOf(diary).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://photos.example/media/receipt.jpg");
        // Registering a stream lets the content resolver read three bytes for the photo Uri, so
        // the attachment has data to copy.
        shadowOf(diary.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(diary).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        pauseAndResume();

        assertEquals("Attachment added.", ShadowToast.getTextOfLatestToast());
        // The picked file is saved in the images folder under the Uri's last segment, and a files
        // row links it to expense e1.
        assertTrue(new File(FileUtils.getImagesDir(), "receipt.jpg").exists());
        assertEquals("receipt.jpg", ListsData.readWhere(FilesColumns.CONTENT_URI, "itemId", "e1", "fileName"));
        ViewPager pager = (ViewPager) detail.getView().findViewById(DriverDiaryViewIds.pager);
        assertEquals(1, pager.getAdapter().getCount());
        // Measuring the pager lays out its page, so there is a child to click.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.getChildAt(0).performClick();
        Intent view = shadowOf(diary).getNextStartedActivity();
        // Clicking the page opens a view intent for the saved image file.
        assertEquals(Uri.fromFile(new File(FileUtils.getImagesDir(), "receipt.jpg")), view.getData());
    }

    @Test
    public void proUserDeletesAnAttachedDocument() throws Exception {
        becomePro();
        FileUtils.getDocsDir().mkdirs();
        new FileOutputStream(new File(FileUtils.getDocsDir(), "insurance.pdf")).close();
        // The files row has isImage 0, so the trip detail lists it with the documents in llAttach.
        long file = insert(FilesColumns.CONTENT_URI, "id", "a1", "itemId", "t1", "fileName", "insurance.pdf", "isImage", 0);
        DetailFragment detail = open(4);
        LinearLayout documents = (LinearLayout) detail.getView().findViewById(DriverDiaryViewIds.llAttach);
        // A long click starts the action mode whose menu supplies the delete action.
        ListsData.findText(documents, "insurance.pdf").performLongClick();
        ((MenuWrapper) detail.actionMode.getMenu()).unwrap().performIdentifierAction(DriverDiaryViewIds.menu_delete, 0);
        confirm("dialogDelete");
        assertEquals("1", read(FilesColumns.CONTENT_URI, file, "deleted"));
        // The deleted row is soft-deleted and also removed from the document list on screen.
        assertEquals(0, documents.getChildCount());
        // Back in the list, the trip's row shows no paper clip
        diary.onBackPressed();
        ListView list = ListsData.list(diary, 1);
        // The list's first row is the trip, the only one on this tab, and its attachment icon is
        // gone now that its only file is deleted.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(DriverDiaryViewIds.imgAttach).getVisibility());
    }
}
