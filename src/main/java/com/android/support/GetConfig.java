package com.android.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signature check: the installed package must be signed with the release certificate.
 */
public class GetConfig
{
    /**
     * expected is the encoded form of the release certificate's SHA-1 fingerprint (Base64 of the
     * colon-separated upper-case hex pairs). The same form is computed from the installed
     * package's certificate and the two encoded strings are compared. Throws SecurityException
     * when they differ, the package has no signature or the package is unknown.
     */
    public static void checker(Context context, String expected)
    {
        PackageInfo info;
        try
        {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new SecurityException("Unknown package " + context.getPackageName(), e);
        }
        if (info.signatures == null || info.signatures.length == 0 || !encode(info.signatures[0]).equals(expected))
        {
            throw new SecurityException("Signature check failed");
        }
    }

    private static String encode(Signature signature)
    {
        byte[] digest;
        try
        {
            digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SecurityException(e);
        }
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : digest)
        {
            if (fingerprint.length() > 0)
            {
                fingerprint.append(':');
            }
            fingerprint.append(String.format("%02X", b & 0xFF));
        }
        return Base64.encodeToString(fingerprint.toString().getBytes(), Base64.NO_WRAP);
    }
}
