/*
 * Mutable data holder with one private field and a getter/setter pair for each of nine document
 * values: id, CSV name, volume and volume-block ids, size, transaction status, image index,
 * version number and cabinet name. It has no logic. Each setter stores its value as given, and
 * each getter returns it. Every service method takes one instance as its input, and getReport
 * returns a list of them.
 */
package com.garlevel.transferpurgecompact.dao;

public class TransferDocumetProperty {
	private int iDocmentId;
	private String strCsvName;
	private int iVolumeId;
	private int iVolBlockId;
	/**
	 * The only long field, unlike the int ids, so a size above the int range still fits.
	 */
	private long lDocSize;
	private String strtransactionStatus;
	private int iImageIndex;
	private String strVersionNumber;
	private String strCabinetName;

	public String getStrVersionNumber() {
		return strVersionNumber;
	}

	public void setStrVersionNumber(String strVersionNumber) {
		this.strVersionNumber = strVersionNumber;
	}

	public int getiImageIndex() {
		return iImageIndex;
	}

	public void setiImageIndex(int iImageIndex) {
		this.iImageIndex = iImageIndex;
	}

	public int getiDocmentId() {
		return iDocmentId;
	}

	public void setiDocmentId(int iDocmentId) {
		this.iDocmentId = iDocmentId;
	}

	public String getStrCsvName() {
		return strCsvName;
	}

	public void setStrCsvName(String strCsvName) {
		this.strCsvName = strCsvName;
	}

	public int getiVolumeId() {
		return iVolumeId;
	}

	public void setiVolumeId(int iVolumeId) {
		this.iVolumeId = iVolumeId;
	}

	public int getiVolBlockId() {
		return iVolBlockId;
	}

	public void setiVolBlockId(int iVolBlockId) {
		this.iVolBlockId = iVolBlockId;
	}

	public long getlDocSize() {
		return lDocSize;
	}

	public void setlDocSize(long lDocSize) {
		this.lDocSize = lDocSize;
	}

	public String getStrtransactionStatus() {
		return strtransactionStatus;
	}

	public void setStrtransactionStatus(String strtransactionStatus) {
		this.strtransactionStatus = strtransactionStatus;
	}

	public String getStrCabinetName() {
		return strCabinetName;
	}

	public void setStrCabinetName(String strCabinetName) {
		this.strCabinetName = strCabinetName;
	}

}
