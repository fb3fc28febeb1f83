package com.garlalin.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends HTML mail through the SMTP server of the settings mail_host and mail_port.
 */
public class EmailTool {

	/**
	 * Sends the HTML content to the address; false when the mail could not be sent.
	 */
	public static boolean send(String to, String subject, String content, String from) {
		Properties props = new Properties();
		// Only host and port are set, so the session connects without a login.
		props.put("mail.smtp.host", StringUtils.getConfigure("mail_host"));
		props.put("mail.smtp.port", StringUtils.getConfigure("mail_port"));
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(from));
			// parse() accepts a comma-separated list, so to may name several recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject, "UTF-8");
			message.setContent(content, "text/html;charset=UTF-8");
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}
}
