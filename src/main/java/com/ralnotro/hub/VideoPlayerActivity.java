/*
 * Plays a channel's stream in a VideoView under a custom control overlay, keeps an elapsed-time
 * Chronometer in step with play and pause, switches between a 16:9 portrait layout and a landscape
 * fullscreen layout, stores a star flag per video in Preferences, and shares a thumbnail fetched
 * from the API. A caller sets a layout holding all the looked-up ids, then calls showTollbarVideo,
 * which sets the toolbar that the fullscreen switches hide and show, and initVIdeo, which fills
 * channelModel, tvShowChannelName and mTracker for the star, share and analytics paths. Shared
 * fields hold the state: isPlay drives the play icon and auto-hide timers, isLanscape selects the
 * fullscreen layout, and timeStop and timePause carry elapsed time across pauses.
 */
package com.ralnotro.hub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.config.MyApplication;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.helpers.Preferences;
import com.ralnotro.hub.helpers.VolleyRequest;
import com.ralnotro.hub.helpers.event.VolleyRequestListener;
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.ResponseModel;

import java.io.ByteArrayOutputStream;

/**
 * Its protected setup methods find every view with findViewById, so a content view holding those
 * ids must already be set when they run.
 */
public class VideoPlayerActivity extends Activity {

    /**
     * Container of the video; in portrait its height is forced to about 9/16 of its width, in
     * fullscreen to MATCH_PARENT.
     */
    private RelativeLayout layoutVideoView;
    private VideoView videoView;
    /**
     * btnStar and toolbarStar always show the same star state and use one toggle handler.
     */
    private ImageButton btnPlay, btnFullScreen, btnFullScreenExit, btnShare, btnStar, toolbarStar;
    /**
     * The two controller overlays appear on tap and hide after 5 seconds while playing;
     * videoControllerBack appears only in fullscreen. progressVideo is hidden once the stream is
     * prepared.
     */
    private RelativeLayout videoController, videoControllerBack, progressVideo;
    private Chronometer videoTime;
    private Toolbar toolbar;
    private ChannelModel channelModel;
    /**
     * When non-empty, it is joined to the channel name for the star key, the analytics names and
     * the thumbnail lookup.
     */
    private String tvShowChannelName;

    private ScrollView contentButtomVideo;
    private FrameLayout frameVideo;

    private Tracker mTracker;

    /**
     * isPlay is true while the video should play and is set before playStopVideo runs; isLanscape
     * is true in the fullscreen layout, whatever the physical orientation.
     */
    private boolean isPlay = false, isLanscape = false;

    /**
     * Elapsed playback time as a negative offset in milliseconds (chronometer base minus now),
     * with 0 meaning none; timeStop is set at each pause, timePause only when the activity pauses
     * during playback.
     */
    private long timeStop = 0, timePause = 0;

    /**
     * Portrait height computed by the layout listener and restored by setPortrait; it is 0 until
     * the first layout pass.
     */
    private int countHeightVideo = 0;

    // Picasso holds its targets weakly: this keeps the picture being shared until it arrives.
    private Target shareTarget;

    /**
     * Turns the toolbar into the video toolbar: search and default layouts hidden, the video
     * layout shown with a title shortened by Helpers.limitLengString. This is the only place that
     * sets the toolbar field, which setLandScape and setPortrait use.
     */
    protected void showTollbarVideo(String title){
        toolbar = findViewById(R.id.toolbar);
        RelativeLayout searchLayout = findViewById(R.id.toolbarSearchtLayout);
        RelativeLayout toolbarDefaultLayout = findViewById(R.id.toolbarDefaultLayout);
        TextView title_page = findViewById(R.id.toolbarTitleVideo);
        RelativeLayout toolbarFragment = findViewById(R.id.toolbarFragmentVideo);

        toolbar.setBackgroundColor(getResources().getColor(R.color.blueToolbar));

        searchLayout.setVisibility(View.GONE);
        toolbarDefaultLayout.setVisibility(View.GONE);
        title_page.setText(Helpers.limitLengString(title));
        toolbarFragment.setVisibility(View.VISIBLE);

        initBackButtonToolbar();
    }

