/*
 * Shows the notification list for the teacher side of the app, using the same adapter class as the
 * parent screen but with its third flag set to true. The fragment itself is the refresh listener,
 * so a pull-to-refresh calls onRefresh, which calls getNotifications. onCreateView also makes one
 * call after wiring the views. The server callback fills the adapter, toggles the empty-state
 * text, shows a toast when offline, or logs out. An image attachment opens in a dialog by URL. Any
 * other type is looked up under external storage via getFile and opened through openDownloadFile,
 * being downloaded first when it is missing.
 */
package com.cyvaren.app.teacher;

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
import com.cyvaren.app.parent.timeline.tab.NotificationAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotifTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * These are set in onCreateView and used by the server and download callbacks afterwards.
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView noInfoText;
    private NotificationAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noInfoText = rootView.findViewById(R.id.noinfotext);
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, which getNotifications replaces once the server
        // answers.
        adapter = new NotificationAdapter(getActivity(), new ArrayList<>(), true);
        // This has to precede setAdapter, because RecyclerView rejects the change while observers
        // are attached.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setAttachmentClickListner(this::onAttachmentClicked);

        // refreshLayout is assigned above before this fetch, so the unguarded setRefreshing call
        // in the callback has a view to work on.
        refreshLayout.setOnRefreshListener(this);
        // Each new view loads the list into its new adapter, also when it comes back from the
        // back stack.
        getNotifications();
        return rootView;
    }

    /**
     * Requests the notification list. When the fragment is still attached, every outcome first
     * stops the refresh spinner.
     */
    private void getNotifications() {
        ServerApi.Common.getNotification(getActivity(), new ServerApi.OnFinishedListener<BaseResponse<List<NotificationResponse>>>() {
            @Override
            public void onFinishedListener(BaseResponse<List<NotificationResponse>> response) {
                // The screen may have closed before the answer came.
                if (getActivity() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // When offline, the current items are left in place and only a toast is shown.
                if (response.isNoConnection()) {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                } else if (response.isOk()) {
                    // Null and empty data both lead to the empty-state text. The adapter's
                    // previous items are hidden, not cleared.
                    if (response.getData() != null && !response.getData().isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setData(response.getData());
                        noInfoText.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noInfoText.setVisibility(View.VISIBLE);
                    }
                } else if (response.isLogout()) {
                    Tools.logout(getActivity());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getNotifications();
    }

    /**
     * The type check ignores case and needs a non-null fileType.
     */
    public void onAttachmentClicked(String downloadLink, String fileType) {
        if (fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")) {
            ViewImageFragment imageFragment = ViewImageFragment.getInstance(downloadLink);
            imageFragment.show(getChildFragmentManager(), "ViewImage");
        } else {
            // A file already at the mapped path is opened at once. Otherwise it is downloaded
            // there first.
            File file = getFile(downloadLink, fileType);
            if (file.exists()) {
                openDownloadFile(file);
            } else {
                // getActivity is checked in both callbacks because the user may leave the screen
                // while the download runs. No progress view is passed.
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
     * The THS/Attachments folders are created on demand, and mkdirs failures are not checked. For
     * example, a link ending in /doc/plan with type docx maps to THS/Attachments/plan.docx.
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
        // A link without a path yields a null segment, which string concatenation turns into
        // "null".
        return new File(attachments_dir, fileName(uri.getLastPathSegment(), fileType));
    }

    /**
     * Separators in the segment become underscores, so "x/y" with "pdf" gives "x_y.pdf" inside the
     * folder.
     */
    private static String fileName(String segment, String extension) {
        return (segment + "." + extension).replace(File.separatorChar, '_');
    }

    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for this file's folder, or
        // getUriForFile throws IllegalArgumentException.
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.hillside.provider", file));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app handles the URI, a toast is shown instead of calling startActivity, which
        // would throw.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }
}
