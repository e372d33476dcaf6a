/*
 * Gives two network helpers. One finds a site-local address of this machine by walking its network
 * interfaces. The other tests whether a URL uses the https scheme, accepting either a string that
 * is parsed first or a URL object.
 */
package com.pridalio.cloud.smartdl.builduploader.http.util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class CommonUtils {

    public static String getHostAddress() {

        String hostAddress = null;
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            nextNetworkInterface:
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
                while (inetAddressEnumeration.hasMoreElements()) {
                    InetAddress inetAddress = inetAddressEnumeration.nextElement();
                    // The first address, in interface enumeration order, that is site-local and
                    // neither loopback nor link-local wins. The labelled break leaves both loops
                    // at once. If nothing matches, or the interfaces cannot be listed, null is
                    // returned.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
                        hostAddress = inetAddress.getHostAddress();
                        break nextNetworkInterface;
                    }
                }
            }
        } catch (SocketException e) {
            // no site-local address could be determined
        }
        return hostAddress;
    }

    public static boolean isHttpsProtocol(String url) {

        try {
            return isHttpsProtocol(new URL(url));
        } catch (MalformedURLException e) {
            // A string that cannot be parsed as a URL counts as not https, after its stack trace
            // is printed.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isHttpsProtocol(URL url) {
        // Only an exact match on "https" gives true, so "http" and every other scheme give false.
        return url.getProtocol().equals("https");
    }
}
