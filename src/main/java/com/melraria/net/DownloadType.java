package com.melraria.net;

/**
 * 上报类型.
 */
public enum DownloadType {
    LAUNCH, CLICK, SHOW
}
