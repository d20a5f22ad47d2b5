/*
 * Verifies a billing purchase by checking its signature over the purchase JSON with an RSA public
 * key supplied as Base64-encoded X.509 data. A missing key, or any failure while decoding or
 * verifying, logs a warning and returns false. Callers therefore only ever see true or false,
 * never an exception.
 */
package util;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import utils.StringUtils;

import logging.Logger;

public class PurchaseValidator
{
	/** Checks the purchase's JSON against its signature with the app's public key. */
	public static boolean verifyPurchase(Purchase purchase, String base64PublicKey)
	{
		if (StringUtils.isEmpty(base64PublicKey))
		{
			Logger.logWarning("PurchaseValidator", "No license key: purchase not verified");
			return false;
		}
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// The signature covers the JSON exactly as received, so the original text is hashed as
			// UTF-8 bytes rather than a rebuilt form.
			signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Logger.logWarning("PurchaseValidator", "Purchase not verified: " + e);
			return false;
		}
	}
}
