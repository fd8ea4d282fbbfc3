/*
 * Protects strings with hybrid encryption: each call draws a fresh random 16-byte AES key,
 * encrypts the UTF-8 data with it, and encrypts that key with an RSA public key. The public key's
 * file base name is looked up in a Properties object under the caller's encryption code. The
 * output is the code, then the Base64 RSA block, then the Base64 AES ciphertext, and decrypt
 * splits it by the fixed lengths, loads the matching private key file and reverses both steps. Key
 * files are named "<base>.public.key" or "<base>.private.key" and are searched for in the working
 * directory first, then in a fixed folder. encryptJson and decryptJson copy a Jackson tree to a
 * JsonGenerator and transform only text values whose field name ends in "xkcd".
 */
package tenx.common.utils.crypto;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.ConfigurationException;

import tenx.common.utils.Snippets;
import tenx.common.utils.config.AppConfig;
import tenx.common.utils.config.ConfigManager;
import tenx.common.utils.logs.Tracer;

/* 
 * provides functionality for encrypting and decrpting using 
 * keys specified in crypto.properties 
 */
public class CryptoUtilities {

	private static final int TENX_ENCRYPTION_CODE_LENGTH = 8;  // characters length of Encryption code
	/**
	 * 344 is the Base64 length of a 256-byte RSA block, which a 2048-bit key gives: 256 bytes form
	 * 86 groups of 3 (the last one padded), and 86 × 4 = 344.
	 */
	private static final int TENX_ENCRYPTED_SYMM_KEY_LENGTH = 344;  // encrypted symmetric Key length
	/**
	 * Checked by getKeyFile only after the bare file name fails to resolve against the working
	 * directory.
	 */
	private static final String _defaultPathForKeys = "/tenx/keys/";
	private static final String _className = "SecurityUtils";
	private static String _appName = "-appname-not-set-";
	/**
	 * Built once at class load, so it carries the app name as it stands at that moment.
	 */
	private static Tracer _t = new Tracer(_appName, _className);

