package com.veldato.oxygen.oxygenlive.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akamai.authentication.URLToken.URLTokenFactory;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.Nav;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Common utility functions.
 */
public final class Util {
    private static final String CLASSTAG = Util.class.getSimpleName();

    private static final int IO_BUFFER_SIZE = 4 * 1024; // 4k
    private static final String AKAMAI_TOKEN = "token";

    //
    // Methods
    //

    /**
     * returns true if there is either a WIFI or Data network connection
     */
    public static boolean hasInternetConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) AppResource.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Sets a disclosure indicator on the right of the cell.
     */
    public static void setDisclosureIndicator(Context context, LinearLayout dataLayout) {
        dataLayout.setPadding(2, 0, 6, 0);
        TextView disc = new TextView(context);
        disc.setText(" > ");
        disc.setTextAppearance(context, R.style.Theme_DisclosureIndicator);
        dataLayout.addView(disc);
    }

    /**
     * return a boolean value based on a string, "yes", "true", "1", are all true
     * returns false for any other value
     */
    public static final boolean getBool(String boolString) {

        boolean isBool = false;
        if (boolString != null && boolString.length() > 0) {
            if ("yes".equalsIgnoreCase(boolString) || "true".equalsIgnoreCase(boolString) || "1".equals(boolString)) {
                isBool = true;
            }
            else {
                isBool = false;
            }
        }
        else {
            isBool = false;
        }
        return isBool;
    }

    public static final String blankIfNull(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.trim();
    }

    /**
     * Convert a string to int.
     * @param intString
     * @return
     */
    public static final int zeroIfNotValid(String intString) {

        int returnValue = 0;
        if (TextUtils.isEmpty(intString)) {
            returnValue = 0;
        }
        else {
            try {
                returnValue = Integer.parseInt(intString);
            }
            catch (NumberFormatException e) {
                returnValue = 0;
            }
        }
        return returnValue;
    }

    /**
     * Convert a string to float.
     * @param floatString
     * @return
     */
    public static final float zeroFloatIfNotValid(String floatString) {

        float returnValue = (float) 0.0;
        if (TextUtils.isEmpty(floatString)) {
            returnValue = (float) 0.0;
        }
        else {
            try {
                returnValue = Float.parseFloat(floatString);
            }
            catch (NumberFormatException e) {
                returnValue = (float) 0.0;
            }
        }
        return returnValue;
    }

    /**
     * Convert a string to long.
     * @param longString
     * @return
     */
    public static final long zeroLongIfNotValid(String longString) {

        long returnValue = 0;
        if (TextUtils.isEmpty(longString)) {
            returnValue = 0;
        }
        else {
            try {
                returnValue = Long.parseLong(longString);
            }
            catch (NumberFormatException e) {
                returnValue = 0;
            }
        }
        return returnValue;
    }

    /**
     * we need to save the lat/lng as ints, at micro degree resolution
     * This takes a floating lat/lng and does the conversion.
     * @param floatLatLng
     * @return int
     */
    public static final int getMicroDegree(float floatLatLng) {
        return (int) (floatLatLng * 1E6);
    }

    /**
     * Parse a color in hex format and return an int.
     * Input must be like "#ffffff' or "#fff".
     * @param htmlHex (i.e. #ffffff)
     * @return int
     */
    public static final int parseColor(String htmlHex) {
        int value = 0;
        if (htmlHex != null && htmlHex.length() > 0) {
            try {
                value = Color.parseColor(htmlHex);
            }
            catch (IllegalArgumentException ie) {
                LogMgr.warn(CLASSTAG, "Invalid Color: " + htmlHex);
            }
        }
        return value;
    }
    /**
     * Return a string representation of the Android color integer.
     *
     * Strips off the alpha property and replaces it with the "#".
     *
     * @param androidColor  The Android color.
     *
     * @return A string representation of the color, i.e. #ff0000.
     */
    public static final String intToHtmlHex(int androidColor) {
        // The alpha byte is masked off and the remaining six RGB hex digits are prefixed
        // with "#" to follow HTML's hex color conventions.

        return String.format("#%06x", androidColor & 0xFFFFFF);
    }

    /**
     * Given a filename, return a resource id for it.
     * @param filename
     * @return integer id or -1 if not valid.
     */
    public static final int getRawRaesourceId(String filename) {
        int resourceId = -1;
        try {
            if (filename != null && filename.length() > 0) {
                Class<android.R.drawable> classDrawable = android.R.drawable.class;
                Field field = classDrawable.getField(filename.substring(0, filename.indexOf(".")));
                resourceId = field.getInt(android.R.drawable.class);
            }
        }
        catch (Exception e) {
            LogMgr.error(CLASSTAG, e);
        }
        return resourceId;
    }

    /**
     * Determine if a URL should be considered remote or local.
     * @param urlString
     * @return true if so, false if not.
     */
    public static final boolean isLocalFileURL(String urlString) {
        boolean isLocal = false;

        // If it doesn't have "://" in the string it is local.
        if (urlString == null || !urlString.contains("://")) {
            isLocal = true;
        }
        return isLocal;
    }

    /**
     * Reads bytes from an input stream and writes the bytes to an output stream.
     *
     * @param in The stream to read from.
     * @param out  The stream to write to.
     *
     * @throws IOException If it could not read from or write to stream for some reason.
     */
    public static void copyInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Convert an inputstream into a string.
     *
     * @param is The inputstream.
     *
     * @return The result as a string.
     */
    public static String convertStreamToString(InputStream is) {
        String jString = "";

        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            }
            catch (Exception e) {
                LogMgr.error(CLASSTAG, e);
            }
            finally {
                BitmapUtil.closeStream(is);
            }

            jString = sb.toString();
        }

        return jString;
    }

    /**
     * "private" directory files inside Raw
     * @return file contents
     */
    public static String getStringFromRawDirectoryFile(int resourceId){
        String fileContent = "";
        try {
            InputStream is = AppResource.getInstance().getResources().openRawResource(resourceId);
            fileContent = convertStreamToString(is);
        } catch (Exception e) {
            LogMgr.error(CLASSTAG, e);
        }
        return fileContent;
    }

    /**
     * Given a named asset, return it as a drawable.
     * @param imagename
     * @return
     */
    public static final Drawable getDrawableFromAsset(String imagename) {
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = AppResource.getInstance().getResources().getAssets().open(imagename);
            if (is != null) {
                drawable = Drawable.createFromStream(is, "src");
            }
        }
        catch (MalformedURLException e) {
            LogMgr.error(CLASSTAG, e);
        }
        catch (IOException e) {
            LogMgr.error(CLASSTAG, e);
        }
        finally {
            BitmapUtil.closeStream(is);
        }
        return drawable;
    }

    /**
     * Double every single quote (sql escape)
     * @param sql
     * @return
     */
    public static final String sqlEncode(String sql) {
        if (sql != null) {
            sql = sql.replace("'", "''");
        }
        return sql;
    }

    /**
     * Convert the given string to be truncated and ellipsized.  Takes into
     * account the font and other attributes.
     *
     * Code Notes:
     * * Generally it is more efficiant to compute this into a smaller
     *     Text and leave it to the Android Ellipsizing algorithm.  However,
     *     the Android TextView is not very modular making it difficult to pre-
     *     calculate the final string.
     * @param fontSpec In font spec or null.
     * @param startText Starting (full) text.
     * @param maxLines Maximum lines of text.
     * @param textWidth Max. pixel width.
     * @return The new converted and truncated string.
     */
    public static final String getEllipsizeString(FontSpec fontSpec, String startText, int maxLines, int textWidth) {
        TextPaint tp = new TextPaint();

        if (fontSpec == null) {
            // If they didn't pass in a font spec use system defaults.
            fontSpec = new FontSpec(null);
        }

        tp.setTypeface(fontSpec.getTypeface());
        tp.setTextSize(fontSpec.getPointSize());

        int lastCharacterUsedByBreakText = 0;
        String textToBreak = startText;
        for (int lineCount = 0; lineCount < maxLines; lineCount++) {
            int currentCharactersUsed = tp.breakText(textToBreak, true, textWidth, null);
            String textToBreakPreview = textToBreak.substring(0, currentCharactersUsed); // Takes a snapshot for the logic below this:

            int lastSpaceFound = textToBreakPreview.lastIndexOf(" ");

            // To mimic the textview "ellipsize" of "end" property, we want to not
            // show the end of a word if we don't have to.  The check below does this by making
            // 'currentCharactersUsed' end at the last space of the line when the line does not
            // contain the rest of the text.
            if (textToBreak.length() != currentCharactersUsed && lastSpaceFound != -1) {
                currentCharactersUsed = lastSpaceFound;
            }

            // The "+ 1" is there because we're already using the space character set as proxy for a full word.
            lastCharacterUsedByBreakText += currentCharactersUsed + 1;
            if (lastCharacterUsedByBreakText < startText.length()) {
                textToBreak = startText.substring(lastCharacterUsedByBreakText, startText.length());
            }
        }

        // If our last used character is less that the total starting text length, we're going to return
        // a string with the " ..." (minus 4 is space plus 3 periods).
        return (
            lastCharacterUsedByBreakText < startText.length()
            ? startText.substring(0, Math.max(0, lastCharacterUsedByBreakText - 4)) + " ..."
            : startText
            );
    }

    /**
     * Given a specific character and font, this will calculate the height the
     * character would take to display it.
     * @param fontSpec Using the spec. contained here, calculate the height.
     * @return The height in absolute pixel units.
     */
    public static final int calculateFontHeight(FontSpec fontSpec) {
        return Util.calculateFontHeight("Hy", fontSpec);
    }
    public static final int calculateFontHeight(String text, FontSpec fontSpec) {
        int pointSize = 0;
        Typeface tf = null;
        boolean isBold = false;

        // If there is no fontSpec, use system defaults.
        if (fontSpec == null) {
            pointSize = 0;
        }
        // found one use it.
        else {
            tf = fontSpec.getTypeface();
            pointSize = fontSpec.getPointSize();
            isBold = (fontSpec.getStyle() % 2 == 1);
        }

        return calculateFontHeight(text, tf, pointSize, isBold);
    }
    public static final int calculateFontHeight(String text, Typeface typeface, int pointSize, boolean isBold) {
        int height = 0;
        if (text != null && text.length() > 0) {
            TextPaint tp = new TextPaint();
            Rect bounds = new Rect();

            if (isBold) {
                tp.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            }
            if (typeface != null) {
                tp.setTypeface(typeface);
            }
            if (pointSize > 0) {
                tp.setTextSize(pointSize);
            }

            tp.getTextBounds(text, 0, text.length(), bounds);

            // Change height to match the current screen density.
            height = AppResource.getInstance().getScaledDimension(bounds.height());
        }
        return height;
    }

    /**
     * Intended to determine how many characters of the TextView fit before the width is exceeded.
     * Currently it only applies a focused/active text color state list and always returns 0.
     * @param text The TextView to update.
     * @return Always 0.
     */
    public static final int calculateCharacterCountForWidth(TextView text, int widthToDetermineCharacterCountFor) {
        text.setTextColor(new ColorStateList(
                new int[][] { { android.R.attr.state_focused }, { android.R.attr.state_active } },
                new int[] { Color.MAGENTA, Color.BLUE }));

        return 0;
    }


    /**
     * Convert the parameter list into a comma separate string.
     * @param list
     * @return
     */
    public static String commaDelimitArray(String[] list) {

        StringBuffer temp = null;
        for (String item : list) {
            if (temp == null) {
                temp = new StringBuffer(item);
            }
            else {
                temp.append(",").append(item);
            }
        }
        return (temp == null ? null : temp.toString());
    }

    /**
     * *************************************************************************
     * Date Functions...
     * *************************************************************************
     */

    /**
     * Parses a string in expected date format and returns a Date.
     */
    public static Date parseDate(String dt) {
        Date dtValue = null;
        try {
            dtValue = DateUtils.parseDate(dt, Constants.METADATA_DATE_FORMATS);
        }
        catch(DateParseException dpe) {
            LogMgr.error(CLASSTAG, dpe);
        }
        return dtValue;
    }

    /**
     * Main control of the options menu.  This gets called every time the
     * menu is being shown.
     */
    public static boolean setMenuItems(Menu menu, Resources resources, int selectedItemInstance) {
        boolean showMenu = false;

        Nav nav = AppResource.getInstance().getApp().getNav(null);
        ArrayList<Setting> settingsList = nav.getSettings();

        if (settingsList.size() == 0) {
            // Don't show it at all because there is nothing to show.
            showMenu = false;
        }
        else {
            if (menu.size() > 0) {
                // The menu is already populated.
                showMenu = true;
            }
            else {
                Setting setting;
                ArrayList<Integer> instanceList = new ArrayList<Integer>();
                MenuItem mi;
                int instance = -1;

                menu.clear();

                for (Iterator<Setting> it = settingsList.iterator(); it.hasNext();) {
                    // Initialize.
                    setting = it.next();
                    instance = Integer.parseInt(setting.getAttribute("instance"));

                    if (!instanceList.contains(instance)) {
                        instanceList.add(instance);

                        mi = null;
                        int icon = -1;
                        String caption = setting.getAttribute("caption");
                        String iconName = setting.getAttribute("sectionIcon");

                        if (iconName != null) {
                            icon = AppImage.getResourceId(iconName);
                        }

                        // The group (first param) is left at zero.
                        if (caption != null && caption.length() > 0) {
                            mi = menu.add(0, instance, instance, caption);
                        }

                        // The was no caption or our icon was set OK.
                        if (icon > 0) {
                            if (mi == null) {
                                // Set icon only.
                                mi = menu.add(0, instance, instance, "");
                            }

                            mi.setIcon(icon);
                        }

                        // Disable this option if needed.
                        if (instance == selectedItemInstance && mi != null) {
                            mi.setEnabled(!true);
                        }
                    }
                }

                if (!AppResource.getInstance().getApp().isHideSettingsMenu()) {
                    int settingsMenuId = 9999;
                    mi = menu.add(0, settingsMenuId, instance + 1, "Info/Settings");
                    mi.setIcon(android.R.drawable.ic_menu_info_details);

                    if (settingsMenuId == selectedItemInstance) {
                        // Disable this option if needed.
                        mi.setEnabled(!true);
                    }
                }

                showMenu = menu.size() != 0;
            }
        }

        return showMenu;
    }

    /**
     * check to see if the device has FS
     * @param requireWriteAccess
     * @return
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        boolean result = false;
        String state = Environment.getExternalStorageState();

        if (LogMgr.isLoggable(Log.DEBUG)) {
            LogMgr.debug(CLASSTAG,"storage state is " + state);
        }

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                result = checkFsWritable();

                if (LogMgr.isLoggable(Log.DEBUG)) {
                    LogMgr.debug(CLASSTAG, "storage writable is " + result);
                }
            }
            else {
                result = true;
            }
        }
        else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = true;
        }

        return result;
    }

    /**
     * Check if the FS is writable
     * @return
     */
    public static boolean checkFsWritable() {
        //    Save sample data, attempt to write it, then delete it
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }

        File f = new File(directoryName, ".probe");
        try {
            // Remove stale file if any
            if (f.exists()) {
                f.delete();
            }

            if (!f.createNewFile()) {
                return false;
            }

            f.delete();
            return true;
        }
        catch (IOException ex) {
        }
        return false;
    }

    /**
     * Shows the dialog through AppViewControllerActivity when possible, otherwise shows it directly.
     * @param context
     * @param id
     * @param dialog
     */
    public static void showDialog(Activity context, int id, Dialog dialog) {
        if(context.getClass().equals(AppViewControllerActivity.class)){
            ((AppViewControllerActivity) context).showDialog(id, dialog);
        }else{
            dialog.show();
        }
    }

    /**
     * For settings we pass in a char array, since we cant be sure the
     * chars are not null terminated; build a string up.  Note
     * this assumes we are starting at index 0.  You should validate
     * your arguments before calling this routine.
     *
     * @param pData The char array.
     * @return The character data as a string.
     */
    public static String getESPrivateString (char[] pData) {
        StringBuilder data = new StringBuilder();
        for (char c : pData) {
            if (c == '\0') {
                break;
            }
            data.append(c);
        }
        return data.toString();
    }

    /**
     * Generate Akamai Url
     * @param context
     * @param urlString
     * @return
     * @description The scheme and host part is kept, the path part is tokenized.
     */
    public static String getAkamaiTokenUrl(Context context, String urlString) {
        if (!TextUtils.isEmpty(urlString) && urlString.length() > 9) {
            int indexOfSlash = urlString.indexOf("/", 10);
            if (indexOfSlash == -1) {
                return urlString;
            }
            App app = AppResource.getInstance().getApp();
            String urlPrefix = urlString.substring(0, indexOfSlash); // scheme and host
            String urlSuffix = urlString.substring(indexOfSlash) + "?u=" + DictMgr.getInstance().getDictValueForKey("_deviceIdentifier"); // path

            long currentTime = System.currentTimeMillis() / 1000;

            if (TextUtils.isEmpty(app.getAkamaiSalt())) {
                Toast.makeText(context, "Akamai Salt Missing", Toast.LENGTH_LONG).show();
            } else {
                URLTokenFactory factory = new URLTokenFactory();
                String tokenized = factory.generateURL(urlSuffix, AKAMAI_TOKEN, app.getAkamaiAuthWindow(), app.getAkamaiSalt(), currentTime);
                urlString = urlPrefix + tokenized;
                if (LogMgr.isLoggable(Log.DEBUG)) {
                    LogMgr.debug(CLASSTAG, "Akamai Url: " + urlString);
                }
            }
        }
        return urlString;
    }

    /**
     * Produces a map for key/value pairs found in a url query string
     *
     * @param queryString the query string
     *
     * @return a Map of name/value pairs found in the string
     */
    public static HashMap<String, String> getMapWithQueryString(String queryString) {
        HashMap<String, String> map = new HashMap<String, String>();
        String[] terms = queryString.split("&");
        for (String term : terms) {
            String[] keyValue = term.split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                map.put(key, value);
            }
        }
        return map;
    }


    public static void clearCache(){
        try {
            File cacheDir = AppResource.getInstance().getCacheDir();
            if(cacheDir != null && cacheDir.isDirectory()){
                deleteDir(cacheDir);
            }
        } catch (Exception e) {
            LogMgr.error(CLASSTAG, e);
        }
    }

    /**
     * Deletes Directory
     * @param dir the path, need to ends without '/'
     * @return The result as a true or false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * Vibrates briefly unless haptic feedback is disabled.
     * @param context
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = null;
        try {
            int isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
            if(isEnabled == 0){
                // User disabled vibrations
                return;
            }

            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(CLASSTAG, "Vibrator Get error: " + e.getLocalizedMessage());
            }
        }

        try{
            if(vibrator != null){
                vibrator.vibrate(50);
            }
        }catch (Exception e){
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(CLASSTAG, "Vibrator Vibrate error: " + e.getLocalizedMessage());
            }
        }
    }

    public static void dismissKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
