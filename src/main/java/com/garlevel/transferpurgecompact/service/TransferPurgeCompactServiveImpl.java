/*
 * Implements the service by passing each call unchanged to one AddTransferPurgeCompact object,
 * built from AddTransferPurgeCompactImpl when the service is created. It adds no checks or
 * conversions, so results and exceptions come straight from that data-access object.
 * addToNewVolume maps to AddTransferPurgeCompact and getReport to getTransferPurgeCompact, while
 * the other three keep their names.
 */
package com.garlevel.transferpurgecompact.service;

import com.garlevel.transferpurgecompact.dao.AddTransferPurgeCompact;
import com.garlevel.transferpurgecompact.dao.AddTransferPurgeCompactImpl;
import com.garlevel.transferpurgecompact.dao.TransferDocumetProperty;

import java.util.List;

public class TransferPurgeCompactServiveImpl implements TransferPurgeCompactServive {
	/**
	 * One data-access object per service instance, reused by every call, so any state it keeps is
	 * shared across calls.
	 */
	AddTransferPurgeCompact objAddTransferPurgeCompact = new AddTransferPurgeCompactImpl();


	@Override
	public String addToNewVolume(TransferDocumetProperty sTransferDocumetProperty) {
		return objAddTransferPurgeCompact.AddTransferPurgeCompact(sTransferDocumetProperty);
	}

	@Override
	public List<TransferDocumetProperty> getReport(TransferDocumetProperty sTransferDocumetProperty) {
		return objAddTransferPurgeCompact.getTransferPurgeCompact(sTransferDocumetProperty);
	}

	@Override
	public int CheckDocumentExits(TransferDocumetProperty stTransferDocumetProperty) {
		return objAddTransferPurgeCompact.CheckDocumentExits(stTransferDocumetProperty);
	}

	@Override
	public int getVolBlockIndex(TransferDocumetProperty stTransferDocumetProperty) {
		return objAddTransferPurgeCompact.getVolBlockIndex(stTransferDocumetProperty);
	}

	@Override
	public int upDateDocumentVersion(TransferDocumetProperty stTransferDocumetProperty) {
		return objAddTransferPurgeCompact.upDateDocumentVersion(stTransferDocumetProperty);
	}

}
