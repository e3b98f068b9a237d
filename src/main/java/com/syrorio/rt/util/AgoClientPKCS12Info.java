/*
 * Holds one process-wide client certificate chain and private key for client-side SSL
 * authentication. They can be loaded from a PKCS12 blob, from an existing SSLCertificate, or from
 * an X509 certificate plus an encrypted PKCS8 key. Each loader fills both a KeyPairPKCS12 and an
 * SSLCertificate, then sets the ready flag, which the getters check before returning anything. On
 * a caught failure the flag is cleared and an IOException is thrown, so the getters return null or
 * false even though the fields may hold partial results.
 */
package com.syrorio.rt.util;

import com.phaos.SSL.SSLCertificate;
import com.phaos.cert.KeyPairPKCS12;
import com.phaos.cert.X509;
import com.phaos.crypto.DSAPrivateKey;
import com.phaos.crypto.PBEAlgorithmIdentifier;
import com.phaos.crypto.PrivateKey;
import com.phaos.crypto.PrivateKeyPKCS8;
import com.phaos.crypto.RSAPrivateKey;
import com.syrorio.rts.rtsutil.ASN1FormatHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/* This class maintains the client's PKCS12 info for client-side authentication.
 */

public class AgoClientPKCS12Info
{
	/**
	 * Created eagerly; the constructor is private, so getClientPKCS12Info is the only way to reach
	 * this instance.
	 */
	private final static AgoClientPKCS12Info g_clientPKCS12Info = new AgoClientPKCS12Info();
	
	/**
	 * Set only as the last step of a successful load, after every other field is assigned.
	 */
	private boolean m_ready = false;	// true if a complete PKCS12 file is successfully set to this instance.
	
	private KeyPairPKCS12 m_pkcs12 = null;	// put client certs and pri key together
	private SSLCertificate m_sslCert = null;	// the certs and pri key used to create SSLParams
	private boolean m_rsa = false;	// true if the key of the last load is an RSA key
	
	public static AgoClientPKCS12Info getClientPKCS12Info()
	{
		return g_clientPKCS12Info;
	}
	
	private AgoClientPKCS12Info()
	{}
	
	public void setPKCS12(byte[] p12, String password) throws IOException
	{
		try
		{
			ByteArrayInputStream in = new ByteArrayInputStream(p12);
			// The password decrypts the PKCS12 data; bad data or a wrong password throws
			// IOException, which clears the ready flag below.
			m_pkcs12 = new KeyPairPKCS12(password, in);

			PrivateKey prikey = m_pkcs12.getPrivateKey();
			m_rsa = prikey instanceof RSAPrivateKey;

			m_sslCert = new SSLCertificate();
			Vector certList = m_pkcs12.getCertificateChain();
			m_sslCert.setCertificateList(certList);	// set certs
			m_sslCert.setPrivateKey(prikey);	// set pri key

			m_ready = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			m_ready = false;
			throw e;
		}
	}
	
	public void setPKCS12(SSLCertificate certs) throws IOException
	{
		// Convert SSLCertificate to KeyPairPKCS12
		try
		{
			m_sslCert = certs;
			PrivateKey privateKey = certs.getPrivateKey();
			// Re-encrypts the key under a fixed internal password so that a KeyPairPKCS12 can be
			// built from it.
			PrivateKeyPKCS8 key = new PrivateKeyPKCS8(privateKey, "SeCuRiTyIsGoOd");
			Vector vCerts = certs.getCertificateList();	// x509 list
			m_pkcs12 = new KeyPairPKCS12("SeCuRiTyIsGoOd", key, vCerts,
							PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC);
			
			// Writes the pair out as PKCS12 bytes and parses them back, so m_pkcs12 is a parsed
			// object, as in the byte-array loader.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m_pkcs12.output(out);
			byte[] dataP12 = out.toByteArray();
			ByteArrayInputStream in = new ByteArrayInputStream(dataP12);
			m_pkcs12 = new KeyPairPKCS12("SeCuRiTyIsGoOd", in);
			
			m_rsa = privateKey instanceof RSAPrivateKey;
			
			m_ready = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			m_ready = false;
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_ready = false;
			throw new IOException(e.getMessage());
		}
	}
	
