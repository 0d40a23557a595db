/*
 * Lists downloads held by the shared MediaManager in a RecyclerView and lets the user resume,
 * stop, delete or play them. onCreate reads the user id and token from the launching intent, gets
 * the manager and registers this activity as its listener, then queries the manager and copies the
 * results into downloadStatusList. The adapter renders that same list object, so each change to it
 * is followed by a notify call. Tapping a row opens a dialog whose buttons reach deleteAndDismiss
 * or playAndDismiss, and playback starts PlayerActivity with the cached id, token and attempt
 * values that fetchSubTopicVideos fills from the API.
 */
package com.welnevio.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.state.DownloadStateEvent;
import app.media.MediaManager;
import app.offline.DownloadEventListener;

import downloads.QueryResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.DrmConfig;

import app.player2.PlaybackInfo;

import app.request.DownloadQuery;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadsActivity extends Activity implements DownloadEventListener {
    private static final String TAG = "DownloadsActivity";
    private static final String BASE_URL = "https://api.example/api/v2/";

    /**
     * Extra key for a PlaybackInfo: read from this activity's launch intent and written into the
     * PlayerActivity intent.
     */
    public static final String EXTRA_VDO_PARAMS = "vdo_params";

    // Download manager
    private volatile MediaManager vdoDownloadManager;

    /**
     * Set from the launching intent in onCreate; user_id and token are forwarded to
     * PlayerActivity, and token also authorizes the API call.
     */
    private String user_id ="";
    private String itemId="";
    private String token="";
    /**
     * video_attempted and video_id change only in fetchSubTopicVideos' response handler; until a
     * response arrives they hold 0 and "" and are forwarded as such.
     */
    private int video_attempted;
    private String video_id ="";

    /**
     * Taken from saved state first, then from the launch intent; written back in
     * onSaveInstanceState when non-null.
     */
    private PlaybackInfo vdoParams;

    String videoUrl;
    // UI.
    RecyclerView downloadsListView;
    private DownloadsAdapter downloadsAdapter;
    /**
     * The same list object the adapter renders; query results clear and refill it and removeItem
     * shrinks it.
     */
    private ArrayList<DownloadStateEvent> downloadStatusList;

    // Activity lifecycle.

    public void fetchSubTopicVideos(String userId, String videoUrl) {
        // The client carries the current token, so this must run after onCreate has read it;
        // before that the empty default is sent.
        ApiService apiService = RetrofitClient.getBearerClient(BASE_URL, token).create(ApiService.class);
        Call<List<SubTopicVideo>> call = apiService.getSubTopicVideos(userId, videoUrl);
        // enqueue sends the request off the main thread, and on Android Retrofit delivers
        // onResponse or onFailure on the main thread, so the fields are written there.
        call.enqueue(new Callback<List<SubTopicVideo>>() {
            @Override
            public void onResponse(Call<List<SubTopicVideo>> call, Response<List<SubTopicVideo>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Each element overwrites the same two fields, so after the loop they hold the
                    // last video's values; an empty list leaves them unchanged.
                    for (SubTopicVideo subTopicVideo : response.body()) {
                         video_id = subTopicVideo.getId();
                         video_attempted = subTopicVideo.getVideoAttempted();


                    }
                } else {
                    // Non-success status codes and successful responses without a body both end
                    // here, and the fields keep their earlier values.
                    Log.e("API Error", "Error: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<SubTopicVideo>> call, Throwable t) {
                // Network or conversion failures end here without touching video_id or
                // video_attempted.
                Log.e("API Failure", "Error: " + t.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must come before addListener, which dereferences vdoDownloadManager.
        maybeCreateManager();

        // Paired with removeListener in onDestroy.
        vdoDownloadManager.addListener(this);
        // A recreated activity uses the params it saved; the intent extra is read only when none
        // were saved.
        if (savedInstanceState != null) {
            vdoParams = savedInstanceState.getParcelable("initParams");
        }

        if (vdoParams == null) {
            vdoParams = getIntent().getParcelableExtra(EXTRA_VDO_PARAMS);
        }

        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String email = intent.getStringExtra("email");
        String mobile = intent.getStringExtra("mobile");
        // A missing extra gives null here, replacing the "" default.
        token = intent.getStringExtra("token");
         user_id = intent.getStringExtra("currentuserid");

        downloadsListView = findViewById(R.id.downloads_list);
        ImageView bannerImage = findViewById(R.id.imageViewBanner);
        downloadStatusList = new ArrayList<DownloadStateEvent>();
        // The adapter keeps this exact list, so later changes to downloadStatusList appear once
        // the adapter is notified.
        downloadsAdapter = new DownloadsAdapter(downloadStatusList);
        downloadsListView.setAdapter(downloadsAdapter);
        downloadsListView.setLayoutManager(new LinearLayoutManager(this));

        // The listener replaces the whole list with the result and redraws every row.
        DownloadQuery query = new DownloadQuery(15);
        vdoDownloadManager.query(query, new QueryResultListener(){

            @Override
            public void onQueryResult(@NonNull List<DownloadStateEvent> itemList) {
                itemList.size();
                downloadStatusList.clear();
                downloadStatusList.addAll(itemList);
                downloadsAdapter.notifyDataSetChanged();
                for (DownloadStateEvent status : itemList) {
                    int state = status.status;
                }
            }


        });
        // Sends the same query again through refreshDownloadsList, whose listener does the same
        // replacement, so the list shows whichever result arrives last.
        refreshDownloadsList();
        // Return button
        bannerImage.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The manager is shared: it lets go of this screen when the screen goes.
        vdoDownloadManager.removeListener(this);
        super.onDestroy();
    }

    /**
     * These five listener methods have empty bodies, so manager events change the list only when a
     * later query refills it.
     */
    @Override
    public void onDeleted(@NonNull String contentId) {
    }

    @Override
    public void onFailed(@NonNull String contentId, @NonNull DownloadStateEvent downloadStatus) {
    }

    @Override
    public void onChanged(@NonNull String contentId, @NonNull DownloadStateEvent downloadStatus) {
    }

    @Override
    public void onQueued(@NonNull String contentId, @NonNull DownloadStateEvent downloadStatus) {
    }

    @Override
    public void onCompleted(@NonNull String contentId, @NonNull DownloadStateEvent downloadStatus) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState called");
        super.onSaveInstanceState(outState);

        // Saved under "initParams", the key onCreate reads back.
        if (vdoParams != null) {
            outState.putParcelable("initParams", vdoParams);
        }


    }

    /**
     * Removes the download from the manager, then finds the row by mediaId rather than by
     * position, so the matching row is removed even if the list was refilled after the dialog
     * opened; if no row matches, only the manager removal happens.
     */
    private void deleteAndDismiss(DownloadStateEvent downloadStatus, DialogInterface dialog, int which) {
        vdoDownloadManager.remove(downloadStatus.mediaInfo.mediaId);
        int indexToRemove = -1;
        for(int i = 0; i< downloadStatusList.size(); i++) {
            DownloadStateEvent status = downloadStatusList.get(i);
            if(status.mediaInfo.mediaId.equals(downloadStatus.mediaInfo.mediaId)) {
                indexToRemove = i;
                break;
            }
        }
        if(indexToRemove!=-1) removeItem(indexToRemove);
        dialog.dismiss();
    }

    /**
     * These static methods take (dialog, which) like DialogInterface.OnClickListener, so they work
     * as method references or lambda targets; which is ignored throughout.
     */
    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void deleteAndDismiss(DownloadsActivity activity, DownloadStateEvent downloadStatus, DialogInterface dialog, int which) {
        activity.deleteAndDismiss(downloadStatus, dialog, which);
    }

    static void playAndDismiss(DownloadsActivity activity, DownloadStateEvent downloadStatus, DialogInterface dialog, int which) {
        activity.playAndDismiss(downloadStatus, dialog, which);
    }

    private void playAndDismiss(DownloadStateEvent downloadStatus, DialogInterface dialog, int which) {
        // startPlayback does nothing unless status is 5, but the dialog is dismissed either way.
        startPlayback(downloadStatus);
        dialog.dismiss();
    }

    /**
     * Out-of-range positions are ignored. notifyItemRemoved updates only that row, and every later
     * row moves up one position.
     */
    public void removeItem(int position){
        if (position >= 0 && position < downloadStatusList.size()) {
            downloadStatusList.remove(position);
           downloadsAdapter.notifyItemRemoved(position);
        }
    }

    // Internal methods

    private void maybeCreateManager() {
        // Runs once per activity instance: refreshDownloadsList calls it again, and this null
        // check turns the repeat into a no-op.
        if (vdoDownloadManager == null) {
            vdoDownloadManager = MediaManager.getInstance(this);

            // The cache clear and the serviceClass setting happen right after getInstance, before
            // any listener or query uses the manager.
            vdoDownloadManager.cache.clear();
                vdoDownloadManager.config.serviceClass=(CustomDownloadNotificationHelper.class);
        }
    }

    /**
     * Calls maybeCreateManager first, so it works even when the manager has not been created yet.
     */
    private void refreshDownloadsList() {

        maybeCreateManager();
        DownloadQuery query = new DownloadQuery(15);
        vdoDownloadManager.query(query, new QueryResultListener() {
            @Override
            public void onQueryResult(@NonNull List<DownloadStateEvent> itemList) {
                itemList.size();
                downloadStatusList.clear();
                downloadStatusList.addAll(itemList);
                downloadsAdapter.notifyDataSetChanged();
                for (DownloadStateEvent status : itemList) {
                    int state = status.status;
                }
            }
        });
    }

    /**
     * PLAY is offered only for status 5, and for every other status the positive button just
     * closes the dialog; DELETE is offered in all cases.
     */
    private void showItemSelectedDialog(DownloadStateEvent downloadStatus) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(downloadStatus.mediaInfo.title).setMessage("");

        if(downloadStatus.status == 5){
            alert.setPositiveButton("PLAY", (dialog, which) -> playAndDismiss(downloadStatus, dialog, which));
        }else{
            alert.setPositiveButton("OK", DownloadsActivity::dismissDialog);
        }

        final DialogInterface.OnClickListener deleteListener = (dialog, which) -> deleteAndDismiss(downloadStatus, dialog, which);
        alert.setNegativeButton("DELETE", deleteListener);

        alert.create().show();
    }

    /**
     * Checks status 5 again, so a caller that skips the check starts nothing.
     */
    private void startPlayback(DownloadStateEvent downloadStatus){
        if (downloadStatus.status != 5) {
            return;
        }
        Intent intent = new Intent(this, PlayerActivity.class);
        // This local DrmConfig shadows the activity's PlaybackInfo field; only its mediaId and
        // title are used.
        DrmConfig vdoParams = downloadStatus.mediaInfo;

        // The player receives a PlaybackInfo built by createEmpty from the mediaId alone, not the
        // item's full DrmConfig.
        intent.putExtra(EXTRA_VDO_PARAMS, PlaybackInfo.createEmpty(vdoParams.mediaId));
        intent.putExtra("Id", video_id);
        intent.putExtra("currentuserid", user_id);
        intent.putExtra("EXTRA_VDO_Title", vdoParams.title);
        intent.putExtra("launchedfrom","downloaded_activity");
        intent.putExtra("token",token);
        intent.putExtra("video_attempted",video_attempted);
        startActivity(intent);
    }


    // RecyclerView cards.

    public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

        /**
         * Not copied: this is downloadStatusList itself, so the activity's clear, addAll and
         * remove calls change what is shown.
         */
        private final List<DownloadStateEvent> statusList;


        public DownloadsAdapter(List<DownloadStateEvent> statusList) {
            this.statusList = statusList;

        }

        @NonNull
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.sample_list_item, parent, false);
            return new ViewHolder(view);
        }



        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            DownloadStateEvent downloadStatus = statusList.get(position);
            holder.title.setText(downloadStatus.title);
            holder.videoDuration.setText(String.format("%s", Utils.digitalClockTime(downloadStatus.mediaInfo.duration)));
            // The doubled %% prints one percent sign, so 42 becomes "42%"; ViewHolder hides this
            // view when it is created.
            holder.downloadPercent.setText(String.format("%s%%", downloadStatus.progressPercent));



            // Status 3 enables only stop, status 4 enables only resume, and any other status
            // disables both; ViewHolder hides both buttons when it is created.
            if (downloadStatus.status == 3) {
                holder.stop.setEnabled(true);
                holder.resume.setEnabled(false);
            } else {
                holder.stop.setEnabled(false);
                holder.resume.setEnabled(downloadStatus.status == 4);
            }

            // The poster is shown only if the file exists and decodes; otherwise the row shows none.
            holder.poster.setImageDrawable(null);
            // The image was cleared first because holders are reused, and without that a row with
            // no poster would keep the previous row's image.
            if (downloadStatus.posterPath != null) {
                String posterUrl = downloadStatus.posterPath;

                File posterFile = new File(posterUrl);
                if (posterFile.exists()) {
                    // decodeFile returns null when the file exists but is not a decodable image,
                    // which leads to the else branch.
                    Bitmap bitmap = BitmapFactory.decodeFile(posterFile.getAbsolutePath());
                    if (bitmap != null) {
                        holder.poster.setImageBitmap(bitmap);
                    } else {
                        Log.e(TAG,"poster file could not be decoded to bitmap");
                    }
                }

            }
        }


        @Override
        public int getItemCount() {
            return statusList.size();
        }

        /**
         * Each holder keeps one row's views and handles clicks on the row and its three buttons;
         * the percent text and all three buttons start hidden.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView title;
            public TextView status;
            public ImageView poster;
            public TextView downloadPercent;
            public TextView videoDuration;
            public AppCompatButton stop;
            public AppCompatButton resume;
            public AppCompatButton delete;



            public ViewHolder(View itemView) {
                super(itemView);
                title =  itemView.findViewById(R.id.vdo_title);
                status = itemView.findViewById(R.id.download_status);
                poster = itemView.findViewById(R.id.poster);
                downloadPercent = itemView.findViewById(R.id.download_percentage);
                downloadPercent.setVisibility(View.GONE);
                videoDuration = itemView.findViewById(R.id.vdo_duration);
                stop = itemView.findViewById(R.id.download_stop_btn);
                resume = itemView.findViewById(R.id.download_resume_btn);
                resume.setVisibility(View.GONE);
                stop.setVisibility(View.GONE);
                delete = itemView.findViewById(R.id.download_delete_btn);
                delete.setVisibility(View.GONE);
                // One listener serves all four targets, and onClick tells them apart by view id.
                stop.setOnClickListener(this);
                resume.setOnClickListener(this);
                delete.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Is -1 (NO_POSITION) when the holder has no current adapter position; only the
                // row-tap branch checks for it before indexing.
                int pos = getBindingAdapterPosition();
                if (v.getId() == R.id.download_resume_btn) {
                    // Resume the download.
                    vdoDownloadManager.resume(statusList.get(pos).mediaInfo.mediaId);
                } else if (v.getId() == R.id.download_stop_btn) {
                    // Stop the download.
                    vdoDownloadManager.stop(statusList.get(pos).mediaInfo.mediaId);
                } else if (v.getId() == R.id.download_delete_btn) {
                    // Removes the download from the manager only; unlike deleteAndDismiss, the row
                    // stays until the list is queried again.
                    vdoDownloadManager.remove(statusList.get(pos).mediaInfo.mediaId);
                } else if(pos!=-1){
                    // Any click that is not on one of the three buttons is a tap on the row
                    // itself.
                    DownloadStateEvent downloadStatus = statusList.get(pos);
                    showItemSelectedDialog(downloadStatus);
                }
            }
        }
    }
}
