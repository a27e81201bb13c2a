/*
 * Plays a channel's stream in a VideoView with its own controller overlay, a Chronometer for
 * elapsed play time, a landscape full-screen mode, a star toggle kept in Preferences and a share
 * action for the channel's picture. initVIdeo binds the views the other methods rely on, resets
 * the clock, sets the stream and wires the listeners, and playback starts by itself once the
 * MediaPlayer is prepared. The play button, onPause and setOnVideoPrepared all go through
 * playStopVideo, which keeps isPlay, the chronometer offsets and the frame's tap listener in step.
 * Sharing runs a permission check, a thumbnail request, a Picasso load, a MediaStore insert and
 * then a chooser.
 */
package com.ralnotro.hub.fragment;

import android.Manifest;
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
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.ralnotro.hub.MainActivity;
import com.ralnotro.hub.R;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.config.MyApplication;
import com.ralnotro.hub.fragment.base.BaseFragment;
import com.ralnotro.hub.fragment.event.OnBackPressed;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.helpers.Preferences;
import com.ralnotro.hub.helpers.VolleyRequest;
import com.ralnotro.hub.helpers.event.VolleyRequestListener;
import com.ralnotro.hub.model.ChannelModel;
import com.ralnotro.hub.model.ResponseModel;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

/**
 * Implements OnBackPressed so that a back press in full screen returns to portrait instead of
 * leaving the screen.
 */
public class VideoPlayerFragment extends BaseFragment implements OnBackPressed {

    /**
     * True while the video is meant to be playing. It is flipped before playStopVideo runs, and
     * the auto-hide timers read it when they finish.
     */
    private boolean isPlay = false;
    /**
     * True while in full-screen landscape. It stops the layout listener from resizing the video
     * and decides whether the back bar is shown.
     */
    private boolean isLanscape = false;
    /**
     * Chronometer base minus the current time at the last pause, in ms, so it is negative: after
     * 30 s of play it is -30000, and adding it to a new base makes the clock resume at 00:30. Zero
     * means no pause since the last reset.
     */
    private long timeStop = 0;
    /**
     * The same kind of offset, saved by onPause; playStopVideo uses it once and then sets it back
     * to zero.
     */
    private long timePause = 0;
    /**
     * Portrait height of the video area, computed from its width by the layout listener and
     * restored by setPortrait.
     */
    private int countHeightVideo = 0;
    private RelativeLayout progressVideo;
    private RelativeLayout layoutVideoView;
    private VideoView videoView;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;
    private ImageButton btnFullScreenExit;
    private ImageButton btnShare;
    private ImageButton btnStar;
    private RelativeLayout videoController;
    private RelativeLayout videoControllerBack;
    private Chronometer videoTime;
    private ScrollView contentButtomVideo;
    private LinearLayout layoutParentVideo;
    private FrameLayout frameVideo;
    private ChannelModel channelModel;
    private Tracker mTracker;
    // Picasso holds its targets weakly: this keeps the picture being shared until it arrives.
    private Target shareTarget;

