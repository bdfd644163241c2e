/*
 * Binds the gallery's VideoItem list to grid cells: each cell loads its thumbnail with Glide,
 * shows the duration footer when one exists, opens VideoPlayerActivity on a tap and starts the
 * delete dialog from its delete icon. DeleteClickListener and DeleteConfirmListener reach back
 * into dataList and activity, and the confirm path removes rows from dataList directly.
 */
package com.prironia.apphub.video.downloader;

import android.app.Activity;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prironia.apphub.video.downloader.model.VideoItem;
import com.prironia.apphub.video.downloader.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

	List<VideoItem> dataList;
	Activity activity;
	private View view;
	private ViewHolder viewHolder;
	/**
	 * The rows' paths in order, rebuilt from dataList at each tap, so position N is row N.
	 */
	private ArrayList<String> video_path = new ArrayList<>();
	public GalleryAdapter(Activity activity, List<VideoItem> dataList) {
		this.dataList = dataList;
		this.activity = activity;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The view and viewHolder fields are overwritten at each inflation and hold only the most
		// recent cell.
		view = LayoutInflater.from(activity).inflate(R.layout.r_vi, parent, false);

		viewHolder = new ViewHolder(view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		Glide.with(activity).load(dataList.get(position).getUri()).into(holder.imgVideoThumb);

		if (dataList.get(position).getUri() != null && !dataList.get(position).getUri().equals("")) {
			Glide.with(activity).load(dataList.get(position).getUri()).into(holder.imgVideoThumb);
		} else {
			File file = new File(dataList.get(position).getPath());
			String filePath = file.getAbsolutePath();
			ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
		}

		holder.imgVideoThumb.setBackground(AppUtils.setColor(activity, position));

		// The time footer is shown only for a non-null, non-empty duration; GalleryActivity leaves
		// it null for non-mp4 files.
		if ((dataList.get(position).getDuration() != null) && (!dataList.get(position).getDuration().isEmpty())) {
			holder.frmFooter.setVisibility(View.VISIBLE);
			holder.txtTime.setText(dataList.get(position).getDuration());
		} else {
			holder.frmFooter.setVisibility(View.GONE);
		}

		holder.imgVideoThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnNextActivityClick(position);
			}
		});

		// A new listener per bind captures the position passed in here.
		holder.imgDelete.setOnClickListener(new DeleteClickListener(this,position));


	}


	@Override
	public int getItemCount() {
		return dataList.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView imgVideoThumb, imgDelete;
		private TextView txtTime;
		private FrameLayout frmFooter;

		public ViewHolder(View view) {
			super(view);
			imgVideoThumb = view.findViewById(R.id.img_video_thumb);
			frmFooter = view.findViewById(R.id.frm_footer);
			txtTime = view.findViewById(R.id.txt_time);
			imgDelete =  view.findViewById(R.id.img_delete);
		}
	}

	public void btnNextActivityClick(int pos) {
		clicked(pos);
	}

	/**
	 * The player receives every path plus the tapped index as a string, e.g. "2" for the third
	 * cell, so it can find the tapped file within the full list.
	 */
	private void clicked(int pos) {
		video_path.clear();
		for (VideoItem item : dataList) {
			video_path.add(item.getPath());
		}
		Intent intent = new Intent(activity, VideoPlayerActivity.class);
		intent.putStringArrayListExtra("video_path", video_path);
		intent.putExtra("position", String.valueOf(pos));
		activity.startActivity(intent);
	}

	/**
	 * Returning the position makes every cell its own view type, so RecyclerView only reuses a
	 * holder for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
}
