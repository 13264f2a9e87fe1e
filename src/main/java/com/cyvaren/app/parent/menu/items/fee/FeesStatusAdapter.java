/*
 * Lists school fee records, each a TempFee pairing a fee response with a student fee, and lets the
 * user download and open a PDF receipt for each record. Position 0 is inflated with the first-item
 * layout and has no data bound to it. Every other row shows the term, outstanding amount, session
 * and a payment-status icon. Tapping a row's download icon checks connectivity and deletes any old
 * copy. downloadFile then fetches the PDF through DownloadManager, switches the row to its
 * downloaded state and calls openDownloadFile, which hands the file to a viewer app. The receipt
 * path is built from the term id and creation time both in onBindViewHolder and in downloadFile,
 * so the two must stay in step.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.fee.FeesStatusFragment.TempFee;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FeesStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = "ImageRecyclerAdapter";

    private List<TempFee> mData;
    private Context context;

    /**
     * A null list is replaced by an empty one, so getItemCount can always call size().
     */
    public FeesStatusAdapter(Context context, ArrayList<TempFee> data) {
        this.context = context;
        this.mData = data;
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        }
    }

    /**
     * Swaps in the whole list but notifies only itemPos, so it suits a change to that single
     * entry; rows at other positions keep their old bindings until they are rebound.
     */
    public void setData(List<TempFee> data, int itemPos) {
        this.mData = data;
        notifyItemChanged(itemPos);
    }

    public List<TempFee> getData() {
        return mData;
    }

    public void setData(List<TempFee> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes only from position 0. It gets the first-item layout and a ViewHolder that
        // binds nothing, so that entry's fee data is never displayed.
        if (viewType == 0 && mData != null && !mData.isEmpty()) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fees_status_first_item, parent, false);
            return new ViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_status_item, parent, false);
        return new MainViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MainViewHolder) {
            MainViewHolder mainViewHolder = (MainViewHolder) holder;
            TempFee fee = mData.get(position);
            mainViewHolder.term.setText(fee.feeResponse.getTermId());
            // A zero outstanding amount shows " - "; any other amount is shown after the prefix "N
            // ".
            if (fee.studentFee.getOutstandingAmount().floatValue() != 0.0F) {
                mainViewHolder.value.setText("N " + fee.studentFee.getOutstandingAmount());
            } else {
                mainViewHolder.value.setText(" - ");
            }
            mainViewHolder.session.setText(fee.feeResponse.sessionId);

            // "submitted" reuses the not-paid icon, and a status outside these four leaves the
            // icon as it was.
            if (fee.studentFee.paymentStatus.equals("paid")) {
                mainViewHolder.statusIcon.setImageResource(R.drawable.paid);
            } else if (fee.studentFee.paymentStatus.equals("partly_paid")) {
                mainViewHolder.statusIcon.setImageResource(R.drawable.party_paid);
            } else if (fee.studentFee.paymentStatus.equals("not_paid")) {
                mainViewHolder.statusIcon.setImageResource(R.drawable.not_paid);
            } else if (fee.studentFee.paymentStatus.equals("submitted")) {
                mainViewHolder.statusIcon.setImageResource(R.drawable.not_paid);
            }


            /*Open the Downloaded file*/
            final File out = new File(android.os.Environment.getExternalStorageDirectory() + "/THS/FeeReceipts/" +
                    fee.feeResponse.getTermId() + " " + fee.feeResponse.getCreatedAt() + ".pdf");
            // Opens the file at the same path that downloadFile writes: term id, a space, creation
            // time and ".pdf" under THS/FeeReceipts on external storage.
            mainViewHolder.downloadedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File filePath = new File(android.os.Environment.getExternalStorageDirectory() + "/THS/FeeReceipts/" +
                            fee.feeResponse.getTermId() + " " + fee.feeResponse.getCreatedAt() + ".pdf");
                    openDownloadFile(filePath);
                }
            });

            mainViewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (NetworkConnectionsUtil.isConnected(context)) {
                        mainViewHolder.progressBar.setVisibility(View.VISIBLE);
                        // Removing an existing copy first means a stale receipt is not left at the
                        // target path.
                        if (out.exists()) {
                            out.delete();
                        }
                        downloadFile(fee.studentFee, fee.feeResponse, mainViewHolder.downloadedText, mainViewHolder.progressBar, mainViewHolder.downloadIcon);
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            /*Keep the Downloaded text hidden and the download icon visible by default*/
            mainViewHolder.downloadedText.setVisibility(View.GONE);
            // Reset on every bind because holders are recycled; without it, a row could show
            // another row's downloaded state.
            mainViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            mainViewHolder.progressBar.setVisibility(View.GONE);


        }

    }

    /**
     * Creates THS and THS/FeeReceipts if they are missing, then downloads studentFee.pdfLink into
     * the receipt file. On completion it hides the progress bar, replaces the icon with the
     * downloaded label, opens the file and shows its path in a toast. On error, anything at the
     * target path is deleted so a later tap starts clean.
     */
    private void downloadFile(GetSchoolFeeResponse.StudentFee studentFee, GetSchoolFeeResponse feeResponse,
                              TextView downloadedText, ProgressBar progressBar, ImageView downloadIcon) {

        File folder = new File(android.os.Environment.getExternalStorageDirectory() + "/THS");

        if (!folder.exists()) {
            folder.mkdirs();
        }
        File feeReceiptsFolder = new File(folder, "FeeReceipts");
        if (!feeReceiptsFolder.exists()) {
            feeReceiptsFolder.mkdirs();
        }

        final File out = new File(feeReceiptsFolder, feeResponse.getTermId() + " " + feeResponse.getCreatedAt() + ".pdf");

        new DownloadManager().downloadFile(studentFee.pdfLink, out, context, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                progressBar.setVisibility(View.GONE);
                downloadedText.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                openDownloadFile(file);
                Toast.makeText(context.getApplicationContext(), "Path to file - " + file.getPath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                if (out.exists())
                    out.delete();
            }
        }, progressBar);


    }

    /**
     * Uses a FileProvider content URI under the given authority and grants the receiving app read
     * and write access. resolveActivity checks that some app can view the file before it is
     * started, so a missing viewer gives a toast instead of an ActivityNotFoundException.
     */
    private void openDownloadFile(File downloadedFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(
                context,
                "com.cyvaren.hillside.provider", downloadedFilePath);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay the same for an item only while the list order does not
        // change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up the row's child views once per holder, so binding only sets their values.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView statusIcon;
        TextView term;
        TextView value;
        TextView session;
        ImageView downloadIcon;
        TextView downloadedText;
        ProgressBar progressBar;

        public MainViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            statusIcon = itemView.findViewById(R.id.status_icon);
            term = itemView.findViewById(R.id.textView44);
            value = itemView.findViewById(R.id.textView42);
            session = itemView.findViewById(R.id.textView7);
            downloadIcon = itemView.findViewById(R.id.imageView25);
            downloadedText = itemView.findViewById(R.id.textView106);
            progressBar = itemView.findViewById(R.id.progressBar2);
        }
    }
}
