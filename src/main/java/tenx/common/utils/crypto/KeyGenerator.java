/*
 * Creates a 2048-bit RSA key pair, kept in the instance, and writes the public key (X.509) and the
 * private key (PKCS#8) to "<name>.public.key" and "<name>.private.key" in the working directory.
 * CreateKeyFiles returns the random base name, which is the value a properties entry maps an
 * encryption code to for CryptoUtilities. generateKeys must run before CreateKeyFiles, and until
 * then the key getters return null.
 */
package tenx.common.utils.crypto;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import tenx.common.utils.Snippets;
import tenx.common.utils.logs.Tracer;

/**
 * Utility to generate a key pair RSA(public,private), store them in .key files and return a string 
 * that names the key files.
 *
 */
public class KeyGenerator {

	/**
	 * Stays null until generateKeys runs, and each call replaces it with a new pair.
	 */
	KeyPair _keyPair;
	private Tracer _t;

	private String _appName;
	private String _className="KeyGenerator";

	public KeyGenerator(String appName) {
		Snippets.ThrowIfNullOrEmptyString(appName, "appName can not be null or empty!!");
		_appName = appName;
		_t = new Tracer(_appName, _className);
	}

	public KeyGenerator generateKeys() throws NoSuchAlgorithmException {
		String my_name = "generateKeys";
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// A 2048-bit modulus makes each RSA block 256 bytes, which CryptoUtilities relies on
			// for its 344-char Base64 key length.
			generator.initialize(2048, new SecureRandom());
			_keyPair = generator.generateKeyPair();

		} catch (NoSuchAlgorithmException e) {
			_t.error(my_name, e);
			throw e;
		}
		return this;

	}

	public PrivateKey getPrivateKey() {

		if (Snippets.IsNull(_keyPair)) {
			return null;
		}

		return _keyPair.getPrivate();
	}

	public PublicKey getPublicKey() {
		if (Snippets.IsNull(_keyPair)) {
			return null;
		}
		return _keyPair.getPublic();
	}	
	
	/**
	 * Needs generateKeys first, since it reads _keyPair directly. Files are created relative to
	 * the working directory, where getKeyFile looks first.
	 */
	public String CreateKeyFiles() throws IOException {
		String my_name = "CreateKeyFiles";
		try {
			
			// One random base name is shared by both files, so the pair is always found together
			// under a single property value.
			String fileName = generateRandomString();
			String privateKeyFileName = new StringBuilder().append(fileName).append(".")
					.append("private").append(".").append("key").toString();


			String publicKeyFileName = new StringBuilder().append(fileName).append(".")
					.append("public").append(".").append("key").toString();		

			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(
					_keyPair.getPublic().getEncoded());
			OutputStream publicKeyStream = new FileOutputStream(
					publicKeyFileName);
			publicKeyStream.write(x509EncodedKeySpec.getEncoded());
			publicKeyStream.close();

			PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(
					_keyPair.getPrivate().getEncoded());
			OutputStream privateKeyStream = new FileOutputStream(
					privateKeyFileName);
			privateKeyStream.write(pkcs8EncodedKeySpec.getEncoded());
			privateKeyStream.close();
			return fileName;
		} catch (IOException e) {
			_t.error(my_name, e);
			throw e;
		}

	}
	
	private String generateRandomString() {
						
		char[] chars = "abcdefghijklmnopqrstuvwxyzABSDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
		Random r = new SecureRandom();
		// The 8 characters are drawn independently from the alphabet using SecureRandom.
		char[] id = new char[8];
		for(int i = 0 ; i<8;i++) {
			id[i] = chars[r.nextInt(chars.length)];
		}
		return new String(id);
	}
}
