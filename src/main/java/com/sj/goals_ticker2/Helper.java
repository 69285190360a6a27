package com.sj.goals_ticker2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.TimeZone;

public class Helper {

    /**
     * The device's current offset from UTC in hours, as the feed's TZ parameter takes it: "2",
     * "0", "-5", or "5.5" for a zone with half an hour.
     */
    public static String timeZone() {
        float fHours = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
        if (fHours == (int) fHours) {
            return String.valueOf((int) fHours);
        }
        return String.valueOf(fHours);
    }

    /**
     * True when a TCP connection to the feed's host and port opens within 1.5 s, false on any
     * failure.
     */
    public static boolean isInetConnActive() {
        try {
            URL url = new URL(MainActivity.BASE_WEB_URL_SOCCER);
            int iPort = (url.getPort() > -1) ? url.getPort() : url.getDefaultPort();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(url.getHost(), iPort), 1500);
            } finally {
                socket.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int iRead;
            while ((iRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, iRead);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
