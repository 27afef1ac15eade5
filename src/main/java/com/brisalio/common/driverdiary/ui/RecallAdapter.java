/*
 * Shows vehicle recall records in a list, parsed from a JSON string whose "recallHolder" array
 * holds one object per recall. The constructor parses that array once, and getCount, getItem and
 * getView read it by position. getView inflates a new row on every call and fills nine text
 * fields, showing the n/a string wherever a key is absent or JSON null. JSON errors are not
 * thrown; they are reported silently through ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecallAdapter extends BaseAdapter {
	private Context				context					= null;
	private JSONArray			recalls					= null;

	final RecallListFragment	owner;

	public RecallAdapter(RecallListFragment f, Context c, String data) {
		owner = f;
		try {
			// The context is set before parsing, so it is kept even when the data cannot be
			// parsed.
			context = c;
			// A malformed string or a missing "recallHolder" key throws here and leaves recalls
			// null, so the list shows no rows.
			recalls = new JSONObject(data).getJSONArray("recallHolder");
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public int getCount() {
		// recalls stays null when the response could not be parsed
		return recalls == null ? 0 : recalls.length();
	}

	@Override
	public Object getItem(int position) {
		String item = null;
		try {
			// When the lookup throws, the error is reported and null is returned instead of an
			// item.
			item = recalls.getString(position);
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a record if the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row starts as the recycled view, so a JSON failure before inflation returns convertView
		// unchanged, which may be null.
		View row = convertView;
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			JSONObject recall = recalls.getJSONObject(position);

			// The recycled view is never reused: a fresh row is inflated on each call, and with a
			// null root the row's XML layout parameters are not applied.
			row = inflater.inflate(Layout.recall_row, null);

			TextView recallName = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallName);
			TextView recallNhtsa = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallNHTSA);
			TextView recallNumber = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallNumber);
			TextView recallSummary = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallSummary);
			TextView recallConsequence = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallConsequence);
			TextView recallRemedy = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallRemedy);
			TextView recallFrom = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallFrom);
			TextView recallTo = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallTo);
			TextView recallDate = (TextView) row.findViewById(DriverDiaryViewIds.txtRecallDate);

			// Both checks are needed: a key present with a JSON null value would otherwise be
			// shown as the text "null". The same pattern repeats for each field below.
			if (recall.has("componentDescription") && !recall.isNull("componentDescription")) {
				recallName.setText(recall.getString("componentDescription"));
			} else {
				recallName.setText(StringResources.n_a);
			}

			if (recall.has("recallNumber") && !recall.isNull("recallNumber")) {
				recallNhtsa.setText(recall.getString("recallNumber"));
			} else {
				recallNhtsa.setText(StringResources.n_a);
			}

			if (recall.has("manufacturerRecallNumber") && !recall.isNull("manufacturerRecallNumber")) {
				recallNumber.setText(recall.getString("manufacturerRecallNumber"));
			} else {
				recallNumber.setText(StringResources.n_a);
			}

			if (recall.has("defectDescription") && !recall.isNull("defectDescription")) {
				recallSummary.setText(recall.getString("defectDescription"));
			} else {
				recallSummary.setText(StringResources.n_a);
			}

			if (recall.has("defectConsequence") && !recall.isNull("defectConsequence")) {
				recallConsequence.setText(recall.getString("defectConsequence"));
			} else {
				recallConsequence.setText(StringResources.n_a);
			}

			if (recall.has("defectCorrectiveAction") && !recall.isNull("defectCorrectiveAction")) {
				recallRemedy.setText(recall.getString("defectCorrectiveAction"));
			} else {
				recallRemedy.setText(StringResources.n_a);
			}

			if (recall.has("manufacturedFrom") && !recall.isNull("manufacturedFrom")) {
				recallFrom.setText(recall.getString("manufacturedFrom"));
			} else {
				recallFrom.setText(StringResources.n_a);
			}

			if (recall.has("manufacturedTo") && !recall.isNull("manufacturedTo")) {
				recallTo.setText(recall.getString("manufacturedTo"));
			} else {
				recallTo.setText(StringResources.n_a);
			}

			if (recall.has("ownerNotificationDate") && !recall.isNull("ownerNotificationDate")) {
				recallDate.setText(recall.getString("ownerNotificationDate"));
			} else {
				recallDate.setText(StringResources.n_a);
			}

			return row;
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		// Reached only after a JSON error, returning either the recycled view or a partly filled
		// new row.
		return row;
	}

}
