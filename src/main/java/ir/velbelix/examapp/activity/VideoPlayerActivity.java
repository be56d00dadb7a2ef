/*
 * Streams one progressive media URL in a PlayerView, with a spinner shown until the player first
 * reports the ready state or a load error occurs while loading. onCreate reads the URL and builds
 * the bandwidth meter and data source factory once. The lifecycle callbacks then build a new
 * player and track selector in initializePlayer and tear them down in releasePlayer, carrying the
 * play-when-ready flag across rebuilds. The window is marked secure so its contents stay out of
 * screenshots.
 */
package ir.velbelix.examapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;

import java.io.IOException;

/**
 * Plays the URL passed as the mediaLink extra. The player is built and released with the
 * lifecycle, at callbacks chosen by Util.SDK_INT.
 */
public class VideoPlayerActivity extends Activity {

    /**
     * Null when the mediaLink extra is absent; initializePlayer hands it straight to Uri.parse.
     */
    private String mediaLink;
    private ProgressBar progressBar;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;

    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    /**
     * Starts true in onCreate, so the first player begins playing as soon as it is ready.
     */
    private boolean playWhenReady;

    /**
     * Created once per activity and shared by the data source factory and every player built, so
     * the bandwidth estimate outlives player rebuilds.
     */
    private BandwidthMeter bandwidthMeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player);

        AdTraceEvent adTraceEvent = new AdTraceEvent("wz5c96");
        AdTrace.trackEvent(adTraceEvent);

        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        progressBar = findViewById(R.id.progressBar);
        // Visible from the start; only setProgressVisible(false) hides it, from STATE_READY or
        // from the load-error listener.
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        mediaLink = intent.getStringExtra("mediaLink");
        playWhenReady = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // DefaultBandwidthMeter implements TransferListener, so the cast succeeds and the meter
        // sees the bytes the data sources read; "mediaPlayerSample" is the name placed in the user
        // agent.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        DefaultTimeBar timeBar = findViewById(R.id.exo_progress);

    }

    @Override
    public void onPause() {
        super.onPause();
        AdTrace.onPause();
        // When Util.SDK_INT is 23 or less, the player lives from onResume to onPause. Above 23, it lives
        // from onStart to onStop. All four callbacks must use the same test, or a player is built
        // twice or never released.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdTrace.onResume();
        // Above 23, onStart has already built a player before onResume runs, so the player == null
        // test builds one only when none exists.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Each call makes a new track selector and player and prepares a source for mediaLink. The
     * player field is overwritten without a release, so any earlier player must already have gone
     * through releasePlayer.
     */
    private void initializePlayer() {
        playerView = findViewById(R.id.player_view);
        playerView.requestFocus();

        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(adaptTrackSelectionFactory);
        // Giving the player the same meter lets adaptive track selection use the estimate gathered
        // by the data sources.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        player.addListener(new PlayerEventListener());

        playerView.setPlayer(player);
        // Set before prepare so that, when true, playback starts as soon as the source is ready.
        player.setPlayWhenReady(playWhenReady);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(mediaLink)));
        // new Handler() binds to the calling thread's looper, here the main thread, so onLoadError
        // runs where it may change the progress bar.
        mediaSource.addEventListener(new android.os.Handler(), new MediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, com.google.android.exoplayer2.source.MediaSource.MediaPeriodId mediaPeriodId, com.google.android.exoplayer2.source.LoadEventInfo loadEventInfo, com.google.android.exoplayer2.source.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                // On a load error, the spinner is hidden only when player.isLoading() returns true.
                if (player.isLoading()) {
                    setProgressVisible(false);
                }
            }
        });

        // prepare starts loading; the spinner is hidden later by the STATE_READY callback.
        player.prepare(mediaSource);
    }

    /**
     * Sets the visibility at once, fades alpha to 1 or 0 over 2000 ms, and sets the visibility
     * again when the fade ends. When hiding, the bar is already GONE before the fade starts. Each
     * call replaces the animator's listener. Below API 13 only the visibility changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setProgressVisible(final boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(2000).alpha(visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Only onPlayerStateChanged and onPlayerError act. The other callbacks are empty or defer to
     * the interface defaults.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 3: player is ready to play
            if (playbackState == Player.STATE_READY) {
                setProgressVisible(false);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only logged; the spinner is left as it is.
            Log.e("player err", error.toString());
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPositionDiscontinuity(int playbackState) {

        }

    }

    private void releasePlayer() {
        if (player != null) {
            // Read back before release so the next initializePlayer passes the same value to
            // player.setPlayWhenReady(...).
            playWhenReady = player.getPlayWhenReady();
            player.release();
            // Setting player to null makes a second releasePlayer a no-op and lets onResume's null
            // test build a new player.
            player = null;
            trackSelector = null;
        }
    }

}
