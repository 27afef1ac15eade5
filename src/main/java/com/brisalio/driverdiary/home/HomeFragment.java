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
 * The sliding menu behind the main screen. Each entry gets its listener (HomeListener1..41):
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

		menu.findViewById(R.id.imgMenuMainHome).setOnClickListener(new HomeListener1(this));
		menu.findViewById(R.id.imgMenuMainHome).setOnLongClickListener(new HomeListener12(this));
		syncIcon = menu.findViewById(R.id.imgMenuMainSync);
		syncIcon.setOnClickListener(new HomeListener23(this));
		syncIcon.setOnLongClickListener(new HomeListener34(this));
		syncIcon.setVisibility(Global.isProAccount() ? View.VISIBLE : View.GONE);

		menu.findViewById(R.id.txtMenuMainReminders).setOnClickListener(new HomeListener13(this));
		menu.findViewById(R.id.txtMenuMainParts).setOnClickListener(new HomeListener14(this));
		menu.findViewById(R.id.txtMenuMainRecalls).setOnClickListener(new HomeListener15(this));
		menu.findViewById(R.id.txtMenuMainTSBs).setOnClickListener(new HomeListener16(this));
		menu.findViewById(R.id.txtMenuMainDataTools).setOnClickListener(new HomeListener17(this));
		menu.findViewById(R.id.txtMenuMainSettings).setOnClickListener(new HomeListener18(this));
		menu.findViewById(R.id.txtMenuMainCharts).setOnClickListener(new HomeListener19(this));

		((ExpandablePanel) menu.findViewById(R.id.epAccounts)).setOnExpandListener(new HomeListener37(this));
		menu.findViewById(R.id.txtMenuMainAccountBrisaLio).setOnClickListener(new HomeListener22(this));
		menu.findViewById(R.id.txtMenuMainAccountDropbox).setOnClickListener(new HomeListener33(this));
		menu.findViewById(R.id.txtMenuMainAccountBox).setOnClickListener(new HomeListener35(this));
		menu.findViewById(R.id.txtMenuMainAccountDrive).setOnClickListener(new HomeListener36(this));

		menu.findViewById(R.id.txtMenuMainVehicles).setOnClickListener(new HomeListener40(this));
		menu.findViewById(R.id.txtMenuMainDrivers).setOnClickListener(new HomeListener41(this));

		((ExpandablePanel) menu.findViewById(R.id.epPlaces)).setOnExpandListener(new HomeListener38(this));
		menu.findViewById(R.id.txtMenuMainGas).setOnClickListener(new HomeListener2(this));
		menu.findViewById(R.id.txtMenuMainService).setOnClickListener(new HomeListener3(this));
		menu.findViewById(R.id.txtMenuMainStore).setOnClickListener(new HomeListener4(this));
		menu.findViewById(R.id.txtMenuMainTripLocation).setOnClickListener(new HomeListener5(this));

		((ExpandablePanel) menu.findViewById(R.id.epLists)).setOnExpandListener(new HomeListener39(this));
		menu.findViewById(R.id.txtMenuMainDrivingTypes).setOnClickListener(new HomeListener6(this));
		menu.findViewById(R.id.txtMenuMainFuelTypes).setOnClickListener(new HomeListener7(this));
		menu.findViewById(R.id.txtMenuMainServiceTypes).setOnClickListener(new HomeListener8(this));
		menu.findViewById(R.id.txtMenuMainExpenseTypes).setOnClickListener(new HomeListener9(this));
		menu.findViewById(R.id.txtMenuMainTripTypes).setOnClickListener(new HomeListener10(this));
		menu.findViewById(R.id.txtMenuMainPayees).setOnClickListener(new HomeListener11(this));

		menu.findViewById(R.id.txtMenuMainTwitter).setOnClickListener(new HomeListener26(this));
		menu.findViewById(R.id.txtMenuMainFacebook).setOnClickListener(new HomeListener25(this));
		menu.findViewById(R.id.txtMenuMainGooglePlus).setOnClickListener(new HomeListener27(this));
		menu.findViewById(R.id.txtMenuMainWebsite).setOnClickListener(new HomeListener28(this));

		menu.findViewById(R.id.txtMenuMainEmail).setOnClickListener(new HomeListener29(this));
		menu.findViewById(R.id.txtMenuMainBug).setOnClickListener(new HomeListener30(this));
		menu.findViewById(R.id.txtMenuMainFeature).setOnClickListener(new HomeListener31(this));

		menu.findViewById(R.id.txtMenuMainRate).setOnClickListener(new HomeListener24(this));
		menu.findViewById(R.id.txtMenuMainChangelog).setOnClickListener(new HomeListener21(this));
		menu.findViewById(R.id.txtMenuMainAbout).setOnClickListener(new HomeListener20(this));
		menu.findViewById(R.id.txtMenuMainDB).setOnClickListener(new HomeListener32(this));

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
	TextView getSyncSettings() {
		return ((DriverDiary) getActivity()).getSyncText();
	}
}
