/*
 * Feeds service bulletin rows to a list. The constructor parses a JSON response once and keeps its
 * "serviceBulletinHolder" array. getCount and getItem read that array, and getView fills one row
 * per bulletin object. A parse failure is reported silently through ACRA and leaves the array
 * null, so the adapter then reports zero rows.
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

@SuppressWarnings("unused")
public class BulletinAdapter extends BaseAdapter
{
    /**
     * Used only in getView, to obtain the layout inflater.
     */
    private Context context = null;
    /**
     * Stays null when the JSON can't be parsed or has no "serviceBulletinHolder" array, and
     * getCount relies on that.
     */
    private JSONArray bulletins = null;
    
    /**
     * All parsing happens here, so later calls only index the parsed array.
     */
    public BulletinAdapter(VehicleBulletinDialogFragment owner, Context context, String json){
        try{
        this.context = context;
        JSONObject jobject = new JSONObject(json);
        bulletins = jobject.getJSONArray("serviceBulletinHolder");
        } catch(JSONException e){
        	ACRA.getErrorReporter().handleSilentException(e);
        }
    }
 
    @Override
    public int getCount() {
        // the bulletins stay null when the response could not be parsed
        return bulletins == null ? 0 : bulletins.length();
    }
 
    @Override
    public Object getItem(int position) {
        String item = null;
        try{
           // Returns the element converted to a string, so an object entry comes back as its JSON
           // text; null is returned if the index or the conversion fails.
           item = bulletins.getString(position);
        } catch(JSONException e){
        	ACRA.getErrorReporter().handleSilentException(e);
        }
        return item;
    }
 
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes if its place in the array changes.
        return position;
    }
 
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        try{
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONObject object = bulletins.getJSONObject(position);
 
            // Each call inflates a new row from tsb_row, and the view passed in is not reused.
            v = vi.inflate(Layout.tsb_row, null);
        TextView txtName = (TextView)v.findViewById(DriverDiaryViewIds.txtTSBName);
        TextView txtNHTSA = (TextView)v.findViewById(DriverDiaryViewIds.txtTSBNHTSA);
        TextView txtNumber = (TextView)v.findViewById(DriverDiaryViewIds.txtTSBNumber);
        TextView txtSummaryText = (TextView)v.findViewById(DriverDiaryViewIds.txtTSBSummary);
        
        // Each of the four fields shows its value only when the key is present and not JSON null,
        // otherwise the n_a string; for example {"bulletinNumber": null} shows n_a as the number.
        if(object.has("componentDescription") && !object.isNull("componentDescription")){
            txtName.setText(object.getString("componentDescription"));
        } else {
            txtName.setText(StringResources.n_a);
        }

        if(object.has("nhtsaItemNumber") && !object.isNull("nhtsaItemNumber")){
            txtNHTSA.setText(object.getString("nhtsaItemNumber"));
        } else {
            txtNHTSA.setText(StringResources.n_a);
        }

        if(object.has("bulletinNumber") && !object.isNull("bulletinNumber")){
            txtNumber.setText(object.getString("bulletinNumber"));
        } else {
            txtNumber.setText(StringResources.n_a);
        }

        if(object.has("summaryText") && !object.isNull("summaryText")){
            txtSummaryText.setText(object.getString("summaryText"));
        } else {
            txtSummaryText.setText(StringResources.n_a);
        }
        
        } catch (JSONException e) {
        	// On failure the view returned is whatever existed at that point: the passed-in view
        	// if the object lookup failed before inflation, or a partly filled row.
        	ACRA.getErrorReporter().handleSilentException(e);
        }
        
        return v;
    }

}
