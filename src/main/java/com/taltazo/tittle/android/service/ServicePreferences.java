/*
 * String constants naming local broadcast actions and extras. SmartConfigService broadcasts with
 * EXTRA_RESULT_RECEIVER and SMART_CONFIG as actions.
 */
package com.taltazo.tittle.android.service;

public class ServicePreferences {
    public static final String EXTRA_RESULT_RECEIVER = "command_result";
    public static final String EXTRA_TIMER_REQUEST_RECEIVER = "timer_request_result";
    public static final String SMART_CONFIG = "smartConfig";
    public static final String SCAN_DEVICES = "scan_devices";
    public static final String CONNECTION = "connection_status";
    public static final String FIRMWARE_UPDATE_PROGRESS = "firmware_update_progress";
    public static final String NOTIFICATION_RECEIVE = "notitfication_receive";
}