	// Function to get Encrypted Symmetric key
	// using RSA public key cipher
	private static String GetEncryptedSymmetricKey(
			final byte[] secretKey,
			final String encryptioncode,
			final Properties properties)
					throws ConfigurationException {
		String my_name = "GetEncryptedSymmetricKey";
		try {
			// The key bytes must be an X.509 encoding, as written by KeyGenerator.CreateKeyFiles.
			byte[] publicKeyBytes = getAsymmetricKey("public", encryptioncode, properties);			
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(
					publicKeyBytes);
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			// The bare "RSA" transformation uses the provider's default mode and padding, and
			// getDecryptedSymmetricKey must request the same string.
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] cipherText = cipher.doFinal(secretKey);
			return new String(Base64.encodeBase64(cipherText));
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeySpecException | InvalidKeyException
				| IllegalBlockSizeException | BadPaddingException e) {
			_t.error(my_name, e);
		}		
		// Reached only after a crypto failure has been logged, and encrypt turns this null into an
		// exception. ConfigurationException from key loading propagates instead.
		return null;
	}

	/*
	 * returns: encryptionCode(8)+  encryptedSymmetricKey(In Case RSA 344) +
	 * data+ 
	 * Algorithm used: RSA public private key to encrypt 
	 * the symmetric key and in data part AES encryption 
	 * is used
	 */
	
	public static String encrypt(final String data, 
								 final String encryptionCode,
			                     final Properties properties)
					throws Exception {	
		String my_name = "encrypt";
		try {
			// Null or empty input is returned as is, and decrypt does the same, so empty values
			// round-trip unchanged.
			if(Snippets.IsStringNullOrEmpty(data)) {
				return data;
			}		
					
			// Because the key is new on every call, encrypting the same text twice gives different
			// outputs, and each output carries its own key.
			byte[] symKeyBytes = getSymmetricKey();
			Snippets.ThrowIfNull(symKeyBytes, "symmetric key cannot be null!!");
			SecretKeySpec symKey = new SecretKeySpec(symKeyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, symKey);
			String encryptedData = Base64.encodeBase64String(cipher
					.doFinal(data.getBytes("UTF-8")));
			String encryptedSymmetricKey = GetEncryptedSymmetricKey(symKeyBytes, encryptionCode,properties);
			
			Snippets.ThrowIfNullOrEmptyString(encryptedSymmetricKey, "encrypted symmetric key cannot be null; Error in encrypting the symmetric key");
			
			// For example, code "abcd1234" plus "hi": the 2 bytes pad to one 16-byte AES block,
			// which is 24 Base64 chars, so the result is 8 + 344 + 24 = 376 chars. decrypt assumes
			// the code is exactly 8 chars.
			String result= encryptionCode	+ 
						encryptedSymmetricKey + 
						encryptedData;
			
			return result;
			
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException | UnsupportedEncodingException e) {
			_t.error(my_name, e);
			// Only the listed types are logged here before being rethrown. Other exceptions, such
			// as ConfigurationException, pass through without this log entry.
			throw e;
		}		
	}

	// loads the crypto properties on every call.
	private static Properties getProperties(String filePath) throws Exception {
		// A null or empty path selects the default name "crypto.properties", resolved by
		// ConfigManager.
		String file = Snippets.IsStringNullOrEmpty(filePath) ? "crypto.properties" : filePath;
		Properties p;
		try {
			ConfigManager cfg = new ConfigManager(_appName, file);
			p = cfg.getProperties();
		}catch (Exception e) {
			// An explicit path that fails is rethrown. Only the default name gets a second try
			// under the config folder, e.g. "<configPath>/crypto.properties".
			if (!Snippets.IsStringNullOrEmpty(filePath)) {
				throw e;
			}
			file = AppConfig.getConfigPath() + "/" + file;
			ConfigManager cfg = new ConfigManager(_appName, file);
			p = cfg.getProperties();			
		}
		return p;
	}
	
	public static Properties getCryptoProperties(String filePath) throws Exception {		
		// Rejecting an empty path means this overload never takes the default-name fallback.
		Snippets.ThrowIfNullOrEmptyString(filePath, "filePath cannot be null or empty !");		
		return getProperties(filePath);
	}
	
	public static Properties getCryptoProperties() throws Exception {
		return getProperties(null);
	}
	
	/* Function to generate SecureRandom Symmetric 128 bit Key*/
	private static byte[] getSymmetricKey() {				
		// 16 bytes gives a 128-bit AES key.
		byte[] keyBytes = new byte[16];
		new SecureRandom().nextBytes(keyBytes);
		return keyBytes;
	}
	
	/*
	* returns Key files as per Code and type(public or private) specified in crypto.properties  
	*/
	private static byte[] getAsymmetricKey(
			final String keyType, 
			final String code,
			final Properties properties)
			throws ConfigurationException {
		byte[] key = null;
		String my_name = "getAsymmetricKey";
		try {
			Snippets.ThrowIfNull(properties, "properties cannot be null!");
			//Getting the required Key file
			String fileName = properties.getProperty(code);
			String keyFileName = new StringBuilder().append(fileName).append(".").append(keyType).append(".").append("key").toString();		

			//Checking if file exists
			File keyFile = getKeyFile(keyFileName);

			// Converting File to byte array
			try (FileInputStream fis = new FileInputStream(keyFile)) {
				// The buffer is sized from the file length before reading, so the file is read
				// into an array of exactly that size.
				key = new byte[(int) keyFile.length()];
				fis.read(key);
			}
		} catch (IllegalArgumentException e) {
			_t.error(my_name, e);
			// Argument and I/O failures, including a key file that cannot be found, all reach the
			// caller as ConfigurationException.
			throw new ConfigurationException(e);
		}catch (FileNotFoundException e) {
			_t.error(my_name, e);
			throw new ConfigurationException(e);
		} catch (IOException e) {
			_t.error(my_name, e);
			throw new ConfigurationException(e);
		}
		return key;
	}

	public static String decrypt(final String encryptedData,
			final Properties properties)
			throws Exception {		
		
		String my_name= "decrypt";
		String decryptedData = "";
		try {
			if(Snippets.IsStringNullOrEmpty(encryptedData)) {
				return encryptedData;
			}
			
			// Fixed offsets: the code is chars 0–7, the RSA block is chars 8–351, and the AES data
			// starts at index 352, so any input shorter than 352 chars fails the substring.
			String code = encryptedData.substring(0, TENX_ENCRYPTION_CODE_LENGTH);
			int symKeyStartIndex = TENX_ENCRYPTION_CODE_LENGTH;
			int dataStartIndex = TENX_ENCRYPTED_SYMM_KEY_LENGTH +TENX_ENCRYPTION_CODE_LENGTH;
			String encryptedSymmKey = encryptedData.substring(symKeyStartIndex, dataStartIndex);			
			String data = encryptedData.substring(dataStartIndex);
			// This returns null when RSA padding or block checks fail, and ThrowIfNull then turns
			// that into an exception.
			byte[] symmKeyBytes = getDecryptedSymmetricKey(encryptedSymmKey,code,properties);			
			Snippets.ThrowIfNull(symmKeyBytes, "symmetric key cannot be null;Error in decrypting the symmetric key");		
			SecretKeySpec symKey = new SecretKeySpec(symmKeyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, symKey);
			decryptedData = new String(cipher.doFinal(Base64
					.decodeBase64(data)), "UTF-8");	
			return decryptedData;
		}catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException |StringIndexOutOfBoundsException e) {
			_t.warn(my_name, "Failed to decrypt.. returning original data");
			_t.warn(my_name, e);
			return encryptedData;
		} 
		catch (Exception e) {
			// All other exceptions, including key-file configuration errors, are logged as errors
			// and rethrown.
			_t.error(my_name, e);
			throw e;
		}		
	}

	// Function to get Decrypted Symmetric key
	// using RSA private key cipher
	private static byte[] getDecryptedSymmetricKey(
			final String encryptedSymmkey, 
			final String code, 
			final Properties properties)
			throws Exception {
		
		String my_name="getDecryptedSymmetricKey";
		try {
			Snippets.ThrowIfNullOrEmptyString(encryptedSymmkey, "encrypted symm key cannot be null !!!");
			// The private key file must be a PKCS#8 encoding, as KeyGenerator writes it.
			byte[] encodedPrivateKey = getAsymmetricKey("private", code,properties);
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
					encodedPrivateKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(Base64.decodeBase64(encryptedSymmkey
					.getBytes()));			
		} catch(NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
			_t.warn(my_name, "Error in decryption,sending same value");
			_t.warn(my_name, e);
			return null;
		} catch (InvalidKeySpecException | InvalidKeyException e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	/**
	 * The name is tried as given (relative to the working directory), then as "/tenx/keys/<name>",
	 * e.g. "/tenx/keys/k1.private.key".
	 */
	private static File getKeyFile(String fileName) throws FileNotFoundException {
		// if property file contains only the file name.Check file in current
		// folder
		File keyFile = new File(fileName);
		if (keyFile.exists()) {
			return keyFile;
		}
		// check file inside the default path
		keyFile = new File(_defaultPathForKeys + fileName);
		if (keyFile.exists()) {
			return keyFile;
		}
		// not found so throw exception
		throw new FileNotFoundException(fileName + " not found!!!");
	}
		
	/**
	 * Recursive copy: rootName is the field name under which the node is written, and "" means the
	 * node is the top level or an array element, so no field name is emitted.
	 */
	public static void encryptJson(JsonGenerator jsonGen, JsonNode root,String rootName,String encryptCode,Properties prop) throws Exception {

	    if (root.isObject()) {

	        if (rootName.isEmpty())
	            jsonGen.writeStartObject();
	        else
	            jsonGen.writeObjectFieldStart(rootName);

	        Iterator<Map.Entry<String,JsonNode>> fields = root.fields();
	        while (fields.hasNext()) {
	            
	        	Map.Entry<String,JsonNode> entry = fields.next();
	        	// recursively call the same function till a leaf node is reached.
	        	encryptJson(jsonGen,entry.getValue(),entry.getKey(), encryptCode, prop);
	        }            

	        jsonGen.writeEndObject();
	    } else if (root.isArray()) { 
	        	            
	        if (rootName.isEmpty())
	            jsonGen.writeStartArray();
	        else
	            jsonGen.writeArrayFieldStart(rootName);
	        
	        Iterator<JsonNode> iterator = root.elements();
	        while (iterator.hasNext()) {
	        	JsonNode childNode = iterator.next();
	        	// In an array whose field name ends in "xkcd", each text element is encrypted.
	        	// Elements of other kinds recurse with an empty name, so a text element of any
	        	// other array is copied unchanged.
	        	if(childNode.isTextual() && rootName.endsWith("xkcd")) {
                    String val = childNode.asText();
                    val = encrypt(val, encryptCode, prop);
                    jsonGen.writeString(val);         
                    
                }
                else if(childNode.isValueNode()) {
                    encryptJson(jsonGen,childNode,"",encryptCode, prop);
                }
                else{
                    encryptJson(jsonGen,childNode,"",encryptCode, prop);
                }            		                        	
	        }  
	        
	        jsonGen.writeEndArray();
	        
	    } else if (root.isValueNode()) { 
	    	
	    	// Array elements and the top level arrive with an empty name and are written without a
	    	// field name.
	    	if (!rootName.isEmpty()) {
	    		jsonGen.writeFieldName(rootName);
	    	}

	    	if(root.isTextual()) {
	    		String value = root.asText();
    			// Only the field's own name matters: "passwordxkcd" is encrypted, but "password"
    			// is copied, as is a text field nested under an "xkcd" object.
    			if (rootName.endsWith("xkcd")) {	    			
	    			value = encrypt(value, encryptCode, prop);
	    		}            	
	    		jsonGen.writeString(value);
	    	} else if(root.isBoolean()) {
	    		jsonGen.writeBoolean(root.asBoolean());
	    	} else if(root.isNull()) {
	    		jsonGen.writeNull();
	    	} else if(root.isNumber()) {
	    		if(root.isBigDecimal()) {
	    			jsonGen.writeNumber(root.decimalValue());
	    		} else if(root.isBigInteger()) {
	    			jsonGen.writeNumber(root.bigIntegerValue());
	    		} else if(root.isDouble()) {
	    			jsonGen.writeNumber(root.doubleValue());
	    		} else if(root.isFloat()) {
	    			jsonGen.writeNumber(root.floatValue());
	    		} else if(root.isInt()) {
	    			jsonGen.writeNumber(root.intValue());
	    		} else if(root.isLong()) {
	    			jsonGen.writeNumber(root.longValue());
	    		} else if(root.isShort()) {
	    			jsonGen.writeNumber(root.shortValue());
	    		}	    		
	    	}
	    }

	}
	
	/**
	 * Mirror of encryptJson, applying decrypt to the same "xkcd"-suffixed fields.
	 */
	public static void decryptJson(JsonGenerator jsonGen, JsonNode root,String rootName,Properties prop) throws Exception {
	    if (root.isObject()) {	    	
	    	
	        if (rootName.isEmpty())
	            jsonGen.writeStartObject();
	        else
	            jsonGen.writeObjectFieldStart(rootName);

	        Iterator<Map.Entry<String,JsonNode>> fields = root.fields();
	        while (fields.hasNext()) {
	            
	        	Map.Entry<String,JsonNode> entry = fields.next();
	        	decryptJson(jsonGen,entry.getValue(),entry.getKey(),prop); 	
	        	
	        }            

	        jsonGen.writeEndObject();
	    } else if (root.isArray()) {
	    	 
	    	if (rootName.isEmpty())
	    		jsonGen.writeStartArray();
	    	else
	    		jsonGen.writeArrayFieldStart(rootName);
	        
	        Iterator<JsonNode> iterator = root.elements();
	        while (iterator.hasNext()) {
	        	JsonNode childNode = iterator.next();
	        	// decrypt returns values it cannot split or decrypt unchanged, so already-plain
	        	// strings here are written as they are.
	        	if(childNode.isTextual() && rootName.endsWith("xkcd")) {
                    String value = childNode.asText();
                    value = decrypt(value,prop);
                    jsonGen.writeString(value);                        
                }
                else if(childNode.isValueNode()) {
                    decryptJson(jsonGen,childNode,"",prop);
                }
                else{
                    decryptJson(jsonGen,childNode,"",prop);
                }          	
	        }  
	        
	        jsonGen.writeEndArray();
	        
	    } else if (root.isValueNode()) {	    	
	    	if (!rootName.isEmpty()) {
	    		jsonGen.writeFieldName(rootName);
	    	}

	    	if(root.isTextual()) {
    			String value = root.asText();
    			// For an object field the suffix test is on the field name alone, matching the
    			// encryptJson side.
    			if (rootName.endsWith("xkcd")) {
	    			value = decrypt(value,prop);
	    		}            	
	    		jsonGen.writeString(value);
	    	}  else if(root.isBoolean()) {
	    		jsonGen.writeBoolean(root.asBoolean());
	    	} else if(root.isNull()) {
	    		jsonGen.writeNull();
	    	}
	    	else if(root.isNumber()) {
	    		if(root.isBigDecimal()) {
	    			jsonGen.writeNumber(root.decimalValue());
	    		} else if(root.isBigInteger()) {
	    			jsonGen.writeNumber(root.bigIntegerValue());
	    		} else if(root.isDouble()) {
	    			jsonGen.writeNumber(root.doubleValue());
	    		} else if(root.isFloat()) {
	    			jsonGen.writeNumber(root.floatValue());
	    		} else if(root.isInt()) {
	    			jsonGen.writeNumber(root.intValue());
	    		} else if(root.isLong()) {
	    			jsonGen.writeNumber(root.longValue());
	    		} else if(root.isShort()) {
	    			jsonGen.writeNumber(root.shortValue());
	    		}
	    		
	    	}
	    }
	}
	
}
