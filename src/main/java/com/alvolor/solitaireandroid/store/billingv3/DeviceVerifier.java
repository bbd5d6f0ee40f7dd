package com.alvolor.solitaireandroid.store.billingv3;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.Verifier;
import com.alvolor.solitaireandroid.store.billingv3.interfaces.VerifyListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase on the device: its original JSON must carry a valid signature made with the
 * app's Play licence key (the Base64 RSA public key given here). The answer comes at once, on the
 * caller's thread, with no PurchaseData.
 */
public class DeviceVerifier implements Verifier
{
    private static final String TAG = "DeviceVerifier";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private final String base64LicenceKey;

    public DeviceVerifier(String base64LicenceKey)
    {
        this.base64LicenceKey = base64LicenceKey;
    }

    @Override
    public void verify(Purchase purchase, VerifyListener listener)
    {
        PublicKey publicKey = generatePublicKey(base64LicenceKey);
        if (publicKey == null)
        {
            // Without a usable key nothing can be proven, so the purchase is refused.
            listener.onVerificationFailed(purchase, new KaServerError(KaServerError.UnknownError, "invalid licence key"));
            return;
        }

        if (verifySignature(publicKey, purchase.getOriginalJson(), purchase.getSignature()))
        {
            listener.onVerificationSuccess(purchase, null);
        }
        else
        {
            listener.onVerificationFailed(purchase, new KaServerError(KaServerError.KAGoogleVerificationFake, "invalid purchase signature"));
        }
    }

    /**
     * Null when the key is empty or is not a Base64 X.509 RSA public key.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey)
    {
        if (TextUtils.isEmpty(encodedPublicKey))
        {
            return null;
        }
        try
        {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (Exception e)
        {
            Log.e(TAG, "Invalid licence key: " + e.getMessage());
            return null;
        }
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature)
    {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
        {
            return false;
        }
        try
        {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Signature verification failed: " + e.getMessage());
            return false;
        }
    }
}
