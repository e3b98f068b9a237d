package com.syrorio.shr.util;

import com.phaos.cert.X500Name;
import com.phaos.cert.X509;
import com.phaos.crypto.AuthenticationException;
import com.phaos.utils.Utils;
import com.syrorio.rt.util.AgDateHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/** 
 * This class implements a X.509 certificate wrapper.  It delegates to the Phaos X509 class
 * and to an equivalent JDK certificate built from it, plus a couple special methods.
 **/
public class AgX509 extends X509Certificate 
{
  /**
   * Phaos view of the certificate, used for fingerprint, holder, issuer, output, verify() and
   * toString.
   */
  private X509 m_cX509;
  /**
   * JDK view built from the Phaos encoding, used for the standard X509Certificate methods.
   */
  private X509Certificate m_jX509;

  /** Not meant to be called; always throws. **/
  protected AgX509()
  {
    // Would leave both views null, so every delegating method would fail.
    throw (new RuntimeException("DONT CALL ME"));
  }

  /** This creates an X509 from certificate information found in an InputStream. **/
  public AgX509(InputStream is) throws IOException
  {
    init(new X509(is));
  }

  /** This constructor takes its information from a file. **/
  public AgX509(File file) throws IOException
  {
    init(new X509(file));
  }

  /** This uses a url to get a cert. **/
  public AgX509(URL url) throws IOException  
  {
    init(new X509(url));
  }

  /** This uses an existing X509 to create one.**/
  public AgX509(X509 x509)
  {
    try
    {
      init(x509);
    }
    catch (IOException e)
    {
      throw(new IllegalArgumentException("X509 convertions: " + e));
    }
  }

  private void init(X509 cert) throws IOException
  {
    m_cX509 = cert;
    m_jX509 = null;

    try 
    {
      // convert the Phaos certificate to a JDK certificate via its encoded form
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Phaos serializes the certificate and the JDK CertificateFactory parses it, so both views
      // describe the same encoding.
      m_cX509.output(os);
      os.close();
      ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      m_jX509 = (X509Certificate) cf.generateCertificate(is);
      is.close();
    }
    catch(CertificateException e)
    {
      // Wraps CertificateException so the constructors declare only IOException.
      throw(new IOException("X509 convertions: " + e));
    }
  }

  /**
   * Compares the makeX500DN strings of issuer and subject only; no signature is checked.
   */
  public boolean isSelfSigned()
  {
    return(getIssuerString().equals(getSubjectString()));
  }

  /**
   * Name match only; use verify(PublicKey) to check the actual signature.
   */
  public boolean isSignedBy(AgX509 signer)
  {
    return(getIssuerString().equals(signer.getSubjectString()));
  }

  /** Implemented by Phaos. **/
  public byte[] getFingerprint()
  {
    return(m_cX509.getFingerprint());
  }

  /** Implemented by Phaos. **/
  public AgX500Name getHolder()
  {
    return(new AgX500Name((X500Name) m_cX509.getHolder()));
  }

  /** Implemented by Phaos. **/
  public AgX500Name getIssuer()
  {
    return(new AgX500Name(m_cX509.getIssuer()));
  }
  
  /** A simple and dirty way to get the holder as a string for comparison. **/
  public String getSubjectString()
  {
    // The holder must be an X500Name; any other type throws ClassCastException.
    return(makeX500DN((X500Name) m_cX509.getHolder()));
  }
  
  /** A simple way to get the email address of the holder. **/
  public String getSubjectEmail()
  {
    return(((X500Name) m_cX509.getHolder()).getEmail());
  }      

  /** A simple and dirty way to get the issuer as a string for comparison with itself. **/
  public String getIssuerString()
  {
    return(makeX500DN(m_cX509.getIssuer()));
  }
  
  /** A simple way to get get beginning date in a string format. **/
  public String getStartDate()
  {
    // String format comes from AgDateHelper; the date comes from the JDK view.
    return(AgDateHelper.dateToString(getNotBefore()));
  }
  
  /** A simple way to get get expiration date in a string format. **/
  public String getExpDate()
  {
    return(AgDateHelper.dateToString(getNotAfter()));
  }  
  
