// Stand-in for the maker's SDK class com.nhncloud.android.ServiceZone (not available): the service zones.
package com.nhncloud.android;

public enum ServiceZone {
    ALPHA,
    BETA,
    REAL
}
