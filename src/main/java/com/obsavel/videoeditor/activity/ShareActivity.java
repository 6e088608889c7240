/*
 * Produces a video file and sends it to other apps. For export type "4" startExport builds a
 * PreviewView and TimelineManager inside this screen and starts output; the engine reports through
 * exportHandler, and at progress 100 waitForMux polls ExportStateManager until the muxer is done.
 * Every path ends in onExportFinished, which releases the engine and enables Share only for an
 * existing file. releaseEngine runs on finish, on encoder failure and in onDestroy.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.ExportStateManager;
import com.obsavel.videoeditor.TimelineManager;
import com.obsavel.videoeditor.tool.ToastHelper;

import app.preview.PreviewView;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;

/**
 * Exports a project and offers the video for sharing. For export type "4" (the moment player's
 * hand-over) it loads "serializableImgData" into its own preview engine and exports it at the
 * player's view size ("glViewWidth"/"glViewHeight") and "exportvideoquality", showing the
 * progress. An already exported file comes in "path" (export type "2"). Once the file exists, Share
 * sends it to another app.
 */
public class ShareActivity extends BaseActivity {
    private PreviewView exportEngine;
    private TimelineManager timelineManager;
    private ProgressBar progressBar;
    private TextView stateView;
    private Button shareButton;
    /**
     * Set only by onExportFinished; shareVideo is reachable only when it names an existing file,
     * because the button is enabled only then.
     */
    private String exportedPath;

    /**
     * Created with the activity on the main thread, so the engine's messages are handled there and
     * may touch views.
     */
    final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Export progress 0..100; at 100 the frames are encoded and the file is muxed.
                case 22: {
                    int progress = msg.getData().getInt("progress");
                    progressBar.setProgress(progress);
                    // Each message at or above 100 runs the mux check; earlier ones only move the
                    // bar.
                    if (progress >= 100) {
                        waitForMux.run();
                    }
                    break;
                }
                // The encoder failed.
                case 23:
                    releaseEngine();
                    stateView.setText(R.string.moment_export_failed);
                    ToastHelper.showStringRes(R.string.moment_export_failed);
                    break;
                default:
                    break;
            }
        }
    };

    /** Checks every 100 ms until the muxer is done, then shows the file it wrote. */
    private final Runnable waitForMux = new Runnable() {
        @Override
        public void run() {
            // Example: mux not finished, so recheck 100 ms later; finished with muxSucceeded
            // false, so onExportFinished(null) shows the failure text.
            if (!ExportStateManager.muxFinished) {
                exportHandler.postDelayed(this, 100);
                return;
            }
            onExportFinished(ExportStateManager.muxSucceeded ? ExportStateManager.exportFilePath : null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        progressBar = (ProgressBar) findViewById(R.id.pb_share_export);
        progressBar.setMax(100);
        stateView = (TextView) findViewById(R.id.tv_share_state);
        shareButton = (Button) findViewById(R.id.bt_share_video);
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });
        findViewById(R.id.rl_share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Any other type, including a missing extra, treats "path" as the finished file; a null
        // path ends in the failure state.
        if ("4".equals(intent.getStringExtra("exporttype"))) {
            MediaDatabase mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
            // The size extras default to 0 when absent.
            int width = intent.getIntExtra("glViewWidth", 0);
            int height = intent.getIntExtra("glViewHeight", 0);
            int quality = intent.getIntExtra("exportvideoquality", 0);
            startExport(mediaDatabase, quality, width, height);
        } else {
            onExportFinished(intent.getStringExtra("path"));
        }
    }

    private void startExport(MediaDatabase mediaDatabase, int quality, int width, int height) {
        stateView.setText(R.string.moment_exporting);
        exportEngine = new PreviewView(this, exportHandler);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_share_engine);
        // The engine's render view is laid out at the export width and height inside the share
        // container.
        container.addView(exportEngine.getRenderView(), new RelativeLayout.LayoutParams(width, height));
        timelineManager = new TimelineManager(this, exportEngine, exportHandler);
        timelineManager.setMediaDatabase(mediaDatabase);
        // Order matters: the timeline is loaded and refreshed, the export state set to 4, and only
        // then does output begin.
        timelineManager.refresh(true, 0);
        ExportStateManager.setExportState(4);
        exportEngine.beginOutput(quality, width, height);
    }

    void onExportFinished(String path) {
        releaseEngine();
        exportedPath = path;
        // Needs a regular file; a missing path or a folder counts as a failure and resets the bar
        // to 0.
        boolean written = path != null && new File(path).isFile();
        stateView.setText(written ? getString(R.string.moment_export_done, path) : getString(R.string.moment_export_failed));
        progressBar.setProgress(written ? 100 : 0);
        shareButton.setEnabled(written);
    }

    private void releaseEngine() {
        // Stops a pending mux check so it cannot call onExportFinished after release or destroy.
        exportHandler.removeCallbacks(waitForMux);
        // Null once released, so the repeat calls from finish, failure and onDestroy do nothing
        // more.
        if (exportEngine != null) {
            // leaves export mode, so a preview opened later plays again
            exportEngine.resetPlayState();
            exportEngine.releaseBackground();
            ((RelativeLayout) findViewById(R.id.rl_share_engine)).removeAllViews();
            exportEngine = null;
        }
    }

    private void shareVideo() {
        File file = new File(exportedPath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri uri = Uri.fromFile(file);
        // From API 24 a file: URI cannot be handed to another app, so a FileProvider content URI
        // under the package name plus ".fileprovider" is sent, with read permission granted.
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.moment_share_video)));
    }

    @Override
    protected void onDestroy() {
        releaseEngine();
        super.onDestroy();
    }
}
