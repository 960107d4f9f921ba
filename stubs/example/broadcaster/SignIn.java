/*
 * Plain stand-in for the broadcaster's sign-in service (www.broadcaster.example/app/api/sn/account/,
 * used by the nbcLogin block), which is not rebuilt here. It accepts the one account named in
 * account.txt beside it ("email|password|name") and refuses every other; each accepted sign-in gets
 * a new random token, which the comment API (example.chat.ChatServer) takes as that person.
 * It is served by example.chat.ChatServer, under the broadcaster's address.
 */
package example.broadcaster;

import com.sun.net.httpserver.HttpExchange;

import example.chat.ChatServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignIn {

	public static final String DEFAULT_DIR = "stubs/example/broadcaster";

	private final String email, password, name;
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	public SignIn(File dir) throws IOException {
		String[] f = Files.readAllLines(new File(dir, "account.txt").toPath(), StandardCharsets.UTF_8).get(0).split("\\|", -1);
		email = f[0];
		password = f[1];
		name = f[2];
	}

	/** The name of the person signed in with this token, or null. */
	public String getName(String token) {
		return tokens.get(token);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = ChatServer.form(ex);
		String status = "0", msg = "The email or password you entered is incorrect.", token = "";
		if ("login".equals(form.get("method")) && email.equals(form.get("email")) && password.equals(form.get("password"))) {
			status = "1";
			msg = "";
			token = UUID.randomUUID().toString();
			tokens.put(token, name);
		}
		ChatServer.send(ex, 200, "<Nbcu_Api_Sn_Account_Login><login><status>" + status + "</status><msg>"
				+ ChatServer.escape(msg) + "</msg><uuid>" + token + "</uuid></login></Nbcu_Api_Sn_Account_Login>");
	}
}
