/*
 * Shows help content in one of two modes, chosen by the isList argument. newInstance stores the
 * title and text resource ids, a viewId and the mode in the fragment's argument bundle, and
 * onCreateView reads them back. List mode builds a scrollable vertical list in code. It holds an
 * optional fuel legend header, a pro-only attach hint, the common add, edit and delete hints with
 * icons, a details hint, and then extra lines picked by viewId. Text mode fills the layout's title
 * and body views, with the body parsed as HTML. Any exception during view creation is reported
 * silently and yields a null view.
 */
package com.brisalio.common.driverdiary.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;

import org.acra.ACRA;

// a simple text fragment that is used to display help text
public class TextFragment extends Fragment {
    private ViewGroup rootView;
    private TextView titleView;
    private TextView textView;
    private ScrollView scrollView;

    /**
     * The title and text ids are read only in text mode, and viewId only in list mode; isList must
     * not be null because putBoolean unboxes it.
     */
    public static TextFragment newInstance(int titleResourceId, int textResourceId, Boolean isList, int viewId) {
    	TextFragment fragment = new TextFragment();

        Bundle args = new Bundle();
        args.putInt("titleResId", titleResourceId);
        args.putInt("textResId", textResourceId);
        args.putInt("viewId", viewId);
        args.putBoolean("isList", isList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	try {            
	        // Inflated with no parent, so the layout's root view stays in place and list mode
	        // appends its scroll view to it.
	        rootView = (ViewGroup) inflater.inflate(Layout.fragment_text, null); 
	        
	        // getArguments() is dereferenced directly, so the fragment must be created through
	        // newInstance; without arguments the resulting exception falls into the catch below.
	        if (getArguments().getBoolean("isList", false) == true) {
	            // fullWidthParams is shared by the scroll view and its inner layout, and
	            // lineParams by every text line; setMargins takes pixels, so each line gets an 8
	            // px bottom gap.
	            LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            	lineParams.setMargins(0, 0, 0, 8);

            	scrollView = new ScrollView(this.getActivity());
                scrollView.setLayoutParams(fullWidthParams);
                // Fill-viewport stretches the inner layout to the scroll view's height when the
                // help content is shorter than the screen.
                scrollView.setFillViewport(true);

                LinearLayout linearLayout = new LinearLayout(this.getActivity());
                linearLayout.setLayoutParams(fullWidthParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // Only viewId 0 gets the legend header; the default of -1 matches none of the
                // viewId branches, so only the common lines appear.
                if (getArguments().getInt("viewId", -1) == 0) {
                    View view = inflater.inflate(Layout.fuel_list_header, null);

            		ImageView aboveAverageIcon =  (ImageView)view.findViewById(DriverDiaryViewIds.imgAboveAverage);
            		ImageView averageIcon =  (ImageView)view.findViewById(DriverDiaryViewIds.imgAverage);
            		ImageView belowAverageIcon =  (ImageView)view.findViewById(DriverDiaryViewIds.imgBelowAverage);
            		ImageView excludeIcon =  (ImageView)view.findViewById(DriverDiaryViewIds.imgExclude);
            		
            		// MULTIPLY tints each icon with a fixed colour: green, yellow, red and white
            		// for the excluded icon. Multiplying by white leaves that drawable's colours
            		// unchanged.
            		aboveAverageIcon.getDrawable().setColorFilter(Color.argb(255,0,153,0), PorterDuff.Mode.MULTIPLY);
            		averageIcon.getDrawable().setColorFilter(Color.argb(255,255,255,51), PorterDuff.Mode.MULTIPLY);
            		belowAverageIcon.getDrawable().setColorFilter(Color.argb(255,255,0,0), PorterDuff.Mode.MULTIPLY);
            		excludeIcon.getDrawable().setColorFilter(Color.argb(255,255,255,255), PorterDuff.Mode.MULTIPLY);

                    linearLayout.addView(view);
                }

                // The pro-only attach hint is added first, so it sits above the add, edit and
                // delete lines.
                if (Global.isProAccount()) {
                    TextView textView1 = new TextView(this.getActivity());
                    textView1.setText(StringResources.help_attach);
                    // The three action hints share the same colour, a left-hand icon and 5 px of
                    // padding between icon and text; the lines added later have neither colour nor
                    // icon.
                    textView1.setTextColor(Color.parseColor("#FF33b5e5"));
                    textView1.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_attachments, 0, 0, 0);
                    textView1.setCompoundDrawablePadding(5);
                    textView1.setLayoutParams(lineParams);

                    linearLayout.addView(textView1);
                }

                TextView textView = new TextView(this.getActivity());
                textView.setText(StringResources.help_add);
                textView.setTextColor(Color.parseColor("#FF33b5e5"));
                textView.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_add, 0, 0, 0);
                textView.setCompoundDrawablePadding(5);
                textView.setLayoutParams(lineParams);

                linearLayout.addView(textView);

                TextView textView2 = new TextView(this.getActivity());
                textView2.setText(StringResources.help_edit);
                textView2.setTextColor(Color.parseColor("#FF33b5e5"));
                textView2.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_edit, 0, 0, 0);
                textView2.setCompoundDrawablePadding(5);
                textView2.setLayoutParams(lineParams);

                linearLayout.addView(textView2);

                TextView textView3 = new TextView(this.getActivity());
                textView3.setText(StringResources.help_delete);
                textView3.setTextColor(Color.parseColor("#FF33b5e5"));
                textView3.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_delete, 0, 0, 0);
                textView3.setCompoundDrawablePadding(5);
                textView3.setLayoutParams(lineParams);

                linearLayout.addView(textView3);

                // Every list screen except viewId 6 gets the details hint; viewId 6 gets its two
                // reminder lines instead.
                if (getArguments().getInt("viewId", -1) != 6) {
                	TextView textView4 = new TextView(this.getActivity());
                	textView4.setText(StringResources.help_details);
                	textView4.setLayoutParams(lineParams);
                	linearLayout.addView(textView4);
                }

                // The viewId checks are independent, but their values are all different, so at
                // most one block runs. For example, viewId 2 yields the add, edit, delete, details
                // and three parts lines, with the attach line on top for pro accounts.
                if (getArguments().getInt("viewId", -1) == 2) {
                	TextView textView5 = new TextView(this.getActivity());
                	textView5.setText(StringResources.help_parts);
                	textView5.setLayoutParams(lineParams);
                	linearLayout.addView(textView5);

                	TextView textView6 = new TextView(this.getActivity());
                	textView6.setText(StringResources.help_parts2);
                	textView6.setLayoutParams(lineParams);
                	linearLayout.addView(textView6);

                	TextView textView7 = new TextView(this.getActivity());
                	textView7.setText(StringResources.help_parts3);
                	textView7.setLayoutParams(lineParams);
                	linearLayout.addView(textView7);
                }

                if (getArguments().getInt("viewId", -1) == 4) {
                	TextView textView5 = new TextView(this.getActivity());
                	textView5.setText(StringResources.help_drivers);
                	textView5.setLayoutParams(lineParams);
                	linearLayout.addView(textView5);
                }

                if (getArguments().getInt("viewId", -1) == 5) {
                	TextView textView5 = new TextView(this.getActivity());
                	textView5.setText(StringResources.help_locations);
                	textView5.setLayoutParams(lineParams);
                	linearLayout.addView(textView5);
                }

                // For viewId 6 these two lines replace the details hint that was skipped above.
                if (getArguments().getInt("viewId", -1) == 6) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.help_reminders);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);

                    TextView textView6 = new TextView(this.getActivity());
                    textView6.setText(StringResources.help_reminders2);
                    textView6.setLayoutParams(lineParams);
                    linearLayout.addView(textView6);
                }

                if (getArguments().getInt("viewId", -1) == 7) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.help_fuel_types);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);
                }

                if (getArguments().getInt("viewId", -1) == 9) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.help_service_types);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);

                    TextView textView6 = new TextView(this.getActivity());
                    textView6.setText(StringResources.help_service_types2);
                    textView6.setLayoutParams(lineParams);
                    linearLayout.addView(textView6);
                }
                

                // This check comes after 9, but since only one viewId can match, the order of
                // these blocks does not change the output.
                if (getArguments().getInt("viewId", -1) == 8) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.help_driving_types);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);
                }

                if (getArguments().getInt("viewId", -1) == 14) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.help_expense_types);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);
                }

                if (getArguments().getInt("viewId", -1) == 15) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.help_payees);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);
                }

                if (getArguments().getInt("viewId", -1) == 17) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.help_trip_types);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);
                }

                if (getArguments().getInt("viewId", -1) == 16) {
                    TextView textView5 = new TextView(this.getActivity());
                    textView5.setText(StringResources.trips_help);
                    textView5.setLayoutParams(lineParams);
                    linearLayout.addView(textView5);
                }

                // The finished list is wrapped in the scroll view so that long help lists can
                // scroll.
                scrollView.addView(linearLayout);

	            rootView.addView(scrollView);
            }
	        else {
	            // In text mode the layout's own title and body views are used, and they are made
	            // visible here.
	            this.titleView = (TextView)rootView.findViewById(DriverDiaryViewIds.txtTextFragmentTitle);
	            this.textView = (TextView)rootView.findViewById(DriverDiaryViewIds.txtTextFragmentText);
	                        
	            this.titleView.setVisibility(View.VISIBLE);
	            this.textView.setVisibility(View.VISIBLE);

	            // setText(int) resolves the string resource; the -1 default is not a valid id, so
	            // a missing argument raises an exception that is caught below.
	            this.titleView.setText(getArguments().getInt("titleResId", -1));

	            // The resource text is resolved first and then parsed as HTML, so the help body
	            // can carry simple markup.
	            this.textView.setText(Html.fromHtml(getString(getArguments().getInt("textResId", -1))));
	        }

	        return rootView;
    	}
    	catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
			return null;
    	}
	}    
    
    /**
     * Only forwards to the superclass; no layout is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }    
}
