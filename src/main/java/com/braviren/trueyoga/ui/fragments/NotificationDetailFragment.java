package com.braviren.trueyoga.ui.fragments;

/**
 * The notification history page, opened by MainPanelActivity when the app is started from a
 * tapped push notification.
 */
public class NotificationDetailFragment extends HistoryNotifcationFragment {
}
