package com.velvera.ipmi.algo;

import com.velvera.ipmi.CipherSuite;

/**
 * This class should be used to create different types of algorithms
 */
public class CipherAlgorithmFactory {
	/**
	 * Creates the RAKP algorithm based on the available cipher suite
	 * @param cipherSuite the cipher suite to read the authentication algorithm from
	 * @return the RAKP algorithm that is defined in the cipher suite
	 */
	public static RAKPAlgorithm createRAKPAlgorithm(CipherSuite cipherSuite){
		// Stays null when the suite's authentication code is not 0x0, 0x1 or 0x2, so callers get
		// null rather than an exception.
		RAKPAlgorithm rakpAlgorithm = null;
		
		switch (cipherSuite.getAuthenticationAlgorithm()) {
		
			case CipherSuite.AUTHENTICATION_ALGORITHM_RAKP_NONE:
				rakpAlgorithm = new RAKP_HMAC_NONE();
				break;

			case CipherSuite.AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1:
				rakpAlgorithm = new RAKP_HMAC_SHA1();
				break;
			
			case CipherSuite.AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5:
				rakpAlgorithm = new RAKP_HMAC_MD5();
				break;
		}
		
		return rakpAlgorithm;
	}
	
	/**
	 * Creates an integrity algorithm based on available cipher suite
	 * @param cipherSuite the cipher suite to read the integrity algorithm from
	 * @return the integrity algorithm that is defined in the cipher suite
	 */
	public static IntegrityAlgorithm createIntegrityAlgorithm(CipherSuite cipherSuite){
		// Stays null for any integrity code outside 0x0 to 0x3, since there is no default branch.
		IntegrityAlgorithm integrityAlgorithm = null;
		
		switch (cipherSuite.getIntegrityAlgorithm()) {
			// Code 0x0 still yields an object, not null.
			case CipherSuite.INTEGRITY_ALGORITHM_NONE:
				integrityAlgorithm = new Integrity_NONE();
				break;
			case CipherSuite.INTEGRITY_ALGORITHM_HMAC_SHA1_96:
				integrityAlgorithm = new HMAC_SHA1_96();
				break;
			case CipherSuite.INTEGRITY_ALGORITHM_HMAC_MD5_128:
				integrityAlgorithm = new HMAC_MD5_128();
				break;
			case CipherSuite.INTEGRITY_ALGORITHM_MD5_128:
				integrityAlgorithm = new MD5_128();
				break;
		}
		
		return integrityAlgorithm;
	}

}
