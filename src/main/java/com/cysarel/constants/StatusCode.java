/*
 * Status values carried by SDK events, grouped by hundreds: 1xx preload progress, 2xx preload
 * failures, 3xx presentation, 4xx presentation errors.
 */
package com.cysarel.constants;

public enum StatusCode {
    PRELOAD_PAYLOAD_SUCCESS(100),
    PRELOAD_FINISHED(101),
    PRELOAD_BATE_TEST(102),
    PRELOAD_PAYLOAD_FAILED(200),
    PRELOAD_PAGE_FAILED(201),
    PRESENT_VIDEO_START(300),
    PRESENT_VIDEO_FINISHED(301),
    PRESENT_SUCCESSFUL(302),
    PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED(303),
    PRESENT_AD_NOT_READY(400),
    REQUIRE_STORAGE_PERMISSION(401);

    public final int code;

    StatusCode(int code) {
        this.code = code;
    }
}
