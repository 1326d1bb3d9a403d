/*
 * Binds a list of Notification objects to rows, each holding a NotificationView inflated from a
 * row layout and reused through a holder stored in the view tag. Every bind passes the row's
 * notification and the current segment click listener to the view, so a listener set later reaches
 * each row on its next bind. A null list counts as empty. setNotifications swaps the list without
 * calling notifyDataSetChanged, so the caller must notify for rows to change.
 */
package com.raldeno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldeno.android.R;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Notification;
import com.raldeno.android.views.NotificationView;

import java.util.List;

/**
 * Adapter for the notification list
 */
public class NotificationAdapter extends BaseTicketAdapter {

    Context mContext;
    List<Notification> notifications;
    DisplaySize displaySize;
    private NotificationView.OnNotificationMessageSegmentClick onNotificationMessageSegmentClick;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.mContext = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list can be shown before any notifications are
        // set.
        return (notifications != null) ? notifications.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // No item objects or ids are provided; rows are bound by position directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolderNotification holder;

        // Inflate only when there is no recycled row; otherwise the holder comes from the tag.
        if (view == null) {
            holder = new ViewHolderNotification();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_notifications_list, null);

            holder.notificationView = (NotificationView) view.findViewById(R.id.notificationRow_nw_notification);

            view.setTag(holder);
        } else {
            holder = (ViewHolderNotification) view.getTag();
        }

        // Reads by position, so the list must not shrink between a count and the binds that follow
        // without a notifyDataSetChanged.
        holder.notificationView.setNotification(notifications.get(position));
        // Set on every bind so a recycled view always carries the adapter's current listener, even
        // if it is null.
        holder.notificationView.setOnNotificationMessageSegmentClick(onNotificationMessageSegmentClick);

        return view;
    }

    public void setOnNotificationMessageSegmentClick(NotificationView.OnNotificationMessageSegmentClick onNotificationMessageSegmentClick) {
        this.onNotificationMessageSegmentClick = onNotificationMessageSegmentClick;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notificationList) {
        this.notifications = notificationList;
    }


    private class ViewHolderNotification {
        private NotificationView notificationView;
    }
}
