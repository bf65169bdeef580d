/*
 * Mutable holder for one office record, built either empty or from fourteen values through the
 * full constructor, then read through getters and setters. Several fields have no public getter,
 * so values for them can go in but cannot be read back from outside the class.
 */
package calralia.Entities;

public class OfficeInfo {

	private String mAddress, mCity, mEmail, mLicenseExpiryDate, mLicenseNumber,
			mPhone, mName, mType, mId, mCount, mLicenseExpiryDateHijri,
			mBranchType;

	/**
	 * These five fields, like mType, mId and mCount, have no accessors here; only the full
	 * constructor sets them, and it never sets mId.
	 */
	private String mSpecialization, mFax, mOwner, mMailBox, mPostalCode;

	/**
	 * Leaves every field null.
	 */
	public OfficeInfo() {
	}

	/**
	 * Mixes setter calls and direct field writes, which both store the argument unchanged; mId,
	 * mLicenseExpiryDateHijri and mBranchType stay null.
	 */
	public OfficeInfo(String address, String city, String email, String fax,
			String licenseExpiryDate, String licenseNumber, String mailBox,
			String name, String owner, String phone, String postalCode,
			String specialization, String type, String count) {
		super();
		this.setAddress(address);
		this.setCity(city);
		this.setEmail(email);
		this.mFax = fax;
		this.setLicenseExpiryDate(licenseExpiryDate);
		this.setLicenseNumber(licenseNumber);
		this.mMailBox = mailBox;
		this.setName(name);
		this.mOwner = owner;
		this.setPhone(phone);
		this.mPostalCode = postalCode;
		this.mSpecialization = specialization;
		this.mType = type;
		this.mCount = count;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getLicenseExpiryDate() {
		return mLicenseExpiryDate;
	}

	public void setLicenseExpiryDate(String mLicenseExpiryDate) {
		this.mLicenseExpiryDate = mLicenseExpiryDate;
	}

	public String getLicenseNumber() {
		return mLicenseNumber;
	}

	public void setLicenseNumber(String mLicenseNumber) {
		this.mLicenseNumber = mLicenseNumber;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	/**
	 * The getter is private, so outside code can set the Hijri date but cannot read it back.
	 */
	private String getLicenseExpiryDateHijri() {
		return mLicenseExpiryDateHijri;
	}

	public void setLicenseExpiryDateHijri(String mLicenseExpiryDateHijri) {
		this.mLicenseExpiryDateHijri = mLicenseExpiryDateHijri;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getBranchType() {
		return mBranchType;
	}

	public void setBranchType(String mBranchType) {
		this.mBranchType = mBranchType;
	}
}
