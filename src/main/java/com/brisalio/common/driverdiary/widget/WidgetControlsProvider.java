package com.brisalio.common.driverdiary.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.ui.ExpenseAddActivity;
import com.brisalio.common.driverdiary.ui.FuelAddActivity;
import com.brisalio.common.driverdiary.ui.ServiceAddActivity;
import com.brisalio.common.driverdiary.ui.TripAddActivity;

public class WidgetControlsProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// For each widget that needs an update:
		//	 - Create a RemoteViews object for it
		//	 - Attach the click intents to its buttons
		//	 - Tell the AppWidgetManager to show that views object for the widget.
		final int N = appWidgetIds.length;
		// An empty array updates nothing. Every widget gets the same set of intents.
		for(int i =0; i < N; i++) {
			int widgetId = appWidgetIds[i];
			
			RemoteViews views = new RemoteViews(context.getPackageName(), Layout.widget_controls);

			// Set Listeners
			Intent intentFuel = new Intent(context, FuelAddActivity.class);
			// Every button passes "id" as -1L.
			intentFuel.putExtra("id", -1l);
			// Request code is 0 and the only flag FLAG_IMMUTABLE for every button. The intents
			// differ only by target class, so each button keeps its own PendingIntent. Without an
			// update flag, a PendingIntent that already exists keeps its first extras.
			PendingIntent pendingIntentFuel = PendingIntent.getActivity(context, 0, intentFuel, PendingIntent.FLAG_IMMUTABLE); 
			views.setOnClickPendingIntent(DriverDiaryViewIds.btnWidgetAddFillUp, pendingIntentFuel);
			
			Intent intentService = new Intent(context, ServiceAddActivity.class);
			intentService.putExtra("id", -1l);
			PendingIntent pendingIntentService = PendingIntent.getActivity(context, 0, intentService, PendingIntent.FLAG_IMMUTABLE); 
			views.setOnClickPendingIntent(DriverDiaryViewIds.btnWidgetAddService, pendingIntentService);
			
			Intent intentExpense = new Intent(context, ExpenseAddActivity.class);
			intentExpense.putExtra("id", -1l);
			PendingIntent pendingIntentExpense = PendingIntent.getActivity(context, 0, intentExpense, PendingIntent.FLAG_IMMUTABLE); 
			views.setOnClickPendingIntent(DriverDiaryViewIds.btnWidgetAddExpense, pendingIntentExpense);
			
			Intent intentTrip = new Intent(context, TripAddActivity.class);
			intentTrip.putExtra("id", -1l);
			PendingIntent pendingIntentTrip = PendingIntent.getActivity(context, 0, intentTrip, PendingIntent.FLAG_IMMUTABLE); 
			views.setOnClickPendingIntent(DriverDiaryViewIds.btnWidgetStartTrip, pendingIntentTrip);
			
			Intent intentApp = new Intent();
			// Targets the launcher activity by package and class name, not by a class reference.
			intentApp.setClassName ("com.brisalio.driverdiary","com.brisalio.driverdiary.DriverDiary");
			intentApp.putExtra("id", -1l);
			PendingIntent pendingIntentApp = PendingIntent.getActivity( context, 0, intentApp, PendingIntent.FLAG_IMMUTABLE );
			views.setOnClickPendingIntent(DriverDiaryViewIds.imgWidgetApp, pendingIntentApp);
			
			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(widgetId, views);
		}

	}	
}
