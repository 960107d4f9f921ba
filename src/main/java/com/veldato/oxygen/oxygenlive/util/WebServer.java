/*
 * Runs a small HTTP debug server on the device's loopback port 8080, with one lazily created
 * instance. start() spawns an accept thread that reads each connection's request line and hands
 * the connection to its own worker thread. The worker calls handleRequest, flushes and closes the
 * socket. handleRequest maps the first path segment to a handler: "dict" returns DictMgr's
 * description as plain text, "tail" streams live logcat output as HTML, and any unmatched command
 * gets a help page. stop() clears the shared runServer flag and closes the listening socket, which
 * ends both the accept loop and any running tail.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.text.TextUtils;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple web server, singleton.  It starts up @ port 8080 of the device's loopback address, so
 * only the device itself (or adb forward tcp:8080 tcp:8080) reaches it.
 */
public class WebServer {

  private static final String TAG = WebServer.class.getSimpleName();
  
  /**
   * Set by the accept thread and cleared by stop(); read by the accept loop and by tailLog on
   * other threads, hence volatile.
   */
  private static volatile boolean runServer;
  /**
   * Kept so stop(), running on another thread, can close the socket; closing it makes a blocked
   * accept() throw, so the loop wakes up and re-checks runServer.
   */
  private static volatile ServerSocket mServerSocket;
  private String input;
  private static WebServer mInstance;

  /** Private constructor. */
  private WebServer() {
    // Do nothing
  }

  /**
   * Creates the instance on the first call and returns the same one afterwards.
   */
  public static WebServer getInstance(){
    if(mInstance == null){
      mInstance = new WebServer();
    }
    return mInstance;
  }
  
  public void start(){
    Thread server = new Thread() {
      public void run() {
        runServer = true;
        LogMgr.info(TAG, "Webserver starting up on port 8080");
        
        ServerSocket serverSocket = null;
        try {
          // A backlog of 0 makes ServerSocket use its default queue length. If binding fails, the
          // thread logs the error and ends without serving, although runServer is already true.
          serverSocket = new ServerSocket(8080, 0, InetAddress.getLoopbackAddress());
          mServerSocket = serverSocket;
        } catch (Exception e) {
          LogMgr.error(TAG, "Binding Socket: Exception: " + Log.getStackTraceString(e));
          return;
        }
        LogMgr.info(TAG, "Waiting for connection");
        
        while (runServer) {
          try {
            final Socket remote = serverSocket.accept();
            LogMgr.info(TAG, "Connection, sending data.");
            BufferedReader in = new BufferedReader(new InputStreamReader(
                remote.getInputStream()));
            
            // Skips header lines until one starts with GET. If the stream ends first, input is
            // null, request becomes "", and handleRequest answers with the help page.
            input = in.readLine();
            while(input != null) {
              if (input.startsWith("GET")) {
                break;
              }
              input = in.readLine();
            }
            
            LogMgr.info(TAG, "Input: " + input);
            final String request = input != null ? input : "";
            
            // Each connection gets its own thread, so a long /tail stream does not block accept()
            // for later clients.
            new Thread() {
              public void run() {
                try {      
                  PrintStream out = new PrintStream(remote.getOutputStream());
                  
                  handleRequest(request, remote, out);
                  
                  out.flush();
                } catch (Exception e) {
                  LogMgr.error(TAG, e);
                } finally {
                  // The socket is closed whether the handler succeeded or threw.
                  try {
                    remote.close();
                  } catch (IOException e) {
                    LogMgr.error(TAG, e);
                  }
                }
              }
            }.start();
            
          } catch (Exception e) {
            // After stop() closes the socket, accept() throws and the error is logged here; the
            // loop then exits because runServer is false.
            LogMgr.error(TAG, "Exception: " + Log.getStackTraceString(e));
          }
        }
        
      }
    };
    server.start();
  }
  
  public void stop(){
    runServer = false;
    ServerSocket serverSocket = mServerSocket;
    if (serverSocket != null) {
      try {
        serverSocket.close();
      } catch (IOException e) {
        LogMgr.error(TAG, e);
      }
    }
  }
  
