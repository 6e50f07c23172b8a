/*
 * Turns a Throwable into a crash report and delivers it through up to three developer channels: a
 * file under AuraDeveloper.debugPath, a form POST to debugUrl and an email chooser to debugEmail,
 * each skipped when its setting is null. getMessage builds the report from the stack trace text, a
 * formatted date, a title and a file name made from the current Unix seconds. exceptionHandler
 * runs all three deliveries on a new thread with its own Looper, so Toasts and the chooser can be
 * shown from it, and exits the process with status 2 after Looper.loop returns.
 */
package ru.obrera.aura.shared.template;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import ru.obrera.aura.AuraDeveloper;

public abstract class AuraExceptionHandler {

	public static void exceptionHandler(final Context context, final Throwable e) {
		// A null context skips all reporting.
		if (context != null) {
			try {
				// Built on the calling thread, so the stack trace is captured before the new
				// thread starts.
				final ExceptionMessage message = getMessage(e);

				new Thread() {
					@Override public void run() {
						// Toast needs a Looper on the thread that shows it; preparing one lets the
						// deliveries run off the main thread.
						Looper.prepare();
						writeToFile(context, message);
						sendToServer(context, message);
						sendEmail(context, message);
						Looper.loop();
						System.exit(2);
					}
				}.start();
			} catch (Throwable t2) {
				t2.printStackTrace();
			}
		}
	}

	/**
	 * These convenience overloads build a fresh report on each call, each with its own timestamp.
	 */
	public static void sendEmail(Context context, Throwable e) {
		sendEmail(context, getMessage(e));
	}

	public static void writeToFile(Context context, Throwable e) {
		writeToFile(context, getMessage(e));
	}

	public static void sendToServer(Context context, Throwable e) {
		sendToServer(context, getMessage(e));
	}

	public static String getStackTrace(Throwable e) {
		String stacktrace = null;
		try {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			// On failure this stays null, and getMessage then substitutes a placeholder.
			stacktrace = result.toString();
			printWriter.close();
		} catch (Throwable stackEx) {
			// Do Nothing
		}
		return stacktrace;
	}

	public static ExceptionMessage getMessage(Throwable e) {
		String stacktrace = getStackTrace(e);
		if (stacktrace == null)
			stacktrace = "<not-available>";

		// Whole seconds, e.g. 1234567890123 ms gives the file name "1234567890.stacktrace";
		// reports within the same second share a name, and FileWriter replaces the earlier file.
		String timestamp = Long.valueOf(new Date().getTime()/1000).toString();
		@SuppressLint("SimpleDateFormat")
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mmZ").format(new Date());
		String message = "Date: "+date+"\nStacktrace:\n"+stacktrace;
		String filename = timestamp+".stacktrace";
		return new ExceptionMessage("Crash report at "+date,message, filename);
	}

	public static void sendEmail(Context context, ExceptionMessage m) {
		if (context != null) {
			final String debugEmail = AuraDeveloper.debugEmail();
			if (debugEmail != null) {
				try {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("message/rfc822");
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{debugEmail});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, m.title);
					sendIntent.putExtra(Intent.EXTRA_TEXT, m.message);
					try {
						// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
						// context that is not an Activity.
						context.startActivity(Intent.createChooser(sendIntent, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(context, "DEBUG MODE: There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "DEBUG MODE: Stacktrace is not processed.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	public static void writeToFile(Context context, ExceptionMessage m) {
		final String path = AuraDeveloper.debugPath();
		if (path != null) {
			try {
				// Written as <debugPath>/<filename>; the writer is closed in finally even when the
				// write fails.
				BufferedWriter bos = new BufferedWriter(new FileWriter(path +"/" + m.filename));
				try {
					bos.write(m.message);
					bos.flush();
				} finally {
					bos.close();
				}
			} catch (Exception e) {
				if (context != null) {
					Toast.makeText(context, "DEBUG MODE: Stacktrace is not processed.", Toast.LENGTH_SHORT).show();
				}
				e.printStackTrace();
			}
		}
	}

	public static void sendToServer(Context context, ExceptionMessage m) {
		final String debugUrl = AuraDeveloper.debugUrl();
        if (debugUrl != null) {
        	DefaultHttpClient httpClient = new DefaultHttpClient();
        	HttpPost httpPost = new HttpPost(debugUrl);
        	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        	nvps.add(new BasicNameValuePair("filename", m.filename));
        	nvps.add(new BasicNameValuePair("message", m.message));
        	try {
        		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        		httpClient.execute(httpPost);
        	} catch (IOException e) {
				if (context != null) {
					Toast.makeText(context, "DEBUG MODE: Stacktrace is not processed.", Toast.LENGTH_SHORT).show();
				}
				e.printStackTrace();
        	}
        }
	}

	/**
	 * The fields are package-private and are read by the delivery methods of this class.
	 */
	public static class ExceptionMessage {
		String title;
		String message;
		String filename;

		public ExceptionMessage(String title, String message, String filename) {
			this.title = title;
			this.message = message;
			this.filename = filename;
		}
	}
}
