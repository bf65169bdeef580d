/*
 * Mutable holder for one arbitration license, with a plain getter and setter for each string
 * field.
 */
package calralia.Entities;

public class ArbitrationLicense {

	/**
	 * The six fields start null, and setters store values unchanged with no format check on the
	 * date strings.
	 */
	private String mLicenseNumber, mLicenseStartDate, mLicenseExpiryDate,
			mLicenseStatus, mLicenseURL, mLicenseType;

	public String getLicenseType() {
		return mLicenseType;
	}

	public void setLicenseType(String mLicenseType) {
		this.mLicenseType = mLicenseType;
	}

	public String getLicenseURL() {
		return mLicenseURL;
	}

	public void setLicenseURL(String mLicenseURL) {
		this.mLicenseURL = mLicenseURL;
	}

	public String getLicenseStatus() {
		return mLicenseStatus;
	}

	public void setLicenseStatus(String mLicenseStatus) {
		this.mLicenseStatus = mLicenseStatus;
	}

	public String getLicenseExpiryDate() {
		return mLicenseExpiryDate;
	}

	public void setLicenseExpiryDate(String mLicenseExpiryDate) {
		this.mLicenseExpiryDate = mLicenseExpiryDate;
	}

	public String getLicenseStartDate() {
		return mLicenseStartDate;
	}

	public void setLicenseStartDate(String mLicenseStartDate) {
		this.mLicenseStartDate = mLicenseStartDate;
	}

	public String getLicenseNumber() {
		return mLicenseNumber;
	}

	public void setLicenseNumber(String mLicenseNumber) {
		this.mLicenseNumber = mLicenseNumber;
	}

}
