/*
 * Handles the "No" button of the delete dialog built by DeleteClickListener by dismissing the
 * dialog, leaving the file and list untouched.
 */
package com.prironia.apphub.video.downloader;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteCancelListener(DeleteClickListener listener) {
        clickListener=listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        dialogInterface.dismiss();
    }
}
