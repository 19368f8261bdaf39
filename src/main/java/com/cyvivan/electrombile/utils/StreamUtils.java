package com.cyvivan.electrombile.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 转成字符串
 */
public class StreamUtils {

    /**
     * Returns null for null input or any read error, and closes the stream either way. Reads to
     * end of stream in 1024-byte chunks and decodes with the platform default charset.
     */
    public static String readStream(InputStream inputStream) {
        String content = null;
        if (inputStream != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.close();
                byte[] bs = outputStream.toByteArray();
                content = new String(bs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return content;
    }
}
