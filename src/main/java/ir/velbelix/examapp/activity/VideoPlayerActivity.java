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

import com.google.android.exoplayer2.b1.e;
import com.google.android.exoplayer2.e1.f0;
import com.google.android.exoplayer2.e1.g;
import com.google.android.exoplayer2.e1.l;
import com.google.android.exoplayer2.e1.q;
import com.google.android.exoplayer2.e1.s;
import com.google.android.exoplayer2.f1.i0;
import com.google.android.exoplayer2.l0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.t;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.j;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.x0;
import com.google.android.exoplayer2.z;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;

import java.io.IOException;

/**
 * Plays the URL passed as the mediaLink extra. The player is built and released with the
 * lifecycle, at callbacks chosen by i0.a.
 */
public class VideoPlayerActivity extends Activity {

    private String mediaLink;
    private ProgressBar progressBar;
    private DefaultTrackSelector trackSelector;
    private w0 player;

    private SimpleExoPlayerView playerView;
    private l.a_2 dataSourceFactory;
    private boolean playWhenReady;

    private g trackSelectionFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player);

        AdTraceEvent adTraceEvent = new AdTraceEvent("wz5c96");
        AdTrace.trackEvent(adTraceEvent);

        // FLAG_SECURE blocks screenshots and keeps the window off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        progressBar = findViewById(R.id.progressBar);
        // The spinner stays visible until the player reports state 3 or the media source error
        // callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // This is null when the caller omits the extra, so callers must put "mediaLink" in the
        // bundle.
        mediaLink = intent.getStringExtra("mediaLink");
        // Applies to the first player only. releasePlayer overwrites it so a rebuilt player gets
        // the value read back from the old one.
        playWhenReady = true;
        trackSelectionFactory = new q();
        dataSourceFactory = new s(this, i0.a(this, "mediaPlayerSample"), (f0) trackSelectionFactory);
        new x0.c();
        DefaultTimeBar timeBar = findViewById(R.id.exo_progress);

    }

    @Override
    public void onPause() {
        super.onPause();
        AdTrace.onPause();
        // When i0.a is 23 or less, the player lives from onResume to onPause. Above 23, it lives
        // from onStart to onStop. All four callbacks must use the same test, or a player is built
        // twice or never released.
        if (i0.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdTrace.onResume();
        // Above 23, onStart has normally built the player already, so the null check builds one
        // only when it is missing.
        if (i0.a <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (i0.a > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (i0.a > 23) {
            releasePlayer();
        }
    }

    /**
     * Each call creates a new selector and player. The previous player must already be released,
     * which the lifecycle pairing guarantees.
     */
    private void initializePlayer() {
        playerView = findViewById(R.id.player_view);
        playerView.requestFocus();

        com.google.android.exoplayer2.trackselection.b_2.d adaptTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.b_2.d(trackSelectionFactory);
        trackSelector = new DefaultTrackSelector(adaptTrackSelectionFactory);
        player = z.a(this, trackSelector);
        player.a(new PlayerEventListener());

        playerView.setPlayer(player);
        player.a(playWhenReady);

        new e();
        e bandwidthMeter = new e();

        t mediaSource = new t(Uri.parse(mediaLink),
                dataSourceFactory, bandwidthMeter,
                null, new t.a_2() {
            @Override
            public void a(IOException error) {
                // On a load error, the spinner is hidden only when player.B() returns true.
                if (player.B()) {
                    setProgressVisible(false);
                }
            }
        });

        player.a(mediaSource);
    }

    @TargetApi(13)
    private void setProgressVisible(final boolean visible) {
        if (Build.VERSION.SDK_INT >= 13) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The final visibility is reapplied when the 2000 ms fade ends.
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

    private class PlayerEventListener implements n0.b_2 {
        @Override
        public void a(x0 timeline, Object manifest, int reason) {
            o0.a(this, timeline, manifest, reason);
        }

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            // 3: player is ready to play
            if (playbackState == 3) {
                setProgressVisible(false);
            }
        }

        @Override
        public void b(boolean z) {

        }

        @Override
        public void a(boolean b) {

        }

        @Override
        public void b(int repeatMode) {

        }

        @Override
        public void c(boolean shuffleModeEnabled) {
            o0.a(this, shuffleModeEnabled);
        }

        @Override
        public void a() {

        }

        @Override
        public void a(l0 playbackParameters) {

        }

        @Override
        public void a(x error) {
            // Playback errors are only logged. The player and spinner are left as they are.
            Log.e("player err", error.toString());
        }

        @Override
        public void a(TrackGroupArray trackGroups, j trackSelections) {

        }

        @Override
        public void a(int playbackState) {

        }

    }

    private void releasePlayer() {
        if (player != null) {
            // Read back before release so the next initializePlayer passes the same value to
            // player.a(...).
            playWhenReady = player.g();
            player.C();
            // Nulling the player lets the null check in onResume rebuild it.
            player = null;
            trackSelector = null;
        }
    }

}