    /**
     * The toolbar arrow closes the activity directly; the toolbar is hidden in fullscreen, where
     * the controller back button returns to portrait instead.
     */
    private void initBackButtonToolbar() {
        ImageButton imgBack = findViewById(R.id.toolbarBackVideo);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Finds the views, sizes the container, resets playback and hands the stream URL to the
     * VideoView, then wires taps, stars, share and analytics. The play, fullscreen and back-button
     * handlers are attached only in onPrepared, so those buttons do nothing before the stream is
     * ready.
     */
    protected void initVIdeo(ChannelModel channelModel, String tvShowChannelName){
        this.channelModel = channelModel;
        this.tvShowChannelName = tvShowChannelName;

        layoutVideoView = findViewById(R.id.layoutVideoView);
        videoView = findViewById(R.id.videoView);
        btnPlay = findViewById(R.id.btnPlay);
        btnFullScreen = findViewById(R.id.btnFullScreen);
        btnFullScreenExit = findViewById(R.id.btnFullScreenExit);
        btnShare = findViewById(R.id.btnShare);
        btnStar = findViewById(R.id.btnStar);
        toolbarStar = findViewById(R.id.toolbarStar);
        videoController = findViewById(R.id.videoController);
        videoControllerBack = findViewById(R.id.videoControllerBack);
        videoTime = findViewById(R.id.videoTime);
        contentButtomVideo = findViewById(R.id.contentButtomVideo);
        frameVideo = findViewById(R.id.frameVideo);

        // The listener is registered before any layout pass, so the first pass gives
        // countHeightVideo its value.
        initVideoHeight(layoutVideoView);

        final ImageButton btnBack = findViewById(R.id.btnBack);
        TextView titleController = findViewById(R.id.titleController);
        progressVideo = findViewById(R.id.progressVideo);

        titleController.setText(channelModel.getName());
        progressVideo.setVisibility(View.VISIBLE);

        // Clears isPlay and both offsets and stops the chronometer at 00:00, so the first play
        // counts from zero.
        resetVideo();

        Uri videoUri = Uri.parse(channelModel.getStreamUrl());
        videoView.setVideoURI(videoUri);

        // Runs once the stream is prepared: widens the video to its container, attaches the
        // control handlers and starts playback at once.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    }
                });

                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field flips first and playStopVideo gets the opposite meaning: its
                        // argument true means pause.
                        if(!isPlay) {
                            isPlay = true;
                            playStopVideo(false, view);
                        } else {
                            isPlay = false;
                            playStopVideo(true, view);
                        }
                    }
                });

                btnFullScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setLandScape();
                    }
                });

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setPortrait();
                    }
                });

                // show controller
                videoController.setVisibility(View.VISIBLE);

                // auto play
                isPlay = true;
                // isPlay is set first so that the auto-hide timers started inside playStopVideo
                // will hide the controls.
                playStopVideo(false, btnPlay);

                // hide loading
                progressVideo.setVisibility(View.GONE);
            }
        });

        // Returning true marks the error handled, so the VideoView shows no dialog of its own and
        // only the toast appears.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Error init video", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // isPlay is false at this point, so no auto-hide timer starts and, outside fullscreen, the
        // back controller stays hidden.
        showHideVideoContoller();
        showHideOnclickVideoController();
        initButtonStar();
        initListener();
        initTracker();
        sendAnalyticsView();
    }

    /**
     * The screen name joins type and title with ~: channel News in show Morning gives
     * TVShow~Morning~News, and without a show it is Channel~News. Any exception, such as from a
     * missing tracker, is swallowed so it cannot stop playback setup.
     */
    private void sendAnalyticsView() {
        try{
            String type = "Channel", title = channelModel.getName();
            if(!tvShowChannelName.equals("")) {
                type = "TVShow";
                title = tvShowChannelName+"~"+title;
            }
            mTracker.setScreenName(type+"~"+title);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {}
    }

    private void initTracker() {
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
    }

    /**
     * The star key is the channel name, then a space and the show name when present, such as News
     * Morning; setButtonStarListener builds the same key, and the two must stay in step or
     * toggling would touch another entry.
     */
    private void initButtonStar() {
        String videoName = channelModel.getName();
        if(!tvShowChannelName.equals(""))
            videoName = videoName+" "+tvShowChannelName;

        boolean isStar = Preferences.getVideoStar(getApplicationContext(), videoName);
        int imageId = R.drawable.ic_star_border;
        if(isStar)
            imageId = R.drawable.ic_star_full;

        btnStar.setBackground(getApplicationContext().getResources().getDrawable(imageId));
        toolbarStar.setBackground(getApplicationContext().getResources().getDrawable(imageId));
    }

    /**
     * The listener stays registered and recomputes on every layout pass, except in fullscreen,
     * where the height must stay MATCH_PARENT. Dividing by 1.78 gives about 16:9: width 1080 gives
     * 1080 / 1.78 = 606.7, rounded to 607.
     */
    private void initVideoHeight(final RelativeLayout layoutVideoView) {
        ViewTreeObserver vto = layoutVideoView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isLanscape) {
                    int width = layoutVideoView.getMeasuredWidth();
                    countHeightVideo = (int) Math.round(width / 1.78);
                    layoutVideoView.getLayoutParams().height = countHeightVideo;
                }
            }
        });
    }

    /**
     * While playing, each overlay it shows gets a 5 second auto-hide; the back overlay is shown
     * only in fullscreen.
     */
    private void showHideVideoContoller() {
        // show controller button play
        videoController.setVisibility(View.VISIBLE);

        if(isPlay) // if play then start timer button
            setAutoClose(videoController);

        // show controller back button
        videoControllerBack.setVisibility(View.VISIBLE);

        if(!isLanscape) // if not on full screen then hide back button
            videoControllerBack.setVisibility(View.GONE);
        else if(isPlay) // if on full screen then start timer back button
            setAutoClose(videoControllerBack);
    }

    /**
     * Attached while playing, so each tap on the video shows the overlays again and starts new
     * auto-hide timers.
     */
    private void showHideOnclickVideoController() {
        frameVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideVideoContoller();
            }
        });
    }

    /**
     * Attached while paused: a tap shows the overlays with no timer, so they stay until playback
     * resumes.
     */
    private void showOnclickVideoController() {
        frameVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoController.setVisibility(View.VISIBLE);
                videoControllerBack.setVisibility(View.VISIBLE);
                if(!isLanscape)
                    videoControllerBack.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The base set to now makes the stopped chronometer read 00:00; the stop icon is the one shown
     * during playback.
     */
    private void resetVideo() {
        isPlay = false;
        timeStop = 0;
        timePause = 0;
        videoView.pause();
        videoTime.stop();
        videoTime.setBase(SystemClock.elapsedRealtime());
        btnPlay.setBackground(getResources().getDrawable(R.drawable.ic_stop_white));
    }

    /**
     * isLanscape is set first, so the layout listener leaves the MATCH_PARENT height alone and
     * showHideVideoContoller shows the back overlay.
     */
    private void setLandScape() {
        isLanscape = true;

        // hide contentButtomVideo
        contentButtomVideo.setVisibility(View.GONE);

        // set fullscreen
        layoutVideoView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        frameVideo.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // If this triggers onConfigurationChanged, its guard skips re-entry because isLanscape is
        // already true.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // hide toolbar
        toolbar.setVisibility(View.GONE);

        // show FullScreenExit
        btnFullScreen.setVisibility(View.GONE);
        btnFullScreenExit.setVisibility(View.VISIBLE);

        // btn fullscreen exit handle
        btnFullScreenExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPortrait();
            }
        });

        // position btnShare
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
        // addRule replaces the earlier START_OF anchor, so the share button moves beside the now
        // visible exit button.
        params.addRule(RelativeLayout.START_OF, R.id.btnFullScreenExit);

        // show controller
        showHideVideoContoller();
    }

    /**
     * isLanscape is cleared first, so the layout listener resumes sizing and the back overlay is
     * hidden.
     */
    private void setPortrait() {
        isLanscape = false;

        contentButtomVideo.setVisibility(View.VISIBLE);

        // ser layout to normal view
        layoutVideoView.getLayoutParams().height = countHeightVideo;
        frameVideo.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Locks portrait; rotating the device alone does not leave fullscreen, because
        // onConfigurationChanged handles only landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // show toolbar
        toolbar.setVisibility(View.VISIBLE);

        // show FullScreen
        btnFullScreen.setVisibility(View.VISIBLE);
        btnFullScreenExit.setVisibility(View.GONE);

        // position btnShare
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
        params.addRule(RelativeLayout.START_OF, R.id.btnFullScreen);

        // show controller
        showHideVideoContoller();
    }

    /**
     * The argument shadows the field and means pause when true. Play rebases the chronometer onto
     * the saved elapsed time, starts the video and switches taps to the auto-hiding handler; pause
     * stops both, saves elapsed time in timeStop and switches taps to the non-hiding handler.
     */
    private void playStopVideo(Boolean isPlay, final View view) {
        final Drawable drawable;
        if(!isPlay) { // play
            drawable = getResources().getDrawable(R.drawable.ic_stop_white);

            // The base is now minus elapsed time, so adding the negative offsets moves it back.
            // After 30 s of play a pause stores timeStop = -30000; resuming later sets base = now
            // - 30000 and the chronometer reads 00:30. With both offsets 0, as after resetVideo,
            // it counts from 00:00.
            long base = SystemClock.elapsedRealtime();
            if(timeStop<0 && timePause==0) // resume after stop
                base += timeStop; // negative value
            else if(timeStop<0 && timePause <0) {
                base += timePause; // negative value
                timePause=0;
            }
            videoTime.setBase(base);
            videoTime.start();

            videoView.start();

            // show controller
            showHideVideoContoller();
            showHideOnclickVideoController();
        } else { // pause
            drawable = getResources().getDrawable(R.drawable.ic_play_white);
            videoView.pause();
            videoTime.stop();

            // Negative because the base lies in the past: a base 30 s before now gives -30000.
            timeStop = videoTime.getBase()- SystemClock.elapsedRealtime();

            // show controller on click without auto close
            showOnclickVideoController();
        }
        // The stop icon shows while playing, the play icon while paused.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setBackground(drawable);
            }
        });
    }

    @Override
    public void onBackPressed () {
        // In fullscreen the back key only returns to portrait; a second press closes the activity.
        if(isLanscape)
            setPortrait();
        else
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isPlay) {
            // Captured before playStopVideo pauses, so it holds the elapsed time at the moment the
            // activity left the foreground. isPlay is cleared as a tap on pause clears it, so the
            // next tap on play resumes.
            timePause = videoTime.getBase()- SystemClock.elapsedRealtime();
            isPlay = false;
            // Goes through the same pause path as the button, which also sets timeStop, the play
            // icon and the non-hiding tap handler.
            playStopVideo(true, btnPlay);
        }
    }

    /**
     * Hides the given view 5 seconds later if the video still plays, so controls stay visible
     * when paused.
     */
    private void setAutoClose(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onTick does nothing; only onFinish acts, and it reads isPlay when the 5 seconds
                // end.
                new CountDownTimer(5 * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        if(isPlay)
                            view.setVisibility(View.GONE);
                    }
                }.start();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Turning the device to landscape enters fullscreen like the fullscreen button; leaving it
        // takes the exit button, the back overlay or the back key.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isLanscape)
                setLandScape();
        }
    }

    /**
     * Share begins with the storage permission check; both star buttons get one handler.
     */
    private void initListener() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });

        setButtonStarListener(toolbarStar);
        setButtonStarListener(btnStar);
    }

    /**
     * Reads the stored flag, inverts and saves it, then repaints both stars through
     * initButtonStar. The analytics action is Add Star or Remove Star plus the key, such as Add
     * Star News Morning; tracker errors are swallowed.
     */
    private void setButtonStarListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoName = channelModel.getName();
                if(!tvShowChannelName.equals(""))
                    videoName = videoName+" "+tvShowChannelName;

                boolean isStar = Preferences.getVideoStar(getApplicationContext(), videoName);
                isStar = !isStar;
                Preferences.setVideoStar(getApplicationContext(), videoName, isStar);
                initButtonStar();

                String stringIsStar;
                if(isStar)
                    stringIsStar = "Add Star";
                else
                    stringIsStar = "Remove Star";

                try {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction(stringIsStar+" "+videoName)
                            .build());
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Below LOLLIPOP it shares right away. Otherwise read and write storage must both be granted;
     * if either is missing, both are requested and onRequestPermissionsResult continues the share.
     */
    private void requestPermissions() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            shareImage();
        else {
            if (!hasReadPermissions() || !hasWritePermissions())
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.REQUEST_PERMISSION_STORAGE_CODE);
            else
                shareImage();
        }
    }

    /**
     * A denial, or another request code, ends the share with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, READ_EXTERNAL_STORAGE, is checked before sharing, as the Home
        // player does.
        if (requestCode == Constant.REQUEST_PERMISSION_STORAGE_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            shareImage();
    }

    /**
     * Fetches the thumbnail URL from the API, then shareImagePicasso downloads and shares it. Here
     * the show name comes first, the reverse of the star key.
     */
    private void shareImage() {
        String videoName = channelModel.getName();
        if(!tvShowChannelName.equals(""))
            videoName = tvShowChannelName+" "+videoName;

        // The name is encoded into the URL. For a TV show it is the channel name, then the
        // show's title.
        new VolleyRequest(getApplicationContext(), Constant.API_THUMB_CHANNEL + Uri.encode(videoName), Request.Method.GET, null, new VolleyRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The data must be non-empty and is passed on as a URL string; an unsuccessful,
                // empty or failed response shows the same toast.
                ResponseModel responseModel = new Gson().fromJson(response, ResponseModel.class);
                if(responseModel.isSuccess()) {
                    if (!responseModel.getData().equals("")) {
                        shareImagePicasso(responseModel.getData().toString());
                    } else
                        Toast.makeText(getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Exception ex) {
                Toast.makeText(getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startShareImage(String imageUrl) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_SUBJECT, Helpers.getApplicationName(getApplicationContext()));
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
            startActivity(Intent.createChooser(share, "Choose One"));

            sendAnalyticsShare();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the picture, saves it to MediaStore for a content Uri other apps can read, and
     * opens a chooser with it; the share event is sent only once the chooser starts. Picasso
     * delivers these callbacks on the main thread, so the toasts and startActivity run there.
     */
    public void shareImagePicasso(String url){
        Picasso.get()
                .load(url)
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded( final Bitmap bitmap, Picasso.LoadedFrom from ) {
                        try {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_SUBJECT, Helpers.getApplicationName(getApplicationContext()));
                            // getImageUri returns null when MediaStore insertion fails: that
                            // share fails like any other, with no chooser.
                            Uri imageUri = getImageUri(getApplicationContext(), bitmap);
                            if (imageUri == null)
                                throw new IllegalStateException("The picture was not saved");
                            share.putExtra(Intent.EXTRA_STREAM, imageUri);
                            startActivity(Intent.createChooser(share, "Share Image"));

                            sendAnalyticsShare();
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Toast.makeText(getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    /**
     * Inserts the bitmap into the device image store with Constant.tvriThumb as title and no
     * description, and returns the new entry's Uri. Any exception, including the null result of a
     * failed insert reaching Uri.parse, yields null.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            return Uri.parse(MediaStore.Images.Media.insertImage(
                    inContext.getContentResolver(),
                    inImage,
                    Constant.tvriThumb,
                    null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The action joins words with spaces, unlike the ~ of the screen name: Share Picture TVShow
     * Morning News, or Share Picture Channel News without a show.
     */
    private void sendAnalyticsShare() {
        try {
            String type = "Channel", title = channelModel.getName();
            if(!tvShowChannelName.equals("")) {
                type = "TVShow";
                title = tvShowChannelName+" "+title;
            }
            title = type+" "+title;
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Share Picture "+title)
                    .build());
        } catch (Exception e) {}
    }

    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
}