	public void setPKCS12(byte[] cert, byte[] privateKey, String password) throws IOException
	{
		// create KeyPairPKCS12 based on X509 Certificates and PKCS8 pri key
		try
		{
			// A certificate given as base64 text is turned into binary before X509 parses it.
			if (ASN1FormatHelper.ifPossiblyBase64Encoding(cert))
			{// decode base64 cert before RT's native format
				cert = ASN1FormatHelper.decodeBase64Cert(new String(cert));	// decode base64
			}
			
			// Parses the encrypted PKCS8 key, decrypts it with the caller's password, then
			// re-encrypts it under the internal password.
			PrivateKeyPKCS8 encryptKey = new PrivateKeyPKCS8(new ByteArrayInputStream(privateKey));
			PrivateKeyPKCS8 key = new PrivateKeyPKCS8(encryptKey.getKey(password), "SeCuRiTyIsGoOd");
			X509 x509 = new X509(cert);
			Vector vecX509 = new Vector();
			vecX509.add(x509);
			m_pkcs12 = new KeyPairPKCS12("SeCuRiTyIsGoOd", key, vecX509, 
						  		 PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC);	
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m_pkcs12.output(out);
			byte[] dataP12 = out.toByteArray();
			ByteArrayInputStream in = new ByteArrayInputStream(dataP12);
			m_pkcs12 = new KeyPairPKCS12("SeCuRiTyIsGoOd", in);
			
			PrivateKey prikey = key.getKey();
			m_rsa = prikey instanceof RSAPrivateKey;
				
			m_sslCert = new SSLCertificate();
			Vector certList = m_pkcs12.getCertificateChain();
			m_sslCert.setCertificateList(certList);	// set certs
			m_sslCert.setPrivateKey(prikey);	// set pri key
			
			m_ready = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_ready = false;
			// Every failure here, including a wrong password, gets this one message, and the
			// cause's message is dropped.
			throw new IOException("X509 certificate or PKCS8 private key is illegal");
		}
	}
	
	public SSLCertificate getSSLCert()
	{
		if (m_ready)
		{
			return m_sslCert;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns each certificate as encoded bytes, in the order of the stored chain, or null before
	 * a successful load.
	 */
	public byte[][] getCertChain() throws IOException
	{
		if (! m_ready)
		{
			return null;
		}
		
		Vector certList = m_pkcs12.getCertificateChain();
		byte[][] returnVal = new byte[certList.size()][];
		for (int i = 0; i < certList.size(); i++)
		{
			X509 x509 = (X509)certList.elementAt(i);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			x509.output(out);
			returnVal[i] = out.toByteArray();
		}
		return returnVal;
	}
	
	public byte[] getPriKey() throws IOException
	{
		if (! m_ready)
		{
			return null;
		}
		
		// Only RSA and DSA keys are encoded; any other key type gives null.
		PrivateKey prikey = m_pkcs12.getPrivateKey();
		if (prikey instanceof RSAPrivateKey)
		{
			RSAPrivateKey rsaKey = (RSAPrivateKey)prikey;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rsaKey.output(out);
			return out.toByteArray();
		}
		else if (prikey instanceof DSAPrivateKey)
		{
			DSAPrivateKey rsaKey = (DSAPrivateKey)prikey;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rsaKey.output(out);
			return out.toByteArray();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Reports false before a load and after a failed one, even if the RSA flag was set before the
	 * failure.
	 */
	public boolean ifRSA()
	{
		if (m_ready)
		{
			return m_rsa;
		}
		else
		{
			return false;
		}
	}
	
	public boolean ifSet()
	{
		return m_ready;
	}
}
