/*
 * Shows a cancelable Yes/No dialog when a gallery cell's delete icon is tapped; both button
 * listeners get this object, so they reach the adapter and the row position it holds.
 */
package com.prironia.apphub.video.downloader;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final GalleryAdapter adapter;
    /**
     * Position given at bind time; DeleteConfirmListener uses it to index dataList.
     */
    final int position;

    DeleteClickListener(GalleryAdapter galleryAdapter, int pos) {
        adapter = galleryAdapter;
        position=pos;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(adapter.activity);
        dialog.setCancelable(true);
        dialog.setMessage("Are you sure you want to delete this File?");
        dialog.setInverseBackgroundForced(true);
        dialog.setPositiveButton("Yes", new DeleteConfirmListener(this));
        dialog.setNegativeButton("No", new DeleteCancelListener(this));
        AlertDialog alert = dialog.create();
        alert.show();

    }
}