    /**
     * Binds the views, shows the spinner and starts loading the model's stream. The view is passed
     * on to setOnVideoPrepared, which looks up the back button in it once the player is ready.
     */
    protected void initVIdeo(View view, ChannelModel model) {
        channelModel = model;
        layoutVideoView = view.findViewById(R.id.layoutVideoView);
        videoView = view.findViewById(R.id.videoView);
        btnPlay = view.findViewById(R.id.btnPlay);
        btnFullScreen = view.findViewById(R.id.btnFullScreen);
        btnFullScreenExit = view.findViewById(R.id.btnFullScreenExit);
        btnShare = view.findViewById(R.id.btnShare);
        btnStar = view.findViewById(R.id.btnStar);
        videoController = view.findViewById(R.id.videoController);
        videoControllerBack = view.findViewById(R.id.videoControllerBack);
        videoTime = view.findViewById(R.id.videoTime);
        contentButtomVideo = view.findViewById(R.id.contentButtomVideo);
        layoutParentVideo = view.findViewById(R.id.layoutParentVideo);
        frameVideo = view.findViewById(R.id.frameVideo);

        // Installed before the layout pass, so the first portrait height is set as soon as the
        // width is known.
        initVideoHeight(layoutVideoView);
        TextView titleController = view.findViewById(R.id.titleController);
        progressVideo = view.findViewById(R.id.progressVideo);
        titleController.setText(model.getName());

        progressVideo.setVisibility(View.VISIBLE);
        // Clears the flags and offsets before the new URI is set, so elapsed time from an earlier
        // stream does not carry over.
        resetVideo();
        Uri uri = Uri.parse(model.getStreamUrl());
        videoView.setVideoURI(uri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setOnVideoPrepared(view);
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(mContext, "Error init video", Toast.LENGTH_SHORT).show();
                return true;
            }

        });

        // Runs while isPlay is still false from resetVideo, so the controller is shown without an
        // auto-hide timer.
        showHideVideoContoller();
        showHideOnclickVideoController();
        initButtonStar();
        initListener();
        initTracker();
    }

    private void initTracker() {
        mTracker = ((MyApplication) mContext.getApplication()).getDefaultTracker();
    }

    private void initButtonStar() {
        // The star state is stored per channel name, so two channels with the same name share one
        // star.
        Drawable bg = mContext.getResources().getDrawable(Preferences.getVideoStar(mContext, channelModel.getName()) ? R.drawable.ic_star_full : R.drawable.ic_star_border);
        btnStar.setBackground(bg);
    }

    private void initListener() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored value again rather than caching it, flips it, saves it and
                // redraws the icon from the saved value.
                boolean star = !Preferences.getVideoStar(mContext, channelModel.getName());
                Preferences.setVideoStar(mContext, channelModel.getName(), star);
                initButtonStar();
                String label = star ? "Add Star" : "Remove Star";
                // Analytics failures are swallowed, so the star change stands even if the event
                // cannot be sent.
                try {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction(label + " " + channelModel.getName())
                            .build());
                } catch (Exception ex) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Has no parameters, so it does not clash with the Fragment's requestPermissions(String[],
     * int) that it calls. Below API 21 the share goes ahead with no check. Otherwise it shares at
     * once when both storage permissions are held, and if not it asks for both, with the answer
     * arriving in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shareImage();
            return;
        }
        if (hasReadPermissions() && hasWritePermissions()) {
            shareImage();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constant.REQUEST_PERMISSION_STORAGE_CODE
            );
        }
    }

    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constant.REQUEST_PERMISSION_STORAGE_CODE) {
            // Only the first result, the read permission, is checked; a denial does nothing and
            // shows no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImage();
            }
        }
    }

    /**
     * Asks the thumbnail endpoint for this channel, with the name URL-encoded so spaces and
     * symbols survive in the path. A success response carries the picture's URL in its data field,
     * which goes on to shareImagePicasso. A failed flag or empty data shows the failure toast, and
     * a network error shows the error's own message.
     */
    private void shareImage() {
        new VolleyRequest(
                mContext,
                Constant.API_THUMB_CHANNEL + Uri.encode(channelModel.getName()),
                Request.Method.GET,
                null,
                new VolleyRequestListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        ResponseModel responseModel = new Gson().fromJson(response, ResponseModel.class);
                        if (responseModel.isSuccess()) {
                            if (!responseModel.getData().equals("")) {
                                shareImagePicasso(responseModel.getData().toString());
                            } else
                                Toast.makeText(mContext.getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(mContext.getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure(Exception error) {
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
        );
    }

    /**
     * Loads the image, saves it to MediaStore and opens a chooser. The share analytics event is
     * sent only after the chooser starts. The callbacks use mContext, which stays set after the
     * user has left the screen; the chooser then fails with the failure toast.
     */
    public void shareImagePicasso(String image) {
        // Assigning the Target inside the call keeps it reachable until a callback runs; a newer
        // share overwrites the field.
        Picasso.get().load(image).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, Helpers.getApplicationName(mContext.getApplicationContext()));
                    Uri imageUri = getImageUri(mContext.getApplicationContext(), bitmap);
                    if (imageUri == null)
                        throw new IllegalStateException("The picture was not saved");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    sendAnalyticsShare();
                }catch (Exception ex){
                    Toast.makeText(mContext.getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(mContext.getApplicationContext(), "Share Image failed, please try again later", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Returns null when the insert fails, and the share then fails with its toast.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            // insertImage writes the bitmap to the shared image collection under the title
            // Constant.tvriThumb with no description. It returns a content URI string, or null on
            // failure, and a null string makes Uri.parse throw, which lands in the catch.
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage,Constant.tvriThumb, null);
            return Uri.parse(path);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Shares a picture that already has a path, typed as JPEG. Any failure is reported with the
     * exception's own message rather than the fixed failure text.
     */
    private void startShareImage(String imagePath) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, Helpers.getApplicationName(mContext));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            startActivity(Intent.createChooser(shareIntent, "Choose One"));
            sendAnalyticsShare();
        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The action string names the channel; any exception is dropped so it cannot reach the share
     * flow that called this.
     */
    private void sendAnalyticsShare() {
        try {
            String screenName = "Channel " + channelModel.getName();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Share Picture " + screenName)
                    .build());
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Fires on every layout pass of the view tree, not only the first, and stays registered. In
     * portrait it keeps the height at width / 1.78, about 16:9, so a width of 1080 px gives
     * round(606.74) = 607 px. In landscape it does nothing, so the MATCH_PARENT height set by
     * setLandScape is kept.
     */
    private void initVideoHeight(final RelativeLayout layoutVideoView) {
        layoutVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isLanscape) {
                    int width = layoutVideoView.getMeasuredWidth();
                    countHeightVideo = (int) Math.round(width / 1.78);
                    layoutVideoView.getLayoutParams().height = countHeightVideo;
                }
            }
        });
    }

    /**
     * Runs from the MediaPlayer's prepared callback. The play, full-screen and back buttons get
     * their listeners here, and playback then starts by itself and the spinner is hidden.
     */
    private void setOnVideoPrepared(final View view) {

        ImageButton btnBack = view.findViewById(R.id.btnBack);
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean play;
                // play carries the old isPlay. A tap while stopped passes false, which starts the
                // video in playStopVideo, and a tap while playing passes true, which pauses it.
                // isPlay is flipped first so that the controller shown by playStopVideo knows
                // whether to arm auto-hide.
                if (!isPlay) {
                    play = false;
                    isPlay = true;
                } else {
                    play = true;
                    isPlay = false;
                }
                playStopVideo(play, v);
            }
        });

        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLandScape();
                showHideVideoContoller();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPortrait();
                showHideVideoContoller();
            }
        });

        videoController.setVisibility(View.VISIBLE);
        // Set before the call so the controller shown by playStopVideo gets its auto-hide timer,
        // as it would after a tap on play.
        isPlay = true;
        playStopVideo(false, btnPlay);
        progressVideo.setVisibility(View.GONE);
    }

    /**
     * play true pauses and false starts. On start the chronometer base is moved back by the saved
     * offset so the time shown continues: a pause 42 s in stored timeStop = -42000, and a base of
     * now - 42000 shows 00:42. If onPause also saved timePause, that offset is used and then
     * cleared; with both at zero, as after resetVideo, the clock starts at 00:00. The frame's tap
     * listener is swapped too, to the auto-hiding one while playing and to the plain one while
     * paused.
     */
    private void playStopVideo(Boolean play, final View view) {
        final Drawable bg;
        if (!play) {
            bg = mContext.getResources().getDrawable(R.drawable.ic_stop_white);
            long base = SystemClock.elapsedRealtime();
            if (timeStop < 0 && timePause == 0)
                base += timeStop;
            else if (timeStop < 0 && timePause < 0) {
                base += timePause;
                timePause = 0;
            }
            videoTime.setBase(base);
            videoTime.start();
            videoView.start();
            showHideVideoContoller();
            showHideOnclickVideoController();
        } else {
            bg = mContext.getResources().getDrawable(R.drawable.ic_play_white);
            videoView.pause();
            videoTime.stop();
            // Taken after the clock stops: the elapsed time so far, negated, which the next start
            // adds back.
            timeStop = videoTime.getBase() - SystemClock.elapsedRealtime();
            showOnclickVideoController();
        }
        // The icon change goes through runOnUiThread so it is applied on the main thread, as view
        // changes must be.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                view.setBackground(bg);
            }
        });
    }

    /**
     * Shows the controller, and in landscape also the back bar; while playing, each gets its own 5
     * s auto-hide timer. In portrait the back bar is made visible and then hidden at once.
     */
    private void showHideVideoContoller() {
        videoController.setVisibility(View.VISIBLE);
        if (isPlay)
            setAutoClose(videoController);
        videoControllerBack.setVisibility(View.VISIBLE);
        if (!isLanscape)
            videoControllerBack.setVisibility(View.GONE);
        else {
            if (isPlay)
                setAutoClose(videoControllerBack);
        }
    }

    /**
     * Used while playing: a tap on the video shows the controllers and arms their auto-hide
     * timers.
     */
    private void showHideOnclickVideoController() {
        frameVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideVideoContoller();
            }
        });
    }

    /**
     * Used while paused: a tap shows the controllers without a timer, so they stay until playback
     * resumes and its timer hides them.
     */
    private void showOnclickVideoController() {
        frameVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoController.setVisibility(View.VISIBLE);
                videoControllerBack.setVisibility(View.VISIBLE);
                if (!isLanscape)
                    videoControllerBack.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Puts the player, the clock and the play icon into the stopped state and clears both offsets,
     * so the next start counts from 00:00.
     */
    private void resetVideo() {
        isPlay = false;
        timeStop = 0;
        timePause = 0;
        videoView.pause();
        videoTime.stop();
        videoTime.setBase(SystemClock.elapsedRealtime());
        btnPlay.setBackground(mContext.getResources().getDrawable(R.drawable.ic_play_white));
    }

    /**
     * Hides the view 5 seconds after each call if the video still plays. Every call starts its
     * own timer, and an earlier timer still fires even if the view was shown again in between.
     */
    private void setAutoClose(final View view) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CountDownTimer posts through a Handler on the thread that creates it, so it is
                // built inside runOnUiThread, where a Looper exists and onFinish may change the
                // view. Only onFinish acts; the 1 s ticks are empty.
                new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // Checked when the timer ends, so a pause within the 5 s keeps the view
                        // visible.
                        if (isPlay)
                            view.setVisibility(View.GONE);
                    }
                }.start();
            }
        });
    }

    /**
     * isLanscape is set first so the layout listener leaves the full height alone. The video then
     * fills the screen with no margins, the activity is locked to landscape with the full-screen
     * flag and no toolbar, and requireNonNull throws if the fragment is no longer attached.
     */
    private void setLandScape() {
        isLanscape = true;
        contentButtomVideo.setVisibility(View.GONE);
        layoutVideoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        frameVideo.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        layoutParentVideo.setLayoutParams(lp);
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((MainActivity) Objects.requireNonNull(getActivity())).setToolbar(View.GONE);

        btnFullScreen.setVisibility(View.GONE);
        btnFullScreenExit.setVisibility(View.VISIBLE);
        btnFullScreenExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPortrait();
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
        // addRule replaces the earlier START_OF anchor, because a RelativeLayout holds one anchor
        // per rule, so the share button now sits beside the exit button.
        layoutParams.addRule(RelativeLayout.START_OF, R.id.btnFullScreenExit);

        showHideVideoContoller();
    }

    /**
     * Undoes setLandScape. The height goes back to the last portrait value from the layout
     * listener, and the parent gets 16 dp margins on the left, top and right, with none at the
     * bottom.
     */
    private void setPortrait() {
        isLanscape = false;

        contentButtomVideo.setVisibility(View.VISIBLE);
        layoutVideoView.getLayoutParams().height = countHeightVideo;
        frameVideo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(
                Helpers.dpToPx(mContext, 16),
                Helpers.dpToPx(mContext, 16),
                Helpers.dpToPx(mContext, 16),
                0
        );
        layoutParentVideo.setLayoutParams(lp);
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((MainActivity) Objects.requireNonNull(getActivity())).setToolbar(View.VISIBLE);

        btnFullScreen.setVisibility(View.VISIBLE);
        btnFullScreenExit.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
        layoutParams.addRule(RelativeLayout.START_OF, R.id.btnFullScreen);

        showHideVideoContoller();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The offset is saved before pausing so the next resume can restore the clock from
        // timePause. isPlay is cleared as a tap on pause clears it, so the next tap plays.
        if (isPlay) {
            timePause = videoTime.getBase() - SystemClock.elapsedRealtime();
            isPlay = false;
            playStopVideo(true, btnPlay);
        }
    }

    /**
     * Returns true in both branches: in full screen it returns to portrait, and otherwise it asks
     * MainActivity to finish.
     */
    @Override
    public boolean onBackPressed() {
        if (isLanscape)
            setPortrait();
        else
            ((MainActivity) Objects.requireNonNull(getActivity())).finishActivity();
        return true;
    }

    /**
     * Rotating the device into landscape goes through the same setLandScape as the full-screen
     * button. Rotating back is not handled here, so full screen is left only through the back
     * button, the exit button or a back press.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isLanscape)
            setLandScape();
    }
}
