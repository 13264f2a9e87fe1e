/*
 * Lists downloadable documents and manages downloading and opening each one on external storage.
 * Each bound row shows a type icon, a name and a date, and starts in the not-downloaded state. The
 * download button checks connectivity and builds the target path under THS/Documents. It confirms
 * the canonical path stays inside that folder, removes any old copy and hands the transfer to
 * DownloadManager. Both a finished download and a tap on the "downloaded" label open the file
 * through a FileProvider content URI.
 */
package com.cyvaren.app.parent.menu.items.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {
    private final static String TAG = "ImageRecyclerAdapter";
    private Context context;
    private List<GetDocumentsResponse> mData;
    private int position;
    private int lastType = 1;

    public DocumentAdapter(final Context context, final ArrayList<GetDocumentsResponse> data) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        this.mData = data == null ? new ArrayList<>() : data;
    }

    /**
     * Returns null when no extension is found or the platform has no MIME type for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Replaces the whole list but notifies only the given position, so other rows keep their old
     * drawing until they are rebound.
     */
    public void setData(final List<GetDocumentsResponse> gallery, int position) {
        this.mData = gallery == null ? new ArrayList<>() : gallery;
        notifyItemChanged(position);
    }

    public List<GetDocumentsResponse> getData() {
        return mData;
    }

    /**
     * The list is sorted in place with the element type's natural order. Because mData keeps the
     * caller's reference, the caller's list is reordered too.
     */
    public void setData(final List<GetDocumentsResponse> gallery) {
        this.mData = gallery == null ? new ArrayList<>() : gallery;
        Collections.sort(mData);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        lastType = 1;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GetDocumentsResponse documentsResponse = mData.get(position);

        setIconBasedOnType(holder.documentIcon, documentsResponse.getFileType());
        holder.documentTitle.setText(documentsResponse.getName());
        holder.documentDate.setText(documentsResponse.getCreatedAt());
        // Holders are reused, so the row's download state is reset on every bind. The "downloaded"
        // label reappears only after a download finishes in this view.
        holder.downloadedText.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);

        holder.downloadedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final File documentsDirectory = new File(Environment.getExternalStorageDirectory() + "/THS/Documents/");
                final File documentFile = new File(Environment.getExternalStorageDirectory() + "/THS/Documents/" + documentsResponse.getName() + "." + documentsResponse.getFileType());
                // The path is built from the server-supplied name and type. For example, a name of
                // "../x" resolves outside the Documents folder, and the tap does nothing.
                if (isInsideDirectory(documentsDirectory, documentFile)) {
                    openDownloadFile(documentFile);
                }

            }

        });

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkConnectionsUtil.isConnected(context)) {
                    final File documentsDirectory = new File(Environment.getExternalStorageDirectory() + "/THS/Documents/");
                    final File documentFile = new File(Environment.getExternalStorageDirectory() + "/THS/Documents/" + documentsResponse.getName() + "." + documentsResponse.getFileType());
                    if (!isInsideDirectory(documentsDirectory, documentFile)) {
                        Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                        return;
                    }
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // An older copy is deleted first, so the new download writes a fresh file.
                    if(documentFile.exists()){
                        documentFile.delete();
                    }
                    downloadFile(documentsResponse, holder.progressBar, holder.downloadedText, holder.downloadIcon);
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

    /**
     * Builds the same target path from directory and child name, and opens it only if it stays
     * inside the Documents folder.
     */
    private void openFile(GetDocumentsResponse documents) {
        final File documentsDirectory = new File(Environment.getExternalStorageDirectory() + "/THS/Documents/");
        final File documentFile = new File(documentsDirectory, documents.getName() + "." + documents.getFileType());
        if (isInsideDirectory(documentsDirectory, documentFile)) {
            openDownloadFile(documentFile);
        }
    }

    private static boolean isInsideDirectory(final File directory, final File file) {
        try {
            // Canonical paths resolve ".." and symbolic links. The separator is appended so that
            // "/THS/DocumentsOld/a" does not pass as inside "/THS/Documents". An IOException
            // counts as outside.
            final String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadFile(final GetDocumentsResponse documents, ProgressBar progressBar, TextView downloadedText, ImageView downloadIcon) {
        // The folders are created on demand before the download so that DownloadManager has a
        // parent directory to write into.
        final File rootDirectory = new File(Environment.getExternalStorageDirectory() + "/THS");
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }

        final File documentsDirectory = new File(rootDirectory, "Documents");
        if (!documentsDirectory.exists()) {
            documentsDirectory.mkdirs();
        }

        final File documentFile = new File(documentsDirectory, documents.getName() + "." + documents.getFileType());
        // The containment check is repeated here because this method can be called without the
        // click handler's check.
        if (!isInsideDirectory(documentsDirectory, documentFile)) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
            return;
        }
        new DownloadManager().downloadFile(documents.link, documentFile, context, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(final File file) {
                progressBar.setVisibility(View.GONE);
                downloadedText.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                openDownloadFile(file);
                Toast.makeText(context.getApplicationContext(), "Path to file - " + file.getPath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                // Whatever was written before the error is removed, so a broken file never stays
                // at the target path.
                if(documentFile.exists()){
                    documentFile.delete();
                }
            }
        }, progressBar);

    }

    private void openDownloadFile(final File file) {
        // The authority must match a FileProvider declared in the manifest; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.cyvaren.hillside.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // These flags let the receiving app open the content URI without storage permission of its
        // own.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The intent carries no explicit MIME type, so it resolves by the URI alone. When no app
        // can handle it, a toast replaces the launch.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }

    }

    private void setIconBasedOnType(final ImageView icon, final String type) {

        // The checks run in order and match substrings, so "docx" gets the doc icon and "xlsx" the
        // xls icon. A type matching none leaves the ImageView unchanged.
        if (type.contains("doc")) {
            icon.setImageResource(R.drawable.doc_icon);
        } else if (type.contains("pdf")) {
            icon.setImageResource(R.drawable.pdf_icon);
        } else if (type.contains("ppt")) {
            icon.setImageResource(R.drawable.ppt_icon);
        } else if (type.contains("xls")) {
            icon.setImageResource(R.drawable.xls_icon);
        } else if (type.contains("jpg") || type.contains("png") || type.contains("jpeg")) {
            icon.setImageResource(R.drawable.jpg_icon);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(final int position) {
        // Ids equal positions, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the single document_item layout.
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView documentIcon;
        TextView documentTitle;
        TextView documentDate;
        ImageView downloadIcon;
        ProgressBar progressBar;
        TextView downloadedText;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            documentIcon = view.findViewById(R.id.document_icon);
            documentTitle = view.findViewById(R.id.document_title);
            documentDate = view.findViewById(R.id.document_date);
            downloadIcon = view.findViewById(R.id.imageView25);
            progressBar = view.findViewById(R.id.progressBar2);
            downloadedText = view.findViewById(R.id.textView106);
        }
    }

}
