// Stand-in for the image server, for local runs and tests: the content of documents and versions,
// reached through the image-server client (ISPack.CPISDocumentTxn) on the same socket.
package standin;

import java.util.Base64;

/**
 * ISGetDocument, ISDeleteDocument, ISRestoreRequest. The image server keeps one volume
 * (Store.imageVolume) of one site on line, and the file names of its cloud volumes (Store.volumes);
 * its calls carry no user session.
 */
final class ImageCalls {
	static final int SITE = 1;

	static void register(Calls calls) {
		calls.addOpen("ISGetDocument", ImageCalls::getDocument);
		calls.addOpen("ISDeleteDocument", ImageCalls::deleteDocument);
		calls.addOpen("ISRestoreRequest", ImageCalls::restoreRequest);
		calls.addOpen("ISGetFileName", ImageCalls::fileName);
	}

	private static int image(Request req, Store store) throws CallException {
		int volume = req.index("VolumeId", "Volume"), index = req.index("DocIndex", "Image document");
		if (volume != store.imageVolume)
			throw CallException.notFound("Volume " + volume);
		if (!store.images.containsKey(index))
			throw CallException.notFound("Image document " + index);
		return index;
	}

	static String getDocument(Request req, Store store) throws CallException {
		byte[] content = store.images.get(image(req, store));
		return Answer.ok(req).add("SiteName", "Site" + SITE).add("Content", Base64.getEncoder().encodeToString(content))
				.toString();
	}

	static String deleteDocument(Request req, Store store) throws CallException {
		store.images.remove(image(req, store));
		return Answer.ok(req).toString();
	}

	/**
	 * The file name, volume label and storage (SMS) type of an image: on imageVolume, on line (type
	 * 1), named by its index and the extension of the document that holds it; on a cloud volume, as
	 * that volume lists it.
	 */
	static String fileName(Request req, Store store) throws CallException {
		int volume = req.index("VolumeId", "Volume");
		Store.Volume cloud = store.volumes.get(volume);
		if (cloud != null) {
			int index = req.index("DocIndex", "Image document");
			if (!cloud.files().containsKey(index))
				throw CallException.notFound("Image document " + index);
			return Answer.ok(req).add("SiteName", "Site" + SITE).add("FileName", cloud.files().get(index))
					.add("Label", cloud.label()).add("SMSType", cloud.storageType()).toString();
		}
		int index = image(req, store);
		String extension = "";
		for (Store.Document d : store.documents.values())
			for (Store.Version v : d.versions)
				if (v.image == index)
					extension = d.extension;
		return Answer.ok(req).add("SiteName", "Site" + SITE).add("FileName", index + (extension.isEmpty() ? "" : "." + extension))
				.add("Label", "Volume" + store.imageVolume).add("SMSType", 1).toString();
	}

	/**
	 * Content on a cold-storage volume (one with restoreHours) is restored on request: Glacier 1, the
	 * request recorded for NoOfDays (RequestRestoreFile 1), ready in the volume's hours. Content on
	 * line (imageVolume, the other cloud volumes) needs none: 0, 0, 0.
	 */
	static String restoreRequest(Request req, Store store) throws CallException {
		int volume = req.index("VolumeId", "Volume"), days = req.number("NoOfDays", 0);
		Store.Volume cloud = store.volumes.get(volume);
		int index = cloud == null ? image(req, store) : req.index("DocIndex", "Image document");
		if (cloud != null && !cloud.files().containsKey(index))
			throw CallException.notFound("Image document " + index);
		if (days < 1)
			throw new CallException(CallException.BAD_PARAMETER, "Invalid NoOfDays " + req.text("NoOfDays").trim());
		boolean cold = cloud != null && cloud.restoreHours() > 0;
		if (cold)
			cloud.restores().put(index, days);
		return Answer.ok(req).add("SiteName", "Site" + SITE).add("Glacier", cold ? 1 : 0).add("RequestRestoreFile", cold ? 1 : 0)
				.add("HourRestoration", cold ? cloud.restoreHours() : 0).toString();
	}
}
