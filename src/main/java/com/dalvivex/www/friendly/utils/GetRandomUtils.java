/*
 * Builds random strings from SecureRandom: getRandom returns four decimal digits, and createRandom
 * returns length characters drawn from either digits only or digits plus letters. The mixed
 * alphabet has no lowercase 'l' or 'o', though uppercase 'O' and the digit '0' are kept.
 */
package com.dalvivex.www.friendly.utils;

import java.security.SecureRandom;
import java.util.Random;

public class GetRandomUtils {
    public static String getRandom() {
        // 以四位随机数为例
        int length = 4;
        StringBuffer sBuffer = new StringBuffer();

        Random random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            // nextInt(10) gives 0 to 9, so leading zeros are kept, as in "0372".
            sBuffer.append(random.nextInt(10));
        }
        return sBuffer.toString();
    }


    /**
     * 产生随机字符串
     *
     * @param isOnlyNum
     *            是否只产生数字的随机串。
     * @param length
     *            产生的随机串长度
     * @return 随机串
     */
    public static String createRandom(boolean isOnlyNum, int length) {
        String allchar = "1234567890ABCEDFGHIJKLMNOPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz";
        String onlynumberchar = "1234567890";
        String chars = isOnlyNum ? onlynumberchar : allchar;
        int count = chars.length();
        SecureRandom random = new SecureRandom();
        while (true) {
            String str = "";
            int countnum = 0;

            for (int i = 0; i < length; i++) {
                int intR = random.nextInt(count);
                char c = chars.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    countnum++;
                }
                str += chars.charAt(intR);
            }

            if (countnum >= 0) {
                // The generated string is written to the log under the "register" tag before it is
                // returned.
                MyLog.i("register", "随机数字：" + str);
                return str;
            }
        }
    }
}
