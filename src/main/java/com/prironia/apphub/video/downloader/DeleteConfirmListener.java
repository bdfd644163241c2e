/*
 * Runs the confirmed delete: it finds the file for the adapter row that DeleteClickListener points
 * to, deletes it from disk, removes the row from the adapter and asks the media scanner to rescan
 * the path.
 */
package com.prironia.apphub.video.downloader;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener listener) {
        clickListener=listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File file=new File(clickListener.adapter.dataList.get(clickListener.position).getPath());
        try
        {
            // If the file is already missing or delete returns false, nothing changes except that
            // the dialog closes.
            if(file.exists())
            {
                // The row is removed and the "Deleted" toast shown only when the file is gone.
                if(file.delete())
                {
                    clickListener.adapter.dataList.remove(clickListener.position);
                    clickListener.adapter.notifyItemRemoved(clickListener.position);
                    clickListener.adapter.notifyItemRangeChanged(clickListener.position, clickListener.adapter.dataList.size());
                    clickListener.adapter.notifyDataSetChanged();
                    Toast.makeText(clickListener.adapter.activity, "File was Deleted", Toast.LENGTH_SHORT).show();

                    // scanFile is given the same path twice, paired with image and video MIME
                    // types, and reports each scan to RefreshDataListener.
                    MediaScannerConnection.scanFile(clickListener.adapter.activity, new String[]{file.getPath(), file.getPath()}, new String[]{"image/jpg", "video/mp4"}, new RefreshDataListener(clickListener));
                }
            }
            dialogInterface.dismiss();

        }
        catch (Exception e)
        {
            // Any exception, such as a position outside dataList, is only logged and the dialog
            // still closes.
            e.printStackTrace();
            dialogInterface.dismiss();
        }
    }



}
