/*
 * Loads the signed-in user's notifications from the server into a swipe-to-refresh list and opens
 * their attachments. onCreateView builds the list, the adapter and both listeners, then calls
 * getNotifications. The server callback either fills the adapter, shows the empty-state text,
 * shows a toast when offline, or logs the user out. An attachment click shows png, jpg and jpeg
 * links in an image dialog by URL. Any other type is mapped by getFile to a path on external
 * storage, downloaded there if missing, and handed to openDownloadFile, which starts a viewer app.
 * The view fields are set in onCreateView and read by the callbacks, so the fetch must start only
 * after they are assigned.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.app.R;
import com.cyvaren.app.ViewImageFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment {

    /**
     * These are assigned in onCreateView, and the server and download callbacks read them.
     */
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noInfoTextview;

    /**
     * Each call starts a new request. Whatever the outcome, the callback stops the refresh spinner
     * once the fragment is still attached.
     */
    private void getNotifications() {
        ServerApi.Common.getNotification(getActivity(), new ServerApi.OnFinishedListener<BaseResponse<List<NotificationResponse>>>() {
            @Override
            public void onFinishedListener(BaseResponse<List<NotificationResponse>> response) {
                // The screen may have closed before the answer came.
                if (getActivity() == null) {
                    return;
                }
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                // When offline, the list is left as it was, so earlier items stay on screen.
                if (response.isNoConnection()) {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                } else if (response.isOk()) {
                    // A null list and an empty list are handled alike. The list view is hidden,
                    // but the adapter keeps its old items.
                    if (response.getData() != null && !response.getData().isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setData(response.getData());
                        noInfoTextview.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noInfoTextview.setVisibility(View.VISIBLE);
                    }
                } else if (response.isLogout()) {
                    Tools.logout(getActivity());
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler);
        noInfoTextview = rootView.findViewById(R.id.noinfotext);
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled by getNotifications. The third argument here is
        // false, while NotifTeacherFragment passes true.
        adapter = new NotificationAdapter(getActivity(), new ArrayList<>(), false);
        // This must come before setAdapter, because RecyclerView throws once the adapter has
        // observers registered.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });

        adapter.setAttachmentClickListner(this::onAttachmentClicked);

        // Each new view loads the list into its new adapter, also when it comes back from the
        // back stack.
        getNotifications();
        return rootView;
    }

    /**
     * fileType must not be null, since equalsIgnoreCase is called on it. The comparison ignores
     * case, so "JPG" also opens the image dialog.
     */
    public void onAttachmentClicked(String downloadLink, String fileType) {
        if (fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")) {
            ViewImageFragment imageFragment = ViewImageFragment.getInstance(downloadLink);
            imageFragment.show(getChildFragmentManager(), "ViewImage");
        } else {
            // A file already saved at the mapped path is opened without downloading it again.
            File file = getFile(downloadLink, fileType);
            if (file.exists()) {
                openDownloadFile(file);
            } else {
                // The callbacks check getActivity because the fragment may have been detached
                // during the download. The last argument is null here, where
                // TransferLetterFragment passes its progress bar.
                new DownloadManager().downloadFile(downloadLink, file, getActivity(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File file) {
                        if (getActivity() != null) {
                            openDownloadFile(file);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Fail to download file", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Creates the folders on every call if they are missing; the result of mkdirs is not checked.
     * For example, a link ending in /files/report with type pdf maps to <external
     * storage>/THS/Attachments/report.pdf.
     */
    private File getFile(String downloadLink, String fileType) {
        Uri uri = Uri.parse(downloadLink);
        final File app_dir = new File(Environment.getExternalStorageDirectory() + "/THS");
        if(!app_dir.exists()){
            app_dir.mkdirs();
        }
        final File attachments_dir = new File(app_dir,"Attachments");
        if(!attachments_dir.exists()){
            attachments_dir.mkdirs();
        }
        // If the link has no path, getLastPathSegment returns null, and the name becomes
        // "null.<type>".
        return new File(attachments_dir, fileName(uri.getLastPathSegment(), fileType));
    }

    /**
     * Path separators are replaced so that the name stays inside the folder. For example, the
     * segment "a/b" with "pdf" gives "a_b.pdf".
     */
    private static String fileName(String segment, String extension) {
        return (segment + "." + extension).replace(File.separatorChar, '_');
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless the file lies under a path
     * configured for that authority.
     */
    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.hillside.provider", file));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Checking for a handler first avoids ActivityNotFoundException when no installed app can
        // open the type.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }
}
