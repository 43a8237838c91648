package jp.obbeza.promotion;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

class Uuid {

    private static final int UUID_LENGTH = 48;

    public String getUuid(Context context) {
        String uuid;
        try {
            String identity = getAndroidId(context);
            uuid = getHashedString(identity);
        } catch (NoSuchAlgorithmException e) {
            uuid = createRandomUuid(UUID_LENGTH);
        }
        return uuid;
    }

    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String createRandomUuid(int length) {
        Random random = new Random();
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int pos = random.nextInt(chars.length());
            buf.append(chars.charAt(pos));
        }
        return buf.toString();
    }

    private String getHashedString(String base) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(base.getBytes());
        byte[] bytes = md.digest();
        return getHexString(bytes);
    }

    private String getHexString(byte[] bytes) {
        final StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            if ((aByte & 0xff) < 0x10) hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & aByte));
        }
        return hexString.toString();
    }
}
