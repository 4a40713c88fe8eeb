/*
 * Turns key text read from a stream into JCA objects: X.509 SubjectPublicKeyInfo for public keys,
 * PKCS#8 for private keys, and certificates through CertificateFactory. Both key loaders read the
 * whole stream as text, base64-decode it and pass the bytes to a KeyFactory of the requested
 * algorithm.
 */
package cn.uc.gamesdk.security;

import cn.uc.gamesdk.io.StreamUtil;
import cn.uc.gamesdk.io.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyLoader
{
	public static PublicKey loadPublicKey(String algorithmFlag, InputStream in) throws CryptoException, IOException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		// An unknown algorithm name throws NoSuchAlgorithmException before the stream is read.
		KeyFactory keyFactory = KeyFactory.getInstance(algorithmFlag);
		StringWriter strWriter = new StringWriter();
		// Decodes the stream bytes with the platform default charset.
		InputStreamReader isReader = new InputStreamReader(in);
		StreamUtil.copy(isReader, strWriter);
		byte[] keyArray = Base64.decode(strWriter.toString().getBytes());
		// Bytes that are not a valid X.509 public key encoding make generatePublic throw
		// InvalidKeySpecException.
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyArray);
		PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
		return publicKey;
	}

	public static Certificate loadCertificate(InputStream in) throws CertificateException
	{
		// The certificate type comes from the literal passed here, and generateCertificate reads
		// one certificate from the stream.
		CertificateFactory cf = CertificateFactory.getInstance("");
		Certificate c = cf.generateCertificate(in);
		return c;
	}

	// Returns null when there is no stream or no algorithm.
	public static PrivateKey loadPrivateKey(String algorithmFlag, InputStream in) throws CryptoException, IOException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		PrivateKey privatekey = null;
		// Unlike loadPublicKey, this method skips loading rather than throwing when the stream or
		// the algorithm name is missing.
		if (in != null && !StringUtil.isEmpty(algorithmFlag))
		{
			KeyFactory keyfactory = KeyFactory.getInstance(algorithmFlag);
			String keyText = StreamUtil.readToString(in);
			byte keyBytes[] = Base64.decode(keyText.getBytes());
			// The decoded bytes must be an unencrypted PKCS#8 PrivateKeyInfo, or generatePrivate
			// throws InvalidKeySpecException.
			PKCS8EncodedKeySpec pkcs8encodedkeyspec = new PKCS8EncodedKeySpec(keyBytes);
			privatekey = keyfactory.generatePrivate(pkcs8encodedkeyspec);
		}
		return privatekey;
	}
}
