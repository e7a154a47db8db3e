package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps scheme and host (both case-insensitive) to a protocol. Host "" matches any host of its
 * scheme.
 */
public class WebProtocolHandler implements Parcelable {
    private final Map<String, Map<String, CustomSchemeProtocol>> protocols = new LinkedHashMap<>();

    public WebProtocolHandler() {
    }

    public void setProtocol(String scheme, String host, CustomSchemeProtocol protocol) {
        String key = scheme.toLowerCase(Locale.ROOT);
        Map<String, CustomSchemeProtocol> hosts = protocols.get(key);
        if (hosts == null) {
            hosts = new LinkedHashMap<>();
            protocols.put(key, hosts);
        }
        hosts.put(host.toLowerCase(Locale.ROOT), protocol);
    }

    /**
     * Gives the URL to the protocol registered for its scheme and host. False when none is.
     */
    public boolean handle(Activity activity, WebView view, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Map<String, CustomSchemeProtocol> hosts = scheme == null ? null : protocols.get(scheme.toLowerCase(Locale.ROOT));
        if (hosts == null) {
            return false;
        }
        String host = uri.getHost();
        CustomSchemeProtocol protocol = hosts.get(host == null ? "" : host.toLowerCase(Locale.ROOT));
        if (protocol == null) {
            protocol = hosts.get("");
        }
        return protocol != null && protocol.shouldHandleCustomScheme(activity, view, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int count = 0;
        for (Map<String, CustomSchemeProtocol> hosts : protocols.values()) {
            count += hosts.size();
        }
        dest.writeInt(count);
        for (Map.Entry<String, Map<String, CustomSchemeProtocol>> scheme : protocols.entrySet()) {
            for (Map.Entry<String, CustomSchemeProtocol> host : scheme.getValue().entrySet()) {
                dest.writeString(scheme.getKey());
                dest.writeString(host.getKey());
                dest.writeParcelable(host.getValue(), flags);
            }
        }
    }

    public static final Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel source) {
            WebProtocolHandler handler = new WebProtocolHandler();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                String scheme = source.readString();
                String host = source.readString();
                CustomSchemeProtocol protocol = source.readParcelable(CustomSchemeProtocol.class.getClassLoader());
                handler.setProtocol(scheme, host, protocol);
            }
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };
}
