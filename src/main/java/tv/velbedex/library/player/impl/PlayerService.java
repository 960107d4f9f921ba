package tv.velbedex.library.player.impl;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * The exchange with the player service: one AMF0 request body POSTed to {base}/gateway, one AMF0
 * answer back.
 *
 * A request is the command name, a transaction number, null and an object of arguments; the
 * answer is "_result" (or "_error"), the same transaction number, null and an object.
 *
 * The base address is a setting: {@link #setBaseUrl(String)}, else the system property
 * {@value #BASE_URL_PROPERTY}, else {@value #DEFAULT_BASE_URL}.
 */
public final class PlayerService {

	private static final String TAG = "PlayerService";

	public static final String BASE_URL_PROPERTY = "velbedex.service.url";
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8935";

	static final String CMD_GET_STREAM = "getStream";
	static final String CMD_GET_LIST = "getList";

	/** Error code with which the service answers an id it does not know. */
	static final String CODE_NOT_FOUND = "NotFound";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private static volatile String sBaseUrl = null;
	private static int sTransaction = 0;

	private PlayerService() {}

	/**
	 * Points the library at a player service, e.g. "http://127.0.0.1:8935"; null goes back to
	 * the system property or the default.
	 */
	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	public static String getBaseUrl() {
		String base = sBaseUrl;
		if (base == null) {
			base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base;
	}

	/**
	 * Why a call failed: the service could not be reached, it answered with something other than
	 * a result, or it does not know the id asked for.
	 */
	static class ServiceException extends Exception {
		private static final long serialVersionUID = 1L;

		static final int CONNECTION = 1;
		static final int GATEWAY = 2;
		static final int NOT_FOUND = 3;

		final int kind;

		ServiceException(int kind, String message, Throwable cause) {
			super(message, cause);
			this.kind = kind;
		}
	}

	/**
	 * Sends one command and returns the object of its "_result" answer.
	 */
	static AmfObject call(String command, AmfObject args) throws ServiceException {
		int transaction;
		synchronized (PlayerService.class) {
			transaction = ++sTransaction;
		}
		byte[] body = encodeRequest(command, transaction, args);
		String address = getBaseUrl() + "/gateway";

		byte[] answer;
		int status;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-amf");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ServiceException(ServiceException.GATEWAY,
						command + ": HTTP " + status + " from " + address, null);
			}
			answer = readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new ServiceException(ServiceException.CONNECTION,
					command + ": cannot reach " + address, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return decodeAnswer(command, transaction, answer);
	}

	static byte[] encodeRequest(String command, int transaction, AmfObject args) {
		RawData rd = new RawData(new byte[0]);

		AmfObject name = new AmfObject();
		name.type = AmfConstants.AMFValueString;
		name.stringValue = command;
		name.writepacket(rd);

		AmfObject number = new AmfObject();
		number.type = AmfConstants.AMFValueDouble;
		number.doubleValue = transaction;
		number.writepacket(rd);

		AmfObject none = new AmfObject();
		none.type = AmfConstants.AMFValueNull;
		none.writepacket(rd);

		args.type = AmfConstants.AMFValueObject;
		args.writepacket(rd);
		return rd.data;
	}

	static AmfObject decodeAnswer(String command, int transaction, byte[] answer)
			throws ServiceException {
		Vector<AmfObject> values = AmfObject.readchain(new RawData(answer));
		if (values.size() < 4
				|| values.elementAt(0).type != AmfConstants.AMFValueString
				|| values.elementAt(1).type != AmfConstants.AMFValueDouble
				|| (int) values.elementAt(1).doubleValue != transaction
				|| values.elementAt(3).type != AmfConstants.AMFValueObject) {
			throw new ServiceException(ServiceException.GATEWAY,
					command + ": unreadable answer (" + answer.length + " bytes)", null);
		}
		String status = values.elementAt(0).stringValue;
		AmfObject result = values.elementAt(3);
		if ("_result".equals(status)) {
			return result;
		}
		String code = string(result, "code");
		Log.w(TAG, command + " failed: " + code + " " + string(result, "description"));
		if ("_error".equals(status) && CODE_NOT_FOUND.equals(code)) {
			throw new ServiceException(ServiceException.NOT_FOUND, command + ": " + code, null);
		}
		throw new ServiceException(ServiceException.GATEWAY, command + ": " + status + " " + code, null);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}

	/* Readers for the fields of an answer object; a missing or null field gives the fallback. */

	static AmfObject field(AmfObject object, String key) {
		AmfObject value = object.amf_chain_extract(key);
		if (value == null || value.type == AmfConstants.AMFValueNull
				|| value.type == AmfConstants.AMFValueUndefined) {
			return null;
		}
		return value;
	}

	/** A string field; a number is given as text, without ".0" when it is whole. */
	static String string(AmfObject object, String key) {
		AmfObject value = field(object, key);
		if (value == null) {
			return null;
		}
		if (value.type == AmfConstants.AMFValueString) {
			return value.stringValue;
		}
		if (value.type == AmfConstants.AMFValueDouble) {
			double d = value.doubleValue;
			return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
		}
		return null;
	}

	static double number(AmfObject object, String key, double fallback) {
		AmfObject value = field(object, key);
		if (value == null) {
			return fallback;
		}
		if (value.type == AmfConstants.AMFValueDouble || value.type == AmfConstants.AMFValueDate) {
			return value.doubleValue;
		}
		if (value.type == AmfConstants.AMFValueString) {
			try {
				return Double.parseDouble(value.stringValue.trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	static boolean bool(AmfObject object, String key) {
		AmfObject value = field(object, key);
		if (value == null) {
			return false;
		}
		if (value.type == AmfConstants.AMFValueBool) {
			return value.boolValue;
		}
		return value.type == AmfConstants.AMFValueDouble && value.doubleValue != 0;
	}
}
