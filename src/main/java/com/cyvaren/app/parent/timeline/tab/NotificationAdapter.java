/*
 * Binds each notification's message, creation date and attachment link into a notification_item
 * row. The list comes from the constructor or from setData and is read in place. The click
 * listener is set separately and is called only from attachment taps.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.NotificationResponse;

import java.util.List;

/**
 * Shows notifications with their text, date and attachment; tapping an attachment tells the
 * listener its link and file type.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public interface AttachmentClickListener {
        void onAttachmentClicked(String downloadLink, String fileType);
    }

    private final Context context;
    private final boolean isTeacher;
    private List<NotificationResponse> notifications;
    private AttachmentClickListener attachmentClickListener;

    public NotificationAdapter(Context context, List<NotificationResponse> notifications, boolean isTeacher) {
        this.context = context;
        this.notifications = notifications;
        this.isTeacher = isTeacher;
    }

    /**
     * Replaces the whole list and redraws every row; the list must not be null, because
     * getItemCount reads its size.
     */
    public void setData(List<NotificationResponse> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    /**
     * Must be called before any attachment is tapped, because the click handler calls the listener
     * directly.
     */
    public void setAttachmentClickListner(AttachmentClickListener listener) {
        this.attachmentClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NotificationResponse notification = notifications.get(position);
        holder.text.setText(notification.message);
        holder.date.setText(notification.createdAt);
        // isEmpty is true for both null and an empty string, so either one hides the attachment
        // view.
        if (TextUtils.isEmpty(notification.attachment)) {
            holder.attachment.setVisibility(View.GONE);
        } else {
            // Rows are recycled, so visibility is set in both branches; otherwise a row that once
            // hid its attachment would stay hidden.
            holder.attachment.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, so a recycled row reports its current
            // notification and not an earlier one.
            holder.attachment.setOnClickListener(v -> attachmentClickListener.onAttachmentClicked(notification.attachment, notification.fileType));
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public long getItemId(int position) {
        return notifications.get(position).id;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView date;
        final TextView attachment;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.notification_text);
            date = itemView.findViewById(R.id.notification_date);
            attachment = itemView.findViewById(R.id.notification_attachment);
        }
    }
}
