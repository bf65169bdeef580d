/*
 * Holds one arbitrator's details as plain strings, set through the setters and read back by the
 * getters; a field left unset reads as null.
 */
package calralia.Entities;

public class ArbitrationInfo {

	/**
	 * There are no checks: any string, empty or null, is kept as given.
	 */
	private String mName, mAddress, mEmail, mPhone, mArbitrationLevel;

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getArbitrationLevel() {
		return mArbitrationLevel;
	}

	public void setArbitrationLevel(String mArbitrationLevel) {
		this.mArbitrationLevel = mArbitrationLevel;
	}
}
