/*
 * Service contract for document transfer operations. Each of its five methods takes one
 * TransferDocumetProperty as input and returns a status string, a list of properties or an int.
 */
package com.garlevel.transferpurgecompact.service;

import com.garlevel.transferpurgecompact.dao.TransferDocumetProperty;

import java.util.List;

public interface TransferPurgeCompactServive {
	String addToNewVolume(TransferDocumetProperty sTransferDocumetProperty);

	List<TransferDocumetProperty> getReport(TransferDocumetProperty sTransferDocumetProperty);

	int CheckDocumentExits(TransferDocumetProperty stTransferDocumetProperty);

	int getVolBlockIndex(TransferDocumetProperty stTransferDocumetProperty);

	int upDateDocumentVersion(TransferDocumetProperty stTransferDocumetProperty);
}
