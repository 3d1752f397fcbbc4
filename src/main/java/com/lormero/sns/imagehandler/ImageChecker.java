/*
 * Tells whether bytes or a stream hold an image in two ways: checkImageTypeVailable matches known
 * format signatures in a byte array, while isImage lets ImageIO fully decode the stream.
 * bytesToHexString renders bytes for inspection, and main reads one file's header into arrays,
 * rewinds the stream, and runs all three.
 */
package com.lormero.sns.imagehandler;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * <p>
 * Title:ImageChecker
 * </p>
 * <p>
 * Description: 判断接收到的文件流是否为图片,并取出图片类型.
 * </p>
 * 
 */
public class ImageChecker {

    /**
     * 判断字节流的类型
     * 
     * @param src
     *            截取的字节流数组
     * @return 当字节流与常见几种图片格式对比类型相同时返回true ,否则返回false
     */
    public static boolean checkImageTypeVailable(byte[] src) {
        // An empty array fails here; any array shorter than ten bytes also ends as false, because
        // reading src[9] throws and is caught below.
        if (src == null || src.length <= 0) {
            return false;
        }
        try {
            final int len = src.length;
            // n1 and n2 are the last two bytes, used only by the JPEG end-marker test.
            final byte n1 = src[len - 2];
            final byte n2 = src[len - 1];
            final byte b0 = src[0];
            final byte b1 = src[1];
            final byte b2 = src[2];
            final byte b3 = src[3];
            final byte b4 = src[4];
            final byte b5 = src[5];
            final byte b6 = src[6];
            final byte b7 = src[7];
            final byte b8 = src[8];
            final byte b9 = src[9];
            // Tests run in this order and the first match wins, printing the detected format to
            // standard output.
            if (b0 == (byte) 'G' && b1 == (byte) 'I' && b2 == (byte) 'F'
                    && b3 == (byte) '8' && b4 == (byte) '7' && b5 == (byte) 'a') {
                System.out.println("GIF(G I F 8 7 a)");
                return true;
            } else if (b0 == (byte) 'G' && b1 == (byte) 'I' && b2 == (byte) 'F'
                    && b3 == (byte) '8' && b4 == (byte) '9' && b5 == (byte) 'a') {
                System.out.println("GIF(G I F 8 9 a)");
                return true;
            } else if (b0 == (byte) 0x89 && b1 == (byte) 0x50
                    && b2 == (byte) 0x4e && b3 == (byte) 0x47
                    && b4 == (byte) 0x0D && b5 == (byte) 0x0A
                    && b6 == (byte) 0x1A) {
                System.out.println("PNG(89 P N G 0D 0A 1A)");
                return true;
            } else if (((b0 == (byte) 0xFF) && (b1 == (byte) 0xD8))
                    && ((n1 == (byte) 0xFF) && (n2 == (byte) 0xD9))) {
                System.out.println("JPG JPEG(FF D8 --- FF D9)");
                return true;
            } else if (b6 == (byte) 'J' && b7 == (byte) 'F'
                    && b8 == (byte) 'I' && b9 == (byte) 'F') {
                System.out.println("JFIF");
                return true;
            } else if (b6 == (byte) 'E' && b7 == (byte) 'x'
                    && b8 == (byte) 'i' && b9 == (byte) 'f') {
                System.out.println("Exif");
                return true;
            } else if (b0 == (byte) 'B' && b1 == (byte) 'M') {
                System.out.println("BMP(B M)");
                return true;
            }
        } catch (final ArrayIndexOutOfBoundsException e) {
            return false;
        }
        return false;
    }

    /**
     * 将字节数组转换成16进制字符串
     * 
     * @param src
     *            字节数组
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -1 becomes 255 and
            // prints as ff.
            final int v = src[i] & 0xFF;
            final String hv = Integer.toHexString(v);
            // Pads single-digit values, so 0x0A gives 0a and each byte always yields exactly two
            // lowercase hex digits.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 直接判断io流代表的是否是图片
     * 
     * @param input 入参为FileInputStream 或者BufferedInputStream
     * @return 是图片时返回true,否则返回false
     */
    public static boolean isImage(InputStream input) {
        boolean flag = false;
        Image img = null;
        try {
            img = ImageIO.read(input);
            // ImageIO.read returns null when no installed reader recognizes the data; zero-sized
            // results are also rejected.
            if (img == null || img.getWidth(null) <= 0
                    || img.getHeight(null) <= 0) {
                return flag;
            }
            flag = true;
        } catch (final Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            img = null;
        }
        return flag;
    }

    /**
     * 测试
     * 
     * @param args
     * @throws IOException 
     */
    public static void main(String[] args) throws IOException {
        String imagePath;
        imagePath = "/home/user/Desktop/40.jpg";
        File image = new File(imagePath);
        InputStream is = new FileInputStream(image);
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] bt = new byte[10];
        byte[] b = new byte[2];
        // Marking with the largest limit lets reset rewind to the start after the header reads, so
        // isImage decodes the whole file.
        bis.mark(Integer.MAX_VALUE);
        bis.read(bt);
        // b receives the two bytes after the ten-byte header and is printed in hex.
        bis.read(b);
        bis.reset();
        System.out.println(isImage(bis));
        System.out.println(checkImageTypeVailable(bt));
        System.out.println(bytesToHexString(b));
        is.close();
    }
}
