// Stand-in for the document server, for local runs and tests: registered stamps.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * NGORegisterStamp, NGOUnregisterStamp (marks the stamp inactive), NGOGetStampListIni, NGOGetStampImage.
 * Stamp images travel in the encoded text form (Base64).
 */
final class StampCalls {
	/** A stamp image, global (access type G) or its owner's own (P). */
	static final class Stamp extends Store.Item {
		String type = "I", ownerType = "U", accessType = "P", comment = "", data = "", additionalInfo = "";
		int owner;
		boolean active = true;
	}

	static void register(Calls calls) {
		calls.add("NGORegisterStamp", StampCalls::register);
		calls.add("NGOUnregisterStamp", StampCalls::unregister);
		calls.add("NGOGetStampListIni", StampCalls::list);
		calls.addOpen("NGOGetStampImage", StampCalls::image);
	}

	/** The name must be new among the active stamps the user sees, the data an image. */
	static String register(Request req, Store store) throws CallException {
		Stamp s = new Stamp();
		s.name = req.text("StampName").trim();
		s.type = req.text("StampType").trim();
		s.ownerType = req.text("OwnerType").trim();
		s.accessType = req.text("AccessType").trim().toUpperCase();
		s.comment = req.text("Comment");
		s.data = req.text("StampData").trim();
		s.additionalInfo = req.text("AdditionalInfo").trim();
		s.owner = req.session.user.index;
		if (s.name.isEmpty() || !(s.accessType.equals("G") || s.accessType.equals("P")))
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters.");
		image(s);
		for (Stamp other : visible(store, req.session.user.index, "B"))
			if (other.name.equalsIgnoreCase(s.name))
				throw new CallException(CallException.BAD_PARAMETER, "Stamp " + s.name + " already exists.");
		s.index = Store.nextIndex(store.stamps);
		store.stamps.put(s.index, s);
		return Answer.ok(req).add("StampIndex", s.index).toString();
	}

	static String unregister(Request req, Store store) throws CallException {
		Stamp s = store.stamps.get(req.index("StampIndex", "Stamp"));
		if (s == null || !s.active)
			throw CallException.notFound("Stamp " + req.text("StampIndex").trim());
		s.active = false;
		s.comment = req.text("Comment");
		return Answer.ok(req).toString();
	}

	/**
	 * The active stamps of AccessType G (global), P (the user's own) or B (both), as a list and as
	 * a stamp ini whose FileName lines fetch each image through the web application that
	 * registered it (stampIndex first, Base64-encoded).
	 */
	static String list(Request req, Store store) throws CallException {
		String access = req.text("AccessType").trim().toUpperCase();
		if (!(access.equals("G") || access.equals("P") || access.equals("B")))
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters.");
		List<Stamp> stamps = visible(store, req.session.user.index, access);
		StringBuilder ini = new StringBuilder("[StampHeader]\nNoOfBmpStamps=" + stamps.size() + "\n");
		Answer answer = Answer.ok(req).open("Stamps");
		for (int i = 0; i < stamps.size(); i++) {
			Stamp s = stamps.get(i);
			ini.append("[BmpStamp").append(i + 1).append("]\nTitle=").append(s.name).append("\nFileName=")
					.append(s.additionalInfo).append("servlet/GetStampImage?stampIndex=")
					.append(Base64.getEncoder().encodeToString(String.valueOf(s.index).getBytes(StandardCharsets.UTF_8)))
					.append("&stampFileName=").append(s.name).append("&cabinetName=").append(store.cabinetName).append('\n');
			answer.open("Stamp").add("StampIndex", s.index).add("StampName", s.name).add("StampType", s.type)
					.add("AccessType", s.accessType).add("Owner", store.userName(s.owner))
					.add("AdditionalInfo", s.additionalInfo).close("Stamp");
		}
		// the ini as the client reads it (by substring, unescaped): its FileName URLs keep their &
		return answer.close("Stamps").raw("<StampIni>" + ini + "</StampIni>").toString();
	}

	/** StampIndex comes Base64-encoded, as the stamp list hands it out. */
	static String image(Request req, Store store) throws CallException {
		String encoded = req.text("StampIndex").trim();
		Stamp s;
		try {
			s = store.stamps.get(Integer.parseInt(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8).trim()));
		} catch (IllegalArgumentException e) {
			s = null;
		}
		if (s == null || !s.active)
			throw CallException.notFound("Stamp " + encoded);
		return Answer.ok(req).add("StampName", s.name).add("StampBuffer", s.data).toString();
	}

	private static List<Stamp> visible(Store store, int user, String access) {
		List<Stamp> out = new ArrayList<>();
		for (Stamp s : store.stamps.values())
			if (s.active && ((s.accessType.equals("G") && !access.equals("P"))
					|| (s.accessType.equals("P") && s.owner == user && !access.equals("G"))))
				out.add(s);
		return out;
	}

	/** The stamp's image; data that is not an image is refused. */
	static BufferedImage image(Stamp s) throws CallException {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s.data)));
			if (image != null)
				return image;
		} catch (IllegalArgumentException | IOException e) {
			// refused below
		}
		throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. The stamp data is not an image.");
	}
}
