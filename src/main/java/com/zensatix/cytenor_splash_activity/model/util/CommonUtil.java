package com.zensatix.cytenor_splash_activity.model.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CommonUtil {

    /**
     * Get app version name
     *
     * @return version name of the installed package
     **/
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Get the time the app's signing certificate became valid, i.e. when it was made.
     *
     * @return time stamp in ms
     * @throws PackageManager.NameNotFoundException if the package is not installed
     * @throws CertificateException if the package has no readable signing certificate
     **/
    public static long getSignatureTimeStamp(Context context) throws PackageManager.NameNotFoundException, CertificateException {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) {
            throw new CertificateException("no signature");
        }
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
        return cert.getNotBefore().getTime();
    }
}
