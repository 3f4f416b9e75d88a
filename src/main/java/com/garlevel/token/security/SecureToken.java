/*
 * Builds and parses encrypted tokens that carry a user db id, a creation time in milliseconds and
 * a cabinet name. generateUniqueToken joins them with '#' as userDbId#millis#cabinetName and
 * passes the string to SecureTokenEnrDcr for encryption. retrieveUniqueToken decrypts a token,
 * splits it on '#' and returns a new instance built by the private constructor, leaving the
 * receiver unchanged.
 */
package com.garlevel.token.security;

/**
 * Holds cabinet name, user db id and token creation time.
 *
 */
public class SecureToken {

	String cabinetName;
	String userDbId;
	/**
	 * Set only on instances rebuilt from a decrypted token; it stays null for ones made with the
	 * public constructor.
	 */
	String timeInMilisec;

	private final String seprator="#";
	
	public SecureToken(String cabinetName, String userDbId) {
		this.cabinetName=cabinetName;
		this.userDbId=userDbId;
	}

	private SecureToken(String cabinetName, String userDbId, String timeInMilisec) {
		this.cabinetName=cabinetName;
		this.userDbId=userDbId;
		this.timeInMilisec=timeInMilisec;
	}

	public String generateUniqueToken() throws Exception {
		// The clock is read on each call, so repeated calls for the same user and cabinet give
		// different tokens.
		String stringtoEncr=userDbId+seprator+System.currentTimeMillis()+seprator+cabinetName;
		return SecureTokenEnrDcr.generateSecureToken(stringtoEncr);
	}

	public SecureToken retrieveUniqueToken(String encryptedToken) throws Exception {
		String decryptedToken= SecureTokenEnrDcr.retrieveSecureObject(encryptedToken);
		// None of the three fields may contain '#', or the parts shift and the round trip breaks.
		String[] tokens=decryptedToken.split(seprator);
		if(tokens.length<3) {
			throw new Exception("Invalid token");
		}
		// The split order differs from the constructor order: "42#1000#CAB" gives cabinet "CAB",
		// user "42" and time "1000".
		return new SecureToken(tokens[2], tokens[0], tokens[1]);
	}

	public String getCabinetName() {
		return cabinetName;
	}

	public void setCabinetName(String cabinetName) {
		this.cabinetName = cabinetName;
	}

	public String getUserDbId() {
		return userDbId;
	}

	public void setUserDbId(String userDbId) {
		this.userDbId = userDbId;
	}

	public String getTimeInMilisec() {
		return timeInMilisec;
	}

	public void setTimeInMilisec(String timeInMilisec) {
		this.timeInMilisec = timeInMilisec;
	}

	@Override
	public String toString() {
		return String.format("%s %s %s", cabinetName, userDbId, timeInMilisec);
	}

}
