/*
 * Shows the signed-in staff member's profile header and their transfer letter, and lets them
 * download and open the letter as a PDF. onViewCreated fills the header from the saved login data,
 * wires the back and download buttons, then calls getTransferLetter. When the server answers, the
 * callback stores the letter in transferLetter and calls updateUi, or shows the no-letter text. A
 * download click saves the PDF under THS/Transfer via getFile. After that, or when updateUi finds
 * the file already on disk, the button is relabelled "View Letter" and opens the file through
 * openDownloadFile.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.DownloadManager;
import com.squareup.picasso.Picasso;

import java.io.File;

public class TransferLetterFragment extends Fragment {
    Button downLoad;
    /**
     * Null until the server answers. A click on the download button before then only hides the
     * progress bar again.
     */
    GetTransferLetterResponse transferLetter;
    private TextView classField;
    private TextView divisionField;
    private TextView noLetterAddedView;
    private ImageView userIcon;
    private TextView userName;
    private View transferLetterView;
    private TextView transferLetterTo, transferSchool;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_transfer_letter, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);

        // The profile comes from saved preferences, not the server. A null full name shows as the
        // text "null" through the %s format.
        SharedPreferenceManager
                preferenceManager = new SharedPreferenceManager(getActivity());
        LoginResponse loginResponse = preferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(loginResponse.getStaffType());
        divisionField.setText(loginResponse.getUserType());
        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        noLetterAddedView = view.findViewById(R.id.noLetterAdded);
        transferLetterView = view.findViewById(R.id.transferLayout);
        transferSchool = view.findViewById(R.id.transferSchool);
        transferLetterTo = view.findViewById(R.id.transferLetterTo);
        downLoad = view.findViewById(R.id.downloadLetter);
        progressBar = view.findViewById(R.id.progressBar);
        // A download starts only with a letter whose link is not empty. Otherwise the progress bar
        // shown first is hidden again.
        downLoad.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            if (transferLetter != null && !TextUtils.isEmpty(transferLetter.pdfLink)) {
                downloadFile(transferLetter.pdfLink, progressBar, downLoad);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Called last, so every view field the callback and updateUi touch is already assigned.
        getTransferLetter();
    }

    private void getTransferLetter() {
        ServerApi.getTransferLetter(getActivity(), response -> {
            // The screen may have closed before the answer came.
            if (getActivity() == null) {
                return;
            }
            // On any non-ok status only the no-letter text is shown. The letter layout keeps its
            // layout-defined visibility.
            if (response.isOk()) {
                transferLetter =
                        response.getData();
                updateUi();
            } else {
                noLetterAddedView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * append adds to the label text already in the layout, so each call would add the name and
     * school again. It runs once per fetch.
     */
    private void updateUi() {
        transferLetterView.setVisibility(View.VISIBLE);
        // A letter saved on an earlier visit skips the download, because the button's listener is
        // replaced to open the local file.
        if (getFile(transferLetter.pdfLink).exists()) {
            downLoad.setOnClickListener(view -> openDownloadFile(getFile(transferLetter.pdfLink)));
            downLoad.setText("View Letter");
        }
        SharedPreferenceManager
                preferenceManager = new SharedPreferenceManager(getActivity());
        LoginResponse loginResponse =
                preferenceManager.getUserInfo().getData();
        transferLetterTo.append(loginResponse.getFullName());
        transferSchool.append(transferLetter.transferredTo);
    }

    /**
     * The extension is always pdf here. For example, a link ending in /letters/t42 maps to
     * THS/Transfer/t42.pdf, and the folders are created if missing.
     */
    final File getFile(String downloadLink) {
        Uri uri = Uri.parse(downloadLink);
        final File app_dir = new File(Environment.getExternalStorageDirectory() + "/THS");
        if (!app_dir.exists()) {
            app_dir.mkdirs();
        }
        final File transfer_dir = new File(app_dir, "Transfer");
        if (!transfer_dir.exists()) {
            transfer_dir.mkdirs();
        }
        return new File(transfer_dir, fileName(uri.getLastPathSegment(), "pdf"));
    }

    /**
     * Replacing separators keeps the name inside the Transfer folder, so "a/b" becomes "a_b.pdf".
     */
    private static String fileName(String segment, String extension) {
        return (segment + "." + extension).replace(File.separatorChar, '_');
    }

    /**
     * The grant flags let the chosen viewer read the content URI. Without a matching app, a toast
     * replaces startActivity.
     */
    final void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.hillside.provider", file));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The button is disabled until either callback runs, which blocks a second download of the
     * same letter.
     */
    private void downloadFile(String downloadLink, ProgressBar progressBar, View item) {
        downLoad.setEnabled(false);
        File file = getFile(downloadLink);
        new DownloadManager().downloadFile(downloadLink, file, getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File downloaded) {
                progressBar.setVisibility(View.GONE);
                downLoad.setEnabled(true);
                // The listener opens the path computed by getFile, not the callback's argument, so
                // later clicks open the saved copy.
                downLoad.setOnClickListener(view -> openDownloadFile(file));
                downLoad.setText("View Letter");
            }
            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Fail to download file", Toast.LENGTH_SHORT).show();
                }
                // The download listener stays in place, so the next click downloads again.
                progressBar.setVisibility(View.GONE);
                // The user may try again.
                downLoad.setEnabled(true);
            }
        }, progressBar);
    }
}
