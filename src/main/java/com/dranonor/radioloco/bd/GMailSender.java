/*
 * Holds a Gmail account's user and password and serves them as the JavaMail Authenticator, so the
 * session built in send logs in with them. The setters fill recipients, sender, subject and body.
 * send then copies these values into one plain-text MimeMessage and hands it to Transport, so
 * every setter should be called before send.
 */
package com.dranonor.radioloco.bd;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envia un correo de texto por el SMTP de Gmail (SSL, puerto 465) con la cuenta dada.
 */
public class GMailSender extends Authenticator
{
	private final String user;
	private final String password;
	private String[] to;
	private String from;
	private String subject;
	private String body;

	public GMailSender(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		// JavaMail calls this when the SMTP server asks for credentials, because send sets
		// mail.smtp.auth and passes this object to Session.getInstance.
		return new PasswordAuthentication(user, password);
	}

	public void setTo(String[] to)
	{
		this.to = to;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void send() throws MessagingException
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", "smtp.gmail.com");
		props.put("mail.smtp.port", "465");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.ssl.enable", "true");
		// Session.getInstance builds a new Session on each send, with these properties and this
		// authenticator.
		MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
		msg.setFrom(new InternetAddress(from));
		// Each address becomes a TO recipient; if setTo was never called, the loop throws
		// NullPointerException before anything is sent.
		for(String destino : to)
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress(destino));
		msg.setSubject(subject);
		msg.setText(body);
		// Transport.send connects, authenticates and delivers on the calling thread, so it blocks,
		// and errors surface as MessagingException.
		Transport.send(msg);
	}
}