  /**
   * Emits C, SP, L, O, OU, CN and Email in that fixed order, each followed by a space, omitting
   * nulls. Example: country "xx" and name "n" give "C=xx CN=n ". All parts null give an empty
   * string.
   */
  private String makeX500DN(X500Name x)
  {
    StringBuffer dn = new StringBuffer();

    if(x.getCountryName() == null)
      ;
    else
      dn.append("C=" + x.getCountryName() +" ");

    if (x.getStateName() == null)
      ;
    else
      dn.append("SP=" + x.getStateName() + " ");      

    if (x.getLocalityName() == null)
      ;
    else
      dn.append("L=" + x.getLocalityName() + " ");

    if (x.getOrganizationName() == null)
      ;
    else
      dn.append("O=" + x.getOrganizationName() + " ");

    if (x.getOrgUnitName() == null)
      ;
    else
      dn.append("OU=" + x.getOrgUnitName() + " ");

    // CN is taken from getName(), not getCommonName().
    if (x.getName() == null)
      ;
    else
      dn.append("CN=" + x.getName() + " ");      

    if (x.getEmail() == null)
      ;
    else
      dn.append("Email=" + x.getEmail() + " ");      

    return(dn.toString());
  }

  /** Implemented by Phaos. **/
  public boolean verify() throws AuthenticationException
  {
    return(m_cX509.verify());
  }

  /** Implemented by Phaos. **/
  public void output(OutputStream os) throws IOException
  {
    m_cX509.output(os);
  }

  /**
   * Checks that the certificate is currently valid. It is if
   * the current date and time are within the validity period given in
   * the certificate. 
   */
  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
  {
    // Validity checks use the JDK view.
    m_jX509.checkValidity();
  }

  /**
   * Checks that the specified date is within the validity period of the certificate.
   */
  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
  {
    m_jX509.checkValidity(date);
  }

  /** Returns the constraints of the certificate. **/
  public int getBasicConstraints()
  {
    return(m_jX509.getBasicConstraints());
  }

  public Set getCriticalExtensionOIDs()
  {
    return(m_jX509.getCriticalExtensionOIDs());
  }

  public byte[] getExtensionValue(String OID)
  {
    return(m_jX509.getExtensionValue(OID));
  }

  public Principal getIssuerDN()
  {
    return(m_jX509.getIssuerDN());
  }

  public boolean[] getIssuerUniqueID()
  {
    return(m_jX509.getIssuerUniqueID());
  }

  public boolean[] getKeyUsage()
  {
    return(m_jX509.getKeyUsage());
  }

  public Set getNonCriticalExtensionOIDs()
  {
    return(m_jX509.getNonCriticalExtensionOIDs());
  }

  public Date getNotAfter()
  {
    return(m_jX509.getNotAfter());
  }

  public Date getNotBefore()
  {
    return(m_jX509.getNotBefore());
  }

  public BigInteger getSerialNumber()
  {
    return(m_jX509.getSerialNumber());
  }

  public  String getSigAlgName()
  {
    return(m_jX509.getSigAlgName());
  }

  public  String getSigAlgOID()
  {
    return(m_jX509.getSigAlgOID());
  }

  public byte[] getSigAlgParams()
  {
    return(m_jX509.getSigAlgParams());
  }

  public byte[] getSignature()
  {
    return(m_jX509.getSignature());
  }

  public Principal getSubjectDN()
  {
    return(m_jX509.getSubjectDN());
  }

  public boolean[] getSubjectUniqueID()
  {
    return(m_jX509.getSubjectUniqueID());
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException
  {
    return(m_jX509.getTBSCertificate());
  }

  public int getVersion()
  {
    return(m_jX509.getVersion());
  }

  public boolean hasUnsupportedCriticalExtension()
  {
    return(m_jX509.hasUnsupportedCriticalExtension());
  }

  /**
   * Delegates to the JDK view, whose equality compares encoded forms. An AgX509 and a plain
   * certificate with the same encoding therefore compare equal.
   */
  public boolean equals(Object other)
  {
    return(m_jX509.equals(other));
  }

  public byte[] getEncoded() throws CertificateEncodingException
  {
    return(m_jX509.getEncoded());
  }

  public PublicKey getPublicKey()
  {
    return(m_jX509.getPublicKey());
  }

  public String toString()
  {
    return(m_cX509.toString());
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
                                           InvalidKeyException, NoSuchProviderException,
                                           SignatureException
  {
    m_jX509.verify(key);
  }

  public void verify(PublicKey key, String signerProvider) throws CertificateException , NoSuchAlgorithmException, 
                                                                  InvalidKeyException, NoSuchProviderException,
                                                                  SignatureException
  {
    m_jX509.verify(key, signerProvider);
  }
  
  /**
   * Hex formatting is whatever the Phaos Utils produce.
   */
  public static String toHexString(byte[] fingerprint)
  {
    return(Utils.toHexString(fingerprint));
  }
}
