package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.view.ExpandablePanel;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;

/**
 * The sliding menu behind the main screen. Each entry gets its own listener:
 * record lists go to the main panes through showFragments, the other entries open their screen,
 * dialog, link or mail. The sync icon is shown only to Pro accounts; DriverDiary rebuilds this
 * fragment once the licence result says Pro.
 */
public class HomeFragment extends SherlockFragment {

	boolean isTwoPane = false;
	Fragment leftFragment;
	Fragment rightFragment;
	Intent intent;
	/** The sync entry; it turns while a sync runs. */
	View syncIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View menu = inflater.inflate(R.layout.menu_main, container, false);
		isTwoPane = Global.isDualPane();

		menu.findViewById(R.id.imgMenuMainHome).setOnClickListener(new OpenSummaryListener(this));
		menu.findViewById(R.id.imgMenuMainHome).setOnLongClickListener(new ShowHomeTooltipListener(this));
		syncIcon = menu.findViewById(R.id.imgMenuMainSync);
		syncIcon.setOnClickListener(new StartSyncListener(this));
		syncIcon.setOnLongClickListener(new ShowSyncTooltipListener(this));
		syncIcon.setVisibility(Global.isProAccount() ? View.VISIBLE : View.GONE);

		menu.findViewById(R.id.txtMenuMainReminders).setOnClickListener(new OpenRemindersListener(this));
		menu.findViewById(R.id.txtMenuMainParts).setOnClickListener(new OpenPartsListener(this));
		menu.findViewById(R.id.txtMenuMainRecalls).setOnClickListener(new OpenRecallsListener(this));
		menu.findViewById(R.id.txtMenuMainTSBs).setOnClickListener(new OpenServiceBulletinsListener(this));
		menu.findViewById(R.id.txtMenuMainDataTools).setOnClickListener(new OpenDataToolsListener(this));
		menu.findViewById(R.id.txtMenuMainSettings).setOnClickListener(new OpenSettingsListener(this));
		menu.findViewById(R.id.txtMenuMainCharts).setOnClickListener(new OpenChartSettingsListener(this));

		((ExpandablePanel) menu.findViewById(R.id.epAccounts)).setOnExpandListener(new AccountsExpandListener(this));
		menu.findViewById(R.id.txtMenuMainAccountBrisaLio).setOnClickListener(new OpenBrisaLioAccountListener(this));
		menu.findViewById(R.id.txtMenuMainAccountDropbox).setOnClickListener(new OpenDropboxAccountListener(this));
		menu.findViewById(R.id.txtMenuMainAccountBox).setOnClickListener(new OpenBoxAccountListener(this));
		menu.findViewById(R.id.txtMenuMainAccountDrive).setOnClickListener(new OpenDriveAccountListener(this));

		menu.findViewById(R.id.txtMenuMainVehicles).setOnClickListener(new OpenVehiclesListener(this));
		menu.findViewById(R.id.txtMenuMainDrivers).setOnClickListener(new OpenDriversListener(this));

		((ExpandablePanel) menu.findViewById(R.id.epPlaces)).setOnExpandListener(new PlacesExpandListener(this));
		menu.findViewById(R.id.txtMenuMainGas).setOnClickListener(new OpenGasPlacesListener(this));
		menu.findViewById(R.id.txtMenuMainService).setOnClickListener(new OpenServicePlacesListener(this));
		menu.findViewById(R.id.txtMenuMainStore).setOnClickListener(new OpenStorePlacesListener(this));
		menu.findViewById(R.id.txtMenuMainTripLocation).setOnClickListener(new OpenTripPlacesListener(this));

		((ExpandablePanel) menu.findViewById(R.id.epLists)).setOnExpandListener(new ListsExpandListener(this));
		menu.findViewById(R.id.txtMenuMainDrivingTypes).setOnClickListener(new OpenDrivingTypesListener(this));
		menu.findViewById(R.id.txtMenuMainFuelTypes).setOnClickListener(new OpenFuelTypesListener(this));
		menu.findViewById(R.id.txtMenuMainServiceTypes).setOnClickListener(new OpenServiceTypesListener(this));
		menu.findViewById(R.id.txtMenuMainExpenseTypes).setOnClickListener(new OpenExpenseTypesListener(this));
		menu.findViewById(R.id.txtMenuMainTripTypes).setOnClickListener(new OpenTripTypesListener(this));
		menu.findViewById(R.id.txtMenuMainPayees).setOnClickListener(new OpenPayeesListener(this));

		menu.findViewById(R.id.txtMenuMainTwitter).setOnClickListener(new OpenTwitterListener(this));
		menu.findViewById(R.id.txtMenuMainFacebook).setOnClickListener(new OpenFacebookListener(this));
		menu.findViewById(R.id.txtMenuMainGooglePlus).setOnClickListener(new OpenGooglePlusListener(this));
		menu.findViewById(R.id.txtMenuMainWebsite).setOnClickListener(new OpenWebsiteListener(this));

		menu.findViewById(R.id.txtMenuMainEmail).setOnClickListener(new EmailSupportListener(this));
		menu.findViewById(R.id.txtMenuMainBug).setOnClickListener(new ReportBugListener(this));
		menu.findViewById(R.id.txtMenuMainFeature).setOnClickListener(new RequestFeatureListener(this));

		menu.findViewById(R.id.txtMenuMainRate).setOnClickListener(new OpenRatingPageListener(this));
		menu.findViewById(R.id.txtMenuMainChangelog).setOnClickListener(new OpenChangelogListener(this));
		menu.findViewById(R.id.txtMenuMainAbout).setOnClickListener(new OpenAboutListener(this));
		menu.findViewById(R.id.txtMenuMainDB).setOnClickListener(new SendDatabaseListener(this));

		return menu;
	}

	/**
	 * Puts the fragments into the main panes (the right one only when not null) and closes the
	 * menu.
	 */
	void showFragments(Fragment left, Fragment right) {
		((DriverDiary) getActivity()).showFragments(left, right);
	}

	/**
	 * Closes the menu, showing the main panes.
	 */
	void dismissMenu() {
		// getSlidingMenu().showContent()
		((DriverDiary) getActivity()).a().a();
	}

	/**
	 * Shows the sync bar, whose text the sync task updates, and blocks a second sync meanwhile.
	 */
	void prepareSync() {
		syncIcon.setEnabled(false);
		((DriverDiary) getActivity()).showSyncBar();
	}

	void finishSync() {
		((DriverDiary) getActivity()).hideSyncBar();
		syncIcon.setEnabled(true);
	}

	/**
	 * The sync bar's text, which the sync task writes its progress to.
	 */
	TextView getSyncText() {
		return ((DriverDiary) getActivity()).getSyncText();
	}
}
