/*
 * Computes lowercase hex digests: a SHA-1 fingerprint of an installed package's signing
 * certificate, plus SHA-1 and MD5 helpers that build on toHexString.
 */
package com.melnotro.sdk.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class SecurityUtil {

    public static String getCertificateFingerprint(Context context, String packageName) throws MelnotroException {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is used. Any failure, such as an unknown package or an
            // unparsable certificate, becomes a MelnotroException with a signature-not-found code,
            // and the original cause is dropped.
            Signature[] signatures = packageInfo.signatures;
            InputStream input = new ByteArrayInputStream((signatures[0]).toByteArray());
            Certificate certificate = CertificateFactory.getInstance("X509").generateCertificate(input);
            // A SHA-1 digest is 20 bytes, so the fingerprint is always 40 hex characters.
            return generateSHA1Digest(certificate.getEncoded());
        } catch (Exception e) {
            throw new MelnotroException(ResultCodes.Security.AppAuth.DEVOLOPER_APP_SIGNATURE_NOT_FOUND, "Signature not found for package: " + packageName);
        }
    }

    public static String generateSHA1Digest(byte[] plaintext) {
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            byte[] output = crypt.digest(plaintext);

            return toHexString(output);
        } catch (Exception e) {
            // Checked digest errors are rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public static String generateMd5Hash(String input) {
        String hashText = null;
        try {
            byte[] bytesOfMessage = input.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] theDigest = md.digest(bytesOfMessage);
            hashText = toHexString(theDigest);
        } catch (Exception e) {
            // Ignore exceptions
        }
        // Returns null if encoding or hashing fails; otherwise the result is 32 hex characters.
        return hashText;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (byte aByte : bytes) {
            // %02x prints a byte's unsigned value padded to two digits, so {0x0A, -1} gives
            // "0aff", and an empty array gives an empty string.
            hexString.append(String.format("%02x", aByte));
        }

        return hexString.toString();
    }
}
