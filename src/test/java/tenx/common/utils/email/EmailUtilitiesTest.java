/*
 * Sends mail through EmailUtilities to a GreenMail SMTP server started for each test on a free
 * local port. It then checks what the server received: recipients, subject, the X-Priority header,
 * the multipart body and attachments. The second send shows that newEmail() starts a message
 * without the previous one's attachment or priority.
 */
package tenx.common.utils.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import tenx.common.utils.file.FileUtilities;

public class EmailUtilitiesTest {

	private static final String FROM = "sender@test.local";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GreenMail smtp;
	private int port;

	@Before
	public void startServer() throws Exception {
		// Binding port 0 picks a free port; the socket is closed before GreenMail binds the same
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The account matches the sender and password passed to EmailUtilities below.
		smtp.setUser(FROM, FROM, "pw");
		smtp.start();
	}

	@After
	public void stopServer() {
		smtp.stop();
	}

	@Test
	public void sendsAnEmailThenANewOneWithoutTheOldAttachments() throws Exception {
		File report = tmp.newFile("report.txt");
		FileUtilities.writeToFile(report.getPath(), "numbers");

		EmailUtilities email = new EmailUtilities("127.0.0.1", port, FROM, "pw");
		// TLS is disabled because this local server speaks plain SMTP.
		email.newEmail().setTo(new String[] { "a@test.local", "b@test.local" }).setCc(new String[] { "c@test.local" })
				.setSubject("Report").setMessage("<b>see attached</b>").setPriorityHigh().disableTLS()
				.addAttachment(report.getPath()).Send();

		// Three messages are expected because the server stores one copy per recipient: two To and
		// one Cc.
		assertTrue(smtp.waitForIncomingEmail(5000, 3));
		MimeMessage first = smtp.getReceivedMessages()[0];
		assertEquals("[a@test.local, b@test.local]", Arrays.toString(first.getRecipients(RecipientType.TO)));
		assertEquals("c@test.local", first.getRecipients(RecipientType.CC)[0].toString());
		assertEquals("Report", first.getSubject());
		// setPriorityHigh gives X-Priority 1; the second message, without it, carries 3.
		assertEquals("1", first.getHeader("X-Priority")[0]);
		MimeMultipart parts = (MimeMultipart) first.getContent();
		// The HTML body is the first part and the attachment the second.
		assertEquals(2, parts.getCount());
		assertEquals("<b>see attached</b>", parts.getBodyPart(0).getContent());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());

		smtp.purgeEmailFromAllMailboxes();
		email.newEmail().setTo(new String[] { "a@test.local" }).setSubject("Plain").setMessage("only text").Send();
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage second = smtp.getReceivedMessages()[0];
		assertEquals("3", second.getHeader("X-Priority")[0]);
		// Only the body part is left, so nothing from the earlier attachment carried over.
		assertEquals(1, ((MimeMultipart) second.getContent()).getCount());
	}

	@Test
	public void badServerSettingsAreRefused() {
		// Port 0 and an empty host are refused when the object is built.
		assertThrows(IllegalArgumentException.class, () -> new EmailUtilities("127.0.0.1", 0, FROM, "pw"));
		assertThrows(IllegalArgumentException.class, () -> new EmailUtilities("", port, FROM, "pw"));
	}
}
