/*
 * Declares data-access operations for document transfers to volumes: recording, listing by CSV
 * name, existence checks, volume block lookup and version updates.
 */
package com.garlevel.transferpurgecompact.dao;

import java.util.List;

public interface AddTransferPurgeCompact {
	String AddTransferPurgeCompact(TransferDocumetProperty sTransferDocumetProperty); 
	List<TransferDocumetProperty> getTransferPurgeCompact(TransferDocumetProperty sTransferDocumetProperty);
	int CheckDocumentExits(TransferDocumetProperty sTransferDocumetProperty);
	int getVolBlockIndex(TransferDocumetProperty sTransferDocumetProperty);
	int upDateDocumentVersion(TransferDocumetProperty sTransferDocumetProperty);
}
