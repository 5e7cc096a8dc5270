/*
 * Carries one lot or tender record as plain strings between DatabaseHandler, which fills it from
 * either table, and LotdetailsAdapter, which displays it.
 */
package com.ixsaren.tumeric.utils;

public class Lotdetails {

	/**
	 * Fields stay null until set, and each query fills only some. getLotDetails sets divcode, sno,
	 * lotno, totalkgs and the two prices. getLotEntryFlag leaves id, inwno, inwdt and agentcode
	 * unset, so calling toString on those gives a NullPointerException.
	 */
	String id,divcode,inwno,inwdt,tenderdt,agentcode,sno,lotno,totalkgs,tradercode;

    String fingerprice;

    String bulbprice;

    public String getTradercode() {
		return tradercode;
	}

	public void setTradercode(String tradercode) {
		this.tradercode = tradercode;
	}

	public String getFingerprice() {
		return fingerprice;
	}

	public void setFingerprice(String fingerprice) {
		this.fingerprice = fingerprice;
	}

	public String getBulbprice() {
		return bulbprice;
	}

	public void setBulbprice(String bulbprice) {
		this.bulbprice = bulbprice;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDivcode() {
		return divcode;
	}

	public void setDivcode(String divcode) {
		this.divcode = divcode;
	}

	public String getInwno() {
		return inwno;
	}

	public void setInwno(String inwno) {
		this.inwno = inwno;
	}

	public String getInwdt() {
		return inwdt;
	}

	public void setInwdt(String inwdt) {
		this.inwdt = inwdt;
	}

	public String getTenderdt() {
		return tenderdt;
	}

	public void setTenderdt(String tenderdt) {
		this.tenderdt = tenderdt;
	}

	public String getAgentcode() {
		return agentcode;
	}

	public void setAgentcode(String agentcode) {
		this.agentcode = agentcode;
	}

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getLotno() {
		return lotno;
	}

	public void setLotno(String lotno) {
		this.lotno = lotno;
	}

	public String getTotalkgs() {
		return totalkgs;
	}

	public void setTotalkgs(String totalkgs) {
		this.totalkgs = totalkgs;
	}

}
