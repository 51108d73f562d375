package com.velvera.ipmi;

public class CipherSuite {
   /** RAKP-none indicator for Authentication Algorithm */
   public static final byte AUTHENTICATION_ALGORITHM_RAKP_NONE = (byte) 0x00;
   /** RAKP-HMAC-SHA1 indicator for Authentication Algorithm */
   public static final byte AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1 = (byte) 0x01;
   /** RAKP-HMAC-MD5 indicator for Authentication Algorithm */
   public static final byte AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5 = (byte) 0x02;
   /** Integrity None indicator for Integrity Algorithm */
   public static final byte INTEGRITY_ALGORITHM_NONE = (byte) 0x00;
   /** HMAC-SHA1-96 indicator for Integrity Algorithm */
   public static final byte INTEGRITY_ALGORITHM_HMAC_SHA1_96 = (byte) 0x01;
   /** HMAC-MD5-128 indicator for Integrity Algorithm */
   public static final byte INTEGRITY_ALGORITHM_HMAC_MD5_128 = (byte) 0x02;
   /** MD5-128 indicator for Integrity Algorithm */
   public static final byte INTEGRITY_ALGORITHM_MD5_128 = (byte) 0x03;   
   /** Crypt None indicator for Confidentiality Algorithm  */   
   public static final byte CONFIDENTIALITY_ALGORITHM_NONE = (byte) 0x00;
   /** AES-CBC-128 indicator for Confidentiality Algorithm  */
   public static final byte CONFIDENTIALITY_ALGORITHM_AES_CBC_128 = (byte) 0x01;
   /** xRC4-128 indicator for Confidentiality Algorithm */
   public static final byte CONFIDENTIALITY_ALGORITHM_XRC4_128 = (byte) 0x02;
   /** xRC4-40 indicator for Confidentiality Algorithm */
   public static final byte CONFIDENTIALITY_ALGORITHM_XRC4_40 = (byte) 0x03;
   /** Get Authentication Algorithm name by index(predefined by IPMI specification) */
   public static final String[] AUTHENTICATION_ALGORITHMS = { "RAKP-none", "RAKP-HMAC-SHA1", "RAKP-HMAC-MD5" };
   /** Get Integrity Algorithm name by index(predefined by IPMI specification) */
   public static final String[] INTEGIRTY_ALGORITHMS = { "None", "HMAC-SHA1-96", "HMAC-MD5-128", "MD5-128" };
   /** Get CONFIDENTICALITY Algorithm name by index(predefined by IPMI specification) */
   public static final String[] CONFIDENTICALITY_ALGORITHMS = { "None", "AES-CBC-128", "xRC4-128", "xRC4-40" };
   /** Cipher suite , ID and algorithms look-up table.
	* index:ID, Authentication Algorithm, Intergrity Algorithm,Confiedentialty Algorithm
	*/
   public static final byte[][] CIPHER_SUITES =
   {	{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 1, 2},
	{1, 1, 3}, {2, 0, 0}, {2, 2, 0}, {2, 2, 1}, {2, 2, 2},
	{2, 2, 3}, {2, 3, 0}, {2, 3, 1}, {2, 3, 2}, {2, 3, 3}
   };
   
   /** current Authentication Algorithm */
   private byte authenticationAlgorithm = AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1;
   /** current Integrity Algorithm */
   private byte integrityAlgorithm = INTEGRITY_ALGORITHM_HMAC_SHA1_96;
   /** current Confidentiality Algorithm */
   private byte confidentialityAlgorithm = CONFIDENTIALITY_ALGORITHM_AES_CBC_128;

   /**
    * A new instance holds cipher suite 3's algorithms, the same as setCipherSuiteById(3).
    */
   public CipherSuite()
   {   }
   /**
    * Get Authentication Algorithm 
    * @return
    */
   public byte getAuthenticationAlgorithm()
   {
   	return authenticationAlgorithm;
   }
   /**
    * Set Authentication Algorithm
    * @param authenticationAlgorithm
    */
   public void setAuthenticationAlgorithm( byte authenticationAlgorithm)
   {
   	this.authenticationAlgorithm = authenticationAlgorithm;
   }

   /**
    * Get Integrity Algorithm
    * @return
    */
   public byte getIntegrityAlgorithm()
   {
   	return integrityAlgorithm;
   }
   /**
    * Set Integrity Algorithm
    * @param integrityAlgorithm
    */
   public void setIntegrityAlgorithm( byte integrityAlgorithm)
   {
   	this.integrityAlgorithm = integrityAlgorithm;
   }

   /**
    * Get Confidentiality Algorithm
    * @return
    */
   public byte getConfidentialityAlgorithm()
   {
   	return confidentialityAlgorithm;
   }
   /**
    * Set Confidentiality Algorithm
    * @param confidentialityAlgorithm
    */
   public void setConfidentialityAlgorithm( byte confidentialityAlgorithm)
   {
   	this.confidentialityAlgorithm = confidentialityAlgorithm;
   }
   /**
    * Get Authentication Algorithm By id
    * @param id
    * @return
    */
   public static byte getAuthenticationAlgorithmByID(byte id)
   {
   	// No range check, so an id outside 0-14, including any negative byte, throws
   	// ArrayIndexOutOfBoundsException.
   	return CIPHER_SUITES[id][0];
   }
   /**
    * Get Integrity Algorithm
    * @param id
    * @return
    */
   public static byte getIntegrityAlgorithmByID(byte id)
   {
   	// Same unchecked indexing as getAuthenticationAlgorithmByID.
   	return CIPHER_SUITES[id][1];
   }
   /**
    * Get Confidentialty
    * @param id
    * @return
    */
   public static byte getConfidentialityAlgorithmByID(byte id)
   {
   	// Same unchecked indexing as getAuthenticationAlgorithmByID.
   	return CIPHER_SUITES[id][2];
   }
   /**
    * Set the supported Cipher Suite and Algorithm by ID
    * @param id
    * @return true if the Cipher Suite ID exist, false otherwise.
    */
   public boolean setCipherSuiteById(byte id)
   {
   	// The bound 14 is the last index of CIPHER_SUITES. Adding rows to the table needs this limit
   	// raised to match. Out-of-range ids leave the current algorithms unchanged.
   	if (id >=0 && id <=14)
   	{
	    // Each row is {authentication, integrity, confidentiality}. For example, id 8 is {2, 2,
	    // 1}: RAKP-HMAC-MD5, HMAC-MD5-128, AES-CBC-128.
	    setAuthenticationAlgorithm(CIPHER_SUITES[id][0]);
	    setIntegrityAlgorithm(CIPHER_SUITES[id][1]);
	    setConfidentialityAlgorithm(CIPHER_SUITES[id][2]);
   	}
   	else
   	{
   		return false;
   	}
   	return true;
   }

   /**
    * The name arrays are indexed directly by the stored algorithm bytes. A value set through a
    * setter beyond an array's range (auth > 2, others > 3) makes this throw.
    */
   public String toString()
   {
   	StringBuffer sb = new StringBuffer();

	sb.append("Cipher Suite:\n");
	sb.append("Authentication Algorithm  : "+ AUTHENTICATION_ALGORITHMS[this.getAuthenticationAlgorithm()]+"\n");
	sb.append("Integrity Algorithm       : "+ INTEGIRTY_ALGORITHMS[getIntegrityAlgorithm()]+"\n");
	sb.append("Confidentiality Algorithm : "+ CONFIDENTICALITY_ALGORITHMS[getConfidentialityAlgorithm()]+"\n");
   	return sb.toString();
   }

}
