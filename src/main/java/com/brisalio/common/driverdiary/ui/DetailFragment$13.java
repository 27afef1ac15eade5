/*
 * Click handler that opens an attachment in whatever app handles its type. It builds a File under
 * the docs directory from the label text, looks up a MIME type from the extension and fires a VIEW
 * intent. Any exception is sent silently to ACRA and shown to the user as a long toast.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.acra.ACRA;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.storage.FileUtils;

class DetailFragment$13
  implements View.OnClickListener
{
  final DetailFragment fragment;
  final TextView textView;

  DetailFragment$13(DetailFragment paramDetailFragment, TextView paramTextView)
  {
    this.fragment = paramDetailFragment;
    this.textView = paramTextView;
  }

  @Override
  public void onClick(View paramView)
  {
    try
    {
      this.fragment.fileName = this.textView.getText().toString();
      this.fragment.attachFile = new File(FileUtils.getDocsDir(), this.fragment.fileName);
      this.fragment.attachCursor.close();
      // The extension is everything after the last dot, so "receipt.pdf" gives "pdf". With no dot,
      // lastIndexOf returns -1, so the whole name is used.
      String str = this.fragment.fileName.substring(1 + this.fragment.fileName.lastIndexOf("."));
      Intent localIntent = new Intent();
      localIntent.setAction("android.intent.action.VIEW");
      localIntent.setDataAndType(Uri.fromFile(this.fragment.attachFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(str));
      this.fragment.startActivity(localIntent);
      return;
    }
    catch (Exception localException)
    {
      ACRA.getErrorReporter().handleSilentException(localException);
      Toast.makeText(this.fragment.getSherlockActivity(), StringResources.attach_no_app, 1).show();
    }
  }
}