  private void handleRequest(String input, Socket remote, PrintStream out) {
    // Group 1 is the first path segment and group 2 is the rest. "GET /dict HTTP/1.1" gives "dict"
    // and "", while "GET /file/a%20b HTTP/1.0" gives "file" and "a%20b", which is decoded to "a
    // b".
    Pattern p = Pattern.compile("^GET /([^/]*)/?(.*) HTTP");
    Matcher m = p.matcher(input);
    String cmd = "";
    String arg = null;
    String res = null;

    boolean b = m.find();

    if (b && m.groupCount() == 2) {
      cmd = m.group(1);
      arg = URLDecoder.decode(m.group(2));
    }

    // The tail handler writes straight to out and leaves res null, so nothing more is printed
    // after its stream ends.
    if (cmd.equals("dict")) {
      res = handleDictRequest(arg);
    } else if (cmd.equals("file")) {
      res = handleFileRequest(arg);
    } else if (cmd.equals("tail")) {
      handleTailRequest(remote, out);
    } else if (cmd.equals("enable")) {
      res = handleEnableRequest(arg);
    } else if (cmd.equals("disable")) {
      res = handleDisableRequest(arg);
    } else if (cmd.equals("template")) {
      res = handleTemplateRequest(arg);
    } else {
      res = handleUnknownRequest(arg);
    }

    if (res != null) {
      try {
        out.print(res);
      } catch (Exception e) {
        LogMgr.error(TAG, e);
      }
    }
  }

  private String headerWithContentType(String type) {
    // An HTTP/1.0 status line, a content type and the blank line that ends the headers. There is
    // no Content-Length, so the client reads the body until the socket closes.
    return String.format("HTTP/1.0 200 OK\r\n" +
        "Content-Type: %s\r\n" +
        "\r\n", type);
  }

  private String handleDictRequest(String arg) {
    StringBuilder sb = new StringBuilder(headerWithContentType("text/plain"));
    String result = null;
  
    sb.append(DictMgr.getInstance().getDescription());

    try {
      // If re-decoding the text fails, the builder's text is returned unchanged.
      result = new String(sb.toString().getBytes(), "UTF-8");
    } catch (Exception e) {
      LogMgr.error(TAG, e);
      result = sb.toString();
    }
    
    return result;
  }
  
  private String handleFileRequest(String arg) {
    return null;
  }
  
  private void handleTailRequest(Socket remote, PrintStream out) {
    out.print(headerWithContentType("text/html"));
    tailLog(remote, out);
  }

  private String handleEnableRequest(String arg) {
    return null;
  }

  private String handleDisableRequest(String arg) {
    return null;
  }

  private String handleTemplateRequest(String arg) {
    return null;
  }

  private String handleUnknownRequest(String arg) {
    return headerWithContentType("text/html") + HelpHtml;
  }

  public void tailLog(Socket remote, PrintStream out) {
    BufferedReader logcatReader = null;

    try {
      // "-v time" adds timestamps to each line. The filter keeps debug and higher for tags under
      // the application prefix and warnings and higher for all other tags.
      Process mLogcatProc = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", LogMgr.APPLICATION_LOG_PREFIX + ":D *:W "});
      logcatReader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

      String line = logcatReader.readLine();

      // Stops when stop() clears runServer, when a write to the client has failed (checkError), or
      // when logcat's output ends. readLine blocks while logcat waits for new lines.
      while (runServer && !out.checkError() && line != null) {

        // Log lines are written into HTML, so escape them first.
        line = TextUtils.htmlEncode(line);

        String color = "black";

        // Application lines default to dark blue and are recoloured red, orange or green by their
        // E/, W/ or I/ marker. Other lines are black unless they carry E/ or W/.
        if (line.contains(LogMgr.APPLICATION_LOG_PREFIX)) {
          color = "darkblue";
          
          if (line.contains("E/")) {
            color = "red";
          } else if (line.contains("W/")) {
            color = "orange";
          } else if (line.contains("I/")) {
            color = "green";
          }
          
          // Points just past the prefix, so only the text after the tag prefix goes inside the
          // inner font element.
          int prefix = line.indexOf(LogMgr.APPLICATION_LOG_PREFIX);
          prefix +=  LogMgr.APPLICATION_LOG_PREFIX.length();

          line = line.substring(0, prefix) + String.format("<font color='%s'>%s</font></span>", color,line.substring(prefix));
        } else if (line.contains("E/")) {
          color = "red";
        } else if (line.contains("W/")) {
          color = "orange";
        }

        out.print(String.format("<div><font color='%s'>", color));
        out.print(line);
        out.print("</font></div>");
        
        line = logcatReader.readLine();
      }
    }
    catch (Exception ie) {
      LogMgr.warn(TAG, ie);
    }
    finally {
      if (logcatReader != null) {
        try {
          logcatReader.close();
        }
        catch (IOException e) {
          // Do nothing
        }
      }
    }
  }
  
  /**
   * Each link targets one of the commands that handleRequest dispatches.
   */
  private static String HelpHtml = "<html>"
      + "<head><style type=\"text/css\">body {font-family:Verdana} a {color:red; text-decoration:none}</style></head>"
      + "<body>"
      + "<p>show dict<br/><a href=\"/dict\">/dict</a></p>"
      + "<p>tail log file <br/><a href=\"/tail\">/tail</a></p>"
      + "</body></html>";
}
