package tenx.common.utils.email;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import tenx.common.utils.Snippets;
import tenx.common.utils.file.FileUtilities;

/**
 * Builds and sends one SMTP message; the recipient, subject, body, priority and TLS settings are
 * kept on the instance between calls.
 */
public class EmailUtilities {

    String _host = null;
    int _port = 0;
    String _from = null;
    String _password = null;
    String _to[] = null;
    String _cc[] = null;
    String _subject = null;
    String _message = null;

    String _priority = "3";
    ArrayList<String> _attachments = new ArrayList<>();
    boolean _enableTLS = false;

    /**
     * Initializes an instance of an EmailUtilities object
     *
     * @param host 		SMTP Host address to be used by this instance
     * @param port 		SMTP port used by this instance
     * @param from 		The FROM address that would be used for sending the message
     * @param password 	password for the FROM user to be used for sending the
     * message
     */
    public EmailUtilities(String host, int port, String from, String password) {

        Snippets.ThrowIfNullOrEmptyString(host, "host should not be null or empty!");
        Snippets.ThrowIfNullOrEmptyString(from, "from email address should not be null or empty!");
        Snippets.ThrowIfNullOrEmptyString(password, "password should not be null or empty!");
        if (port < 1) {
            throw new IllegalArgumentException("'port' needs to be a positive number!");
        }

        _host = host;
        _port = port;
        _from = from;
        _password = password;

    }

    /**
     * Prepares the EmailUtilities instance to send a new email.
     *
     * @return Returns a reference to self to support method chaining
     */
    public EmailUtilities newEmail() {

        _attachments.clear();
        _to = null;
        _cc = null;
        _subject = null;
        _message = null;

        // X-Priority uses 1 for high, 3 for normal and 5 for low.
        _priority = "3";
        _enableTLS = false;

        return (this);
    }

    /**
     *
     * @param to List of email addresses to whom this message would be sent
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities setTo(String to[]) {
        // The array is not checked for being empty; Send iterates it without a null check, so
        // setTo must be called before every Send.
        Snippets.ThrowIfNull(to, "to email address should not be null!");
        _to = to;
        return (this);
    }

    /**
     *
     * @param cc: List of email addresses to be CC'd with this message
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities setCc(String cc[]) {
        _cc = cc;
        return (this);
    }

    /**
     *
     * @param subject: Subject of this message
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities setSubject(String subject) {
        if (Snippets.IsNull(subject)) {
            _subject = "";
        } else {
            _subject = subject;
        }
        return (this);
    }

    /**
     *
     * @param message: Body of this message
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities setMessage(String message) {
        if (Snippets.IsNull(message)) {
            _message = "";
        } else {
            _message = message;
        }
        return (this);
    }

    /**
     * Tells the receiver that this email is of HIGH priority
     *
     * @return Returns a reference to self to support method chaining
     */
    public EmailUtilities setPriorityHigh() {
        _priority = "1";
        return (this);
    }

    /**
     * Tells the receiver that this email is of Medium priority
     *
     * @return Returns a reference to self to support method chaining
     */
    public EmailUtilities setPriorityMedium() {
        _priority = "3";
        return (this);
    }

    /**
     * Tells the receiver that this email is of LOW priority
     *
     * @return Returns a reference to self to support method chaining
     */
    public EmailUtilities setPriorityLow() {
        _priority = "5";
        return (this);
    }

    /**
     * Enables TLS for this instance
     *
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities enableTLS() {
        _enableTLS = true;
        return (this);
    }

    /**
     * Disables TLS for this instance
     *
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities disableTLS() {
        _enableTLS = false;
        return (this);
    }

    /**
     *
     * @param attachmentFullPath: Full path of attachment to be added to this
     * message
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities addAttachment(String attachmentFullPath) {
        // Just to make sure that the path is a valid format
        Paths.get(attachmentFullPath);
        // The file is only read at send time, so a missing file shows up then rather than here.
        _attachments.add(attachmentFullPath);

        return (this);
    }

    /**
     *
     * @param attachmentsFullPath: An array of the full path of attachments to
     * be added to this message
     * @return 	Returns a reference to self to support method chaining
     */
    public EmailUtilities addAttachments(String attachmentsFullPath[]) {
        if (attachmentsFullPath != null) {
            for (String attachmentFullPath : attachmentsFullPath) {
                addAttachment(attachmentFullPath);
            }
        }

        return (this);
    }

    /**
     * Sends the message as configured on the instance of this class
     */
    public void Send() throws Exception {

        // These are the JVM-wide system properties, so the settings stay in place after the call
        // and affect other mail code in the process.
        Properties properties = System.getProperties();
        properties.setProperty("mail.smtp.host", _host);
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.port", _port);
        properties.put("mail.smtp.starttls.enable", _enableTLS);
        // Time limits in milliseconds: 60 s to connect and 300 s per socket read.
        properties.put("mail.smtp.connectiontimeout", "60000");
        properties.put("mail.smtp.timeout", "300000");
        final String from = _from;
        final String password = _password;
        // Each Send takes its own session, with this instance's login.
        Session session = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, password);
            }
        });

        MimeMessage message = new MimeMessage(session);

        message.setHeader("X-Priority", _priority);

        message.setFrom(new InternetAddress(_from));

        for (String to : _to) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        }

        // A CC array whose first entry is empty is treated as no CC at all.
        if (_cc != null && _cc.length > 0 && !_cc[0].equals("")) {
            for (String cc : _cc) {
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));
            }
        }
        BodyPart messageBodyPart = new MimeBodyPart();
        Multipart multipart = new MimeMultipart();

        message.setSubject(_subject);
        // The body is always sent as HTML and is always the first part, ahead of any attachments.
        messageBodyPart.setContent(_message, "text/html");
        multipart.addBodyPart(messageBodyPart);

        // Add Attachments
        for (String attachment : _attachments) {
            messageBodyPart = new MimeBodyPart();
            DataSource source = new FileDataSource(attachment);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(FileUtilities.getFilename(attachment));
            multipart.addBodyPart(messageBodyPart);
        }

        message.setContent(multipart);

        Transport.send(message);

    }

}
