/*
 * Shows a dialog that lists media links passed in its arguments: up to four images, five videos
 * and three HLS playlists, each of which the user can save, preview or play. Image and video rows
 * hand their URL to DownloadTaskFactory through startDownload. That method names the file from the
 * row's text box, places it in the folder from getDownloadDirectory and hides the row; once every
 * row is gone and no playlist is present, the dialog closes itself. Playlist rows instead run the
 * inner DownloadTask, which fetches the playlist, downloads its segments in order and appends them
 * to one .mp4 file while updating that row's progress bar. Each action that saves, previews or
 * plays first goes through a PermissionRequest for external-storage writes, and
 * onRequestPermissionsResult passes the system's answer to the most recent request.
 */
package com.welrevel.videodownloader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import utils.AppUtils;
import utils.DownloadTaskFactory;
import utils.PermissionRequest;
import utils.UrlUtils;

/**
 * Row slots are fixed in the layout: four image rows, five video rows and three playlist rows. The
 * digit suffix of each view is its row number and maps to list index suffix minus one, so
 * imageButton3 and imageEdit3 act on imageUrls.get(2).
 */
public class VideoDownloadDialog extends DialogFragment {

    /**
     * Text boxes holding the file name, without extension, for each image and video row;
     * onCreateView fills them with a generated name and startDownload reads them back.
     */
    private EditText imageEdit1, imageEdit2, imageEdit3, imageEdit4, videoEdit1, videoEdit2, videoEdit3, videoEdit4, videoEdit5;
    /**
     * Buttons of the three playlist rows (start, open, share, delete, stop), the image preview and
     * video watch buttons, and the copy and cancel buttons; the digit suffix is the row number.
     */
    Button m3u8Button1, m3u8Button2, m3u8Button3, openButton1, openButton2, openButton3, shareButton1, shareButton2,
            shareButton3, deleteButton1, deleteButton2, deleteButton3, stopButton1, stopButton2, stopButton3, copyTextButton,
            cancelButton, watchButton1, watchButton2, watchButton3, watchButton4, watchButton5, viewButton1,
            viewButton2, viewButton3, viewButton4;
    /**
     * Download buttons of the image and video rows; each click runs startDownload for its own row
     * after the storage permission check.
     */
    ImageButton imageButton1, imageButton2, imageButton3, imageButton4, videoButton1, videoButton2, videoButton3,
            videoButton4, videoButton5;
    /**
     * Views of the playlist rows. linearM3u8N is the whole row and btnLeanerM3u8N holds the start
     * button. progressLeanerM3u8N holds the bar and text shown while DownloadTask runs, and
     * finalLeanerM3u8N holds the open, share and delete buttons shown once the task returns done.
     */
    LinearLayout linearM3u81, linearM3u82, linearM3u83, btnLeanerM3u81, btnLeanerM3u82, btnLeanerM3u83,
            progressLeanerM3u81, progressLeanerM3u82, progressLeanerM3u83, finalLeanerM3u81, finalLeanerM3u82,
            finalLeanerM3u83;
    /**
     * description is the text from the arguments. filePathN is the output file of playlist row N;
     * it is assigned only when that row's download starts and is then used by the row's stop,
     * open, share and delete buttons.
     */
    String description, filePath1, filePath2, filePath3;
    /**
     * Replaced in onCreateView by the argument lists and then deduplicated in place; the click
     * handlers read them by fixed index.
     */
    private ArrayList<String> imageUrls = new ArrayList<>(), videoUrls = new ArrayList<>(),
            m3u8Urls = new ArrayList<>();
    TextView progressText1, progressText2, progressText3;
    ProgressBar progressBar1, progressBar2, progressBar3;
    /**
     * Number of image and video rows still shown; startDownload counts it down and closes the
     * dialog at zero when no playlists are present.
     */
    int remainingItems;
    private LinearLayout linearImage1, linearImage2, linearImage3, linearImage4, linearVideo1, linearVideo2,
            linearVideo3, linearVideo4, linearVideo5;
    /**
     * Running playlist downloads, one per row. Each is null until its row starts and is set back
     * to null by the row's stop button, so a second press does nothing.
     */
    AsyncTask downloadTask1 = null, downloadTask2 = null, downloadTask3 = null;
    private TextView copyTextView;
    /**
     * Holds only the most recent request: every click builds a new one here, and
     * onRequestPermissionsResult acts on whatever this field holds when the delayed callback runs.
     */
    PermissionRequest permissionHelper;
    /**
     * Request code passed to each PermissionRequest and matched in onRequestPermissionsResult;
     * results with any other code are ignored by this dialog.
     */
    final int permissionRequestCode = 123;
    /**
     * Icons of the image rows; onCreateView swaps in the GIF icon for URLs that contain .gif.
     */
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    /**
     * True when the arguments carry any playlist URL. It stops startDownload from closing the
     * dialog, so the playlist rows stay reachable after every image and video row is gone.
     */
    boolean hasM3u8Urls = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // Asks for a window without a title bar. requestFeature must come before the window's
            // content is set, which is why it is done while the dialog is being created; any
            // exception it throws is swallowed so the dialog still opens.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.getMessage();
        }
        // Taps outside the dialog leave it open, so running playlist downloads are not dropped by
        // a stray touch; the cancel button is the path that also cancels them.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Queues a plain download for one image or video row and hides that row. The target path joins
     * the download directory, a separator, the file name and UrlUtils.getExtension(url), with
     * nothing between the name and the extension. The name is the row's text, or a generated one
     * when that text is empty; for the text "clip" the path is the directory plus "/clip" plus the
     * extension. If anything in the first attempt throws, the method retries once with a generated
     * name; it shows a failure toast only if that retry also throws.
     */
    void startDownload(String url, EditText editText, LinearLayout linearLayout) {
        // Hides the soft keyboard left open from editing the file name; when no view has focus
        // there is nothing to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        try {
            String filePath;
            if (!editText.getText().toString().isEmpty()) {
                filePath = getDownloadDirectory() + File.separator + editText.getText().toString() + UrlUtils.getExtension(url);
            } else {
                filePath = getDownloadDirectory() + File.separator + AppUtils.generateFileName() + UrlUtils.getExtension(url);
            }
            // Whether the queued download shows a system notification comes from the settings, and
            // defaults to on when the setting was never stored.
            boolean showNotification = MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_notificationdownloader),     // Notification - Key
                    true);                                    // Notification - Default
            // The value DownloadTaskFactory.create returns is added to the static
            // MainActivity.queuedDownloadIds list, which outlives this dialog.
            MainActivity.queuedDownloadIds.add(DownloadTaskFactory.create(getActivity(),
                    url,
                    filePath,
                    showNotification));
            // Toasts here and throughout the dialog are shown only while the fragment is visible,
            // so work that finishes after the dialog is hidden shows none.
            if (isVisible()) {
                Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
            }
            // Hiding the row also hides its download button, so the same link cannot be queued
            // twice from this dialog.
            linearLayout.setVisibility(View.GONE);
            // Example: two images and one video give remainingItems 3, and the third successful
            // call here takes it to 0 and dismisses the dialog. When any playlist is present the
            // count is left alone and the dialog stays open.
            if (!hasM3u8Urls) {
                remainingItems--;
                if (remainingItems == 0) {
                    getDialog().dismiss();
                }
            }
        } catch (Exception ex) {
            try {
                // Second attempt: the same steps, but with a generated name, so the typed text
                // plays no part this time.
                String filePath = getDownloadDirectory() + File.separator + AppUtils.generateFileName() + UrlUtils.getExtension(url);
                boolean showNotification = MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_notificationdownloader),     // Notification - Key
                        true);                                    // Notification - Default
                MainActivity.queuedDownloadIds.add(DownloadTaskFactory.create(getActivity(),
                        url,
                        filePath,
                        showNotification));
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }
                linearLayout.setVisibility(View.GONE);
                if (!hasM3u8Urls) {
                    remainingItems--;
                    if (remainingItems == 0) {
                        getDialog().dismiss();
                    }
                }
            } catch (Exception e) {
                // Both attempts failed; the row stays visible so the user can try again.
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the folder that downloads are saved into. A stored setting other than "DEFAULT" is
     * used as it is. Otherwise the folder named by R.string.foldername under external storage is
     * used and written back to the setting, so later calls take the first branch. In both branches
     * a missing folder is created with mkdir, which makes only the last path level, so its parent
     * must already exist.
     */
    String getDownloadDirectory() {
        String directory_name;
        if (!MainActivity.prefs.getString(getResources().getString(R.string.pref_dir),     // Directory - Key
                "DEFAULT").equals("DEFAULT")) {          // Directory - Default
            directory_name = MainActivity.prefs.getString(getResources().getString(R.string.pref_dir),   // Directory - Key
                    "DEFAULT");
            File file = new File(directory_name);
            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            // Default location: the external storage root, a separator, then the app's folder name
            // from resources.
            directory_name = Environment.getExternalStorageDirectory() +
                    File.separator + getResources().getString(R.string.foldername);
            File file = new File(directory_name);
            if (!file.exists()) {
                file.mkdir();
            }
            // apply writes the setting in the background, while the in-memory preferences already
            // hold the new value for the next call.
            SharedPreferences.Editor editor = MainActivity.prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir),
                    directory_name);
            editor.apply();
        }
        return directory_name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view of the layout, loads and deduplicates the URL lists from the arguments,
        // shows one row per URL up to each group's limit and wires all click handlers. The
        // arguments must carry the three lists and the desc string; a missing one comes back as
        // null and makes the size or isEmpty call below throw.
        View v = inflater.inflate(R.layout.newdownloaddialog, container, false);
        imageEdit1 = (EditText) v.findViewById(R.id.editimage1);
        imageEdit2 = (EditText) v.findViewById(R.id.editimage2);
        imageEdit3 = (EditText) v.findViewById(R.id.editimage3);
        imageEdit4 = (EditText) v.findViewById(R.id.editimage4);
        imageButton1 = (ImageButton) v.findViewById(R.id.image1);
        imageButton2 = (ImageButton) v.findViewById(R.id.image2);
        imageButton3 = (ImageButton) v.findViewById(R.id.image3);
        imageButton4 = (ImageButton) v.findViewById(R.id.image4);
        imageView1 = (ImageView) v.findViewById(R.id.vimage1);
        imageView2 = (ImageView) v.findViewById(R.id.vimage2);
        imageView3 = (ImageView) v.findViewById(R.id.vimage3);
        imageView4 = (ImageView) v.findViewById(R.id.vimage4);
        viewButton1 = (Button) v.findViewById(R.id.view1);
        viewButton2 = (Button) v.findViewById(R.id.view2);
        viewButton3 = (Button) v.findViewById(R.id.view3);
        viewButton4 = (Button) v.findViewById(R.id.view4);
        linearImage1 = (LinearLayout) v.findViewById(R.id.linearimage1);
        linearImage2 = (LinearLayout) v.findViewById(R.id.linearimage2);
        linearImage3 = (LinearLayout) v.findViewById(R.id.linearimage3);
        linearImage4 = (LinearLayout) v.findViewById(R.id.linearimage4);
        videoEdit1 = (EditText) v.findViewById(R.id.editvideo1);
        videoEdit2 = (EditText) v.findViewById(R.id.editvideo2);
        videoEdit3 = (EditText) v.findViewById(R.id.editvideo3);
        videoEdit4 = (EditText) v.findViewById(R.id.editvideo4);
        videoEdit5 = (EditText) v.findViewById(R.id.editvideo5);
        videoButton1 = (ImageButton) v.findViewById(R.id.video1);
        videoButton2 = (ImageButton) v.findViewById(R.id.video2);
        videoButton3 = (ImageButton) v.findViewById(R.id.video3);
        videoButton4 = (ImageButton) v.findViewById(R.id.video4);
        videoButton5 = (ImageButton) v.findViewById(R.id.video5);
        watchButton1 = (Button) v.findViewById(R.id.watch1);
        watchButton2 = (Button) v.findViewById(R.id.watch2);
        watchButton3 = (Button) v.findViewById(R.id.watch3);
        watchButton4 = (Button) v.findViewById(R.id.watch4);
        watchButton5 = (Button) v.findViewById(R.id.watch5);
        linearVideo1 = (LinearLayout) v.findViewById(R.id.linearvideo1);
        linearVideo2 = (LinearLayout) v.findViewById(R.id.linearvideo2);
        linearVideo3 = (LinearLayout) v.findViewById(R.id.linearvideo3);
        linearVideo4 = (LinearLayout) v.findViewById(R.id.linearvideo4);
        linearVideo5 = (LinearLayout) v.findViewById(R.id.linearvideo5);


        m3u8Button1 = (Button) v.findViewById(R.id.m3u81);
        m3u8Button2 = (Button) v.findViewById(R.id.m3u82);
        m3u8Button3 = (Button) v.findViewById(R.id.m3u83);
        linearM3u81 = (LinearLayout) v.findViewById(R.id.linearm3u81);
        linearM3u82 = (LinearLayout) v.findViewById(R.id.linearm3u82);
        linearM3u83 = (LinearLayout) v.findViewById(R.id.linearm3u83);
        btnLeanerM3u81 = (LinearLayout) v.findViewById(R.id.btnleanerm3u81);
        btnLeanerM3u82 = (LinearLayout) v.findViewById(R.id.btnleanerm3u82);
        btnLeanerM3u83 = (LinearLayout) v.findViewById(R.id.btnleanerm3u83);
        progressLeanerM3u81 = (LinearLayout) v.findViewById(R.id.progressleanerm3u81);
        progressLeanerM3u82 = (LinearLayout) v.findViewById(R.id.progressleanerm3u82);
        progressLeanerM3u83 = (LinearLayout) v.findViewById(R.id.progressleanerm3u83);
        finalLeanerM3u81 = (LinearLayout) v.findViewById(R.id.finalleanerm3u81);
        finalLeanerM3u82 = (LinearLayout) v.findViewById(R.id.finalleanerm3u82);
        finalLeanerM3u83 = (LinearLayout) v.findViewById(R.id.finalleanerm3u83);
        openButton1 = (Button) v.findViewById(R.id.openm3u81);
        openButton2 = (Button) v.findViewById(R.id.openm3u82);
        openButton3 = (Button) v.findViewById(R.id.openm3u83);
        shareButton1 = (Button) v.findViewById(R.id.sharem3u81);
        shareButton2 = (Button) v.findViewById(R.id.sharem3u82);
        shareButton3 = (Button) v.findViewById(R.id.sharem3u83);
        deleteButton1 = (Button) v.findViewById(R.id.deletem3u81);
        deleteButton2 = (Button) v.findViewById(R.id.deletem3u82);
        deleteButton3 = (Button) v.findViewById(R.id.deletem3u83);
        progressBar1 = (ProgressBar) v.findViewById(R.id.progressbar1);
        progressBar2 = (ProgressBar) v.findViewById(R.id.progressbar2);
        progressBar3 = (ProgressBar) v.findViewById(R.id.progressbar3);
        progressText1 = (TextView) v.findViewById(R.id.txtprogress1);
        progressText2 = (TextView) v.findViewById(R.id.txtprogress2);
        progressText3 = (TextView) v.findViewById(R.id.txtprogress3);
        stopButton1 = (Button) v.findViewById(R.id.m3u8stop1);
        stopButton2 = (Button) v.findViewById(R.id.m3u8stop2);
        stopButton3 = (Button) v.findViewById(R.id.m3u8stop3);
        copyTextView = (TextView) v.findViewById(R.id.copytext);
        copyTextButton = (Button) v.findViewById(R.id.btncopytext);
        cancelButton = (Button) v.findViewById(R.id.cancel);

        // getting the data from the dialog arguments
        imageUrls = getArguments().getStringArrayList("imagelist");
        videoUrls = getArguments().getStringArrayList("videolist");
        m3u8Urls = getArguments().getStringArrayList("m3u8list");
        description = getArguments().getString("desc");
        // Tested before deduplication, which cannot change whether the list is empty.
        if (m3u8Urls.size() > 0) {
            hasM3u8Urls = true;
        }

        // remove duplicate urls
        Set<String> setImageUrls = new HashSet<>();
        // Passing the list through a HashSet drops repeated URLs but also loses their order, so
        // row N shows whichever URL lands at index N-1 afterwards. The handlers index the same
        // rearranged lists, so each row's buttons still act on the URL that row was set up for.
        setImageUrls.addAll(imageUrls);
        imageUrls.clear();
        imageUrls.addAll(setImageUrls);

        Set<String> setVideoUrls = new HashSet<>();
        setVideoUrls.addAll(videoUrls);
        videoUrls.clear();
        videoUrls.addAll(setVideoUrls);

        Set<String> setM3u8Urls = new HashSet<>();
        setM3u8Urls.addAll(m3u8Urls);
        m3u8Urls.clear();
        m3u8Urls.addAll(setM3u8Urls);


        // Counts the deduplicated image and video URLs that get a row: at most four images and
        // five videos.
        remainingItems = Math.min(imageUrls.size(), 4) + Math.min(videoUrls.size(), 5);

        // The loop visits every URL, but only indexes 0 to 3 have a row, so later URLs get none,
        // matching the cap in remainingItems. For example, six image URLs show four rows.
        for (int i = 0; i < imageUrls.size(); i++) {
            if (i == 0) {
                linearImage1.setVisibility(View.VISIBLE);
                try {
                    // The check is a case-insensitive substring test, so a URL with .gif anywhere
                    // in it, including its query, gets the GIF icon; other rows keep the layout's
                    // default image.
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageView1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // The default name is a generated name followed by the row index, so index 2
                // appends "2"; the suffix keeps rows apart even if generateFileName returns the
                // same text twice.
                imageEdit1.setText(AppUtils.generateFileName() + i);

            } else if (i == 1) {
                linearImage2.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageView2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                imageEdit2.setText(AppUtils.generateFileName() + i);

            } else if (i == 2) {
                linearImage3.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageView3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                imageEdit3.setText(AppUtils.generateFileName() + i);

            } else if (i == 3) {
                linearImage4.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif")) {
                        imageView4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                imageEdit4.setText(AppUtils.generateFileName() + i);

            }
        }
        // Same pattern for videos, with five slots and no icon swap.
        for (int i = 0; i < videoUrls.size(); i++) {
            if (i == 0) {
                linearVideo1.setVisibility(View.VISIBLE);
                videoEdit1.setText(AppUtils.generateFileName() + i);

            } else if (i == 1) {
                linearVideo2.setVisibility(View.VISIBLE);
                videoEdit2.setText(AppUtils.generateFileName() + i);

            } else if (i == 2) {
                linearVideo3.setVisibility(View.VISIBLE);
                videoEdit3.setText(AppUtils.generateFileName() + i);

            } else if (i == 3) {
                linearVideo4.setVisibility(View.VISIBLE);
                videoEdit4.setText(AppUtils.generateFileName() + i);

            } else if (i == 4) {
                linearVideo5.setVisibility(View.VISIBLE);
                videoEdit5.setText(AppUtils.generateFileName() + i);

            }
        }
        // Playlist rows get no name box; their file name is generated when the download starts.
        // Only three slots exist.
        for (int i = 0; i < m3u8Urls.size(); i++) {
            if (i == 0) {
                linearM3u81.setVisibility(View.VISIBLE);

            } else if (i == 1) {
                linearM3u82.setVisibility(View.VISIBLE);

            } else if (i == 2) {
                linearM3u83.setVisibility(View.VISIBLE);

            }
        }
        // The copy row stays hidden when the description is empty.
        if (!description.isEmpty()) {
            copyTextView.setVisibility(View.VISIBLE);
            copyTextButton.setVisibility(View.VISIBLE);
            copyTextView.setText(description);
        }

        // Each download, preview and play handler wraps its action in a new PermissionRequest for
        // external-storage writes. The Runnable carries the row's fixed list index, and
        // onRequestPermissionsResult later passes the system's answer to the stored request.
        imageButton1.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        // Index 0 is paired with imageEdit1 and linearImage1; the other image
                        // buttons shift all three together.
                        startDownload(imageUrls.get(0),
                                imageEdit1,
                                linearImage1);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(imageUrls.get(1),
                                imageEdit2,
                                linearImage2);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        imageButton3.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(imageUrls.get(2),
                                imageEdit3,
                                linearImage3);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        imageButton4.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(imageUrls.get(3),
                                imageEdit4,
                                linearImage4);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        // Opens the imageview activity with the image URL in the "src" extra; if starting it
        // fails, the exception is swallowed and the click shows nothing.
        viewButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent img = new Intent(getActivity(), imageview.class);
                            img.putExtra("src", imageUrls.get(0));
                            getActivity().startActivity(img);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        viewButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent img = new Intent(getActivity(), imageview.class);
                            img.putExtra("src", imageUrls.get(1));
                            getActivity().startActivity(img);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        viewButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent img = new Intent(getActivity(), imageview.class);
                            img.putExtra("src", imageUrls.get(2));
                            getActivity().startActivity(img);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        viewButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent img = new Intent(getActivity(), imageview.class);
                            img.putExtra("src", imageUrls.get(3));
                            getActivity().startActivity(img);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        // Video rows use the same startDownload path as images, so their downloads also count
        // toward remainingItems.
        videoButton1.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(0),
                                videoEdit1,
                                linearVideo1);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        videoButton2.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(1),
                                videoEdit2,
                                linearVideo2);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        videoButton3.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(2),
                                videoEdit3,
                                linearVideo3);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        videoButton4.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(3),
                                videoEdit4,
                                linearVideo4);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        videoButton5.setOnClickListener(new View.OnClickListener() {  // This is download button
            @Override
            public void onClick(View view) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(4),
                                videoEdit5,
                                linearVideo5);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        // Opens videoPlayer with the video URL in the "vid" extra; unlike the image preview, no
        // exception is caught here.
        watchButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        Intent video = new Intent(getActivity(), videoPlayer.class);
                        video.putExtra("vid", videoUrls.get(0));
                        getActivity().startActivity(video);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        watchButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        Intent video = new Intent(getActivity(), videoPlayer.class);
                        video.putExtra("vid", videoUrls.get(1));
                        getActivity().startActivity(video);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        watchButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        Intent video = new Intent(getActivity(), videoPlayer.class);
                        video.putExtra("vid", videoUrls.get(2));
                        getActivity().startActivity(video);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        watchButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        Intent video = new Intent(getActivity(), videoPlayer.class);
                        video.putExtra("vid", videoUrls.get(3));
                        getActivity().startActivity(video);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        watchButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        Intent video = new Intent(getActivity(), videoPlayer.class);
                        video.putExtra("vid", videoUrls.get(4));
                        getActivity().startActivity(video);
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });

        // Starts the segment download for playlist row 1. The row first switches from its start
        // button to the progress view. The new output path, ending in .mp4, is stored in filePath1
        // before the task starts, so stop and the result buttons refer to the same file.
        m3u8Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        btnLeanerM3u81.setVisibility(View.GONE);
                        progressLeanerM3u81.setVisibility(View.VISIBLE);
                        filePath1 = getDownloadDirectory() + File.separator + AppUtils.generateFileName() + ".mp4";
                        // The bar runs from 0 to 100 to match the whole-percent values
                        // DownloadTask publishes.
                        progressBar1.setMax(100);
                        progressBar1.setProgress(0);
                        // The arguments are the playlist URL, the request method and a third value
                        // that doInBackground never reads; the returned task is kept so stop and
                        // cancel can reach it.
                        downloadTask1 = new DownloadTask(progressLeanerM3u81,
                                finalLeanerM3u81,
                                filePath1,
                                progressBar1,
                                progressText1)
                                .execute(m3u8Urls.get(0), "get", "");
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        // Same as row 1 for the second playlist URL, using filePath2 and downloadTask2.
        m3u8Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        btnLeanerM3u82.setVisibility(View.GONE);
                        progressLeanerM3u82.setVisibility(View.VISIBLE);
                        filePath2 = getDownloadDirectory() + File.separator + AppUtils.generateFileName() + ".mp4";
                        progressBar2.setMax(100);
                        progressBar2.setProgress(0);
                        downloadTask2 = new DownloadTask(progressLeanerM3u82,
                                finalLeanerM3u82,
                                filePath2,
                                progressBar2,
                                progressText2)
                                .execute(m3u8Urls.get(1), "get", "");
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });
        // Same as row 1 for the third playlist URL, using filePath3 and downloadTask3.
        m3u8Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        btnLeanerM3u83.setVisibility(View.GONE);
                        progressLeanerM3u83.setVisibility(View.VISIBLE);
                        filePath3 = getDownloadDirectory() + File.separator + AppUtils.generateFileName() + ".mp4";
                        progressBar3.setMax(100);
                        progressBar3.setProgress(0);
                        downloadTask3 = new DownloadTask(progressLeanerM3u83,
                                finalLeanerM3u83,
                                filePath3,
                                progressBar3,
                                progressText3)
                                .execute(m3u8Urls.get(2), "get", "");
                    }
                }, permissionRequestCode);
                permissionHelper.request(getActivity());
            }
        });

        // Stops row 1. cancel(true) interrupts the worker, whose segment loop checks isCancelled
        // and stops writing; the whole row is then hidden and the partial file deleted. A
        // cancelled AsyncTask never calls onPostExecute, so the done view does not appear. Before
        // the row's download has started, the null check makes the button do nothing.
        stopButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadTask1 != null) {
                    downloadTask1.cancel(true);
                    downloadTask1 = null;
                    linearM3u81.setVisibility(View.GONE);
                    File file = new File(filePath1);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        stopButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadTask2 != null) {
                    downloadTask2.cancel(true);
                    downloadTask2 = null;
                    linearM3u82.setVisibility(View.GONE);
                    File file = new File(filePath2);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        stopButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadTask3 != null) {
                    downloadTask3.cancel(true);
                    downloadTask3 = null;
                    linearM3u83.setVisibility(View.GONE);
                    File file = new File(filePath3);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });

        // Open and share act on the row's stored path. These buttons sit in the done view, which
        // appears only after the task returned done, so by then the path is set.
        openButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFile(filePath1, getActivity());
            }
        });
        openButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFile(filePath2, getActivity());
            }
        });
        openButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFile(filePath3, getActivity());
            }
        });
        shareButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareFile(filePath1, getActivity());
            }
        });
        shareButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareFile(filePath2, getActivity());
            }
        });
        shareButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareFile(filePath3, getActivity());
            }
        });
        // Delete removes the finished file and hides the whole row, but only when the file exists;
        // the toast additionally needs the delete to have succeeded.
        deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(filePath1);
                if (file.exists()) {
                    boolean value = file.delete();
                    linearM3u81.setVisibility(View.GONE);
                    if (isVisible()) {
                        if (value) {
                            Toast.makeText(getContext(),
                                    "File has been deleted!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(filePath2);
                if (file.exists()) {
                    boolean value = file.delete();
                    linearM3u82.setVisibility(View.GONE);
                    if (isVisible()) {
                        if (value) {
                            Toast.makeText(getContext(),
                                    "File has been deleted!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(filePath3);
                if (file.exists()) {
                    boolean value = file.delete();
                    linearM3u83.setVisibility(View.GONE);
                    if (isVisible()) {
                        if (value) {
                            Toast.makeText(getContext(),
                                    "File has been deleted!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Copies the text view's content, which onCreateView set to the description.
        copyTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(getActivity(),
                        copyTextView.getText().toString());
                if (isVisible()) {
                    Toast.makeText(getActivity(),
                            "Text Copied!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Cancels every playlist task still held and closes the dialog. Tasks already stopped were
        // set to null and are skipped, and cancelling a task that already finished has no effect.
        // Unlike the stop buttons, this deletes no files, so segments already appended stay on
        // disk.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadTask1 != null) {
                    downloadTask1.cancel(true);
                }
                if (downloadTask2 != null) {
                    downloadTask2.cancel(true);
                }
                if (downloadTask3 != null) {
                    downloadTask3.cancel(true);
                }

                getDialog().dismiss();
            }
        });
        return v;
    }

    /**
     * Passes the system's answer to the stored permissionHelper after a 500 ms delay. Only the
     * first result is checked, which covers the single permission each request asks for. An empty
     * result array, which the platform delivers when the request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Handler() with no arguments binds to the looper of the calling thread, which for
                // permission callbacks is the main thread, so the granted or denied action runs
                // there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionHelper.onPermissionGranted(getActivity());
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionHelper.onPermissionDenied(getActivity());
                    }
                }, 500);
            }
        }
    }

    /**
     * Downloads one HLS playlist. doInBackground fetches the playlist text, asks
     * UrlUtils.extractSegmentUrls for its segment URLs and appends each segment's bytes, in order,
     * to outputPath. It returns "done" on success and an empty string when the playlist or a
     * segment cannot be fetched. Progress values are whole percentages, and the five views passed
     * in all belong to one playlist row.
     */
    private class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * progressLayout is hidden and doneLayout shown when the task returns done; progressBar
         * and statusText show the percentage while it runs.
         */
        LinearLayout progressLayout, doneLayout;
        /**
         * Path of the output file; it is parsed as a Uri, and only its path part is opened, in
         * append mode.
         */
        String outputPath;
        ProgressBar progressBar;
        TextView statusText;

        DownloadTask(LinearLayout progressLayout,
                     LinearLayout doneLayout,
                     String outputPath,
                     ProgressBar progressBar,
                     TextView statusText) {
            this.progressLayout = progressLayout;
            this.doneLayout = doneLayout;
            this.outputPath = outputPath;
            this.progressBar = progressBar;
            this.statusText = statusText;
        }

        /**
         * arg[0] is the playlist URL and arg[1] the request method, upper-cased here; arg[2] is
         * not read.
         */
        @Override
        protected String doInBackground(String... arg) {
            // Relaxes StrictMode for the worker thread this method runs on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String strURL = arg[0];
            String method = arg[1].toUpperCase();
            StringBuilder sb = new StringBuilder("");
            // An IOException from opening the connection or reading the status code lands in the
            // outer catch and ends the task with an empty result.
            try {
                URL url = new URL(strURL);
                HttpURLConnection urlConnection;
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(method);
                // Connecting and reading each give up after 15 seconds, which surfaces as an
                // IOException and an empty result.
                urlConnection.setReadTimeout(15 * 1000);
                urlConnection.setConnectTimeout(15 * 1000);
                // Sends a desktop browser User-Agent header with the playlist request.
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                urlConnection.setUseCaches(false);
                // getResponseCode sends the request. By default HttpURLConnection follows
                // redirects itself, but not between http and https, so codes 301, 302 and 303 can
                // still arrive here.
                int responseCode = urlConnection.getResponseCode();
                boolean redirect = false;
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                }
                // Only one redirect is followed. The second request is always a GET, and its own
                // response code is not inspected.
                if (redirect) {
                    // get redirect url from Location header field
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    // Create new url from the new URL
                    URL url2 = new URL(newUrl);
                    // Relative segments are resolved against the playlist's new address.
                    strURL = newUrl;
                    HttpURLConnection urlConnection1;
                    urlConnection1 = (HttpURLConnection) url2.openConnection();
                    urlConnection1.setRequestMethod("get".toUpperCase());
                    urlConnection1.setReadTimeout(15 * 1000);
                    urlConnection1.setConnectTimeout(15 * 1000);
                    urlConnection1.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    urlConnection1.setUseCaches(false);
                    try {
                        // Each line of the playlist is kept with a trailing newline, so the text
                        // handed to extractSegmentUrls keeps its line structure.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection1.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        reader.close();
                    } catch (Exception ex) {
                        // A failed read of the redirected playlist ends the task with an empty
                        // result, which onPostExecute reports as a failed download.
                        return "";
                    } finally {
                        urlConnection1.disconnect();
                    }
                } else {

                    try {
                        // For a code other than 200 or a redirect, getInputStream throws on error
                        // statuses such as 404, and the catch below turns that into an empty
                        // result.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        reader.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException e) {
                return "";
            }
            // When no segment URLs are found, for example because the body is not a playlist, the
            // else branch returns an empty result and nothing is written.
            ArrayList<String> resultUrl = UrlUtils.extractSegmentUrls(sb.toString());
            if (resultUrl.size() > 0) {
                try {
                    for (int i = 0; i < resultUrl.size() && !isCancelled(); i++) {
                        // The percentage is published before the segment is fetched and already
                        // counts it. With three segments the values are 33, 66 and 100, because (i
                        // + 1) / 3 * 100 gives 33.3, 66.6 and 100.0 and the int cast drops the
                        // fraction.
                        publishProgress(String.valueOf((int) (((double) (i + 1) / (double) resultUrl.size()) * 100)));
                        try {
                            // relative segment urls are resolved against this task's own playlist host
                            if (!resultUrl.get(i).startsWith("http")) {
                                try {
                                    // The prefix is built from only the protocol and host of
                                    // strURL, so a segment path goes directly after the host,
                                    // without the playlist's own directory or port.
                                    resultUrl.set(i,
                                            UrlUtils.buildBaseUrl(new URL(strURL).getProtocol(),
                                                    new URL(strURL).getHost())
                                                    + resultUrl.get(i));
                                } catch (MalformedURLException e) {
                                    // If strURL cannot be parsed, the segment keeps its relative
                                    // text. The new URL call below then throws
                                    // MalformedURLException, which is an IOException, so the task
                                    // ends with an empty result.
                                    e.printStackTrace();
                                }
                            }
                            // Each segment is read fully into memory before any of it is written,
                            // and a segment cut short by cancellation is not appended.
                            URL url = new URL(resultUrl.get(i));
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            byte data[] = new byte[1024];
                            int count;
                            // Reads in 1024-byte chunks; checking isCancelled between reads stops
                            // a large segment soon after stop or cancel.
                            try (InputStream input = new BufferedInputStream(url.openStream())) {
                                while (-1 != (count = input.read(data)) && (!isCancelled())) {
                                    output.write(data, 0, count);
                                }
                            }
                            output.close();
                            byte response[] = output.toByteArray();
                            // Stop has deleted the file, so nothing more is written to it.
                            if (isCancelled()) {
                                break;
                            }

                            // append the segment to the output file
                            Uri uri = Uri.parse(outputPath);
                            // The second constructor argument opens the file for appending, so
                            // segments accumulate in list order; the first write creates the file
                            // if it does not exist.
                            try (FileOutputStream fos = new FileOutputStream(new File(uri.getPath()), true)) {
                                fos.write(response);
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            // A segment that can't be fetched or written fails the whole download.
                            return "";
                        }
                    }
                    // Reached after the last segment or after a cancellation break; a cancelled
                    // task's result never reaches onPostExecute.
                    return "done";
                } catch (Exception e) {
                    e.getStackTrace();
                    return "done";
                }
            } else {
                return "";
            }
        }

        /**
         * Runs on the main thread with doInBackground's result. On "done" the row switches to its
         * open, share and delete buttons and the file is handed to AppUtils.scanFile. Any other
         * result leaves the progress view as it is and only shows a failure toast. isVisible here
         * refers to the enclosing dialog.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("done")) {
                progressLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                AppUtils.scanFile(new File(outputPath), getActivity());
            } else {
                if (isVisible()) {
                    Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (isVisible()) {
                Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs on the main thread for each publishProgress call. progress[0] is always a whole
         * number from 0 to 100, so the parse cannot fail; 0 appears only for the first segments of
         * playlists with more than 100 segments.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            progressBar.setProgress(Integer.valueOf(progress[0]));  // Update the progress
            statusText.setText("Downloading ... " + progress[0] + "%");
        }
    }

    /**
     * Each time the dialog starts, its window is stretched to its parent's width while the height
     * follows the content; if this fails, the exception is swallowed and the dialog keeps its
     * default size.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
