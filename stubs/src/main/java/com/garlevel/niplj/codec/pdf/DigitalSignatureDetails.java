// Stand-in for the maker's imaging library (not available here): what one digital signature of a
// PDF says and whether it holds, read with PDFBox and checked with Bouncy Castle (CMS) and the JDK's
// certificate path validation against its trusted certificates (cacerts).
package com.garlevel.niplj.codec.pdf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.tsp.TimeStampToken;

public class DigitalSignatureDetails {
	private String signatureName = "", signerName = "", reason = "", filterSubtype = "", encryptionAlgorithm = "",
			hashAlgorithm = "", validity = "", verifyCertificate = "";
	private boolean coversWholeDocument, fillInAllowed = true, annotationsAllowed = true, verifyIntegrity, certification,
			verifyTimestampImprint, verifyCertificateAgainstKeyStore;
	private Date validNotBefore = new Date(0), validNotAfter = new Date(0);
	private Principal issuerDN, subjectDN;
	private Calendar signDate;
	private int revision, totalRevisions;
	private float left, right, top, bottom;
	private List<String> fieldLocks = new ArrayList<>();

	DigitalSignatureDetails(PDDocument document, PDSignatureField field, PDSignature signature, byte[] pdf, int total,
			boolean verify) {
		signatureName = text(field.getFullyQualifiedName());
		signerName = text(signature.getName());
		reason = text(signature.getReason());
		filterSubtype = text(signature.getSubFilter());
		signDate = signature.getSignDate() != null ? signature.getSignDate() : Calendar.getInstance();
		int[] range = signature.getByteRange();
		int end = range.length == 4 ? range[2] + range[3] : 0;
		coversWholeDocument = range.length == 4 && range[0] == 0 && end == pdf.length;
		revision = revisions(pdf, end);
		totalRevisions = total;
		if (!field.getWidgets().isEmpty() && field.getWidgets().get(0).getRectangle() != null) {
			PDRectangle r = field.getWidgets().get(0).getRectangle();
			left = r.getLowerLeftX();
			right = r.getUpperRightX();
			top = r.getUpperRightY();
			bottom = r.getLowerLeftY();
		}
		permissions(document, field, signature);
		try {
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)),
					signature.getContents(pdf));
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> holders = cms.getCertificates().getMatches(signer.getSID());
			X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holders.iterator().next());
			DefaultAlgorithmNameFinder names = new DefaultAlgorithmNameFinder();
			hashAlgorithm = names.getAlgorithmName(new ASN1ObjectIdentifier(signer.getDigestAlgOID()));
			encryptionAlgorithm = certificate.getPublicKey().getAlgorithm();
			issuerDN = certificate.getIssuerX500Principal();
			subjectDN = certificate.getSubjectX500Principal();
			validNotBefore = certificate.getNotBefore();
			validNotAfter = certificate.getNotAfter();
			Date at = signDate.getTime();
			validity = at.before(validNotBefore) ? "NOT_YET_VALID" : at.after(validNotAfter) ? "EXPIRED" : "VALID";
			if (signerName.isEmpty())
				signerName = subjectDN.getName();
			if (verify)
				verifyIntegrity = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
			verifyTimestampImprint = timestamp(signer);
			List<X509Certificate> chain = new ArrayList<>();
			chain.add(certificate);
			for (Object other : cms.getCertificates().getMatches(null))
				if (!other.equals(holders.iterator().next()))
					chain.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) other));
			verifyCertificate = trusted(chain, at);
			verifyCertificateAgainstKeyStore = verifyCertificate.isEmpty();
		} catch (Exception e) {
			verifyIntegrity = false;
			verifyCertificate = "Cannot read the signature: " + e.getMessage();
		}
	}

	/** Certification (DocMDP) permissions and the fields the signature locks. */
	private void permissions(PDDocument document, PDSignatureField field, PDSignature signature) {
		COSDictionary perms = document.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS);
		COSBase docMdp = perms == null ? null : perms.getDictionaryObject(COSName.DOCMDP);
		certification = docMdp != null && docMdp.equals(signature.getCOSObject());
		if (certification) {
			int p = 2;
			COSArray references = signature.getCOSObject().getCOSArray(COSName.getPDFName("Reference"));
			if (references != null && references.size() > 0 && references.getObject(0) instanceof COSDictionary) {
				COSDictionary params = ((COSDictionary) references.getObject(0)).getCOSDictionary(COSName.getPDFName("TransformParams"));
				if (params != null)
					p = params.getInt(COSName.P, 2);
			}
			fillInAllowed = p >= 2;
			annotationsAllowed = p >= 3;
		}
		COSDictionary lock = field.getCOSObject().getCOSDictionary(COSName.getPDFName("Lock"));
		if (lock != null) {
			COSArray fields = lock.getCOSArray(COSName.FIELDS);
			if (fields != null)
				for (int i = 0; i < fields.size(); i++)
					fieldLocks.add(fields.getString(i));
			else
				fieldLocks.add(text(lock.getNameAsString(COSName.getPDFName("Action"))));
		}
	}

	/** Whether the signature carries a time stamp whose imprint is the digest of the signature value. */
	private static boolean timestamp(SignerInformation signer) throws Exception {
		if (signer.getUnsignedAttributes() == null)
			return false;
		Attribute attribute = signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		if (attribute == null)
			return false;
		TimeStampToken token = new TimeStampToken(new CMSSignedData(attribute.getAttrValues().getObjectAt(0)
				.toASN1Primitive().getEncoded()));
		String algorithm = new DefaultAlgorithmNameFinder().getAlgorithmName(token.getTimeStampInfo().getMessageImprintAlgOID());
		byte[] digest = MessageDigest.getInstance(algorithm).digest(signer.getSignature());
		return Arrays.equals(digest, token.getTimeStampInfo().getMessageImprintDigest());
	}

	/** "" when the chain leads, at the signing time, to a certificate the JDK trusts; else why not. */
	private static String trusted(List<X509Certificate> chain, Date at) {
		try {
			KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
					(char[]) null);
			PKIXParameters parameters = new PKIXParameters(cacerts);
			parameters.setRevocationEnabled(false);
			parameters.setDate(at);
			CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(chain),
					parameters);
			return "";
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}

	/** The number of revisions (end-of-file markers) of the PDF in its first end bytes. */
	static int revisions(byte[] pdf, int end) {
		byte[] marker = "%%EOF".getBytes(StandardCharsets.ISO_8859_1);
		int count = 0;
		for (int i = 0; i + marker.length <= Math.min(end, pdf.length); i++)
			if (pdf[i] == '%' && Arrays.equals(Arrays.copyOfRange(pdf, i, i + marker.length), marker))
				count++;
		return Math.max(count, 1);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public String getSignatureName() {
		return signatureName;
	}

	public String getSignerName() {
		return signerName;
	}

	public String getReason() {
		return reason;
	}

	public String getFilterSubtype() {
		return filterSubtype;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	/** VALID, EXPIRED or NOT_YET_VALID: the signer's certificate at the signing time. */
	public String getValidity() {
		return validity;
	}

	/** Why the signer's certificate is not trusted, "" when it is. */
	public String getVerifyCertificate() {
		return verifyCertificate;
	}

	public boolean isSignatureCoversWholeDocument() {
		return coversWholeDocument;
	}

	public boolean isFillInAllowed() {
		return fillInAllowed;
	}

	public boolean isAnnotationsAllowed() {
		return annotationsAllowed;
	}

	public boolean isVerifyIntegrity() {
		return verifyIntegrity;
	}

	public boolean isCertification() {
		return certification;
	}

	public boolean isVerifyTimestampImprint() {
		return verifyTimestampImprint;
	}

	public boolean isVerifyCertificateAgainstKeyStore() {
		return verifyCertificateAgainstKeyStore;
	}

	public Date getValidNotBefore() {
		return validNotBefore;
	}

	public Date getValidNotAfter() {
		return validNotAfter;
	}

	/** The issuer of the signer's certificate; an empty name when the signature cannot be read. */
	public Principal getIssuerDN() {
		return issuerDN != null ? issuerDN : new javax.security.auth.x500.X500Principal("");
	}

	public Principal getSubjectDN() {
		return subjectDN != null ? subjectDN : new javax.security.auth.x500.X500Principal("");
	}

	public Calendar getSignDate() {
		return signDate;
	}

	public int getRevision() {
		return revision;
	}

	public int getTotalRevisions() {
		return totalRevisions;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}

	public List<String> getFieldLocks() {
		return Collections.unmodifiableList(fieldLocks);
	}
}
