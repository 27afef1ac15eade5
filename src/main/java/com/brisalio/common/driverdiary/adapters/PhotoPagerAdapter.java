/*
 * Pages through a list of bitmaps, one stretched ImageView per page; when a parallel list of tags
 * is given, each tag is a row id in the files provider, and tapping a page looks up that row's
 * file name and opens the image in an external viewer.
 */
package com.brisalio.common.driverdiary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisalio.common.driverdiary.providers.FilesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;

public class PhotoPagerAdapter extends PagerAdapter {

	private ArrayList<Bitmap> bitmaps;
    /**
     * Parallel to bitmaps: when non-empty it must be at least as long, otherwise tags.get throws,
     * ACRA reports it and the page is shown without a click handler.
     */
    ArrayList<String> tags;
    Context context;

    public PhotoPagerAdapter(Context context, ArrayList<Bitmap> bitmapsList, ArrayList<String> _tags) {
		this.context = context;
		bitmaps = bitmapsList;
		tags = _tags;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imgView = new ImageView(context);
		
		try {			
			imgView.setImageBitmap(bitmaps.get(position));
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);

			if ( (tags != null) && (!tags.isEmpty()) ) {
				imgView.setTag(tags.get(position));
			}
			
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without tags there is no row id to look up, so taps do nothing.
					if ( (tags == null) || tags.isEmpty() ) {
						return;
					}
					// Fetch image filename from content provider
					
			        Cursor cursor = context.getContentResolver().query(
			        		FilesColumns.CONTENT_URI,
			                new String[] { "fileName" },
			                "_id=?",
			                new String[] { tags.get(position) },
			                "sortOrder"
			        );
			        	        
			        if (cursor != null) {
			            if (cursor.moveToFirst()) {
			            	String filename = cursor.getString(cursor.getColumnIndex("fileName"));		
			            	
							// The file name is resolved against FileUtils.getImagesDir(); if no
							// row matches, nothing is launched and the cursor is still closed.
							Uri imageUri = Uri.fromFile(new File(FileUtils.getImagesDir(), filename));
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(imageUri, "image/*");
							context.startActivity(intent);
							
			            }
			            cursor.close();
			        }					
				}
			});
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		container.addView(imgView);
		
		return imgView;
	}
}
