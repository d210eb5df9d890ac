/*
 * Holds the strings that describe one Word document job: the mode, the destination and current
 * paths, the user, the patient number and two identifiers. OtWordController fills currentDocPath
 * on open and reads destinationPath when Word closes the document.
 */
package com.vellevan.util.jni.model;

public class OtWordDocumentObj {
	String mode = null;
	String destinationPath = null;
	
	String user = null;
	String otlid = null;
	String drpid = null;
	String currentDocPath = null;
	String patientNo = null;
	
	public OtWordDocumentObj() {
		super();
	}

	public OtWordDocumentObj(String mode) {
		super();
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getOtlid() {
		return otlid;
	}

	public void setOtlid(String otlid) {
		this.otlid = otlid;
	}

	public String getDrpid() {
		return drpid;
	}

	public void setDrpid(String drpid) {
		this.drpid = drpid;
	}

	public String getCurrentDocPath() {
		return currentDocPath;
	}

	public void setCurrentDocPath(String currentDocPath) {
		this.currentDocPath = currentDocPath;
	}

	public String getPatientNo() {
		return patientNo;
	}

	public void setPatientNo(String patientNo) {
		this.patientNo = patientNo;
	}
	
	/**
	 * Not an override of Object.equals. It returns true only when otlid, drpid and patientNo are
	 * all non-null and equal the three arguments in that order; any null field gives false.
	 */
	public boolean equals(String ot, String dr, String p) {
		if (this.getOtlid() != null && this.getDrpid() != null && this.getPatientNo() != null) {
			if (this.getOtlid().equals(ot) && this.getDrpid().equals(dr) && this.getPatientNo().equals(p)) {
				return true;
			}
		}
		return false;
	}
}
